// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): its logger, writing to logcat.
package com.microsoft.aad.adal;

import android.util.Log;

public final class Logger {
    public enum LogLevel { Error, Warn, Info, Verbose, Debug }

    public interface ILogger {
        void Log(String tag, String message, String additionalMessage, LogLevel level, ADALError errorCode);
    }

    private static final Logger INSTANCE = new Logger();
    private ILogger externalLogger;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public synchronized void setExternalLogger(ILogger logger) {
        externalLogger = logger;
    }

    public static void v(String tag, String message) {
        INSTANCE.log(tag, message, LogLevel.Verbose);
    }

    public static void d(String tag, String message) {
        INSTANCE.log(tag, message, LogLevel.Debug);
    }

    public static void w(String tag, String message) {
        INSTANCE.log(tag, message, LogLevel.Warn);
    }

    private void log(String tag, String message, LogLevel level) {
        if (level == LogLevel.Warn)
            Log.w(tag, message);
        else if (level == LogLevel.Debug)
            Log.d(tag, message);
        else
            Log.v(tag, message);
        ILogger logger;
        synchronized (this) {
            logger = externalLogger;
        }
        if (logger != null)
            logger.Log(tag, message, null, level, null);
    }
}
