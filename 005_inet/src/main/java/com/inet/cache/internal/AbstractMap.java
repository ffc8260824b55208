package com.inet.cache.internal;

import com.inet.cache.Strategy;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the cache maps. Each value is held in an {@link ExternalDataMapEntry} that the {@link MemoryObserver}
 * swaps out through the writer of this map when memory runs low; a swapped out value is loaded again on access.
 * The strategy decides when a value is written:
 * <ul>
 * <li>{@link Strategy#FrequentlyChanged}: only when it is swapped out, so values that are replaced soon are not
 * written at all.</li>
 * <li>{@link Strategy#Normal}: when it is put; it stays in memory, so swapping it out later writes nothing.</li>
 * <li>{@link Strategy#RarelyUsed}: when it is put, and it is swapped out at once; it comes back into memory when it
 * is read.</li>
 * </ul>
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public abstract class AbstractMap<K, V> extends java.util.AbstractMap<K, V> {

    /**
     * Only touched inside synchronized methods, so the map's monitor guards it.
     */
    private final HashMap<K, ExternalDataMapEntry<K, V>> entries = new HashMap<K, ExternalDataMapEntry<K, V>>();

    private final ExternalDataWriterFactory<K, V> factory;

    private final Strategy strategy;

    /** Not locked by the map, because the MemoryObserver saves through it while it swaps out. */
    private volatile ExternalDataWriter<K, V> writer;

    /** Timeout in seconds after the last usage, 0 if never. */
    private int timeout;

    /**
     * @param factory the factory that creates a new writer after {@link #clear()}
     * @param writer the writer for the values of this map
     * @param strategy when the values are written
     */
    protected AbstractMap( ExternalDataWriterFactory<K, V> factory, ExternalDataWriter<K, V> writer, Strategy strategy ) {
        this.factory = factory;
        this.writer = writer;
        this.strategy = strategy;
        // The first writer is registered here; clear() registers each later writer the same way.
        MemoryObserver.add( writer );
    }

    /**
     * Controls the timeout for data that is currently not in use.
     * @param timeoutInSeconds the timeout in seconds after the last usage, or 0 if never
     * @param applyTimeout if false the timeout is only applied to entries that are not in use (swapped out)
     */
    public synchronized void setTimeout( int timeoutInSeconds, boolean applyTimeout ) {
        this.timeout = timeoutInSeconds;
        Iterator<ExternalDataMapEntry<K, V>> it = entries.values().iterator();
        while( it.hasNext() ) {
            ExternalDataMapEntry<K, V> entry = it.next();
            // Because of the short circuit, an entry that is still in memory is not checked at all
            // when applyTimeout is false, so its timer is not restarted.
            if( (applyTimeout || entry.getIfInMemory() == null) && isExpired( entry ) ) {
                it.remove();
                entry.clear();
            }
        }
    }

    /**
     * Checks the expiry and, if a timeout is set, starts it anew from now.
     */
    private boolean isExpired( ExternalDataMapEntry<K, V> entry ) {
        return timeout > 0 ? entry.isExpired( timeout ) : entry.isExpired();
    }

    /**
     * Writes a value through the current writer.
     * @param key the key
     * @param value the value
     * @return the handle to load it again, or null if nothing was written
     * @throws Exception any exception of the writer
     */
    ExternalData<K, V> save( K key, V value ) throws Exception {
        // Not synchronized, so the observer can save while another thread holds the map's lock. It
        // reads the writer field once, so the save goes through whichever writer is current at
        // that moment.
        return writer.save( key, value );
    }

    /**
     * Returns the value and marks it as used; a swapped out value is loaded again.
     */
    @Override
    public synchronized V get( Object key ) {
        ExternalDataMapEntry<K, V> entry = entries.get( key );
        if( entry == null ) {
            return null;
        }
        // Checking also restarts a set timeout, so every read counts as a use.
        if( isExpired( entry ) ) {
            entries.remove( key );
            entry.clear();
            return null;
        }
        V value = entry.getIfInMemory();
        if( value == null ) {
            // the observer dropped it from its list when it swapped it out
            value = entry.getValue();
            MemoryObserver.add( entry );
        } else {
            MemoryObserver.markUse( entry );
        }
        return value;
    }

    /**
     * Stores the value as the strategy tells.
     * @return the previous value if it was in memory, else null (a swapped out value is not loaded only to return it)
     */
    @Override
    public synchronized V put( K key, V value ) {
        // The entry gets the timeout that is current now; a later setTimeout changes only the
        // map's value.
        ExternalDataMapEntry<K, V> entry = new ExternalDataMapEntry<K, V>( key, value, this, timeout );
        try {
            // With FrequentlyChanged nothing is written here.
            if( strategy == Strategy.Normal ) {
                entry.save();
            } else if( strategy == Strategy.RarelyUsed ) {
                entry.swap();
            }
        } catch( Exception ex ) {
            // the value stays in memory; swapping it out tries to write it again
            MemoryObserver.LOGGER.error( ex );
        }
        // A RarelyUsed entry that was swapped out is not registered; its next get registers it
        // again.
        if( entry.getIfInMemory() != null ) {
            MemoryObserver.add( entry );
        }
        // The old entry is released only after the new one is in place.
        return release( entries.put( key, entry ) );
    }

    /**
     * @return the previous value if it was in memory, else null (a swapped out value is not loaded only to return it)
     */
    @Override
    public synchronized V remove( Object key ) {
        return release( entries.remove( key ) );
    }

    private V release( ExternalDataMapEntry<K, V> entry ) {
        if( entry == null ) {
            return null;
        }
        V value = entry.getIfInMemory();
        entry.clear();
        return value;
    }

    @Override
    public synchronized boolean containsKey( Object key ) {
        ExternalDataMapEntry<K, V> entry = entries.get( key );
        // An expired entry stays in the map here; the next get, size or entrySet removes it.
        return entry != null && !entry.isExpired();
    }

    @Override
    public synchronized int size() {
        // Expired entries are dropped first, so the count leaves them out.
        removeExpired();
        return entries.size();
    }

    private void removeExpired() {
        Iterator<ExternalDataMapEntry<K, V>> it = entries.values().iterator();
        while( it.hasNext() ) {
            ExternalDataMapEntry<K, V> entry = it.next();
            if( entry.isExpired() ) {
                it.remove();
                entry.clear();
            }
        }
    }

    /**
     * Removes all entries, drops all data of the writer and continues with a new writer from the factory.
     */
    @Override
    public synchronized void clear() {
        ExternalDataWriter<K, V> newWriter;
        try {
            // The new writer is created before anything is dropped. If the factory fails, the
            // IllegalStateException leaves the map unchanged.
            newWriter = factory.create();
        } catch( Exception ex ) {
            throw new IllegalStateException( ex );
        }
        for( ExternalDataMapEntry<K, V> entry : entries.values() ) {
            entry.clear();
        }
        entries.clear();
        // The writer is switched and the new one registered before the old one is finished, so
        // saves from now on go to the new writer.
        ExternalDataWriter<K, V> oldWriter = writer;
        writer = newWriter;
        MemoryObserver.add( newWriter );
        try {
            oldWriter.finish();
        } catch( IOException ex ) {
            // A failed finish is only logged, because the map already works with the new writer.
            MemoryObserver.LOGGER.error( ex );
        }
        oldWriter.finalize();
    }

    /**
     * A snapshot of the entries that are not expired, which can not be changed.
     */
    @Override
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        removeExpired();
        // The set holds the entry objects themselves, so calling getValue on one may load a
        // swapped out value.
        return Collections.unmodifiableSet( new LinkedHashSet<Map.Entry<K, V>>( entries.values() ) );
    }
}
