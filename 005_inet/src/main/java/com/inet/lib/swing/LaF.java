package com.inet.lib.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.Border;

/**
 * <p>Attributes and methods needed from 'Look and Feel'</p>
 * <ol>
 * </ol><br>
 * 
 */
public final class LaF
{
    /**
     * standard distance from borders.
     */
    public static final int MARGIN = 10;
    
    /**
     * standard gap.
     */
    public static final int GAP = 10;
    
    /**
     * deppended gap.
     */
    public static final int GAP_DEPENDED = 20;
    
    /**
     * half gap.
     */
    public static final int GAP_HALF = 5;
    
    /**
     * standard divider size.
     */
    public static final int DIVIDER_SIZE = 6;

    /**
     * default color for title border shadow.
     */
    public static final Color TITELD_BORDER_SHADOW = new Color( 148, 145, 140 );

    /**
     * default panel gradient color 1 .
     */
    public static final Color CLR_GRADIENT = new Color( 142, 180, 212 );

    /**
     * default panel gradient color 2.
     */
    public static final Color CLR_GRADIENT_BRIGTHER = new Color( 198, 217, 233 );

    /**
     * jfc green bright.
     */
    public static final Color jfcGreenBright = new Color( 85, 255, 85 );

    /**
     * jfc green dark.
     */
    public static final Color jfcGreenDark = new Color( 59, 178, 59 );

    /**
     * jfc red bright.
     */
    public static final Color jfcRedBright = new Color( 255, 85, 85 );

    /**
     * jfc red dark.
     */
    public static final Color jfcRedDark = new Color( 178, 59, 59 );

    /**
     * jfc blue bright.
     */
    public static final Color jfcBlueBright = new Color( 85, 85, 255 );

    /**
     * jfc blue dark.
     */
    public static final Color jfcBlueDark = new Color( 59, 59, 178 );

    /**
     * icon's orange color base.
     */
    public static final Color iconOrange = new Color( 222, 125, 51 ); 

    /**
     * Anti-Aliasing border of icons.
     */
    public static final Color iconGreyBorder = new Color( 92, 92, 92 ); 

    private static Color clrEditorPageBG = new Color( 110, 130, 145 ); 

    // ALL BORDER CONSTANTS FOR LaF.getBorder( ... )
    public static final int BORDER_TOP = 0x01;
    public static final int BORDER_BOTTOM = 0x02;
    public static final int BORDER_LEFT = 0x04;
    public static final int BORDER_RIGHT = 0x08;


    /**
     * Be sure that a component is not bigger than the screen.
     * 
     * @param window
     *          the {@link Window} to center
     */
    public static void center( Window window )
    {
        // Packs first so the size checked below is the window's real preferred size.
        window.pack();
        Dimension size = window.getSize();
        Container parent = window.getParent();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Insets insets = toolkit.getScreenInsets( window.getGraphicsConfiguration() );
        Dimension screen = toolkit.getScreenSize();

        // The usable screen area without taskbars and docks; the window is shrunk to fit inside
        // it.
        Rectangle maxSize = new Rectangle( insets.left, insets.top, screen.width - insets.left - insets.right, screen.height - insets.top
                        - insets.bottom );

        size.width = Math.min( size.width, maxSize.width );
        size.height = Math.min( size.height, maxSize.height );
        window.setSize( size );

        Rectangle parentSize;
        // Centres on a visible parent; otherwise centres on the usable screen area.
        if( parent != null && parent.isShowing() )
            parentSize = parent.getBounds();
        else
            parentSize = maxSize;

        // For a 400-wide window over a 1000-wide parent at x=100, x = 100 + 300 = 400.
        int x = parentSize.x + (parentSize.width - size.width) / 2;
        int y = parentSize.y + (parentSize.height - size.height) / 2;
        // The window is then pulled back inside the usable area on the right and bottom and kept
        // at no less than 0, so it stays on screen even when the parent is partly off screen.
        x = Math.min( x, maxSize.x + maxSize.width - size.width );
        x = Math.max( x, 0 );
        y = Math.min( y, maxSize.y + maxSize.height - size.height );
        y = Math.max( y, 0 );

        window.setLocation( x, y );
    }


    /**
     * Creates a north Panel for a dialog. It will display a Title, a title
     * Description and a small icon.
     * 
     * @param title The title string to display.
     * @param description The description string to display.
     * @param icon The icon to display.
     * @return The north panel.
     */
    public static final InetTitlePanel createNorthPanel( String title, String description, Icon icon )
    {
        InetTitlePanel panel = new InetTitlePanel();
        panel.setTitle( title );
        panel.setDescription( description );
        panel.setIcon( icon );
        return panel;
    }


    /**
     * Returns the LaF independent standard Color for page background.
     * 
     * @return Color of the page-background.
     */
    public static Color getEditorPageBGColor()
    {
        return clrEditorPageBG;
    }
    
    /**
     * LaF specific default border for divided frames with scroll panes
     * 
     * @param side the border's side
     * @return the border configured for a certain border side
     * @see BorderFactory#createMatteBorder(int, int, int, int, Color)
     */
    public static Border getBorder( int side )
    {
        return getBorder( side, null );
    }
    
    /**
     * LaF specific default border for divided frames with scroll panes
     * 
     * @param side the border's side
     * @param insets additional empty insets inside the border, may be null
     * @return the border configured for a certain border side
     * @see BorderFactory#createMatteBorder(int, int, int, int, Color)
     */
    public static Border getBorder( int side, Insets insets )
    {
        // A null insets value means no extra inner padding.
        if ( insets == null)
            insets = new Insets( 0, 0, 0, 0 );
        
        // Each flagged side gets a 1-pixel line; unflagged sides get 0.
        int top    = (side & BORDER_TOP) != 0 ?    1 : 0;
        int bottom = (side & BORDER_BOTTOM) != 0 ? 1 : 0;
        int left   = (side & BORDER_LEFT) != 0 ?   1 : 0;
        int right  = (side & BORDER_RIGHT) != 0 ?  1 : 0;
        
        // we can't handle any different border size
        Border brdOutside;
        Border brdInside;
        Color dark = InetLookAndFeel.ILNF_DEFAULTBACKGROUND.darker();
        Color bright = InetLookAndFeel.ILNF_DEFAULTBACKGROUND.brighter();

        // With only top or only left set, the bright line goes on the inside and the dark one
        // outside; for every other value, combinations included, the order is reversed.
        if( side == BORDER_TOP || side == BORDER_LEFT )
        {
            brdInside = BorderFactory.createMatteBorder( top, left, bottom, right, bright  );
            brdOutside = BorderFactory.createMatteBorder( top, left, bottom, right, dark  );
        } else
        {
            brdOutside = BorderFactory.createMatteBorder( top, left, bottom, right, bright );
            brdInside = BorderFactory.createMatteBorder( top, left, bottom, right, dark );
        }
        
        Border brdInsideCompound = BorderFactory.createEmptyBorder( insets.top, insets.left, insets.bottom, insets.right );
        Border brdOutsideCompund = BorderFactory.createCompoundBorder( brdOutside, brdInside );
        // Layout from outside inward: the two 1-pixel lines, then the empty padding from insets.
        return BorderFactory.createCompoundBorder( brdOutsideCompund, brdInsideCompound );
    }
}
