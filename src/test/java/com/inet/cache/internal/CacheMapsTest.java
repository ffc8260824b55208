/*
 * Tests the memory, hard disk and database cache maps. A helper builds HSQLDB in-memory connection
 * factories keyed by a database name, and a second helper counts rows of the DATACACHE table over
 * its own JDBC connection to check what the database map has written. The hard disk map writes
 * into a JUnit temporary folder, so file counts see only its files. The tests cover put, get and
 * remove, a single data file, clear, expiry after the last access, values swapped out and loaded
 * again, and the closing of a connection that was opened by a thread that has ended.
 */
package com.inet.cache.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.cache.ConnectionFactory;
import com.inet.cache.DatabaseStoreMap;
import com.inet.cache.HardDiskStoreMap;
import com.inet.cache.MemoryStoreMap;
import com.inet.cache.Strategy;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The memory, hard disk and database cache maps: storing, expiry, clear and swapping out and in.
 */
public class CacheMapsTest {

    /**
     * JUnit creates a new empty folder for each test, so one test's data file never shows up in
     * another test's listing.
     */
    @TempDir
    File dir;

    /**
     * Within one JVM, the same name in the mem: URL reaches the same database, so tests that use
     * different names ("maps", "swap", "threads") never see each other's rows.
     */
    private static ConnectionFactory hsqldb( String name ) {
        return new ConnectionFactory() {
            @Override
            public Connection create() throws SQLException {
                return DriverManager.getConnection( "jdbc:hsqldb:mem:" + name, "SA", "" );
            }

            @Override
            public String getKey() {
                return name;
            }
        };
    }

    /**
     * Counts over a connection of its own, so the number reflects the rows in the table and not
     * what the map holds in memory.
     */
    private static int rows( ConnectionFactory factory ) throws SQLException {
        try( Connection conn = factory.create(); ResultSet rs = conn.createStatement().executeQuery( "SELECT COUNT(*) FROM DATACACHE" ) ) {
            rs.next();
            return rs.getInt( 1 );
        }
    }

    @Test
    public void memoryMapKeepsValues() {
        MemoryStoreMap<String, String> map = new MemoryStoreMap<>();
        map.put( "a", "1" );
        map.put( "b", "2" );
        // put returns the value it replaced, as Map.put does.
        assertEquals( "1", map.put( "a", "3" ) );
        assertEquals( "3", map.get( "a" ) );
        assertEquals( "2", map.remove( "b" ) );
        assertEquals( Map.of( "a", "3" ), map );
    }

    @Test
    public void hardDiskMapWritesValuesWhenPut() {
        HardDiskStoreMap<String, String> map = new HardDiskStoreMap<>( dir, Strategy.Normal );
        map.put( "a", "1" );
        map.put( "b", "2" );
        assertEquals( "1", map.get( "a" ) );
        assertEquals( "2", map.get( "b" ) );
        File[] files = dir.listFiles();
        // Both keys go into one data file instead of one file per key, and that file is not empty.
        assertEquals( 1, files.length );
        assertNotEquals( 0, files[0].length() );
    }

    @Test
    public void databaseMapWritesRowsAndClearDeletesThem() throws Exception {
        ConnectionFactory factory = hsqldb( "maps" );
        DatabaseStoreMap<Integer, String> map = new DatabaseStoreMap<>( factory );
        map.put( 1, "one" );
        map.put( 2, "two" );
        assertEquals( "two", map.get( 2 ) );
        assertEquals( 2, rows( factory ) );

        // After clear, the map, its lookups and the table must all be empty, and the put that
        // follows must still write a new row.
        map.clear();
        assertEquals( 0, map.size() );
        assertNull( map.get( 1 ) );
        assertEquals( 0, rows( factory ) );
        map.put( 3, "three" );
        assertEquals( 1, rows( factory ) );
    }

