package com.inet.persistence;

import com.inet.persistence.spi.PersistenceHelper;

import java.io.File;

/**
 * The persistence store of the server: a '/'-separated tree of named entries with binary data, kept in files under
 * one root folder. The folder is set with the system property {@value #ROOT_PROPERTY}; the default is the folder
 * "persistence" in the working folder.
 */
public class Persistence {

    /**
     * The system property with the root folder of the persistence.
     */
    public static final String ROOT_PROPERTY = "com.inet.persistence.root";

    /**
     * Guarded by the class lock of the synchronized getInstance.
     */
    private static Persistence instance;

    private final File root;

    private Persistence( File root ) {
        this.root = root;
    }

    /**
     * Returns the persistence of the server.
     *
     * @return the instance
     */
    public static synchronized Persistence getInstance() {
        if( instance == null ) {
            // The property is read only on the first call; later changes have no effect. The
            // relative default resolves against the working folder.
            instance = new Persistence( new File( System.getProperty( ROOT_PROPERTY, "persistence" ) ) );
        }
        return instance;
    }

    /**
     * Returns the entry with the given name. The entry does not need to exist.
     *
     * @param name the name of the entry, for example "themes/Dark"
     * @return the entry
     * @throws IllegalArgumentException if the name breaks the rules of {@link PersistenceHelper#checkName(String)}
     */
    public PersistenceEntry resolve( String name ) {
        // Checked first, because PersistenceEntry expects a checked path starting with '/'.
        return new PersistenceEntry( root, PersistenceHelper.checkName( name ) );
    }
}
