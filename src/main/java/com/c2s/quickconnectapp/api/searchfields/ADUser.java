/*
 * One user from the directory autocomplete reply. toString returns displayName, and
 * getOtherInformations collects the remaining name fields into a map.
 */
package com.c2s.quickconnectapp.api.searchfields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ADUser {
    public String displayName;
    public String givenName;
    public String mail;
    public String surname;
    public String userPrincipalName;

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Builds a new map on each call with the keys surname, givenName and userPrincipalName; a null
     * field is stored as a null value. mail is not included.
     */
    public HashMap<String, String> getOtherInformations(){
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("surname", surname);
        result.put("givenName", givenName);
        result.put("userPrincipalName", userPrincipalName);
        return result;
    }
}
