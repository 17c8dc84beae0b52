/*
 * Holds one process-wide LogSink in a static field; getLogger and getInstance both return whatever
 * setLogger last stored, or null before it is called.
 */
package app.crashlog;

public class LoggerRegistry {

  private static LogSink logger;

  public static LogSink getLogger() {
    return logger;
  }

  public static LogSink getInstance() {
    return logger;
  }

  public static void setLogger(final LogSink logger) {
    LoggerRegistry.logger = logger;
  }
}
