package com.inet.lib.swing.shapes;

import java.awt.Polygon;

/** This class defines the four necessary shapes for a triangle button,
 * which is left-, right-, down-, up-pointing.
 */

public class Triangle extends Polygon
{
 
  /** Triangle is left-pointing. */

  public final static int TRIANGLE_LEFT = 1;

  /** Triangle is right-pointing. */

  public final static int TRIANGLE_RIGHT = 2;

  /** Triangle is down-pointing. */

  public final static int TRIANGLE_DOWN = 3;

  /** Triangle is up-pointing. */

  public final static int TRIANGLE_UP = 4;

  /**
   * Holds one of the TRIANGLE_* values; any other value makes calculate() leave the points at
   * their previous values.
   */
  private int triangletype;

  /**
   * Scratch arrays for the three corners; they are reused by every calculate() call and are not
   * the polygon's own point arrays.
   */
  private int[] xcoords;
  private int[] ycoords;
  private int width;
  private int height;
  private int xoffset;
  private int yoffset;

  /** Construct up-pointing triangle with default 16 pixels
    * dimension.
    *
    * @see #TRIANGLE_UP
    */

  public Triangle() {
    this(TRIANGLE_UP,16,16);
  }

  /** Construct triangle of given type (left-, right-, down-,
    * up-pointing) with default 16 pixels dimension.
    *
    * @param type the triangle type
    * @see #TRIANGLE_LEFT
    * @see #TRIANGLE_RIGHT
    * @see #TRIANGLE_DOWN
    * @see #TRIANGLE_UP
    */

  public Triangle(int type) {
    this(type,16,16);
  }

  /** Construct triangle of given type (left-, right-, down-,
    * up-pointing) with the given value as width and height.
    *
    * @param type the triangle type
    * @param minwidth desired triangle width and height
    * @see #TRIANGLE_LEFT
    * @see #TRIANGLE_RIGHT
    * @see #TRIANGLE_DOWN
    * @see #TRIANGLE_UP
    */

  public Triangle(int type, int minwidth) {
    this(type,minwidth,minwidth);
  }

  /** Construct triangle of given type (left-, right-, down-,
    * up-pointing) with given width and height.
    *
    * @param type the triangle type
    * @param minwidth desired triangle width
    * @param minheight desired triangle height
    * @see #TRIANGLE_LEFT
    * @see #TRIANGLE_RIGHT
    * @see #TRIANGLE_DOWN
    * @see #TRIANGLE_UP
    */

  public Triangle(int type, int minwidth, int minheight) {
    triangletype=type;
    width=minwidth;
    height=minheight;
    xoffset=0;
    yoffset=0;
    xcoords=new int[3];
    ycoords=new int[3];
    // reset() must run before calculate() so the polygon starts empty; calculate() also resets, so
    // the shape always has exactly three points.
    reset();
    calculate();
    return;
  }

  /** Set offset for x-coordinates.
    *
    * @param newxoffset offset for x-coordinates
    */

  public void setOffsetX(int newxoffset) {
    xoffset=newxoffset;
    return;
  }

  /** Get actual offset for x-coordinates.
    *
    * @return offset for x-coordinates
    */

  public int getOffsetX() {
    return(xoffset);
  }

  /** Set offset for y-coordinates.
    *
    * @param newyoffset offset for y-coordinates
    */

  public void setOffsetY(int newyoffset) {
    yoffset=newyoffset;
    return;
  }

  /** Get actual offset for y-coordinates.
    *
    * @return offset for y-coordinates
    */

  public int getOffsetY() {
    return(yoffset);
  }

  /** Get actual width.
    *
    * @return actual triangle width
    */

  public int getWidth() {
    return(width);
  }

  /** Set width.  This method does not calculate the triangle
    * shape.  To reflect the change the calculate() method needs to
    * be invoked.
    *
    * @param newwidth new desired triangle width
    */

  public void setWidth(int newwidth) {
    width=newwidth;
    return;
  }

  /** Get actual height.
    *
    * @return actual triangle height
    */

  public int getHeight() {
    return(height);
  }

  /** Set height.  This method does not calculate the triangle
    * shape.  To reflect the change the calculate() method needs to
    * be invoked.
    *
    * @param newheight new desired triangle height
    */

  public void setHeight(int newheight) {
    height=newheight;
    return;
  }

  /** Set type of triangle (direction).
    * 
    * @param newtriangletype type of triangle
    * @see #TRIANGLE_LEFT
    * @see #TRIANGLE_RIGHT
    * @see #TRIANGLE_DOWN
    * @see #TRIANGLE_UP
    */

  public void setTriangleType(int newtriangletype) {
    // Only stores the type; the shape stays the same until calculate() is called.
    if (triangletype!=newtriangletype)
      triangletype=newtriangletype;
    return;
  }

  /** Get actual direction of the triangle.
    *
    * @return actual triangle direction
    * @see #TRIANGLE_LEFT
    * @see #TRIANGLE_RIGHT
    * @see #TRIANGLE_DOWN
    * @see #TRIANGLE_UP
    */

  public int getTriangleType() {
    return(triangletype);
  }

  /** Calculate triangle shape according to current settings.
    * This method should be invoked if the triangle type or size
    * has been changed.
    */

  public void calculate() {
    reset();
    // One less than the width so the far corner lands on the last pixel column, e.g. width 16
    // gives x from 0 to 15.
    int iconwidth=getWidth()-1;
    int iconheight=getHeight();
    // The vertical bounds are centered on half the height. For 16x16 the bounds are top 0 and
    // bottom 16; for width 20 and height 10 they are top 0 and bottom 10, while the tip sits at y 5.
    int top=getHeight()/2-iconheight/2;
    int bottom=getHeight()/2+iconheight/2;
    switch (triangletype) {
      case TRIANGLE_LEFT:
        xcoords[0]=0;ycoords[0]=iconheight/2;
        xcoords[1]=iconwidth;ycoords[1]=top;
        xcoords[2]=iconwidth;ycoords[2]=bottom;
        break;
      case TRIANGLE_RIGHT:
        xcoords[0]=0;ycoords[0]=top;
        xcoords[1]=0;ycoords[1]=bottom;
        xcoords[2]=iconwidth;ycoords[2]=iconheight/2;
        break;
      case TRIANGLE_DOWN:
        xcoords[0]=0;ycoords[0]=top;
        xcoords[1]=iconwidth;ycoords[1]=top;
        xcoords[2]=iconwidth/2;ycoords[2]=bottom;
        break;
      case TRIANGLE_UP:
        xcoords[0]=0;ycoords[0]=bottom;
        xcoords[1]=iconwidth;ycoords[1]=bottom;
        xcoords[2]=iconwidth/2;ycoords[2]=top;
        break;
    }
    // The offsets are added to the scratch arrays before addPoint, so the stored polygon is
    // already translated and a later offset change needs calculate() again.
    for (int i=0;i<xcoords.length;i++) {
      xcoords[i]+=xoffset;
      ycoords[i]+=yoffset;
      super.addPoint(xcoords[i],ycoords[i]);
    }
    return;
  }

}
