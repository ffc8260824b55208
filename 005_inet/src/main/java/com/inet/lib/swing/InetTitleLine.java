package com.inet.lib.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Common TitleLinePanel with Text</p>
 * <ol><br>
 * looks like <br>
 * <br>
 * <br>
 * &nbsp;&nbsp;&nbsp; <div style='border:1px solid #f0f0f0;margin:0 2px;height:1em;width: 100%; font-family:Arial,Helvetica'><div style='float:left;'>lineTitle=&nbsp;</div> <div style='border:1px solid #8f8f8f; margin:0 2px 0 2px; height:100%; padding:0;'></div></div> <br>
 * <br>
 * </ol><br>
 * <br>
 * 
 */
public class InetTitleLine extends JPanel
{
    private JLabel lblText;

    private JPanel line;


    /**
     * Creates a new InetTitleLine for a given text.
     * 
     * @param text the titleline text
     */
    public InetTitleLine( String text )
    {
        super();

        // The line panel fills the BorderLayout centre, so it stretches over all width the label
        // leaves free and draws a 4-pixel bar centred vertically.
        line = new JPanel()
        {
            @Override
            public void paintComponent( Graphics g )
            {
                super.paintComponent( g );
                g.setColor( InetLookAndFeel.ILNF_BUTTON_COLOR );
                // The bar starts 5 pixels in and ends 2 pixels before the right edge; for a
                // 100-pixel wide panel it covers x 5 to 97.
                g.fillRect( 5, getHeight() / 2 - 2, getWidth() - 7, 4 );
                g.setColor( Color.WHITE );
                // A white highlight one pixel below the bar's top edge, running to 3 pixels from
                // the right so it stays inside the black outline drawn next.
                g.drawLine( 5, getHeight() / 2 - 1, getWidth() - 3, getHeight() / 2 - 1 );
                g.setColor( Color.BLACK );
                // Drawn last so the outline sits on top of the fill and the highlight.
                g.drawRect( 5, getHeight() / 2 - 2, getWidth() - 7, 4 );

            };

        };

        setLayout( new BorderLayout() );
        // The label reports 5 extra pixels of preferred width, which keeps a gap between the text
        // and the start of the bar.
        lblText = new JLabel( text )
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension dim = super.getPreferredSize();
                int gap = 5;
                return new Dimension( dim.width + gap, dim.height );
            }
        };

        lblText.setFont( lblText.getFont().deriveFont( Font.BOLD ) );
        add( lblText, BorderLayout.WEST );
        add( line, BorderLayout.CENTER );
    }


    /**
     * Creates a new InetTitleLine for a given text and an indent of the label.
     * 
     * @param text the text to display
     * @param indention an indent for the label
     */
    public InetTitleLine( String text, int indention )
    {
        this( text );
        // The empty left border shifts the label right by the indent; the 5-pixel gap from
        // getPreferredSize still applies on top of it.
        lblText.setBorder( BorderFactory.createEmptyBorder( 0, indention, 0, 0 ) );

    }


    /**
     * Changes the label's text to the specified text value.
     *
     * @param text a String containing the text to be displayed by the titleline.
     */
    public void setText( String text )
    {
        lblText.setText( text );
    }


    /**
     * Returns the JLabel of this InetTitleLine.
     * 
     * @return the {@link javax.swing.JLabel}
     */
    public JLabel getTextLabel()
    {
        return lblText;
    }

}
