package com.inet.cache.internal;

import java.util.Map;

/**
 * A map entry whose value can be swapped out to an ExternalDataWriter and loaded again on request.
 * The entries are linked in a LRU list.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class ExternalDataMapEntry<K, V> implements Map.Entry<K, V> {

	/**
	 * The owning map writes the value out through its writer.
	 */
	private final AbstractMap<K, V> map;

	private final K key;

	/** The value or null if it was swapped out */
	private V value;

	private long expireTimeMillis;

    /** Handle to the stored data */
    private ExternalData<K, V> data;

    // LRU fields
    private ExternalDataMapEntry<K, V> before;
    private ExternalDataMapEntry<K, V> after;

	/**
	 * Create a map entry for the super class.
	 *
	 * @param key the key to access the value
	 * @param value the value that is stored.
	 * @param map the reference to the map
	 * @param timeout the timeout in seconds
	 */
	public ExternalDataMapEntry( K key, V value, AbstractMap<K, V> map, int timeout ) {
		// A new entry starts out linked only to itself in the LRU list.
		this.before = this;
		this.after = this;
		if(key == null) {
			throw new NullPointerException( "key is null for value: " + value );
		}
		if(value == null) {
			throw new NullPointerException( "value is null for key: " + key );
		}
		this.key = key;
		this.value = value;
		this.map = map;
		// A timeout of 0 or less means the entry never expires. Otherwise it expires timeout
		// seconds from now. For example, 60 gives now + 60000 ms.
		if(timeout <= 0) {
			this.expireTimeMillis = Long.MAX_VALUE;
		} else {
			this.expireTimeMillis = System.currentTimeMillis() + timeout * 1000;
		}
	}

	@Override
	public K getKey() {
		return this.key;
	}

	@Override
	public V getValue() {
		if(this.value == null) {
			// A null value means it was swapped out, so it is reloaded from the stored handle.
			// With the memory writer there is no handle to load from.
			this.data.load( this );
		}
		return this.value;
	}

	@Override
	public V setValue( V value ) {
		V oldValue = this.value;
		this.value = value;
		// Any new value makes the stored copy stale, so the handle is dropped. That also happens
		// when load refills the value, so the next swap writes it again.
		this.data = null;
		return oldValue;
	}

    V getIfInMemory() {
        return this.value;
    }

    /**
     * Store the value in the external data writen to reload if the value was set to null.
     * @throws Exception any exception of the write
     */
    void save() throws Exception {
        // The value is only written if no stored copy exists yet.
        if( this.data == null ) {
            this.data = this.map.save( this.key, this.value );
        }
    }

    /**
     * Stores the value externally and removes it from memory.
     * @return the size saved
     * @throws Exception any exception of the write
     */
    int swap() throws Exception {
        V value = this.value;
        if( value == null ) {
            return 0;
        }
        ExternalData<K, V> data = this.data;
        // An existing handle is reused, so a value that has not changed is not written twice.
        if( data == null ) {
            this.data = data = this.map.save( this.key, value );
        }
        // The writer stored nothing, as with the memory writer. The value must then stay in
        // memory, and 0 bytes are freed.
        if( data == null) {
            return 0;
        }
        this.value = null;
        return data.getSize();
    }

    /**
     * Releases the value and the stored data.
     */
    void clear() {
        MemoryObserver.remove( this );
        this.data = null;
        this.value = null;
    }

	public boolean isExpired() {
		// Long.MAX_VALUE marks entries that never expire.
		return this.expireTimeMillis != Long.MAX_VALUE && this.expireTimeMillis < System.currentTimeMillis();
	}

	public boolean isExpired(int newTimeout) {
		if( this.expireTimeMillis == Long.MAX_VALUE ) {
			return false;
		}
		long time = System.currentTimeMillis();
		if( this.expireTimeMillis < time ) {
			return true;
		}
		// An entry that has not expired yet has its expiry pushed to newTimeout seconds from now.
		this.expireTimeMillis = time + newTimeout*1000;
		return false;
	}

	// helper methods for the LRU list:

	void remove() {
        // The neighbours are linked to each other. This entry's own pointers are left unchanged.
        before.after = after;
        after.before = before;
	}

	void addBefore( ExternalDataMapEntry<K, V> existingEntry ) {
        // This entry is inserted just before existingEntry in the circular list.
        after  = existingEntry;
        before = existingEntry.before;
        before.after = this;
        after.before = this;
	}

	ExternalDataMapEntry<K, V> next() {
		return after;
	}

}
