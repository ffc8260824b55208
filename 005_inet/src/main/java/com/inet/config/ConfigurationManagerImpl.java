package com.inet.config;

import com.inet.lib.core.OS;
import com.inet.lib.util.DotNetUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.PreferencesUtils;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The standard implementation of the {@link com.inet.config.ConfigurationManager}, based on {@link Preferences} supplied
 * by a {@link PreferencesProvider}. No {@code Preferences} nodes are modified for temporary configurations.
 */
public class ConfigurationManagerImpl extends ConfigurationManager {

    /**
     * Sentinel for overridingCurrentConfigScope meaning no configuration was explicitly made
     * current; it is outside the scope bits 1, 2 and 4.
     */
    private static final int NONE = -1;

    /**
     * Map containing all the created temporary {@link Configuration}s. There are no {@code Preferences} nodes or folders
     * to store temporary or imported {@code Configuration}s. They exist only for the duration of the process.
     */
    private Map<String, Configuration> tempMap = new ConcurrentHashMap<>();
    /**
     * Current scope which should be used, overriding those scopes that appear before it. NONE is a default value which
     * allows overriding. If setCurrent(Configuration) is explcitly called, this variable will be set to that {@code
     * Configuration}'s scope to override any other settings.
     */
    private int overridingCurrentConfigScope = NONE;
    /**
     * Current configuration name which which should override those found with other scopes.
     */
    private String overridingCurrentConfigName;
    /**
     * The current configuration.
     */
    private Configuration currentConfig;
    /**
     * Timestamp of the current configuration. If the timestamp is changed in the backing store, and the
     * {@link ConfigurationMonitor} finds out, the configuration is re-read.
     */
    private long timestamp;
    /**
     * Set by stopImpl(). Used by ConfigurationMonitor's run() method.
     */
    private boolean stop;
    /**
     * Background thread that watches the timestamp of the current configuration.
     */
    private ConfigurationMonitor monitor;
    /**
     * Registered listeners for change events.
     */
    private final List<ConfigurationChangeListener> listeners = new CopyOnWriteArrayList<ConfigurationChangeListener>();
    /**
     * If true, we are performing multiple events at the same time, so don't fire any events.
     */
    private boolean performingMultiEvent;
    /**
     * The PreferencesProvider implementation.
     */
    private final PreferencesProvider prefProvider;
    /**
     * The list of ConfigurationMigrators to be executed on configurations when they are read or created.
     */
    private List<ConfigurationMigrator> migrators = new CopyOnWriteArrayList<>();
    /**
     * The set of already-migrated Configurations, used for notification when new ConfigurationMigrators are added.
     */
    private Map<Configuration, Configuration> migratedConfigurations = Collections.synchronizedMap(new WeakHashMap<Configuration, Configuration>());

    /**
     * FOR INTERNAL USE ONLY! Creates a manager using the default PreferencesProvider.
     */
    public ConfigurationManagerImpl() {
        // Starts the monitor thread through the other constructor, so every instance owns a
        // running daemon thread until stopImpl() is called.
        this(new PreferencesProviderImpl());
    }

    /**
     * Creates an instance of {@link ConfigurationManagerImpl} with an overriding PreferencesProvider. Could be helpful
     * when testing a custom implementation of Preferences, or using a custom implementation of
     * {@link PreferencesProvider}. <b>This method is package private.</b>
     *
     * @param prefProvider non-null PreferencesProvider instance
     */
    ConfigurationManagerImpl( PreferencesProvider prefProvider ) {
        this.prefProvider = prefProvider;
        // The monitor is started here, so it can read currentConfig and timestamp before any
        // configuration is set; its loop skips a null current configuration.
        monitor = new ConfigurationMonitor();
        monitor.start();
    }

