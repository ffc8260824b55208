package com.inet.config.structure.provider;

import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.UnitConfigProperty;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Base of the providers: translates with the bundle "LanguageResources" in the package of the provider and adds
 * properties labelled with the translation of their key.
 */
public abstract class AbstractStructureProvider implements ConfigStructureProvider {

    /**
     * Translates a key with the bundle "LanguageResources" in the package of this provider.
     *
     * @param settings the state of the page, gives the language
     * @param key the key in the bundle
     * @param args the values for the placeholders {0}, {1}, ... of the text
     * @return the text
     * @throws java.util.MissingResourceException if the bundle or the key is missing
     */
    protected String translate( ConfigStructureSettings settings, String key, Object... args )
    {
        // getClass() is the runtime class, so the bundle is looked up in the package of the
        // concrete provider, not in the package of this base class.
        return translate( getClass(), settings.getLocale(), key, args );
    }

    /**
     * Translates a key with the bundle "LanguageResources" in the package of a class.
     *
     * @param owner the class whose package holds the bundle
     * @param locale the language
     * @param key the key in the bundle
     * @param args the values for the placeholders {0}, {1}, ... of the text
     * @return the text
     */
    static String translate( Class<?> owner, Locale locale, String key, Object... args )
    {
        // A provider in package a.b looks up "a.b.LanguageResources". The class loader of the
        // owner is used, so a bundle that only that loader can see is still found.
        ResourceBundle bundle = ResourceBundle.getBundle( owner.getPackage().getName() + ".LanguageResources", locale,
                                                          owner.getClassLoader() );
        String text = bundle.getString( key );
        // Without args the text is returned as it stands. With args it goes through MessageFormat,
        // and a single quote in the text must then be doubled. The locale sets how numeric args
        // are formatted.
        return args.length == 0 ? text : new MessageFormat( text, locale ).format( args );
    }

    /**
     * Adds a property labelled with the translation of its key.
     *
     * @param properties the properties of the property group
     * @param key the key of the property
     * @param type the type of the field, for example "Boolean" or "Color"
     * @param value the current value
     * @param settings the state of the page
     */
    protected void addTo( Set<ConfigProperty> properties, String key, String type, String value,
                          ConfigStructureSettings settings )
    {
        // The label is the translated key, so every key needs an entry in the bundle, or a
        // MissingResourceException is thrown. Null means there is no list to select from.
        properties.add( new ConfigProperty( key, translate( settings, key ), type, value, null ) );
    }

    /**
     * Adds a property whose value is selected from a list, labelled with the translation of its key.
     *
     * @param properties the properties of the property group
     * @param key the key of the property
     * @param value the current value
     * @param type the type of the field, for example "SimpleText"
     * @param settings the state of the page
     * @param selectValues the entries to select from
     */
    protected void addSelectTo( Set<ConfigProperty> properties, String key, String value, String type,
                                ConfigStructureSettings settings, List<LocalizedKey> selectValues )
    {
        // Here value comes before type, which is the other way round from addTo.
        properties.add( new ConfigProperty( key, translate( settings, key ), type, value, selectValues ) );
    }

    /**
     * Adds a number property with units, labelled with the translation of its key.
     *
     * @param properties the properties of the property group
     * @param key the key of the property
     * @param value the current number, without unit
     * @param type the type of the field, for example "FixNumber"
     * @param settings the state of the page
     * @param units the units of the number
     */
    protected void addUnitTo( Set<ConfigProperty> properties, String key, String value, String type,
                              ConfigStructureSettings settings, List<UnitConfigProperty.Unit> units )
    {
        // Like addSelectTo, value comes before type.
        properties.add( new UnitConfigProperty( key, translate( settings, key ), type, value, units ) );
    }

    /**
     * Returns whether the page is shown in the desktop designer instead of the server's web interface. The settings
     * page here is always the server's.
     *
     * @return false
     */
    protected boolean isDesigner()
    {
        return false;
    }
}
