/*
 * Stores swapped-out cache entries as rows of a database table, one row per save, each holding the
 * serialized key and value in a binary column. The constructor makes sure, once per table and
 * connection key, that the table exists and that rows this host left behind are cleared. save
 * inserts a row and returns a DatabaseExternalData that remembers the generated ID, and load reads
 * that row back into the entry. Each thread works through its own connection from getDB, and
 * finalize deletes the rows tagged with this writer's cache ID before closing the connections.
 */
package com.inet.cache.internal;

import com.inet.cache.ConnectionFactory;
import com.inet.logging.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A writer that stores the serialized key and value in a database table.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
class DatabaseExternalDataWriter<K, V> extends ExternalDataWriter<K, V> {

	private static final Logger LOGGER = MemoryObserver.LOGGER;

	private final ConnectionFactory connectionFactory;

	/**
	 * Each thread gets its own connection and prepared statements, so statements are never shared
	 * between threads. Entries of dead threads are closed when a new thread connects; the rest stay until finalize.
	 */
	private final ConcurrentHashMap<Thread, DB> map = new ConcurrentHashMap<Thread, DB>();

	/**
	 * Tags every row this writer inserts; it comes from CACHE_COUNTER, so writers in one JVM get
	 * different values, and deleteAll uses it to remove only this writer's rows.
	 */
	private final int cacheID;

	private final String table;

	/**
	 * Holds one thread's connection and the two statements prepared on it; the table name is fixed
	 * at construction, so the SQL can be built once here.
	 */
	class DB {

		private final Connection conn;

		private final PreparedStatement save;

		private final PreparedStatement load;

		DB() throws SQLException {
			this.conn = connectionFactory.create();
			this.save = conn.prepareStatement( "INSERT INTO " + table + "( CACHE_ID, HOST_ID, DATA ) VALUES(?,?,?)",
												   Statement.RETURN_GENERATED_KEYS );
			this.load = conn.prepareStatement( "SELECT DATA FROM " + table + " WHERE ID = ?" );
		}

	}

	DatabaseExternalDataWriter( ConnectionFactory connectionFactory, String table ) throws SQLException {
		this.cacheID = CACHE_COUNTER.incrementAndGet();
		this.connectionFactory = connectionFactory;
		this.table = table;
		// The table name plus the connection factory's key identifies one database table, so init
		// is skipped once it has run for the same pair.
		String key = table+connectionFactory.getKey();
		if(INIT.get( key )== null) {
			init();
			INIT.put( key, key );
		}
	}

	private static final ConcurrentHashMap<String,String> INIT = new ConcurrentHashMap<String,String>();

	private static final AtomicInteger CACHE_COUNTER = new AtomicInteger();

	private void init() throws SQLException {
		Connection conn = connectionFactory.create();
		Statement st = conn.createStatement();
		try {
			// Removes rows with this host's ID left from an earlier run; any failure here is taken
			// as a missing table and leads to creating it.
			st.execute( "DELETE FROM " + table + " WHERE HOST_ID = " + DatabaseExternalDataWriterFactory.HOST_ID );
		} catch (SQLException ex) {
			// the table does not exist yet, create it
			ex.printStackTrace();
		    DatabaseMetaData metaData = conn.getMetaData();
		    String productName = metaData.getDatabaseProductName().toLowerCase();
		    ResultSet types = metaData.getTypeInfo();
		    String longvarbinary = null;
		    // Picks the database's own name for the LONGVARBINARY type; if several match, the last
		    // one listed wins, and if none match, the standard name is used.
		    while (types.next()) {
				String name = types.getString( "TYPE_NAME" );
				int type = types.getInt( "DATA_TYPE" );
				System.err.println( type + " " + name );
				switch (type) {
					case Types.LONGVARBINARY:
						longvarbinary = name;
						break;
				}
			}
		    types.close();
	    	if(longvarbinary == null) {
	    		longvarbinary = "LONGVARBINARY";
	    	}
	    	String identity;
    		// Identity column syntax differs by product: Access uses COUNTER, HSQL gets IDENTITY
    		// without PRIMARY KEY, and others get both.
    		if(productName.contains( "access" )) {
    			identity = "COUNTER PRIMARY KEY";
    		} else if(productName.startsWith( "hsql" )) {
    			identity = "INTEGER NOT NULL IDENTITY";
    		} else {
    			identity = "INTEGER NOT NULL IDENTITY PRIMARY KEY";
    		}
			st.execute( "CREATE TABLE " + table + " (ID "+identity+", CACHE_ID INTEGER NOT NULL, HOST_ID INTEGER NOT NULL, DATA "+longvarbinary+" NOT NULL)" );
			// The HOST_ID index only speeds up the startup delete, so a failure to create it is
			// reported and otherwise ignored.
			try {
				st.execute( "CREATE INDEX IDX_" + table + "_HOST_ID ON " + table + "(HOST_ID)" );
			} catch (Exception e) {
				// optional
				System.err.println( "Index was not created. This can be slow down the database cache." );
				e.printStackTrace();
			}
		}
		st.close();
		conn.close();
	}

