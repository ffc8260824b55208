package com.inet.lib.swing.gradient;

import java.awt.Point;

/**
 * The GradientPosition defines the both end points of a gradient.
 * 
   */

public interface GradientPosition
{

  /**
   * Get the start point of the gradient.
   * 
   * @param panel
   *          the color panel
   * @return the x and y coordinates of the start point
   */
  public Point getStart( ColorGradientPanel panel );

  /**
   * Get the end point of the gradient.
   * 
   * @param panel
   *          the color panel
   * @return the x and y coordinates of the end point
   */
  public Point getEnd( ColorGradientPanel panel );

}
