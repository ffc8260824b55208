package com.inet.classloader;

import com.inet.classloader.jnlp.BaseUpdateableClassLoader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A {@link URLClassLoader} that takes more URLs at run time.
 */
public class UrlUpdateableClassLoader extends URLClassLoader implements BaseUpdateableClassLoader {

    /**
     * Creates a loader without URLs.
     * 
     * @param parent the parent loader
     */
    public UrlUpdateableClassLoader( ClassLoader parent ) {
        // Starts with no libraries; they are added through addUrl at run time.
        super( new URL[0], parent );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL[] getUrls() {
        // Exposes the libraries through the name that the interface expects.
        return getURLs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addUrl( URL url ) {
        // addURL is protected in URLClassLoader; this makes it reachable through the interface.
        addURL( url );
    }
}
