package com.inet.config;

/**
 * Internal utilities class that provides helper methods for dealing with the {@link ConfigurationManagerImpl}
 */
public class ConfigurationUtils {
    
    /**
     * Private constructor, no instances.
     */
    private ConfigurationUtils() {}
    
    /**
     * Same as toString written in the {@link Configuration} class, without needing an actual configuration object. The
     * implementation of this class is a convenience method offered to internal classes of i-net Clear Reports without
     * having to wrap already calculated scope and name information into a new configuration object.
     *
     * @param scope the scope as found i {@link ConfigurationManager}
     * @param name the name of the configuration
     * @return a description of the {@code Configuration}
     */
    static String toString( int scope, String name ) {
        // The format is scope name, "::", then the name; a null name appears as "null".
        StringBuffer result = new StringBuffer();
        result.append( ConfigurationManager.getScopeName( scope ) );
        result.append( "::" ); //$NON-NLS-1$
        result.append( name );
        return result.toString();
    }

    /**
     * Tell the {@link ConfigurationManager} to shutdown all internal threads and stop working immediately.
     * <p>
     * <b>WARNING:</b> this method calls {@link ConfigurationManager#stop()}.
     */
    public static void stop() {
        // This stops the manager's monitor thread, so configuration changes made elsewhere are no
        // longer picked up afterwards.
        ConfigurationManager.stop();
    }
}
