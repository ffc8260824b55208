package com.inet.cache.internal;

import java.util.ConcurrentModificationException;

/**
 * A handle to data stored by an ExternalDataWriter. It is used to load the value of an
 * ExternalDataMapEntry again after it was swapped out of memory.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public abstract class ExternalData<K, V> {

    /** Load the value to the entry.
     * @param entry the MapEntry to refill
     * @throws ConcurrentModificationException if the entry need another value
     */
    public abstract void load( ExternalDataMapEntry<K, V> entry ) throws  ConcurrentModificationException;

    /**
     * @return get the number of bytes required to store the entry
     */
    abstract int getSize();

}
