/*
 * Retrofit interface with one GET and one OPTIONS call, each to a caller-given URL, emitting the
 * raw response body.
 */
package app.net;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.OPTIONS;
import retrofit2.http.Url;

import io.reactivex.Observable;

public interface ApiService {
    @GET
    Observable<ResponseBody> submitData(@Url String str);

    @OPTIONS
    Observable<ResponseBody> loadData(@Url String str);
}
