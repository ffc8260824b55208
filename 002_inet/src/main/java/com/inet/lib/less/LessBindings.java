/*
 * Bindings for the script engine that answer each variable name by looking up the LESS variable of
 * the same name, with an '@' prefix, in the current output. Names starting with "nashorn." use the
 * ordinary map, so the engine's own entries keep working.
 */
package com.inet.lib.less;

import javax.script.SimpleBindings;

/**
 * A binding class for the javascript engine to access the less vars.
 */
class LessBindings extends SimpleBindings
{
    private LessOutput output;

    LessBindings( LessOutput output )
    {
        this.output = output;
    }

    @Override
    public boolean containsKey( Object varName )
    {
        String name = (String)varName;
        if( name.startsWith( "nashorn." ) )
        {
            // access to internal data
            return super.containsKey( varName );
        }
        // A variable exists only if the output knows a value for it; the script name color looks
        // up @color.
        return output.getType( '@' + name ) != null;
    }

    @Override
    public Object get( Object varName )
    {
        String name = (String)varName;
        if( name.startsWith( "nashorn." ) )
        {
            // access to internal data
            return super.get( varName );
        }
        LessValue val = output.getType( '@' + name );
        if( val == null )
        {
            return null;
        }
        Object value;
        // The value is converted by its evaluated type: a number becomes a Double, a boolean a
        // Boolean, and any other type the result of getObject. Every result is wrapped in a
        // ScriptValue.
        switch( val.getType( output ) )
        {
            case 2: // number
                value = new Double( val.getDouble( output ) );
                break;
            case 1: // boolean
                value = val.getBoolean( output );
                break;
            default:
                value = val.getObject( output );
        }
        return new ScriptValue( value );
    }
}
