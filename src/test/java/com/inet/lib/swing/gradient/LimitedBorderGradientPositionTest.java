package com.inet.lib.swing.gradient;

import static com.inet.lib.swing.gradient.ColorGradientPanel.POS_NORTH;
import static com.inet.lib.swing.gradient.ColorGradientPanel.POS_SOUTH;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The limited gradient: the moved point lies the gradient length away from the anchored one.
 */
public class LimitedBorderGradientPositionTest {

    @Test
    public void verticalGradientHasItsLength() {
        ColorGradientPanel panel = new ColorGradientPanel();
        panel.setSize( 200, 100 );
        // the end is anchored, the start moves
        assertEquals( 70, new LimitedBorderGradientPosition( POS_NORTH, POS_SOUTH, 30 ).getStart( panel ).y );
        assertEquals( 30, new LimitedBorderGradientPosition( POS_SOUTH, POS_NORTH, 30 ).getStart( panel ).y );
        // the start is anchored, the end moves
        assertEquals( 30, new LimitedBorderGradientPosition( POS_NORTH, POS_SOUTH, POS_NORTH, 30 ).getEnd( panel ).y );
        assertEquals( 70, new LimitedBorderGradientPosition( POS_SOUTH, POS_NORTH, POS_SOUTH, 30 ).getEnd( panel ).y );
    }
}
