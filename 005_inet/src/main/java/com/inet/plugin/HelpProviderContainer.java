package com.inet.plugin;

import com.inet.plugin.help.ConfigHelpProvider;

/**
 * The help of the server, which the plugins add their help pages to in
 * {@link ServerPlugin#registerHelp(HelpProviderContainer)}. It is handed in by the program that shows the help.
 */
public interface HelpProviderContainer {

    /**
     * Adds a help provider.
     *
     * @param provider the provider of the help pages
     * @param key the key of the help section it belongs to
     */
    public void add( ConfigHelpProvider provider, String key );
}
