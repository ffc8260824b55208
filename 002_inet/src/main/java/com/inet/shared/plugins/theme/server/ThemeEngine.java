package com.inet.shared.plugins.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.cache.HardDiskStoreMap;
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
import java.util.List;
import java.util.Map;

/**
 * Engine to cache compiled themes
 */
@InternalApi
public class ThemeEngine {

    /**
     * LOGGER Logger for generator "Theme"
     */
    static final Logger LOGGER = LogManager.getLogger("Theme");

    /** directory for LESS themes **/
    public static final String THEMES_DIR = "themes";

    /**
     * Names of theme directories that have at least one child. Only filled by initialize(), which
     * adds non-empty directories and removes emptied ones, so it is refreshed on every lookup.
     */
    private HashSet<String> availableThemes = new HashSet<>();

    private final String appKey;

    private final boolean includeBootstrap;

    /**
     * Set by createErrorStream and reset at the start of each compile request; shared by all
     * callers of this engine, so it only describes the most recent call.
     */
    private boolean errorOnLastCompile = false;

    /**
     * Create a new engine.
     * 
     * @param appKey the expected appKey for the createdCSS resources.
     * @param includeBootstrap if the complete bootstrap UI should get included.
     */
    public ThemeEngine( String appKey, boolean includeBootstrap )
    {
        // The appKey is handed to every compile and used as the factory's map key, so a null value
        // is rejected up front.
        if( appKey == null )
        {
            throw new NullPointerException( "An appkey must be provided." );
        }
        this.includeBootstrap = includeBootstrap;
        this.appKey = appKey;
        // Cached CSS expires after 604800 seconds (7 days), or after 5 seconds in debug mode so
        // that edited LESS files are picked up quickly.
        this.compiledThemes.setTimeout( DebugUtils.DEBUG ? 5 : 604800, true );

        Persistence config = Persistence.getInstance();
        ExampleThemeInstaller.installExamples( config.resolve( THEMES_DIR ) );
    }

    /**
     * Rescans the themes directory on every call. Directories that no longer exist in persistence
     * are not removed here, only directories that became empty.
     */
    private synchronized void initialize()
    {

        Persistence config = Persistence.getInstance();
        List<PersistenceEntry> resolve = (List<PersistenceEntry>)(List)config.resolve( THEMES_DIR ).getChildren();
        for( PersistenceEntry themeDir : resolve )
        {
            if( themeDir.getChildren().isEmpty() )
            {
                availableThemes.remove( themeDir.getName() );
            }
            else
            {
                availableThemes.add( themeDir.getName() );
            }

        }
    }

    /**
     * Get a list of all available themes.
     * 
     * @return the theme names, sorted case-insensitively
     */
    public ArrayList<String> getAvailableThemes()
    {
        // The rescan runs first so that themes added since the last call appear in the list.
        initialize();
        ArrayList<String> names = new ArrayList<>();
        names.addAll( availableThemes );
        Collections.sort( names, String.CASE_INSENSITIVE_ORDER );
        return names;
    }

    /**
     * Builds a CSS stylesheet that shows the error text in a fixed red banner above the page. The
     * start and end marker rules let the error CSS be recognised in the output.
     */
    private ByteArrayInputStream createErrorStream( Throwable t ) throws UnsupportedEncodingException
    {
        errorOnLastCompile = true;
        StringBuilder cssContent = new StringBuilder();
        cssContent.append( "#ErrorStartMarker { content: ''; }" );
        cssContent.append( "body:before{ background-color:#faa; display:block; box-sizing:border-box; " );
        cssContent.append( "width:100%; white-space: pre; border-color: #ebb; color: #000; " );
        cssContent.append( "padding: 0.5em; " );
        cssContent.append( "position: fixed; z-index: 100000; " );
        cssContent.append( "content:\"" ); //$NON-NLS-1$
        cssContent.append( "A fatal error occured during compilation of the theme: " );
        // Quotes, line breaks and tabs are rewritten so the message stays valid inside a CSS
        // string. "\a" is the CSS escape for a newline, which the white-space: pre setting then
        // renders. A null message becomes the text "null".
        cssContent.append( String.valueOf( t.getLocalizedMessage() ).replace( "\"", "'" ).replace( "\r", "" ).replace( "\n", "\\a" ).replace( "\t", "    " ) );
        cssContent.append( "\";}" );

        cssContent.append( "#ErrorEndMarker { content: ''; }" );
        byte[] errorContent = cssContent.toString().getBytes( "UTF-8" );
        return new ByteArrayInputStream( errorContent );
    }

