package com.inet.config.structure.model;

import java.util.List;

/**
 * A property of a property group: one input field of the settings page with its current value.
 */
public class ConfigProperty extends LocalizedKey {

    private final String type;

    private final String value;

    private final List<LocalizedKey> selectValues;

    /**
     * @param key the key of the property, the key that is saved
     * @param label the translated label of the field
     * @param type the type of the field, for example "Boolean", "Color" or "SimpleText"
     * @param value the current value
     * @param selectValues the entries the value can be selected from, or null for a free input
     */
    public ConfigProperty( String key, String label, String type, String value, List<LocalizedKey> selectValues )
    {
        super( key, label );
        this.type = type;
        // The value is held as text for every type of field.
        this.value = value;
        // Null means a free input. The list is kept as given, not copied, so changes by the caller
        // show through getSelectValues.
        this.selectValues = selectValues;
    }

    /**
     * @return the type of the field, for example "Boolean", "Color" or "SimpleText"
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the current value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return the entries the value can be selected from, or null for a free input
     */
    public List<LocalizedKey> getSelectValues()
    {
        return selectValues;
    }
}
