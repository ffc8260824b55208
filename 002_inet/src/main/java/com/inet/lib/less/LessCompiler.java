package com.inet.lib.less;

import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Public API for less to style compiler.
 *
 */
public class LessCompiler
{

    /**
     * Compile a Less document to css.
     *
     * @param url input URL for parsing
     * @param less A LESS string.
     * @param variables The overwritten variables or null
     * @return The style informations as css document.
     * @throws LessException If a problems with the less file occurs.
     */
    public static String compile( URL url, String less, Map<String, String> variables ) throws LessException
    {
        // Uses default options.
        return compile( url, less, variables, new LessOptions() );
    }

    /**
     * Compile a Less document to css.
     *
     * @param url input URL for parsing
     * @param less A LESS string.
     * @param variables The overwritten variables or null
     * @param options the options for parsing and output
     * @return The style informations as css document.
     * @throws LessException If a problems with the less file occurs.
     */
    public static String compile( URL url, String less, Map<String, String> variables, LessOptions options )
            throws LessException
    {
        try
        {
            // A null map is replaced by an empty one, so the "compress" lookup and generate never
            // see null.
            if( variables == null )
            {
                variables = Collections.emptyMap();
            }
            LessParser parser = new LessParser();
            parser.parse( url, new StringReader( less ), options );
            // Only the exact text "true" in the "compress" entry (case ignored) selects compressed
            // output. A missing entry or any other value gives normal output.
            LessOutput output =
                    Boolean.parseBoolean( variables.get( "compress" ) ) ? new LessCompressedOutput() : new LessOutput();
            parser.setOutput( output );
            StringBuilder sb = new StringBuilder();
            output.generate( parser, url, options, sb, variables );
            return sb.toString();
        }
        catch( LessException lee )
        {
            // A LessException is rethrown unchanged so its recorded locations survive. Any other
            // exception is wrapped, so callers only ever get LessException.
            throw lee;
        }
        catch( Exception e )
        {
            throw new LessException( e );
        }
    }
}
