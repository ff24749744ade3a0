/*
 * Tests LogManager's static registry of logs and entry types through its public calls, using
 * FlatFileLog instances that write into a JUnit temporary folder. Each test builds its logs with
 * newLog, which records them so removeLogs can stop and unregister them afterwards. This cleanup
 * keeps the shared static tables from carrying names from one test into the next, which the exact
 * set comparisons rely on. Entries are written on each log's own thread, so tests poll the file
 * with awaitLastLine instead of reading it straight after writeEntry.
 */
package NorneRel.Log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of the library's jobs through LogManager, as a caller uses it.
 */
public class LogManagerTest {

  /**
   * JUnit makes a fresh folder for each test and deletes it afterwards, so log files and rollover
   * backups never reach another test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Holds every log a test builds, including ones the registry refused; removeLogs stops and
   * removes each of them.
   */
  private List<Log> logs = new ArrayList<Log>();

  /**
   * A FlatFileLog named logname writing to a file of that name in the temporary folder.
   */
  private FlatFileLog newLog(String logname, long maxfilesizeinkilobytes) throws Exception {
    // The file is named after the log, as folder/logname.log, and building the log creates it, as
    // flatFileLogCreatesFileAndRefusesDirectory checks.
    FlatFileLog log = new FlatFileLog(logname, new File(folder.getRoot(), logname + ".log").getPath(), "|",
        maxfilesizeinkilobytes);
    logs.add(log);
    return log;
  }

  /**
   * Waits up to five seconds for the file's last line to end with ending, and returns its lines.
   */
  private static List<String> awaitLastLine(String path, String ending) throws Exception {
    File file = new File(path);
    List<String> lines = new ArrayList<String>();
    // 500 tries of 10 ms give the five seconds; if the ending never shows up, the last lines read
    // are returned so the caller's assertion fails on real content.
    for (int i = 0; i < 500; i++) {
      // Keeps the previous read while the file is missing, for example between a rollover's move
      // and the new file.
      lines = file.isFile() ? Files.readAllLines(file.toPath()) : lines;
      if (!lines.isEmpty() && lines.get(lines.size() - 1).endsWith(ending)) break;
      Thread.sleep(10);
    }
    return lines;
  }

  private static HashSet<String> set(String... names) { return new HashSet<String>(Arrays.asList(names)); }

  @After
  public void removeLogs() {
    for (Log log : logs) {
      log.stopLogging();
      LogManager.removeLog(log);
    }
  }

  @Test
  public void writesEntriesToFlatFileInOrder() throws Exception {
    FlatFileLog log = newLog("write", 100);
    LogManager.addLogAndEntryTypes(log, new String[] { "write.info" });
    LogManager.startLog("write");
    assertTrue(LogManager.writeEntry("write.info", "first"));
    assertTrue(LogManager.writeEntry("write.info", "second", new IllegalStateException("boom")));
    assertTrue(LogManager.writeEntry("write.info", "third", null));
    // Waits for the third line because writing is asynchronous; the null throwable is written as
    // the text null.
    List<String> lines = awaitLastLine(log.getLogFilePath(), "|write.info|third|null");
    assertEquals(3, lines.size());
    // split takes a regex, so the pipe is escaped; "X|write.info|first|null" gives four fields,
    // and cutting the first field plus its separator leaves the fixed part to compare.
    String[] fields = lines.get(0).split("\\|");
    assertEquals(4, fields.length);
    assertEquals("write.info|first|null", lines.get(0).substring(fields[0].length() + 1));
    assertTrue(lines.get(1).endsWith("|write.info|second|java.lang.IllegalStateException: boom"));
  }

  @Test
  public void flatFileLogCreatesFileAndRefusesDirectory() throws Exception {
    FlatFileLog log = newLog("create", 100);
    assertTrue(new File(log.getLogFilePath()).isFile());
    // A path naming an existing directory makes the constructor throw LogException.
    LogException e = assertThrows(LogException.class,
        () -> new FlatFileLog("dir", folder.getRoot().getPath(), "|", 100));
    assertTrue(e.getMessage().startsWith("Could not construct FlatFileLog"));
  }

