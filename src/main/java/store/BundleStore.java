package store;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps saved states too large for the framework bundle in memory; the bundle only carries the
 * key to get them back. A state is given back once.
 */
public class BundleStore {

    private static final String KEY = "bundle_store_key";
    private static BundleStore instance;

    private final Map<String, SparseArray<Parcelable>> states = new HashMap<>();

    public static synchronized BundleStore getInstance(Context context) {
        if (instance == null) {
            instance = new BundleStore();
        }
        return instance;
    }

    private synchronized String put(SparseArray<Parcelable> state) {
        String key = UUID.randomUUID().toString();
        states.put(key, state);
        return key;
    }

    private synchronized SparseArray<Parcelable> take(String key) {
        return key == null ? null : states.remove(key);
    }

    public void save(Bundle outState, SparseArray<Parcelable> state) {
        outState.putString(KEY, put(state));
    }

    /** @return null when nothing was saved or the process was restarted */
    public SparseArray<Parcelable> restore(Bundle savedState) {
        return savedState == null ? null : take(savedState.getString(KEY));
    }

    /** Saves the children's states of the view under its id in outState. */
    public void saveState(View view, SparseArray<Parcelable> outState, SparseArray<Parcelable> children) {
        Bundle marker = new Bundle();
        marker.putString(KEY, put(children));
        outState.put(view.getId(), marker);
    }

    /** @return the children's states saved by saveState, else the given container */
    public SparseArray<Parcelable> restoreState(View view, SparseArray<Parcelable> container) {
        Parcelable marker = container.get(view.getId());
        SparseArray<Parcelable> children = marker instanceof Bundle ? take(((Bundle) marker).getString(KEY)) : null;
        return children != null ? children : container;
    }
}
