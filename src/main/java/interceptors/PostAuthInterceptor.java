/*
 * Reads every Set-Cookie header of each response and hands the name=value part of each to
 * BaseApplication.mergeQueryParams, leaving the response unchanged.
 */
package interceptors;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import app.core.BaseApplication;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the cookies the server sets (Set-Cookie, the QCCookie session among them) through
 * BaseApplication.mergeQueryParams, as "name=value" entries.
 */
public class PostAuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            HashSet<String> cookies = new HashSet<>();
            for (String header : setCookies) {
                // Attributes after the first ";" are dropped: "sid=abc; Path=/" keeps "sid=abc".
                String cookie = header.split(";", 2)[0].trim();
                // Requires a non-empty name: "=abc" and "flag" are skipped.
                if (cookie.indexOf('=') > 0) {
                    cookies.add(cookie);
                }
            }
            // Nothing is merged when no entry was kept.
            if (!cookies.isEmpty()) {
                BaseApplication.mergeQueryParams(cookies);
            }
        }
        return response;
    }
}
