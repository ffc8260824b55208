/*
 * Builds a LESS document of import statements for the bundled bootstrap and corporate design
 * files, the theme plugin resources, and the theme's own content or colour variables. It compiles
 * that document to CSS and returns the UTF-8 bytes. Both public paths use the same order: base
 * files, plugin resources by ascending priority, theme content, then the importants files.
 * readThemeFiles chooses LESS, CSS or zip content from the theme directory, and compileBasic runs
 * the compiler with the themeFilter function. A hidden themeidentifier rule carrying a Base64
 * payload is appended to each result.
 */
package com.inet.shared.plugins.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.lib.json.Json;
import com.inet.lib.less.LessCompiler;
import com.inet.lib.less.LessOptions;
import com.inet.lib.util.IOFunctions;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.less.ThemeFilter;

import java.io.ByteArrayInputStream;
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

/**
 * This class compiles the less files of a theme to css.
 */
@InternalApi
public class LessGenerator
{
    /**
     * Compiles the assembled text with the URL of corporatedesign_basic.less as the document URL
     * and the themeFilter custom function registered. Passing null variables means no compress
     * flag, so the CSS is not compressed; it is then appended to result.
     */
    private void compileBasic( StringBuilder lessBasicContent, StringBuilder result ) throws MalformedURLException
    {
        URL lessBasicFile =
                getClass().getClassLoader().getResource( "com/inet/shared/plugins/theme/server/less/corporatedesign_basic.less" );
        LessOptions options = new LessOptions();
        options.addCustomFunction( "themeFilter", new ThemeFilter() );
        result.append( LessCompiler.compile( lessBasicFile, lessBasicContent.toString(), null, options ) );
    }

    /**
     * Compile a theme from the less, css or zip files of the given theme directory.
     *
     * @param appKey key of the application, theme resources of other applications are skipped
     * @param themeDir directory entry of the theme
     * @param includeBootstrap whether the bootstrap rules are part of the output
     * @return the compiled css
     * @throws IOException if an I/O error occurs
     */
    public ByteArrayInputStream compileTheme( String appKey, PersistenceEntry themeDir, boolean includeBootstrap )
            throws IOException
    {
        // Bootstrap is always imported first. When includeBootstrap is false it is imported as
        // (reference), which in LESS makes its variables and mixins usable without emitting its
        // rules.
        StringBuilder lessBasicFileContent = new StringBuilder();
        appendImport( lessBasicFileContent, getClass().getClassLoader().getResource(
                                                                                     "com/inet/shared/plugins/theme/server/less/bootstrap/bootstrap.less" ),
                      !includeBootstrap );

        appendImport( lessBasicFileContent, getClass().getClassLoader().getResource(
                                                                                     "com/inet/shared/plugins/theme/server/less/corporatedesign_basic.less" ) );
        appendImport( lessBasicFileContent, getClass().getClassLoader().getResource(
                                                                                     "com/inet/shared/plugins/theme/server/less/corporate_variables.less" ) );

        // Theme*-Plugins
        List<ThemeResource> plugins = ServerPluginManager.getInstance().get( ThemeResource.class );
        if( plugins != null )
        {
            // Sorting is ascending by priority, so a resource with prio 1 is imported before one
            // with prio 5, and the later one can redefine what the earlier one set. The list
            // returned by the plugin manager is itself sorted.
            Collections.sort( plugins, new Comparator<ThemeResource>()
            {
                @Override
                public int compare( ThemeResource o1, ThemeResource o2 )
                {
                    return o1.getPrio() - o2.getPrio();
                }
            } );
            for( ThemeResource themeResource : plugins )
            {
                // A resource without an app key applies to every application; otherwise its key
                // must equal appKey exactly.
                if( themeResource.getAppKey() == null || themeResource.getAppKey().equals( appKey ) )
                {
                    appendImport( lessBasicFileContent, themeResource.getUrl() );
                }
            }
        }

        StringBuilder lessModFileContent = new StringBuilder();
        // Theme LESS is inlined before the importants files; CSS theme content is kept out of the
        // compile and appended unchanged after it.
        boolean isCss = readThemeFiles( themeDir, lessModFileContent );
        if( !isCss )
        {
            lessBasicFileContent.append( lessModFileContent );
        }
        // The importants files come after the theme content so they are processed last; the
        // bootstrap one becomes a reference import when bootstrap is excluded.
        appendImport( lessBasicFileContent, getClass().getClassLoader().getResource(
                                                                                    "com/inet/shared/plugins/theme/server/less/corporate_importants.less" ) );
        appendImport( lessBasicFileContent, getClass().getClassLoader().getResource(
                                                                                    "com/inet/shared/plugins/theme/server/less/corporate_importants_bootstrap.less" ),
                      !includeBootstrap );

        StringBuilder result = new StringBuilder();
        compileBasic( lessBasicFileContent, result );

        if( isCss )
        {
            result.append( "\n" );
            result.append( lessModFileContent );
        }
        // The theme directory name becomes the identifier payload as Base64 of its UTF-8 bytes, so
        // a theme named blue yields Ymx1ZQ== inside a data URL on an element hidden with display
        // none.
        String themeIdentifier = themeDir.getName();

        // add the theme identifier
        result.append( "\n" );
        result.append( "themeidentifier {\n" );
        result.append( "   display: none;\n" ); //$NON-NLS-1$
        result.append( "   background-image: url(data:image/gif;base64," ).append(
                                                                                 Base64.getEncoder().encodeToString(
                                                                                                                    themeIdentifier.getBytes( StandardCharsets.UTF_8 ) ) ).append(
                                                                                                                                                                                  ");\n" );
        result.append( "}\n" ); //$NON-NLS-1$
        // The whole CSS is encoded as UTF-8 and returned as an in-memory stream.
        return new ByteArrayInputStream( result.toString().getBytes( "UTF-8" ) ); //$NON-NLS-1$
    }

