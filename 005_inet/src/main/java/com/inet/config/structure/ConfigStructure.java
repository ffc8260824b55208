package com.inet.config.structure;

/**
 * The structure of the settings page: groups hold categories, categories hold property groups, and property groups
 * hold properties. The parts are added by each registered
 * {@link com.inet.config.structure.provider.ConfigStructureProvider}.
 */
public final class ConfigStructure {

    /**
     * What the settings page must do after a provider has saved a value.
     */
    public enum SaveState {
        /**
         * The key does not belong to the provider; nothing was saved.
         */
        NONE,
        /**
         * The value was saved.
         */
        SAVE,
        /**
         * The value was saved into the current configuration and the page must be reloaded to show its effect.
         */
        RELOAD
    }

    /**
     * Never instantiated; the class only holds SaveState.
     */
    private ConfigStructure()
    {
    }
}