    /**
     * Get an inputstream for an compiled theme. A compilation will be done unless a compiled file is present. If the
     * compilation of the theme fails an error stream is generated that will embed the error message.
     * 
     * @param themeName the unique name of the theme
     * @return an inputstream or null if the theme was not found.
     * @throws IOException if somethign goes horribly wrong
     */
    public InputStream getCompiledTheme( String themeName ) throws IOException
    {
        initialize();
        // The flag is cleared before the availability check, so an unknown theme leaves it false.
        errorOnLastCompile = false;
        if( !availableThemes.contains( themeName ) )
        {
            return null;
        }

        // The cache is read before the lock. Two concurrent first requests can therefore both see
        // null and compile the theme twice.
        byte[] theme = compiledThemes.get( themeName );
        // The lock is on the String instance passed in. Equal names held in different String
        // objects do not block each other.
        synchronized( themeName )
        {
            if( theme == null )
            {
                LOGGER.info( "Compiling theme '" + themeName + "'" );
                PersistenceEntry root = Persistence.getInstance().resolve( THEMES_DIR );
                PersistenceEntry app = root.resolve( themeName );
                try
                {
                    long time1 = System.currentTimeMillis();
                    ByteArrayInputStream compiled = new LessGenerator().compileTheme( appKey, app, includeBootstrap );
                    ByteArrayOutputStream cacheStream = new ByteArrayOutputStream();
                    IOFunctions.copyData( compiled, cacheStream );
                    theme = cacheStream.toByteArray();
                    compiledThemes.put( themeName, theme );
                    long time2 = System.currentTimeMillis();
                    LOGGER.info( "Compiled theme '" + themeName + "' in " + (time2 - time1) / 1000 + " seconds" );
                }
                catch( Throwable t )
                {
                    // If something unexpected happen or the compile throws an error, we generate an error stream for
                    // the debugging. Also we log the error. The next try is not cached and this might fail or not
                    // fail.
                    LOGGER.error( "Compiling '" + themeName + "' failed." );
                    LOGGER.error( t );
                    // Any stale entry is dropped so that the next request retries the compile
                    // instead of serving old output.
                    compiledThemes.remove( themeName );
                    // On failure the caller gets error CSS instead of an exception, and the result
                    // is not cached.
                    return createErrorStream( t );
                }
            }
        }
        return theme == null ? null : new ByteArrayInputStream( theme );
    }

    /**
     * Get an compiled CSS for the passed LESS params.
     * 
     * @param themeColors a map of LES parameter and the rgb values
     * @return an compiled CSS based on the passed params or an error stream
     * @throws IOException if an exception conditions occurred
     */
    public InputStream getCompiledThemeColors( Map<String, String> themeColors ) throws IOException
    {
        return getCompiledThemeColors( themeColors, false, false, false );
    }

