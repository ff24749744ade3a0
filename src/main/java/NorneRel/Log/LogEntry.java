package NorneRel.Log;

import java.util.Date;

/**
 * LogEntries are not logged until they are submitted to LogManager.writeEntry(). At this
 * point the entries will either be queued or not based on the state of the EntryType that
 * was passed in upon construction and of its Log. The calling object can do one of two
 * things with the returned boolean result:
 * 
 * 1. true - the entry was added to the Log's queue.
 * 2. false - the entry was not logged because the EntryType is not logging, the Log is not
 *    running, or the EntryType is unknown or misconfigured.
 *
 */
public class LogEntry {
  
  private EntryType entrytype;
  private String entrymessage;
  /**
   * Stays null when no exception is given; FlatFileLog then writes the text "null" in that field.
   */
  private String exceptionmessage = null;
  private Date date;
  
  /**
   * Basic constructor - given entrytype and entry message, return a new LogEntry.
   */
  public LogEntry(EntryType entrytype, String entrymessage) {
    this.entrytype = entrytype;
    this.entrymessage = entrymessage;
    // Creation time, not write time; the queue delays writing by at least one cycle.
    this.date = new Date();
  }
  
  /**
   * Basic constructor - given entrytype, entry message, and an exception, return a new LogEntry.
   */
  public LogEntry(EntryType entrytype, String entrymessage, Exception e) {
    this.entrytype = entrytype;
    this.entrymessage = entrymessage;
    // Only the toString text is kept, not the stack trace. e must not be null; writeEntry uses the
    // other constructor in that case.
    this.exceptionmessage = e.toString();
    this.date = new Date();
  }
  
  /**
   * 
   * @return the date this LogEntry was created.
   */
  public Date getDate() { return date; }
  
  /**
   * 
   * @return the entry type of this log entry.
   */
  public EntryType getEntryType() { return entrytype; }
  
  /**
   * 
   * @return the message of this log entry (what the user originally submitted).
   */
  public String getEntryMessage() { return entrymessage; }
  
  /**
   * 
   * @return the exception message of this log entry
   */
  public String getExceptionMessage() { return exceptionmessage; }
  
}
