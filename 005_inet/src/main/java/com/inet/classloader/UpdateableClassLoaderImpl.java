package com.inet.classloader;

import com.inet.classloader.jnlp.BaseUpdateableClassLoader;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Wrapper around a loader that supports the {@link UpdateableClassLoader} interface.
 */
public class UpdateableClassLoaderImpl extends ClassLoader implements UpdateableClassLoader {

    private ArrayList<UpdateableClassLoader.ClassLoaderListener> listeners = new ArrayList<UpdateableClassLoader.ClassLoaderListener>();

    private final BaseUpdateableClassLoader baseClassLoader;

    public UpdateableClassLoaderImpl( BaseUpdateableClassLoader parent ) {
        // The wrapped loader is also the parent, but every lookup below goes straight to it.
        super( (ClassLoader)parent );
        this.baseClassLoader = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> loadClass( String name ) throws ClassNotFoundException {
        return ( (ClassLoader)baseClassLoader ).loadClass( name );
    }

    /**
     * Finds the resource with the given name in the wrapped loader.
     * 
     * @param name The resource name
     * @return A URL object for reading the resource, or null if the resource could not be found
     */
    @Override
    public URL getResource( String name ) {
        return ( (ClassLoader)baseClassLoader ).getResource( name );
    }

    @Override
    public Enumeration<URL> getResources( String name ) throws IOException {
        return ( (ClassLoader)baseClassLoader ).getResources( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addUrlOrPath( String urlOrPath ) {
        if( urlOrPath == null || urlOrPath.trim().length() == 0 ) {
            return;
        }
        URL url = null;
        try {
            // A string that is not a URL is retried as a local file path.
            url = new URL( urlOrPath );
        } catch( MalformedURLException mex ) {
            // we can try the local path below
        }
        if( url == null ) {
            try {
                url = new File( urlOrPath ).toURI().toURL();
            } catch( MalformedURLException mex ) {
                // logged below
            }
        }
        if( url != null ) {
            addUrl( url );
        } else {
            Logger logger = LogManager.getConfigLogger();
            if( logger.isDebug() ) {
                logger.debug( "[UpdateableClassLoader]  url or path \"" + urlOrPath + "\" could not be found" );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addUrl( URL url ) {
        // only jar, zip, dll and exe files are accepted
        String path = url.getPath();
        // Urls with other endings are dropped silently and listeners are not notified.
        if( !( path.endsWith( ".jar" ) || path.endsWith( ".zip" ) || path.endsWith( ".dll" ) || path.endsWith( ".exe" ) ) ) {
            return;
        }
        // Missing local files are skipped; non-file URLs are added without a check.
        if( "file".equals( url.getProtocol() ) && !IOFunctions.getFile( url ).exists() ) {
            return;
        }

        // Listeners are informed only after the base loader has taken the URL.
        baseClassLoader.addUrl( url );

        Logger logger = LogManager.getConfigLogger();
        if( logger.isDebug() ) {
            logger.debug( "[UpdateableClassLoader] adding " + url );
        }
        fireAddedURL( url );
    }

    /**
     * Adds a list of urls to the updateable classloader.
     * 
     * @param urls list of url objects to load the classes from
     */
    @Override
    public void addUrls( URL[] urls ) {
        for( int i = 0; i < urls.length; i++ ) {
            addUrl( urls[i] );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL[] getUrls() {
        return baseClassLoader.getUrls();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addClassLoaderListener( UpdateableClassLoader.ClassLoaderListener listener ) {
        if( listener != null ) {
            this.listeners.add( listener );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeClassLoaderListener( UpdateableClassLoader.ClassLoaderListener listener ) {
        // Removing a listener that was never added has no effect.
        this.listeners.remove( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        try {
            // Only loaders that are URLClassLoaders hold resources closed here; listeners get
            // destroy either way, even after an IOException.
            if( baseClassLoader instanceof URLClassLoader ) {
                ( (URLClassLoader)baseClassLoader ).close();
            }
        } catch( IOException ex ) {
            LogManager.getConfigLogger().error( ex );
        }
        for( int i = 0; i < listeners.size(); i++ ) {
            listeners.get( i ).destroy( this );
        }
    }

    /**
     * informs the listeners about an added URL
     *
     * @param url the new URL
     */
    private void fireAddedURL( URL url ) {
        for( int i = 0; i < listeners.size(); i++ ) {
            listeners.get( i ).addedUrl( url );
        }
    }

    /**
     * informs the listeners that the libraries are now loaded
     *
     */
    @Override
    public void fireLibrariesLoadedEvent() {
        for( int i = 0; i < listeners.size(); i++ ) {
            listeners.get( i ).librariesLoaded( this );
        }
    }

}