    @Test
    public void clearDropsTheDataFileAndWritesToANewOne() {
        HardDiskStoreMap<String, String> map = new HardDiskStoreMap<>( dir, Strategy.Normal );
        map.put( "a", "1" );
        File before = dir.listFiles()[0];
        map.clear();
        assertFalse( before.exists() );
        assertNull( map.get( "a" ) );
        map.put( "b", "2" );
        assertEquals( "2", map.get( "b" ) );
        // The value stored after clear lives in a different file from the one clear deleted.
        assertNotEquals( before, dir.listFiles()[0] );
    }

    @Test
    public void valuesExpireAfterTheTimeoutSinceLastUse() throws InterruptedException {
        HardDiskStoreMap<String, String> map = new HardDiskStoreMap<>( dir, Strategy.Normal );
        // Timing of the test: at the last checks "idle" has been untouched for about 1200 ms and
        // "used" for about 600 ms, so only "idle" is past the timeout.
        map.setTimeout( 1, true );
        map.put( "used", "1" );
        map.put( "idle", "2" );
        Thread.sleep( 600 );
        assertEquals( "1", map.get( "used" ) );
        Thread.sleep( 600 );
        assertEquals( "1", map.get( "used" ) );
        assertFalse( map.containsKey( "idle" ) );
        assertNull( map.get( "idle" ) );
        assertEquals( 1, map.size() );
    }

    @Test
    public void swappedOutValuesAreLoadedAgain() throws Exception {
        // RarelyUsed swaps out when put
        HardDiskStoreMap<String, ArrayList<String>> disk = new HardDiskStoreMap<>( dir, Strategy.RarelyUsed );
        ArrayList<String> value = new ArrayList<>( List.of( "x", "y" ) );
        disk.put( "k", value );
        // A different instance that is still equal shows the value was read back from disk, not
        // kept as the object that was put.
        assertNotSame( value, disk.get( "k" ) );
        assertEquals( value, disk.get( "k" ) );

        // the way the MemoryObserver swaps out when memory runs low
        DatabaseStoreMap<String, ArrayList<String>> db = new DatabaseStoreMap<>( hsqldb( "swap" ) );
        db.put( "k", value );
        db.put( "other", new ArrayList<>() );
        // Each entry is swapped out and then removed from the MemoryObserver, so the following get
        // has to load the value again.
        for( Map.Entry<String, ArrayList<String>> entry : db.entrySet() ) {
            assertNotEquals( 0, ((ExternalDataMapEntry<String, ArrayList<String>>)entry).swap() );
            MemoryObserver.remove( (ExternalDataMapEntry<String, ArrayList<String>>)entry );
        }
        assertNotSame( value, db.get( "k" ) );
        assertEquals( value, db.get( "k" ) );
        // After loading, repeated gets return the same instance, so a value is read once and then
        // kept.
        assertSame( db.get( "k" ), db.get( "k" ) );
    }

    @Test
    public void connectionOfEndedThreadIsClosed() throws Exception {
        List<Connection> connections = new ArrayList<>();
        ConnectionFactory factory = new ConnectionFactory() {
            @Override
            public Connection create() throws SQLException {
                // Each call opens and records a new connection, so the last one in the list
                // belongs to the most recent put.
                Connection conn = hsqldb( "threads" ).create();
                connections.add( conn );
                return conn;
            }

            @Override
            public String getKey() {
                return "threads";
            }
        };
        DatabaseStoreMap<Integer, String> db = new DatabaseStoreMap<>( factory );
        Thread thread = new Thread( () -> db.put( 1, "one" ) );
        thread.start();
        thread.join();
        // The thread has been joined, so the newest connection is the one its put opened.
        Connection threadConnection = connections.get( connections.size() - 1 );
        db.put( 2, "two" );
        assertTrue( threadConnection.isClosed() );
        // The row written from the ended thread stays readable through a connection of the main
        // thread.
        assertEquals( "one", db.get( 1 ) );
    }
}
