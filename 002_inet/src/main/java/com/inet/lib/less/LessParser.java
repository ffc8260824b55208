package com.inet.lib.less;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.github.sommeri.less4j.LessCompiler.Configuration;
import com.github.sommeri.less4j.LessFunction;
import com.github.sommeri.less4j.LessProblems;
import com.github.sommeri.less4j.LessSource;
import com.github.sommeri.less4j.core.ast.AnonymousExpression;
import com.github.sommeri.less4j.core.ast.Expression;
import com.github.sommeri.less4j.core.ast.FaultyExpression;
import com.github.sommeri.less4j.core.ast.FunctionExpression;

/**
 * Reads a LESS text and prepares its compiling by the less4j compiler.
 */
class LessParser
{
    /**
     * One configuration per parser; parse and setOutput fill it before LessOutput compiles with
     * it.
     */
    final Configuration config = new Configuration();

    /**
     * Null until parse has run.
     */
    LessSource          source;

    /**
     * Read the LESS text.
     *
     * @param url the URL of the text; imports are resolved relative to it
     * @param reader the LESS text
     * @param options the options for parsing and output
     * @throws IOException if reading fails
     */
    void parse( URL url, Reader reader, LessOptions options ) throws IOException
    {
        StringWriter less = new StringWriter();
        // The whole text is held in memory; the reader is not closed here.
        reader.transferTo( less );
        // The URL is kept so that imports resolve relative to it, while the content comes from the
        // text read above.
        source = new TextSource( url, less.toString() );
        // Keeps a link to a source map out of the CSS.
        config.getSourceMapConfiguration().setLinkSourceMap( false );
        // Each parse call adds the functions again to the same configuration.
        options.functions.forEach( ( name, function ) -> config.addCustomFunction( new CustomFunction( name, function ) ) );
    }

    /**
     * Set the output that will write the CSS.
     *
     * @param output the output
     */
    void setOutput( LessOutput output )
    {
        config.setCompressing( output.compress );
    }

    /**
     * The given LESS text, read as if it stood at the given URL.
     */
    private static class TextSource extends LessSource.URLSource
    {
        private final String less;

        TextSource( URL url, String less )
        {
            super( url );
            this.less = less;
        }

        @Override
        public String getContent()
        {
            return less;
        }

        @Override
        public byte[] getBytes()
        {
            // Same text as getContent, encoded as UTF-8.
            return less.getBytes( StandardCharsets.UTF_8 );
        }
    }

    /**
     * Hands the calls of one LESS function name to a {@link k}.
     */
    private static class CustomFunction implements LessFunction
    {
        private final String name;

        private final k      function;

        CustomFunction( String name, k function )
        {
            this.name = name;
            this.function = function;
        }

        @Override
        public boolean canEvaluate( FunctionExpression call, List<Expression> parameters )
        {
            // Only the name is matched; any number of arguments reaches the function.
            return name.equals( call.getName() );
        }

        @Override
        public Expression evaluate( FunctionExpression call, List<Expression> parameters, Expression evaluatedParameter, LessProblems problems )
        {
            List<m> args = new ArrayList<>();
            for( Expression parameter : parameters )
            {
                args.add( new m( parameter ) );
            }
            e output = new e();
            try
            {
                function.a( output, args );
            }
            catch( Exception ex )
            {
                // String.valueOf gives "null" when the exception has no message.
                problems.addError( call, String.valueOf( ex.getMessage() ) );
                // The error is kept in problems, so less4j throws it after compiling and
                // LessOutput turns it into a LessException.
                return new FaultyExpression( call );
            }
            // The output text is put into the CSS as written; an empty output leaves empty text at
            // the call.
            return new AnonymousExpression( call.getUnderlyingStructure(), output.toString() );
        }
    }
}
