package com.inet.lib.swing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.border.AbstractBorder;

/**
 * A custom border for buttons
 */
public class GlassButtonBorder extends AbstractBorder
{

    /**
     * The constructor stores the given reference, and getBorderInsets returns this same object to
     * every caller.
     */
    private final Insets insets;

    /**
     * Creates a border with the specified <code>insets</code>.
     *
     * @param insets the space for the border
     */
    public GlassButtonBorder( Insets insets )
    {
        this.insets = insets;
    }

    @Override
    public Insets getBorderInsets( Component c )
    {
        return insets;
    }

    @Override
    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h )
    {
        // The cast limits this border to AbstractButton components; installing it on any other
        // component throws ClassCastException.
        AbstractButton button = ( AbstractButton )c;
        ButtonModel model = button.getModel();
        if( model.isEnabled() )
        {
            // A held button counts as pressed only while it is still armed, so dragging off it
            // draws the normal border.
            boolean isPressed = model.isPressed() && model.isArmed();
            boolean isDefault = c instanceof JButton && ( ( JButton )c ).isDefaultButton();
            // Pressed is checked before default, so a pressed default button takes the pressed
            // branch.
            if( isPressed )
            {
                drawButtonBorderPressed( g, x, y, w, h );
            }
            else if( isDefault )
            {
                drawButtonBorder( g, x, y, w, h );
            }
            else
            {
                drawButtonBorder( g, x, y, w, h );
            }
        }
        else
        {
            drawButtonBorderDisabled( g, x, y, w, h );
        }
    }

    /**
     * Draw the border for a button.
     *
     * @param g the Graphics.
     * @param x the x.
     * @param y the y.
     * @param w the width.
     * @param h the height.
     */
    public static void drawButtonBorder( Graphics g, int x, int y, int w, int h )
    {
        g.setColor( getTransparentColor( Color.BLACK, 100 ) );
        // drawRect covers width + 1 pixels, so w - 1 fills the w-pixel area exactly. With x = 0
        // and w = 20, columns 0..19 are drawn.
        g.drawRect( x, y, w - 1, h - 1 );
        g.setColor( getTransparentColor( Color.WHITE, 100 ) );
        // The lighter rectangle sits one pixel inside the dark one on each side. With x = 0 and w
        // = 20, it covers columns 1..18.
        g.drawRect( x + 1, y + 1, w - 3, h - 3 );
    }

    /**
     * Return transparent color for the given color.
     *
     * @param c the Color.
     * @param transparency the transparency.
     * @return the resulting transparent color.
     */
    static Color getTransparentColor( Color c, int transparency )
    {
        // Transparency is an alpha value from 0 to 255, and 100 is about 39 % opaque. Values
        // outside that range make the Color constructor throw IllegalArgumentException.
        return new Color( c.getRed(), c.getGreen(), c.getBlue(), transparency );
    }

    /**
     * Draw the pressed state border of a button.
     *
     * @param g the Graphics.
     * @param x the x.
     * @param y the y.
     * @param w the width.
     * @param h the height.
     */
    static void drawButtonBorderPressed( Graphics g, int x, int y, int w, int h )
    {
        drawButtonBorder( g, x, y, w, h );
    }

    /**
     * Draw the disabled state border of a button.
     *
     * @param g the Graphics.
     * @param x the x.
     * @param y the y.
     * @param w the width.
     * @param h the height.
     */
    static void drawButtonBorderDisabled( Graphics g, int x, int y, int w, int h )
    {
        drawButtonBorder( g, x, y, w, h );
    }
}
