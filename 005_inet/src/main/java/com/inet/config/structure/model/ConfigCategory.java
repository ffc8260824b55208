package com.inet.config.structure.model;

/**
 * A category of a group: one page of settings with an icon.
 */
public class ConfigCategory extends ConfigGroup {

    private final String iconKey;

    /**
     * @param priority the position in the group; lower values are shown first
     * @param key the key of the category
     * @param label the translated label of the category
     * @param iconKey the key of the icon
     */
    public ConfigCategory( int priority, String key, String label, String iconKey )
    {
        // The priority orders this category among the others of its group.
        super( priority, key, label );
        // Not checked; a null icon key is kept as given.
        this.iconKey = iconKey;
    }

    /**
     * @return the key of the icon
     */
    public String getIconKey()
    {
        return iconKey;
    }
}
