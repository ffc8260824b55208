/*
 * Checks, for each BasicStrokeStyle at widths 1 and 2.5, that turning the style into a stroke and
 * that stroke back into a line style gives the style's id again; the failure message names the
 * style and the width.
 */
package com.inet.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class BasicStrokeStyleTest {

    @Test
    public void strokeAndStyleRoundTrip() {
        for( BasicStrokeStyle style : BasicStrokeStyle.values() ) {
            for( float width : new float[] { 1f, 2.5f } ) {
                assertEquals( style.getId(), BasicStrokeStyle.getLineStyleFromStroke( BasicStrokeStyle.getBasicStrokeFromStyle( style, width ) ), style + " " + width );
            }
        }
    }
}
