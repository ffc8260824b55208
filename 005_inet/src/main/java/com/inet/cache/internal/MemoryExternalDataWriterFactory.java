/*
 * Creates writers whose save returns null, so values stay in memory only.
 */
package com.inet.cache.internal;

import javax.annotation.Nonnull;

public class MemoryExternalDataWriterFactory<K, V> extends ExternalDataWriterFactory<K, V> {

	@Override
	public @Nonnull ExternalDataWriter<K, V> create() {
		return new MemoryExternalDataWriter<K, V>();
	}

}
