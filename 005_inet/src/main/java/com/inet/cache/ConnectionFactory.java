package com.inet.cache;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates the jdbc connections for a {@link DatabaseStoreMap}. It is handed in by the caller.
 */
public interface ConnectionFactory {

    /**
     * Creates a new connection to the database that holds the cache table.
     *
     * @return the connection
     * @throws SQLException a database access error occurred
     */
    Connection create() throws SQLException;

    /**
     * Returns a key that is the same for all factories of the same database, so the cache table is set up once per
     * database.
     *
     * @return the key
     */
    String getKey();

}
