package com.inet.config.structure.model;

/**
 * A button of the settings page. Pressing it calls
 * {@link com.inet.config.structure.provider.ConfigStructureProvider#action} with the key.
 */
public class ConfigAction extends LocalizedKey {

    /**
     * @param key the key of the action
     * @param label the translated label of the button
     */
    public ConfigAction( String key, String label )
    {
        // The label is shown as given, so it must already be translated.
        super( key, label );
    }
}
