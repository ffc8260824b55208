package com.inet.cache.internal;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Abstract base for all ExternalDataWriter. A writer saves the object to the cache
 * and creates the ExternalData object.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public abstract class ExternalDataWriter<K, V> {

	/**
	 *
	 * @param key the key for save
	 * @param value the value for the key
	 * @return the ExternalData reference to this kex/value pair. Null if no resource was created.
	 * @throws Exception any exception during save
	 */
	abstract @Nullable ExternalData<K, V> save( K key, V value ) throws Exception ;

	/**
	 * Closes the writer. The Save process never start after the finish.
	 * Can be ignored if the write was synchronous
	 * @throws IOException any exception during close
	 */
	abstract void finish() throws IOException;

	/**
	 * Only called by the GC. So the Save process never start after the finalize.
	 * Command to drop all existing data for this writer.
	 */
	@Override
	protected abstract void finalize();

}
