/*
 * Script context whose engine scope is a LessBindings over the given output, so variable lookups
 * in scripts resolve to LESS variables.
 */
package com.inet.lib.less;

import java.util.HashMap;

import javax.script.ScriptEngine;
import javax.script.SimpleScriptContext;

/**
 * A script context that provides the less variables and the file name to the script engine.
 */
class LessScriptContext extends SimpleScriptContext
{
    private final ScriptExpression expression;

    private final HashMap<String, Object> attributes = new HashMap<>();

    LessScriptContext( LessOutput output, ScriptExpression expression )
    {
        this.expression = expression;
        engineScope = new LessBindings( output );
    }

    @Override
    public Object getAttribute( String name )
    {
        // The engine's file name attribute is always taken from the expression, whatever is
        // stored; other names come from the local map.
        switch( name )
        {
            case ScriptEngine.FILENAME:
                return expression.getFileName();
            default:
        }
        return attributes.get( name );
    }

    @Override
    public void setAttribute( String name, Object value, int scope )
    {
        // The scope is ignored: every attribute goes into one map.
        attributes.put( name, value );
    }
}
