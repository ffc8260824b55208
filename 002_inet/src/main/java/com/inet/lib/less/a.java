package com.inet.lib.less;

import com.github.sommeri.less4j.core.ast.ColorExpression;

/**
 * Colour helpers for custom LESS functions. A colour is held as a double with red, green and blue packed as
 * 0xRRGGBB.
 */
public final class a
{
    private a()
    {
    }

    /**
     * Pack a colour.
     *
     * @param red the red, 0 to 255
     * @param green the green, 0 to 255
     * @param blue the blue, 0 to 255
     * @return the colour
     */
    public static double a( int red, int green, int blue )
    {
        // The inputs are not masked: a value over 255 spills into the next channel. Example:
        // a(255, 128, 0) gives 0xFF8000.
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * @param color a colour
     * @return its red, 0 to 255
     */
    public static int e( double color )
    {
        // The cast to int holds because a packed colour fits in 24 bits.
        return ((int)color >> 16) & 0xFF;
    }

    /**
     * @param color a colour
     * @return its green, 0 to 255
     */
    public static int f( double color )
    {
        return ((int)color >> 8) & 0xFF;
    }

    /**
     * @param color a colour
     * @return its blue, 0 to 255
     */
    public static int g( double color )
    {
        return (int)color & 0xFF;
    }

    /**
     * Convert a colour to HSL.
     *
     * @param color a colour
     * @return hue, saturation and lightness, each 0 to 100
     */
    public static q a( double color )
    {
        double red = e( color ) / 255.0;
        double green = f( color ) / 255.0;
        double blue = g( color ) / 255.0;
        double max = Math.max( red, Math.max( green, blue ) );
        double min = Math.min( red, Math.min( green, blue ) );
        double d = max - min;
        q hsl = new q();
        // Lightness is the mean of max and min as percent; for 0xFF8000, max 1 and min 0 give 50.
        hsl.X = (max + min) * 50;
        // A grey has d == 0; hue and saturation then stay 0.
        if( d > 0 )
        {
            // For 0xFF8000: 1 / (1 - |1 + 0 - 1|) * 100 gives 100.
            hsl.W = d / (1 - Math.abs( max + min - 1 )) * 100;
            // The +6 keeps hues in the red sector from going negative. For 0xFF8000: red is max,
            // (0.502 - 0) / 1 gives 0.502, so V is 8.37.
            double hue = max == red ? (green - blue) / d + (green < blue ? 6 : 0)
                            : max == green ? (blue - red) / d + 2 : (red - green) / d + 4;
            hsl.V = hue / 6 * 100;
        }
        return hsl;
    }

    /**
     * The colour value of a function argument.
     *
     * @param parameter the argument
     * @param engine the output of the call
     * @return the colour
     * @throws z if the argument is no colour
     */
    public static double a( m parameter, e engine )
    {
        if( !(parameter.expression instanceof ColorExpression) )
        {
            throw new z( "A color is required: " + parameter.expression );
        }
        ColorExpression color = (ColorExpression)parameter.expression;
        // The channels are rounded to whole numbers; any alpha is dropped.
        return a( (int)Math.round( color.getRed() ), (int)Math.round( color.getGreen() ), (int)Math.round( color.getBlue() ) );
    }
}
