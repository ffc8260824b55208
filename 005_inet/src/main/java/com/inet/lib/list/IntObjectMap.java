package com.inet.lib.list;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A simple map implementation based on open addressing with linear probing.
 * It's unsynchronized.
 * <p>
 * Limitations:
 * <ul>
 * <li>No null values</li>
 * <li>Keys must unique. It's not a MULTIMAP</li>
 * <li>Keys are <code>int</code> primitiv, not object</li>
 * <li>Values are <code>Object</code></li>
 * </ul>
 * 
 * @param <T>
 *            the type of the values
 */
public class IntObjectMap<T> implements Externalizable {

    private static final long serialVersionUID = 8881288025391913849L;

    /** Marker for a removed entry inside a probe chain. */
    private static final Object DUMMY = new Object();

    /**
     * Contained keys.
     */
    int[] keys;

    /**
     * Contained values.
     */
    Object[] values;

    /**
     * Current size (number of contained key-value pairs).
     */
    int size;

    /**
     * Current maximum key.
     */
    int maxKey;

    /**
     * Current minimum key.
     */
    int minKey;

    /**
     * Maximum load factor.
     */
    float maxLoad;

    /**
     * Creates a new map. Uses default settings.
     */
    public IntObjectMap() {
        this(15, .75f);
    }

    /**
     * Creates a new map with the given initial size and load factor.
     * 
     * @param initialSize
     *            the initial size of the internal hash table
     * @param maxLoad
     *            the maximum load factor before resizing and rehashing
     */
    public IntObjectMap(int initialSize, float maxLoad) {
        // The load factor must be in [0.01, 1]; at 1, put rehashes only once every slot is full.
        if (maxLoad < 0.01f || maxLoad > 1) {
            throw new IllegalArgumentException("maxLoad out of range");
        }
        if (initialSize < 1) {
            throw new IllegalArgumentException("initial size out of range");
        }
        // make sure the size is at least 15
        initialSize = initialSize | 15;
        keys = new int[initialSize];
        values = new Object[initialSize];
        this.maxLoad = maxLoad;
    }

    /**
     * Adds the given keys and values to this map.
     * 
     * @param keys
     *            the keys
     * @param values
     *            the values corresponding to the keys
     */
    private final void add(int[] keys, Object[] values) {
        for (int i = 0; i < keys.length; i++) {
            int k = keys[i];
            Object v = values[i];
            // Empty and removed slots are skipped, so only live pairs are copied.
            if (v != null && v != DUMMY) {
                put(k, (T)v);
            }
        }
    }

    /**
     * Removes all key-value pairs from this map.
     */
    public final void clear() {
        // The keys are left as they are; a slot whose value is null counts as empty.
        Arrays.fill(values, null);
        // After clear the bounds are 0/0 again, so the range check in get always includes key 0.
        maxKey = 0;
        minKey = 0;
        size = 0;
    }

    /**
     * Returns the value for the given key.
     * 
     * @param key
     *            the key
     * @return the corresponding value or <code>null</code>
     */
    public final T get(int key) {
        // The min/max range rejects keys that cannot be present before any probing.
        if (key < minKey || key > maxKey) {
            return null;
        }
        // A negative key gives a negative remainder in Java, so the length is added to keep the start index in range.
        int idx = (key % keys.length + keys.length) % keys.length;
        // At most keys.length probes are made, so a table with no null slot cannot loop forever.
        for (int x = 0, i = idx; x < keys.length; x++, i = (i + 1) % keys.length) {
            Object v = values[i];
            if (v == null) {
                return null;
            }
            if (keys[i] == key) {
                // A DUMMY slot keeps its old key, so a match on it means the pair was removed.
                return v == DUMMY ? null : (T)v;
            }
        }
        // should never be reached
        return null;
    }

    /**
     * Returns all values as an array. The keys are in ascending order.
     * 
     * @param type
     *            the resulting array type
     * @return the array
     */
    public final Object[] getArray(Class type) {
        return getArray(type, 0);
    }

