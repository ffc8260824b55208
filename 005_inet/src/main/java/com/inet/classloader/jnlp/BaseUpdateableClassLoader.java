package com.inet.classloader.jnlp;

import java.net.URL;

/**
 * The base updateable class loader
 */
public interface BaseUpdateableClassLoader
{
    /**
     * Get the URLs of this class loader.
     * 
     * @return the URLs being loaded by this
     *         {@link BaseUpdateableClassLoader}
     */
    URL[] getUrls();

    /**
     * May be used to add a new URL during a session.
     * 
     * @param url the URL to add
     */
    void addUrl( URL url );
}
