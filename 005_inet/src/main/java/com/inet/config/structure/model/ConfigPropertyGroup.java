package com.inet.config.structure.model;

/**
 * A group of properties in a category, with an optional action button.
 */
public class ConfigPropertyGroup extends ConfigGroup {

    private final ConfigAction action;

    /**
     * @param priority the position in the category; lower values are shown first
     * @param key the key of the property group
     * @param label the translated label of the property group
     */
    public ConfigPropertyGroup( int priority, String key, String label )
    {
        // Passes null as the action, so getAction returns null for a group without a button and
        // callers must check for it.
        this( priority, key, label, null );
    }

    /**
     * @param priority the position in the category; lower values are shown first
     * @param key the key of the property group
     * @param label the translated label of the property group
     * @param action the action button of the group, or null
     */
    public ConfigPropertyGroup( int priority, String key, String label, ConfigAction action )
    {
        super( priority, key, label );
        // Not checked; null means the group has no action button.
        this.action = action;
    }

    /**
     * @return the action button of the group, or null
     */
    public ConfigAction getAction()
    {
        return action;
    }
}
