/*
 * Flows components left to right in rows, wraps to a new row when the next one would pass the
 * inner width, and centres each component vertically in its row. minimumLayoutSize places every
 * visible component, writes its position and minimum size into the stored Rectangle and caches the
 * total size for the current width. layoutContainer works out each row's height again and sets
 * each component to a shifted copy of its stored Rectangle. The positions therefore come from the
 * last size calculation, or from the component's bounds at add time if none has run yet; oldwidth
 * = -1 forces a new calculation.
 */
package com.inet.lib.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
  * Diese Klasse hat das Verhalten des FlowLayout: die Komponenten werden 
  * in Zeilen angeordnet und bei Platzmangel umgebrochen.
  */
public class ToolBarLayout implements LayoutManager2 {
	/**
	 * components and bounds are parallel lists: entry i of bounds belongs to component i, and
	 * adding or removing keeps them aligned.
	 */
	private ArrayList components = new ArrayList();
	private ArrayList bounds     = new ArrayList();
	private int       oldwidth   = -1;
	/**
	 * Size returned by the last calculation, returned again while the width stays the same.
	 */
	private Dimension oldsize;

	public void addLayoutComponent(String name, Component comp) {
		synchronized(comp.getTreeLock()) {
			components.add(comp);
			bounds    .add(comp.getBounds());
			oldwidth  = -1;
		}
	}
	public void layoutContainer(Container parent) {
		synchronized(parent.getTreeLock()) {
			int    width = parent.getWidth();
			{ Insets in = parent.getInsets();
			  width += -in.left-in.right;
			}
			// -1 marks a component whose row height has not been assigned yet.
			int[] heights = new int[components.size()];
			for(int i=0; i<heights.length; i++) {
				heights[i] = -1;
			}
			int h=-1,w=0;
			for(int i=0; i<components.size(); i++) {
				Component c          = (Component)components.get(i); 
				int       compWidth  = c.getMinimumSize().width;
				int       compHeight = c.getMinimumSize().height;
				if(h==-1)
					h = compHeight; 
				else
					if(compHeight > h)
						h = compHeight;
				// On a wrap, every earlier component without a height gets h, going back until a
				// component of an earlier row is reached; the current component then starts the
				// new row.
				if((w+compWidth)>width) { 
					for(int j=i-1; j>=0 && (heights[j]==-1); j--) {
						heights[j] = h;
					}
					h = compHeight;
					w = compWidth;
				} else {
					w += compWidth;
				}
			}
			// The last row gets the height that was collected for it.
			for(int j=components.size()-1; j>=0 && (heights[j]==-1); j--) {
				heights[j] = h;
			}
			for(int i=0; i<components.size(); i++) {
				Component comp         = (Component)components.get(i);
				Rectangle bounds       = new Rectangle((Rectangle)this.bounds.get(i));
				((JComponent)comp).getInsets();
				// A copy of the stored bounds is shifted, so each layout pass starts from the
				// positions that minimumLayoutSize calculated.
				bounds.x += parent.getInsets().left;
				bounds.y += parent.getInsets().top;
				// center the component vertically within its row
				int diff = (heights[i]-bounds.height);
				bounds.y+= diff/2;
				comp.setBounds(bounds);
			}
		}
	}
	public Dimension minimumLayoutSize(Container parent) {
		synchronized(parent.getTreeLock()) {
			int width = parent.getWidth();
			// If the width has not changed since the last calculation, its size is reused.
			if(oldwidth == width) {
				return(new Dimension(oldsize));
			}
			{ Insets in = parent.getInsets();
			  width += -in.left-in.right;
			}
			int x=0,y=0,h=0;
			for(int i=0; i<components.size(); i++) {
				Component c          = (Component)components.get(i);
				if(c.isVisible()) {
					Rectangle bounds     = (Rectangle)this.bounds.get(i);
					int       compWidth  = c.getMinimumSize().width;
					int       compHeight = c.getMinimumSize().height;
					// A toolbar separator with a minimum width of 1 is made 2 wide and given the
					// height of the row so far.
					if( c instanceof JToolBar.Separator && compWidth==1) {
						//hack but ok
						compWidth  = 2;
						compHeight = h;
					} 
					// With an inner width of 100 and widths 40, 40, 30, the third component does
					// not fit (80+30 > 100), so it goes to x 0 one row height lower.
					if((x+compWidth)>width) { 
						y            = y+h;
						bounds.x     = 0;
						bounds.y     = y;
						h = compHeight;
						x = compWidth;
					} else {
						bounds.x     = x;
						bounds.y     = y;
						x+= compWidth;
						if(compHeight>h)
							h = compHeight;
					}
					bounds.width =compWidth;
					bounds.height=compHeight;
				}
			}
			// The last row's height is added, because it is only added to y when a row wraps.
			y = h+y;
			width+= parent.getInsets().left + parent.getInsets().right; 
			oldwidth = width;
			y     += parent.getInsets().top  + parent.getInsets().bottom; 
			oldsize = new Dimension(width, y);
			return(new Dimension(oldsize));
		}
	}
	public Dimension preferredLayoutSize(Container parent) {
		// The preferred size and the maximum size are both the same as the minimum size.
		return(minimumLayoutSize(parent));
	}
	public void removeLayoutComponent(Component comp) {
		synchronized(comp.getTreeLock()) {
			// The Rectangle at the same index is removed first, so the two lists stay aligned.
			int index = components.indexOf(comp);
			if(index >= 0)
				bounds    .remove(index);
			components.remove(comp);
			oldwidth  = -1;
		}
	}
	public float getLayoutAlignmentX(Container target) {
		return(0);
	}
	public float getLayoutAlignmentY(Container target) {
		// Whole-layout alignment is 0 horizontally and 0.5, centred, vertically.
		return((float)0.5);
	}
	public void invalidateLayout(Container target) {
		oldwidth = -1;
	}
	public Dimension maximumLayoutSize(Container target) {
		return(minimumLayoutSize(target));
	}
	public void addLayoutComponent(Component comp, Object constraints) {
		synchronized(comp.getTreeLock()) {
			components.add(comp);
			bounds    .add(comp.getBounds());
			oldwidth  = -1;
		}
	}
}
