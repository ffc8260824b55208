package com.inet.lib.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Holds some useful functions regarding java.awt.Color and some default color
 * palettes.
 */
public class ColorUtils
{
  /** Simple dark gray and gray check pattern for transparency */
  private static TexturePaint defaultTransparent = null;

  /** The default palette */
  private static final Color[] DEFAULT_PALETTE   =
  {
    Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray,
    Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink,
    Color.red, Color.white, Color.yellow, new Color(200, 70, 100)
  };

  /** The array of user set colors */
  private static Color[] userPalette = new Color[14];

  /** The preliminary next index of user set colors */
  private static int nextIndex = 0;


  /**
   * Returns the luminosity of the color in question
   *
   * @param color Is the color to get lumiosity from
   * @return The lumiosity of the color
   */
  public static int getLumiosity(Color color)
  {
    // Weighted sum gives 0 for black and 254 for white, since the weights total 0.9999 and the
    // result is truncated.
    return (int)((0.2999 * (double)color.getRed()) +
                 (0.5870 * (double)color.getGreen()) +
                 (0.1140 * (double)color.getBlue()));
  }


  /**
   * Calculates how close two colors are to one another.
   *
   * @param c1 The first color
   * @param c2 The second Color
   * @return The distance between the two colors, 441 - the most differant, 0 -
   *         same color
   */
  public static int getColorDistance(Color c1, Color c2)
  {
    final int rd = c1.getRed() - c2.getRed();
    final int rg = c1.getGreen() - c2.getGreen();
    final int rb = c1.getBlue() - c2.getBlue();

    // Euclidean RGB distance; black to white is sqrt(3*255*255), about 441.
    return (int)Math.sqrt((rd * rd) + (rb * rb) + (rg * rg));
  }


  /**
   * Returns the color in question with the given alpha value.
   *
   * @param color
   * @param transparency
   * @return The color with the alpha added to it
   */
  public static Color addTransparency(Color color, int transparency)
  {
    return new Color(color.getRed(), color.getGreen(), color.getBlue(),
      transparency);
  }


