/*
 * Declares Retrofit calls that fetch and upload files at full URLs given on each call.
 */
package app.net2;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    /**
     * Streaming leaves the body unbuffered for the caller to read, and the etag goes out as
     * If-None-Match.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadIfChanged(@Url String url, @Header("If-None-Match") String etag);

    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url, @Part MultipartBody.Part file);
}
