/*
 * Declares a deprecated abstract client base with two deprecated listener interfaces that only
 * extend the internal connection listener types. A static set backed by a WeakHashMap holds
 * instances without keeping them reachable. getLooper always throws unless a subclass overrides
 * it.
 */
package app.api;

import android.os.Looper;

import app.api.internal.ConnectionFailureListener;
import app.api.internal.ConnectionListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.concurrent.GuardedBy;

@Deprecated
public abstract class GoogleApiClient {

    @Deprecated
    public interface ConnectionCallbacks
            extends ConnectionListener {
    }

    @Deprecated
    public interface OnConnectionFailedListener
            extends ConnectionFailureListener {
    }

    /**
     * Set of weak references to instantiated GoogleApiClients.
     */
    @GuardedBy("sAllClients")
    private static final Set<GoogleApiClient> allClients =
            Collections.newSetFromMap(new WeakHashMap<GoogleApiClient, Boolean>());

    public Looper getLooper() {
        // Subclasses that have a looper must override this.
        throw new UnsupportedOperationException();
    }
}
