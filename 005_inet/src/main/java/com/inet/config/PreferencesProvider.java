package com.inet.config;

import java.util.prefs.Preferences;

/**
 * Needed for changing access to internal Preferences
 */
interface PreferencesProvider {

    /**
     * Get a <code>Preferences</code> root for a given {@link ConfigurationManager#SCOPE_SYSTEM} or {@link ConfigurationManager#SCOPE_USER}.
     * @param scope the scope
     * @return a Preferences rootnode
     * @throws SecurityException if the current user can't access the node for reading.
     */
    Preferences getRootForScope( int scope ) throws SecurityException;

    /**
     * Check, if a given {@link ConfigurationManager#SCOPE_SYSTEM} or {@link ConfigurationManager#SCOPE_USER} is readable.
     * @param scope the configuration scope
     * @return true, if it is readable or no security is enabled
     */
    boolean isReadable( int scope );

    /**
     * Check, if a given {@link ConfigurationManager#SCOPE_SYSTEM} or {@link ConfigurationManager#SCOPE_USER} is writeable.
     * @param scope the configuration scope
     * @return true, if it is writeable or no security is enabled
     */
    boolean isWriteable( int scope );
}
