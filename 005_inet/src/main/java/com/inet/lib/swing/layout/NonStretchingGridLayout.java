/*
 * Arranges a container's components in equal grid cells like GridLayout, but gives each component
 * its preferred size, cut down to the cell, and places it inside the cell according to its
 * alignment. layoutContainer works out the cell size from the container size minus insets and
 * gaps, and setBounds fits each component into its cell.
 */
package com.inet.lib.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
  * This class works like the grid layout, but it will not strech the components.
  */
public class NonStretchingGridLayout extends GridLayout {

   public NonStretchingGridLayout() {
      super();
   }

   public NonStretchingGridLayout(int rows, int cols, int hgap, int vgap) {
      super(rows, cols, hgap, vgap);
   }

   public NonStretchingGridLayout(int rows, int cols) {
      super(rows, cols);
   }
   /**
     * Recalculate the layout.
     */
   public void layoutContainer(Container parent) {
      synchronized (parent.getTreeLock()) {
         Insets insets = parent.getInsets();
         int count = parent.getComponentCount();
         int nrows = super.getRows();
         int ncols = super.getColumns();

         // An empty container needs no layout, and returning here also avoids the divisions below.
         if (count == 0) {
            return;
         }
         if (nrows > 0) {
            // This is ceiling division, and a set row count takes priority: 7 components in 3 rows
            // need 3 columns; with rows 0 and 2 columns they need 4 rows.
            ncols = (count + nrows - 1) / nrows;
         } else {
            nrows = (count + ncols - 1) / ncols;
         }
         int hgap = super.getHgap();
         int vgap = super.getVgap();

         int width =parent.getWidth();
         int height=parent.getHeight();
         int w = width  - (insets.left + insets.right);
         int h = height - (insets.top + insets.bottom);
         // With an inner width of 300, 3 columns and hgap 6, each cell is (300-12)/3 = 96; pixels
         // left over by the integer division stay unused.
         w = (w - (ncols - 1) * super.getHgap()) / ncols;
         h = (h - (nrows - 1) * super.getVgap()) / nrows;

         if (parent.getComponentOrientation().isLeftToRight()) {
            for (int c = 0, x = insets.left; c < ncols ; c++, x += w + hgap) {
               for (int r = 0, y = insets.top; r < nrows ; r++, y += h + vgap) {
                  // Components are numbered row by row, even though the outer loop walks columns.
                  int i = r * ncols + c;
                  if (i < count) {
                     setBounds(parent.getComponent(i), x, y, w, h);
                  }
               }
            }
         } else {
            // For right-to-left orientation the first column sits at the right inner edge and
            // later columns move left.
            for (int c = 0, x = width-insets.right-w; c < ncols ; c++, x -= w + hgap) {
               for (int r = 0, y = insets.top; r < nrows ; r++, y += h + vgap) {
                  int i = r * ncols + c;
                  if (i < count) {
                     setBounds(parent.getComponent(i), x, y, w, h);
                  }
               }
            }
         }
      }
   }
   /**
    * An alignment of 0 puts the component at the cell's left or top, 1 at the right or bottom. For
    * example, a 96-wide cell, a preferred width of 60 and alignmentX 0.5 give dx = 18.
    */
   public void setBounds(Component component, int x, int y, int width, int height) {
      Dimension size=component.getPreferredSize();
      size.width =Math.min(width ,size.width );
      size.height=Math.min(height,size.height);
      int dx =(int)((width -size.width)*component.getAlignmentX());
      int dy =(int)((height-size.height)*component.getAlignmentY());
      component.setBounds(x+dx,y+dy,size.width,size.height);
   }
}
