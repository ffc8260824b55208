package com.inet.config;

/**
 * Object describing the change to a {@link Configuration}. The event identifies the Configuration by its name and
 * scope, which may be queried using {@link #getChangedConfigurationName()} and
 * {@link #getChangedConfigurationScope()}.<br>
 * The event type specifies, how the configuration was changed, see {@link #getType()}.
 *
 * @see ConfigurationChangeListener#configurationChanged(ConfigurationChangeEvent)
 * @see ConfigurationManager#addConfigurationChangeListener(ConfigurationChangeListener)
 */
public class ConfigurationChangeEvent {

    private String changedConfigurationName;

    private boolean isCurrentConfiguration;

    private int changedConfigurationScope;

    private int type;

    /**
     * Type for an event which is fired when a Configuration instance is changed.
     * 
     * @see ConfigurationChangeListener
     */
    public static final int TYPE_CHANGE = 0;

    /**
     * Type for an event which is fired when a new Configuration instance is created.
     * 
     * @see ConfigurationChangeListener
     */
    public static final int TYPE_CREATE = 1;

    /**
     * Type for an event which is fired when values of a Configuration instance are modified.
     * 
     * @see ConfigurationModificationEvent
     */
    public static final int TYPE_MODIFY = 2;

    /**
     * Type for an event which is fired when a Configuration instance is removed from the Manager.
     * 
     * @see ConfigurationChangeListener
     */
    public static final int TYPE_DELETE = 3;

    /**
     * Type for an event which is fired when a Configuration gets imported values.
     * 
     * @see ConfigurationChangeListener
     */
    public static final int TYPE_IMPORT = 4;

    /**
     * Type for an event which is fired when a one Configuration gets copied to an other Configuration.
     * 
     * @see ConfigurationChangeListener
     */
    public static final int TYPE_COPY = 5;

    /**
     * Type for an event which is fired when a one Configuration is cleared.
     * 
     * @see ConfigurationChangeListener
     */
    public static final int TYPE_CLEAR = 6;

    /**
     * Creates a new ConfigurationChangeEvent.
     *
     * @param name the name of the changed configuration. This name must be unique together with the scope. No check is
     *            done.
     * @param scope the scope of the changed configuration.
     * @param isCurrentConfig true only if the changed configuration has the same scope and name then the current one.
     * @param type the type of this change. Should be one of the <code>TYPE_</code><i>mumble</i> constants of this class.
     * @see #TYPE_CHANGE
     * @see #TYPE_CREATE
     * @see #TYPE_MODIFY
     * @see #TYPE_DELETE
     * @see #TYPE_IMPORT
     * @see #TYPE_COPY
     */
    ConfigurationChangeEvent( String name, int scope, boolean isCurrentConfig, int type ) {
        this.changedConfigurationName = name;
        this.changedConfigurationScope = scope;
        this.isCurrentConfiguration = isCurrentConfig;

        if( this.type == TYPE_CHANGE || this.type == TYPE_MODIFY || this.type == TYPE_IMPORT || this.type == TYPE_DELETE || this.type == TYPE_CREATE
            || this.type == TYPE_COPY || this.type == TYPE_CLEAR )
            this.type = type;
        else throw new IllegalArgumentException( "illegal type, must be one of the TYPE constants: " + this.type );
    }

    /**
     * Gets the Name of the changed Configuration instance. The name and scope is unique together.
     * 
     * @return the name of the changed Configuration instance.
     */
    public String getChangedConfigurationName() {
        return changedConfigurationName;
    }

    /**
     * Gets the Scope of the changed Configuration instance.
     * 
     * @return the scope of the changed Configuration instance.
     */
    public int getChangedConfigurationScope() {
        return changedConfigurationScope;
    }

    /**
     * Returns true only if the changed configuration has the same scope and name of the current configuration.
     * 
     * @return boolean
     */
    public boolean isCurrentConfiguration() {
        return isCurrentConfiguration;
    }

    /**
     * Gets the kind of configuration change, this event instance describes.
     * 
     * @return the type of the change.
     */
    public int getType() {
        return type;
    }
}
