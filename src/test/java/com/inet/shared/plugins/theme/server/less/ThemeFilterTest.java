/*
 * Compiles small Less sources with the themeFilter custom function registered and checks its
 * output. The CSS filter chain written for a colour is replayed numerically on black and must land
 * close to that colour. Wrong arguments must raise a LessException whose message names the problem
 * and, for the argument count, the source position.
 */
package com.inet.shared.plugins.theme.server.less;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.inet.lib.less.LessCompiler;
import com.inet.lib.less.LessException;
import com.inet.lib.less.LessOptions;

public class ThemeFilterTest
{
    private static String compile( String less ) throws Exception
    {
        LessOptions options = new LessOptions();
        options.addCustomFunction( "themeFilter", new ThemeFilter() );
        // The URL gives the file name that error messages report, as in 'file theme.less'.
        return LessCompiler.compile( new URL( "file:/theme.less" ), less, null, options );
    }

    /**
     * Replays the filter chain on black, as the CSS filter functions define it, and compares with the target colour.
     */
    @Test
    public void filterOfColor() throws Exception
    {
        // Captures the six numbers in filter order; the comment after the chain must be present
        // but is ignored.
        Matcher m = Pattern.compile( "filter: invert\\((\\d+)%\\) sepia\\((\\d+)%\\) saturate\\((\\d+)%\\) "
                        + "hue-rotate\\((\\d+)deg\\) brightness\\((\\d+)%\\) contrast\\((\\d+)%\\) /\\* .* \\*/;" )
                        .matcher( compile( ".icon { filter: themeFilter(#336699); }" ) );
        assertTrue( m.find() );
        double[] p = new double[6];
        for( int i = 0; i < 6; i++ )
        {
            // Dividing by 100 turns percentages into fractions; hue-rotate's degrees are scaled
            // back up further down.
            p[i] = Double.parseDouble( m.group( i + 1 ) ) / 100;
        }
        // invert(p) on black gives p in every channel, so the chain starts from a grey; for
        // example, invert(40%) gives 0.4, 0.4, 0.4.
        double[] c = { p[0], p[0], p[0] };
        // The sepia matrix blends the identity and full sepia by s = 1 - amount, as in the CSS
        // filter definition.
        double s = 1 - p[1];
        c = mul( c, .393 + .607 * s, .769 - .769 * s, .189 - .189 * s, .349 - .349 * s, .686 + .314 * s, .168 - .168 * s,
                 .272 - .272 * s, .534 - .534 * s, .131 + .869 * s );
        // saturate uses the amount directly; with s = 1 each row reduces to the identity, for
        // example .213 + .787 = 1 and .715 - .715 = 0.
        s = p[2];
        c = mul( c, .213 + .787 * s, .715 - .715 * s, .072 - .072 * s, .213 - .213 * s, .715 + .285 * s, .072 - .072 * s,
                 .213 - .213 * s, .715 - .715 * s, .072 + .928 * s );
        // p[3] was divided by 100 above, so multiplying by 100 restores degrees before converting
        // to radians.
        double h = Math.toRadians( p[3] * 100 ), co = Math.cos( h ), si = Math.sin( h );
        c = mul( c, .213 + co * .787 - si * .213, .715 - co * .715 - si * .715, .072 - co * .072 + si * .928,
                 .213 - co * .213 + si * .143, .715 + co * .285 + si * .140, .072 - co * .072 - si * .283,
                 .213 - co * .213 - si * .787, .715 - co * .715 + si * .715, .072 + co * .928 + si * .072 );
        // brightness scales every channel by its amount.
        c = mul( c, p[4], 0, 0, 0, p[4], 0, 0, 0, p[4] );
        double diff = 0;
        int[] target = { 0x33, 0x66, 0x99 };
        for( int i = 0; i < 3; i++ )
        {
            // contrast maps v to v*k + 0.5 - 0.5*k around mid grey; the result is clamped, scaled
            // to 0..255, and its distance to the target channel is summed.
            diff += Math.abs( Math.max( 0, Math.min( 1, c[i] * p[5] + 0.5 - 0.5 * p[5] ) ) * 255 - target[i] );
        }
        // Integer filter amounts cannot hit the colour exactly, so a summed distance under 30 on
        // the 0..255 scale is accepted.
        assertTrue( diff < 30, "distance " + diff );
    }

    /**
     * Multiplies c by the 3x3 matrix m, given row by row, and clamps each channel of the result to
     * 0..1.
     */
    private static double[] mul( double[] c, double... m )
    {
        double[] r = new double[3];
        for( int i = 0; i < 3; i++ )
        {
            r[i] = Math.max( 0, Math.min( 1, m[3 * i] * c[0] + m[3 * i + 1] * c[1] + m[3 * i + 2] * c[2] ) );
        }
        return r;
    }

    @Test
    public void wrongArguments()
    {
        LessException ex = assertThrows( LessException.class, () -> compile( ".a {\n  filter: themeFilter(#fff, #000);\n}" ) );
        assertEquals( "Exactly one paramter is required.\n\t on line 2, column 11, file theme.less", ex.getMessage() );
        ex = assertThrows( LessException.class, () -> compile( ".a { filter: themeFilter(12px); }" ) );
        // Only the start is compared, so any text after the rejected value does not matter.
        assertTrue( ex.getMessage().startsWith( "A color is required: 12px" ), ex.getMessage() );
    }
}
