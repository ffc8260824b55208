package com.inet.config;

import com.inet.logging.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

/**
 * This is an implementation of the Configuration interface using a preferences accessor. Property
 * values are stored directly in the appropriate preferences node.
 *
 * @see java.util.prefs.Preferences
 */
public class ConfigurationImpl implements Configuration {

    public static final int SCOPE_SYSTEM = Configuration.SCOPE_SYSTEM;

    public static final int SCOPE_USER = Configuration.SCOPE_USER;

    public static final int SCOPE_TEMP = Configuration.SCOPE_TEMP;

    public static final String NAME_TEMP = Configuration.NAME_TEMP;

    //the hidden keys that are not returned by getProperties
    private static final ArrayList<String> HIDDEN_KEYS = new ArrayList<String>();
    static
    {
        // timestamp is written on every put and putAll; hiding it keeps it out of getProperties
        // and equals.
        HIDDEN_KEYS.add( "timestamp" );
    }

    //the property keys, mostly used internally.
    private static String DESCRIPTION = "config.description";

    //the preferences that are used behind
    private PreferencesAccessor preferences;

    //the fields that where set to the create parameter values.
    private final String name;

    private final int scope;

    /**
     * Creates a new ConfigurationImpl.
     *
     * @param pref the Preferences instance that should be mapped by this instance.
     * @param scope one of the SCOPE_xyz constants that defines this configuration.
     * @param name the name of this Preferences instance.
     */
    ConfigurationImpl( PreferencesAccessor pref, int scope, String name ) {
        this.name = name;
        this.scope = scope;
        preferences = pref;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getScope() {
        return scope;
    }

    @Override
    public String get( String key ) {
        try {
            return preferences.get( key, null );
        } catch( IllegalStateException e ) {
            LogManager.getConfigLogger().debug( e );
        }
        return null;
    }

    @Override
    public String get( String key, String def ) {
        try {
            return preferences.get( key, def );
        } catch( IllegalStateException e ) {
            LogManager.getConfigLogger().debug( e );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put( String key, String value ) {
        String oldValue = preferences.get( key, null );
        // A no-op write returns early, so it changes no timestamp and fires no event.
        if( value == null ? (oldValue == null) : value.equals( oldValue ) )
        {
            return;
        }
        if( value == null ) {
            preferences.remove( key );
        } else {
            preferences.put( key, value );
        }
        // The timestamp is updated only after a real change.
        preferences.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );
        // A null key is written but fires no modification event.
        if( key != null )
        {
            fireModificationEvent( Arrays.asList( key ) );
        }
    }

    @Override
    public Properties getProperties() {
        Properties propertiesClone = new Properties();
        try {
            try {
                String[] keys = preferences.keys();
                for( int i = 0; i < keys.length; i++ ) {
                    String key = keys[i];
                    // Reads each key again; a key removed in between shows up as an empty string.
                    propertiesClone.put( key, preferences.get( key, "" ) );
                }
            } catch( BackingStoreException e ) {
                LogManager.getConfigLogger().debug( e );
            }

            //remove the hidden keys and return
            for( String key : HIDDEN_KEYS ) {
                propertiesClone.remove( key );
            }

        } catch( IllegalStateException e ) {
            LogManager.getConfigLogger().debug( e );
        }
        return propertiesClone;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return ConfigurationUtils.toString( getScope(), getName() );
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public void putAll( Map map ) {
        List<String> keys = new ArrayList<String>();
        for( Iterator i = map.keySet().iterator(); i.hasNext(); ) {
            Object key = i.next();
            // A null value is cast and passed straight to preferences.put.
            preferences.put( (String)key, (String)map.get( key ) );
            if( key != null )
            {
                keys.add( (String)key );
            }
        }
        // The timestamp and event happen even for an empty map, with an empty key list.
        preferences.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );
        fireModificationEvent( keys );
    }

    @Override
    @Deprecated
    public void putAll( Map map, boolean importDatasources ) {
        putAll( map );
    }

    @Override
    public String getDescription() {
        return get( DESCRIPTION );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescription( String description ) {
        put( DESCRIPTION, description );
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof Configuration) ) {
            return false;
        }
        Configuration config = (Configuration)obj;
        // Compares scope, name, description and the visible properties; the timestamp is not part
        // of equality.
        return config.getScope() == getScope() && config.getName().equals( getName() )
               && (config.getDescription() == null ? getDescription() == null
                   : config.getDescription().equals( getDescription() ) ) && config.getProperties()
            .equals( getProperties() );
    }

    @Override
    public int compareTo( Object arg0 ) {
        if( !(arg0 instanceof Configuration) ) {
            // A non-Configuration argument is compared by its toString, as the interface contract
            // describes.
            return getName().compareTo( arg0.toString() );
        }
        Configuration config = (Configuration)arg0;
        return getName().compareTo( config.getName() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        try {
            preferences.clear();
            // The clear event fires only when the store cleared without a BackingStoreException.
            fireEvent( ConfigurationChangeEvent.TYPE_CLEAR );
        } catch( BackingStoreException e ) {
            LogManager.getConfigLogger().debug( e );
        }
    }

    @Override
    @Deprecated
    public boolean isEmpty() {
        try {
            return preferences.keys().length == 0;
        } catch( BackingStoreException e ) {
            LogManager.getConfigLogger().debug( e );
            // An unreadable store counts as empty.
            return true;
        } catch( IllegalStateException e ) {
            LogManager.getConfigLogger().debug( e );
            return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws java.util.prefs.BackingStoreException {
        //tmp configs cannot be persisted
        if( getScope() == Configuration.SCOPE_TEMP ) {
            LogManager.getConfigLogger().debug("flushing a temp configuration has no effect!");
            return;
        }

        preferences.flush();
        // Flushes local changes first, then syncs, so the node also picks up changes from the
        // backing store.
        preferences.sync();
    }

    /**
     * Synchronizes the preferences with the backing store; does nothing for temporary configurations.
     */
    void sync() throws BackingStoreException {
        //tmp configs cannot be persisted
        if( getScope() == Configuration.SCOPE_TEMP )
            return;

        preferences.sync();
    }

    //create an event describing a change to this Configuration instance
    protected void fireEvent( int type ) {
        ((ConfigurationManagerImpl)ConfigurationManager.getInstance()).fireConfigurationChangeEvent( this, type );
    }

    //create an event describing a change to this Configuration instance
    protected void fireModificationEvent( List<String> changed ) {
        ((ConfigurationManagerImpl)ConfigurationManager.getInstance())
            .fireConfigurationModificationEvent( this, changed );
    }
}
