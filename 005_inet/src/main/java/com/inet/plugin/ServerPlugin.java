package com.inet.plugin;

/**
 * Every Server Plugin that wants to get configured needs to implement its entry class with this interface.
 */
public interface ServerPlugin {

    /**
     * Plugins with services need to get registered in this method
     *
     * @param serverPluginManager {@link ServerPluginManager}
     */
    public void registerExtension( ServerPluginManager serverPluginManager );

    /**
     * Is called by the PluginManager when the Plugin gets loaded
     *
     * @param serverPluginManager {@link ServerPluginManager}
     */
    public void init( ServerPluginManager serverPluginManager );

    /**
     * Resets the plugin
     */
    public void reset();

    /**
     * Restarts the plugin
     */
    public void restart();

    /**
     * Registers the help of the plugin with the help of the server. Plugins without help need not override it.
     *
     * @param container the help of the server
     */
    public default void registerHelp( HelpProviderContainer container ) {
    }
}
