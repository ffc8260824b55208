package com.inet.logging;

/**
 * The levels of a log message. A message is written when its value is not above the level of its logger.
 */
public enum LogLevel {
    /** a fatal error, always written */
    FATAL( 0 ),
    /** an error */
    ERROR( 1 ),
    /** a warning */
    WARN( 2 ),
    /** an information */
    INFO( 3 ),
    /** a debug output */
    DEBUG( 4 ),
    /** a status message, always written */
    STATUS( 0 );

    /**
     * FATAL and STATUS share value 0, so both pass every logger level. STATUS is told apart by
     * identity, not by value, as in LogManager.spool.
     */
    private final int value;

    private LogLevel( int value ) {
        this.value = value;
    }

    /**
     * Returns the numeric value of this level.
     *
     * @return the value, a higher value is more verbose
     */
    public int getValue() {
        return value;
    }
}
