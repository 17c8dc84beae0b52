/*
 * Checks the crash logger on Robolectric. After the application is initialized, the logger must be
 * the registered one. Entries at the information, warning and error levels must reach the log file
 * under the configured storage path and parse back with their level and message. A second test
 * checks that closing the JSON array of a log file appends the bracket once and throws on a file
 * that ends in a comma.
 */
package app.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.BaseApplication;
import app.core.TestApplication;
import debug.DebugFlags;
import log.LogEntry;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class CrashLoggerTest {

    @Test
    public void entriesAreWrittenToTheLogFileAndReadBack() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.initApp(app, null);
        CrashLogger logger = (CrashLogger) CrashLogger.getInstance();
        assertSame(logger, LoggerRegistry.getLogger());
        logger.init();
        logger.logInfo("Test", "started");
        logger.logWarning("Test", "careful");
        logger.logError("Test", "failed", 3, new IllegalStateException("boom"));
        logger.logVerbose("Test", "below the level");

        // The test polls up to 50 times at 100 ms, about five seconds, until three entries from
        // this test have been read back.
        File file = new File(DebugFlags.getInstance().getStoragePath() + "logs/applogs.txt");
        File copy = new File(file.getParent(), "copy.txt");
        List<LogEntry> entries = new ArrayList<>();
        for (int i = 0; i < 50 && entries.size() < 3; i++) {
            Thread.sleep(100);
            if (file.length() > 0) {
                // Entries are parsed from a copy, so the logger can keep appending to the live
                // file while the test reads.
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                entries.clear();
                for (LogEntry entry : logger.readLogEntries(copy)) {
                    // Only messages carrying the test's tag prefix are counted, so entries logged
                    // during application start are ignored.
                    if (entry.message.startsWith(" [Test]")) entries.add(entry);
                }
            }
        }
        assertEquals(3, entries.size());
        assertEquals("Information", entries.get(0).level);
        assertEquals(" [Test] started", entries.get(0).message);
        assertEquals("Warning", entries.get(1).level);
        assertEquals("Error", entries.get(2).level);
        assertTrue(entries.get(2).message.contains("boom"));
    }

    @Test
    public void closeJsonArrayCompletesAnOpenArrayAndRejectsOtherEndings() throws Exception {
        File file = File.createTempFile("log", ".txt");
        Files.write(file.toPath(), "[{\"a\":1}".getBytes());
        // An array that lacks only its closing bracket gets the bracket appended.
        FileLogger.closeJsonArray(file);
        assertEquals("[{\"a\":1}]", new String(Files.readAllBytes(file.toPath())));
        // A second call on an array that is already closed leaves the content unchanged.
        FileLogger.closeJsonArray(file);
        assertEquals("[{\"a\":1}]", new String(Files.readAllBytes(file.toPath())));
        Files.write(file.toPath(), "[{\"a\":1},".getBytes());
        try {
            FileLogger.closeJsonArray(file);
            throw new AssertionError("a trailing comma is not a JSON array");
        } catch (IllegalStateException expected) {
        }
    }
}
