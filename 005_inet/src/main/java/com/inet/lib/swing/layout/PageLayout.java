/*
 * Arranges a container's visible components in left-to-right rows that wrap when the next
 * component would pass the available width. Each component gets its preferred size and is aligned
 * to the bottom of its row. layoutContainer walks the components, adds up a row width and hands
 * each finished row to layoutRow. In packed mode layoutRow adds a fixed extra gap taken from the
 * first row; otherwise it spreads the row's leftover width between the row's components.
 * layoutContainer also records the height it used, which getPreferredSize reports, while
 * preferredLayoutSize measures everything as a single row.
 */
package com.inet.lib.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the components in rows like the text on a book page
 */
public class PageLayout implements LayoutManager {

    private int hgap;

    private int vgap;

    /**
     * Bottom of the last row laid out plus vgap; stays 0 until layoutContainer has run.
     */
    private int preferredHeight;

    /**
     * Selects which of layoutRow's two placement modes is used.
     */
    private boolean packed = true;

    /**
     * Creates a PageLayout.
     * 
     * @param hgap horizontal gap between components
     * @param vgap vertical gap between components
     */

    public PageLayout( int hgap, int vgap )
    {
        this( hgap, vgap, true );
    }

    /**
     * Creates a PageLayout.
     * 
     * @param hgap horizontal gap between components
     * @param vgap vertical gap between components
     * @param packed If true, all the components will be packedin the page and the space will be added to the right. If
     *            false, the space will be divided on each row between the components.
     */

    public PageLayout( int hgap, int vgap, boolean packed )
    {
        this.hgap = hgap;
        this.vgap = vgap;
        this.packed = packed;
    }

    /**
     * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String,
     *      java.awt.Component)
     */
    @Override
    public void addLayoutComponent( String arg0, Component arg1 )
    {
    }

    /**
     * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
     */
    @Override
    public void removeLayoutComponent( Component arg0 )
    {
    }

    /**
     * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
     */
    @Override
    public Dimension minimumLayoutSize( Container parent )
    {
        // Same as the preferred size, so the minimum is the width of all visible components on one
        // row.
        return preferredLayoutSize( parent );
    }

    /**
     * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
     */
    @Override
    public Dimension preferredLayoutSize( Container parent )
    {
        synchronized( parent.getTreeLock() ) {
            Dimension d = new Dimension( 0, 0 );
            boolean first = true;

            int ncomponents = parent.getComponentCount();
            for( int i = 0; i < ncomponents; i++ ) {
                Component comp = parent.getComponent( i );
                if( comp.isVisible() ) {
                    Dimension temp = comp.getPreferredSize();
                    d.height = Math.max( d.height, temp.height );
                    if( first ) {
                        first = false;
                    } else {
                        d.width += hgap;
                    }
                    d.width += temp.width;
                }
            }
            Insets insets = parent.getInsets();
            // Example: visible widths 50 and 30 with hgap 5 give 85, then the insets and one gap
            // on each side are added.
            d.width += insets.left + insets.right + hgap * 2;
            d.height += insets.top + insets.bottom + vgap * 2;
            return d;
        }
    }

    /**
     * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
     */
    @Override
    public void layoutContainer( Container parent )
    {
        synchronized( parent.getTreeLock() ) {
            Insets insets = parent.getInsets();
            // Width available to a row, inside the insets with an hgap margin on each side.
            int w = parent.getWidth() - (insets.left + insets.right + hgap * 2);
            int ncomponents = parent.getComponentCount();
            int rowW = 0;
            int y = insets.top + vgap;
            int rowH = 0;
            int rowStart = 0;
            int xp = 0;
            for( int j = 0; j < ncomponents; j++ ) {
                Component comp = parent.getComponent( j );
                if( comp.isVisible() ) {
                    Dimension temp = comp.getPreferredSize();
                    comp.setSize( temp.width, temp.height );
                    // The rowW check keeps an empty row from wrapping, so a component wider than w
                    // still gets a row of its own.
                    if( rowW != 0 && rowW + temp.width + hgap > w ) {
                        if( rowStart == 0 && j > 1 ) {
                            // Only at the first wrap, the first row's leftover width is divided
                            // among its gaps and reused as extra spacing for every later row in
                            // packed mode. Example: w 200, rowW 170 and j 3 give xp 15. If
                            // everything fits on one row, xp stays 0.
                            xp = (w - rowW) / (j - 1);
                        }
                        layoutRow( parent, insets.left + hgap, y, w - rowW, rowH, rowStart, j, xp );
                        rowW = temp.width;
                        y += vgap + rowH;
                        rowH = temp.height;
                        rowStart = j;
                    } else {
                        if( rowW > 0 ) {
                            rowW += hgap;
                        }
                        rowW += temp.width;
                        rowH = Math.max( rowH, temp.height );
                    }
                }
            }
            // The last row is laid out only after the loop, with end equal to the component count,
            // which layoutRow's spreading mode uses to recognize it.
            layoutRow( parent, insets.left + hgap, y, w - rowW, rowH, rowStart, ncomponents, xp );
            // The bottom inset is not included.
            preferredHeight = y + rowH + vgap;
        }
    }

    /**
     * Places components start to end-1 from x. Each one is set on the bottom edge of a row of
     * height h.
     */
    private void layoutRow( Container parent, int x, int y, int freeSpace, int h, int start, int end, int xp )
    {
        synchronized( parent.getTreeLock() ) {
            if( this.packed ) {
                for( int i = start; i < end; i++ ) {
                    Component mc = parent.getComponent( i );
                    if( mc.isVisible() ) {
                        int xS = i == start ? 0 : xp;

                        // Bottom alignment relies on the size that layoutContainer set before this
                        // call.
                        mc.setLocation( x + xS, y + (h - mc.getHeight()) );
                        x += mc.getWidth() + hgap + xS;
                    }
                }
            } else {
                int ncomponents = parent.getComponentCount();
                int space;
                // The final row and single-component rows stay left-aligned with no extra spacing.
                if( ncomponents == end || end - start == 1 ) {
                    space = 0;
                } else {
                    space = freeSpace / (end - start - 1);
                    // When the leftover is smaller than the number of gaps, each gap gets 1 pixel
                    // until freeSpace runs out and space drops to 0.
                    if( freeSpace > 0 && space == 0 ) {
                        space = 1;
                    }
                }
                for( int i = start; i < end; i++ ) {
                    Component mc = parent.getComponent( i );
                    if( mc.isVisible() ) {
                        int xS = i == start ? 0 : space;
                        if( space == 0 || i != end - 1 ) {
                            mc.setLocation( x + xS, y + (h - mc.getHeight()) );
                            freeSpace -= xS;
                            if( freeSpace <= 0 ) {
                                space = 0;
                            }
                        } else {
                            // The last component takes whatever freeSpace remains, including the
                            // division remainder, so the row ends at the right margin. Example:
                            // freeSpace 10 over four components gives extra gaps of 3, 3 and 4.
                            mc.setLocation( x + freeSpace, y + (h - mc.getHeight()) );
                        }
                        x += mc.getWidth() + hgap + xS;
                    }
                }
            }
        }
    }

    /**
     * Gets the preferred size.
     * 
     * @param target Target
     * @return Preferred size.
     */
    public Dimension getPreferredSize( Container target )
    {
        // The width is fixed at 100. The height is only meaningful after a layout pass.
        return new Dimension( 100, preferredHeight );
    }

}