  @Test
  public void registersLogsAndEntryTypes() throws Exception {
    LogManager.addLog(newLog("reg.a", 100));
    // A second log with the same name is refused; newLog still records it, so cleanup stops it
    // too.
    assertThrows(LogException.class, () -> LogManager.addLog(newLog("reg.a", 100)));
    LogManager.addLogAndEntryTypes(newLog("reg.b", 100), new String[] { "reg.b1", "reg.b2" });
    assertEquals("reg.b", LogManager.sentToLog("reg.b1"));
    LogManager.setEntryType("reg.x", "reg.a");
    assertEquals("reg.a", LogManager.sentToLog("reg.x"));
    // An existing entry type is moved to another log; the false flag only sets its on or off
    // state, as switchesEntryTypesOnAndOff shows.
    LogManager.setEntryType("reg.x", "reg.b", false);
    assertEquals("reg.b", LogManager.sentToLog("reg.x"));

    // One clash refuses the whole call and leaves both tables unchanged.
    assertThrows(LogException.class,
        () -> LogManager.addLogAndEntryTypes(newLog("reg.c", 100), new String[] { "reg.c1", "reg.b1" }));
    assertNull(LogManager.getLog("reg.c"));
    // reg.c1 is absent because the clash on reg.b1 stopped the whole call.
    assertEquals(set("reg.b1", "reg.b2", "reg.x"), set(LogManager.getEntryTypeNames()));
    assertEquals("reg.b", LogManager.sentToLog("reg.b1"));

    assertThrows(LogException.class, () -> LogManager.setEntryType("reg.y", "reg.none"));
    assertThrows(LogException.class, () -> LogManager.setEntryType("reg.y", "reg.none", true));
    assertThrows(LogException.class, () -> LogManager.sentToLog("reg.none"));
    LogManager.removeEntryType("reg.b2");
    assertThrows(LogException.class, () -> LogManager.sentToLog("reg.b2"));
  }

  @Test
  public void startsAndStopsLogs() throws Exception {
    FlatFileLog a = newLog("run.a", 100);
    FlatFileLog b = newLog("run.b", 100);
    LogManager.addLogAndEntryTypes(a, new String[] { "run.a1" });
    LogManager.addLogAndEntryTypes(b, new String[] { "run.b1" });
    // writeEntry returns false rather than throwing while the target log is not yet started.
    assertFalse(LogManager.writeEntry("run.a1", "before start"));
    LogManager.startLog("run.a");
    assertTrue(LogManager.writeEntry("run.a1", "a started"));
    assertFalse(LogManager.writeEntry("run.b1", "b not started"));
    LogManager.startAllLogs();
    assertTrue(LogManager.writeEntry("run.b1", "all started"));
    // Only one line is written, because the write before startAllLogs was refused.
    assertEquals(1, awaitLastLine(b.getLogFilePath(), "|all started|null").size());
    LogManager.stopLog("run.a");
    assertFalse(LogManager.writeEntry("run.a1", "a stopped"));
    assertTrue(LogManager.writeEntry("run.b1", "b still running"));
    LogManager.stopAllLogs();
    assertFalse(LogManager.writeEntry("run.b1", "all stopped"));
    assertThrows(LogException.class, () -> LogManager.startLog("run.none"));
    assertThrows(LogException.class, () -> LogManager.stopLog("run.none"));
  }

  @Test
  public void stopRightAfterStartHolds() throws Exception {
    FlatFileLog log = newLog("quick", 100);
    LogManager.addLogAndEntryTypes(log, new String[] { "quick.info" });
    LogManager.startLog("quick");
    LogManager.stopLog("quick");
    // Log is a Thread, so join waits up to five seconds for its run to end after stopLog.
    log.join(5000);
    assertFalse(log.isAlive());
    assertFalse(LogManager.writeEntry("quick.info", "after stop"));
    // The finished thread cannot start again, so the log keeps refusing entries.
    LogManager.startLog("quick");
    assertFalse(LogManager.writeEntry("quick.info", "after restart"));
  }

  @Test
  public void switchesEntryTypesOnAndOff() throws Exception {
    LogManager.addLogAndEntryTypes(newLog("switch", 100), new String[] { "switch.1", "switch.2" });
    // The false flag creates the type switched off, so writes to it are refused until
    // startEntryTypeLogging turns it on.
    LogManager.setEntryType("switch.off", "switch", false);
    LogManager.startLog("switch");
    assertFalse(LogManager.writeEntry("switch.off", "created off"));
    LogManager.startEntryTypeLogging("switch.off");
    assertTrue(LogManager.writeEntry("switch.off", "on"));
    LogManager.stopEntryTypeLogging("switch.1");
    assertFalse(LogManager.writeEntry("switch.1", "off"));
    assertTrue(LogManager.writeEntry("switch.2", "other type"));
    LogManager.stopAllEntryTypesLogging();
    assertFalse(LogManager.writeEntry("switch.2", "all off"));
    LogManager.startAllEntryTypesLogging();
    assertTrue(LogManager.writeEntry("switch.1", "all on"));
    assertThrows(LogException.class, () -> LogManager.startEntryTypeLogging("switch.none"));
    assertThrows(LogException.class, () -> LogManager.stopEntryTypeLogging("switch.none"));
    // An unknown type makes writeEntry return false, while starting or stopping an unknown type
    // throws.
    assertFalse(LogManager.writeEntry("switch.none", "unknown type"));
  }

