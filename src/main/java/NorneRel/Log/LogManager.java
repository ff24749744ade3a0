package NorneRel.Log;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * LogManager controls the logging system. It manages Log and EntryType objects, enabling
 * the caller to change any logging parameters at runtime.
 * 
 */
public abstract class LogManager {

  // Table of log names to Log objects
  private static Hashtable loghashtable = new Hashtable();

  // Table of entry type names to EntryType objects
  private static Hashtable entrytypehashtable = new Hashtable();

  /**
   * Starts all logs from the LogManager.
   */
  public static synchronized void startAllLogs() {
    // Every method is synchronized on the class, so this enumeration cannot interleave with puts
    // or removes made through LogManager.
    Enumeration enumeration = loghashtable.elements();
    while (enumeration.hasMoreElements()) {
      Log log = (Log) enumeration.nextElement();
      // Logs already started or finished are absorbed by Log.startLogging.
      log.startLogging();
    }
  }

  /**
   * Check to see what log an EntryType currently writes to.
   * @return Log name to which the given EntryType writes.
   */
  public static synchronized String sentToLog(String entrytypename)
    throws LogException {
    try {
      // An unknown name yields null and the call below throws; a null name makes Hashtable throw.
      // Both become a LogException.
      EntryType entrytype = (EntryType) entrytypehashtable.get(entrytypename);
      return entrytype.getLogName();
    } catch (NullPointerException npe) {
      throw new LogException("ERROR: no EntryType exists with name '"
          + entrytypename
          + "'.");
    }
  }

  /**
   * Stops all logs from the LogManager.
   */
  public static synchronized void stopAllLogs() {
    Enumeration enumeration = loghashtable.elements();
    while (enumeration.hasMoreElements()) {
      Log log = (Log) enumeration.nextElement();
      // Only clears flags; the Logs stay registered.
      log.stopLogging();
    }
  }

  /**
   * retrieves all actual Log objects.
   */
  public static synchronized Log[] getLogs() {
    Enumeration enumeration = loghashtable.elements();
    Vector logvector = new Vector();
    while (enumeration.hasMoreElements()) {
      logvector.addElement(enumeration.nextElement());
    }
    // With no Logs this is a zero-length array, never null.
    Log loglist[] = new Log[logvector.size()];
    if (logvector.size() > 0) {
      logvector.copyInto(loglist);
    }
    return loglist;
  }

  /**
   * Retrieve the Log with the given name.
   * @return Log with the requested name.
   */
  public static synchronized Log getLog(String logname) {
    // Returns null for an unknown name.
    return (Log) loghashtable.get(logname);
  }

  /**
   * Start the given Log.
   */
  public static synchronized void startLog(String logname)
    throws LogException {
    try {
      Log log = (Log) loghashtable.get(logname);
      log.startLogging();
    } catch (NullPointerException npe) {
      throw new LogException("ERROR: no Log exists with name '"
          + logname
          + "'. Cannot start this Log.");
    }
  }

  /**
   * Stop the given Log.
   */
  public static synchronized void stopLog(String logname)
    throws LogException {
    try {
      Log log = (Log) loghashtable.get(logname);
      log.stopLogging();
    } catch (NullPointerException npe) {
      throw new LogException("ERROR: no Log exists with name '"
          + logname
          + "'. Cannot stop this Log.");
    }
  }

  /**
   * Start logging for all EntryType objects.
   */
  public static synchronized void startAllEntryTypesLogging() {
    Enumeration enumeration = entrytypehashtable.elements();
    while (enumeration.hasMoreElements()) {
      EntryType entrytype = (EntryType) enumeration.nextElement();
      // Changes only the flags; entries already queued are unaffected.
      entrytype.startLogging();
    }
  }

  /**
   * LogManager is a non-instantiable.
   */
  private LogManager() {
  }

  /**
   * Stop logging for all EntryType objects.
   */
  public static synchronized void stopAllEntryTypesLogging() {
    Enumeration enumeration = entrytypehashtable.elements();
    while (enumeration.hasMoreElements()) {
      EntryType entrytype = (EntryType) enumeration.nextElement();
      entrytype.stopLogging();
    }
  }

