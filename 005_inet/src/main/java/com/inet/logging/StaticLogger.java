package com.inet.logging;

import javax.annotation.Nonnull;

/**
 * A logger for a single module that spools its messages to the LogManager.
 *
 */
public class StaticLogger implements Logger {

    /**
     * Level 1 lets ERROR-level messages through while isWarning and the higher checks report
     * false. The exact mapping depends on LogLevel values.
     */
    private final int DEFAULT_LOG_LEVEL = 1;

    @Nonnull
    private final String module;
    private int logLevel;

    /**
     * create a new logger for a module
     *
     * @param module the name of the module
     */
    public StaticLogger( @Nonnull String module ) {
        this.module = module;
        this.logLevel = DEFAULT_LOG_LEVEL;
    }

    /**
     * Returns the name of the module of this logger.
     *
     * @return the module name
     */
    @Nonnull
    public String getName() {
        return module;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void status( Object message ) {
        log( LogLevel.STATUS, message );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void debug( Object message ) {
        log( LogLevel.DEBUG, message );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void error( Object message ) {
        log( LogLevel.ERROR, message );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fatal( Object message ) {
        log( LogLevel.FATAL, message );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void info( Object message ) {
        log( LogLevel.INFO, message );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void warn( Object message ) {
        log( LogLevel.WARN, message );
    }

    /**
     * write a log message
     *
     * @param level the log level to use
     * @param message the message to log
     */
    protected void log( LogLevel level, Object message ) {
        int value = level.getValue();
        // A higher value is more verbose, so a message is dropped when its level value is above
        // the configured threshold. With logLevel 2, a value-3 message is suppressed.
        if( value > logLevel ) {
            return;
        }
        LogManager.spool( module, level, message );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogLevel( int logLevel ) {
        // Valid thresholds are 0 to 99 inclusive. Anything else throws and leaves the current
        // level unchanged.
        if( logLevel < 0 || logLevel > 99 ) {
            throw new IllegalArgumentException( String.valueOf( logLevel ) );
        }
        this.logLevel = logLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDebug() {
        // Debug output needs a threshold of at least 4, so level 3 reports false here.
        return logLevel >= 4;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInfo() {
        return logLevel >= 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWarning() {
        return logLevel >= 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isError() {
        return logLevel >= 1;
    }

}
