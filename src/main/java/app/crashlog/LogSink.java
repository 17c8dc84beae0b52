package app.crashlog;

import android.content.Context;

import java.util.Map;

/**
 * Interface de base des classes logger.
 */
public interface LogSink {

    /**
     * Same signatures as the public configureDefaults and startThread of FileLogger, so a
     * FileLogger subclass already provides both.
     */
    void configureDefaults(String logPath, String appName, String extraInfo);
    void startThread();
    /**
     * Unlike configureDefaults, init also receives a Context and an environment name.
     */
    void init(Context context, String logPath, String appName, String extraInfo, String environment);
    void setLevel(int priority);

    void logThrowable(String tag, String message, Throwable throwable);

    /**
     * Log un évenement d'erreur.
     * @param tag le "tag" de la trace (par défaut le nom de la classe)
     * @param message un description du trace
     * @param severity niveau de priorité nécessite pour enregistrer la trace.
     * @param throwable pour information supplémentaire
     */
    void logError(String tag, String message, int severity, Throwable throwable);
    void logEvent(String tag, String message, int severity, int timeout);
    void logMetric(String tag, String message, int severity, int timeout);
    void logTrace(String tag, String message, int severity, int timeout);

    /**
     * Takes the throwable before the severity, the reverse of logError.
     */
    void logFailure(String tag, String message, Throwable throwable, int severity);
    void logEventWithProperties(String tag, String logEvent, int severity, int timeout, Map<String, Object> properties);

    void logVerbose(String tag, String message);

    void logDebug(String tag, String message);

    void logInfo(String tag, String message);

    void logNotice(String tag, String message);

    void logWarning(String tag, String message);

    /**
     * Formes courtes employées par les appelants.
     */
    default void init() { startThread(); }
    default void info(String tag, String message) { logInfo(tag, message); }
    default void log(String tag, String message) { logInfo(tag, message); }
    default void warn(String tag, String message) { logWarning(tag, message); }
    default void debug(String tag, String message) { logDebug(tag, message); }
    default void error(String tag, String message) { logError(tag, message, 0, null); }
    default void logError(String tag, String message) { logError(tag, message, 0, null); }
    default void warn(String tag, String message, int traceId, int componentId) { logEvent(tag, message, traceId, componentId); }
    default void debug(String tag, String message, int traceId, int componentId) { logTrace(tag, message, traceId, componentId); }
    default void error(String tag, String message, int traceId, int componentId) { logFailure(tag, message, null, componentId); }
}
