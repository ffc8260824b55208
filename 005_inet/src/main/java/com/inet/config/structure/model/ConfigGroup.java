package com.inet.config.structure.model;

/**
 * A group of the settings page, shown in the order of the priority.
 */
public class ConfigGroup extends LocalizedKey {

    private final int priority;

    /**
     * @param priority the position; lower values are shown first
     * @param key the key of the group
     * @param label the translated label of the group
     */
    public ConfigGroup( int priority, String key, String label )
    {
        super( key, label );
        // Any int is allowed, including negative values; only the order of the values matters.
        this.priority = priority;
    }

    /**
     * @return the position; lower values are shown first
     */
    public int getPriority()
    {
        return priority;
    }
}
