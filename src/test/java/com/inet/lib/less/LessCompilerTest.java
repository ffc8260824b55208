/*
 * Compiles a Less source that imports a file written to a temporary folder, and checks the CSS
 * text, the compressed form and the location given in an error message. The last two tests call
 * static methods of a with color values and compare the results.
 */
package com.inet.lib.less;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LessCompilerTest
{
    private static final String LESS = "@import \"colors.less\";\n@width: 10px;\n"
                    + ".box { color: @brand; width: @width;\n  .title { .rounded(2px); height: @width * 2; }\n}\n";

    @TempDir
    Path dir;

    /**
     * Writes only the imported file; main.less is never written, and its URL only gives the place
     * colors.less is found relative to, while the source itself comes from LESS.
     */
    private URL main() throws IOException
    {
        Files.writeString( dir.resolve( "colors.less" ), "@brand: #336699;\n.rounded(@r: 4px) { border-radius: @r; }\n" );
        return dir.resolve( "main.less" ).toUri().toURL();
    }

    @Test
    public void compile() throws IOException
    {
        Map<String, String> variables = new HashMap<>();
        // Overrides @width with 20px instead of the 10px in the source, so height is 20px * 2 =
        // 40px.
        variables.put( "@width", "20px" );
        assertEquals( ".box {\n  color: #336699;\n  width: 20px;\n}\n.box .title {\n  border-radius: 2px;\n  height: 40px;\n}\n",
                      LessCompiler.compile( main(), LESS, variables ) );
    }

    @Test
    public void compress() throws IOException
    {
        Map<String, String> variables = new HashMap<>();
        // The key compress asks for compressed output; @width keeps 10px here, giving height 20px.
        variables.put( "compress", "true" );
        assertEquals( ".box{color:#336699;width:10px;} .box .title{border-radius:2px;height:20px;}",
                      LessCompiler.compile( main(), LESS, variables ).trim() );
    }

    @Test
    public void errorLocation() throws IOException
    {
        Files.writeString( dir.resolve( "broken.less" ), ".a {\n  color: @missing;\n}\n" );
        LessException ex = assertThrows( LessException.class,
                                         () -> LessCompiler.compile( main(), "@import \"broken.less\";", null ) );
        // The location names the imported file, not the source passed to compile.
        assertTrue( ex.getMessage().endsWith( "on line 2, column 10, file broken.less" ), ex.getMessage() );
    }

    @Test
    public void colorPacking()
    {
        // The expected value puts 0x12, 0x34 and 0x56 in the high, middle and low byte: 0x12 *
        // 65536 + 0x34 * 256 + 0x56 = 0x123456, compared as a double.
        double color = a.a( 0x12, 0x34, 0x56 );
        assertEquals( 0x123456, color );
        assertEquals( 0x12, a.e( color ) );
        assertEquals( 0x34, a.f( color ) );
        assertEquals( 0x56, a.g( color ) );
    }

    @Test
    public void hsl()
    {
        // Expected hue is a share of the full circle on a 0 to 100 scale. 0x336699 has hue 210
        // degrees, 210 / 360 * 100 = 58.33, saturation (153 - 51) / (153 + 51) = 50 and lightness
        // (153 + 51) / 2 / 255 = 40. Gray 0x808080 has lightness 128 / 255 = 50.2.
        assertHsl( 0, 0, 50.2, 0x808080 );
        assertHsl( 0, 100, 50, 0xff0000 );
        assertHsl( 93.33, 100, 50, 0xff0066 );
        assertHsl( 33.33, 100, 40, 0x00cc00 );
        assertHsl( 58.33, 50, 40, 0x336699 );
    }

    private static void assertHsl( double hue, double saturation, double lightness, int rgb )
    {
        q hsl = a.a( (double)rgb );
        // Each of the three values must match within 0.01.
        assertEquals( hue, hsl.V, 0.01 );
        assertEquals( saturation, hsl.W, 0.01 );
        assertEquals( lightness, hsl.X, 0.01 );
    }
}