  @Test
  public void rollsFileOverPastItsSize() throws Exception {
    // A limit of 1 kilobyte means 1024 bytes: the first line, over 600 bytes, fits, the second
    // takes the file over 1200 bytes, so the file rolls over before three is written.
    FlatFileLog log = newLog("roll", 1);
    LogManager.addLogAndEntryTypes(log, new String[] { "roll.info" });
    LogManager.startLog("roll");
    char[] text = new char[600];
    Arrays.fill(text, 'x');
    LogManager.writeEntry("roll.info", "one" + new String(text));
    // The second line takes the file past 1024 bytes, so it moves to the backup with the first.
    LogManager.writeEntry("roll.info", "two" + new String(text));
    LogManager.writeEntry("roll.info", "three");
    // The live file then holds only the line with three.
    assertEquals(1, awaitLastLine(log.getLogFilePath(), "|roll.info|three|null").size());
    // The filter matches files named roll.log followed by digits.
    File[] backups = folder.getRoot().listFiles((dir, name) -> name.matches("roll\\.log\\d+"));
    assertEquals(1, backups.length);
    List<String> backup = Files.readAllLines(backups[0].toPath());
    assertEquals(2, backup.size());
    assertTrue(backup.get(1).contains("|roll.info|two"));
  }

  @Test
  public void inspectsRegistry() throws Exception {
    FlatFileLog a = newLog("inspect.a", 100);
    FlatFileLog b = newLog("inspect.b", 100);
    LogManager.addLogAndEntryTypes(a, new String[] { "inspect.a1" });
    LogManager.addLog(b);
    // The logs are compared as sets, so the order getLogs returns does not matter.
    assertEquals(new HashSet<Log>(Arrays.asList(a, b)), new HashSet<Log>(Arrays.asList(LogManager.getLogs())));
    assertSame(b, LogManager.getLog("inspect.b"));
    assertNull(LogManager.getLog("inspect.none"));
    assertEquals(set("inspect.a", "inspect.b"), set(LogManager.getLogNames()));
    assertEquals(set("inspect.a1"), set(LogManager.getEntryTypeNames()));
  }

  @Test
  public void removeLogDropsItsEntryTypesOnly() throws Exception {
    FlatFileLog a = newLog("remove.a", 100);
    LogManager.addLogAndEntryTypes(a, new String[] { "remove.a1", "remove.a2" });
    LogManager.addLogAndEntryTypes(newLog("remove.b", 100), new String[] { "remove.b1" });
    // removeLog returns the names of the entry types it dropped, and leaves the other log's types
    // in place.
    assertEquals(set("remove.a1", "remove.a2"), set(LogManager.removeLog(a)));
    assertNull(LogManager.getLog("remove.a"));
    assertEquals(set("remove.b1"), set(LogManager.getEntryTypeNames()));
    // Removing the same log again returns an empty array instead of throwing.
    assertArrayEquals(new String[0], LogManager.removeLog(a));
  }

  @Test
  public void failedWriteIsReportedAndDropped() throws Exception {
    // The log gets its own subfolder so the folder can later be swapped for a plain file.
    File dir = folder.newFolder("gone");
    FlatFileLog log = new FlatFileLog("fail", new File(dir, "fail.log").getPath(), "|", 100);
    logs.add(log);
    LogManager.addLogAndEntryTypes(log, new String[] { "fail.info" });
    LogManager.startLog("fail");
    // The log's folder becomes a plain file, so opening the log file fails.
    new File(dir, "fail.log").delete();
    dir.delete();
    assertTrue(dir.createNewFile());
    // Captures System.err, which is restored in finally so later tests keep their error output
    // even if this one throws.
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream olderr = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      LogManager.writeEntry("fail.info", "lost");
      // Polls for up to five seconds until the log's thread reports something.
      for (int i = 0; i < 500 && err.size() == 0; i++) Thread.sleep(10);
    } finally {
      System.setErr(olderr);
    }
    // The report names the entry's type and message; the captured text is the assertion message,
    // so a failure shows what was printed.
    assertTrue(err.toString(), err.toString().contains("TYPE: fail.info MESSAGE: lost"));
    // With the folder back, the next write succeeds: the log's thread kept running after the
    // failure, and the lost entry is not written again, so the file holds one line.
    dir.delete();
    dir.mkdir();
    LogManager.writeEntry("fail.info", "next");
    assertEquals(1, awaitLastLine(log.getLogFilePath(), "|fail.info|next|null").size());
  }
}
