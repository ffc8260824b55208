package com.inet.lib.list;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A Map with <U>String</U> as Key and <U>int</U> as Value.<BR>
 * A value defined as NULL value is returned for missing keys.
 */
public final class StringIntMap implements Serializable {
    
    private static final long serialVersionUID = -4536849052717251741L;

    /**
     * Value that is returned as "null value" for this element list.
     * By default this value is -1.
     */
    private final int NULL;

    public StringIntMap() {
        this(-1);
    }

    public StringIntMap(int nullValue) {
        NULL = nullValue;
    }

    /**
     * The Map that contains the key-value connection
     */
    private Map map = new HashMap();

    /**
     * Associates the specified value with the specified key in this map. If the
     * map previously contained a mapping for this key, the old value is
     * replaced.
     * @param key The key in this map.
     * @param value The value for key in this map.
     * @return previous value or a value defined as NULL value
     */
    public final int put(String key, int value) {
        // The NULL value cannot be stored, so a returned NULL always means that the key had no
        // mapping.
        if (value == NULL) {
            throw new IllegalArgumentException(NULL + " is defined as NULL value");
        }
        Integer old = (Integer)map.put(key, new Integer(value));
        if (old != null) {
            return old.intValue();
        }
        return NULL;
    }

    /**
     * Copies all of the mappings from the specified map to this map. These
     * mappings will replace any mappings that this map had for any of the keys
     * currently in the specified map.
     * @param t the map whose mappings are copied
     */
    public final void putAll(StringIntMap t) {
        // The entries are copied straight from the other map's internal map, so the NULL check in
        // put is not applied to them.
        map.putAll(t.map);
    }

    /**
     * Returns the value to which this map maps the specified key.
     * @param key the key whose value is returned
     * @return the value to which this map maps the specified key, or a
     *         value defined as NULL value if the map contains no mapping for this key.
     */
    public final int get(String key) {
        Integer out = (Integer)map.get(key);
        if (out == null) {
            return NULL;
        } else {
            return out.intValue();
        }
    }

    /**
     * Removes the mapping for this key from this map if present.
     * @param key key whose mapping is to be removed from the map.
     * @return int value to which this map previously associated the key, or a
     *         value defined as NULL value if the map contained no mapping for
     *         this key.
     */
    public final int remove(String key) {
        Integer out = (Integer)map.remove(key);
        if (out == null) {
            return NULL;
        } else {
            return out.intValue();
        }
    }

    /**
     * @return the keys of this map, sorted.
     */
    public final String[] keyArray() {
        // The keys are returned sorted in natural String order. The array is a new copy, so
        // changing it does not affect the map.
        String[] keys = (String[])map.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        return keys;
    }

}
