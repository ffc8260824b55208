package com.inet.config;

import com.inet.lib.util.PreferencesUtils;
import com.inet.logging.LogManager;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Does the default work. Can be extended in subclasses
 */
class PreferencesProviderImpl implements PreferencesProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public Preferences getRootForScope( int scope ) throws SecurityException {
        if( scope == Configuration.SCOPE_SYSTEM ) {
            // Reading is required even when the node will only be written. Without read access, a
            // SecurityException is thrown.
            if( isReadable( scope ) ) {
                // we try to read all system based values first
                try {
                    Preferences systemPrefs = PreferencesUtils.systemRoot();
                    // An existing system node is returned whenever it can be read. Only a missing
                    // node needs write access, since node() would create it.
                    if( systemPrefs.nodeExists( "/com/inet/report/config/cc" ) ) {
                        // yes we found some configurations, so we can read them
                        return systemPrefs.node( "/com/inet/report/config/cc" );
                    }
                    // no system configurations exists, we look if we can write configurations
                    if( isWriteable( scope ) ) {
                        return systemPrefs.node( "/com/inet/report/config/cc" );
                    }
                } catch( BackingStoreException e ) {
                    // A backing store failure ends in the same SecurityException as missing
                    // permissions.
                    LogManager.getConfigLogger().error( e );
                }
            }
            // Reached when the scope is unreadable, when the node is missing and not writable, or
            // when the store fails.
            throw new SecurityException( "cannot read from system prefs" );
        } else if( scope == Configuration.SCOPE_USER ) {
            return PreferencesUtils.userRoot().node( "/com/inet/report/config/cc" );
        }
        // Other scopes, such as the temporary scope, have no preferences root.
        throw new IllegalArgumentException( "trying to sync to non-persistent scope " + scope );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadable( int scope ) {
        return ConfigurationManager.isReadable( scope );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWriteable( int scope ) {
        return ConfigurationManager.isWriteable( scope );
    }

}