    private static void appendImport( StringBuilder lessFileContent, URL file )
    {
        appendImport( lessFileContent, file, false );
    }

    private static void appendImport( StringBuilder lessFileContent, URL file, boolean ref )
    {
        lessFileContent.append( "@import " );
        if( ref )
        {
            lessFileContent.append( "(reference) " );
        }
        lessFileContent.append( "url(\"" );
        lessFileContent.append( file );
        lessFileContent.append( "\");\r\n" );
    }

    /**
     * Generate the compiled CSS from the base less files with the variables from the given hash map.
     *
     * @param appKey key of the application, theme resources of other applications are skipped
     * @param colors the less variables that will be used for compiling
     * @param includeBootstrap whether the bootstrap rules are part of the output
     * @return the compiled css
     * @throws IOException if an I/O error occurs
     */
    public ByteArrayInputStream compileThemeColors( String appKey, HashMap<String, String> colors,
                                                    boolean includeBootstrap ) throws IOException
    {
        // Delegates with pluginSnippet false, so the complete bootstrap.less is imported.
        return compileThemeColors( appKey, colors, includeBootstrap, false );
    }

    /**
     * Generate the compiled CSS from the base less files with the variables from the given hash map.
     *
     * @param appKey key of the application, theme resources of other applications are skipped
     * @param colors the less variables that will be used for compiling
     * @param includeBootstrap whether the bootstrap rules are part of the output
     * @param pluginSnippet whether only the bootstrap variables and mixins are imported instead of the whole bootstrap
     * @return the compiled css
     * @throws IOException if an I/O error occurs
     */
    public ByteArrayInputStream compileThemeColors( String appKey, Map<String, String> colors,
                                                    boolean includeBootstrap, boolean pluginSnippet ) throws IOException
    {
        StringBuilder content = new StringBuilder();
        // Maps each stylesheet URL to whether it is a reference import. The LinkedHashMap keeps
        // insertion order, which is the import order, and putting an existing URL again keeps its
        // first position but replaces its flag.
        LinkedHashMap<URL, Boolean> stylesheets = new LinkedHashMap<>();

        // In snippet mode only bootstrap's variables and mixins are imported instead of the
        // complete bootstrap.less; both are reference imports when bootstrap is excluded.
        if( pluginSnippet )
        {
            stylesheets.put(
                             getClass().getClassLoader().getResource(
                                                                     "com/inet/shared/plugins/theme/server/less/bootstrap/variables.less" ),
                             !includeBootstrap );
            stylesheets.put(
                             getClass().getClassLoader().getResource(
                                                                     "com/inet/shared/plugins/theme/server/less/bootstrap/mixins.less" ),
                             !includeBootstrap );
        }
        else
        {
            stylesheets.put(
                             getClass().getClassLoader().getResource(
                                                                     "com/inet/shared/plugins/theme/server/less/bootstrap/bootstrap.less" ),
                             !includeBootstrap );
        }
        stylesheets.put(
                         getClass().getClassLoader().getResource(
                                                                 "com/inet/shared/plugins/theme/server/less/corporatedesign_basic.less" ),
                         Boolean.FALSE );
        stylesheets.put(
                         getClass().getClassLoader().getResource(
                                                                 "com/inet/shared/plugins/theme/server/less/corporate_variables.less" ),
                         Boolean.FALSE );

        // Theme*-Plugins
        List<ThemeResource> plugins = ServerPluginManager.getInstance().get( ThemeResource.class );
        if( plugins != null )
        {
            Collections.sort( plugins, new Comparator<ThemeResource>()
            {
                @Override
                public int compare( ThemeResource o1, ThemeResource o2 )
                {
                    return o1.getPrio() - o2.getPrio();
                }
            } );
            for( ThemeResource themeResource : plugins )
            {
                if( themeResource.getAppKey() == null || themeResource.getAppKey().equals( appKey ) )
                {
                    // Plugin resources are never reference imports, so their rules always reach
                    // the output.
                    stylesheets.put( themeResource.getUrl(), Boolean.FALSE );
                }
            }
        }

        // A comment block listing the short file names of all imports comes first, so the debug
        // log shows which files are served.
        content.append( "/**********************************************************/\r\n" );
        content.append( "/* SERVING FILES:                                         */\r\n" );
        for( URL url : stylesheets.keySet() )
        {
            content.append( "/* " + shortName( url ) + " */\r\n" );
        }
        content.append( "/**********************************************************/\r\n\r\n\r\n" );

        // Each import is preceded by a banner naming its file.
        for( URL url : stylesheets.keySet() )
        {
            content.append( "/**********************************************************/\r\n" );
            content.append( "/* " + shortName( url ) + " */\r\n" );
            content.append( "/**********************************************************/\r\n" );
            Boolean ref = stylesheets.get( url );
            appendImport( content, url, ref.booleanValue() );
        }

        // Colour entries follow all imports as key: value; lines with the key written as given, so
        // a key needs its own @ prefix: @brand mapped to #123 gives @brand: #123;. Because they
        // come after the imports, they take precedence over the imported definitions.
        for( Map.Entry<String, String> entry : colors.entrySet() )
        {
            content.append( "\r\n" );
            content.append( entry.getKey() );
            content.append( ": " );
            content.append( entry.getValue() );
            content.append( ";" );
        }

        // The logged content does not yet contain the importants imports added below.
        ThemeEngine.LOGGER.debug( "LESS content:" );
        ThemeEngine.LOGGER.debug( content.toString() );

        // The importants files are appended after the colours; the bootstrap one is a reference
        // import when bootstrap is excluded.
        appendImport( content, getClass().getClassLoader().getResource(
                                                                       "com/inet/shared/plugins/theme/server/less/corporate_importants.less" ) );
        appendImport( content, getClass().getClassLoader().getResource(
                                                                       "com/inet/shared/plugins/theme/server/less/corporate_importants_bootstrap.less" ),
                      !includeBootstrap );

        StringBuilder result = new StringBuilder();
        compileBasic( content, result );

        // add the theme identifier
        String themeString = String.valueOf( colors.hashCode() );

        result.append( "\n" );
        result.append( "themeidentifier {\n" );
        result.append( "   display: none;\n" ); //$NON-NLS-1$
        result.append( "   background-image: url(data:image/gif;base64," ).append(
                                                                                 Base64.getEncoder().encodeToString(
                                                                                                                    themeString.getBytes( StandardCharsets.UTF_8 ) ) ).append(
                                                                                                                                                                             ");\n" );
        result.append( "}\n" ); //$NON-NLS-1$
        return new ByteArrayInputStream( result.toString().getBytes( "UTF-8" ) ); //$NON-NLS-1$
    }

