package response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Common header of the web API JSON responses: status 0 means success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {
    public int status;
    public String errorCode;
    public String message;

    public BaseResponse() {
    }
}
