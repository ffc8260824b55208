package com.inet.config;

import com.inet.lib.util.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class allows to store and retrieve Configuration instances. All Configurations handled by this Manager instance
 * are identified by their name and scope.<br>
 * The following names are well known:
 * <ul>
 * <li>{@link #NAME_DEFAULT}: the name of the default Configuration.
 * <li>{@link #NAME_TEMP_DEFAULT}: the name of the temporary default Configuration.
 * </ul>
 */
public abstract class ConfigurationManager {

    /**
     * The display name of the temporary scope.
     */
    static final String NAME_TEMP = "Temp";

    /**
     * The display name of the user scope.
     */
    static final String NAME_USER = "User";

    /**
     * The display name of the system scope.
     */
    static final String NAME_SYSTEM = "System";

    /**
     * Created on first use by getInstance, or replaced through setInstance.
     */
    private static ConfigurationManager manager;

    /**
     * The preferences node path of the configurations.
     */
    static final String PREF_NODE_PATH = "/com/inet/report/config/cc";

    /**
     * The name of the default Configuration.
     */
    public static final String NAME_DEFAULT = "Default";

    /**
     * The name of the temporary default Configuration.
     */
    public static final String NAME_TEMP_DEFAULT = "<temporary default>";

    /**
     * Gets an instance of a ConfigurationManager. This is a singleton instance, but may be replaced with
     * {@link #setInstance(ConfigurationManager)}.
     */
    public static ConfigurationManager getInstance() {
        if( manager == null ) {
            try {
                // Loaded by name so this abstract class does not link to the implementation at
                // compile time.
                manager = (ConfigurationManager)Class.forName( "com.inet.config.ConfigurationManagerImpl" ).newInstance();
            } catch( Exception ex ) {
                // Any failure to create the implementation becomes a NoClassDefFoundError, with
                // the original exception as its cause.
                throw (NoClassDefFoundError)new NoClassDefFoundError( "com.inet.config.ConfigurationManagerImpl" ).initCause( ex );
            }
        }
        return manager;
    }

    /**
     * Set a new instance of a manager. The previous instance is stopped.
     *
     * @param manager the new instance to set.
     */
    static void setInstance( ConfigurationManager manager ) {
        // Stops the old manager before replacing it, so its background work ends first.
        stop();
        ConfigurationManager.manager = manager;
    }

    /**
     * Stops the manager instance, if any.
     */
    static void stop()
    {
        if( manager != null )
        {
            manager.stopImpl();
        }
    }
    
    /**
     * Stops the manager instance. All running background threads or something else should be stopped.
     */
    abstract void stopImpl();
    
    /**
     * Copies the Configuration instance with the given scope and name to the target scope and name.
     *
     * @param scope the scope of the configuration to copy.
     * @param name the name of the configuration to copy.
     * @param targetScope the scope of the target configuration.
     * @param targetName the name of the target configuration.
     * @throws SecurityException if the calling class does not has permission to access that configuration.
     */
    public abstract void copy( int scope, String name, int targetScope, String targetName )
                        throws SecurityException;

    /**
     * Creates a new empty Configuration instance.
     *
     * @param scope the type of permission of the Configuration instance to get.
     * @param name the unique name of the Configuration instance to get.
     * @return the newly created preferences.
     * @throws SecurityException if the calling class does not has permission to create that configuration.
     */
    public abstract Configuration create( int scope, String name )
                           throws SecurityException;

    /**
     * Delete the Configuration instance from the storage.
     *
     * @param configuration the Configuration instance to delete.
     * @throws SecurityException if the calling class does not has permission to delete that configuration.
     */
    public abstract void delete( Configuration configuration )
                          throws SecurityException;

    /**
     * Delete the Configuration instance with such name from the storage.
     *
     * @param scope the type of permission of the Configuration instance to delete.
     * @param name the unique name of the Configuration instance to delete.
     * @throws SecurityException if the calling class does not has permission to delete that configuration.
     */
    public abstract void delete( int scope, String name )
                          throws SecurityException;

    /**
     * Exports a Configuration instance into a stream.
     *
     * @param scope the type of permission of the preferences instance to export.
     * @param name the unique name of the Configuration instance to export.
     * @param stream export of the Configuration instance into this stream.
     * @throws IOException on input / output errors.
     * @throws SecurityException if the calling class does not has permission to export that configuration.
     */
    public abstract void exportToStream( int scope, String name, OutputStream stream )
                                  throws SecurityException,
                                         IOException;

    /**
     * Get the handle of the current Configuration instance.
     *
     * @return the current configuration.
     */
    @Nonnull
    public abstract Configuration getCurrent();

    /**
     * Get the handle of a requested Configuration instance.
     *
     * @param scope the type of permission of the configuration instance to get.
     * @param name the unique name of the Configuration instance.
     * @return the matching Configuration instance mapped for scope and name or null if such configuration does not exist.
     * @throws SecurityException if the calling class does not has permission to access that configuration.
     */
    @Nullable
    public abstract Configuration get( int scope, String name )
      throws SecurityException;

    /**
     * Get an array with all handled Configuration instances for the specified scope.
     *
     * @param scope the type of permission of the configurations to get.
     * @return an array with all configurations.
     */
    public abstract Configuration[] getAll( int scope );

    /**
     * Get the list of ip addresses of this server.
     *
     * @return the ip addresses.
     */
    public abstract InetAddress[] getAvailableIPAddresses();

    /**
     * Sets the current Configuration.
     *
     * @param config The new current Configuration.
     */
    public abstract void setCurrent( Configuration config );

    /**
     * Imports a Configuration instance from a stream.
     *
     * @param scope the type of permission of the preferences instance to import.
     * @param name the unique name of the preferences instance to import into.
     * @param stream import from this stream into the Configuration instance.
     * @throws SecurityException if the calling class does not has permission to import that configuration.
     * @throws IOException on data retrieval errors.
     */
    public abstract void importFromStream( int scope, String name, InputStream stream )
                                    throws SecurityException,
                                           IOException;

    /**
     * Stores a configuration under the given scope and name.
     *
     * @param scope the type of permission of the preferences instance to store.
     * @param name the unique name to store to.
     * @param config the Configuration instance to store.
     * @throws SecurityException if the calling class does not has permission to store that configuration.
     */
    public abstract void put( int scope, String name, Configuration config )
                       throws SecurityException;

    /**
     * Rename the preferences instance with such name.
     *
     * @param scope the type of permission of the Configuration instance to rename.
     * @param name the unique old name of the Configuration instance to rename.
     * @param newScope the type of permission to rename to.
     * @param newName the unique new name to rename to.
     * @throws SecurityException if the calling class does not has permission to rename that configuration.
     */
    public abstract void rename( int scope, String name, int newScope, String newName )
                          throws SecurityException;

    /**
     * Sets a transient configuration initialized from the given properties.
     *
     * @param props the Properties values to use for the setup of the returned configuration.
     * @return the temporary configuration
     */
    public abstract Configuration setTemporaryProperties( Properties props );

    /**
     * Returns whether a Configuration instance of a certain scope is readable on this machine for the current user.
     * Returns always true for the temporary scope.
     *
     * @param scope the type of permission of the preferences instance to get.
     * @throws IllegalArgumentException if the scope is not a system, user or temp scope.
     */
    public static boolean isReadable( int scope ) {
        try {
            switch( scope ) {
                case Configuration.SCOPE_SYSTEM:
                    // System and user readability are checked on the shared preferences node path,
                    // not for each configuration.
                    return PreferencesUtils.isSystemReadable( PREF_NODE_PATH );
                case Configuration.SCOPE_USER:
                    return PreferencesUtils.isUserReadable( PREF_NODE_PATH );
                case Configuration.SCOPE_TEMP:
                    // Temporary configurations are kept in memory only, so they are always
                    // readable.
                    return true;
                default:
                    throw new IllegalArgumentException( String.valueOf( scope ) );
            }
        } catch( SecurityException e ) {
            // A SecurityException during the check is reported as not readable instead of being
            // thrown.
            return false;
        }
    }

    /**
     * Returns whether a Configuration instance of a certain scope is writeable on this machine for the current user.
     * Returns always true for the temporary scope.
     *
     * @param scope the type of permission of the preferences instance to get.
     * @throws IllegalArgumentException if the scope is not a system, user or temp scope.
     */
    public static boolean isWriteable( int scope ) {
        try {
            switch( scope ) {
                case Configuration.SCOPE_SYSTEM:
                    return PreferencesUtils.isSystemWriteable( PREF_NODE_PATH );
                case Configuration.SCOPE_USER:
                    return PreferencesUtils.isUserWriteable( PREF_NODE_PATH );
                case Configuration.SCOPE_TEMP:
                    return true;
                default:
                    throw new IllegalArgumentException( String.valueOf( scope ) );
            }
        } catch( SecurityException e ) {
            // A SecurityException during the check is reported as not writeable.
            return false;
        }
    }

    /**
     * Convert a scope value to the corresponding name string.
     *
     * @param scope the scope of the configuration instance.
     * @return the associated name for the scope. May be <i>'User'</i>, <i>'System'</i>, <i>'Temp'</i>, or an empty
     *         string for any other scope.
     */
    public static String getScopeName( int scope ) {
        // The scope constants are distinct powers of two, so at most one name is appended; a
        // combined value such as 3 gives an empty string.
        StringBuffer result = new StringBuffer();
        if( scope == Configuration.SCOPE_SYSTEM ) {
            result.append( NAME_SYSTEM );
        }
        if( scope == Configuration.SCOPE_USER ) {
            result.append( NAME_USER );
        }
        if( scope == Configuration.SCOPE_TEMP ) {
            result.append( NAME_TEMP );
        }
        return result.toString();
    }

    /**
     * Add a change listener to the manager instance.
     *
     * @param listener the ChangeListener to add.
     */
    public abstract void addConfigurationChangeListener( ConfigurationChangeListener listener );

    /**
     * Remove a change listener from the manager instance.
     *
     * @param listener the ChangeListener to remove.
     */
    public abstract void removeConfigurationChangeListener( ConfigurationChangeListener listener );

    /**
     * Registers a new configuration migrator.
     *
     * @param migrator The new configuration migrator
     */
    public abstract void addConfigurationMigrator( ConfigurationMigrator migrator );

    /**
     * Unregisters a configuration migrator.
     *
     * @param migrator The configuration migrator to remove
     */
    public abstract void removeConfigurationMigrator( ConfigurationMigrator migrator );
}
