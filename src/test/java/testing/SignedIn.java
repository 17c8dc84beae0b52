package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIControllerInterfaces;
import com.c2s.quickconnectapp.api.SignInResponse;

import app.preferences.PreferenceStore;
import config.AppConfig;
import debug.DebugFlags;
import server.ReplacementServer;

/** Tests' start: the build's settings, a device on line, alice signed in to the replacement server. */
public final class SignedIn {

    private SignedIn() {
    }

    /** @return the sign-in answer: a SignInResponse, or the ErrorInformation */
    public static Object signIn(Application app) throws Exception {
        DebugFlags.install(new AppConfig());
        // FileProvider keeps each authority's roots for the process; Robolectric gives every test new folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        PreferenceStore.setUrlWs(app, ReplacementServer.shared().baseUrl());
        AtomicReference<Object> answer = new AtomicReference<>();
        QuickConnectWebAPIController.getInstance().login(new QuickConnectWebAPIControllerInterfaces.OnLoginListener() {
            public void onLoginError(ErrorInformation error) { answer.set(error); }
            public void onLoginSuccess(SignInResponse response) { answer.set(response); }
        }, "alice@acme.test", "Alice-2024");
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs the main looper until done, 5 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
