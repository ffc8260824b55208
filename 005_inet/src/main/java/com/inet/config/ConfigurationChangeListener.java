package com.inet.config;

/**
 * Listener for changes of Configuration instances managed by the ConfigurationManager.
 *
 * @see ConfigurationChangeEvent
 * @see ConfigurationManager#addConfigurationChangeListener(ConfigurationChangeListener)
 */
public interface ConfigurationChangeListener {

    /**
     * This method is called on changes of Configuration instances.
     *
     * @param ev The ConfigurationChangeEvent object describing the type of change and the changed Configuration
     *            instance.
     */
    public void configurationChanged( ConfigurationChangeEvent ev );
}
