package com.inet.classloader;

import java.net.URL;

/**
 * A class loader to which libraries can be added at run time.
 */
public interface UpdateableClassLoader {

    /**
     * Adds a library given as URL or as local file path.
     * 
     * @param urlOrPath the URL or path of the library
     */
    public void addUrlOrPath( String urlOrPath );

    /**
     * Adds a library; only jar, zip, dll and exe files are taken.
     * 
     * @param url the URL of the library
     */
    public void addUrl( URL url );

    /**
     * Adds a list of libraries.
     * 
     * @param urls the URLs of the libraries
     */
    public void addUrls( URL[] urls );

    /**
     * Get the URLs of the libraries of this loader.
     * 
     * @return the URLs
     */
    public URL[] getUrls();

    /**
     * Adds a listener that is informed of added libraries.
     * 
     * @param listener the listener
     */
    public void addClassLoaderListener( ClassLoaderListener listener );

    /**
     * Removes a listener.
     * 
     * @param listener the listener
     */
    public void removeClassLoaderListener( ClassLoaderListener listener );

    /**
     * Closes this loader and informs the listeners.
     */
    public void close();

    /**
     * Informs the listeners that all libraries are loaded.
     */
    public void fireLibrariesLoadedEvent();

    /**
     * Listener for the changes of an {@link UpdateableClassLoader}.
     */
    public static interface ClassLoaderListener {

        /**
         * Called after all libraries are loaded.
         * 
         * @param classLoader the loader
         */
        public void librariesLoaded( UpdateableClassLoader classLoader );

        /**
         * Called after a library was added.
         * 
         * @param addedUrl the URL of the library
         */
        public void addedUrl( URL addedUrl );

        /**
         * Called when the loader is closed.
         * 
         * @param old the closed loader
         */
        public void destroy( UpdateableClassLoader old );
    }
}
