package com.inet.lib.swing.widgets;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * {@link JPanel} that breaks long lines of text
 * 
 * 
 */
public class LineBreakPanel extends JPanel {

    /**
     * Shared by all instances; it holds the default label font family and size, taken once when
     * the class loads.
     */
    private static final Hashtable<TextAttribute, Object> defaultAttributes = new Hashtable<TextAttribute, Object>();

    static {
        JLabel l = new JLabel();
        Font f = l.getFont();
        defaultAttributes.put( TextAttribute.FAMILY, f.getFamily() );
        defaultAttributes.put( TextAttribute.SIZE, new Float( f.getSize() ) );
    }

    private LineBreakMeasurer measurer;

    private int begin, end;

    private AttributedString text;

    /**
     * Create an LineBreakPanel
     * 
     * @param text
     */
    public LineBreakPanel( String text ) {
        this.text = text.length() == 0 ? new AttributedString( text ) : new AttributedString( text, defaultAttributes );
    }

    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    public void paintComponent( Graphics grp ) {
        super.paintComponent( grp );
        // LineBreakMeasurer rejects empty text, and there is nothing to draw.
        if( text.getIterator().getEndIndex() == 0 ) {
            return;
        }

        Graphics2D g = ( Graphics2D )grp;

        // The measurer is created lazily because it needs a FontRenderContext, and only a Graphics
        // can supply one. It is shared with getPreferredSize.
        if( measurer == null ) {
            AttributedCharacterIterator paragraph = text.getIterator();
            begin = paragraph.getBeginIndex();
            end = paragraph.getEndIndex();
            FontRenderContext frc = g.getFontRenderContext();
            measurer = new LineBreakMeasurer( paragraph, frc );
        }

        // Break width is the width of the component.
        float formatWidth = (float)getSize().width;
        float drawPosY = 0;
        // Start at the beginning of the paragraph.
        measurer.setPosition( begin );

        // Get lines from lineMeasurer until the entire
        // paragraph has been displayed.
        while( measurer.getPosition() < end ) {

            // Retrieve next layout.
            TextLayout layout = measurer.nextLayout( formatWidth );

            // Compute pen x position. If the paragraph is right-to-left we
            // will align the TextLayouts to the right edge of the panel.
            // Note: drawPosX is always where the LEFT of the text is placed.
            float drawPosX;
            if( layout.isLeftToRight() ) {
                drawPosX = 0;
            } else {
                drawPosX = formatWidth - layout.getAdvance();
            }

            // Move y-coordinate by the ascent of the layout.
            drawPosY += layout.getAscent();

            // Draw the TextLayout at (drawPosX, drawPosY).
            layout.draw( g, drawPosX, drawPosY );

            // Move y-coordinate in preparation for next layout.
            drawPosY += layout.getDescent() + layout.getLeading();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize() {
        // There is no Graphics before the panel is displayable, so the Swing default size is used
        // until then.
        Graphics2D g = (Graphics2D)getGraphics();
        if( g == null ) {
            return super.getPreferredSize();
        }
        if( text.getIterator().getEndIndex() == 0 ) {
            return new Dimension( getSize().width, 5 );
        }

        if( measurer == null ) {
            AttributedCharacterIterator paragraph = text.getIterator();
            begin = paragraph.getBeginIndex();
            end = paragraph.getEndIndex();
            FontRenderContext frc = g.getFontRenderContext();
            measurer = new LineBreakMeasurer( paragraph, frc );
        }

        // Break width is the width of the component.
        float formatWidth = (float)getSize().width;
        float drawPosY = 0;
        // Start at the beginning of the paragraph.
        measurer.setPosition( begin );

        // Get lines from lineMeasurer until the entire
        // paragraph has been displayed.
        while( measurer.getPosition() < end ) {

            // Retrieve next layout.
            TextLayout layout = measurer.nextLayout( formatWidth );

            // Compute pen x position. If the paragraph is right-to-left we
            // will align the TextLayouts to the right edge of the panel.
            // Note: drawPosX is always where the LEFT of the text is placed.
            float drawPosX;
            if( layout.isLeftToRight() ) {
                drawPosX = 0;
            } else {
                drawPosX = formatWidth - layout.getAdvance();
            }

            // Move y-coordinate by the ascent of the layout.
            drawPosY += layout.getAscent();

            // Draw the TextLayout at (drawPosX, drawPosY).
            layout.draw( g, drawPosX, drawPosY );

            // Move y-coordinate in preparation for next layout.
            drawPosY += layout.getDescent() + layout.getLeading();
        }

        Dimension d = new Dimension();
        d.width = (int)formatWidth;
        // Five pixels of slack go below the last line's descent and leading.
        d.height = (int)drawPosY + 5;

        return d;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getMinimumSize() {
        // This returns the superclass preferred size rather than the wrapped-text size, so the
        // layout may shrink the panel below its text height.
        return super.getPreferredSize();
    }
}
