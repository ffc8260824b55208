package com.inet.config;

import com.inet.lib.json.Json;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a value.<br>
 * <br>
 * Use {@link ConfigValues} if possible.
 *
 * @param <T> the java type the value
 */
public class ConfigValue<T>
{
    private final ConfigKey key;

    private T value;

    /**
     * Starts as this object so the first load never matches: a config string, or null, never
     * equals this instance.
     */
    private Object oldValue = this;

    static
    {
        // Touches the config logger when the class loads.
        LogManager.getConfigLogger();
    }

    /**
     * @param key the key info
     * @throws IllegalArgumentException if the value can not be converted to the type
     */
    public ConfigValue( @Nonnull ConfigKey key ) throws IllegalArgumentException
    {
        // Public instances always follow the current configuration; the package-private form lets
        // ConfigValues manage updates itself.
        this( key, true );
    }

    ConfigValue( @Nonnull ConfigKey key, boolean addListener ) throws IllegalArgumentException
    {
        this.key = key;
        if( addListener )
        {
            final ConfigurationManager configManager = ConfigurationManager.getInstance();
            configManager.addConfigurationChangeListener( new ConfigurationChangeListener()
            {

                @Override
                public void configurationChanged( @SuppressWarnings( "hiding" ) ConfigurationChangeEvent ev )
                {
                    // A TYPE_CHANGE event reloads whatever the event names; no changed-key filter
                    // applies to it.
                    if( ev.getType() == ConfigurationChangeEvent.TYPE_CHANGE )
                        setValue( ev );
                    else if( ev.getType() == ConfigurationChangeEvent.TYPE_MODIFY )
                    {
                        // A modification of a configuration that is not current is ignored.
                        if( !ev.isCurrentConfiguration() )
                        {
                            return;
                        }
                        // Only modifications that include this key trigger a reload.
                        if( ((ConfigurationModificationEvent)ev).getChangedKeys().contains( ConfigValue.this.key.getKey() ) )
                        {
                            setValue( ev );
                        }
                    }
                }

                private void setValue( @SuppressWarnings( "hiding" ) ConfigurationChangeEvent ev )
                {
                    Configuration conf = configManager.get( ev.getChangedConfigurationScope(), ev.getChangedConfigurationName() );
                    ConfigValue.this.setValue( conf );
                }
            } );
            // Loads the initial value right away, so get() is filled once the constructor returns.
            setValue( configManager.getCurrent() );
        }
    }

    /**
     * Load a new value from configuration.
     *
     * @param conf the configuration
     * @return true if the value has changed
     * @throws IllegalArgumentException
     */
    boolean setValue( @Nonnull Configuration conf ) throws IllegalArgumentException
    {
        // Missing keys fall back to the key default, so a null here means no value and no default.
        String strValue = conf.get( key.getKey(), key.getDefault() );
        if( strValue == null )
        {
            // A null value is applied only the first time or after a non-null value; repeated
            // nulls report no change.
            if( oldValue == null )
            {
                return false;
            }
        }
        else if( strValue.equals( oldValue ) )
        {
            // An unchanged string skips conversion, so an invalid value is logged only once until
            // it changes.
            return false;
        }
        setValue( strValue );
        // Stores the raw string, not the converted value, because later loads are compared against
        // it.
        oldValue = strValue;
        return true;
    }

    /**
     * Set a new value.
     *
     * @param strValue String
     * @throws IllegalArgumentException if the value can not be converted to the type
     */
    protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
    {
        if( strValue == null )
        {
            value = null;
        }
        else
        {
            value = convert( strValue );
        }
    }

    /**
     * Convert the string value into the correct type.
     *
     * @param strValue String
     * @return the object
     * @throws IllegalArgumentException if the value can not be converted to the type
     */
    @SuppressWarnings( "unchecked" )
    protected T convert( @Nonnull String strValue ) throws IllegalArgumentException
    {
        Class<T> type = (Class<T>) key.getType();
        Method valueOf;
        try
        {
            if( type == String.class )
            {
                // An empty string for a String key yields the key default, which may itself be
                // null.
                if( strValue.isEmpty() )
                {
                    return (T)key.getDefault();
                }
                return (T)strValue;
            }
            if( Map.class.isAssignableFrom( type ) )
            {
                // Any Map type is parsed as JSON.
                return new Json().fromJson( strValue, type); 
            }
            // Throws NoSuchMethodException when there is no static valueOf(String), which leads to
            // the constructor path below.
            valueOf = type.getMethod( "valueOf", String.class );
            try
            {
                // If valueOf rejects the string, control falls through to the default handling
                // after the try.
                return (T)valueOf.invoke( null, strValue );
            }
            catch( Exception ex )
            {
                // fall back to the default
            }
        }
        catch( Exception ex )
        {
            try
            {
                Constructor<T> cons = type.getConstructor( String.class );
                try
                {
                    return cons.newInstance( strValue );
                }
                catch( Exception iex )
                {
                    logInvalidValue( strValue );
                    // A bad string is logged and the default is run through the same constructor;
                    // if that also fails, the outer catch throws.
                    return cons.newInstance( key.getDefault() );
                }
            }
            catch( Exception eex )
            {
                throw new IllegalArgumentException( "Not supported class: " + type + "' for key '" + key.getKey() + '\'', eex );
            }
        }
        try
        {
            logInvalidValue( strValue );
            // With no default, an unparseable value becomes null.
            if( key.getDefault() == null )
            {
                return null; 
            }
            // Reached only after valueOf failed on the configured string; the default is parsed
            // the same way.
            return (T)valueOf.invoke( null, key.getDefault() );
        }
        catch( Exception eex )
        {
            throw new IllegalArgumentException( "Not supported class: " + type + "' for key '" + key.getKey() + '\'', eex );
        }
    }

    /**
     * log the type conversion error
     *
     * @param strValue the string value
     */
    private void logInvalidValue( @Nonnull String strValue )
    {
        Logger logger = LogManager.getConfigLogger();
        if( logger.isError() )
        {
            logger.error( "Invalid value '" + strValue + "' for key '" + key.getKey() + "'. Fallback to default '" + key.getDefault() + "'." );
        }
    }

    /**
     * @return the value
     */
    public T get()
    {
        return value;
    }

    /**
     * @return the keyInfo
     */
    public ConfigKey getConfigKey()
    {
        return key;
    }
}
