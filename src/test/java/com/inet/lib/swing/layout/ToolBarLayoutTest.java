/*
 * Tests a tool bar layout manager through a panel with an empty 5 pixel border. Before the panel
 * has a size, the preferred size puts each button in its own row. Once the panel is sized, the
 * preferred size follows the panel, and a layout pass places the children. A child added before
 * the layout was set can still be removed.
 */
package com.inet.lib.swing.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The tool bar layout: rows by the minimum sizes, its cached size and the children it knows.
 */
public class ToolBarLayoutTest {

    /**
     * Only the minimum size is set, and the expected sizes and bounds in these tests match it.
     */
    private static JButton button( int width, int height ) {
        JButton button = new JButton();
        button.setMinimumSize( new Dimension( width, height ) );
        return button;
    }

    @Test
    public void sameWidthGivesSameSizeAndPlaces() {
        ToolBarLayout layout = new ToolBarLayout();
        JPanel bar = new JPanel( layout );
        bar.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        JButton first = button( 40, 20 );
        bar.add( first );
        bar.add( button( 40, 30 ) );
        // not sized yet: each button in its own row
        assertEquals( new Dimension( 0, 60 ), layout.preferredLayoutSize( bar ) );
        // A second call must give the same cached size, 20 plus 30 plus 10 of border.
        assertEquals( new Dimension( 0, 60 ), layout.preferredLayoutSize( bar ) );

        bar.setSize( 200, 40 );
        assertEquals( new Dimension( 200, 40 ), layout.preferredLayoutSize( bar ) );
        layout.layoutContainer( bar );
        // Both 40 wide buttons fit in one 200 wide row whose height is 30 (40 minus 10 of border),
        // so y is 5 plus (30 minus 20) / 2 = 10.
        assertEquals( new Rectangle( 5, 10, 40, 20 ), first.getBounds() );
        // A repeated pass must leave the bounds unchanged.
        layout.layoutContainer( bar );
        assertEquals( new Rectangle( 5, 10, 40, 20 ), first.getBounds() );
    }

    @Test
    public void removesChildAddedBeforeIt() {
        JPanel bar = new JPanel();
        JButton button = new JButton();
        bar.add( button );
        // The layout is set after the add, so it never saw this child added, yet removal must
        // still work.
        bar.setLayout( new ToolBarLayout() );
        bar.remove( button );
        assertEquals( 0, bar.getComponentCount() );
    }
}
