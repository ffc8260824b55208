/*
 * Installs a JVM-wide ResponseCache that never serves a cached response; instead, when a
 * connection offers an HTTP GET response for storing, it asks the JNLP DownloadService to load the
 * same URL. init stores a progress listener and installs an instance only when no default cache
 * exists. put chooses which DownloadServiceListener sees the progress, and a per-thread flag makes
 * it skip put calls made on the same thread while loadResource is running. Construction raises
 * NoClassDefFoundError when the DownloadService cannot be looked up.
 */
package com.inet.shared.loader;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.jnlp.DownloadService;
import javax.jnlp.DownloadServiceListener;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.SwingUtilities;

class JnlpResponseCache extends ResponseCache
    {
    private final DownloadService service;
    private final DownloadServiceListener dumyListener;
    /**
     * Non-null only while this thread is inside loadResource.
     */
    private final ThreadLocal<Object> isCalling = new ThreadLocal<Object>();

    /**
     * Static, so an already installed instance uses whatever listener the latest init call stored;
     * it may be null.
     */
    private static AsyncProgressListener asyncProgressListener;

    private static boolean debuggingEnabled = false;
    /**
     * Debug output is on for a plugin trace level of 2 or more, otherwise it follows the
     * jnlp.classloader.debug system property. A non-numeric trace option throws, is printed and
     * leaves debugging off.
     */
    static
        {
        try
            {
            // signed applet
            String property = System.getProperty( "javaplugin.trace.option" );
            if( property != null )
                {
                int parseInt = Integer.parseInt( property );
                debuggingEnabled = parseInt >= 2;
                }
            else
                {
                // webstart
                debuggingEnabled = Boolean.getBoolean( "jnlp.classloader.debug" );
                }
            }
        catch( Throwable t )
            {
            t.printStackTrace();
            System.err.println( "NO LOGGING OF JNLPCACHE AVAILABLE!" );
            }
        }

    private JnlpResponseCache() throws NoClassDefFoundError
        {
        try
            {
            service = (DownloadService)ServiceManager.lookup( "javax.jnlp.DownloadService" );
            // Receives progress for non-jar resources and for loads on the event dispatch thread,
            // so these show no progress window.
            dumyListener = new DownloadServiceListener()
                {
                public void downloadFailed( URL url, String version )
                    {
                    }

                public void progress( URL url, String version, long bytesRead, long bytesTotal, int percent )
                    {
                    }

                public void upgradingArchive( URL url, String version, int index, int total )
                    {
                    }

                public void validating( URL url, String version, long index, long total, int percent )
                    {
                    }
                };
            if( debuggingEnabled )
                {
                System.out.println( "JnlpResponseCache: DownloadService is " + service );
                }
            }
        catch( UnavailableServiceException ex )
            {
            // An unavailable service becomes an Error, which init does not catch, so it reaches
            // the caller of init.
            throw new NoClassDefFoundError( ex.toString() );
            }
        }

    static void init( AsyncProgressListener asyncProgressListener )
        {
        if( debuggingEnabled )
            {
            System.out.println( "JnlpResponseCache: Initializing" );
            }

        // The listener is replaced even when an existing cache is kept below.
        JnlpResponseCache.asyncProgressListener = asyncProgressListener;

        if( ResponseCache.getDefault() == null )
            {
            if( debuggingEnabled )
                {
                System.out.println( "JnlpResponseCache: No default cache, setting instance of JnlpResponseCache" );
                }
            ResponseCache.setDefault( new JnlpResponseCache() );
            }
        else
            {
            // A cache installed by someone else stays in place and this class then loads nothing.
            if( debuggingEnabled )
                {
                System.out.println( "JnlpResponseCache: Using cache instance '" + ResponseCache.getDefault() + "'" );
                }
            }
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheResponse get( URI uri, String rqstMethod, Map<String, List<String>> rqstHeaders ) throws IOException
        {
        // A null result makes the connection fetch from the network, after which put is offered
        // the response.
        if( debuggingEnabled )
            {
            System.out.println( "JnlpResponseCache: Get call for uri:" + uri + ", rqstMethod:" + rqstMethod );
            }
        // never return a cached entry, resources are only loaded in the put method
        return null;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheRequest put( URI uri, URLConnection conn ) throws IOException
        {
        if( debuggingEnabled )
            {
            System.out.println( "JnlpResponseCache: Put call for uri:" + uri );
            }

        // ignore connections that are already connected
        try
            {
            // getRequestProperties throws IllegalStateException once a connection is connected,
            // which serves as the test here.
            conn.getRequestProperties();
            }
        catch( IllegalStateException ex )
            {
            if( debuggingEnabled )
                {
                System.out.println( "JnlpResponseCache: IllegalStateException, already connected" );
                }
            return null;
            }

        // if the connection method is not GET, then ignore the connection
        try
            {
            // Non-HTTP connections fail the cast, and the catch below returns null for them, so
            // only HTTP GET requests are loaded through the service.
            if( !"GET".equals( ((HttpURLConnection)conn).getRequestMethod() ) )
                {
                if( debuggingEnabled )
                    {
                    System.out.println( "JnlpResponseCache: No GET method" );
                    }
                return null;
                }
            }
        catch( Exception e )
            {
            if( debuggingEnabled )
                {
                System.out.println( "JnlpResponseCache: Exception: " + e.toString() );
                }
            return null;
            }

        if( isCalling.get() == null )
            {
            if( debuggingEnabled )
                {
                System.out.println( "JnlpResponseCache: Not calling for this cache" );
                }
            try
                {
                isCalling.set( this );

                final URL url = uri.toURL();

                // a visible progress listener is used only for jar files loaded outside the event dispatch thread
                final boolean showDefault = url.getPath().endsWith( ".jar" ) && !SwingUtilities.isEventDispatchThread();

                // For jar loads the listener stored by init wins, and the service's default
                // progress window is used only when none was stored. E.g. /app/lib.jar on a worker
                // thread with no listener uses the default window, while /app/data.xml uses
                // dumyListener.
                final DownloadServiceListener dsl =
                    showDefault ? (asyncProgressListener != null ? asyncProgressListener
                        : service.getDefaultProgressWindow()) : dumyListener;

                if( debuggingEnabled )
                    {
                    System.out.println( "JnlpResponseCache: Loading resource via service: " + url );
                    }

                // The version is null, so the unversioned resource is requested; the result is not
                // used, and the connection still reads its own response.
                service.loadResource( url, null, dsl );
                }
            finally
                {
                // Cleared in finally so a failed load does not leave this thread marked and
                // skipping every later put.
                isCalling.set( null );
                }
            }

        if( debuggingEnabled )
            {
            System.out.println( "JnlpResponseCache: PUT finished normally" );
            }

        // Returning null means nothing is written into this cache.
        return null;
        }
    }