  /**
   * @return array of all currently used log names (actual logs).
   */
  public static synchronized String[] getLogNames() {
    // Hashtable gives no defined order, so callers must not rely on it.
    Enumeration enumeration = loghashtable.keys();
    Vector logstringvector = new Vector();
    while (enumeration.hasMoreElements()) {
      logstringvector.addElement(enumeration.nextElement());
    }
    String loglist[] = new String[logstringvector.size()];
    if (logstringvector.size() > 0) {
      logstringvector.copyInto(loglist);
    }
    return loglist;
  }

  /**
   * @return array of all currently used entry types.
   */
  public static synchronized String[] getEntryTypeNames() {
    Enumeration enumeration = entrytypehashtable.keys();
    Vector entrystringvector = new Vector();
    while (enumeration.hasMoreElements()) {
      entrystringvector.addElement(enumeration.nextElement());
    }
    String entrylist[] = new String[entrystringvector.size()];
    if (entrystringvector.size() > 0) {
      entrystringvector.copyInto(entrylist);
    }
    return entrylist;
  }

  /**
   * Given the name of an entry type, and a valid log name, set the entry type to write to the given log.
   */
  public static synchronized void setEntryType(String entrytypename, String logname)
    throws LogException {
    Log log = (Log) loghashtable.get(logname);
    if (log != null) {
      // Replaces any EntryType of the same name with a new object that is logging, regardless of
      // the previous state.
      entrytypehashtable.put(entrytypename, new EntryType(entrytypename, log));
      return;
    }
    throw new LogException("ERROR: No Log with name '"
        + logname
        + "' exists.");
  }

  /**
   * Given the name of an entry type, a valid log name, and a logging state, set
   * the entry type to the given log and set the logging state.
   */
  public static synchronized void setEntryType(String entrytypename, String logname, boolean isLogging)
    throws LogException {
    Log log = (Log) loghashtable.get(logname);
    if (log != null) {
      // Same replacement, but with the given logging state.
      entrytypehashtable.put(entrytypename, new EntryType(entrytypename, log, isLogging));
      return;
    }
    throw new LogException("ERROR: No Log with name '"
        + logname
        + "' exists.");
  }

  /**
   * Remove an EntryType.
   */
  public static synchronized void removeEntryType(String entrytypename) {
    // Removing an unknown name does nothing; the Log is untouched.
    entrytypehashtable.remove(entrytypename);
  }

  /**
   * Remove a log from the system.
   * @return array of removed entry types (may be zero length).
   */
  public static synchronized String[] removeLog(Log log) {
    // Does not stop the Log's thread; callers stop it separately.
    loghashtable.remove(log.getLogName());
    Enumeration enumeration = entrytypehashtable.keys();
    Vector removedentrytypesvector = new Vector();
    while (enumeration.hasMoreElements()) {
      String entrytypename = (String) enumeration.nextElement();
      try {
        EntryType entrytype = (EntryType) entrytypehashtable.get(entrytypename);
        // Matches by log name, not identity. The catch below skips entry types whose Log or log
        // name is null.
        if (entrytype.getLogName().equals(log.getLogName())) {
          removedentrytypesvector.addElement(entrytypename);
          entrytypehashtable.remove(entrytypename);
        }
      } catch (NullPointerException npe) {
      }
    }
    String removedentrytypes[];
    // Returns a zero-length array, not null, when nothing was removed.
    if (removedentrytypesvector.size() == 0) {
      removedentrytypes = new String[0];
    } else {
      removedentrytypes = new String[removedentrytypesvector.size()];
      removedentrytypesvector.copyInto(removedentrytypes);
    }
    return removedentrytypes;
  }

  /**
   * Starts logging for a particular entry type.
   */
  public static synchronized void startEntryTypeLogging(String entrytypename)
    throws LogException {
    try {
      EntryType entrytype = (EntryType) entrytypehashtable.get(entrytypename);
      entrytype.startLogging();
    } catch (NullPointerException npe) {
      throw new LogException("ERROR: no EntryType exists with name '"
          + entrytypename
          + "'. Cannot start logging for this EntryType.");
    }
  }

