/*
 * Holds one translation of an entity into a language. The entity is identified by type code and
 * id, and the translation carries its name, description, translated data and five extra text slots
 * mapped from JSON keys s1 to s5. Unknown JSON properties are ignored.
 */
package app.formdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslatedEntity {
    @JsonProperty("id")
    public String translationId;
    @JsonProperty("entityType")
    public int entityType;
    @JsonProperty("entityId")
    public String entityId;
    @JsonProperty("entityName")
    public String entityName;
    @JsonProperty("entityDescription")
    public String entityDescription;
    @JsonProperty("languageCode")
    public String languageCode;
    @JsonProperty("translatedData")
    public String translatedData;
    @JsonProperty("s1")
    public String extraText1;
    @JsonProperty("s2")
    public String extraText2;
    @JsonProperty("s3")
    public String extraText3;
    @JsonProperty("s4")
    public String extraText4;
    @JsonProperty("s5")
    public String extraText5;
}
