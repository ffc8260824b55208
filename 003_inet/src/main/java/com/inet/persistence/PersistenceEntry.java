package com.inet.persistence;

import com.inet.persistence.spi.PersistenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A handle to an entry of the {@link Persistence}. An entry holds binary data or child entries.
 */
public class PersistenceEntry {

    private final File root;

    private final String path;

    /**
     * Create a handle.
     *
     * @param root the root folder of the persistence
     * @param path the checked path of the entry, starting with '/'
     */
    PersistenceEntry( File root, String path ) {
        this.root = root;
        this.path = path;
    }

    private File file() {
        // Drops the leading '/' so the path resolves under the root: "/themes/Dark" gives
        // root/themes/Dark.
        return new File( root, path.substring( 1 ) );
    }

    /**
     * Returns the child entry with the given relative name. The entry does not need to exist.
     *
     * @param name the relative name, can contain '/'
     * @return the entry
     * @throws IllegalArgumentException if the name breaks the rules of {@link PersistenceHelper#checkName(String)}
     */
    public PersistenceEntry resolve( String name ) {
        // The joined path is checked as a whole, so the relative name obeys the same rules.
        return new PersistenceEntry( root, PersistenceHelper.checkName( path + PersistenceHelper.PERSISTENCE_ENTRY_SEPARATOR + name ) );
    }

    /**
     * Returns the child entries, sorted by name.
     *
     * @return the children, empty if the entry has none or does not exist
     */
    public List<PersistenceEntry> getChildren() {
        List<PersistenceEntry> children = new ArrayList<>();
        // Null when the entry is missing or holds data; the list then stays empty.
        String[] names = file().list();
        if( names != null ) {
            // String order, so upper case sorts before lower case.
            Arrays.sort( names );
            // The root path "/" already ends with the separator: "/" gives "/a", "/themes" gives
            // "/themes/a".
            String prefix = path.length() == 1 ? path : path + PersistenceHelper.PERSISTENCE_ENTRY_SEPARATOR;
            for( String name : names ) {
                children.add( new PersistenceEntry( root, prefix + name ) );
            }
        }
        return children;
    }

    /**
     * The name of the entry: the last segment of its path.
     *
     * @return the name
     */
    public String getName() {
        // "/themes/Dark" gives "Dark"; the root "/" gives "".
        return path.substring( path.lastIndexOf( PersistenceHelper.PERSISTENCE_ENTRY_SEPARATOR ) + 1 );
    }

    /**
     * The full path of the entry, starting with '/'.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Whether the entry holds data or children.
     *
     * @return true if it exists
     */
    public boolean exists() {
        return file().exists();
    }

    /**
     * Deletes the entry with all its children.
     */
    public void deleteTree() {
        // Children first, because a folder can only be deleted when it is empty. The result of
        // delete is not checked.
        for( PersistenceEntry child : getChildren() ) {
            child.deleteTree();
        }
        file().delete();
    }

    /**
     * Replaces the data of the entry with the content of the stream. The stream is not closed.
     *
     * @param input the new data
     * @throws IOException if an I/O error occurs
     */
    public void setInputStream( InputStream input ) throws IOException {
        File file = file();
        // Missing parent folders are created first, or the copy below would fail.
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING overwrites old data; without it the copy throws if the file exists.
        Files.copy( input, file.toPath(), StandardCopyOption.REPLACE_EXISTING );
    }

    /**
     * Returns a stream with the data of the entry.
     *
     * @return the stream, to be closed by the caller
     * @throws IOException if the entry holds no data
     */
    public InputStream getInputStream() throws IOException {
        // Throws FileNotFoundException, an IOException, when the entry is missing or holds
        // children.
        return new FileInputStream( file() );
    }
}
