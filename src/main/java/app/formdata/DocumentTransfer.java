/*
 * Holds the state of one document transfer as JSON-mapped fields: identifiers linking it to a
 * declaration, a document and a correlation, local and remote locations, retry counters, error
 * details, document properties and metadata. Unknown JSON properties are ignored. recordError is
 * the only behaviour and only touches the retry and error fields.
 */
package app.formdata;

import com.c2s.formlib.model.items.MetadataDesc;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentTransfer {
    @JsonProperty("id")
    public String transferId;
    @JsonProperty("description")
    public String transferDescription;

    @JsonProperty("declarationId")
    public String declarationId;
    @JsonProperty("documentId")
    public String documentId;
    @JsonProperty("correlationId")
    public String correlationId;
    /**
     * Stored as a plain int; its meaning is not defined by any code shown here.
     */
    @JsonProperty("transferState")
    public int transferState;
    @JsonProperty("localUri")
    public String localUri;
    @JsonProperty("distantUri")
    public String distantUri;
    @JsonProperty("packageName")
    public String packageName;
    @JsonProperty("className")
    public String className;
    @JsonProperty("eTag")
    public String eTag;
    @JsonProperty("transferMode")
    public int transferMode;
    @JsonProperty("expirationDate")
    public Date expirationDate;
    @JsonProperty("nbTry")
    public int tryCount;
    @JsonProperty("retryable")
    public boolean retryable;
    @JsonProperty("deletable")
    public boolean deletable;
    @JsonProperty("errorMessage")
    public String errorMessage;
    @JsonProperty("errorCode")
    public int errorCode;
    @JsonProperty("docContentType")
    public String docContentType;
    @JsonProperty("docCreateDate")
    public Date docCreateDate;
    @JsonProperty("docName")
    public String docName;
    @JsonProperty("docTitle")
    public String docTitle;
    @JsonProperty("purgeDate")
    public Date purgeDate;
    @JsonProperty("metadata")
    public List<MetadataDesc> metadataList;

    /**
     * Marks the transfer as failed for good: the try counter goes back to 0 and retryable is
     * cleared, then the code and message are kept. State, dates and locations are left as they
     * were, so the caller updates transferState itself if needed.
     */
    public void recordError(int code, String message) {
        tryCount = 0;
        retryable = false;
        errorMessage = message;
        errorCode = code;
    }
}
