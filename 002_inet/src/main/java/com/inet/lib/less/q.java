package com.inet.lib.less;

/**
 * A colour in HSL form, see {@link a#a(double)}.
 */
public class q
{
    /**
     * The hue as percent of a full turn, 0 to 100.
     */
    public double V;

    /**
     * The saturation in percent, 0 to 100.
     */
    public double W;

    /**
     * The lightness in percent, 0 to 100.
     */
    public double X;
}
