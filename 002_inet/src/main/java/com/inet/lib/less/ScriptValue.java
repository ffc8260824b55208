package com.inet.lib.less;

/**
 * Wrapper class for values that are passed to the script engine. For internal use only. Used by
 * {@link LessBindings}.
 */
public class ScriptValue
{
    private Object obj;

    ScriptValue( Object obj )
    {
        this.obj = obj;
    }

    @Override
    public String toString()
    {
        // Scripts receive a less variable as this text form of the wrapped value.
        return obj.toString();
    }
}
