/*
 * Finds a top-left point where a rectangle of a given size fits inside a width-by-height area
 * without overlapping a set of existing rectangles, keeping a margin of delta around it. find pads
 * the requested size, and calculateFreeArea starts from the whole area as the one candidate.
 * restrict then cuts every candidate that a frame hits into up to four strips, keeping only strips
 * large enough for the padded size. The first candidate left over gives the result, and setSize
 * may change the area between calls.
 */
package com.inet.lib.swing.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
  * With the help of this class rectangles can be layouted to not overlap
  * each other.
  */
public class NonOverlappingPositioner {
	private Dimension size;
	private int delta;
    
    public NonOverlappingPositioner(int width, int height) {
		// The default margin is 5 pixels on every side.
		this(width, height, 5);
    }

    public NonOverlappingPositioner(int width, int height, int diff) {
		size = new Dimension(width, height);
		delta = diff;
    }
    
    public void setSize(int width, int height) {
		size.width = width;
		size.height = height;
	}
    public Point find(Rectangle[] frames, Dimension required) {
        // The margin is added on both sides, so 100x50 with delta 5 becomes 110x60; the returned
        // point is the free strip's origin plus delta, which keeps the margin on the left and top.
        required.width += 2*delta;
        required.height += 2*delta;
        // The check uses >=, so a padded size exactly equal to the area is also rejected.
        if(required.width >= size.width || required.height >= size.height) {
            return(null);
        }
		if(frames.length == 0) {
			return(new Point(delta, delta));
		}
		Rectangle freearea = calculateFreeArea(frames, required);
		if(freearea!=null) {
			return(new Point(freearea.x+delta, freearea.y+delta));
		}
		return(null);
    }
    private Rectangle calculateFreeArea(Rectangle[] frames, Dimension required) {
		List   candidates = new ArrayList();
		candidates.add(new Rectangle(0, 0, size.width, size.height));
		// The loop stops early once no candidate remains, because then no frame can restore space.
		for(int i=0; i<frames.length && !candidates.isEmpty(); i++) {
			restrict(candidates, frames[i], required);
		}
		if( candidates.isEmpty()) {
			return(null);
		} else {
			// The first candidate in list order wins, and that order follows how restrict appends
			// strips.
			return((Rectangle)candidates.get(0));
		}
    }
    private void restrict(List list, Rectangle currentwin, Dimension required) {
        // The loop runs backwards because each candidate is removed and its strips are appended at
        // the end; entries below i keep their index, and the new strips are not cut again by the
        // same frame.
        for(int i=list.size()-1; i>=0; i--) {
			Rectangle current      = (Rectangle )list.remove(i);
			// When the frame misses the candidate, the intersection is empty and the candidate
			// is kept whole.
			Rectangle intersection = current.intersection(currentwin);
			if(intersection.isEmpty()) {
				list.add(current);
				continue;
			}
			// The four strips may overlap each other. For candidate (0,0,200,100) and frame
			// (50,20,30,30): left (0,0,50,100), right (80,0,120,100), top (0,0,200,20), bottom
			// (0,50,200,50).
			Rectangle left         = new Rectangle(current.x, current.y, 
                                        intersection.x-current.x, current.height);
			Rectangle right        = new Rectangle (intersection.x+intersection.width, 
                                        current.y, current.x+current.width -intersection.x-intersection.width, 
                                        current.height);
			Rectangle top          = new Rectangle(current.x, current.y, 
                                        current.width, intersection.y-current.y);
			Rectangle bottom       = new Rectangle(current.x, 
                                        intersection.y+intersection.height, current.width
                                        , current.y +current.height -intersection.y-intersection.height);
			if(isSufficient(left, required)) {
				list.add(left);
			}
			if(isSufficient(right, required)) {
				list.add(right);
			}
			if(isSufficient(top, required)) {
				list.add(top);
			}
			if(isSufficient(bottom, required)) {
				list.add(bottom);
			}
        }
    }
    private boolean isSufficient(Rectangle test, Dimension required) {
		// Both sides are compared inclusively against the padded size, so a strip of zero width is
		// dropped whenever the required width is positive.
		return(test.width >= required.width && test.height >= required.height);
    }
}
