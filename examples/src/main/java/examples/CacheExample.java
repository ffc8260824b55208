package examples;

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
import java.util.Map;

/**
 * Puts values into the memory, hard disk and database cache maps and reads them back. The hard disk map swaps its
 * values out to a file at once and loads them again when they are read; the database map writes each value into
 * the table DATACACHE of an in-memory HSQLDB.
 */
public class CacheExample {

    /**
     * @param args not used
     * @throws Exception if the example fails
     */
    public static void main( String[] args ) throws Exception {
        Map<String, String> memory = new MemoryStoreMap<>();
        memory.put( "red", "#ff0000" );
        memory.put( "green", "#00ff00" );
        memory.put( "blue", "#0000ff" );
        System.out.println( "memory map: " + memory.size() + " values, green = " + memory.get( "green" ) );

        File dir = new File( "target/cache-example" );
        HardDiskStoreMap<String, StringBuilder> disk = new HardDiskStoreMap<>( dir, Strategy.RarelyUsed );
        StringBuilder theme = new StringBuilder( "body { color: #333; }" );
        disk.put( "theme", theme );
        disk.put( "print", new StringBuilder( "body { color: black; }" ) );
        // This relies on the puts above having created the folder and swapped the values out at
        // once. Each file is printed with its size.
        for( File file : dir.listFiles() ) {
            System.out.println( "hard disk map: values swapped out to " + file + " (" + file.length() + " bytes)" );
        }
        StringBuilder reloaded = disk.get( "theme" );
        // The comparison is by reference. It is true when the value read back from the file is a
        // new object rather than the instance put.
        System.out.println( "hard disk map: theme reloaded = " + reloaded + " (a new object: " + ( reloaded != theme ) + ")" );

        // the caller hands in how connections are made
        ConnectionFactory factory = new ConnectionFactory() {
            @Override
            public Connection create() throws SQLException {
                // Every call opens a new connection to the same named in-memory database. So
                // rows() sees what the map wrote, as long as the JVM runs.
                return DriverManager.getConnection( "jdbc:hsqldb:mem:cacheexample", "SA", "" );
            }

            @Override
            public String getKey() {
                // The same URL as in create names the database.
                return "jdbc:hsqldb:mem:cacheexample";
            }
        };
        DatabaseStoreMap<Integer, String> database = new DatabaseStoreMap<>( factory );
        database.put( 1, "one" );
        database.put( 2, "two" );
        database.put( 3, "three" );
        // rows() counts the table directly by SQL, beside the map's own size.
        System.out.println( "database map: " + database.size() + " values, 2 = " + database.get( 2 ) + ", rows in DATACACHE: " + rows( factory ) );
        database.clear();
        // The count after clear() shows whether the rows left the table as well.
        System.out.println( "database map after clear(): " + database.size() + " values, rows in DATACACHE: " + rows( factory ) );
    }

    private static int rows( ConnectionFactory factory ) throws SQLException {
        // The result set is closed before the connection, in reverse order of opening.
        try( Connection conn = factory.create(); ResultSet rs = conn.createStatement().executeQuery( "SELECT COUNT(*) FROM DATACACHE" ) ) {
            // COUNT(*) always returns exactly one row, so the result of next() is not checked.
            rs.next();
            return rs.getInt( 1 );
        }
    }
}
