/*
 * LESS value whose text is a script that the platform's JavaScript engine evaluates on first use.
 * The Java class of the result sets a cached type code, and the write and getter methods switch on
 * that code. The script text is preprocessed first and runs in a LessScriptContext, so it can read
 * the LESS variables of the current output.
 */
package com.inet.lib.less;

import java.util.Collection;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * A less script expression.
 */
public class ScriptExpression extends LessValue
{
    /**
     * Type code of the evaluated result: 0 means not yet evaluated, and evaluate sets it to 1, 2,
     * 6 or 7.
     */
    private int type;

    private Object value;

    ScriptExpression( LessSource source, String value )
    {
        super( source, value );
    }

    @Override
    public void write( LessOutput output )
    {
        // A string is written in double quotes, a list through getList, and any other type by the
        // superclass.
        switch( getType( output ) )
        {
            case 6: // string
                output.append( '"' ).appendText( String.valueOf( value ) ).append( '"' );
                break;
            case 7: // list
                getList( output ).write( output );
                break;
            default:
                super.write( output );
        }
    }

    @Override
    int getType( LessOutput output )
    {
        evaluate( output );
        return type;
    }

    @Override
    double getDouble( LessOutput output )
    {
        // Evaluation must already have produced a Number; callers such as LessBindings call
        // getType first, which triggers it.
        return ((Number)value).doubleValue();
    }

    @Override
    boolean getBoolean( LessOutput output )
    {
        return ((Boolean)value).booleanValue();
    }

    @Override
    String getString( LessOutput output )
    {
        return "";
    }

    @Override
    public LessList getList( LessOutput output )
    {
        evaluate( output );
        if( type == 7 )
        {
            LessList list = new LessList( this );
            // Each element of the collection becomes one list entry; a map result was already
            // reduced to its values in evaluate.
            for( Object obj : (Collection<?>)value )
            {
                list.add( new LessEntity( this, obj ) );
            }
            return list;
        }
        return super.getList( output );
    }

    /**
     * Evaluates the script once and determines the type of the result.
     *
     * @param output the current output
     */
    @SuppressWarnings( "unchecked" )
    private void evaluate( LessOutput output )
    {
        // The result is cached, so once type is set the script never runs again and the first
        // output passed in decides the value.
        if( type != 0 )
        {
            return;
        }
        try
        {
            ScriptEngineManager manager = new ScriptEngineManager( getClass().getClassLoader() );
            ScriptEngine engine = manager.getEngineByName( "JavaScript" );
            if( engine == null )
            {
                throw error( "No JavaScript engine available: " + manager.getEngineFactories() );
            }

            engine.setContext( new LessScriptContext( output, this ) );
            String script = LessPreprocessor.preprocess( output, toString(), this );
            // The first and last characters of the preprocessed text are stripped before
            // evaluation; a seven-character text yields a five-character script.
            value = engine.eval( script.substring( 1, script.length() - 1 ) );
            if( value instanceof Number )
            {
                type = 2;
            }
            else if( value instanceof Boolean )
            {
                type = 1;
            }
            else if( value instanceof Collection )
            {
                type = 7;
            }
            else if( value instanceof Map )
            {
                // A map is treated as a list of its values, and its keys are dropped.
                value = ((Map<?, ?>)value).values();
                type = 7;
            }
            else
            {
                type = 6;
            }
        }
        catch( Exception e )
        {
            // Any failure, including a missing engine, is rethrown through wrap.
            throw wrap( e );
        }
    }
}
