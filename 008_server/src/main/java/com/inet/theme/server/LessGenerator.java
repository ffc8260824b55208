package com.inet.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.json.Json;
import com.inet.lib.less.Less;
import com.inet.lib.less.ReaderFactory;
import com.inet.lib.util.DebugUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.ServerPluginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@InternalApi
public class LessGenerator
{

    /**
     * Compiles the accumulated import list against the default theme file's URL, so relative
     * imports in the text resolve next to that resource. Output is compressed unless debug mode is
     * on, which keeps the served CSS readable while debugging.
     */
    private void compileDefaults( StringBuilder less, StringBuilder result ) throws MalformedURLException
    {
        Map<String, String> options = Collections.singletonMap( "compress", Boolean.toString( !DebugUtils.DEBUG ) );
        
        ClassLoader classLoader = getClass().getClassLoader();
        if(classLoader == null)
        {
            throw new IllegalArgumentException( "ClassLoader must not be null" );
        }
        // If the resource is absent, url is null and is passed to the compiler as such; no check
        // happens here.
        URL url = classLoader.getResource( "com/inet/theme/server/less/default_theme.less" );
        ReaderFactory readerFactory = new ReaderFactory();
        result.append( Less.compile( url, less.toString(), options, readerFactory ) );
    }

    /**
     * Compiles the theme from the persistence, with the provided theme files and the default theme if present
     * 
     * @param appKey the application key
     * @param themeEntry the persistence entry that points to the theme folder
     * @param includeBootstrap true means all of the default styles are compiled into the stylesheet, false means they
     *            are only imported as reference
     * @return the compiled theme as stream
     * @throws IOException failed compiling the theme
     */
    public InputStream compileTheme( String appKey, PersistenceEntry themeEntry, boolean includeBootstrap ) throws IOException
    {
        StringBuilder less = new StringBuilder();
        ClassLoader classLoader = getClass().getClassLoader();
        if( classLoader == null )
        {
            throw new IllegalArgumentException( "ClassLoader must not be null" );
        }
        // Default styles come first and, when bootstrap is not included, are imported only as
        // reference. Their mixins and variables stay usable, but their rules are not emitted.
        appendImport( less, classLoader.getResource( "com/inet/theme/server/less/default_styles.less" ), !includeBootstrap );
        appendImport( less, classLoader.getResource( "com/inet/theme/server/less/default_theme.less" ) );
        appendImport( less, classLoader.getResource( "com/inet/theme/server/less/default_variables.less" ) );
        //add server side ui resources
        List<ThemeResource> themeResources = ServerPluginManager.getInstance().get( ThemeResource.class );
        // Sorts ascending by priority, so smaller numbers are imported earlier. Later imports
        // override earlier LESS variables, so a higher number wins on conflicts.
        Collections.sort( themeResources, new Comparator<ThemeResource>()
        {
            public int compareByPrio( ThemeResource o1, ThemeResource o2 )
            {
                // Plain subtraction can overflow for priorities far apart in sign, for example
                // Integer.MIN_VALUE against 1.
                return o1.getPrio() - o2.getPrio();
            }

            @Override
            public int compare( ThemeResource arg0, ThemeResource arg1 )
            {
                return compareByPrio( arg0, arg1 );
            }
        } );
        for( ThemeResource themeResource : themeResources )
        {
            // A resource with a null app key applies to every application; otherwise it must match
            // this engine's key exactly.
            if( themeResource.getAppKey() == null || themeResource.getAppKey().equals( appKey ) )
            {
                appendImport( less, themeResource.getUrl() );
            }
        }
        StringBuilder themeFiles = new StringBuilder();
        // Theme files are read into a separate buffer because where they go depends on the mode.
        // LESS text must be compiled together with the defaults, while pure CSS is appended after
        // compilation untouched.
        boolean cssFilesFound = readThemeFiles( themeEntry, themeFiles );
        if( !cssFilesFound )
        {
            //LESS mode only. Append the less-files to the less string.
            less.append( themeFiles );
        }
        //Create and compile str (string) with the pure less files.
        StringBuilder str = new StringBuilder();
        // Compilation happens even in CSS mode, so the defaults and plugin resources are always
        // present in the output.
        compileDefaults(less, str);
        if(cssFilesFound)
        {
            //CSS mode only. Append all css files to our result string.
            str.append( "\n" );
            str.append( themeFiles );
        }

        //append the theme identifier
        String name = themeEntry.getName();
        str.append( "\n" );
        str.append( "themeidentifier {\n" );
        str.append( "   display: none;\n" );
        str.append( "   background-image: url(data:image/gif;base64," ).append( Base64.getEncoder().encodeToString( name.getBytes( StandardCharsets.UTF_8) ) ).append( ");\n" );
        str.append( "}\n" );

        return new FastByteArrayInputStream( str.toString().getBytes( "UTF-8" ) );
    }

