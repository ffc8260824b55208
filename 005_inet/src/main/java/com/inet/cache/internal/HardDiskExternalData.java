package com.inet.cache.internal;

import java.util.ConcurrentModificationException;

/**
 * This is a handle to one record in the writer's data file, found by its byte offset.
 */
class HardDiskExternalData<K, V> extends ExternalData<K, V> {

	private final HardDiskExternalDataWriter<K, V> writer;
	private final long pos;
	private final int size;

	/**
	 * @param data the writer to use
	 * @param pos the start position
	 * @param size size of data set
	 */
	HardDiskExternalData( HardDiskExternalDataWriter<K, V> data, long pos, int size) {
		this.writer = data;
		this.pos = pos;
		this.size = size;
	}

	@Override
	public void load( ExternalDataMapEntry<K, V> ref ) throws  ConcurrentModificationException {
		// The load fails with ConcurrentModificationException if the record's key differs from the
		// entry's key.
		this.writer.load( ref, this.pos );
	}

	@Override
	int getSize() {
		return this.size;
	}

}
