package com.inet.lib.swing.gradient;

import java.awt.Point;

/**
 * Gradient from border to middle
 * 
 */
public class HalfBorderGradientPosition extends BorderGradientPosition {

    private int expand;

    /**
     * Constructor
     * 
     * @param start the start pos
     * @param end the end pos
     * @param expand the pos to expand
     */
    public HalfBorderGradientPosition(int start, int end, int expand) {
        super(start, end);
        this.expand = expand;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getStart(ColorGradientPanel panel) {
        // Only the endpoint equal to expand is moved. It is pushed back by one full span. For west
        // to east at width 200, the start moves from x 0 to x -200, so only the second half of the
        // gradient is visible.
        if (getStart() != expand) {
            return super.getStart(panel);
        }
        Point s = super.getStart(panel);
        Point e = super.getEnd(panel);
        int dx = e.x - s.x;
        int dy = e.y - s.y;
        return new Point(s.x - dx, s.y - dy);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getEnd(ColorGradientPanel panel) {
        // Mirrors getStart: the end is pushed forward by one full span. For west to east at width
        // 200, the end moves from x 200 to x 400.
        if (getEnd() != expand) {
            return super.getEnd(panel);
        }
        Point s = super.getStart(panel);
        Point e = super.getEnd(panel);
        int dx = e.x - s.x;
        int dy = e.y - s.y;
        return new Point(e.x + dx, e.y + dy);
    }

}
