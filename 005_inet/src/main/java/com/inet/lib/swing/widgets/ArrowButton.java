package com.inet.lib.swing.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/** This class implements a simple button with an layouted
 * arrow. The arrow is drawn in <code>paintComponent()</code>.
 */

public class ArrowButton extends JButton
{
 
  /** Arrow is pointing to the left. */

  public static final int ARROW_LEFT = 1;

  /** Arrow is pointing to the right. */

  public static final int ARROW_RIGHT = 2;

  /** Arrow is pointing downwards. */

  public static final int ARROW_DOWN = 3;

  /** Arrow is pointing upwards. */

  public static final int ARROW_UP = 4;

  /**
   * Holds one of the ARROW_* values; any other value paints whatever points are left in the
   * coordinate arrays, which are all zero on a fresh button.
   */
  private int arrowtype;

  /**
   * Horizontal inset of the arrow from both side edges, in pixels.
   */
  private int deltax;
  private int[] xcoords;
  private int[] ycoords;

  /** Construct up-pointing arrow with default
    * 16 pixels dimension.
    *
    * @see #ARROW_UP
    */

  public ArrowButton() {
    this(ARROW_UP,16,0);
  }

  /** Construct arrow of given type (left-, right-, down-,
    * up-pointing) with default 16 pixels dimension.
    *
    * @param type the arrow type
    * @see #ARROW_LEFT
    * @see #ARROW_RIGHT
    * @see #ARROW_DOWN
    * @see #ARROW_UP
    */

  public ArrowButton(int type) {
    this(type,16,0);
  }

  /** Construct arrow of given type (left-, right-, down-,
    * up-pointing) with given width.
    *
    * @param type the arrow type
    * @param minwidth desired arrow width
    * @see #ARROW_LEFT
    * @see #ARROW_RIGHT
    * @see #ARROW_DOWN
    * @see #ARROW_UP
    */

  public ArrowButton(int type, int minwidth) {
    this(type,minwidth,0);
  }

  /** Construct arrow of given type (left-, right-, down-,
    * up-pointing) with given width and height.
    *
    * @param type the arrow type
    * @param minwidth desired arrow width
    * @param minheight desired arrow height
    * @see #ARROW_LEFT
    * @see #ARROW_RIGHT
    * @see #ARROW_DOWN
    * @see #ARROW_UP
    */

  public ArrowButton(int type, int minwidth, int minheight) {
    arrowtype=type;
    xcoords=new int[3];
    ycoords=new int[3];
    this.deltax=3;
    // A zero or negative size falls back to the component's current size, which is still 0 here,
    // so the default constructors end up with a height of 0.
    if (minwidth<=0) minwidth=getWidth();
    if (minheight<=0) minheight=getHeight();
    setMinimumSize(new Dimension(minwidth,minheight));
    setPreferredSize(new Dimension(minwidth,minheight));
    setSize(new Dimension(minwidth,minheight));
    return;
  }

  /** Set the horizontal distance of the arrow from the button edges.
    *
    * @param newdeltax horizontal distance in pixels
    */

  public void setDeltaX(int newdeltax) {
    this.deltax=newdeltax;
    return;
  }

  /** Set type of arrow (direction).
    * 
    * @param newarrowtype type of arrow
    * @see #ARROW_LEFT
    * @see #ARROW_RIGHT
    * @see #ARROW_DOWN
    * @see #ARROW_UP
    */

  public void setArrowType(int newarrowtype) {
    if (arrowtype!=newarrowtype) {
      arrowtype=newarrowtype;
      repaint();
    }
    return;
  }

  /** Get actual direction of the arrow.
    *
    * @return actual arrow direction
    * @see #ARROW_LEFT
    * @see #ARROW_RIGHT
    * @see #ARROW_DOWN
    * @see #ARROW_UP
    */

  public int getArrowType() {
    return(arrowtype);
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // One less than the width so the right-hand point stays inside the component.
    int width=getWidth()-1;
    // The arrow height is fixed at 4 pixels, whatever the button size. With a height of 16, top is
    // 6 and bottom is 10.
    int height=4;
    int top=getHeight()/2-height/2;
    int bottom=getHeight()/2+height/2;
    switch (arrowtype) {
      case ARROW_LEFT:
        xcoords[0]=deltax;ycoords[0]=getHeight()/2;
        xcoords[1]=width-deltax;ycoords[1]=top;
        xcoords[2]=width-deltax;ycoords[2]=bottom;
        break;
      case ARROW_RIGHT:
        xcoords[0]=deltax;ycoords[0]=top;
        xcoords[1]=deltax;ycoords[1]=bottom;
        xcoords[2]=width-deltax;ycoords[2]=getHeight()/2;
        break;
      case ARROW_DOWN:
        xcoords[0]=deltax;ycoords[0]=top;
        xcoords[1]=width-deltax;ycoords[1]=top;
        // The tip is at half the full width and ignores deltax, so it stays centered because the
        // inset is the same on both sides.
        xcoords[2]=width/2;ycoords[2]=bottom;
        break;
      case ARROW_UP:
        xcoords[0]=deltax;ycoords[0]=bottom;
        xcoords[1]=width-deltax;ycoords[1]=bottom;
        xcoords[2]=width/2;ycoords[2]=top;
        break;
    }
    // A disabled button uses a fixed grey instead of the foreground color.
    if (isEnabled())
      g.setColor(this.getForeground());
    else
      g.setColor(Color.lightGray.darker());
    g.fillPolygon(xcoords,ycoords,xcoords.length);
    return;
  }

}
