package com.inet.config;

import java.util.prefs.BackingStoreException;

/**
 * A wrapper arount <code>Preferences</code>-class to support more than Preferences.MAX_VALUE_LENGTH
 * characters per key
 */
interface PreferencesAccessor {

    /**
     * Returns the value associated with the specified key in this preference node.
     *
     * @param key Path of the preference
     * @param def Default value to return if the requested node does not exist
     * @return A value in this preference node
     */
    String get(String key, String def);

    /**
     * Stores the specified value with the specified key in this preference node.
     *
     * @param key   Path of the preference
     * @param value Value to store
     */
    void put(String key, String value);

    /**
     * Removes the specified key from this preference node.
     *
     * @param key Path of the preference
     */
    void remove(String key);

    /**
     * Removes all of the preferences from this preference node. The implementation
     * does nothing but call <code>Preferences.clear()</code> on the underlying object.
     */
    void clear() throws BackingStoreException;

    /**
     * Flushes the preference node. The implementation
     * does nothing but call <code>Preferences.flush()</code> on the underlying object.
     */
    void flush() throws BackingStoreException;

    /**
     * Synchronizes the preference node. The implementation
     * does nothing but call <code>Preferences.sync()</code> on the underlying object.
     */
    void sync() throws BackingStoreException;

    /**
     * Returns all of the keys that have an associated value in this preference node.
     * The implementation wraps <code>Preferences.keys()</code> on the underlying object.
     * The additional keys which store the continuation parts of long values are
     * not included in the result.
     */
    String[] keys() throws BackingStoreException;
}