  /**
   * Stops logging for a particular entry type.
   */
  public static synchronized void stopEntryTypeLogging(String entrytypename)
    throws LogException {
    try {
      EntryType entrytype = (EntryType) entrytypehashtable.get(entrytypename);
      entrytype.stopLogging();
    } catch (NullPointerException npe) {
      throw new LogException("ERROR: no EntryType exists with name '"
          + entrytypename
          + "'. Cannot stop logging for this EntryType.");
    }
  }

  /**
   * Add a fully constructed Log.
   */
  public static synchronized void addLog(Log log) throws LogException {
    // The check and the put happen under one lock, so two callers cannot both register the same
    // name.
    if (loghashtable.get(log.getLogName()) != null) {
      throw new LogException("ERROR: A Log with name '"
          + log.getLogName()
          + "' already exists.");
    }
    loghashtable.put(log.getLogName(), log);
  }

  /**
   * Add a fully constructed Log and register the given entry types to write to it.
   */
  public static synchronized void addLogAndEntryTypes(Log log, String entrytypename[])
    throws LogException {
    if (loghashtable.get(log.getLogName()) != null) {
      throw new LogException("ERROR: A Log with name '"
          + log.getLogName()
          + "' already exists.");
    }
    // Every name is checked before anything is added, so one clash leaves both tables unchanged. A
    // name repeated inside the array passes; the later setEntryType replaces the earlier.
    for (int i = 0; i < entrytypename.length; i++) {
      if (entrytypehashtable.get(entrytypename[i]) != null) {
        throw new LogException("ERROR: An EntryType with name '"
            + entrytypename[i]
            + "' already exists.");
      }
    }
    loghashtable.put(log.getLogName(), log);
    for (int i = 0; i < entrytypename.length; i++) {
      // The Log was just added, so this cannot throw. The new types start logging, but the Log
      // itself is not started.
      setEntryType(entrytypename[i], log.getLogName());
    }
  }

  /**
   * Write an entry of given entry type, with an optional exception (may be null).
   * @return true if the LogEntry was added to the Log's queue. false if it was not logged
   * because the EntryType is not logging, the Log's cycling loop is not running, or the
   * EntryType is unknown or invalid (the error is printed to System.err).
   */
  public static synchronized boolean writeEntry(String entrytypename, String entrymessage, Exception e) {
    // Failures, including an unknown type, go to System.err and return false; nothing is thrown to
    // the caller.
    try {
      EntryType entrytype = (EntryType) entrytypehashtable.get(entrytypename);
      if (entrytype == null) {
        throw new LogException("ERROR: No EntryType with name '"
            + entrytypename
            + "' exists.");
      }
      // Disabled types return before a LogEntry is built.
      if (!entrytype.isLogging()) {
        return false;
      }
      LogEntry entry;
      if (e == null) {
        entry = new LogEntry(entrytype, entrymessage);
      } else {
        entry = new LogEntry(entrytype, entrymessage, e);
      }
      // False here means the Log's flag is off, so the entry was dropped.
      return entrytype.getLog().addLogEntry(entry);
    } catch (Exception ex) {
      System.err.println(new Date().toString()
          + " LOGGING ERROR: while attempting to form new LogEntry with message '"
          + entrymessage
          + "'. Exception: "
          + ex.toString());
      return false;
    }
  }

  /**
   * Write an entry of given entry type with exceptionmessage = null.
   * @return true if the LogEntry was added to the Log's queue. false if it was not logged
   * because the EntryType is not logging, the Log's cycling loop is not running, or the
   * EntryType is unknown or invalid (the error is printed to System.err).
   */
  public static synchronized boolean writeEntry(String entrytypename, String entrymessage) {
    // Passing null selects the LogEntry constructor without an exception.
    return writeEntry(entrytypename, entrymessage, null);
  }
}
