package com.inet.logging;

import com.inet.config.ConfigValue;
import com.inet.report.config.structure.model.key.ConfigKey;
import com.inet.report.config.structure.model.key.LogLevelsDefaults;

import java.io.PrintStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Hands out one logger per module and writes the messages of all loggers to the console. The levels of the loggers
 * follow the key LOG_LEVELS of the current configuration.
 */
public class LogManager {

    private static final ConcurrentHashMap<String, StaticLogger> LOGGERS = new ConcurrentHashMap<>();

    /**
     * Set by the first caller of getLogger, which then reads the levels. No lock is held while the configuration
     * loads, so loggers asked for meanwhile, also by the configuration itself, come at once with their current level.
     */
    private static final AtomicBoolean LEVELS_REQUESTED = new AtomicBoolean();

    private static volatile LogLevelsDefaults levels = new LogLevelsDefaults();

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
        // There is one logger per name. Its level is set inside the mapping function, so no other
        // caller sees it before the level is set.
        StaticLogger logger = LOGGERS.computeIfAbsent( module, name -> {
            StaticLogger created = new StaticLogger( name );
            // Until the configuration is read, this is the level from the defaults.
            created.setLogLevel( levels.get( name ) );
            return created;
        } );
        // Only the first caller reads the configuration, and it does so outside computeIfAbsent.
        // Loading may ask for loggers again, and a nested computeIfAbsent on the same
        // ConcurrentHashMap must be avoided.
        if( LEVELS_REQUESTED.compareAndSet( false, true ) ) {
            // the value reads the configuration now and on each change of it
            new ConfigValue<LogLevelsDefaults>( ConfigKey.LOG_LEVELS ) {
                @Override
                protected void setValue( String strValue ) {
                    // super runs first so that get() already returns the new value.
                    super.setValue( strValue );
                    setLogLevels( get() );
                }
            };
        }
        return logger;
    }

    /**
     * Sets the level of each logger to the level that the map gives for its name.
     *
     * @param logLevels the levels by logger name, null for the defaults
     */
    private static void setLogLevels( LogLevelsDefaults logLevels ) {
        // levels is set before the loop, so loggers created from now on also get the new levels.
        levels = logLevels != null ? logLevels : new LogLevelsDefaults();
        for( StaticLogger logger : LOGGERS.values() ) {
            logger.setLogLevel( levels.get( logger.getName() ) );
        }
    }

    /**
     * Writes a message of a logger.
     *
     * @param module the name of the module
     * @param level the level of the message
     * @param msg the message; a Throwable writes its stack trace
     */
    static void spool( @Nonnull String module, @Nonnull LogLevel level, Object msg ) {
        // FATAL, ERROR and WARN go to System.err. STATUS has value 0 but goes to System.out.
        PrintStream out = level.getValue() <= LogLevel.WARN.getValue() && level != LogLevel.STATUS ? System.err : System.out;
        // Holding the stream keeps a message line and its stack trace together among spool calls.
        synchronized( out ) {
            // For a Throwable the line ends after the level, and the stack trace, which begins
            // with the throwable's own text, follows.
            out.println( "[" + module + "] " + level + ": " + ( msg instanceof Throwable ? "" : msg ) );
            if( msg instanceof Throwable ) {
                ( (Throwable)msg ).printStackTrace( out );
            }
        }
    }
}