    /**
     * Returns the text after the last slash, so .../less/corporate_variables.less gives
     * corporate_variables.less; a URL string with no slash is returned whole.
     */
    private static String shortName( URL url )
    {
        String urlString = url.toString();
        return urlString.substring( urlString.lastIndexOf( '/' ) + 1 );
    }

    /**
     * Collects theme content into the builder from three sources in order, each tried only when
     * the earlier ones added nothing, and returns true when the content is plain CSS rather than
     * LESS.
     */
    private boolean readThemeFiles( PersistenceEntry themeDir, StringBuilder lessBasicFileContent )
    {
        boolean isCss = false;
        ThemeEngine.LOGGER.debug( "Reading theme files from " + themeDir.getPath() );

        try
        {
            List<PersistenceEntry> files = themeDir.getChildren();
            for( PersistenceEntry themeFile : files )
            {
                // Every .less file, matched case-insensitively, is appended after a newline, so
                // even an empty one makes the content non-empty and suppresses the CSS and zip
                // fallbacks.
                if( themeFile.getName().toLowerCase().endsWith( ".less" ) )
                {
                    ThemeEngine.LOGGER.debug( "Adding less file: " + themeFile.getName() );
                    byte[] data = getDataFromInputStream( themeFile.getInputStream() );
                    lessBasicFileContent.append( "\n" );
                    lessBasicFileContent.append( new String( data, "UTF-8" ) );
                }
            }

            if( lessBasicFileContent.length() == 0 )
            {
                for( PersistenceEntry themeFile : files )
                {
                    // CSS files are used only when no LESS file was found, and bootstrap.css and
                    // bootstrap.min.css are always skipped.
                    if( themeFile.getName().toLowerCase().endsWith( ".css" )
                        && !themeFile.getName().equalsIgnoreCase( "bootstrap.css" )
                        && !themeFile.getName().equalsIgnoreCase( "bootstrap.min.css" ) )
                    {
                        ThemeEngine.LOGGER.debug( "Adding css file: " + themeFile.getName() );
                        isCss = true;
                        byte[] data = getDataFromInputStream( themeFile.getInputStream() );
                        lessBasicFileContent.append( "\n" );
                        lessBasicFileContent.append( new String( data, "UTF-8" ) );
                    }
                }
            }

            // Zip archives are the last fallback, and every zip file in the directory is read.
            if( lessBasicFileContent.length() == 0 )
            {
                for( PersistenceEntry themeFile : files )
                {
                    if( themeFile.getName().toLowerCase().endsWith( ".zip" ) )
                    {
                        // Each archive is copied to a temporary file because ZipFile reads from a
                        // file; the file is deleted after the archive is closed.
                        File tempFile = File.createTempFile( "lessgenerator", "zipextraction" );
                        try( FileOutputStream os = new FileOutputStream( tempFile ) )
                        {
                            try( InputStream inputStream = themeFile.getInputStream() )
                            {
                                IOFunctions.copyData( inputStream, os );
                            }
                        }

                        try( ZipFile file = new ZipFile( tempFile ) )
                        {
                            // A config.json entry makes the zip a variable theme: its values
                            // become key: value; lines for the LESS compile, isCss stays false,
                            // and any CSS in that zip is ignored.
                            ZipEntry zipEntry = file.getEntry( "config.json" );
                            if( zipEntry != null )
                            {
                                ThemeEngine.LOGGER.debug(
                                                          "Adding json config values from file: " + zipEntry.getName()
                                                                          + " (" + themeFile.getName() + ")" );
                                try( InputStream is = file.getInputStream( zipEntry ) )
                                {
                                    ThemeConfig config = new Json().fromJson( is, ThemeConfig.class );
                                    lessBasicFileContent.append( "\n" );
                                    for( Map.Entry<String, String> e : config.getValues().entrySet() )
                                    {
                                        lessBasicFileContent.append(
                                                                     e.getKey() + ": " + e.getValue() + ";\n" );
                                    }
                                }
                            }
                            else
                            {
                                final Enumeration<? extends ZipEntry> zipEntries = file.entries();
                                if( zipEntries != null )
                                {
                                    while( zipEntries.hasMoreElements() )
                                    {
                                        zipEntry = zipEntries.nextElement();
                                        String name = zipEntry.getName();
                                        // Without config.json, CSS entries under a path segment
                                        // ending in css/ are taken, so theme/css/main.css matches
                                        // but main.css at the root does not. Names ending in
                                        // bootstrap.css or bootstrap.min.css are skipped.
                                        if( name.matches( ".*css/.*?\\.css" ) && !name.endsWith( "bootstrap.css" )
                                            && !name.endsWith( "bootstrap.min.css" ) )
                                        {
                                            ThemeEngine.LOGGER.debug(
                                                                      "Adding css file: " + name + " ("
                                                                                      + themeFile.getName() + ")" );
                                            isCss = true;
                                            byte[] data = getDataFromInputStream( file.getInputStream( zipEntry ) );
                                            lessBasicFileContent.append( "\n" );
                                            lessBasicFileContent.append( new String( data, "UTF-8" ) );
                                        }
                                    }
                                }
                            }
                        }
                        tempFile.delete();
                    }
                }
            }
        }
        catch( IOException e )
        {
            // An I/O error is only logged; the content gathered before it is kept and the current
            // flag is returned.
            ThemeEngine.LOGGER.error( e );
        }
        return isCss;
    }

    /**
     * Returns the data as byte array from an input stream.
     *
     * @param is the input stream
     * @return the data
     * @throws IOException
     */
    public static byte[] getDataFromInputStream( InputStream is ) throws IOException
    {
        // Reads 4096-byte chunks until the end of the stream, skips reads that return zero bytes,
        // and closes the stream when done.
        byte[] b = new byte[4096];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int offset = 0;
        while( ( offset = is.read( b ) ) != -1 )
        {
            if( offset > 0 )
            {
                os.write( b, 0, offset );
            }
        }
        is.close();
        return os.toByteArray();
    }

    /**
     * Config for a zip theme.
     */
    public static class ThemeConfig
    {
        /**
         * Variable names mapped to values, filled from config.json by the Json reader and written
         * into the LESS content.
         */
        private HashMap<String, String> values = new HashMap<>();

        private ArrayList<String> imports = new ArrayList<>();

        private ArrayList<String> includes = new ArrayList<>();

        /**
         * @return the values
         */
        public HashMap<String, String> getValues()
        {
            return values;
        }
    }
}
