/*
 * Builds a client with the same three interceptors and the error-handling call adapter, then posts
 * raw maps to the replacement server, so session handling is checked without the controller. One
 * test sees a repository sync refused with 401 before sign-in. It then sees the same request
 * accepted once sign-in has stored the QCCookie. The other test sees a refused connection reported
 * as a network-kind RetrofitException.
 */
package com.c2s.quickconnectapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.BaseApplication;
import app.core.TestApplication;
import interceptors.PostAuthInterceptor;
import interceptors.PreAuthInterceptor;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import server.ReplacementServer;

/** The main client's interceptors and call adapter, as ApiModule wires them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SessionInterceptorsTest {

    interface Api {
        @POST
        Observable<Map<String, Object>> post(@Url String url, @Body Map<String, Object> body);
    }

    /**
     * A new client and Retrofit instance are built for each request, so the session can only carry
     * over through state kept outside them, such as the QCCookie value in BaseApplication.
     */
    private static Api api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AcceptLanguageHeaderInterceptor())
                .addInterceptor(new PreAuthInterceptor())
                .addInterceptor(new PostAuthInterceptor())
                .build();
        return new Retrofit.Builder().baseUrl("http://127.0.0.1/").client(client)
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build().create(Api.class);
    }

    /**
     * Returns whatever blockingFirst throws; if the observable emits a value instead, the test
     * fails.
     */
    private static Throwable error(Observable<?> call) {
        try {
            call.blockingFirst();
        } catch (Throwable e) {
            return e;
        }
        throw new AssertionError("no error");
    }

    @Test
    public void theSessionCookieIsKeptAndSentBack() throws Exception {
        String base = ReplacementServer.shared().baseUrl();
        Map<String, Object> repository = new HashMap<>();
        repository.put("distantSyncNumber", 0);

        // Before sign-in the sync request is refused. The call adapter turns the 401 into an
        // HTTP-kind RetrofitException, whose error body is read as a map to get its message.
        RetrofitException refused = (RetrofitException) error(api().post(base + "/api/mobile/synchronizerepository", repository));
        assertEquals(RetrofitException.Kind.HTTP, refused.getKind());
        assertEquals(401, refused.getResponse().code());
        assertEquals("Session expired", refused.getErrorBodyAs(Map.class).get("message"));

        Map<String, Object> credentials = new HashMap<>();
        credentials.put("userUPN", "alice@acme.test");
        credentials.put("password", "Alice-2024");
        // Signing in through the same interceptors stores the cookie that the next request needs.
        assertEquals(true, api().post(base + "/api/account/signin", credentials).blockingFirst().get("isLoggedIn"));
        assertTrue(BaseApplication.getQueryParam("QCCookie").startsWith("QCCookie="));

        // With the stored cookie, the request that was refused above now succeeds and reports more
        // data to come.
        Map<String, Object> page = api().post(base + "/api/mobile/synchronizerepository", repository).blockingFirst();
        assertEquals(true, ((Map<?, ?>) page.get("infos")).get("hasMoreData"));
    }

    @Test
    public void anUnreachableServerIsANetworkError() {
        // Port 1 on the loopback address normally refuses connections, and the adapter reports
        // that as NETWORK, not HTTP.
        RetrofitException error = (RetrofitException) error(api().post("http://127.0.0.1:1/api/account/signin", new HashMap<>()));
        assertEquals(RetrofitException.Kind.NETWORK, error.getKind());
    }
}
