/*
 * Fans out each logging call to a list of child LogHandlers, in the order they were added, so one
 * handler can feed several outputs. A single private lock guards the list for registration and for
 * every forwarding loop, so a message reaches all children before another thread can add, remove
 * or log.
 */
package com.inet.lib.log;

import com.inet.lib.core.LogHandler;

import java.util.ArrayList;
import java.util.List;

public class ContainerLogHandler implements LogHandler
{
    private Object lock = new Object();

    private List handlers;

    public ContainerLogHandler()
    {
        handlers = new ArrayList();
    }

    public void addLogHandler( LogHandler newchild )
    {
        synchronized( lock )
        {
            // Rejects duplicates, null and the container itself, so no child receives a message
            // twice and a direct self-add cannot recurse into this loop.
            if( handlers.contains( newchild ) || newchild == this || newchild == null )
            {
                throw new IllegalArgumentException();
            }
            handlers.add( newchild );
        }
    }

    public void removeLogHandler( LogHandler oldchild )
    {
        synchronized( lock )
        {
            // Removing a handler that was never added, or null, throws instead of being ignored.
            if( !handlers.contains( oldchild ) )
            {
                throw new IllegalArgumentException();
            }
            handlers.remove( oldchild );
        }
    }

    public void debug( String msg )
    {
        synchronized( lock )
        {
            for( int i = 0; i < handlers.size(); i++ )
            {
                ( (LogHandler)handlers.get( i ) ).debug( msg );
            }
        }
    }

    public void error( String msg )
    {
        synchronized( lock )
        {
            for( int i = 0; i < handlers.size(); i++ )
            {
                ( (LogHandler)handlers.get( i ) ).error( msg );
            }
        }
    }

    public void info( String msg )
    {
        synchronized( lock )
        {
            for( int i = 0; i < handlers.size(); i++ )
            {
                ( (LogHandler)handlers.get( i ) ).info( msg );
            }
        }
    }

    public void warn( String msg )
    {
        synchronized( lock )
        {
            for( int i = 0; i < handlers.size(); i++ )
            {
                ( (LogHandler)handlers.get( i ) ).warn( msg );
            }
        }
    }

    public void reset()
    {
        synchronized( lock )
        {
            for( int i = 0; i < handlers.size(); i++ )
            {
                ( (LogHandler)handlers.get( i ) ).reset();
            }
        }
    }
}