    /**
     * Returns a part of all values as an array. The keys start at minimum key
     * <code>min</code> and are in ascending order.
     * 
     * @param type
     *            the resulting array type
     * @param min
     *            the minimum key (most likely <code>0</code>)
     * @return the array
     */
    public final Object[] getArray(Class type, int min) {
        return getArray(type, min, maxKey());
    }

    /**
     * Returns a subsection of all values as an array. The keys start at
     * <code>min</code> and end at <code>max</code>. They are in
     * ascending order.
     * 
     * @param type
     *            the resulting array type
     * @param min
     *            the minimum key (most likely <code>0</code>)
     * @param max
     *            the maximum key (most likely the map size - 1)
     * @return the array
     */
    @SuppressWarnings("unchecked")
    public final Object[] getArray(Class type, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException(min + " > " + max);
        }
        // An empty map returns null rather than an empty array, even when min..max is a valid
        // range.
        if (isEmpty()) {
            return null;
        }
        int len = max - min + 1;
        // Keys with no mapping leave null entries, so the array is dense over min..max; for
        // example keys {2,5} with min 0 give length 6.
        Object[] array = (Object[])Array.newInstance(type, len);
        int idx = 0;
        for (int i = min; i <= max; i++) {
            array[idx++] = this.get(i);
        }
        return array;
    }

    /**
     * Reports whether this map is empty.
     * 
     * @return <code>true</code> if this map is empty, <code>false</code>
     *         otherwise
     */
    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns the maximum key.
     * 
     * @return the maximum key in this map
     */
    public final int maxKey() {
        return maxKey;
    }

    /**
     * Returns the minimum key.
     * 
     * @return the miminum key in this map
     */
    public final int minKey() {
        return minKey;
    }

    /**
     * Adds the key-value pair to this map.
     * 
     * @param key
     *            the key
     * @param value
     *            the value corresponding to the key
     * @return the old mapping for the key or <code>null</code>
     */
    public final T put(int key, T value) {
        if (value == null) {
            throw new IllegalArgumentException("null not allowed, use remove");
        }
        // The table grows before inserting once size reaches maxLoad × length; for example 15 ×
        // 0.75 gives 11.
        if (size >= (int)(maxLoad * keys.length)) {
            rehash();
        }
        int idx = (key % keys.length + keys.length) % keys.length;
        // The bounds widen before the insert is known to succeed; they stay wide if the key was
        // already present.
        if (key < minKey) {
            minKey = key;
        }
        if (key > maxKey) {
            maxKey = key;
        }
        int free = -1;
        for (int x = 0, i = idx; x < keys.length; x++, i = (i + 1) % keys.length) {
            Object v = values[i];
            // The first empty or DUMMY slot is remembered, and the chain is searched on for the
            // same key before that slot is taken.
            if (v == DUMMY) {
                if (free < 0) {
                    free = i;
                }
                continue;
            }
            if (v == null) {
                if (free < 0) {
                    free = i;
                }
                break;
            }
            if (keys[i] == key) {
                T oldValue = (T)v;
                values[i] = value;
                return oldValue;
            }
        }
        if (free >= 0) {
            keys[free] = key;
            values[free] = value;
            size++;
            return null;
        }
        // should never be reached
        throw new IllegalStateException();
    }

    /**
     * Copy content of the given map into this.
     * 
     * @param map
     *            input
     */
    public void put(IntObjectMap map) {
        // Accepts a raw map, so values of any type are copied in unchecked.
        this.add(map.keys, map.values);
    }

    /**
     * Calculate the new minimum and maximum values.
     */
    private final void recomputeMinMax() {
        // no there are no key-value pairs, so 0
        if (size == 0) {
            maxKey = 0;
            minKey = 0;
            return;
        }
        // we have key-value pairs, still we need to check if they are only
        // dummies
        boolean first = true;
        for (int i = 0; i < keys.length; i++) {
            int k = keys[i];
            Object v = values[i];
            if (v != null && v != DUMMY) {
                if (first) {
                    // first key determines max and and min
                    minKey = k;
                    maxKey = k;
                    first = false;
                } else {
                    // widen the bounds to include the current key
                    if (k < minKey) {
                        minKey = k;
                    }
                    if (k > maxKey) {
                        maxKey = k;
                    }
                }
            }
        }
    }

    /**
     * Increases the internal hashtable and rehashes and adds all values.
     */
    private final void rehash() {
        int[] keysOld = keys;
        Object[] valuesOld = values;
        // The new length is double the old one, with the low bits set; for example 15 gives 31 and
        // 31 gives 63.
        int newSize = (keys.length * 2) | 15;
        // size is reset because add counts again through put.
        size = 0;
        keys = new int[newSize];
        values = new Object[newSize];
        add(keysOld, valuesOld);
    }

    /**
     * Removes the value for the given key.
     * 
     * @param key
     *            the key
     * @return the corresponding old value or <code>null</code>
     */
    public final T remove(int key) {
        if (key < minKey || key > maxKey) {
            return null;
        }
        for (int x = 0, i = (key % keys.length + keys.length) % keys.length; x < keys.length; x++, i = (i + 1) % keys.length) {
            Object v = values[i];
            if (v == null) {
                return null;
            }
            if (keys[i] == key && v != DUMMY) {
                int next = (i + 1) % keys.length;
                // keep the probe chain intact if further entries follow
                values[i] = (values[next] == null) ? null : DUMMY;
                size--;
                // Only a removal at a bound needs the full scan to recompute min and max.
                if (key == minKey || key == maxKey) {
                    recomputeMinMax();
                }
                return v == DUMMY ? null : (T)v;
            }
        }
        // should never be reached
        return null;
    }

    /**
     * Returns a human-readable representation of this map.
     */
    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        boolean first = true;
        for (int i = 0; i < keys.length; i++) {
            Object v = values[i];
            if (v == null || v == DUMMY) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                sb.append(",\n");
            }
            sb.append(keys[i]).append('=').append(v);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Only the load factor and the live pairs are written, not the table layout; the reader
     * rebuilds the table.
     */
    @Override
    public final void writeExternal(ObjectOutput out) throws IOException {
        out.writeFloat(maxLoad);
        out.writeInt(size);
        for (int i = 0; i < keys.length; i++) {
            int k = keys[i];
            Object v = values[i];
            if (v == null || v == DUMMY) {
                continue;
            }
            out.writeInt(k);
            out.writeObject(v);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        maxLoad = in.readFloat();
        int num = in.readInt();
        // The table is sized so num entries fit under maxLoad; for example 12 at 0.75 gives 16,
        // which becomes 31 after OR 15.
        int size = (int)(num / maxLoad);
        // This local size shadows the field; the field is not reset here and is counted up by put.
        size |= 15;
        keys = new int[size];
        values = new Object[size];
        for (int i = 0; i < num; i++) {
            put(in.readInt(), (T)in.readObject());
        }
    }

    /**
     * Returns size (number of contained key-value pairs) of this map.
     * 
     * @return the size of this map
     */
    public final int size() {
        return size;
    }

    /**
     * Returns the keys of this map.
     * 
     * @return the keys
     */
    public final int[] getKeys() {
        // This returns the internal array itself: it includes removed and empty slots and must not
        // be changed.
        return keys;
    }

    /**
     * Reports whether this map contains the given key.
     * 
     * @param key
     *            the key
     * @return <code>true</code> if the key is contained, else <code>false</code>
     */
    public boolean containsKey(int key) {
        if (key < minKey || key > maxKey) {
            return false;
        }
        int idx = (key % keys.length + keys.length) % keys.length;
        for (int x = 0, i = idx; x < keys.length; x++, i = (i + 1) % keys.length) {
            Object v = values[i];
            if (v == null) {
                return false;
            }
            if (keys[i] == key && v != DUMMY) {
                return true;
            }
        }
        return false;
    }

}
