/*
 * Sends each level-specific log call through a threshold check to the Android log and, only when
 * that call succeeds, turns it into a LogEntry passed to the inherited addEntry. The threshold is
 * a static field shared by every caller, and the sink itself is a lazily created singleton. For
 * upload, buildTraces parses a JSON log file into a LogRequest and attaches every file in the log
 * directory whose name starts with "crash", Base64-encoded. init writes such a crash file, named
 * from a timestamp, with device, version and storage details. Most LogSink methods map onto four
 * report methods with module "General" and default component 111.
 */
package app.crashlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.core.BaseApplication;
import debug.DebugFlags;
import log.LogEntry;
import log.LogRequest;
import util.ErrorUtils;

/**
 * 
 * Logger that records log entries and writes crash reports.
 * 
 */
public class CrashLogger extends FileLogger implements LogSink {

  /**
   * These mirror android.util.Log priorities (VERBOSE 2, INFO 4, WARN 5, ERROR 6), so levels
   * compare numerically against logThreshold.
   */
  public static final Integer VERBOSE = Log.VERBOSE;
  public static final Integer INFO = Log.INFO;
  public static final Integer WARN = Log.WARN;
  public static final Integer ERROR = Log.ERROR;

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static LogSink instance = null;
  /**
   * Minimum level accepted by isLoggable in non-debuggable builds; null makes the per-tag
   * Log.isLoggable decide instead. Being static, it is shared by all callers and reset to INFO by
   * each construction.
   */
  public static Integer logThreshold;

  private CrashLogger() {
    logThreshold = INFO;
  }

