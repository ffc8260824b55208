package com.inet.classloader;

import com.inet.classloader.jnlp.BaseUpdateableClassLoader;
import com.inet.lib.util.DotNetUtils;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LoaderUtils {

    /**
     * Holds the loader that LoaderUtils was loaded with until the static block replaces it with an
     * UpdateableClassLoaderImpl.
     */
    private static ClassLoader updateableClassLoader = LoaderUtils.class.getClassLoader();

    public static ArrayList<URL> listOfDesignerLibrariesAddedBeforeInitClearReports = new ArrayList<URL>();
    /**
     * Records every URL added to the current updateable loader; it is re-registered on each loader
     * rebuilt in initUpdateableClassLoader.
     */
    public static UpdateableClassLoader.ClassLoaderListener listenerForLibrariesAddedBeforeInitClearReports = new UpdateableClassLoader.ClassLoaderListener() {

        public void librariesLoaded( UpdateableClassLoader classLoader ) {
        }

        public void addedUrl( URL addedUrl ) {
            listOfDesignerLibrariesAddedBeforeInitClearReports.add( addedUrl );
        }

        public void destroy(UpdateableClassLoader old) {
        }
    };

    static {
        initUpdateableClassLoader();
    }

    private static void initUpdateableClassLoader() {
        // Kept so the old loader can be closed only after its replacement exists.
        ClassLoader previousLoader = updateableClassLoader;
        // Detach the listener first so the old loader's close does not reach it through its
        // listener list.
        if( updateableClassLoader instanceof UpdateableClassLoader ) {
            ( (UpdateableClassLoader)updateableClassLoader ).removeClassLoaderListener( listenerForLibrariesAddedBeforeInitClearReports );
        }
        // Always wraps the defining loader of this class, never the previous wrapper, so
        // rebuilding drops all URLs added earlier.
        updateableClassLoader = LoaderUtils.class.getClassLoader();

        Logger logger = LogManager.getConfigLogger();
        try {
            if( updateableClassLoader instanceof BaseUpdateableClassLoader ) {
                if( logger.isDebug() ) {
                    logger.debug( "Use parent classloader as updatable: " + updateableClassLoader.getClass().getName() );
                }
                // A BaseUpdateableClassLoader parent is reused directly; any other loader is first
                // wrapped in a UrlUpdateableClassLoader.
                updateableClassLoader = new UpdateableClassLoaderImpl( (BaseUpdateableClassLoader)updateableClassLoader );
            } else {
                if( logger.isDebug() ) {
                    logger.debug( "Use URLUpdateableClassLoader." );
                }
                updateableClassLoader = new UpdateableClassLoaderImpl( new UrlUpdateableClassLoader( updateableClassLoader ) );
            }
            // close the previous loader after the new one is created, unless it shares the live
            // defining loader with the new one
            if( previousLoader instanceof UpdateableClassLoader && !( LoaderUtils.class.getClassLoader() instanceof BaseUpdateableClassLoader ) ) {
                ( (UpdateableClassLoader)previousLoader ).close();
            }
        } catch( SecurityException ex ) {
            // On SecurityException updateableClassLoader keeps the plain defining loader, and
            // loadJarLibraries then does nothing.
            if( logger.isWarning() ) {
                logger.warn( "[UpdateableClassLoader] no UpdateableClassLoader available" );
                logger.warn( ex );
            }
        }
        if( updateableClassLoader instanceof UpdateableClassLoader ) {
            ( (UpdateableClassLoader)updateableClassLoader ).addClassLoaderListener( listenerForLibrariesAddedBeforeInitClearReports );
        }
    }

    /**
     * get the UpdateableClassLoader.
     * 
     * @return the loader.
     */
    public static ClassLoader getUpdateableClassLoader() {
        return updateableClassLoader;
    }

    /**
     * First try to get the class from the {@link #getUpdateableClassLoader()}. If this does not find
     * the class, try to get the class from the context classloader.
     * 
     * @param name the name of the class.
     * @return the class.
     * @throws ClassNotFoundException if the class is not found.
     */
    public static Class classForName( String name ) throws ClassNotFoundException {
        // Falls back to the context class loader only when the updateable loader throws
        // ClassNotFoundException; a null name throws NullPointerException.
        try {
            return classForName( name.trim(), updateableClassLoader );
        } catch( ClassNotFoundException ex ) {
            return classForName( name.trim(), Thread.currentThread().getContextClassLoader() );
        }
    }

    private static Class classForName( String name, ClassLoader cl ) throws ClassNotFoundException {
        try {
            return Class.forName( name.trim(), true, cl );
        } catch( ClassNotFoundException ex ) {
            // in case of .NET the CLI objects are loaded in the "cli" namespace
            if( DotNetUtils.isDotNet() ) {
                try {
                    // Retries with the "cli." prefix on .NET; if that fails too, the original
                    // exception is rethrown.
                    return Class.forName( "cli." + name.trim(), true, cl );
                } catch( ClassNotFoundException ex2 ) {
                    // nothing to do here
                }
            }
            throw ex;
        }
    }

    /**
     * search in each Path of libDirectories for jars and add it to updateableClassLoader
     * 
     * @param libDirectories comma separated directories
     */
    public static void loadJarLibraries( String libDirectories ) {
        // Nothing is added when no updateable loader could be created.
        if( !( updateableClassLoader instanceof UpdateableClassLoader ) ) {
            return;
        }
        final List<URL> jarLocations = getLibDirectoryJars( libDirectories );
        // A loader cannot drop URLs, so when any current URL is missing from the new list a fresh
        // loader is built and all jars are added again.
        if( wasUrlRemovod( jarLocations ) ) {
            // If an URL was removed the class loader has to be recreated
            initUpdateableClassLoader();
        }

        for( URL jarLocation : jarLocations ) {
            if( updateableClassLoader instanceof UpdateableClassLoader ) {
                ( (UpdateableClassLoader)updateableClassLoader ).addUrl( jarLocation );
            } else {
                Logger logger = LogManager.getConfigLogger();
                if( logger.isDebug() ) {
                    logger.debug( "[UpdateableClassLoader] NO UpdateableClassLoader available: can not add " + jarLocation.toString()
                                  + " to the classpath" );
                }
            }
        }
        // Fired once after all URLs are added, even when the list is empty.
        if( updateableClassLoader instanceof UpdateableClassLoader ) {
            ( (UpdateableClassLoader)updateableClassLoader ).fireLibrariesLoadedEvent();
        }
    }

    /**
     * Method to scan the lib directories for jar, zip, exe and dll files.
     * 
     * @param libDirectories comma separated directories
     * @return list of jar, zip, exe or dll URLs
     */
    public static List<URL> getLibDirectoryJars( String libDirectories ) {
        if( libDirectories == null ) {
            // A null list is treated as empty and yields an empty result.
            libDirectories = "";
        }
        HashSet<String> set = new HashSet<String>();
        // Duplicates collapse in the set, so result order follows HashSet iteration, not the input
        // order.
        for( String path : libDirectories.split( "," ) ) {
            path = path.trim();
            // Entries of a single character are skipped.
            if( path.length() > 1 ) {
                set.add( path );
            }
        }
        List<URL> result = new ArrayList<URL>();
        for( String path : set ) {
            boolean searchInPath = true;
            // Only archive-like entries that parse as URLs are taken as-is; anything else,
            // including file paths ending in .jar, is treated as a file-system path.
            if( path.endsWith( ".jar" ) || path.endsWith( ".zip" ) || path.endsWith( ".dll" ) || path.endsWith( ".exe" ) ) {
                try {
                    URL urlOfLibDirectory = new URL( path );
                    searchInPath = false;
                    result.add( urlOfLibDirectory );
                } catch( MalformedURLException ex ) {
                    // path could be a file path
                }
            }
            if( searchInPath ) {
                File file = new File( path );
                // A path to a single file is not added here; only directories are scanned.
                if( file.exists() && file.isDirectory() ) {
                    addTree( result, file );
                } else {
                    final Logger logger = LogManager.getConfigLogger();
                    if( logger.isDebug() ) {
                        logger.debug( "file or directory at location " + path + " not found." );
                    }
                }
            }
        }
        return result;
    }

    private static void addTree( List<URL> result, File dir ) {
        final Logger logger = LogManager.getConfigLogger();
        // listFiles returns null for an unreadable directory, which is then skipped silently.
        File[] files = dir.listFiles();
        if( files != null ) {
            if( logger.isDebug() ) {
                logger.debug( "scan: " + dir );
            }
            for( int i = 0; i < files.length; i++ ) {
                File file = files[i];
                // Recurses into every non-file entry; the extension check is case-insensitive here
                // but case-sensitive in addUrl.
                if( file.isFile() ) {
                    String name = file.getName().toLowerCase();
                    if( name.endsWith( ".jar" ) || name.endsWith( ".zip" ) || name.endsWith( ".dll" ) || name.endsWith( ".exe" ) ) {
                        try {
                            result.add( file.toURI().toURL() );
                        } catch( MalformedURLException ignore ) {
                            // nothing to do here
                        }
                    }
                } else {
                    addTree( result, file );
                }
            }
        }
    }

    /**
     * Check if any URL in the ClassLoader is no more part of the new URL list
     * 
     * @param newURLs the list of new URLs
     * @return true, if an URL was removed.
     */
    private static boolean wasUrlRemovod( List<URL> newURLs ) {
        HashSet<URL> urlSet = new HashSet<URL>();
        urlSet.addAll( newURLs );
        // Callers must have checked that the loader is an UpdateableClassLoader, otherwise this
        // cast throws ClassCastException.
        UpdateableClassLoader ucl = (UpdateableClassLoader)updateableClassLoader;

        URL[] oldURLs = ucl.getUrls();
        for( URL url : oldURLs ) {
            if( !urlSet.contains( url ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create a list of instances of a list of class names.
     * 
     * @param <T> the type of the items. The class name will be cast to this type.
     * @param names a coma or semicolon separated list of class names
     * @param clazz the class of type T.
     * @return the list of class instances. In cases of errors, the class creation is ignored.
     */
    public static <T> List<T> objectsForNames( String names, Class<T> clazz ) {
        List<T> list = new ArrayList<T>();
        if( names == null ) {
            return list;
        }
        // Names may be separated by comma or semicolon; blank pieces are skipped.
        String[] classNames = names.split( ",|;" );
        for( String name : classNames ) {
            name = name.trim();
            if( name.isEmpty() ) {
                continue;
            }
            try {
                Class cls = classForName( name );
                if( clazz.isAssignableFrom( cls ) ) {
                    // Any failure, including a missing no-arg constructor, is only logged, so the
                    // returned list may hold fewer objects than names.
                    list.add( (T)cls.newInstance() );
                } else {
                    LogManager.getConfigLogger().warn( "Loading of Class \"" + name + "\" failed. Reason: Not an instance of : " + clazz.getName() );
                }
            } catch( Throwable th ) {
                LogManager.getConfigLogger().warn( "Loading of Class \"" + name + "\" failed. Reason: " + th );
            }
        }
        return list;
    }
}
