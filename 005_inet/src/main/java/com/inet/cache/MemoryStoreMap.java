package com.inet.cache;

import com.inet.cache.internal.AbstractMap;
import com.inet.cache.internal.MemoryExternalDataWriterFactory;

/**
 * A map implementation that store everything only in the memory.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class MemoryStoreMap<K, V> extends AbstractMap<K, V> {

    /**
     * Creates a cache that keeps all data only in memory.
     */
    public MemoryStoreMap() {
        // The memory writer never stores anything, so swapped values cannot come back. This map
        // does not implement StoreMap, so it has no setTimeout.
        this( new MemoryExternalDataWriterFactory<K, V>(), Strategy.FrequentlyChanged );
    }

	/**
	 * @param factory the factory the create the data writer
	 * @param strategie the caching strategy
	 */
	private MemoryStoreMap( MemoryExternalDataWriterFactory<K, V> factory, Strategy strategie ) {
		// The factory is kept together with the single writer it creates.
		super( factory, factory.create(), strategie );
    }

}
