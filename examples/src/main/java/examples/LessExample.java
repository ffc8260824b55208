/*
 * Writes an imported LESS file into a temporary folder and compiles source that imports it four
 * times: with a variable overridden, also compressed, as broken input, and with a custom function.
 * The URL of main.less in that folder is the base against which the relative import resolves.
 * main.less itself is never written.
 */
package examples;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.inet.lib.less.LessCompiler;
import com.inet.lib.less.LessException;
import com.inet.lib.less.LessOptions;
import com.inet.shared.plugins.theme.server.less.ThemeFilter;

/**
 * Compiles LESS to CSS with {@link LessCompiler}: plain, compressed, a broken input and the ThemeFilter function.
 */
public class LessExample
{
    /**
     * Run the example.
     *
     * @param args not used
     * @throws Exception if writing the imported file fails
     */
    public static void main( String[] args ) throws Exception
    {
        Path dir = Files.createTempDirectory( "less" );
        Files.writeString( dir.resolve( "colors.less" ), "@brand: #336699;\n.rounded(@r: 4px) { border-radius: @r; }\n" );
        URL url = new File( dir.toFile(), "main.less" ).toURI().toURL();
        String less = "@import \"colors.less\";\n@width: 10px;\n"
                        + ".box { color: @brand; width: @width;\n  .title { .rounded(2px); height: @width * 2; }\n}\n";
        Map<String, String> variables = new HashMap<>();
        // The map entry replaces @width 10px with 20px, so height: @width * 2 becomes 40px instead
        // of 20px.
        variables.put( "@width", "20px" );
        System.out.println( "LESS:\n" + less );
        System.out.println( "CSS with @width overwritten to 20px:\n" + LessCompiler.compile( url, less, variables ) );
        // The same map now also holds compress, so the second call keeps the 20px override and
        // adds compression.
        variables.put( "compress", "true" );
        System.out.println( "Compressed:\n" + LessCompiler.compile( url, less, variables ) );
        try
        {
            // @missing is defined nowhere, so this call throws the LessException caught below.
            LessCompiler.compile( url, ".box {\n  color: @missing;\n}\n", null );
        }
        catch( LessException ex )
        {
            System.out.println( "\nBroken input:\n" + ex.getMessage() );
        }
        LessOptions options = new LessOptions();
        options.addCustomFunction( "themeFilter", new ThemeFilter() );
        System.out.println( "\nThemeFilter for #336699:\n"
                        + LessCompiler.compile( url, ".icon { filter: themeFilter(#336699); }", null, options ) );
        // A folder can only be deleted once it is empty, so the file goes first; main.less was
        // never written and needs no delete.
        Files.delete( dir.resolve( "colors.less" ) );
        Files.delete( dir );
    }
}
