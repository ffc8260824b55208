package com.inet.cache.internal;

import java.util.ConcurrentModificationException;

/**
 * This is a handle to one database row, found by its generated ID.
 */
class DatabaseExternalData<K, V> extends ExternalData<K, V> {

	private final DatabaseExternalDataWriter<K, V> data;
	private final int id;
	private final int size;

	/**
	 * @param data the writer that stored the data
	 * @param id counter id
	 * @param size buffer size
	 */
	DatabaseExternalData( DatabaseExternalDataWriter<K, V> data, int id, int size) {
		this.data = data;
		this.id = id;
		// The size is the length of the serialized key and value. It is reported as the number of
		// bytes freed when this entry is swapped out.
		this.size = size;
	}

	@Override
	public void load( ExternalDataMapEntry<K, V> ref ) throws  ConcurrentModificationException {
		// The writer reads the row back and checks the stored key against the entry's key.
		data.load( ref, id );
	}

	@Override
	int getSize() {
		return size;
	}

}
