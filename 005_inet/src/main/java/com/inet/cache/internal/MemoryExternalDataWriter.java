package com.inet.cache.internal;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * A writer that does not store any data, so the values are only kept in memory.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class MemoryExternalDataWriter<K, V> extends ExternalDataWriter<K, V> {

	/**
	 * Nothing is stored.
	 * @return always null
	 */
	@Override
	@Nullable ExternalData<K, V> save( K key, V value ) throws Exception {
		// No handle is returned, so swap never drops the value from memory.
		return null;
	}

	@Override
	void finish() throws IOException {
		// ignore
	}

	@Override
	protected void finalize() {
		// ignore
	}

}
