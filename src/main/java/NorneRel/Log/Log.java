package NorneRel.Log;

import java.util.Vector;

/**
 * Log is the abstract base class for all actual logging classes. Log is a subclass of
 * Thread so that each Log can run itself and write entries out asynchronously.
 * 
 */
public abstract class Log extends Thread {

  private String name;
  private volatile boolean islogging;
  /**
   * Default sleep between queue drains, in milliseconds.
   */
  private long cycledelay = 1; // 1 ms
  /**
   * Producers append at the end and the thread always takes index 0, so entries are written in the
   * order they were added.
   */
  private Vector logentryvector = new Vector();

  /**
   * 
   * @return cycle delay between writes.
   */
  public long getCycleDelay() {
    return cycledelay;
  }

  /**
   * sets cycle delay between writes.
   */
  public void setCycleDelay(long cycledelay) { this.cycledelay = cycledelay; }

  /**
   * 
   * @return isLogging status.
   */
  public boolean isLogging() { return islogging; }

  /**
   * Basic constructor with default delay (1ms)
   * object is constructed but not logging.
   */
  public Log(String name) {
    this.name = name;
    islogging = false;
  }

  /**
   * Constructor specifying cycle delay
   * object is constructed but not logging.
   */
  public Log(String name, long cycledelay) {
    this.name = name;
    islogging = false;
    this.cycledelay = cycledelay;
  }

  /**
   * 
   * @return name of this log.
   */
  public String getLogName() {
    return name;
  }

  /**
   * Add a log entry to this log, if this log is active.
   * @return true if was able to forward log, else false.
   */
  public boolean addLogEntry(LogEntry entry) {
    // Entries offered before startLogging or after stopLogging are rejected, not queued.
    if (!islogging) {
      return false;
    }
    logentryvector.addElement(entry);
    return true;
  }

  /**
   * Massage entry into proper format and write.
   */
  protected abstract void recordLogEntry(LogEntry entry) throws Exception;

  /**
   * Run this Log as a Thread in order to asynchronously write log entries.
   */
  public void run() {

    // startLogging sets the flag before the thread starts, so a stopLogging that comes first holds.
    while (islogging) {

      // Wait for one cycle.
      try {
        sleep(cycledelay);
      } catch (InterruptedException e) {
      }

      // Entries still queued when logging stops stay in the vector unwritten.
      if (!islogging) break;

      while (logentryvector.size() > 0) {
        LogEntry entry = (LogEntry) logentryvector.elementAt(0);
        try {
          // Record log entry
          recordLogEntry(entry);
        } catch (Exception e) {
          System.err.println("LOGGING ERROR: in log '"
              + name
              + "' generated Exception: "
              + e.toString()
              + ". Error occurred while recording LogEntry: TYPE: "
              + entry.getEntryType().getName()
              + " MESSAGE: "
              + entry.getEntryMessage()
              + " EXCEPTION: "
              + entry.getExceptionMessage());
        }
        // The entry is removed whether or not recording succeeded, so a failing entry is reported
        // once and dropped, never retried.
        logentryvector.removeElementAt(0);
      }
    }

    // When we get here, this Log is no longer logging.
    stop();

  }

  /**
   * Start logging.
   */
  public void startLogging() {
    try {
      islogging = true;
      // A Thread starts only once; later calls throw IllegalThreadStateException. A running thread
      // goes on with the flag set, but once it has finished the flag is cleared so entries are refused.
      start();
    } catch (IllegalThreadStateException e) { islogging = isAlive(); }
  }

  /**
   * Stop logging.
   */
  public void stopLogging() {
    // Only clears the flag; the thread exits after its current sleep or drain loop.
    islogging = false;
  }
}
