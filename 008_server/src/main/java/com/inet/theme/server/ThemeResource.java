package com.inet.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.IOFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.annotation.SuppressFBWarnings;

/**
 * The server side theme resources for the theme vendor.
 */
@InternalApi
public class ThemeResource
{

    private URL                  url;

    private String               appKey;

    private ArrayList<ThemeResource> children = new ArrayList<>();

    private long                 lastModified;

    private int                  prio;

    /**
     * Create a theme resource with the default priority.
     * 
     * @param appKey can be null if the resource shall be used by all applications or a specific application key
     * @param url of the resource to load
     */
    public ThemeResource( String appKey, URL url )
    {
        this( 10, appKey, url );
    }

    /**
     * Create a theme resource with the specified priority. Smaller numbers will be prioritized. The default priority
     * is 10
     * 
     * @param prio smaller numbers will be prioritized. The default priority is 10
     * @param appKey can be null if the resource shall be used by all applications or a specific application key
     * @param url of the resource to load
     */
    public ThemeResource( int prio, String appKey, URL url )
    {
        // Default priority is 10. Children parsed from @import lines inherit this priority and app
        // key.
        this.prio = prio;
        this.appKey = appKey;
        this.url = url;
        //file URLs are converted via the file's URI
        if( "file".equals( this.url.getProtocol() ) )
        {
            try
            {
                this.url = IOFunctions.getFile( this.url ).toURI().toURL();
            }
            catch( MalformedURLException mue )
            {
                ThemeEngine.LOG.error( mue );
            }
            catch( IllegalArgumentException arg )
            {
                ThemeEngine.LOG.error( arg );
            }
        }

        parseImports();
    }

    /**
     * Reads the imports of the resource as child resources and remembers the last modification time.
     */
    @SuppressFBWarnings(value="URLCONNECTION_SSRF_FD", justification="Only reosources form jar files are loaded" )
    private void parseImports()
    {
        try
        {
            URLConnection uc = url.openConnection();
            BufferedReader reader = new BufferedReader( new InputStreamReader( uc.getInputStream() ) );
            String line = null;
            while( ( line = reader.readLine() ) != null )
            {
                line = line.trim();
                if( line.length() == 0 )
                {
                    continue;
                }
                int i = line.indexOf( ' ' );
                if( i > 0 )
                {
                    String sCmd = line.substring( 0, i );
                    String sArg = line.substring( i ).trim();
                    if( sCmd.equalsIgnoreCase( "@import" ) || sCmd.equalsIgnoreCase( "@import-once" ) ) //$NON-NLS-1$
                    {
                        int start = sArg.indexOf( '"' );
                        int end = sArg.indexOf( '"', start + 1 );
                        if( start >= 0 && end >= 0 )
                        {
                            sArg = sArg.substring( start + 1, end );
                            URL url = new URL( this.url, sArg );
                            children.add( new  ThemeResource(getPrio(), appKey, url ) );
                        }
                    }
                }
            }
            reader.close();
            // For jar entries the entry time is used, because the connection's last-modified
            // refers to the jar.
            if( uc instanceof JarURLConnection )
            {
                lastModified = ( (JarURLConnection)uc ).getJarEntry().getTime();
            }
            else
            {
                lastModified = uc.getLastModified();
            }
        }
        catch( IOException e )
        {
            ThemeEngine.LOG.error( e );
        }
    }

    /**
     * Gets a hash for the file by combining the time, length of the files
     * 
     * @return a hash for the file
     */
    @SuppressFBWarnings(value="URLCONNECTION_SSRF_FD", justification="Only reosources form jar files are loaded" )
    public long getLastModifiedHash()
    {
        long hash = 0;
        long contentFeatures = 0;
        String fileName = url.getFile();
        try
        {
            URLConnection conn = url.openConnection();
            InputStream is = conn.getInputStream();

            // The stream is drained fully before metadata is read; the content itself is
            // discarded.
            while( is.read() != -1 )
            {
            }
            is.close();

            long aTime = conn.getLastModified();
            long sz = conn.getContentLength();
            if( conn instanceof JarURLConnection )
            {
                JarURLConnection jc = (JarURLConnection)conn;
                fileName = jc.getEntryName();
                aTime = jc.getJarEntry().getTime();
            }
            contentFeatures = aTime / 1000 % 100000;
            contentFeatures += sz % 100000;
           
            if( aTime != lastModified )
            {
                children.clear();
                parseImports();
            }
        }
        catch( IOException e )
        {
        }
        char[] charArray = fileName.toCharArray();
        
        for( char c : charArray )
        {
        	contentFeatures += ( c - ' ' );
        }
        
        hash += contentFeatures;
        

        for( ThemeResource resource :  children )
        {
            hash += resource.getLastModifiedHash();
        }

        return hash;
    }

    /**
     * 
     * @return URL which resource is going to be loaded
     */
    public URL getUrl()
    {
        return url;
    }

    /**
     * Application key, that can be null if the resource shall be used for all applications
     * 
     * @return An application key, can be null
     */
    public String getAppKey()
    {
        return appKey;
    }

    /**
     * Smaller numbers will be prioritized. The default priority is 10
     * 
     * @return the priority
     */
    public int getPrio()
    {
        return prio;
    }

}
