package com.inet.shared.plugins.theme.server;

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

/**
 * A resource from a theme.
 */
@InternalApi
public class ThemeResource {

    private URL url;

    private String appKey;

    private ArrayList<ThemeResource> imports = new ArrayList<>();

    private long lastModified;

    /**
     * Passed on unchanged to every imported resource, so a whole import tree shares one priority.
     */
    private int prio;

    /**
     * Create a new resource.
     * 
     * @param appKey the expected appKey for the create CSS resources.
     * @param url the {@link URL}
     */
    public ThemeResource( String appKey, URL url )
    {
        this( 0, appKey, url );
    }

    /**
     * Create a new resource.
     * 
     * @param prio a priority depending on the origin of this resource.
     * @param appKey the expected appKey for the create CSS resources.
     * @param url the {@link URL}
     */
    public ThemeResource( int prio, String appKey, URL url )
    {
        this.prio = prio;
        this.appKey = appKey;
        this.url = url;
        // file: URLs are normalised through the file system so that relative imports resolve
        // against a canonical location.
        if( "file".equals( this.url.getProtocol() ) )
        {
            try
            {
                this.url = IOFunctions.getFile( this.url ).toURI().toURL();
            }
            catch( MalformedURLException | IllegalArgumentException e )
            {
                ThemeEngine.LOGGER.error( e );
            }
        }
        // Imports are resolved recursively while the object is being constructed. A cycle of
        // imports would recurse without end.
        loadImports();
    }

    @SuppressWarnings("null")
    private void loadImports()
    {
        try
        {
            URLConnection urlConnection = url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( inputStream ) );
            String line = null;
            while( (line = bufferedReader.readLine()) != null )
            {
                line = line.trim();
                if( line.length() == 0 )
                {
                    continue;
                }
                // Only lines with a space after the command are parsed, so "@import\"x\"" with no
                // space is ignored. The path must be in double quotes; single-quoted or url()
                // imports are not tracked.
                int index = line.indexOf( ' ' );
                if( index > 0 )
                {
                    String command = line.substring( 0, index );
                    String rest = line.substring( index ).trim();
                    if( command.equalsIgnoreCase( "@import" ) || command.equalsIgnoreCase( "@import-once" ) )
                    {
                        int dstart = rest.indexOf( '"' );
                        int dend = rest.indexOf( '\"', dstart + 1 );
                        if( dstart >= 0 && dend >= 0 )
                        {
                            String path = rest.substring( dstart + 1, dend );
                            URL url = new URL( this.url, path );

                            imports.add( new ThemeResource( getPrio(), appKey, url ) );
                        }
                    }
                }
            }
            bufferedReader.close();
            // For jar entries the entry time is used, because the connection's last-modified time
            // refers to the whole jar.
            if( urlConnection instanceof JarURLConnection )
            {
                lastModified = ((JarURLConnection)urlConnection).getJarEntry().getTime();
            }
            else
            {
                lastModified = urlConnection.getLastModified();
            }
        }
        catch( IOException e )
        {
            ThemeEngine.LOGGER.error( e );
        }
    }

    /**
     * Get an Hash that changes if the resource changed.
     * 
     * @return the Hash
     */
    public long getLastModifiedHash()
    {
        // Not a real hash: a sum of the truncated modification time in seconds, the content
        // length, and the character codes of the file name, plus the hashes of all imports. For
        // example, modified=1700000123456 ms contributes 1700000123 % 100000 = 123.
        long hash = 0;
        long summand = 0;
        String file = url.getFile();
        try
        {
            URLConnection urlConnection = url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            // The stream is read to the end before the metadata is queried.
            while( inputStream.read() != -1 )
            {
                // consume the stream
            }
            inputStream.close();
            long modified = urlConnection.getLastModified();
            long length = urlConnection.getContentLength();
            if( urlConnection instanceof JarURLConnection )
            {
                JarURLConnection jarConnection = (JarURLConnection)urlConnection;
                file = jarConnection.getEntryName();
                modified = jarConnection.getJarEntry().getTime();
            }
            summand = modified / 1000 % 100000;
            summand += length % 100000;
            // A changed timestamp rereads the import list from scratch.
            if( modified != lastModified )
            {
                imports.clear();
                loadImports();
            }
        }
        catch( IOException e )
        {
            // just return the hash for the url connection
        }
        // The file name is summed even when the connection failed, so the value changes if the
        // path changes.
        for( char c : file.toCharArray() )
        {
            summand += c - 32;
        }
        hash += summand;

        for( ThemeResource t : imports )
        {
            hash += t.getLastModifiedHash();
        }
        return hash;
    }

    /**
     * the url of the file
     * 
     * @return the url
     */
    public URL getUrl()
    {
        return url;
    }

    /**
     * The appKey expected for all references.
     * 
     * @return the appKey
     */
    public String getAppKey()
    {
        return appKey;
    }

    /**
     * Get the priority of this resource. This priority is used for the position of the this resource in the final LESS
     * file. higher numbers means a later position in the resource.
     * 
     * @return the priority
     */
    public int getPrio()
    {
        return prio;
    }
}
