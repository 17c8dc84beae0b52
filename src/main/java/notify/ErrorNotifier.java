/*
 * Shows a message to the user as a toast and records it in the crash log under the given tag, at
 * three levels. error, warning and info each log at their own level and then toast. All the other
 * public methods only forward to one of these three, and the resId overloads resolve the string
 * resource first.
 */
package notify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.crashlog.CrashLogger;

/**
 * Affiche un message à l'utilisateur (toast, sur le fil principal) et le trace sous l'étiquette
 * donnée.
 */
public class ErrorNotifier {

    /**
     * Posting to the main looper lets callers on any thread toast. A null context or an empty
     * message shows nothing, although the caller has already logged it.
     */
    private static void toast(final Context context, final String message, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, duration).show();
            }
        });
    }

    /**
     * The resId overloads resolve their text here, before any null check, so they need a non-null
     * context. In the String overloads a null context only skips the toast.
     */
    private static String text(Context context, int resId) {
        return context.getString(resId);
    }

    /** Erreur : tracée avec le détail, seul le message est affiché. */
    public static void error(Context context, String tag, String message, String detail) {
        // The log gets detail, which can be longer than the toast text; the user sees only
        // message, in a long toast.
        CrashLogger.getInstance().logError(tag, detail, CrashLogger.ERROR, null);
        toast(context, message, Toast.LENGTH_LONG);
    }

    public static void showError(Context context, String tag, String message) {
        // With no separate detail, the shown message is also what is logged.
        error(context, tag, message, message);
    }

    public static void showError(Context context, String tag, int resId) {
        showError(context, tag, text(context, resId));
    }

    public static void showErrorMessage(Context context, String tag, String message) {
        showError(context, tag, message);
    }

    public static void showErrorRes(Context context, String tag, int resId) {
        showError(context, tag, resId);
    }

    public static void showErrorResource(Context context, String tag, int resId) {
        showError(context, tag, resId);
    }

    public static void notifyError(Context context, String tag, String message) {
        showError(context, tag, message);
    }

    public static void notifyError(Context context, String tag, int resId) {
        showError(context, tag, resId);
    }

    public static void warning(Context context, String tag, String message) {
        // A warning logs only the message and shows it as a long toast, as an error does.
        CrashLogger.getInstance().logWarning(tag, message);
        toast(context, message, Toast.LENGTH_LONG);
    }

    public static void showWarning(Context context, String tag, String message) {
        warning(context, tag, message);
    }

    public static void info(Context context, String tag, String message) {
        CrashLogger.getInstance().logInfo(tag, message);
        // Info is the only level shown as a short toast; show, showMessage and report all end up
        // here.
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showInfo(Context context, String tag, String message) {
        info(context, tag, message);
    }

    public static void showInfo(Context context, String tag, int resId) {
        info(context, tag, text(context, resId));
    }

    public static void show(Context context, String tag, String message) {
        info(context, tag, message);
    }

    public static void show(Context context, String tag, int resId) {
        info(context, tag, text(context, resId));
    }

    public static void showMessage(Context context, String tag, String message) {
        info(context, tag, message);
    }

    public static void report(Context context, String tag, String message) {
        info(context, tag, message);
    }
}
