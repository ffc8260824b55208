package com.inet.lib.swing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * Like the {@link LineBorder} but only specific sides can be drawn.
 */
public class ExtendedLineBorder extends LineBorder
{
    /**
     * Left side
     */
    public static final int EDGE_LEFT = 1;

    /**
     * Right side
     */
    public static final int EDGE_RIGHT = 2;

    /**
     * Top side
     */
    public static final int EDGE_TOP = 4;

    /**
     * Bottom side
     */
    public static final int EDGE_BOTTOM = 8;

    /**
     * Bit mask of EDGE_* flags. Each set bit selects one side, and 0 draws nothing.
     */
    private int edges;

    /**
     * @param edges combination of
     *            <ul>
     *            <li>{@link #EDGE_LEFT}</li>
     *            <li>{@link #EDGE_RIGHT}</li>
     *            <li>{@link #EDGE_TOP}</li>
     *            <li>{@link #EDGE_BOTTOM}</li>
     *            </ul>
     * @param color color of the line
     * @see LineBorder#LineBorder(Color)
     */
    public ExtendedLineBorder( int edges, Color color )
    {
        super( color );
        this.edges = edges;
    }

    /**
     * @param edges combination of
     *            <ul>
     *            <li>{@link #EDGE_LEFT}</li>
     *            <li>{@link #EDGE_RIGHT}</li>
     *            <li>{@link #EDGE_TOP}</li>
     *            <li>{@link #EDGE_BOTTOM}</li>
     *            </ul>
     * @param color color of the line
     * @param thickness thickness of the line
     * @see LineBorder#LineBorder(Color, int)
     */
    public ExtendedLineBorder( int edges, Color color, int thickness )
    {
        super( color, thickness );
        this.edges = edges;
    }

    /**
     * Each pass i draws one pixel ring, moved inward by i. Vertical lines always start at y and
     * horizontal lines at x, so every pass spans the full outer extent. For example, with x=0,
     * width=10 and i=1: _x=1 and _width=1+10-2-1=8.
     */
    @Override
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
    {
        Color oldColor = g.getColor();
        g.setColor( lineColor );
        for( int i = 0; i < thickness; i++ )
        {
            int _x = x + i;
            int _y = y + i;
            int _width = (_x + width - 2 * i) - 1;
            int _height = (_y + height - 2 * i) - 1;
            if( (edges & EDGE_LEFT) != 0 )
            {
                g.drawLine( _x, _y - i, _x, _height + i );
            }
            if( (edges & EDGE_RIGHT) != 0 )
            {
                g.drawLine( _width, _y - i, _width, _height + i );
            }
            if( (edges & EDGE_BOTTOM) != 0 )
            {
                g.drawLine( _x - i, _height, _width + i, _height );
            }
            if( (edges & EDGE_TOP) != 0 )
            {
                g.drawLine( _x - i, _y, _width + i, _y );
            }
        }
        // The Graphics is shared with the rest of the component painting, so the caller's colour
        // is put back.
        g.setColor( oldColor );
    }
}
