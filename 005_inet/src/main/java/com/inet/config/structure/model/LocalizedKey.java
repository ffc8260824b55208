package com.inet.config.structure.model;

/**
 * A key with the label that is shown for it, for example an entry of a select list.
 */
public class LocalizedKey {

    private final String key;

    private final String label;

    /**
     * @param key the key that is stored
     * @param label the translated label that is shown
     */
    public LocalizedKey( String key, String label )
    {
        // The key is what is saved and told apart, while the label is only shown. Two entries may
        // therefore share a label if their keys differ.
        this.key = key;
        this.label = label;
    }

    /**
     * @return the key that is stored
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the translated label that is shown
     */
    public String getLabel()
    {
        return label;
    }
}
