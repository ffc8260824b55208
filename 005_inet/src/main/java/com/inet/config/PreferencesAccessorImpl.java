/*
 * Stores string values of any length in a wrapped Preferences node by splitting them into chunks
 * of at most Preferences.MAX_VALUE_LENGTH characters. The first chunk goes under the key itself
 * and later chunks under "key$1", "key$2" and so on. put writes the chunks, get joins them back
 * together, remove deletes the whole run, and keys hides the continuation names. The other calls
 * pass straight through to the wrapped node.
 */
package com.inet.config;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This implementation wraps a <code>Preferences</code> object and provides a
 * solution to support keys which have more than Preferences.MAX_VALUE_LENGHT
 * Characters.
 */
class PreferencesAccessorImpl implements PreferencesAccessor {

    /**
     * Holds every chunk of every value, so clear, flush and sync act on all of them together.
     */
    private final Preferences underlyingPrefs;

    /**
     * Creates a new PreferencesAccessorImpl wrapping the given <code>Preferences</code> object.
     *
     * @param underlyingPrefs the wrapped preferences
     */
    PreferencesAccessorImpl(Preferences underlyingPrefs) {
        this.underlyingPrefs = underlyingPrefs;
    }

    /** {@inheritDoc} */
    @Override
    public String get(String key, String def) {
        String result = underlyingPrefs.get(key, def);
        if (result == null) {
            return null;
        }
        // Only a first chunk of exactly the maximum length can have continuations, because put
        // fills each chunk except the last.
        if (result.length() < Preferences.MAX_VALUE_LENGTH) {
            return result;
        }
        StringBuilder resultBuilder = new StringBuilder(result);
        return multiGet(key, resultBuilder, 1).toString();
    }

    /**
     * Appends "key$index" and recurses upward. It stops at a missing or empty chunk, or at one
     * shorter than the maximum, which is the last chunk. With a maximum of 8192, a 20000-character
     * value reads back as 8192 + 8192 + 3616.
     */
    private StringBuilder multiGet(String key, StringBuilder resultBuilder, int index) {
        String nextString = underlyingPrefs.get(key + "$" + index, "");
        if (nextString.length() == 0) {
            return resultBuilder;
        }
        resultBuilder.append(nextString);
        if (nextString.length() == Preferences.MAX_VALUE_LENGTH) {
            return multiGet(key, resultBuilder, index + 1);
        }
        return resultBuilder;
    }

    /** {@inheritDoc} */
    @Override
    public void put(String key, String value) {
        // Clears the old chunks first. Without this, an old 20000-character value overwritten by
        // one of exactly 8192 would leave "key$1" behind, and get would append it.
        remove(key);
        if (value.length() <= Preferences.MAX_VALUE_LENGTH) {
            underlyingPrefs.put(key, value);
        } else {
            underlyingPrefs.put(key, value.substring(0, Preferences.MAX_VALUE_LENGTH));
            multiPut(key, value.substring(Preferences.MAX_VALUE_LENGTH), 1);
        }
    }

    /**
     * Writes at most one maximum-length chunk per call and recurses on the rest. The last chunk
     * can be shorter than the maximum, or exactly the maximum length.
     */
    private void multiPut(String key, String value, int index) {
        if (value.length() > Preferences.MAX_VALUE_LENGTH) {
            underlyingPrefs.put(key + "$" + index, value.substring(0, Preferences.MAX_VALUE_LENGTH));
            multiPut(key, value.substring(Preferences.MAX_VALUE_LENGTH), index + 1);
        } else {
            underlyingPrefs.put(key + "$" + index, value);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void remove(String key) {
        underlyingPrefs.remove(key);
        multiRemove(key, 1);
    }

    /**
     * Stops at the first missing index, so it relies on put never leaving gaps in the numbering.
     */
    private void multiRemove(String key, int index) {
        String toRemove = key + "$" + index;
        if (underlyingPrefs.get(toRemove, null) != null) {
            underlyingPrefs.remove(toRemove);
            multiRemove(key, index + 1);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void clear() throws BackingStoreException {
        underlyingPrefs.clear();
    }

    /** {@inheritDoc} */
    @Override
    public void flush() throws BackingStoreException {
        underlyingPrefs.flush();
    }

    /** {@inheritDoc} */
    @Override
    public void sync() throws BackingStoreException {
        underlyingPrefs.sync();
    }

    /** {@inheritDoc} */
    @Override
    public String[] keys() throws BackingStoreException {
        // Drops names of the form name$number, so "color$2" is left out but "color" is kept.
        String[] keys = underlyingPrefs.keys();
        List<String> result = new ArrayList<String>();
        for (String key : keys) {
            // filter the names <name>$<number>, which we introduced to store
            // strings that are longer than the limit
            if (!key.matches("[^$]+\\$\\d+")) {
                result.add(key);
            }
        }
        return result.toArray(new String[]{});
    }
}
