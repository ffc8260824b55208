package com.inet.lib.core;

/**
 * The LogHandler that is used if no other is set: it prints the messages to the console,
 * errors and warnings to System.err, the others to System.out.
 */
public class DefaultLogHandler implements LogHandler {

    /**
     * {@inheritDoc}
     */
    public void info( String message ) {
        // No level filter is applied here; info and debug messages are always printed.
        System.out.println( message );
    }

    /**
     * {@inheritDoc}
     */
    public void error( String message ) {
        System.err.println( message );
    }

    /**
     * {@inheritDoc}
     */
    public void warn( String message ) {
        // Warnings go to System.err, just like errors.
        System.err.println( message );
    }

    /**
     * {@inheritDoc}
     */
    public void debug( String message ) {
        System.out.println( message );
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // nothing is cached
    }
}
