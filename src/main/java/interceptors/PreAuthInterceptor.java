package interceptors;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;

import app.core.BaseApplication;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the session cookies kept by BaseApplication ("name=value" entries such as QCCookie) in
 * the Cookie header.
 */
public class PreAuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HashSet<String> cookies = BaseApplication.getQueryParams();
        if (cookies != null && !cookies.isEmpty() && request.header("Cookie") == null) {
            request = request.newBuilder().header("Cookie", TextUtils.join("; ", cookies)).build();
        }
        return chain.proceed(request);
    }
}
