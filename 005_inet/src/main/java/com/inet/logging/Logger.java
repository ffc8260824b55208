package com.inet.logging;

/**
 * A logger of a module.
 */
public interface Logger {

    /**
     * Writes a status message.
     * @param message the message or a Throwable
     */
    void status( Object message );

    /**
     * Writes a debug message.
     * @param message the message or a Throwable
     */
    void debug( Object message );

    /**
     * Writes an error message.
     * @param message the message or a Throwable
     */
    void error( Object message );

    /**
     * Writes a fatal error.
     * @param message the message or a Throwable
     */
    void fatal( Object message );

    /**
     * Writes an information.
     * @param message the message or a Throwable
     */
    void info( Object message );

    /**
     * Writes a warning.
     * @param message the message or a Throwable
     */
    void warn( Object message );

    /**
     * Sets the level of this logger.
     * @param logLevel the new level, 0 to 99
     */
    void setLogLevel( int logLevel );

    /**
     * Returns the level of this logger.
     * @return the level
     */
    int getLogLevel();

    /**
     * @return true, if debug messages are written
     */
    boolean isDebug();

    /**
     * @return true, if information messages are written
     */
    boolean isInfo();

    /**
     * @return true, if warnings are written
     */
    boolean isWarning();

    /**
     * @return true, if errors are written
     */
    boolean isError();
}
