package NorneRel.Log;

/**
 * EntryType provides a method of classifying log entries by describing their type.
 * In order to log, the EntryType provides a reference to its corresponding Log.
 *
 */
public class EntryType {
  
  /**
   * The name is fixed at construction and has no setter.
   */
  private String name;
  private boolean islogging;
  /**
   * getLogName reads through this reference, so a null Log makes getLogName throw
   * NullPointerException; LogManager turns that into a LogException.
   */
  private Log log;
  
  /**
   * Return the actual log this entry type is writing to.
   */
  public Log getLog() { return log; }
  
  /**
   * Set actual log this entry type is writing to.
   */
  public void setLog(Log log) { this.log = log; }

  /**
   * Is this entry type logging?
   */
  public boolean isLogging() { return islogging; }
  
  /**
   * Basic constructor - given a name, and the Log to which it will write, return a new EntryType
   * which will initially be logging.
   */
  public EntryType(String name, Log log) {
    this.name = name;
    this.log = log;
    // New entry types log by default, so their entries are queued as soon as their Log is running.
    islogging = true;
  }
  
  /**
   * Basic constructor with initial logging state
   */
  public EntryType(String name, Log log, boolean islogging) {
    this.name = name;
    this.log = log;
    this.islogging = islogging;
  }

  /**
   * 
   * @return actual log name used by this entry type.
   */
  public String getLogName() { return log.getLogName(); }
  
  /**
   * 
   * @return the name of this entry type.
   */
  public String getName() { return name; }
  
  /**
   * Start logging for this log entry type.
   */
  public void startLogging() { islogging = true; }
  
  /**
   * Stop logging for this log entry type.
   */
  public void stopLogging() { islogging = false; }
  
}
