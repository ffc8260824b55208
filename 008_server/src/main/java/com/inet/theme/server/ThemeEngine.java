package com.inet.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.cache.HardDiskStoreMap;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.util.DebugUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Compiles themes with LESS. One instance should be created per application key that needs to be provided with themes.
 * The themes are automatically cached for a certain period of time.
 * 
 */
@InternalApi
public class ThemeEngine
{

    /**
     * The theme directory That contains all theme definitions
     */
    public final static String             THEMES_DIR     = "themes";

    /**
     * Shared with LessGenerator and ThemeResource, so every theme message goes to one log
     * category.
     */
    static final Logger                    LOG            = LogManager.getLogger( "Theme" );

    private HashSet<String>                themeNames     = new HashSet<>();

    private final String                   appKey;

    private final boolean                  includeBootstrap;

    private boolean                        errorOnLastCompile      = false;

    /**
     * One cache holds both theme names and colorMap.toString() keys, so a theme name equal to some
     * map's string form would share an entry.
     */
    private HardDiskStoreMap<String, byte[]> cache          = new HardDiskStoreMap<>();

    /**
     * Create a new instance of the theme engine.
     * 
     * @param appKey the application key that is used to allow only certain application resources. An appKey must be provided as otherwise no resources can be
     *            allowed.
     * @param includeBootstrap true means all of the default styles are compiled into the stylesheet, false means they are only imported as reference
     */
    public ThemeEngine( String appKey, boolean includeBootstrap )
    {
        if( appKey == null )
        {
            throw new NullPointerException( "An appkey must be provided." );
        }
        this.includeBootstrap = includeBootstrap;
        this.appKey = appKey;
        //cache all themes for 5 seconds in debug mode, 1 week otherwise.
        int cacheTimeInSeconds = DebugUtils.DEBUG ? 5 : 7 * 24 * 3600;
        cache.setTimeout( cacheTimeInSeconds, true );
        ExampleThemeInstaller.installAll( Persistence.getInstance().resolve( THEMES_DIR ) );
    }

    private synchronized void loadThemeNames()
    {
        // Only folders with at least one child count as themes, so empty folders are never
        // offered.
        Set<String> names = Persistence.getInstance().resolve( THEMES_DIR ).getChildren().stream().filter( pe -> !pe.getChildren().isEmpty() ).map( PersistenceEntry::getName ).collect( Collectors.toSet() );
        themeNames.clear();
        themeNames.addAll( names );
    }

    /**
     * @return the set of the available useable theme names, sorted by name
     */
    public ArrayList<String> getAvailableThemes()
    {
        loadThemeNames();
        ArrayList<String> themeNamesArray = new ArrayList<>();
        synchronized (this)
        {
            themeNamesArray.addAll( themeNames );
        }
        Collections.sort( themeNamesArray, String.CASE_INSENSITIVE_ORDER );

        return themeNamesArray;
    }

