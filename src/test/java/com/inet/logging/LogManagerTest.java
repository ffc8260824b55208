/*
 * Checks that log levels from the LOG_LEVELS configuration key, a map from logger name to level,
 * take effect on loggers that were created earlier. It also checks how loggers missing from that
 * map relate to the 'Reporting' entry. Each test runs against its own temporary configuration,
 * which is made current before the test and deleted after it, so values put here do not leak into
 * other tests.
 */
package com.inet.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LogManagerTest {

    private Configuration config;

    @BeforeEach
    void current() {
        config = ConfigurationManager.getInstance().create( Configuration.SCOPE_TEMP, "LogLevels" );
        ConfigurationManager.getInstance().setCurrent( config );
    }

    @AfterEach
    void reset() {
        ConfigurationManager.getInstance().setCurrent( null );
        ConfigurationManager.getInstance().delete( config );
    }

    @Test
    void loggerWritesUpToTheConfiguredLevel() {
        Logger logger = LogManager.getLogger( "LevelTest" );
        // The level is set after the logger exists, so the logger must read its level from the
        // current configuration when it logs, not when it is created.
        config.put( ConfigKey.LOG_LEVELS.getKey(), "{'LevelTest':1}" );
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut( new PrintStream( bytes, true ) );
        // Both streams go into one buffer so that error and debug lines keep their relative order
        // whichever stream the logger uses.
        System.setErr( System.out );
        try {
            logger.error( "error at 1" );
            logger.debug( "debug at 1" );
            config.put( ConfigKey.LOG_LEVELS.getKey(), "{'LevelTest':4}" );
            logger.debug( "debug at 4" );
        } finally {
            System.setOut( out );
            System.setErr( err );
        }
        // Carriage returns are stripped so the expected text also matches Windows line endings.
        assertEquals( "[LevelTest] ERROR: error at 1\n[LevelTest] DEBUG: debug at 4\n", bytes.toString().replace( "\r", "" ) );
    }

    @Test
    void unlistedLoggersFollowTheReportingLevel() {
        config.put( ConfigKey.LOG_LEVELS.getKey(), "{'Reporting':4}" );
        assertEquals( 4, LogManager.getLogger( "Cache" ).getLogLevel() );
        // Cache follows Reporting up to 4 while Theme stays at 1, yet Theme does follow Reporting
        // down to 0 below.
        assertEquals( 1, LogManager.getLogger( "Theme" ).getLogLevel() );
        config.put( ConfigKey.LOG_LEVELS.getKey(), "{'Reporting':0}" );
        assertEquals( 0, LogManager.getLogger( "Theme" ).getLogLevel() );
    }
}
