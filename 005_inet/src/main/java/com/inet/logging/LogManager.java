package com.inet.logging;

import java.io.PrintStream;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Hands out one logger per module and writes the messages of all loggers to the console.
 */
public class LogManager {

    private static final ConcurrentHashMap<String, StaticLogger> LOGGERS = new ConcurrentHashMap<>();

    /**
     * Returns the logger of the configuration.
     *
     * @return the logger
     */
    @Nonnull
    public static Logger getConfigLogger() {
        return getLogger( "Config" );
    }

    /**
     * Returns the logger of a module, the same for each call with the same name.
     *
     * @param module the name of the module
     * @return the logger
     */
    @Nonnull
    public static Logger getLogger( @Nonnull String module ) {
        return LOGGERS.computeIfAbsent( module, StaticLogger::new );
    }

    /**
     * Writes a message of a logger.
     *
     * @param module the name of the module
     * @param level the level of the message
     * @param msg the message; a Throwable writes its stack trace
     */
    static void spool( @Nonnull String module, @Nonnull LogLevel level, Object msg ) {
        PrintStream out = level.getValue() <= LogLevel.WARN.getValue() && level != LogLevel.STATUS ? System.err : System.out;
        synchronized( out ) {
            out.println( "[" + module + "] " + level + ": " + ( msg instanceof Throwable ? "" : msg ) );
            if( msg instanceof Throwable ) {
                ( (Throwable)msg ).printStackTrace( out );
            }
        }
    }
}
