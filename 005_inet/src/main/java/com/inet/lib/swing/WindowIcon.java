package com.inet.lib.swing;

import com.inet.lib.core.OS;
import com.inet.lib.swing.ico.ICODecoder;

import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

/**
 * Helper to set icon to windows and dock icon
 */
public class WindowIcon
{
    /**
     * Cached after the first lookup and reused on later calls.
     */
    private static Object appInstance;


    /**
     * Set the window icon, based on ico file from an given URL. On MacOSX sets also the Dock icon.
     * @param window the window to set the icon to
     * @param iconUrl the url from where the icon images are loaded
     */
    public static void setApplicationIcon( Window window, URL iconUrl )
    {
        if( iconUrl == null )
        {
            return;
        }
        List<BufferedImage> icons;
        try
        {
            // Every image in the icon file goes to the window, so the platform can choose the size
            // that fits best.
            icons = ICODecoder.read( iconUrl );
        }
        catch( IOException e )
        {
            e.printStackTrace();
            return;
        }
        window.setIconImages( icons );
        if( OS.isMac() )
        {
            BufferedImage icon = null;
            int maxWidth = 0;
            // The dock gets the widest image; with equal widths the first one found wins.
            for( int i = 0; i < icons.size(); i++ )
            {
                BufferedImage img = icons.get( i );
                int width = img.getWidth();
                if( width > maxWidth )
                {
                    maxWidth = width;
                    icon = img;
                }
            }
            if( icon != null )
            {
                setDockIconImage( icon );
            }
        }
    }


    private static void setDockIconImage( Image img )
    {
        try
        {
            if( appInstance == null )
            {
                // Loaded by reflection so this class still compiles and loads where the class is
                // absent; any failure there is printed and otherwise ignored.
                Class<?> appClass = Class.forName( "com.apple.eawt.Application" );
                Method method = appClass.getMethod( "getApplication", (Class[])null );
                appInstance = method.invoke( appClass );
            }
            Method method = appInstance.getClass().getMethod( "setDockIconImage", Image.class );
            method.invoke( appInstance, img );
        }
        catch( Throwable e )
        {
            e.printStackTrace();
        }
    }

}
