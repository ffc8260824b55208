package com.inet.lib.swing.gradient;

import java.awt.Point;

/**
 * Gradient from border to border
 * 
 */
public class BorderGradientPosition implements GradientPosition {

    /**
     * Alignment bit masks built from the ColorGradientPanel.POS_* constants.
     */
    private int start, end;

    /**
     * Constructor
     * 
     * @param start the start pos
     * @param end the end pos
     */
    public BorderGradientPosition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Get the start with its #ColorGradientPanel.POS_* values
     * 
     * @return the start position
     */
    public int getStart() {
        return start;
    }

    /**
     * Get the end with its #ColorGradientPanel.POS_* values
     * 
     * @return the end position
     */
    public int getEnd() {
        return end;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getStart(ColorGradientPanel panel) {
        // A new Point is made on each call, so callers may change it freely.
        return new Point(getXForAlignment(panel, start), getYForAlignment(panel, start));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getEnd(ColorGradientPanel panel) {
        return new Point(getXForAlignment(panel, end), getYForAlignment(panel, end));
    }

    /**
     * WEST is checked first, so it wins if both horizontal bits are set. With no horizontal bit
     * (CENTER), this returns the middle: width 200 gives 100.
     */
    private int getXForAlignment(ColorGradientPanel panel, int align) {
        if ((align & ColorGradientPanel.POS_WEST) != 0) {
            return 0;
        } else if ((align & ColorGradientPanel.POS_EAST) != 0) {
            return panel.getWidth();
        } else {
            return panel.getWidth() / 2;
        }
    }

    /**
     * NORTH is checked first, so it wins if both vertical bits are set. With no vertical bit, this
     * returns the middle: height 50 gives 25.
     */
    private int getYForAlignment(ColorGradientPanel panel, int align) {
        if ((align & ColorGradientPanel.POS_NORTH) != 0) {

        return 0;
        } else if ((align & ColorGradientPanel.POS_SOUTH) != 0) {

            return panel.getHeight();
        } else {
            return panel.getHeight() / 2;
        }
    }
}
