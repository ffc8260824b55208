package com.inet;

import com.inet.plugin.ServerPluginManager;

/**
 * Example class to start i-net Clear Reports server without an application server.
 *
 */
public class Start
{

    /**
     * The main method for no application server scenario.
     *
     * @param args
     *            not used
     */
    public static void main( String[] args )
    {
        // The meaning of the integer passed to init is not shown here; it is kept as given.
        ServerPluginManager.getInstance().init( 14, null );
    }
}