  /**
   * Returns one TraceFile per readable regular file whose name starts with "crash", holding its
   * Base64 text and absolute path. Unreadable files are skipped, and an empty list comes back when
   * listFiles returns null because the directory is missing or cannot be listed.
   */
  private List<TraceFile> listCrashFiles() {
    List<TraceFile> allTraces = new ArrayList<TraceFile>();
    File[] fArray = new File(logDirectory).listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.startsWith("crash");
      }
    });
    if (fArray == null) {
      return allTraces;
    }
    List<File> fList = Arrays.asList(fArray);
    if (fList != null && fList.size() > 0) {
      for (File f : fList) {
        TraceFile trace = new TraceFile();
        // Directories matching the prefix get null content and so are left out.
        byte[] content = f.isFile() ? readFileBytes(f) : null;
        if (content != null) {
          // Base64.DEFAULT inserts line breaks into the encoded text.
          trace.status = Base64.encodeToString(content, Base64.DEFAULT);
          trace.filePath = f.getAbsolutePath();
          allTraces.add(trace);
        }
      }
    }
    return allTraces;
  }

  /**
   * Lazily creates the single CrashLogger and returns it typed as LogSink.
   */
  public static LogSink getInstance() {
    if (instance == null) {
      instance = new CrashLogger();
    }
    return instance;
  }

  /**
   * Returns the simple name of the class, truncated so that it can be used
   * as a log tag.
   */
  public static String classTag(Class<?> clazz) {
    // Names shorter than 24 characters come back unchanged; longer ones are cut to their first 22,
    // so a 23-character name stays whole while a 30-character one becomes 22.
    String name = clazz.getSimpleName();
    if (name.length() < 24) {
      return name;
    } else {
      name = name.substring(0, 22);
    }
    return name;
  }

  @Override
  public void setLevel(int level) {
    // Writes the static threshold, so it changes filtering for every user of this logger.
    logThreshold = level;
  }

  // ----------------------------------------------------------------
  private static boolean isLoggable(String tag, Integer level) {
    // Debuggable builds log every level. Otherwise a set logThreshold is the only test, and
    // Log.isLoggable for the tag is consulted only while logThreshold is null.
    if (DebugFlags.getInstance().isDebuggable()) {
      return true;
    } else if (logThreshold != null) {
      // With the default INFO threshold (4), a VERBOSE call (2) is dropped while WARN (5) and
      // ERROR (6) pass.
      if (level.intValue() < logThreshold.intValue()) {
        return false;
      }
    } else if (!Log.isLoggable(tag, level)) {
      return false;
    }
    return true;
  }

  /**
   * Error entries always get line number 0; componentId is stored as given.
   */
  public void reportError(String tag, String msg, Throwable tr, String moduleName,
      int componentId) {
    if (!isLoggable(tag, ERROR)) {
      return;
    }
    // Empty or null messages are neither printed nor recorded.
    if (!TextUtils.isEmpty(msg)) {
      // The entry is recorded only when the platform log call did not fail (a negative result).
      if (Log.e(tag, msg, tr) >= 0) {
        buildEntry(tag, "Error", 0, msg, tr, moduleName, componentId, null);
      }
    }
  }

  /**
   * The traceId is stored as the entry's lineNumber.
   */
  public void reportVerbose(String tag, String msg, int traceId, Throwable tr,
      String moduleName, int componentId) {
    if (!isLoggable(tag, VERBOSE)) {
      return;
    }
    if (!TextUtils.isEmpty(msg)) {
      if (Log.v(tag, msg, tr) >= 0) {
        buildEntry(tag, "Verbose", traceId, msg, tr, moduleName, componentId, null);
      }
    }
  }

  public void reportWarning(String tag, String msg, int traceId, Throwable tr,
      String moduleName, int componentId) {
    if (!isLoggable(tag, WARN)) {
      return;
    }
    if (!TextUtils.isEmpty(msg)) {
      if (Log.w(tag, msg, tr) >= 0) {
        buildEntry(tag, "Warning", traceId, msg, tr, moduleName, componentId, null);
      }
    }
  }

  public void reportInfo(String tag, String msg, int traceId, String moduleName,
      int componentId) {
    // Plain info entries carry no data map.
    reportInfoWithData(tag, msg, traceId, moduleName, componentId, null);
  }

  public void reportInfoWithData(String tag, String msg, int traceId,
      String moduleName, int componentId, Map<String, Object> data) {
    if (!isLoggable(tag, INFO)) {
      return;
    }
    if (!TextUtils.isEmpty(msg)) {
      // Info goes through Log.i without a throwable, so these entries never carry a stack trace.
      if (Log.i(tag, msg) >= 0) {
        buildEntry(tag, "Information", traceId, msg, null, moduleName, componentId, data);
      }
    }
  }

  /**
   * Builds a LogEntry stamped with the current time and hands it to addEntry; the level string
   * ("Error", "Warning", "Verbose", "Information") is what gets stored, not the numeric priority.
   */
  private void buildEntry(String tag, String level, int lineNumber, String msg, Throwable tr,
      String moduleName, int componentId, Map<String, Object> data) {

    // Tag "Net" and message "timeout" give " [Net] timeout".
    msg = " [" + tag + "] " + msg;
    LogEntry entry = new LogEntry();
    entry.module = moduleName;
    Calendar cal = Calendar.getInstance();
    entry.date = cal.getTime();
    entry.componentId = componentId;
    entry.level = level;
    entry.message = msg;
    entry.lineNumber = lineNumber;
    entry.data = data;
    if (tr != null) {
      // The stack trace text is appended to the message rather than kept in a separate field.
      entry.message += ". Exception : " + ErrorUtils.getStackTraceString(tr);
    }
    addEntry(entry);
  }

  @Override
  protected LogRequest createConfig() {
    LogRequest requestFields = new LogRequest();
    requestFields.appName = appName;
    requestFields.extraInfo = extraInfo;
    requestFields.appKey = BaseApplication.getAppKey();
    return requestFields;
  }

  @Override
  protected List<TraceFile> buildTraces(LogRequest requestFields, File f) {
    Stopwatch sw = new Stopwatch().start();
    requestFields.entries = readLogEntries(f);
    // The timing goes only to logNotice, which prints and never creates an entry.
    if (DebugFlags.enabled) {
      CrashLogger.getInstance().logNotice("Logger", "Process " + f.getName() + " in " + 
          sw.stop().elapsedMillis() + "ms");
    }
    requestFields.appName = appName;
    return attachCrashFiles(requestFields);
  }

  /**
   * crashTraces is set only when at least one crash file exists; otherwise the request's field is
   * left untouched. The same list, possibly empty, is returned so the caller gets each file's path
   * too.
   */
  private List<TraceFile> attachCrashFiles(LogRequest requestFields) {
    List<TraceFile> tList = listCrashFiles();
    // attach the encoded crash files, if there are any
    if (tList != null && tList.size() > 0) {
      List<String> list = new ArrayList<String>();
      for (TraceFile file : tList) {
        // status holds the Base64 text produced in listCrashFiles.
        list.add(file.status);
      }
      requestFields.crashTraces = list;
    }
    return tList;
  }

  // Read the file contents.
  private static byte[] readFileBytes(File logEntries) {
    // Read in all the bytes.
    byte[] fileBytes = new byte[(int) logEntries.length()];
    try {
      FileInputStream fis = new FileInputStream(logEntries);
      fis.read(fileBytes);
      fis.close();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return fileBytes;
  }

  // An unreadable log file is deleted so it is not processed again
  protected List<LogEntry> readLogEntries(File logEntries) {
    // Returns null when the file is null or cannot be parsed.
    List<LogEntry> result = null;
    if (logEntries == null) {
      return result;
    }
    FileInputStream fis = null;
    InputStreamReader reader = null;
    try {
      // closeJsonArray runs on the file before it is opened for parsing.
      closeJsonArray(logEntries);
      fis = new FileInputStream(logEntries);
      reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
      ObjectMapper om = new ObjectMapper();
      TypeReference<List<LogEntry>> type = new TypeReference<List<LogEntry>>() {
      };
      // Jackson maps the whole JSON array into a list of LogEntry objects in one pass.
      result = om.readValue(reader, type);
    } catch (OutOfMemoryError ex) {
      deleteFile(logEntries.getAbsolutePath());
      this.logThrowable("Logger", "read file fill memory", ex);
      throw ex;
    } catch (Exception e) {
      e.printStackTrace();
      deleteFile(logEntries.getAbsolutePath());
    } finally {
      // Reader and stream are closed separately, each close failure only printed, so one failing
      // close does not skip the other.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  @Override
  public void logFailure(String tag, String msg, Throwable tr, int errBase) {
    // errBase becomes the entry's componentId.
    reportError(tag, msg, tr, "General", errBase);
  }

  @Override
  public void logError(String tag, String msg, int traceId, Throwable tr) {
    // Errors logged this way use the default component 111.
    reportError(tag, msg, tr, "General", 111);
  }

  @Override
  public void logInfo(String tag, String msg) {
    reportInfo(tag, msg, 0, "General", 111);
  }

  @Override
  public void logWarning(String tag, String msg) {
    reportWarning(tag, msg, 0, null, "General", 111);
  }

  @Override
  public void logDebug(String tag, String msg) {
    // Debug calls are recorded exactly like verbose ones.
    reportVerbose(tag, msg, 0, null, "General", 111);
  }

  @Override
  public void logVerbose(String tag, String msg) {
    reportVerbose(tag, msg, 0, null, "General", 111);
  }

  @Override
  public void logTrace(String tag, String msg, int traceId, int errBase) {
    // traceId becomes the line number and errBase the component.
    reportVerbose(tag, msg, traceId, null, "General", errBase);
  }

  @Override
  public void logEvent(String tag, String msg, int appId, int eventId) {
    // Events are recorded at WARN level, with appId as line number and eventId as component.
    reportWarning(tag, msg, appId, null, "General", eventId);
  }

  @Override
  public void logThrowable(String tag, String msg, Throwable tr) {
    reportError(tag, msg, tr, "General", 111);
  }

  @Override
  public void logMetric(String tag, String msg, int appId, int metricId) {
    // Metrics are recorded at INFO level, with appId as line number and metricId as component.
    reportInfo(tag, msg, appId, "General", metricId);
  }

  @Override
  @SuppressLint("SimpleDateFormat")
  public void init(Context pContext, String tag, String errorMessage, String staffName, String imei) {

    String res = Environment.getExternalStorageState();
    String extendPath = "";
    final long beforFreeExternalSize;
    // External free space is reported as 0 when storage is not mounted or has no directory.
    if (res.equals(Environment.MEDIA_MOUNTED)) {
      // we can read and write the media
      File extendfile = Environment.getExternalStorageDirectory();
      if (extendfile != null) {
        extendPath = extendfile.toString();
        beforFreeExternalSize = new File(extendPath).getFreeSpace();
      } else {
        beforFreeExternalSize = 0L;
      }
    } else {
      beforFreeExternalSize = 0L;
    }
    String packagePath = pContext.getFilesDir().getAbsoluteFile().toString();
    final long beforFreeInternalSize = new File(packagePath).getFreeSpace();
    File sdcard = new File(logDirectory);
    // get the current timeStamp
    SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
    final String timeStamp = s.format(new Date());
    File file = new File(logDirectory, "crash" + timeStamp + ".txt");
    // The directory is created only now, before the file is opened.
    if (!sdcard.exists()) {
      sdcard.mkdirs();
    }
    String versionName = "";
    try {
      PackageInfo pi = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
      versionName = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // "NotFound" is written as the version when the package lookup fails.
      versionName = "NotFound";
    }

    BufferedWriter bufferWrite = null;
    try {
      bufferWrite = new BufferedWriter(new FileWriter(file, true));
      try {
        // The stamp is parsed back to write a readable Date.toString() header; a parse failure
        // only drops that line.
        Date d = s.parse(timeStamp);
        bufferWrite.write(d.toString());
        bufferWrite.write("\r\n");
      } catch (ParseException e) {
        e.printStackTrace();
      }
      bufferWrite.write("Nom de l'agent :" + staffName);
      bufferWrite.write("\r\n");
      bufferWrite.write("Nom de l'application :" + appName);
      bufferWrite.write("\r\n");
      bufferWrite.write("App version : " + versionName);
      bufferWrite.write("\r\n");
      bufferWrite.write("IMEI :" + imei);
      bufferWrite.write("\r\n");

      // Writes true or false depending on whether external storage was mounted.
      bufferWrite.write("SD-Card :" + res.equals(Environment.MEDIA_MOUNTED));
      bufferWrite.write("\r\n");
      bufferWrite.write("free bytes internal :" + beforFreeInternalSize);
      bufferWrite.write("\r\n");
      bufferWrite.write("free bytes external :" + beforFreeExternalSize);
      bufferWrite.write("\r\n");
      bufferWrite.write("TAG :  [" + tag + "]");
      bufferWrite.write("\r\n");
      // The error message is written last, with no line break after it.
      bufferWrite.write("Message d'erreur  :" + errorMessage);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (bufferWrite != null) {
        try {
          bufferWrite.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void logNotice(String tag, String message) {
    // Logs when the verbose flag is on, or when the tag is enabled for DEBUG. Notices never
    // become entries.
    if (DebugFlags.getInstance().isVerbose() || Log.isLoggable(tag, Log.DEBUG)) {
      // Empty messages are not printed even when the tag is enabled.
      if (!TextUtils.isEmpty(message)) {
        Log.d(tag, message);
      }
    }
  }

  @Override
  public void logEventWithProperties(String tag, String msg, int appId, int eventId, Map<String, Object> data) {
    // Events with properties are recorded at INFO level with the data map attached to the entry.
    reportInfoWithData(tag, msg, appId, "General", eventId, data);
  }
}
