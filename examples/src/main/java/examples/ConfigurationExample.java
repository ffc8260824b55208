package examples;

import com.inet.config.ConfigValue;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Creates a configuration in the user scope of java.util.prefs, puts and reads values, follows a change with a
 * ConfigValue, exports and imports the configuration and lets LogManager apply its log levels.
 */
public class ConfigurationExample {

    /**
     * @param args not used
     * @throws Exception if the preferences can not be written
     */
    public static void main( String[] args ) throws Exception {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        // java.util.prefs keeps user-scope data between runs. Deleting first lets create start
        // empty on every run.
        manager.delete( Configuration.SCOPE_USER, "Example" );
        Configuration config = manager.create( Configuration.SCOPE_USER, "Example" );
        config.put( "greeting", "Hello" );
        System.out.println( "greeting = " + config.get( "greeting" ) + ", missing = " + config.get( "missing", "fallback" ) );

        // Made current before the ConfigValue and the log levels below are used, so they follow
        // this configuration.
        manager.setCurrent( config );
        ConfigValue<Boolean> enabled = new ConfigValue<>( ConfigKey.PERMISSION_ENABLED );
        // This prints the key's default "false" until the put below.
        System.out.println( "permission enabled by default: " + enabled.get() );
        config.put( ConfigKey.PERMISSION_ENABLED.getKey(), "true" );
        System.out.println( "permission enabled after put: " + enabled.get() );

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager.exportToStream( Configuration.SCOPE_USER, "Example", out );
        // The export is kept in memory and imported into the temp scope under another name, so the
        // user-scope configuration is left as it is.
        manager.importFromStream( Configuration.SCOPE_TEMP, "Imported", new ByteArrayInputStream( out.toByteArray() ) );
        System.out.println( "imported greeting = " + manager.get( Configuration.SCOPE_TEMP, "Imported" ).get( "greeting" ) );

        Logger logger = LogManager.getLogger( "Example" );
        // Single-quoted JSON as in the key's doc. Level 1 for Example writes the error but drops
        // debug; level 4 below writes debug.
        config.put( ConfigKey.LOG_LEVELS.getKey(), "{'Config':1,'Example':1}" );
        System.out.println( "log level " + logger.getLogLevel() + ":" );
        logger.error( "an error is written" );
        logger.debug( "a debug message is dropped" );
        config.put( ConfigKey.LOG_LEVELS.getKey(), "{'Config':1,'Example':4}" );
        System.out.println( "log level " + logger.getLogLevel() + ":" );
        logger.debug( "a debug message is written" );
    }
}