    private static void appendImport( StringBuilder less, URL url )
    {
        appendImport( less, url, false );
    }

    private static void appendImport( StringBuilder less, URL url, boolean asReference )
    {
        less.append( "@import " );
        List<String> options = new ArrayList<>();
        if( asReference )
        {
            options.add( "reference" );
        }
        if( url != null )
        {
            String lowerCaseUrl = url.toString().toLowerCase();
            if( lowerCaseUrl.endsWith( ".css" ) )
            {
                options.add( "css" );
                options.add( "inline" );
            }
        }
        if( !options.isEmpty() )
        {
            less.append( "(" );
            for( int i = 0; i < options.size(); i++ )
            {
                if( i > 0 )
                {
                    less.append( "," );
                }
                less.append( options.get( i ) );
            }
            less.append( ") " );
        }
        less.append( "url(\"" );
        less.append( url );
        less.append( "\");\r\n" );
    }

    /**
     * Compiles the theme with the provided theme colors
     * 
     * @param appKey the application key
     * @param colorMap the colors and their value
     * @param includeBootstrap true means all of the default styles are compiled into the stylesheet, false means they
     *            are only imported as reference
     * @return the compiled theme as stream
     * @throws IOException failed compiling the theme
     */
    public InputStream compileThemeColors( String appKey, HashMap<String, String> colorMap, boolean includeBootstrap ) throws IOException
    {
        return compileThemeColors( appKey, colorMap, includeBootstrap, false );
    }

