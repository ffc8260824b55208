package com.inet.lib.less;

import java.net.URL;
import java.util.Map;

import com.github.sommeri.less4j.Less4jException;
import com.github.sommeri.less4j.LessCompiler.Problem;
import com.github.sommeri.less4j.core.DefaultLessCompiler;

/**
 * Writes the CSS of a parsed LESS text in readable form.
 */
class LessOutput
{
    /**
     * Read only by LessParser.setOutput, which passes it to the less4j configuration.
     */
    final boolean compress;

    /**
     * Create a readable output.
     */
    LessOutput()
    {
        this( false );
    }

    /**
     * Create an output.
     *
     * @param compress true for compressed CSS
     */
    LessOutput( boolean compress )
    {
        this.compress = compress;
    }

    /**
     * Compile the parsed LESS and append the CSS.
     *
     * @param parser the parser that has read the LESS text
     * @param url the URL of the LESS text
     * @param options the options for parsing and output
     * @param sb receives the CSS
     * @param variables the overwritten variables
     * @throws LessException if the LESS text has errors, with their places
     */
    void generate( LessParser parser, URL url, LessOptions options, StringBuilder sb, Map<String, String> variables )
    {
        // The variables go into the parser's configuration, which later generate calls on the same
        // parser share.
        parser.config.addExternalVariables( variables );
        try
        {
            sb.append( new DefaultLessCompiler().compile( parser.source, parser.config ).getCss() );
        }
        catch( Less4jException ex )
        {
            StringBuilder msg = new StringBuilder();
            for( Problem problem : ex.getErrors() )
            {
                // Messages are joined with a newline between them and none before the first.
                msg.append( msg.length() > 0 ? "\n" : "" ).append( problem.getMessage() );
            }
            // The less4j exception stays the cause.
            LessException lex = new LessException( msg.toString(), ex );
            for( Problem problem : ex.getErrors() )
            {
                // One location per problem, in the same order as the messages.
                lex.addLocation( problem.getSource().getName(), problem.getLine(), problem.getCharacter() );
            }
            throw lex;
        }
    }
}
