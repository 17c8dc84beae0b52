package com.c2s.formlib.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SearchFieldsDataRequest {
    @JsonProperty("idDataSource")
    public String idDataSource;

    @JsonProperty("searchText")
    public String searchText;

    /**
     * Identifiants des attributs ayant à être renvoyés.
     */
    @JsonProperty("idsAttributesSelect")
    public List<String> idsAttributesSelect;

    /**
     * Identifiants des attributs dans lesquels la recherche doit être effectué.
     */
    @JsonProperty("idsAttributesSearch")
    public List<String> idsAttributesSearch;

    /**
     * Recherche dans toutes les UO (true)
     * Recherche dans l'UO connectée (false)
     */
    @JsonProperty("searchAllUO")
    public boolean searchAllUO = false;
}
