/*
 * Singleton over GoogleApiAvailability: getAvailability gives a status code, isResolvableError
 * says whether the user can fix that status, and createErrorDialog builds the dialog for it, with
 * the request code handed back to the activity's result.
 */
package app.playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Disponibilité des services Google Play (statut 0 : disponibles).
 */
public class PlayServicesUtil {

    /**
     * Created eagerly and holds no state.
     */
    private static final PlayServicesUtil instance = new PlayServicesUtil();

    public static PlayServicesUtil getInstance() {
        return instance;
    }

    public int getAvailability(Context p_context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(p_context);
    }

    public boolean isResolvableError(int p_status) {
        return GoogleApiAvailability.getInstance().isUserResolvableError(p_status);
    }

    public Dialog createErrorDialog(Activity p_activity, int p_status, int p_requestCode) {
        return GoogleApiAvailability.getInstance().getErrorDialog(p_activity, p_status, p_requestCode);
    }
}