    /**
     * Get an compiled CSS for the passed LESS params.
     * 
     * @param themeColors a map of LES parameter and the rgb values
     * @param forceRecompile true to compile again even if a cached result exists
     * @param pluginSnippet passed on to the LESS generator
     * @param failOnError if true an exception is thrown if the LESS engine throws an exception
     * @return an compiled CSS based on the passed params or an error stream
     * @throws IOException if an exception conditions occurred
     */
    public InputStream getCompiledThemeColors( Map<String, String> themeColors, boolean forceRecompile, boolean pluginSnippet, boolean failOnError ) throws IOException
    {
        errorOnLastCompile = false;
        // The cache key is the map's toString(), with a suffix if pluginSnippet is set. Two maps with equal
        // entries but a different iteration order produce different keys and are compiled separately.
        String key = pluginSnippet ? themeColors.toString() + "#pluginSnippet" : themeColors.toString();
        byte[] theme = compiledThemes.get( key );
        try (ThreadUtils.Semaphore semaphore = ThreadUtils.getSemaphore( themeColors ))
        {
            synchronized( semaphore )
            {
                // forceRecompile bypasses the cached bytes and overwrites the cache entry with the
                // new result.
                if( theme == null || forceRecompile )
                {
                    LOGGER.info( "Compiling theme '" + themeColors + "'" );
                    try
                    {
                        long time1 = System.currentTimeMillis();
                        ByteArrayInputStream compiled = new LessGenerator().compileThemeColors( appKey, themeColors, includeBootstrap, pluginSnippet );
                        ByteArrayOutputStream cacheStream = new ByteArrayOutputStream();
                        IOFunctions.copyData( compiled, cacheStream );
                        theme = cacheStream.toByteArray();
                        compiledThemes.put( key, theme );
                        long time2 = System.currentTimeMillis();
                        LOGGER.info( "Compiled theme '" + key + "' in " + (time2 - time1) / 1000 + " seconds" );
                    }
                    catch( Throwable t )
                    {
                        // If something unexpected happen or the compile throws an error, we generate an error stream
                        // for the debugging. Also we log the error. The next try is not cached and this might fail or
                        // not fail.
                        LOGGER.error( "Compiling '" + key + "' failed." );
                        LOGGER.error( t );
                        compiledThemes.remove( key );
                        // With failOnError the error flag is still set to false, because
                        // createErrorStream is never reached.
                        if( failOnError )
                        {
                            throw new IOException( t );
                        }
                        else
                        {
                            return createErrorStream( t );
                        }
                    }
                }
            }
        }
        return theme == null ? null : new ByteArrayInputStream( theme );
    }

    /**
     * Get a map of all available corporate design variables.
     * 
     * @return the map of the default variables, or null on error
     */
    public HashMap<String, String> getDefaultColors()
    {
        try
        {
            // The variables are parsed from the bundled corporatedesign_basic.less file. If the
            // resource is missing, codesUrl is null; the resulting exception is logged and null is
            // returned.
            URL codesUrl = getClass().getClassLoader().getResource( "com/inet/shared/plugins/theme/server/less/corporatedesign_basic.less" );
            URLConnection connection = codesUrl.openConnection();
            InputStream inputStream = connection.getInputStream();
            byte[] cssByte = LessGenerator.getDataFromInputStream( inputStream );

            String[] lines = new String( cssByte ).split( "\r?\n" );
            HashMap<String, String> colors = new HashMap<String, String>();

            for( String line : lines )
            {
                // Only lines that start with "@" and contain both ':' and ';' count as variable
                // declarations. Comment lines and rules are skipped.
                if( line.length() > 0 && line.indexOf( ':' ) > 0 && line.indexOf( ';' ) > 0 && line.startsWith( "@" ) )
                {
                    line = line.trim();
                    if( line.endsWith( ";" ) )
                    {
                        line = line.substring( 0, line.length() - 1 );
                    }
                    // Only @font-size loses its px unit, so "@font-size: 14px;" yields key
                    // "@font-size" and value "14". Keys keep their leading "@".
                    if( line.endsWith( "px" ) && line.startsWith( "@font-size:" ) )
                    {
                        line = line.substring( 0, line.length() - 2 );
                    }
                    int index = line.indexOf( ':' );
                    String key = line.substring( 0, index ).trim();
                    String value = line.substring( index + 1 ).trim();
                    colors.put( key, value );
                }
            }
            return colors;
        }
        catch( Throwable t )
        {
            LOGGER.error( t );
        }
        return null;
    }

    /**
     * Is {@link #getCompiledThemeColors(Map)} returned an error stream instead of the compiled CSS.
     * 
     * @return true on error
     */
    public boolean isErrorOnLastCompile()
    {
        return errorOnLastCompile;
    }

    /**
     * Cache compiled theme
     */
    private HardDiskStoreMap<String, byte[]> compiledThemes = new HardDiskStoreMap<String, byte[]>();
}
