package com.inet.lib.search;

/**
 * Result entry.
 * 
 */
public interface Entry {
    /**
     * @return the display name.
     */
    String getDisplayName();

    /**
     * Shows this entry.
     */
    void show();

}