    /**
     * Checks whether the scope should include the USER_DEFINED_CONFIGURATIONS scope.
     *
     * @param scope the requested scope of the configuration
     * @return true if the Configuration can be fetched or modified, false if not.
     */
    private static boolean isUser( int scope ) {
        // Scopes are bit masks, so a combined scope such as 3 or 7 selects several sources.
        return ( scope & Configuration.SCOPE_USER ) != 0;
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalArgumentException if there is no source configuration or the destination configuration already
     * exists
     */
    @Override
    public void copy( int srcScope, String srcName, int destScope, String destName ) throws SecurityException {
        Configuration source = get( srcScope, srcName );

        if( source == null ) {
            throw new IllegalArgumentException( "trying to copy non-existent configuration" );
        }

        Configuration dest = get( destScope, destName );
        if( dest != null ) {
            throw new IllegalArgumentException( "trying to copy to already existing configuration" );
        }
        Configuration newConfig = null;
        // Suppresses the create event and the per-key events of putAll, so listeners see a single
        // copy event (type 5) once the copy is complete.
        performingMultiEvent = true;
        try {
            newConfig = create( destScope, destName );
            newConfig.putAll( source.getProperties() );
        } finally {
            // Reset in finally so a failing create or putAll cannot leave all later events
            // silenced.
            performingMultiEvent = false;
        }
        fireConfigurationChangeEvent( newConfig, 5 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Configuration create( int scope, String name ) throws SecurityException {
        // Rejects null, empty names and names containing '/', which would otherwise address a
        // nested Preferences node.
        if( !isLegalName( name ) ) {
            throw new IllegalArgumentException( "illegal name: " + name );
        }
        Configuration existingConfiguration = get( scope, name );
        if( existingConfiguration != null ) {
            throw new IllegalArgumentException( "configuration already exists for scope " + scope + " and name " + name );
        }
        Configuration configuration = createConfiguration( scope, name );
        // Migration runs before the configuration is stored, so the stored version already holds
        // the migrators' changes.
        migrate( configuration );
        // Temporary configurations live only in tempMap and never touch a Preferences node.
        if( scope == Configuration.SCOPE_TEMP ) {
            tempMap.put( name, configuration );
        } else {
            put( scope, name, configuration );
        }
        fireConfigurationChangeEvent( configuration, 1 );
        return configuration;
    }

    /**
     * Returns whether the specified string is a legal name for a Configuration.
     *
     * @param name candidate for a name
     * @return true if the specified string is a legal name for a Configuration
     */
    private boolean isLegalName( String name ) {
        // For example "USER/a" is rejected while "Default" is accepted.
        return name != null && name.length() > 0 && name.indexOf( '/' ) == -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete( Configuration config ) throws SecurityException {
        delete( config.getScope(), config.getName() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete( int scope, String name ) throws SecurityException {
        // A null source makes put remove the node or map entry and fire the delete event.
        put( scope, name, null );
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException if an error occurs when writing to the specified {@code OutputStream}.
     */
    @Override
    public void exportToStream( int srcScope, String srcName, OutputStream out ) throws SecurityException, IOException {
        Configuration configuration = get( srcScope, srcName );
        // No null check: a missing source configuration makes this throw NullPointerException.
        configuration.getProperties().store( out, null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Configuration get( int scope, String name ) throws SecurityException {
        // if there's a temporary current configuration, and its scope/name matches the requested,
        // return it.
        if( currentConfig != null && overridingCurrentConfigScope != NONE && currentConfig.getScope() == scope
            && currentConfig.getName().equals( name ) ) {
            // Returns the same instance set by setCurrent, so a temporary configuration made
            // current stays identical rather than being rebuilt.
            return currentConfig;
        } else {
            return getFromBackingStore( scope, name );
        }
    }

    /**
     * Builds a fresh ConfigurationImpl on every call for Preferences scopes, so two calls return
     * different objects for the same node.
     */
    private Configuration getFromBackingStore( int scope, String name ) throws SecurityException {
        if( scope == Configuration.SCOPE_TEMP ) {
            return tempMap.get( name );
        }
        try {
            Preferences root = prefProvider.getRootForScope( scope );

            try {
                if( !root.nodeExists( name ) ) {
                    return null;
                }
                ConfigurationImpl newConfiguration = createConfiguration( scope, name );
                migrate( newConfiguration );
                return newConfiguration;
            } catch( BackingStoreException e ) {
                LogManager.getConfigLogger().error( e );
                return null;
            }
        } catch( SecurityException e ) {
            // A SecurityException is swallowed only when the provider reports the scope as
            // readable; otherwise it propagates to the caller.
            if( prefProvider.isReadable( scope ) ) {
                return null;
            }
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Configuration[] getAll( int scope ) {
        ArrayList<Configuration> list = new ArrayList<Configuration>();
        // Only values 1 to 7 are accepted, that is any combination of the system, user and temp
        // bits.
        if( scope <= 0 || scope > 7 ) {
            throw new IllegalArgumentException( "illegal scope: " + scope );
        }
        try {
            if( isUser( scope ) ) {
                Preferences root = prefProvider.getRootForScope( Configuration.SCOPE_USER );
                for( String nodeName : root.childrenNames() ) {
                    // Goes through get(), so a current temporary override with the same scope and
                    // name replaces the stored node in the result.
                    list.add( this.get( Configuration.SCOPE_USER, nodeName ) );
                }
            }
        } catch( BackingStoreException e ) {
            LogManager.getConfigLogger().error( e );
        } catch( SecurityException e ) {
            // don't do anything, as not having any configurations in this section is
            // quite normal
        }
        try {
            if( isSystem( scope ) ) {
                Preferences root = prefProvider.getRootForScope( Configuration.SCOPE_SYSTEM );
                for( String nodeName : root.childrenNames() ) {
                    list.add( this.get( Configuration.SCOPE_SYSTEM, nodeName ) );
                }
            }
        } catch( BackingStoreException e ) {
            LogManager.getConfigLogger().error( e );
        } catch( SecurityException e ) {
            // don't do anything, as not having any configurations in this section is
            // quite normal
        }
        if( isTemp( scope ) ) {
            // Temp entries come last; the order is user, then system, then temp.
            list.addAll( this.tempMap.values() );
        }

        return list.toArray( new Configuration[0] );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InetAddress[] getAvailableIPAddresses() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            ArrayList<InetAddress> ipAddressList = new ArrayList<InetAddress>();

            while( networkInterfaces.hasMoreElements() ) {
                NetworkInterface network = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = network.getInetAddresses();
                while( inetAddresses.hasMoreElements() ) {
                    InetAddress address = inetAddresses.nextElement();
                    // Only non-loopback IPv4 addresses are collected; IPv6 addresses are ignored.
                    if( address instanceof Inet4Address && !address.isLoopbackAddress() ) {
                        ipAddressList.add( address );
                    }
                }
            }
            // The interfaces are enumerated a second time only to log them as a diagnostic; an
            // empty array is still returned.
            if( ipAddressList.size() == 0 ) {
                Logger logger = LogManager.getConfigLogger();
                logger.error( "No IPv4 address found for this system." );
                networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while( networkInterfaces.hasMoreElements() ) {
                    NetworkInterface network = networkInterfaces.nextElement();
                    logger.error( "\t" + network );
                    Enumeration<InetAddress> inetAddresses = network.getInetAddresses();
                    while( inetAddresses.hasMoreElements() ) {
                        InetAddress address = inetAddresses.nextElement();
                        logger.error( "\t\t" + address );
                    }
                }
            }
            return ipAddressList.toArray( new InetAddress[ipAddressList.size()] );
        } catch( SocketException e ) {
            LogManager.getConfigLogger().error( e );
            // An empty array rather than null on failure, so callers can iterate without a check.
            return new InetAddress[0];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrent( Configuration config ) {
        if( config == null ) {
            LogManager.getConfigLogger().debug( "setCurrent(null) was called" );
            // Clearing the override before getDefault() matters: getDefault() would otherwise
            // return the same override again.
            overridingCurrentConfigScope = NONE;
            overridingCurrentConfigName = null;
            timestamp = 0;
            // reset back to default
            Configuration newCurrent = getDefault();
            currentConfig = newCurrent;
            LogManager.getConfigLogger().status(
                    "Setting current configuration to: " + getScopeName( newCurrent.getScope() ) + "/"
                            + newCurrent.getName() );
        } else {
            int scope = config.getScope();
            String name = config.getName();

            overridingCurrentConfigScope = scope;
            overridingCurrentConfigName = name;
            currentConfig = config;
            // The "<temp copy>" configuration created by setTemporaryProperties is made current
            // without a status log entry.
            if( overridingCurrentConfigScope != Configuration.SCOPE_TEMP
                || !overridingCurrentConfigName.equals( "<temp copy>" ) ) {
                LogManager.getConfigLogger().status( "Setting current configuration to: " + getScopeName( scope ) + "/" + name );
            }
        }
        // Fired for both branches with event type 0, the type the monitor also uses for a replaced
        // current configuration.
        fireConfigurationChangeEvent( currentConfig, 0 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Configuration getCurrent() {
        try {
            if( currentConfig == null ) {
                LogManager.getConfigLogger().debug( "currentConfig was null" );
                Configuration defaultConfig = getDefault();

                String timestampProp = defaultConfig.get( "timestamp" );
                if( timestampProp != null ) {
                    // Long.valueOf throws on a non-numeric timestamp; the catch below logs it and
                    // the method still returns a default.
                    timestamp = Long.valueOf( timestampProp );
                }
                setCurrent( defaultConfig );
            }
        } catch( Throwable th ) {
            LogManager.getConfigLogger().error( th );
        }
        // Always returns getDefault() rather than currentConfig, so an exception above does not
        // prevent a result.
        return getDefault();
    }

    /**
     * Return the default configuration, which can either be in the USER_DEFINED_CONFIGURATIONS scope or SYSTEM scope, as long
     * as they can be accessed given the security manager/GrantPermission settings. If neither is available, a temporary
     * default configuration is used.
     * <p>
     * Note: the JDK has <code>FileSystemPreferences</code> and <code>WindowsPreferences</code> for <code>userRoot</code>
     * . These properties are set as the USER_DEFINED_CONFIGURATIONS config, meant for per-user, server independent settings.
     *
     * @return The current configuration or a temporary default one.
     */
    @Nonnull
    private Configuration getDefault() {
        // An explicit setCurrent wins over system properties and stored defaults; get() then
        // returns the identical current instance.
        if( overridingCurrentConfigScope != NONE ) {
            return get( overridingCurrentConfigScope, overridingCurrentConfigName );
        }

        Configuration overriding = checkForOverridingConfig();
        if( overriding != null ) {
            // Makes the system-property configuration current, which also sets the override so
            // later calls take the first branch.
            setCurrent( overriding );
            return overriding;
        }

        boolean ignoreUserDefault = false;
        if( OS.isWindows() ) {
            try {
                String userName = System.getProperty( "user.name" ).toUpperCase();
                // On Windows, a user name ending in "$" that starts with the host name, or SYSTEM
                // under .NET, skips the user-scope default and goes straight to the system scope.
                if( userName.endsWith( "$" ) && userName.startsWith( InetAddress.getLocalHost().getHostName().toUpperCase() ) ) {
                    ignoreUserDefault = true;
                } else if( DotNetUtils.isDotNet() && userName.equals( "SYSTEM" ) ) {
                    ignoreUserDefault = true;
                }
            } catch( Exception e ) {
                // ignore
            }
        }
        // The lookup order is user "Default", then system "Default", then the temporary fallback.
        if( !ignoreUserDefault && PreferencesUtils.isUserReadable( "/com/inet/report/config/cc" ) ) {
            Configuration configuration = this.get( Configuration.SCOPE_USER, "Default" );
            if( configuration != null ) {
                return configuration;
            }
        }

        if( PreferencesUtils.isSystemReadable( "/com/inet/report/config/cc" ) ) {
            Configuration configuration = this.get( Configuration.SCOPE_SYSTEM, "Default" );
            if( configuration != null ) {
                return configuration;
            }
        }

        // Reuses an earlier fallback so repeated calls do not recreate it or log the warnings
        // again.
        Configuration configuration = this.get( Configuration.SCOPE_TEMP, "<temporary default>" );
        if( configuration != null ) {
            return configuration;
        }

        Logger logger = LogManager.getConfigLogger();
        // Raises the config logger to level 3 so the warnings below are written.
        logger.setLogLevel( 3 );
        logger.warn( "No i-net Clear Reports configuration could be found! Creating a default, "
            + "temporary(!) i-net Clear Reports configuration called <temporary default>..." );
        logger.warn( "auto-generating temporary configuration..." );
        // create() stores the configuration in tempMap already; the put below repeats it after the
        // log levels are set.
        Configuration tempCreatedConfig = this.create( Configuration.SCOPE_TEMP, "<temporary default>" );
        // Log levels are set after migrate() ran inside create().
        tempCreatedConfig.put( ConfigKey.LOG_LEVELS.getKey(), "{'Config':3,'Reporting':3}" );
        tempMap.put( "<temporary default>", tempCreatedConfig );
        return tempCreatedConfig;
    }

    /**
     * Setup the fallback temp config
     * 
     * @param tempCreatedConfig the config
     */
    private void setupFallbackTempConfig( Configuration tempCreatedConfig ) {
        // Enable the remote interface as local temp config
        tempCreatedConfig.put( ConfigKey.REMOTEINTERFACE_ENABLED.getKey(), "true" );
    }

    /**
     * Check if we should override the configuration with one given in the system property or with a configuration file
     * whose location is given in a system property.
     *
     * @return the custom {@code Configuration} to use, or null if there's no overriding configuration.
     */
    private Configuration checkForOverridingConfig() {
        String overrideConfig;
        String overrideCCPLocation;

        try {
            overrideConfig = System.getProperty( "clearreports.config" );
            overrideCCPLocation = System.getProperty( "clearreports.configfile" );
        } catch( SecurityException se ) {
            overrideConfig = null;
            overrideCCPLocation = null;
        }
        Logger logger = LogManager.getConfigLogger();

        if( overrideConfig != null ) {
            // 0 means no scope could be parsed; the prefix test ignores case, so "user/x" selects
            // scope 2.
            int scope = 0;
            String upperCaseConfig = overrideConfig.toUpperCase();
            if( upperCaseConfig.startsWith( "SYSTEM" ) ) {
                scope = Configuration.SCOPE_SYSTEM;
            } else if( upperCaseConfig.startsWith( "USER" ) ) {
                scope = Configuration.SCOPE_USER;
            } else if( upperCaseConfig.startsWith( "TEMP" ) ) {
                scope = Configuration.SCOPE_TEMP;
            }

            if( scope != 0 ) {
                int slashIndex = overrideConfig.indexOf( '/' );

                if( slashIndex != -1 ) {
                    // Everything after the first slash is the name, trimmed; for example "SYSTEM/
                    // my cfg " yields "my cfg".
                    String name = overrideConfig.substring( slashIndex + 1 ).trim();
                    logger.status( "setting configuration from system property: " + overrideConfig );
                    try {
                        if( !isReadable( scope ) ) {
                            logger.error( "scope '" + getScopeName( scope ) + "' not readable!!!" );
                        } else {
                            Configuration overridingConfig = this.get( scope, name );
                            if( overridingConfig != null ) {
                                return overridingConfig;
                            }
                            logger.error( "no config could be found at '" + overrideConfig + "'!!!" );
                        }
                    } catch( SecurityException e ) {
                        logger.error( "encountered SecurityException while trying to access " + overrideConfig + "!" );
                        logger.error( e );
                    }
                } else {
                    logger.error(
                            "no slash found in '" + overrideConfig + "' - ClearReports.config should have a form such as 'USER/myconfig'" );
                }
            } else {
                logger.error(
                        "scope could not be parsed from '" + overrideConfig + "' - ClearReports.config should start with 'SYSTEM' or 'USER', e.g. 'USER/myconfig'" );
            }
        }

        // The file location is consulted only when the named-configuration property gave no
        // result.
        if( overrideCCPLocation != null ) {
            // a configuration location was specified in the system properties
            URL url = IOFunctions.getURLFromString( overrideCCPLocation );
            if( url != null ) {
                try {
                    logger.status( "manually importing " + overrideCCPLocation + " and using as configuration..." );
                    // The stream is not closed here.
                    final InputStream in = url.openStream();
                    final String configName = "<imported config>";
                    // Imported into the temporary scope under a fixed name, so a second import
                    // replaces the previous one.
                    importFromStream( Configuration.SCOPE_TEMP, configName, in );
                    return (ConfigurationImpl)get( Configuration.SCOPE_TEMP, configName );
                } catch( IOException e ) {
                    LogManager.getConfigLogger().error( e );
                    return null;
                } catch( SecurityException e ) {
                    LogManager.getConfigLogger().error( e );
                    return null;
                }
            } else {
                LogManager.getConfigLogger().error( "could not find properties file at location given: " + overrideCCPLocation );
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException if an I/O error occurs reading from the input stream.
     */
    @Override
    public void importFromStream( int destScope, String destName, InputStream in ) throws SecurityException, IOException {
        Properties newProperties = new Properties();
        newProperties.load( in );

        // for WindowsPreferences and FileSystemPreferences, can't use "/" anywhere in the key,
        // so such properties are discarded.
        for( String propName : newProperties.stringPropertyNames() ) {
            // Removing during the loop is allowed because stringPropertyNames() returns a separate
            // set.
            if( propName.contains( "/" ) ) {
                newProperties.remove( propName );
            }
        }
        // Silences the events from putAll and put, so one import event (type 4) is fired at the
        // end.
        performingMultiEvent = true;
        Configuration configuration = null;
        try {
            configuration = createConfiguration( destScope, destName );
            configuration.putAll( newProperties );
            // Migrates after the imported properties are loaded, so migrators see the full
            // content.
            migrate( configuration );
            put( destScope, destName, configuration );
        } finally {
            performingMultiEvent = false;
        }
        fireConfigurationChangeEvent( configuration, 4 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put( int scope, String name, Configuration source ) throws SecurityException {
        if( source != null ) {
            // Every stored configuration is stamped with the manager's current timestamp; this
            // also modifies the caller's source object.
            source.put( "timestamp", String.valueOf( timestamp ) );
        }
        Configuration destination;
        if( scope == Configuration.SCOPE_TEMP ) {
            if( source == null ) {
                destination = tempMap.remove( name );
                // Drops the removed configuration from the migration registry so new migrators are
                // not applied to it.
                migratedConfigurations.remove( destination );
            } else {
                // Stores a copy unless source is already a TempConfiguration with the same name,
                // so the stored object's getName() always matches its key.
                if( source.getClass() != TempConfiguration.class || !name.equals( source.getName() ) ) {
                    TempConfiguration copyConfig = new TempConfiguration( name );
                    copyConfig.putAll( source.getProperties() );
                    source = copyConfig;
                }
                tempMap.put( name, source );
                destination = source;
            }
        } else {
            // first destroy nodes if they exists and then create them new to avoid
            // keys carry over unset keys
            destination = get( scope, name );
            try {
                Preferences root = prefProvider.getRootForScope( scope );

                if( source != null ) {
                    final Properties sourceProps = source.getProperties();
                    if( root.nodeExists( name ) ) {
                        // Clears the existing keys so a key missing from the source does not
                        // remain in the node.
                        root.node( name ).clear();
                    }
                    Preferences newNode = root.node( name );
                    replacePreferences( newNode, sourceProps );
                } else {
                    if( root.nodeExists( name ) ) {
                        root.node( name ).removeNode();
                    }
                    migratedConfigurations.remove( destination );
                }
            } catch( BackingStoreException e ) {
                LogManager.getConfigLogger().error( e );
            }
        }
        // When the current configuration was rewritten it is reloaded; when it was deleted the
        // manager falls back to the default.
        if( currentConfig != null && currentConfig.getName().equals( name ) && currentConfig.getScope() == scope ) {
            if( source != null ) {
                currentConfig = getDefault();
                String timestampProp = currentConfig.get( "timestamp" );
                if( timestampProp != null ) {
                    long newtimestamp = Long.valueOf( timestampProp );
                    if( this.timestamp != newtimestamp ) {
                        this.timestamp = newtimestamp;
                    }
                }
            } else {
                setCurrent( null );
            }
        }
        // don't fire re-write events
        if( source == null && destination != null ) {
            fireConfigurationChangeEvent( destination, 3 );
        }
    }

    /**
     * Renames the Configuration from the source to the destination.
     * <p>
     * First tries copying the configuration and if successful, next deletes the original configuration. If the copy is
     * unsuccessful, rename has no effect.
     * <p>
     * Rename allows renaming or moving the name of a single Configuration from one location to another.
     * <p>
     * Note that: <br>
     * rename(srcScope, srcName, destScope, destName) is equivalent to copy(srcScope, srcName, destScope, destName);<br>
     * ....delete(srcScope, srcName);
     *
     * @param srcScope the scope of the Configuration to rename
     * @param srcName the name of the Configuration to rename
     * @param destScope the new scope of the Configuration
     * @param destName the new name of the Configuration
     * @throws SecurityException if trying to access a Configuration without the necessary permissions.
     */
    @Override
    public void rename( int srcScope, String srcName, int destScope, String destName ) throws SecurityException {
        // The copy throws when the destination exists, so the source is deleted only after a
        // successful copy.
        copy( srcScope, srcName, destScope, destName );
        delete( srcScope, srcName );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Configuration setTemporaryProperties( Properties props ) {
        Configuration config = createConfiguration( Configuration.SCOPE_TEMP, "<temp copy>" );
        // A second call replaces the previous "<temp copy>" under the same key.
        tempMap.put( "<temp copy>", config );
        config.putAll( props );
        migrate( config );
        // Making it current sets the override, so get(4, "<temp copy>") returns this exact
        // instance.
        setCurrent( config );
        return config;
    }

    /**
     * Finds out which of the properties {@link #tempMap}, {@link #USER_DEFINED_CONFIGURATIONS} or {@link
     * #SYSTEM_DEFINED_CONFIGURATIONS} should contain this Configuration, creates the ConfigurationImpl and returns it.
     *
     * @param scope same as arguments given in the getConfiguration method
     * @param name same as arguments given in the getConfiguration method
     * @return the created ConfigurationImpl
     */
    private ConfigurationImpl createConfiguration( int scope, String name ) {
        ConfigurationImpl result;

        if( scope == Configuration.SCOPE_TEMP ) {
            if( name.equals( "<temporary default>" ) ) {
                // Only the fallback default is built with the extra flag and has the remote
                // interface enabled.
                result = new TempConfiguration( name, true );
                setupFallbackTempConfig( result );
            } else {
                result = new TempConfiguration( name );
            }
        } else {
            // node(name) creates the node if it does not exist yet, so building a configuration
            // can add an empty node to the store.
            Preferences prefs = prefProvider.getRootForScope( scope ).node( name );
            PreferencesAccessor accessor = createPreferencesAccessor( prefs );
            result = new ConfigurationImpl( accessor, scope, name );
        }
        return result;
    }

    /**
     * Allow the {@link ConfigurationMigrator}s take any actions necessary upon a {@link Configuration} such as adding
     * missing/default properties, as well as removing any deprecated property keys.
     *
     * @param config non-empty Configuration to migrate
     */
    private void migrate( Configuration config ) {
        // Configurations in a non-writable scope are returned unmigrated and are not added to the
        // registry.
        if( !prefProvider.isWriteable( config.getScope() ) ) {
            // don't migrate if we can't write to it, so the temp config won't be adulturated
            // through migration
            return;
        }
        if( config.isEmpty() ) {
            // don't want to do migration on empty configurations
            // no writing of any keys if no keys exist, as blank
            // configurations can get into the system this way.
            return;
        }
        for( ConfigurationMigrator migrator : migrators ) {
            migrator.migrate( config );
        }
        // Registered so migrators added later can also be applied to this configuration; the weak
        // map does not keep it alive.
        migratedConfigurations.put( config, config );
    }

    /**
     * Creates a PreferencesAccessor from the given Preferences. If configurations are stored using a different protocol in a
     * third party tool, the method can be overwritten and new PreferencesAccessor can be used.
     *
     * @param prefs preferences
     * @return PreferencesAccessor created from
     */
    protected PreferencesAccessor createPreferencesAccessor( Preferences prefs ) {
        return new PreferencesAccessorImpl( prefs );
    }

    /**
     * Clears all the old configurations from the Preferences. There is no one method in the Java API to do this, so it is
     * emulated by removing the old values before replacing them with the new values.
     *
     * @param configNode thePreferences to replace the elements in
     * @param properties a Properties object holding all the new properties
     * @throws BackingStoreException if the Preferences implementation cannot be contacted
     */
    void replacePreferences( Preferences configNode, Properties properties ) throws BackingStoreException {
        // Clears the node before writing, so the node ends with exactly the given keys.
        configNode.clear();
        PreferencesAccessor accessor = createPreferencesAccessor( configNode );
        Iterator<Object> it = properties.keySet().iterator();
        while( it.hasNext() ) {
            String propKey = (String)it.next();
            accessor.put( propKey, properties.getProperty( propKey ) );
        }
        // Flushes so the change reaches the backing store before the method returns.
        configNode.flush();
    }

    /**
     * Checks whether the scope should include the {@link ConfigurationManager#TEMPORARY_CONFIGURATIONS} scope.
     *
     * @param scope the requested scope of the configuration
     * @return true if the Configuration can be fetched or modified, false if not
     */
    private static boolean isTemp( int scope ) {
        return ( scope & Configuration.SCOPE_TEMP ) != 0;
    }

    /**
     * Checks whether the scope should include the {@link ConfigurationManager#SYSTEM_DEFINED_CONFIGURATIONS} scope.
     *
     * @param scope the requested scope of the configuration
     * @return true if the Configuration can be fetched or modified, false if not.
     */
    private static boolean isSystem( int scope ) {
        return ( scope & Configuration.SCOPE_SYSTEM ) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConfigurationChangeListener( ConfigurationChangeListener listener ) {
        if( listener == null ) {
            throw new IllegalArgumentException( "null is not allowed as a listener" );
        }
        // Duplicates are rejected so that no listener receives an event twice.
        if( listeners.contains( listener ) ) {
            throw new IllegalArgumentException( "listener has already been added" );
        }
        listeners.add( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeConfigurationChangeListener( ConfigurationChangeListener listener ) {
        if( listener == null ) {
            throw new IllegalArgumentException( "null can not be removed" );
        }
        listeners.remove( listener );
    }

    /**
     * Fires an event of the type specified by eventType on the specified configuration.
     *
     * @param configuration the configuration to fire the event about
     * @param eventType the type of event firing (see ConfigurationChangeEvent for types)
     * @see ConfigurationChangeListener
     */
    void fireConfigurationChangeEvent( Configuration configuration, int eventType ) {
        // The name and scope are read before the suppression check, so a null configuration throws
        // even while events are suppressed.
        String name = configuration.getName();
        int scope = configuration.getScope();

        if( performingMultiEvent ) {
            return;
        }

        boolean isCurrent = isCurrent( configuration, scope, name );

        ConfigurationChangeEvent e = new ConfigurationChangeEvent( name, scope, isCurrent, eventType );

        fireConfigurationChangeEvent( e );
    }

    private void fireConfigurationChangeEvent( ConfigurationChangeEvent e ) {
        RuntimeException error = null;
        // to make sure we don't get a concurrent modexception
        for( ConfigurationChangeListener l : listeners.toArray( new ConfigurationChangeListener[0] ) ) {
            try {
                l.configurationChanged( e );
            } catch( RuntimeException ex ) {
                // Every listener still runs; only the first RuntimeException is rethrown after all
                // of them have been called.
                if( error == null ) {
                    error = ex;
                }
                LogManager.getConfigLogger().error( ex );
            }
        }
        if( error != null ) {
            throw error;
        }
    }

    /**
     * Fires a {@link ConfigurationModificationEvent} on the specified configuration to the registered {@link
     * ConfigurationChangeListener}s.
     *
     * @param configuration the configuration that has had values modified
     * @param changedProps the changed keys that triggered the event
     */
    void fireConfigurationModificationEvent( Configuration configuration, List<String> changedProps ) {
        String name = configuration.getName();
        int scope = configuration.getScope();

        boolean isCurrent = isCurrent( configuration, scope, name );

        ConfigurationModificationEvent e = new ConfigurationModificationEvent( name, scope, isCurrent, changedProps );
        fireConfigurationChangeEvent( e );
    }

    /**
     * Check whether a Configuration is the current {@link Configuration}.
     *
     * @param configuration the {@code Configuration} that has been changed
     * @param scope the scope of the changed {@code Configuration}
     * @param name the name of the changed {@code Configuration}
     * @return {@code true} if both the scope and the name match with {@link #currentConfig}
     */
    private boolean isCurrent( Configuration configuration, int scope, String name ) {
        boolean isCurrent = currentConfig != null && currentConfig.getScope() == scope && currentConfig.getName().equals( name );

        // We have to ensure that the current config for Temp configs is reference-based.
        if( configuration.getScope() == Configuration.SCOPE_TEMP ) {
            // For temporary scope, a name and scope match is not enough; the event counts as
            // current only for the identical instance.
            isCurrent &= configuration == currentConfig;
        }
        return isCurrent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConfigurationMigrator( ConfigurationMigrator migrator ) {
        if( migrator == null ) {
            throw new IllegalArgumentException( "null is not allowed as a migrator" );
        }
        migrators.add( migrator );

        Configuration[] configs;
        // Synchronizes on the synchronized map itself while copying, as iterating its key set
        // requires.
        synchronized( migratedConfigurations ) {
            configs = migratedConfigurations.keySet().toArray( new Configuration[migratedConfigurations.size()] );
        }
        for( Configuration config : configs ) {
            // Entries of the weak map may be cleared, so null keys are skipped.
            if( config != null ) {
                // Notify this migrator of those configurations for which migration
                // has already been performed.
                migrator.migrate( config );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeConfigurationMigrator( ConfigurationMigrator migrator ) {
        migrators.remove( migrator );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void stopImpl() {
        stop = true;
        // Tries for at most about 10 seconds (1000 × 10 ms); after that it returns while the
        // thread may still be alive.
        for( int t = 0; t < 1000; t++ ) {
            monitor.interrupt();
            try {
                monitor.join( 10 );
                if( !monitor.isAlive() ) {
                    return;
                }
            } catch( InterruptedException e ) {
                LogManager.getConfigLogger().error( e );
            }
        }
    }

    /**
     * The monitor's task is to check on the timestamp for the current configuration and see if it changed. If it has, the
     * monitor should recreate the configuration.
     */
    private class ConfigurationMonitor extends Thread {
        ConfigurationMonitor() {
            super( "Configuration change monitor" );
            setDaemon( true );
        }

        @Override
        public void run() {
            while( true ) {
                try {
                    // Checks every 30 seconds; interrupting the thread during sleep ends it.
                    sleep( 30000L );
                } catch( InterruptedException ex ) {
                    if( !stop ) {
                        LogManager.getConfigLogger().warn( ex );
                    }
                    return;
                }
                if( stop ) {
                    return;
                }
                // The cast assumes the current configuration is a ConfigurationImpl.
                ConfigurationImpl config = (ConfigurationImpl)currentConfig;
                if( config == null ) {
                    continue;
                }
                try {
                    // Refreshes from the backing store so that changes written by other processes
                    // become visible.
                    config.sync();
                } catch( BackingStoreException ex ) {
                    LogManager.getConfigLogger().error( ex );
                } catch( SecurityException e ) {
                    LogManager.getConfigLogger().error( e );
                }
                String timestampProp = config.get( "timestamp" );
                if( timestampProp != null ) {
                    long newtimestamp = Long.valueOf( timestampProp );
                    // A changed stored timestamp makes the monitor reread the configuration and
                    // fire a current-change event (type 0).
                    if( timestamp != newtimestamp ) {
                        LogManager.getConfigLogger().debug( "timestamp has changed ... fetching new configuration" );
                        timestamp = newtimestamp;
                        int scope = config.getScope();
                        String name = config.getName();
                        Configuration freshConfig = getFromBackingStore( scope, name );
                        if( freshConfig != null ) {
                            currentConfig = freshConfig;
                            fireConfigurationChangeEvent( freshConfig, 0 );
                        }
                    }
                }
            }
        }
    }
}