    /**
     * Builds CSS that shows the error message as a red banner before the page body. The start and
     * end markers let a client find the error block. Quotes become apostrophes and newlines become
     * the CSS escape \a, so the message cannot end the content string early. Calling this also
     * sets the error flag.
     */
    private ByteArrayInputStream createErrorStream( Throwable t ) throws UnsupportedEncodingException
    {
        errorOnLastCompile = true;
        StringBuilder sbErrorCSS = new StringBuilder();
        sbErrorCSS.append( "#ErrorStartMarker { content: ''; }" );
        sbErrorCSS.append( "body{ display:flex; flex-direction: column; } body:before{ background-color:#faa; display:block; box-sizing:border-box; width:100%; " ); //$NON-NLS-1$ //$NON-NLS-2$
        sbErrorCSS.append(
                          "white-space: pre-line; border-color: #ebb; color: #000; padding: 0.5em; z-index: 100000; content:\"" ); //$NON-NLS-1$
        sbErrorCSS.append( "A fatal error occured during compilation of the theme: " ); //$NON-NLS-1$
        sbErrorCSS.append( Objects
                                  .requireNonNullElse( t.getLocalizedMessage(),
                                                       "" )
                                  .replace( "\"", "\'" )
                                  .replace( "\r", "" )
                                  .replace( "\n", "\\a" )
                                  .replace( "\t", "    " ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        sbErrorCSS.append( "\";}" ); //$NON-NLS-1$
        sbErrorCSS.append( "#ErrorEndMarker { content: ''; }" );
        byte[] errorData = sbErrorCSS.toString().getBytes( "UTF-8" ); //$NON-NLS-1$
        ByteArrayInputStream errorStream = new ByteArrayInputStream( errorData );
        return errorStream;
    }

    /**
     * get the stream of the compiled theme
     * 
     * @param name the name of the theme folder
     * @return the stream with the compiled css theme
     * @throws IOException failed reading the theme
     */
    public InputStream getCompiledTheme( String name ) throws IOException
    {
        // Unknown names return null before any compile, so only existing theme folders can be
        // compiled or cached.
        loadThemeNames();
        errorOnLastCompile = false;
        boolean known;
        synchronized (this)
        {
            known = themeNames.contains( name );
        }
        if( !known )
        {
            return null;
        }

        byte[] data = cache.get( name );
        // Locks on the name string instance from the caller, so two threads serialize here only
        // when they pass the same object. data was read before the lock, so a concurrent caller
        // can still compile twice.
        synchronized (name)
        {
            if( data == null )
            {
                LOG.info( "Compiling theme '" + name + "'" );
                PersistenceEntry entry = Persistence.getInstance().resolve( THEMES_DIR ).resolve( name );
                try
                {
                    long themeCompiledStart = System.currentTimeMillis();
                    LessGenerator lessGenerator = new LessGenerator();
                    InputStream compiledTheme = lessGenerator.compileTheme( appKey, entry, includeBootstrap );
                    //store in cache
                    FastByteArrayOutputStream baos = new FastByteArrayOutputStream();
                    // The stream is copied into bytes so the cached copy can be served many times;
                    // each call returns a new stream over the same array.
                    IOFunctions.copyData( compiledTheme, baos );

                    data = baos.toByteArray();
                    cache.put( name, data );

                    long themeCompiledEnd = System.currentTimeMillis();
                    long timeNeeded = ( themeCompiledEnd - themeCompiledStart ) / 1000;

                    LOG.info( "Compiled theme '" + name + "' in " + timeNeeded + " seconds" );
                }
                catch( Throwable e )
                {
                    LOG.error( "Compiling '" + name + "' failed.\n", e );
                    // On failure the entry is removed and an error CSS stream is returned in place
                    // of an exception.
                    cache.remove( name );
                    return createErrorStream( e );
                }
            }
        }
        return data == null ? null : new FastByteArrayInputStream( data );
    }

    /**
     * get the stream if theme colors.
     * 
     * @param colorMap Map to get theme colors and their value.
     * @return the stream with the compiled css theme colors
     * @throws IOException failed reading the theme
     */
    public InputStream getCompiledThemeColors( Map<String, String> colorMap ) throws IOException
    {
        return getCompiledThemeColors( colorMap, false, false, false );
    }

    /**
     * get the stream if theme colors
     * 
     * @param colorMap A map containing the theme colors.
     * @param forceRecompile If true the cache will be ignored.
     * @param pluginSnippet true if it is a plugin. Do not include the default styles in that case.
     * @param failOnError If true an IOException will be thrown when compilation fails, otherwise an error stream will be generated to notify the user in the theme itself.
     * @return the stream with the compiled css theme colors
     * @throws IOException failed reading the theme
     */
    public InputStream getCompiledThemeColors( Map<String, String> colorMap, boolean forceRecompile, boolean pluginSnippet, boolean failOnError )
            throws IOException
    {
        errorOnLastCompile = false;
        // Cache key is the map's string form, with a suffix if pluginSnippet is set, so maps whose
        // entries iterate in different orders produce different keys.
        String key = pluginSnippet ? colorMap.toString() + "#pluginSnippet" : colorMap.toString();
        byte[] data = cache.get( key );
        // Serializes compiles of the same colorMap, presumably so the first finished result is
        // reused; forceRecompile still compiles each time.
        try (ThreadUtils.Semaphore sem = ThreadUtils.getSemaphore( colorMap ))
        {
            synchronized (sem)
            {
                if( data == null || forceRecompile )
                {
                    LOG.info( "Compiling theme '" + colorMap + "'" );

                    try
                    {
                        long themeCompiledStart = System.currentTimeMillis();
                        LessGenerator lessGenerator = new LessGenerator();
                        InputStream compiledTheme = lessGenerator.compileThemeColors( appKey, colorMap, includeBootstrap, pluginSnippet );
                        // store in cache
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        IOFunctions.copyData( compiledTheme, baos );

                        data = baos.toByteArray();
                        cache.put( key, data );

                        long themeCompiledEnd = System.currentTimeMillis();
                        long timeNeeded = ( themeCompiledEnd - themeCompiledStart ) / 1000;

                        LOG.info( "Compiled theme '" + key + "' in " + timeNeeded + " seconds" );
                    }
                    catch( Throwable e )
                    {
                        LOG.error( "Compiling '" + key + "' failed." );
                        LOG.error( e );
                        cache.remove( key );
                        // With failOnError the caller receives an IOException; otherwise the error
                        // is shown in the CSS itself.
                        if( failOnError )
                        {
                            throw new IOException( e );
                        }

                        return createErrorStream( e );
                    }
                }
            }
        }
        return data == null ? null : new ByteArrayInputStream( data );
    }

    /**
     * @return The default color variables and color values or null on error.
     */
    public HashMap<String, String> getDefaultColors()
    {
        try
        {
            ClassLoader classLoader = getClass().getClassLoader();
            if( classLoader == null )
            {
                LOG.error( "classLoader is null in public HashMap<String, String> getDefaultColors()" );
                return null;
            }
            URL urlDefaultTheme = classLoader.getResource( "com/inet/theme/server/less/default_theme.less" );
            if( urlDefaultTheme == null )
            {
                LOG.error( "URL of default theme resource is null" );
                return null;
            }
            URLConnection urlConnection = urlDefaultTheme.openConnection();
            InputStream input = urlConnection.getInputStream();

            byte[] byteData = LessGenerator.getDataFromInputStream( input );
            // Decoded with the platform default charset, not UTF-8.
            String str = new String( byteData );
            String[] content = str.split( "\r?\n" );
            // get official color variables and color values from default_theme.less
            HashMap<String, String> result = new HashMap<>();
            // avoid none color stuff and take the rest
            for( String entry : content )
            {
                // The line must start with @ and contain both ':' and ';', so mixins and rules are
                // skipped.
                if( entry.length() > 0 && entry.indexOf( ':' ) > 0 && entry.indexOf( ';' ) > 0 && entry.startsWith( "@" ) )
                {
                    String trimedLine = entry.trim();
                    // get rid of the ';'
                    if( trimedLine.endsWith( ";" ) )
                    {
                        trimedLine = trimedLine.substring( 0, trimedLine.length() - 1 );
                    }

                    if(    trimedLine.endsWith( "px" )
                        && trimedLine.startsWith( "@font-size:" ) )
                    {
                        trimedLine = trimedLine.substring( 0, trimedLine.length() - 2 );
                    }

                    int index = trimedLine.indexOf( ':' );
                    result.put( trimedLine.substring( 0, index ).trim(), trimedLine.substring( index + 1 ).trim() );
                }
            }
            return result;
        }
        catch( Throwable t )
        {
            LOG.error( t );
        }
        return null;
    }

    /**
     * @return true if the last compile process threw errors.
     */
    public boolean isErrorOnLastCompile()
    {
        return errorOnLastCompile;
    }
}