    /**
     * Compiles the theme with the provided theme colors
     * 
     * @param appKey the application key
     * @param colorMap the colors and their value
     * @param includeBootstrap true means all of the default styles are compiled into the stylesheet, false means they
     *            are only imported as reference
     * @param pluginSnippet true if it is a plugin. Do not include the default styles in that case.
     * @return the compiled theme as stream
     * @throws IOException failed compiling the theme
     */
    public InputStream compileThemeColors( String appKey, Map<String, String> colorMap, boolean includeBootstrap, boolean pluginSnippet ) throws IOException
    {
        StringBuilder less = new StringBuilder();

        //add server side ui resources
        LinkedHashMap<URL, Boolean> lessUrls = new LinkedHashMap<>();
        ClassLoader classLoader = getClass().getClassLoader();
        if( classLoader == null )
        {
            throw new IllegalArgumentException( "ClassLoader must not be null" );
        }
        if( !pluginSnippet )
        {
            lessUrls.put( classLoader.getResource( "com/inet/theme/server/less/default_styles.less" ), !includeBootstrap );
        }
        lessUrls.put( classLoader.getResource( "com/inet/theme/server/less/default_theme.less" ), Boolean.FALSE );
        lessUrls.put( classLoader.getResource( "com/inet/theme/server/less/default_variables.less" ), Boolean.FALSE );
        List<ThemeResource> themeResources = ServerPluginManager.getInstance().get( ThemeResource.class );
        Collections.sort( themeResources, new Comparator<ThemeResource>()
        {
            public int compareByPrio( ThemeResource o1, ThemeResource o2 )
            {
                return o1.getPrio() - o2.getPrio();
            }

            @Override
            public int compare( ThemeResource arg0, ThemeResource arg1 )
            {
                return compareByPrio( arg0, arg1 );
            }
        } );
        for( ThemeResource themeResource : themeResources )
        {
            if( themeResource.getAppKey() == null || themeResource.getAppKey().equals( appKey ) )
            {
                lessUrls.put( themeResource.getUrl(), Boolean.FALSE );
            }
        }

        //compose the less-string

        //create information what is served to make debugging easier
        less.append( "/**********************************************************/\r\n" ); //$NON-NLS-1$
        less.append( "/* SERVING FILES:                                         */\r\n" ); //$NON-NLS-1$
        for( URL resource : lessUrls.keySet() )
        {
            less.append( "/* " + fileName( resource ) + " */\r\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        less.append( "/**********************************************************/\r\n\r\n\r\n" ); //$NON-NLS-1$

        for( URL resource : lessUrls.keySet() )
        {
            less.append( "/**********************************************************/\r\n" ); //$NON-NLS-1$
            less.append( "/* " + fileName( resource ) + " */\r\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            less.append( "/**********************************************************/\r\n" ); //$NON-NLS-1$
            appendImport( less, resource, lessUrls.get( resource ) );
        }
        //append all colors
        for( Map.Entry<String, String> entry : colorMap.entrySet() )
        {
            less.append( "\r\n" ); //$NON-NLS-1$
            less.append( entry.getKey() );
            less.append( ": " ); //$NON-NLS-1$
            less.append( entry.getValue() );
            less.append( ";" ); //$NON-NLS-1$
        }

        ThemeEngine.LOG.debug( "LESS content:" ); //$NON-NLS-1$
        ThemeEngine.LOG.debug( less.toString() );

        //compile the less-string to a css-string
        StringBuilder str = new StringBuilder();
        compileDefaults(less, str);
        
        //append a transparent magic background image with the hashcode
        String hashcode = String.valueOf( colorMap.hashCode() );
        str.append( "\n" );
        str.append( "themeidentifier {\n" );
        str.append( "   display: none;\n" );
        str.append( "   background-image: url(data:image/gif;base64," ).append( Base64.getEncoder().encodeToString( hashcode.getBytes( StandardCharsets.UTF_8) ) ).append( ");\n" );
        str.append( "}\n" );
        return new FastByteArrayInputStream( str.toString().getBytes( "UTF-8" ) );
    }

    /**
     * Returns the part after the last '/'; a URL without one yields the whole string.
     */
    private static String fileName( URL url )
    {
        String string = url.toString();
        return string.substring( string.lastIndexOf( '/' ) + 1 );
    }

    /**
     * @param entry The top level theme persistence folder containing css, less files or zipped themes
     * @param less The style sheet string builder to be filled with content.
     * @return true if a pure css theme (css mode) is found
     */
    private boolean readThemeFiles( PersistenceEntry entry, StringBuilder less )
    {
        // check for additional less definition that will be used
        // check also for custom css file that will replace our default theme
        boolean isCSS = false;
        ThemeEngine.LOG.debug( "Reading theme files from " + entry.getPath() );
        try
        {
            //First try to find less files.
            List<PersistenceEntry> children = entry.getChildren();
            for( PersistenceEntry child : children )
            {
                if( !child.getName().toLowerCase().endsWith( ".less" ) )
                {
                    continue;
                }
                ThemeEngine.LOG.debug( "Adding less file: " + child.getName() );
                byte[] data = getDataFromInputStream( child.getInputStream() );
                less.append( "\n" ); //$NON-NLS-1$
                less.append( new String( data, "UTF-8" ) ); //$NON-NLS-1$
            }

            //If there were no less files found, try to read css files.
            if( less.length() == 0 )
            {
                //Find css files.
                for( PersistenceEntry child : children )
                {
                    if(    !child.getName()
                                 .toLowerCase()
                                 .endsWith( ".css" ) //$NON-NLS-1$
                        || child.getName()
                                 .equalsIgnoreCase( "bootstrap.css" ) //$NON-NLS-1$
                        || child.getName()
                                 .equalsIgnoreCase( "bootstrap.min.css" ) //$NON-NLS-1$
                       )
                    {
                        continue;
                    }
                    ThemeEngine.LOG.debug( "Adding css file: " + child.getName() );
                    
                    isCSS = true;
                    byte[] data = getDataFromInputStream( child.getInputStream() );
                    less.append( "\n" ); //$NON-NLS-1$
                    less.append( new String( data, "UTF-8" ) ); //$NON-NLS-1$
                }
            }

            //If there were no less&css files found, try to read zipfiles.
            //Either the variables of a config.json are added or the css-files are just added as pure css.
            if( less.length() == 0 )
            {
                // Each zip is copied to a temp file because ZipFile needs random access. A zip
                // holding config.json contributes only its variables as LESS assignments; without
                // it, its css/ entries are added as plain CSS.
                for( PersistenceEntry child : children )
                {
                    if( !child.getName().toLowerCase().endsWith( ".zip" ) )
                    {
                        continue;
                    }
                    File zipFile = File.createTempFile( "lessgenerator", "zipextraction" ); //$NON-NLS-1$ //$NON-NLS-2$
                    try (FileOutputStream fos = new FileOutputStream( zipFile )) {
                        try (InputStream inputStream = child.getInputStream()) 
                        {
                            IOFunctions.copyData( inputStream, fos );
                        } 
                    
                        ZipFile zip = new ZipFile( zipFile );
                        ZipEntry config = zip.getEntry( "config.json" );
                        if( config != null )
                        {
                            ThemeEngine.LOG.debug( "Adding json config values from file: " + config.getName() + " (" + child.getName() + ")" );
                            InputStream configStream = zip.getInputStream( config );
                            try
                            {
                                ThemeConfig themeConfig = new Json().fromJson( configStream, ThemeConfig.class );
                                less.append( "\n" ); //$NON-NLS-1$
                                if( themeConfig != null )
                                {
                                    for( Map.Entry<String, String> vars : themeConfig.getVariables().entrySet() )
                                    {
                                        less.append( vars.getKey() + ": " + vars.getValue() + ";\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    }
                                }
                            }
                            finally
                            {
                                configStream.close();
                            }
                        }
                        else
                        {
                            Enumeration<? extends ZipEntry> zipEntries = zip.entries();
                            if( zipEntries != null )
                            {
                                while( zipEntries.hasMoreElements() )
                                {
                                    ZipEntry zipElement = zipEntries.nextElement();
                                    String name = zipElement.getName();
                                    // Matches any entry ending in .css whose path contains a
                                    // "css/" folder, for example theme/css/main.css.
                                    if( name.matches( ".*css/.*?\\.css" )
                                        && ( !name.endsWith( "bootstrap.css" ) && !name.endsWith( "bootstrap.min.css" ) ) )
                                    {
                                        ThemeEngine.LOG.debug( "Adding css file: " + name + " (" + child.getName() + ")" );
                                        isCSS = true;
                                        byte[] ziplocaldata = getDataFromInputStream( zip.getInputStream( zipElement ) );
                                        less.append( "\n" ); //$NON-NLS-1$
                                        less.append( new String( ziplocaldata, "UTF-8" ) ); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        zip.close();
                    }
                    zipFile.delete();
                }
            }
        }
        catch( IOException e )
        {
            ThemeEngine.LOG.error( e );
        }
        return isCSS;
    }

    /**
     * reads all the data from the specified input stream and returns it in a
     * byte array
     * 
     * @param in the input stream to read
     * @return the input stream content as a byte array
     * @throws IOException if there is an error reading from the input stream
     */
    public static byte[] getDataFromInputStream( InputStream in ) throws IOException
    {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        int c = 0;
        while( ( c = in.read( buffer ) ) != -1 )
        {
            if( c > 0 )
            {
                dataStream.write( buffer, 0, c );
            }
        }
        in.close();
        return dataStream.toByteArray();
    }

    /**
     * Json data class to parse config values.
     */
    public static class ThemeConfig
    {
        /**
         * Only variables is read here; the other lists are simply carried over from the JSON.
         */
        private HashMap<String, String> variables = new HashMap<>();

        private ArrayList<String> pathList = new ArrayList<>();

        private ArrayList<String> tagList  = new ArrayList<>();

        public HashMap<String, String> getVariables()
        {
            return variables;
        }

    }
}
