package com.inet.config;

import com.inet.report.config.structure.model.key.ConfigKey;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Keep multiple {@link ConfigValue} automatically up to date with the current configuration
 */
public abstract class ConfigValues {
    
    private ConfigKey[] keys;

    /**
     * Keyed by ConfigKey, so a repeated key overwrites the earlier ConfigValue while keys still
     * lists it twice.
     */
    private final HashMap<ConfigKey, ConfigValue> map = new HashMap<ConfigKey, ConfigValue>();

    /**
     * @param keys KeyInfo array, the key info<br>
     *            the key must be unique, two keys with same name are not allowed.
     */
    public ConfigValues( @Nonnull ConfigKey... keys )
    {
        init( keys );
    }

    /**
     * Creates an uninitialized ConfigValues object; call {@link #init(ConfigKey...)} later.
     */
    public ConfigValues()
    {
    }

    /**
     * @param keys KeyInfo array, the key info<br>
     *            the key must be unique, two keys with same name are not allowed.
     */
    public void init( @Nonnull ConfigKey... keys )
    {
        this.keys = keys;
        for( ConfigKey key : keys )
        {
            // These values are built without their own listener; the single listener below updates
            // all of them.
            map.put( key, new ConfigValue( key, false ) );
        }

        final ConfigurationManager configManager = ConfigurationManager.getInstance();
        // Each init call registers one more listener.
        configManager.addConfigurationChangeListener( new ConfigurationChangeListener()
        {
            @Override
            public void configurationChanged( @SuppressWarnings( "hiding" ) ConfigurationChangeEvent ev )
            {
                if( ev.getType() == ConfigurationChangeEvent.TYPE_CHANGE )
                {
                    Configuration conf = configManager.get( ev.getChangedConfigurationScope(), ev.getChangedConfigurationName() );
                    setAllValues( conf );
                }
                else if( ev.getType() == ConfigurationChangeEvent.TYPE_MODIFY )
                {
                    if( !ev.isCurrentConfiguration() )
                    {
                        return;
                    }
                    List<String> changedKeys = ((ConfigurationModificationEvent)ev).getChangedKeys();
                    boolean changed = false;
                    for( ConfigKey key : ConfigValues.this.keys )
                    {
                        if( changedKeys.contains( key.getKey() ) )
                        {
                            // Uses a non-short-circuit OR so every changed key is reloaded, not
                            // just the first.
                            changed |= setValue( key, ev );
                        }
                    }
                    if( changed )
                    {
                        // changed() runs at most once per event, even when several keys changed.
                        changed();
                    }
                }
            }

            private boolean setValue( ConfigKey key, @SuppressWarnings( "hiding" ) ConfigurationChangeEvent ev )
            {
                Configuration conf = configManager.get( ev.getChangedConfigurationScope(), ev.getChangedConfigurationName() );
                return ConfigValues.this.setValue( key, conf );
            }
        } );
        // The initial load also calls changed() if any key got a value, so a subclass must be
        // ready for that during construction.
        setAllValues( configManager.getCurrent() );
    }

    private void setAllValues( Configuration conf )
    {
        boolean changed = false;
        for( ConfigKey key : keys )
        {
            changed |= setValue( key, conf );
        }
        if( changed )
        {
            changed();
        }
    }

    /**
     * A value has changed.
     */
    protected abstract void changed();

    /**
     * Load a new value from configuration.
     *
     * @param key the key
     * @param conf the configuration
     * @return true if the value has changed
     * @throws IllegalArgumentException
     */
    private boolean setValue( ConfigKey key, Configuration conf ) throws IllegalArgumentException
    {
        // Throws NullPointerException for a key not passed to init.
        return map.get( key ).setValue( conf ); 
    }
    
    /**
     * Get the value.
     * 
     * @param key The key
     * @return the value
     */
    public Object get(ConfigKey key)
    {
        return map.get( key ).get(); 
    }


}
