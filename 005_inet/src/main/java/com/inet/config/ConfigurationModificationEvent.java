package com.inet.config;

import java.util.List;

/**
 * An event sent whenever one or more properties in a single {@link Configuration} are modified at the same time.
 * <p>
 * <i>Only one ConfigurationModificationEvent will be fired for all the keys touched by one modification action, however,
 * there can be multiple ConfigurationModificationEvents fired, depending on type of change and how many configurations were
 * affected.</i>
 *
 * @see ConfigurationChangeEvent
 * @see ConfigurationChangeListener
 */
public class ConfigurationModificationEvent extends ConfigurationChangeEvent {

    /**
     * The keys that was modified that triggered this event.
     */
    private List<String> key;

    /**
     * Creates a ConfigurationModificationEvent.
     *
     * @param name the name of the Configuration
     * @param scope the scope of the Configuration
     * @param isCurrent if a Configuration is current
     * @param key the set of property keys that were modified on the Configuration.
     */
    public ConfigurationModificationEvent( String name, int scope, boolean isCurrent, List<String> key ) {
        // Event type 2 marks a modification of properties; the base event types are those used by
        // the manager.
        super( name, scope, isCurrent, 2 );
        setChangedKey( key );
    }

    /**
     * Set the keys that changed.
     *
     * @param key The keys that changed
     */
    private void setChangedKey( List<String> key ) {
        // The list is stored as given, without a copy, so later changes by the caller are visible
        // through getChangedKeys().
        this.key = key;
    }

    /**
     * Retrieve the keys that were modified
     *
     * @return the keys that were modified in the configuration
     */
    public List<String> getChangedKeys() {
        // Returns the stored list itself, which can be null if null was passed in.
        return key;
    }

}
