package com.inet.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * Checks the order in which a new manager chooses its current configuration, and the splitting of
 * long values across several preference keys.
 */
class ConfigurationManagerImplTest {

    /** the scope and name of the configuration that a new manager takes as current */
    private static String current() {
        // A new manager for each lookup, so the choice is made from the configurations present at
        // that moment.
        ConfigurationManagerImpl manager = new ConfigurationManagerImpl();
        try {
            Configuration config = manager.getCurrent();
            return config.getScope() + "/" + config.getName();
        } finally {
            manager.stopImpl();
        }
    }

    @Test
    void currentIsPropertyThenUserThenSystemDefaultThenTemporary() {
        ConfigurationManagerImpl manager = new ConfigurationManagerImpl();
        try {
            manager.delete( Configuration.SCOPE_USER, "Default" );
            manager.delete( Configuration.SCOPE_SYSTEM, "Default" );
            // With neither Default present, the fallback is a temporary configuration in scope 4.
            assertEquals( "4/<temporary default>", current() );
            manager.create( Configuration.SCOPE_SYSTEM, "Default" );
            assertEquals( "1/Default", current() );
            manager.create( Configuration.SCOPE_USER, "Default" );
            assertEquals( "2/Default", current() );
            // The system property names scope and name, and it wins over the user Default that was
            // created just before.
            System.setProperty( "clearreports.config", "SYSTEM/Default" );
            assertEquals( "1/Default", current() );
        } finally {
            // Clearing the property and deleting both Defaults keeps later tests from starting
            // with them.
            System.clearProperty( "clearreports.config" );
            manager.delete( Configuration.SCOPE_USER, "Default" );
            manager.delete( Configuration.SCOPE_SYSTEM, "Default" );
            manager.stopImpl();
        }
    }

    @Test
    void valuesLongerThanTheLimitAreSplitOverKeys() throws Exception {
        Preferences node = Preferences.userRoot().node( "/com/inet/test/split" );
        PreferencesAccessorImpl accessor = new PreferencesAccessorImpl( node );
        // 8192 + 8192 + 3616 = 20000 characters, which makes three parts: "a"s under "key", "b"s
        // under "key$1" and the 3616 "c"s under "key$2".
        String value = "a".repeat( 8192 ) + "b".repeat( 8192 ) + "c".repeat( 3616 );
        accessor.put( "key", value );
        assertEquals( "b".repeat( 8192 ), node.get( "key$1", null ) );
        assertEquals( "c".repeat( 3616 ), node.get( "key$2", null ) );
        assertEquals( value, accessor.get( "key", null ) );
        // A short value removes the extra keys, leaving only "key".
        accessor.put( "key", "short" );
        assertArrayEquals( new String[] { "key" }, node.keys() );
        assertEquals( "short", accessor.get( "key", null ) );
        node.removeNode();
    }
}
