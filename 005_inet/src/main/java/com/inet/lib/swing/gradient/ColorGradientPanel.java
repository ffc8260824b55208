/*
 * A transparent Swing panel with no layout manager whose background is painted by the look and
 * feel's title gradient across its full size, after which normal JPanel painting runs. It holds
 * start and end colors and a GradientPosition, each defaulted when null at construction;
 * BorderGradientPosition reads the POS_* bit flags to place gradient endpoints on the panel's
 * edges.
 */
package com.inet.lib.swing.gradient;

import com.inet.lib.swing.InetLookAndFeel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel with gradient within
 * 
 */
public class ColorGradientPanel extends JPanel {

    /**
     * Horizontal and vertical flags use separate bits so one of each can be OR-ed into a corner,
     * e.g. POS_NORTHEAST = 2 | 16 = 18.
     */
    public static final int POS_WEST = 1;

    public static final int POS_EAST = 2;

    public static final int POS_NORTH = 16;

    public static final int POS_SOUTH = 32;

    /**
     * No bits set, so BorderGradientPosition resolves both axes to the middle, width / 2 and
     * height / 2.
     */
    public static final int POS_CENTER = 0;

    public static final int POS_NORTHWEST = POS_WEST | POS_NORTH;

    public static final int POS_NORTHEAST = POS_EAST | POS_NORTH;

    public static final int POS_SOUTHWEST = POS_WEST | POS_SOUTH;

    public static final int POS_SOUTHEAST = POS_EAST | POS_SOUTH;

    /**
     * Shared default used when no position is given: a horizontal west-to-east gradient.
     */
    private static final GradientPosition GRADIENTPOS_DEFAULT = new BorderGradientPosition(POS_WEST, POS_EAST);

    private GradientPosition position;

    private Color startcolor, endcolor;

    private Insets insets;

    /**
     * Create a ColorGradientPanel
     */
    public ColorGradientPanel() {
        this(null, null, null);
    }

    /**
     * Create a ColorGradientPanel
     * 
     * @param startcolor the startcolor
     * @param endcolor the endcolor
     */
    public ColorGradientPanel(Color startcolor, Color endcolor) {
        this(startcolor, endcolor, null);
    }

    /**
     * Create a ColorGradientPanel
     * 
     * @param startcolor the startcolor
     * @param endcolor the endcolor
     * @param pos the gradient position
     */
    public ColorGradientPanel(Color startcolor, Color endcolor, GradientPosition pos) {
        super(null);
        // Non-opaque so Swing does not fill the background itself; paintComponent draws it
        // instead.
        setOpaque(false);
        insets = new Insets(0, 0, 0, 0);
        this.startcolor = startcolor != null ? startcolor : Color.white;
        this.endcolor = endcolor != null ? endcolor : Color.black;
        this.position = pos != null ? pos : GRADIENTPOS_DEFAULT;
    }

    public void setStartColor(Color newStartColor) {
        this.startcolor = newStartColor;
    }

    public Color getStartColor() {
        return startcolor;
    }

    public void setEndColor(Color newEndColor) {
        this.endcolor = newEndColor;
    }

    public Color getEndColor() {
        return endcolor;
    }

    @Override
    public void paintComponent(Graphics g) {
        // The gradient is drawn first so super's painting and children land on top of it.
        InetLookAndFeel.paintTitleGradient(g, 0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
