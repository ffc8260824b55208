package com.inet.config.structure.provider;

import com.inet.config.Configuration;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.util.Locale;
import java.util.Properties;

/**
 * The state of a settings page: the configuration it edits, the values entered in its fields that are not saved yet,
 * and the language it is shown in.
 */
public class ConfigStructureSettings {

    private final Configuration configuration;

    private final Locale locale;

    /**
     * Properties takes no null keys or values. Removing an entry makes getValue fall back to the
     * saved value.
     */
    private final Properties values = new Properties();

    /**
     * @param configuration the configuration that is edited
     * @param locale the language of the page
     */
    public ConfigStructureSettings( Configuration configuration, Locale locale )
    {
        this.configuration = configuration;
        this.locale = locale;
    }

    /**
     * @return the configuration that is edited
     */
    public Configuration getConfiguration()
    {
        return configuration;
    }

    /**
     * @return the language of the page
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Returns the values entered in the fields of the page that are not saved yet. The page puts them in, the
     * providers read and change them.
     *
     * @return the entered values by key, never null
     */
    public Properties getValues()
    {
        return values;
    }

    /**
     * Returns the value as the page shows it: the entered value, else the saved value, else the default of the key.
     *
     * @param key the key
     * @return the value, or null if there is none and the key has no default
     */
    public String getValue( ConfigKey key )
    {
        // Only null falls through to the default; any entered text, even an empty one, wins. With
        // nothing entered, nothing saved and a default of "10", the result is "10".
        String value = getValue( key.getKey() );
        return value != null ? value : key.getDefault();
    }

    /**
     * Returns the value as the page shows it: the entered value, else the saved value.
     *
     * @param key the name of the value
     * @return the value, or null if there is none
     */
    public String getValue( String key )
    {
        String value = values.getProperty( key );
        // This overload never applies a key default.
        return value != null ? value : configuration.get( key );
    }

    /**
     * Returns the saved value, ignoring what was entered in the page.
     *
     * @param key the key
     * @return the value in the configuration, else the default of the key
     */
    public String getOriginalValue( ConfigKey key )
    {
        // Entered values are ignored here, so this shows the value before the page changed it.
        return configuration.get( key.getKey(), key.getDefault() );
    }

    /**
     * Saves a value into the configuration that is edited.
     *
     * @param key the key
     * @param value the value, null removes it
     */
    public void save( ConfigKey key, String value )
    {
        // This writes straight to the configuration and leaves the entered value in getValues,
        // which getValue still returns first.
        configuration.put( key.getKey(), value );
    }
}
