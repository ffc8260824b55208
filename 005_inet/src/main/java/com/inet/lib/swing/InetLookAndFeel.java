package com.inet.lib.swing;

import com.inet.lib.core.LibBase;
import com.inet.lib.util.SwingFunctions;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The InetLookAndFeel contains Methods to use and paint elements in Subclasses of the JavaLookAndFeel
 *
 * 
 */
public final class InetLookAndFeel
{

    /**
     * The common left Margin [int:10]
     */
    public final static int ILNF_MARGIN = 10;

    /**
     * The common gap to Buttons within one group. [int:10]
     */
    public final static int ILNF_GAP = 10;

    /**
     * The common dependet Gap within one group. [int:20]
     */
    public final static int ILNF_GAPDEPENDENT = 20;










    /**
     * DAs etwas irre Blau in Themes: [Color(155,175,220)]
     */
    public static final Color ILNF_GRADIENTCOLOR = new Color( 155, 175, 220 );

    /**The default background as seen around the checkboxes of the JavaICs. */
    public static Color ILNF_DEFAULTBACKGROUND;

    /**
     * Disabled Button color: [Color(185,185,185)]
     */
    public final static Color ILNF_BUTTON_DISABLED_COLOR = new Color( 185, 185, 185 );

    /**
     * The common button color.
     */
    public final static Color ILNF_BUTTON_COLOR = new Color( 155, 175, 220 );

    /**
     * The button color on rollover.
     */
    public final static Color ILNF_BUTTON_ROLLOVER_COLOR = new Color( 247, 211, 146 );

    /**
     * The button color if has the focus.
     */
    public final static Color ILNF_BUTTON_FOCUSED_COLOR = new Color( 117, 140, 193 );

    /**
     * The button color if pressed.
     */
    public final static Color ILNF_BUTTON_PRESSED_COLOR = new Color( 230, 183, 94 );


    /**
     * Analyse the Dieffeckolor
     */
    static
    {
        // The default background is read from a plain AWT Frame; the frame is disposed on the event dispatch thread.
        if( !GraphicsEnvironment.isHeadless() )
        {
            final Frame frame = new Frame();
            // addNotify creates the native peer so that getBackground returns the platform's real
            // default instead of null.
            frame.addNotify();
            ILNF_DEFAULTBACKGROUND = frame.getBackground();
            if( !EventQueue.isDispatchThread() )
            {
                // The frame is disposed on the event dispatch thread, as AWT window work is done
                // there.
                SwingUtilities.invokeLater( new Runnable()
                {

                    public void run()
                    {
                        frame.dispose();
                    }
                } );
            }
            else
            {
                frame.dispose();
            }
        }
        else
        {
            // A headless environment cannot create a Frame, so a fixed grey is used.
            ILNF_DEFAULTBACKGROUND = Color.LIGHT_GRAY;
        }
    }


    /**
     * These color will used while painting the borders shown while titles
     * 
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public static void paintTitleGradient( Graphics g, int x, int y, int w, int h )
    {
        Graphics2D g2 = (Graphics2D)g;
        paintGradient( g, ILNF_GRADIENTCOLOR, x, y, w, h );
        // A horizontal white fade over the vertical gradient. It starts 20% of the width before x
        // and ends 10% after the right edge, so neither end is fully white or fully clear.
        g2.setPaint( new GradientPaint( (int)(x - 0.2 * w), y, Color.WHITE, (int)(x + 1.1 * w), y, new Color(
                                                                                                              255,
                                                                                                              255,
                                                                                                              255,
                                                                                                              0 ) ) );
        g2.fillRect( x, y, w, h );
        ImageIcon ico = LibBase.getInstance().getIcon( "title_image.png" );
        // The title image is aligned to the right edge. A missing icon would throw here.
        g2.drawImage( ico.getImage(), x + w - ico.getIconWidth(), y, null );
    }


    /**
     * A standard gradient with the given color
     * 
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public static void paintGradient( Graphics g, Color color, int x, int y, int w, int h )
    {
        Graphics2D g2 = (Graphics2D)g;
        // The gradient ends lie outside the rectangle (-10% and +120% of h), so the fill never
        // reaches pure white or the full color.
        g2.setPaint( new GradientPaint( x, (int)(y - 0.1 * h), Color.WHITE, x, (int)(y + 1.2 * h), color ) );
        g2.fillRect( x, y, w, h );
        g2.setPaint( new GradientPaint( x, (int)(y + 0.65 * h), color, x, (int)(y + 1.3 * h), Color.WHITE ) );
        // The lower 35% is painted again, fading back toward white, e.g. for h 20 rows 13 to 19
        // are painted again.
        g2.fillRect( x, (int)(y + 0.65 * h), w, (int)(h - 0.65 * h) );
    }


    /**
     * A standard gradient with the given color
     * 
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public static void paintGradient( Graphics g, Color color1, Color color2, int x, int y, int w, int h )
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint( new GradientPaint( x, (int)(y - 0.1 * h), color2, x, (int)(y + 1.2 * h), color1 ) );
        g2.fillRect( x, y, w, h );
        g2.setPaint( new GradientPaint( x, (int)(y + 0.65 * h), color1, x, (int)(y + 1.3 * h), color2 ) );
        g2.fillRect( x, (int)(y + 0.65 * h), w, (int)(h - 0.65 * h) );
    }


    /**
     * Load an image from the images-Directory.
     * 
     * @param key String Name of the Image
     * @return the Image, or null if the key is null or empty
     */
    public static Image getImage( String key )
    {
        if( key == null || key.length() == 0 )
        {
            return null;
        }
        // Returns lazily; Toolkit.getImage does not load the image yet, so a missing resource does
        // not fail here.
        URL imageUrl = LibBase.getInstance().getResource( "/com/inet/lib/images/" + key ); //$NON-NLS-1$
        return Toolkit.getDefaultToolkit().getImage( imageUrl );
    }


    public static JButton createRolloverButton( Action action )
    {
        JButton b = new JButton( action );
        b.setRolloverEnabled( true );
        b.setBorder( SwingFunctions.createRolloverBorder() );
        b.setFocusPainted( false );
        return b;
    }


    public static JButton createScrollButton( final Action action )
    {
        final JButton btnScroll = createRolloverButton( action );
        btnScroll.addMouseListener( new MouseAdapter()
        {

            boolean pressed = false;
            Timer timer = null;


            @Override
            public void mousePressed( MouseEvent e )
            {
                // Guards against a second press starting a second timer while the first one still
                // runs.
                if( pressed )
                {
                    return;
                }
                pressed = true;
                // repeats the action every 100 ms while the mouse button is held down
                timer = new Timer( 100, action );
                timer.start();
            }


            @Override
            public void mouseReleased( MouseEvent e )
            {
                if( timer != null )
                {
                    timer.stop();
                }
                pressed = false;
            }
        } );
        return btnScroll;
    }
}
