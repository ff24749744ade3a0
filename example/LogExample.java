import NorneRel.Log.FlatFileLog;
import NorneRel.Log.LogManager;

/**
 * Example: logs each message given to a flat file.
 * Run: java -cp target/classes example/LogExample.java app.log first second
 */
public class LogExample {

  public static void main(String[] args) throws Exception {
    // Log "app" writes to args[0] with "|" between fields and rolls over past 100 kilobytes.
    FlatFileLog log = new FlatFileLog("app", args[0], "|", 100);
    LogManager.addLogAndEntryTypes(log, new String[] { "INFO", "ERROR" });
    LogManager.startAllLogs();
    for (int i = 1; i < args.length; i++) {
      LogManager.writeEntry("INFO", args[i]);
    }
    LogManager.writeEntry("ERROR", "something failed", new IllegalStateException("example"));
    // Writing is asynchronous: give the Log's thread time to drain its queue before stopping it.
    Thread.sleep(200);
    LogManager.stopAllLogs();
  }
}
