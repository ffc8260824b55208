/*
 * Runtime exception for LESS processing that collects the source locations reported for a problem
 * and appends them to its message.
 */
package com.inet.lib.less;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception that indicates that a problem occurred in less parsing.
 *
 */
public class LessException extends RuntimeException
{
    private List<LessLocation> errors = new ArrayList<>();

    LessException( String msg )
    {
        super( msg );
    }

    LessException( Throwable cause )
    {
        super( cause );
    }

    LessException( String msg, Throwable cause )
    {
        super( msg, cause );
    }

    /**
     * A location is added only if no equal one is stored yet, so repeated reports of the same
     * position appear once, in the order they were first added.
     */
    void addLocation( String filename, int line, int column )
    {
        LessLocation location = new LessLocation( filename, line, column );
        if( !errors.contains( location ) )
        {
            errors.add( location );
        }
    }

    @Override
    public String getMessage()
    {
        StringBuilder msg = new StringBuilder( super.getMessage() );
        for( LessLocation e : errors )
        {
            msg.append( "\n\t on line " ).append( e.getLine() ).append( ", column " ).append( e.getColumn() );
            if( e.getFilename() != null )
            {
                msg.append( ", file " ).append( e.getFilename() );
            }
        }
        return msg.toString();
    }
}
