/*
 * Supplies the ExternalDataWriter that each store map passes to AbstractMap.
 */
package com.inet.cache.internal;

import javax.annotation.Nonnull;

public abstract class ExternalDataWriterFactory<K, V> {

	public abstract @Nonnull ExternalDataWriter<K, V> create() throws Exception;

}