	@Override
	public ExternalData<K, V> save( K key, V value ) throws Exception {
		// Statements come from the calling thread's own DB, so parameters set here are not mixed
		// with another thread's.
		DB db = getDB();
		PreparedStatement save = db.save;
			save.setInt( 1, cacheID );
			save.setInt( 2, DatabaseExternalDataWriterFactory.HOST_ID );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Key and value go into one serialized stream, so load can compare the key before
			// reading the value.
			ObjectOutputStream oos = new ObjectOutputStream( baos );
			oos.writeObject( key );
			oos.writeObject( value );
			oos.flush();
			oos.close();
			oos = null;
			byte[] data = baos.toByteArray();
			int length = data.length;
			baos = null;
			save.setBytes( 3, data );
			data = null;
			save.executeUpdate();
			// The generated ID is the only handle kept; the byte length becomes the entry's stored
			// size, so a 300-byte stream reports 300.
			ResultSet rs = save.getGeneratedKeys();
			rs.next();
			int id = rs.getInt( 1 );
			rs.close();
		return new DatabaseExternalData<K, V>( this, id, length );
	}

	void load( ExternalDataMapEntry<K, V> entry, int id ) throws  ConcurrentModificationException  {
		try {
			DB db = getDB();
			PreparedStatement load= db.load;
				load.setInt( 1, id );
				ResultSet rs = load.executeQuery();
				// A row whose key differs from the entry's key is skipped; if no row matches, the
				// loop ends in the exception below with the key as message.
				while(rs.next()) {
					InputStream is = rs.getBinaryStream( 1 );
					ObjectInputStream ois = new ObjectInputStream( new BufferedInputStream( is ) );
					Object keyLoaded = ois.readObject();
					// The entry's setValue also drops its data handle, so a later swap of the same
					// entry inserts a new row.
					if(entry.getKey().equals( keyLoaded )) {
						Object valueLoaded = ois.readObject();
						ois.close();
						entry.setValue( (V)valueLoaded );
						rs.close();
						return;
					}
					ois.close();
				}
				rs.close();
		} catch (Exception ex) {
			// Every database or deserialization failure is reported as
			// ConcurrentModificationException with the original as cause, the one exception the
			// load contract declares.
			ConcurrentModificationException cmex = new ConcurrentModificationException( ex.toString() );
			cmex.initCause( ex );
			throw cmex;
		}
		throw new ConcurrentModificationException( String.valueOf( entry.getKey() ) );
	}

	@Override
	void finish() throws IOException {
		// nothing to do
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected void finalize() {
		// Connections are copied out and the map cleared first; rows are then deleted through the
		// first connection that works, and every connection is closed.
		DB[] dbs = this.map.values().toArray( new DatabaseExternalDataWriter.DB[this.map.size()] );
		this.map.clear();
		boolean wasDeleted = false;
		for(DB db : dbs) {
			try {
				if(!wasDeleted) {
					deleteAll( db );
					wasDeleted = true;
				}
				db.conn.close();
			} catch (SQLException e) {
				// ignore
			}
		}
		// If no stored connection managed the delete, for example because none existed, a
		// connection is obtained through getDB for it.
		if(!wasDeleted) {
			try {
				DB db = getDB();
				deleteAll( db );
				db.conn.close();
			} catch (SQLException ex) {
				LOGGER.error( ex );
			}
		}
	}

	private void deleteAll( DB db ) throws SQLException {
		// Deletes by CACHE_ID only, so rows of other writers sharing the table stay.
		PreparedStatement delete = db.conn.prepareStatement( "DELETE FROM " + table + " WHERE CACHE_ID=?" );
		delete.setInt( 1, this.cacheID );
		delete.execute();
		delete.close();
	}

	private DB getDB() throws SQLException {
		Thread thread = Thread.currentThread();
		DB db = this.map.get( thread );
		if(db == null) {
			// Before a thread's first DB is made, connections of threads that are no longer alive
			// are removed and closed, so the map does not keep growing with short-lived threads.
			for(Thread t : this.map.keySet()) {
				if(!t.isAlive()) {
					DB dead = this.map.remove( t );
					if(dead != null) {
						try {
							dead.conn.close();
						} catch (SQLException e) {
							// ignore
						}
					}
				}
			}
			db = new DB();
			this.map.put( thread, db );
		}
		return db;
	}

}
