package com.inet.cache;

import com.inet.cache.internal.AbstractMap;
import com.inet.cache.internal.DatabaseExternalDataWriterFactory;

import java.sql.SQLException;

/**
 * A map implementation that used a database as cache. The database must have BLOB enabled fields.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class DatabaseStoreMap<K, V> extends AbstractMap<K, V> implements StoreMap<K, V> {

    /**
     * Creates a cache that used a jdbc databases. The table DATACACHE is created automatically or can be
     * created manually if needed (NOT NULL is required.</br>
     * <code>
     * CREATE TABLE DATACACHE (id INTEGER NOT NULL IDENTITY, CACHE_ID INTEGER NOT NULL, HOST_ID INTEGER NOT NULL, DATA BLOB NOT NULL)
     * </code>
     *
     * @param connectionFactory the ConnectionFactory to create a jdbc connection
     * @throws SQLException a table or database access error occurred
     * @see java.util.Map
     */
    public DatabaseStoreMap( ConnectionFactory connectionFactory ) throws SQLException {
        // Every map built this way shares the DATACACHE table. Each writer tags its rows with its
        // own CACHE_ID, so it only reads and deletes its own rows.
        this( new DatabaseExternalDataWriterFactory<K, V>( connectionFactory, "DATACACHE" ), Strategy.Normal );
    }

    /**
     * @param factory the factory the create the data writer
     * @param strategie the caching strategy
     * @throws SQLException if the factory can not handle exceptions
     */
    private DatabaseStoreMap( DatabaseExternalDataWriterFactory<K, V> factory, Strategy strategie ) throws SQLException {
    	// The factory is passed along with the writer it has just created. The SQLException from
    	// creating the writer (table setup, first connection) reaches the public constructor's
    	// caller.
    	super( factory, factory.create(), strategie );
    }
}
