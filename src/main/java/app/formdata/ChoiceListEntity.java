/*
 * Holds one choice list, either read by Jackson from JSON (unknown properties skipped) or built
 * from a DocumentHeader plus a raw choices string. formTitle and formPath are kept out of JSON, so
 * only the header constructor fills them.
 */
package app.formdata;

import android.text.TextUtils;

import com.c2s.formlib.model.items.ChoiceList;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a choice list entity data object.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ChoiceListEntity {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    // Description of the Entity
    @JsonProperty("description")
    public String description;

    @JsonProperty("listType")
    public int listType;

    @JsonProperty("defaultLanguage")
    public String defaultLanguage;

    /**
     * Has no annotation, but Jackson binds public fields by their own name, so this and eTag still
     * map to JSON properties.
     */
    public String lastModificationDate;

    public String eTag;

    @JsonProperty("data")
    public ChoiceList choices;

    @JsonIgnore
    public String formTitle;

    @JsonIgnore
    public String formPath;

    /**
     * The no-argument constructor lets Jackson instantiate the class before it sets fields.
     */
    public ChoiceListEntity() {
    }

    public ChoiceListEntity( DocumentHeader header, String choices ) {
        this.id = header.id;
        this.name = header.name;
        this.description = header.description;

        // choices stays null for a null or empty string, so ChoiceList.parse is not reached with
        // empty input here.
        if ( !TextUtils.isEmpty( choices ) ) {
            this.choices = ChoiceList.parse( choices ) ;
        }

        this.listType = header.listType;
        this.defaultLanguage = header.defaultLanguage;
        this.formPath = header.formPath;
        this.formTitle = header.formTitle;

    }

}
