/*
 * Declares a Retrofit endpoint that PUTs a serialized LogRequest to a full destination URL as a
 * block blob with JSON content type, emitting the raw response body.
 */
package app.crashlog;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import log.LogRequest;

public interface BlobUploader {
  @Headers({ "x-ms-blob-type: BlockBlob",
      "x-ms-blob-content-type: application/json" })
  @PUT
  public Observable<ResponseBody> upload(@Url final String destination,
      @Body final LogRequest request);
}
