package com.inet.lib.core;

/**
 * LogHandler defines an interface for log message handling. None of the
 * provided methods should ever throw an exception as it must be assured
 * that the handler is always safe.
 * <p>
 *
 * Each of the logger methods categorize the log message, allowing it to
 * be receipted based on the stated level.
 *
 */
public interface LogHandler {
    /**
     * Log the provided message as information message.
     * @param message the information message
     */
    public void info(String message);

    /**
     * Log the provided message as error message.
     * @param message the error message
     */
    public void error(String message);

    /**
     * Log the provided message as warning message.
     * @param message the warning message
     */
    public void warn(String message);

    /**
     * Log the provided message as debug message.
     * @param message the debug message
     */
    public void debug(String message);

    /**
     * Reset the log handler meaning that cached information is discarded.
     */
    public void reset();
}
