package NorneRel.Log;

/**
 * Exception class for errors with the logging system.
 */
public class LogException extends Exception {
  
  /**
   * Carries only a message; callers fold causes into the text.
   */
  public LogException(String msg) { super(msg); }
  
}