  /**
   * Returns the opposite color of the one passed in, keeping its alpha value.
   *
   * @param color
   * @return The opposite color
   */
  public static Color getInvertedColor(Color color)
  {
    return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 -
      color.getBlue(), color.getAlpha());
  }


  /**
   * Simple checks pattern for transparent backgrounds. Uses the old style DARK
   * and GRAY colors.
   *
   * @param r Is the rectangle which is filled by this texture
   * @return The paint for the default transparency
   */
  public static TexturePaint getDefaultCheckesPaint(Rectangle r)
  {
    // Built once from the first rectangle seen; later calls return that paint and ignore their own
    // r.
    if (defaultTransparent == null)
      defaultTransparent = getCheckesPaint(r, Color.DARK_GRAY, Color.GRAY);
    return defaultTransparent;
  }


  /**
   * Returns a TexturePaint to let the application draw a simple checkes pattern
   * for transparent backgrounds.
   *
   * @param r Is the rectangle which is filled by this texture
   * @param c1 The first color for the checkes
   * @param c2 The second color for the checkes
   * @return The checked TexturePaint
   */
  public static TexturePaint getCheckesPaint(Rectangle r, Color c1, Color c2)
  {
    // Create a buffered image
    final BufferedImage bi = new BufferedImage(20, 20,
        BufferedImage.TYPE_INT_RGB);

    // Create a Graphics2D from the BufferedImage
    final Graphics2D big = bi.createGraphics();

    // Set color and perform the drawing
    big.setColor(c1);
    // A 20x20 tile in four 10x10 squares, c1 at top-left and bottom-right, c2 in the other two.
    big.fillRect(0, 0, 10, 10);
    big.fillRect(10, 10, 10, 10);
    big.setColor(c2);
    big.fillRect(0, 10, 10, 10);
    big.fillRect(10, 0, 10, 10);

    // create the TexturePaint
    return new TexturePaint(bi, r);
  }


  /**
   * Returns a TexturePaint to let the application draw a simple edged stripes
   * pattern for transparent backgrounds.
   *
   * @param r Is the rectangle which is filled by this texture
   * @param c1 The first color for the striped pattern
   * @param c2 The second color for the striped pattern
   * @return The TexturePaint for the background
   */
  public static TexturePaint getStripesPaint(Rectangle r, Color c1,
                                             Color c2)
  {
    // Create a buffered image
    final BufferedImage bi = new BufferedImage(20, 20,
        BufferedImage.TYPE_INT_RGB);

    // Create a Graphics2D from the BufferedImage
    final Graphics2D big = bi.createGraphics();

    // Set color and perform the background fill
    big.setColor(c1);
    // The two c2 triangles meet across tile edges, so repeated tiles form continuous diagonal
    // stripes.
    big.fillRect(0, 0, 20, 20);

    // modify color and perform the striping fill
    big.setColor(c2);

    //// filled stripes
    big.fillPolygon( // the upper left stripe
      new Polygon(new int[]
    {
      0, 10, 0
    },
      new int[]
    {
      0, 0, 10
    }, 3));
    big.fillPolygon( // the lower right stripe
      new Polygon(new int[]
    {
      20, 20, 10, 0
    },
      new int[]
    {
      0, 10, 20, 20
    }, 4));

    // create TexturePaint
    return new TexturePaint(bi, r);
  }


  /**
   * Returns the default palette consisting of 14 Color Objects starting with
   * the basic Java static colors <br>
   *
   * @return the array in question <br>
   */
  public static Color[] getDefaultPalette()
  {
    // Returns the array itself; writes by callers change the shared palette.
    return DEFAULT_PALETTE;
  }


  /**
   * Returns the user set palette consisting of 14 Color Objects, but only set
   * colors will be showing as non null, default colors are ignored
   *
   * @return the palette <br>
   */
  public static Color[] getUserPalette()
  {
    // Returns the live array; empty slots are null.
    return userPalette;
  }


  /**
   * Will add the specified color to the cyclic queue of user colors, duplicates
   * will be ignored, as well as any color contained in the defaultPalette
   *
   * @param c is the color to be added
   */
  public static void addUserColor(Color c)
  {
    // Fully transparent colors and null are never recorded.
    if ((c == null) || (c.getAlpha() == 0)) {
      return;
    }

    for (int i = 0; i < DEFAULT_PALETTE.length; i++) {
      if (c.equals(DEFAULT_PALETTE[i])) {
        return;
      }
    }

    for (int i = 0; i < userPalette.length; i++) {
      if (c.equals(userPalette[i])) {
        return;
      }
    }

    // Free slots are filled first; only once all 14 are used does nextIndex overwrite the oldest
    // in round-robin order.
    for (int i = 0; i < userPalette.length; i++) {
      if (userPalette[i] == null) {
        userPalette[i] = c;
        return;
      }
    }

    // nextIndex stays within 0..13 because it wraps at the array length.
    userPalette[nextIndex] = c;
    nextIndex++;
    if (nextIndex == userPalette.length) {
      nextIndex = 0;
    }
  }


  /**
   * Is a fast version without any checks to receive the alpha value in the
   * range 0..255 from an rgb32bit value.
   *
   * @see ColorUtils#toCcColor
   * @see ColorUtils#getRed
   * @see ColorUtils#getAlpha
   */
  public static int getAlpha(int color)
  {
    // The stored alpha is inverted, so ~ turns it back; 0x00 in the top byte gives 255 (opaque),
    // 0xFF gives 0.
    int value = ~(color >> 24);

    // Shifting right keeps the sign, so a negative result is moved back into 0..255.
    if (value < 0) {
      value = 256 + value;
    }

    return value;
  }


  /**
   * This method is inverse to toJavaColor! The CyberControl color model is the
   * reverse of the Java AWT model. CyberControl colors are ABGR specified, bits
   * 24-31 contain an inverse alpha value (0 means opaque, 255 total
   * transparent) bits 16-23 are blue, bits 8-15 are green, bits 0-7 are red.
   *
   * @see ColorUtils#toJavaColor
   * @see ColorUtils#getRed
   * @see ColorUtils#getAlpha
   */
  public static int toCcColor(Color color)
  {
    // -1 is returned for null; its top byte is 0xFF, which getAlpha reads as fully transparent.
    if (color == null)
      return -1;
    
    final int value = color.getRGB();

    // Inverts alpha and swaps red and blue; opaque red 0xFFFF0000 becomes 0x000000FF.
    return (~value & 0xFF000000 | (((value & 0xFF) << 16) + (value & 0xFF00) +
      ((value & 0xFF0000) >> 16)));
  }


  /**
   * Returns a shadow color with 50% transparence
   *
   * @param color ccColor value (with alpha channel)
   * @return ccColor value
   * @see #toCcColor
   */
  public static int getShadowColor(int color)
  {
    // Alpha 127 becomes 128 in the stored inverted top byte.
    return toCcColor(new Color(getRed(color), getGreen(color), getBlue(color),
      127)); // 50%
  }


  //---------------------------------------------------
  // CyberControl related function
  //---------------------------------------------------
  /**
   * Returns the red component from a CCColor, with range of 0 - 255
   *
   * @param c is the CCColor to be split up
   * @return the red component of the specified color.
   */
  public static int getRed(int c)
  {
    return(c & 0xFF);
  }


  /**
   * Returns the blue component from a CCColor, with range of 0 - 255
   *
   * @param c is the CCColor to be split up
   * @return the blue component of the specified color.
   */
  public static int getBlue(int c)
  {
    return((c & 0xFF0000) >> 16);
  }


  /**
   * Returns the green component from a CCColor, with a range of 0 - 255
   *
   * @param c is the CCColor to be split up
   * @return the green component of the specified color.
   */
  public static int getGreen(int c)
  {
    return((c & 0xFF00) >> 8);
  }


  /**
   * This method performs the inverse function of toCcColor! The AWT color model
   * is the reverse of the CyberControl model. Java colors are ARGB specified,
   * bits 24-31 contain the alpha value (255 is opague, 0 is total transparent)
   * bits 16-23 are red, bits 8-15 are green, bits 0-7 are blue.
   *
   * @return a java standard RGB extended color value
   * @see ColorUtils#toCcColor
   */
  public static Color toJavaColor(int color)
  {
    // A fully transparent value becomes null rather than a Color.
    if (getAlpha(color) == 0)
      return null;

    // The same swap and alpha inversion as toCcColor, so the two round-trip for non-transparent
    // colors.
    return(new Color((~color & 0xFF000000 | (((color & 0xFF) << 16) +
        (color & 0xFF00) + ((color & 0xFF0000) >> 16))), true));
  }
  
  /**
   * Takes a semi-transparent Color and paints it on a given background and returns the opaque color result.
   * @param backColor the background color, if this is null, white is assumed
   * @param currentColor the overlay color (includes the alpha channel)
   * @return the opaque version of the color
   */
  public static Color getOpaqueColor( Color backColor, Color currentColor )
  {
    // A null background is treated as opaque white.
    if( backColor == null )
      backColor = new Color( 255, 255, 255 );
    
    // Null or fully transparent overlays give null, not the background.
    if( currentColor == null || currentColor.getAlpha() == 0 )
      return null;

    // calculate the shadow color
    float alpha = currentColor.getAlpha() / 255.0f;
    // Linear blend per channel; white under red with alpha 128 gives about (255, 127, 127).
    return new Color( (int)(backColor.getRed() * (1.0f - alpha)) + (int)(currentColor.getRed() * alpha),
                      (int)(backColor.getGreen() * (1.0f - alpha)) + (int)(currentColor.getGreen() * alpha),
                      (int)(backColor.getBlue() * (1.0f - alpha)) + (int)(currentColor.getBlue() * alpha) );
  }
  
  public static int getOpaqueColor( int backColor, int currentColor )
  {
    Color bgColor = toJavaColor(backColor);
    Color curColor = toJavaColor(currentColor);
    // If either value is fully transparent, toJavaColor gives null; the background then becomes
    // white, and a null overlay makes toCcColor return -1.
    return toCcColor(getOpaqueColor(bgColor, curColor));
  }
  
  /**
   * ensures that a paint is in a non semi-transparent form.
   * Only Color and GradientPaint are implemented.
   * @param backColor the background color
   * @param p the given paint
   * 
   * @return the non semi-transparent paint
   */
  public static Paint getOpaquePaint(Color backColor, Paint p)
  {
    // A null paint throws here.
    switch(p.getTransparency())
    {
      // if solid or bitmask just return the same paint
      case Transparency.OPAQUE:
      case Transparency.BITMASK:
        return p;
    }
    
    // try and find that paint
    if(p instanceof Color)
    {
      Color c = (Color)p;
      // May return null for a fully transparent color.
      return getOpaqueColor(backColor, c);
    }
    if(p instanceof GradientPaint)
    {
      GradientPaint g = (GradientPaint)p;
      // if gradient paint, construct a new gradient paint from the composit color
      Color color1 = getOpaqueColor(backColor, g.getColor1());
      // getOpaqueColor yields null for a fully transparent color; such a result is replaced with
      // white.
      if(color1 == null)
        color1=Color.WHITE;
      
      Color color2= getOpaqueColor(backColor, g.getColor2());
      if(color2 == null)
        color2=Color.WHITE;
      
      return new GradientPaint(g.getPoint1(), color1, g.getPoint2(), color2);
    }
    
    //no other paint to evaluate
    return p;
  }

  /**
   * returns the rgb value from an argb color (ignores the alpha channel)
   * @param argbColorVal
   * @return rgbaColorVal
   */
  public static int getRgbColorVal( int argbColorVal )
  {
    return argbColorVal & 0xFFFFFF;
  }

  /**
   * Lowers the alpha value of the color to the given level if it is higher.
   *
   * @param abgr ccColor value
   * @param alpha float from 0.0 to 1.0
   * @return abgr ccColor value
   */
  public static int setMinTransparenceLevel(int abgr, float alpha) {
    int originalAlpha = getAlpha(abgr);
    int ccAlpha = (int) (255 * alpha);
    // Only lowers opacity; a color already more transparent is returned unchanged.
    if (ccAlpha < originalAlpha) {
      abgr &= 0xFFFFFF;
      // Stores the alpha in inverted form; alpha 0.5 gives ccAlpha 127, written as top byte 0x80.
      abgr |= (~ccAlpha << 24);
    }
    return abgr;
  }

}
