/*
 * Appends each log entry as one delimited line to a file and rolls the file over once it grows
 * past a size limit. Both constructors store the path, delimiter and limit, then create the file
 * if it is absent, rejecting a directory or an unwritable path with a LogException. The Log thread
 * calls recordLogEntry once per queued entry. Each call opens the file in append mode, writes one
 * line and closes it, then checks the size. Past the limit, it copies the file to its path plus
 * the current millisecond time and deletes the original.
 */
package NorneRel.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * FlatFileLog is a subclass of Log which writes one entry per line to a file.
 * The maximum file size can be set upon construction.
 *
 */
public class FlatFileLog extends Log {

  private String logfilepath;
  private String delimiter;
  /**
   * The limit is in kilobytes and is compared with the file length times 1024, so a value of 10
   * means a 10240-byte threshold.
   */
  private long maxfilesizeinkilobytes;
  
  public FlatFileLog(String logname, String logfilepath, String delimiter, long maxfilesizeinkilobytes) throws LogException {
    super(logname);
    this.logfilepath = logfilepath;
    this.delimiter = delimiter;
    this.maxfilesizeinkilobytes = maxfilesizeinkilobytes;
    
    // Check that file logfilepath is writeable
    try {
      File file = new File(this.logfilepath);
      if ( file.isDirectory() ) {
        throw new LogException("File path string '" + this.logfilepath + "' is a directory, not a file.");
      }
      file.createNewFile();
      if ( !file.canWrite() ) {
        throw new LogException("Cannot write to file '" + this.logfilepath + "'.");
      }
    } catch (Exception e) {
      // This catch also takes the two LogExceptions thrown above, so their messages end up nested
      // inside this wrapper message.
      throw new LogException("Could not construct FlatFileLog. Exception: " + e.toString());
    }
  }
  
  /**
   * Runs the same checks as the first constructor; cycledelay is passed to Log as the sleep
   * between queue drains.
   */
  public FlatFileLog(String logname, String logfilepath, String delimiter, long maxfilesizeinkilobytes, long cycledelay) throws LogException {
    super(logname,cycledelay);
    this.logfilepath = logfilepath;
    this.delimiter = delimiter;
    this.maxfilesizeinkilobytes = maxfilesizeinkilobytes;

    // Check that file logfilepath is writeable
    try {
      File file = new File(this.logfilepath);
      if ( file.isDirectory() ) {
        throw new LogException("File path string '" + this.logfilepath + "' is a directory, not a file.");
      }
      file.createNewFile();
      if ( !file.canWrite() ) {
        throw new LogException("Cannot write to file '" + this.logfilepath + "'.");
      }
    } catch (Exception e) {
      throw new LogException("Could not construct FlatFileLog. Exception: " + e.toString());
    }
  }
  
  protected void recordLogEntry(LogEntry entry) throws Exception {
    PrintStream ps = new PrintStream(new FileOutputStream(logfilepath,true));
    // A null exception message is written as the text "null", because Java string concatenation
    // renders a null reference that way.
    ps.println(entry.getDate().toString() + delimiter + entry.getEntryType().getName() + delimiter +
        entry.getEntryMessage() + delimiter + entry.getExceptionMessage() );
    // PrintStream swallows IOExceptions, so this flag, read before close, is the only sign that
    // the write failed.
    boolean hasError = ps.checkError();
    ps.flush();
    ps.close();
    if ( hasError ) {
      throw new LogException("Error condition in PrintStream when writing to file '" + logfilepath + "'");
    }
    File file = new File(logfilepath);
    // The size is checked after the write, so the line that crosses the limit goes into the rolled
    // copy; with a limit of 1, rollover happens once the file exceeds 1024 bytes.
    if ( file.length() > maxfilesizeinkilobytes * 1024 ) {
      String newlogfilepath = logfilepath + System.currentTimeMillis();
      File newlogfile = new File(newlogfilepath);
      // createNewFile returns false when the timestamped name already exists, for example after
      // two rollovers in the same millisecond.
      if ( !newlogfile.createNewFile() ) {
        throw new LogException("Attempting to create backup log file '" + newlogfilepath + "' but file already exists.");
      }
      try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(logfilepath));
          BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newlogfilepath))) {
        int i = 0;
        while ( (i=bis.read()) != -1 ) {
          bos.write(i);
        }
        bos.flush();
      }
      // After the delete, the next append recreates an empty file through FileOutputStream.
      file.delete();
    }
  }
  
  /**
   * 
   * @return path to this file log.
   */
  public String getLogFilePath() { return logfilepath; }
  
  /**
   * 
   * @return delimiter used to separate entry type name, message, and exception message.
   */
  public String getDelimiter() { return delimiter; }
  
  /**
   * 
   * @return maximum file size, in kilobytes, for the actual log.
   */
  public long getMaxFileSizeInKiloBytes() { return maxfilesizeinkilobytes; }
  
}
