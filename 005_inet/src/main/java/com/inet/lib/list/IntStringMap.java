package com.inet.lib.list;

import java.io.Serializable;

public final class IntStringMap implements Serializable {

    private static final long serialVersionUID = 4314174342483041915L;

    /**
     * The map's own readExternal/writeExternal is used when this object is serialized.
     */
    private IntObjectMap map = new IntObjectMap();
    
    public final String put(int key, String value) {
        // The underlying map rejects null, so a null value throws IllegalArgumentException.
        return (String)map.put(key, value);
    }

    /**
     * Returns the value for the given key.
     * 
     * @param key
     *            the key
     * @return the corresponding value or <code>null</code>
     */
    public final String get(int key) {
        String out = (String) map.get(key);
        if (out == null) {
            return null;
        }
        return out;
    }

    public final String remove(int key) {
        String out = (String) map.remove(key);
        if (out == null) {
            return null;
        }
        return out;
    }

}
