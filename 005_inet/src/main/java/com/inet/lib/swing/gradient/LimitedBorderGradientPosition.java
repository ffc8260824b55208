package com.inet.lib.swing.gradient;

import java.awt.Point;

/**
 * Gradient from border to a limited distance
 * 
 */
public class LimitedBorderGradientPosition extends BorderGradientPosition {

    private int anchor;

    private int width;

    /**
     * Constructor
     * 
     * @param start the start pos
     * @param end the end pos
     * @param length the gradient length
     */
    public LimitedBorderGradientPosition(int start, int end, int length) {
        // The anchor defaults to end, so the end stays at its border and the start is the point
        // that gets moved.
        this(start, end, end, length);
    }

    /**
     * Constructor
     * 
     * @param start the start pos
     * @param end the end pos
     * @param anchor the single fixed pos
     * @param length the gradient length
     */
    public LimitedBorderGradientPosition(int start, int end, int anchor, int length) {
        super(start, end);
        this.anchor = anchor;
        this.width = length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getStart(ColorGradientPanel panel) {
        // The anchored endpoint keeps its border position unchanged.
        if (getStart() == anchor) {
            return super.getStart(panel);
        }
        Point start = super.getStart(panel);
        Point end = super.getEnd(panel);
        // Only the four single-side values are matched. Corner or center values leave the point at
        // its border position.
        switch (getStart()) {
        case ColorGradientPanel.POS_WEST:
            // For west start and east end at width 200 with length 50, start.x is 150.
            start.x = end.x - width;
            break;
        case ColorGradientPanel.POS_EAST:
            start.x = width;
            break;
        case ColorGradientPanel.POS_NORTH:
            start.y = end.y - width;
            break;
        case ColorGradientPanel.POS_SOUTH:
            start.y = width;
        }
        return start;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getEnd(ColorGradientPanel panel) {
        if (getEnd() == anchor) {
            return super.getEnd(panel);
        }
        Point start = super.getStart(panel);
        Point end = super.getEnd(panel);
        // Same matching as getStart, applied to the end point. Corner or center values leave it at
        // its border position.
        switch (getEnd()) {
        case ColorGradientPanel.POS_WEST:
            end.x = start.x - width;
            break;
        case ColorGradientPanel.POS_EAST:
            end.x = width;
            break;
        case ColorGradientPanel.POS_NORTH:
            end.y = start.y - width;
            break;
        case ColorGradientPanel.POS_SOUTH:
            end.y = width;
        }
        return end;
    }

}
