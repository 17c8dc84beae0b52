/*
 * Maps a document reference of JSON properties documentId, storageUri, name and title to public
 * fields, ignoring any other properties.
 */
package app.formdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentRef {
    @JsonProperty("documentId")
    public String documentId;
    @JsonProperty("storageUri")
    public String storageUri;
    @JsonProperty("name")
    public String documentName;
    @JsonProperty("title")
    public String documentTitle;
}
