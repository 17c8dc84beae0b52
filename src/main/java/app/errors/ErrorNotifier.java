package app.errors;

import android.content.Context;
import android.util.Log;

import app.crashlog.CrashLogger;
import app.preferences.PreferenceStore;

/**
 * Gestionnaire des exceptions non interceptées : écrit un rapport de plantage (fichier crash*.txt
 * du répertoire des traces) puis laisse le gestionnaire précédent terminer le processus.
 */
public class ErrorNotifier implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public ErrorNotifier(Context p_context) {
        context = p_context;
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread p_thread, Throwable p_error) {
        try {
            CrashLogger.getInstance().init(context, p_thread.getName(), Log.getStackTraceString(p_error),
                    PreferenceStore.getUserUpn(context), PreferenceStore.getDeviceId(context));
        } catch (Exception e) {
            Log.e("ErrorNotifier", "crash report not written", e);
        }
        if (previous != null) {
            previous.uncaughtException(p_thread, p_error);
        }
    }
}
