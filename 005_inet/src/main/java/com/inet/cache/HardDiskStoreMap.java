package com.inet.cache;

import com.inet.cache.internal.AbstractMap;
import com.inet.cache.internal.HardDiskExternalDataWriterFactory;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

/**
 * A map implementation that stores the data in a hard disk file.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class HardDiskStoreMap<K, V> extends AbstractMap<K, V> implements StoreMap<K, V>{

    /**
     * Creates a cache that use the hard disk as resource store, in a per-user folder under java.io.tmpdir.
     *
     * @throws IllegalStateException if the free disk space is greater than 0 and less than 1GB
     */
    public HardDiskStoreMap() throws IllegalStateException {
        this( (File)null, Strategy.Normal );
    }

    /**
     * Creates a cache that use the hard disk as resource store.
     *
     * @param directory a empty directory that is only used for one map
     * @throws IOException if an I/O error occurred
     * @see java.util.Map
     */
    public HardDiskStoreMap( @Nullable File directory ) throws IOException {
        // Passing null as the directory makes the factory use a per-user folder under
        // java.io.tmpdir.
        this( directory, Strategy.Normal );
    }

    /**
     * Creates a cache that use the hard disk as resource store.
     *
     * @param directory a empty directory that is only used for one map
     * @param strategie the strategy to use
     * @throws IllegalStateException if the free disk space is greater than 0 and less than 1GB
     */
    public HardDiskStoreMap( @Nullable File directory, Strategy strategie ) throws IllegalStateException {
    	// The factory checks free disk space here, before any file is created. A free space
    	// between 1 byte and 1GB fails with IllegalStateException. A free space of 0 means it
    	// could not be determined, and is accepted.
    	this( new HardDiskExternalDataWriterFactory<K, V>( directory ), strategie );
    }

    private HardDiskStoreMap( HardDiskExternalDataWriterFactory<K, V> factory, Strategy strategie ) throws IllegalStateException {
    	// Each map gets its own writer, and so its own temp data file in the directory.
    	super( factory, factory.create(), strategie );
    }

}
