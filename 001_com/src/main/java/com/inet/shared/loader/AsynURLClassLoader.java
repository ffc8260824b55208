package com.inet.shared.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Class loader for a client whose jars lie under a base URL. A list resource names the jars and the packages that each
 * holds. The preloaded jars are downloaded in the background as soon as the base URL is set, each reported to the
 * listener; the other jars are downloaded when a class of one of their packages is first asked for.
 */
public class AsynURLClassLoader extends URLClassLoader
    {
    /**
     * Can be null; every call on it below is guarded by a null check.
     */
    private final AsyncProgressListener listener;

    /**
     * The jar name for each package of the list resource.
     */
    private final Map<String, String> jarOfPackage = new HashMap<String, String>();

    /**
     * The URLs of the jars that are downloaded and added to this loader.
     */
    private final Set<URL> loaded = new HashSet<URL>();

    /**
     * Only decides whether downloads and failed preloads are printed; it never changes what is
     * loaded.
     */
    private boolean debug;

    private ArrayList<String> preLoadedJarFiles = new ArrayList<String>();

    /**
     * Volatile because it is written by the caller's thread and read by the preload thread and by
     * class-loading threads.
     */
    private volatile URL baseURL;

    /**
     * Creates a loader for the jars named in the list resource.
     *
     * @param listResource the resource path of the list: one line for each jar, <code>jar name=package, package</code>
     * @param listener the listener for the downloads, can be null
     */
    public AsynURLClassLoader( String listResource, AsyncProgressListener listener )
        {
        // Starts with no URLs; each jar is added by loadJar once it is fully downloaded. The
        // parent is asked first, so a class it can find never causes a download.
        super( new URL[0], AsynURLClassLoader.class.getClassLoader() );
        this.listener = listener;
        Properties list = new Properties();
        try( InputStream in = AsynURLClassLoader.class.getResourceAsStream( listResource ) )
            {
            if( in == null )
                {
                throw new IllegalArgumentException( "Missing resource " + listResource );
                }
            list.load( in );
            }
        catch( IOException ex )
            {
            throw new IllegalArgumentException( ex );
            }
        // If two jars list the same package, the jar handled last by this loop wins; the order of
        // stringPropertyNames is not defined.
        for( String jar : list.stringPropertyNames() )
            {
            // Example: "client.jar=com.a, com.b" maps "com.a" and "com.b" to "client.jar". An
            // empty entry such as in "a,,b" maps "", the default package.
            for( String pkg : list.getProperty( jar ).split( "," ) )
                {
                jarOfPackage.put( pkg.trim(), jar );
                }
            }
        try
            {
            JnlpResponseCache.init( listener );
            }
        catch( NoClassDefFoundError ex )
            {
            // not started by Java Web Start: the jars are downloaded without its cache
            }
        }

    /**
     * Sets whether the downloads are printed to System.out.
     *
     * @param debug true to print them
     */
    public void setDebug( boolean debug )
        {
        this.debug = debug;
        }

    /**
     * Sets the jars that are downloaded in the background when the base URL is set.
     *
     * @param preLoadedJarFiles the jar names, relative to the base URL
     */
    public void setPreLoadedJarFiles( ArrayList<String> preLoadedJarFiles )
        {
        // Copied so that later changes to the caller's list do not reach a preload.
        this.preLoadedJarFiles = new ArrayList<String>( preLoadedJarFiles );
        }

    /**
     * Sets the URL that the jar names are resolved against and starts the download of the preloaded jars.
     *
     * @param baseURL the base URL, null if there is none; then no jar can be loaded
     */
    public void setBaseURL( final URL baseURL )
        {
        this.baseURL = baseURL;
        if( baseURL == null )
            {
            return;
            }
        // The list is taken now; a later setPreLoadedJarFiles call does not change this preload.
        // Each non-null base URL starts a new thread; jars already loaded are skipped by loadJar.
        final ArrayList<String> jars = preLoadedJarFiles;
        Thread thread = new Thread( new Runnable()
            {
            @Override
            public void run()
                {
                if( listener != null )
                    {
                    listener.totalFiles( jars.size() );
                    }
                for( String jar : jars )
                    {
                    try
                        {
                        // Resolved like a relative link: with a base ending in '/' the jar name is
                        // appended, otherwise it replaces the last path segment.
                        loadJar( new URL( baseURL, jar ) );
                        }
                    catch( IOException ex )
                        {
                        // A failed preload is only skipped; loadJar records no failed URL, so
                        // findClass tries the jar again when one of its classes is needed.
                        if( debug )
                            {
                            ex.printStackTrace();
                            }
                        }
                    }
                if( listener != null )
                    {
                    listener.allPreloadedFilesFinished();
                    }
                }
            }, "AsynURLClassLoader preload" );
        // Daemon, so an unfinished preload does not keep the JVM running.
        thread.setDaemon( true );
        thread.start();
        }

    /**
     * Makes this loader the context class loader of the current thread.
     */
    public void setContextClassLoader()
        {
        Thread.currentThread().setContextClassLoader( this );
        }

    /**
     * Downloads the jar of the class's package, if the list names one and it is not loaded yet, and then looks for the
     * class in the loaded jars.
     */
    @Override
    protected Class<?> findClass( String name ) throws ClassNotFoundException
        {
        // Read once, so the null check and the use below see the same URL.
        URL base = baseURL;
        // The package is everything before the last dot: "com.a.B" and "com.a.B$C" give "com.a". A
        // name without a dot gives "" through Math.max.
        String jar = jarOfPackage.get( name.substring( 0, Math.max( 0, name.lastIndexOf( '.' ) ) ) );
        if( jar != null && base != null )
            {
            try
                {
                loadJar( new URL( base, jar ) );
                }
            catch( IOException ex )
                {
                throw new ClassNotFoundException( name, ex );
                }
            }
        // Also reached when no jar is listed for the package or no base URL is set; then only the
        // jars added so far are searched.
        return super.findClass( name );
        }

    /**
     * Downloads a jar into a temporary file and adds it to this loader, unless it is loaded already.
     *
     * @param url the URL of the jar
     * @throws IOException if the download fails
     */
    private synchronized void loadJar( URL url ) throws IOException
        {
        if( loaded.contains( url ) )
            {
            return;
            }
        if( debug )
            {
            System.out.println( "AsynURLClassLoader: loading " + url );
            }
        if( listener != null )
            {
            listener.downloadStarted( url );
            }
        // Removed at JVM exit while in use, and at once if the download fails.
        File file = File.createTempFile( "client", ".jar" );
        file.deleteOnExit();
        try
            {
            URLConnection conn = url.openConnection();
            // -1 if the server sends no length; the percent is then -1 as well.
            long total = conn.getContentLengthLong();
            long read = 0;
            try( InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream( file ) )
                {
                byte[] buffer = new byte[8192];
                for( int count; (count = in.read( buffer )) > 0; )
                    {
                    out.write( buffer, 0, count );
                    read += count;
                    if( listener != null )
                        {
                        // Computed in long, so large jars do not overflow. Example: 4096 of 8192
                        // bytes gives 50.
                        listener.progress( url, null, read, total, total > 0 ? (int)(read * 100 / total) : -1 );
                        }
                    }
                }
            }
        catch( IOException ex )
            {
            file.delete();
            if( listener != null )
                {
                listener.downloadFailed( url, null );
                }
            throw ex;
            }
        // Added only after the stream is closed, so the loader never sees a partial jar. The URL
        // is recorded only on success.
        addURL( file.toURI().toURL() );
        loaded.add( url );
        if( listener != null )
            {
            listener.downloadFinished( url );
            }
        }
    }
