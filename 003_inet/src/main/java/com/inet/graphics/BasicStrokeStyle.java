package com.inet.graphics;

import com.inet.annotations.InternalApi;

import java.awt.BasicStroke;

/**
 * Enum to describe various styles for line.
 */
@InternalApi
public enum BasicStrokeStyle {
    /** 0: No Line. */
    LINE_STYLE_NONE( (byte)0 ),
    /** 1: Single Line. */
    LINE_STYLE_SINGLE( (byte)1 ),
    /** 3: Dashed Line. */
    LINE_STYLE_DASHED( (byte)3 ),
    /** 4: Dotted Line. */
    LINE_STYLE_DOTTED( (byte)4 ),
    /** 5: Square Dotted Line. */
    LINE_STYLE_DOTTED_SQUARE( (byte)5 ),
    /** 6: Dashed Line with Point. */
    LINE_STYLE_DASHEDPOINT( (byte)6 ),
    /** 7: Long Dashed Line. */
    LINE_STYLE_LONGDASHED( (byte)7 ),
    /** 8: Long Dashed Line with Point. */
    LINE_STYLE_LONGDASHEDPOINT( (byte)8 ),
    /** 9: Long Dashed Line with two Point. */
    LINE_STYLE_LONGDASHEDPOINTPOINT( (byte)9 );

    /**
     * Ids skip 2, so they do not match ordinal().
     */
    private byte id;

    /**
     * Gets the ID.
     *
     * @return the ID
     */
    public byte getId() {
        return id;
    }

    BasicStrokeStyle( byte style ) {
        id = style;
    }

    /**
     * Gets the {@link BasicStroke} for a style.
     *
     * @param strokeStyle the style
     * @return the {@link BasicStroke}
     */
    public static BasicStroke getBasicStrokeFromStyle( BasicStrokeStyle strokeStyle ) {
        return getBasicStrokeFromStyle( strokeStyle, 1.0f );
    }

    /**
     * Gets the {@link BasicStroke} for a style and width.
     *
     * @param strokeStyle the style
     * @param width       the width 
     * @return the {@link BasicStroke}
     */
    public static BasicStroke getBasicStrokeFromStyle( BasicStrokeStyle strokeStyle, float width ) {
        // A null style throws NullPointerException from the switch. LINE_STYLE_NONE yields null,
        // not a stroke.
        switch( strokeStyle ) {
            case LINE_STYLE_NONE: {
                return null;
            }
            case LINE_STYLE_SINGLE: {
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
            }
            case LINE_STYLE_DASHED: {
                // Dash lengths scale with width: width 2 gives dashes of 8 and gaps of 4.
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f,
                    new float[] { width * 4, width * 2 }, 0.0f );
            }
            case LINE_STYLE_DOTTED: {
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f,
                    new float[] { width * 1, width * 1 }, 0.0f );
            }
            case LINE_STYLE_DOTTED_SQUARE: {
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.CAP_BUTT, 1.0f,
                    new float[] { width * 3, width * 1 }, 0.0f );
            }
            case LINE_STYLE_DASHEDPOINT: {
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.CAP_BUTT, 1.0f,
                    new float[] { width * 4, width * 2, width * 1, width * 2 }, 0.0f );
            }
            case LINE_STYLE_LONGDASHED: {
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.CAP_BUTT, 1.0f,
                    new float[] { width * 6, width * 2 }, 0.0f );
            }
            case LINE_STYLE_LONGDASHEDPOINT: {
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.CAP_BUTT, 1.0f,
                    new float[] { width * 6, width * 2, width * 1, width * 2 }, 0.0f );
            }
            case LINE_STYLE_LONGDASHEDPOINTPOINT: {
                return new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.CAP_BUTT, 1.0f,
                    new float[] { width * 6, width * 2, width * 1, width * 2, width * 1, width * 2 }, 0.0f );
            }
            default: {
                // Only reached for constants without a case above. It returns a solid stroke of
                // width 1 and ignores width.
                return new BasicStroke();
            }
        }
    }
    
    /**
     * Gets the line style for a {@link BasicStroke}. The method will have issues with {@link BasicStroke}s where more
     * than 3 dashes are used.
     *
     * @param bs The {@link BasicStroke}
     * @return The line style
     */
    public static byte getLineStyleFromStroke( BasicStroke bs ) {
        // Mirrors getBasicStrokeFromStyle, which returns null for LINE_STYLE_NONE.
        if( bs == null ) {
            return LINE_STYLE_NONE.getId();
        }
        float[] dashArray = bs.getDashArray();
        // A dash array with one entry is treated like no dashes.
        if( dashArray != null && dashArray.length > 1 ) {
            if( dashArray.length == 2 ) {
                // The thresholds sit between the first-dash factors the builder uses (1, 3, 4 and
                // 6 times width), so a stroke from getBasicStrokeFromStyle maps back to its style.
                // Example at width 2 with dash 8: it is above 2.4 and 7.002 and at most 11.002, so
                // the result is dashed.
                if( dashArray[0] <= bs.getLineWidth() * 1.2f ) {
                    return LINE_STYLE_DOTTED.getId();
                } else if( dashArray[0] <= bs.getLineWidth() * 3.501f ) {
                    return LINE_STYLE_DOTTED_SQUARE.getId();
                } else if( dashArray[0] <= bs.getLineWidth() * 5.501f ) {
                    return LINE_STYLE_DASHED.getId();
                } else {
                    return LINE_STYLE_LONGDASHED.getId();
                }
            } else if( dashArray.length == 4 ) {
                // Separates DASHEDPOINT (4 times width) from LONGDASHEDPOINT (6 times width).
                if( dashArray[0] <= bs.getLineWidth() * 5.501f ) {
                    return LINE_STYLE_DASHEDPOINT.getId();
                } else {
                    return LINE_STYLE_LONGDASHEDPOINT.getId();
                }
            } else if( dashArray.length >= 6 ) {
                // Six or more entries all map here, so longer patterns are not told apart.
                return LINE_STYLE_LONGDASHEDPOINTPOINT.getId();
            } else {
                // Dash arrays of length 3 or 5 match no pattern and count as single.
                return LINE_STYLE_SINGLE.getId();
            }
        } else {
            return LINE_STYLE_SINGLE.getId();
        }
    }

}
