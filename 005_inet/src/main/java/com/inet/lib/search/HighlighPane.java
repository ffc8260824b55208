/*
 * Paints a fading, shrinking rounded frame over a set of target components as a see-through
 * overlay. setVisible(true) resets the step to 0 and starts a 30 ms Swing timer; each tick raises
 * the step by one until animationSteps and repaints. paintComponent maps each target's bounds into
 * this pane's coordinates and draws the frame for the current step. setVisible(false) stops the
 * timer and drops all targets, so they must be added again before the next showing.
 */
package com.inet.lib.search;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class HighlighPane extends JComponent implements ActionListener
{
    private List<JComponent> components = new ArrayList<JComponent>();

    private Timer timer;

    /**
     * Runs from 0 to animationSteps; it sets both the opacity and the margin of the frame.
     */
    private int currentStep;

    private int animationSteps = 15;

    private Color color = new Color( 255, 0, 0 );

    private float bgTranparency = .2f;

    private float totalTransparency = .6f;

    private JComponent clipComponent;

    /**
     * Creates a new instance of HighlighPane
     */
    public HighlighPane()
    {
        setOpaque( false );
    }

    public HighlighPane( int animationSteps )
    {
        this.animationSteps = animationSteps;
        setOpaque( false );
    }

    /**
     * Changes the color of the highlighter border and calculates the background color based on the given border color
     * 
     * @param color Changes the color of the border
     */
    public void setColor( Color color )
    {
        this.color = color;
    }

    /**
     * Sets the amount of animation steps. Default 15
     * 
     * @param steps
     */
    public void setSteps( int steps )
    {
        this.animationSteps = steps;
    }

    /**
     * sets a new transparentcy for the fill polygon of the border
     * 
     * @param bgTranparency
     */
    public void setBackgroundTransparentcy( float bgTranparency )
    {
        this.bgTranparency = bgTranparency;
    }

    public void setHightlightArea( JComponent component )
    {
        // Targets accumulate in a list until setVisible(false); adding the same component twice
        // draws it twice.
        this.components.add( component );
    }

    /**
     * Returns always false because this class doesn't really want to listen to any mouse event.
     * 
     * @param x
     * @param y
     * @return false
     */
    @Override
    public boolean contains( int x, int y )
    {
        return false;
    }

    public void setClipComponent( JComponent component )
    {
        this.clipComponent = component;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        for( JComponent component : components )
        {
            if( component != null )
            {
                // getBounds is in the parent's coordinate space, so the conversion starts from the
                // parent, not the component itself.
                Rectangle r = SwingUtilities.convertRectangle( component.getParent(), component.getBounds(), this );
                if( r != null )
                {
                    if( this.clipComponent != null )
                    {
                        Rectangle clip = SwingUtilities.convertRectangle( this.clipComponent,
                                                                          this.clipComponent.getVisibleRect(),
                                                                          this );
                        // clipRect intersects with the current clip, so frames are cut to the part
                        // of the clip component that is visible.
                        g.clipRect( clip.x, clip.y, clip.width, clip.height );
                    }
                    // With the default 15 steps at step 5: alpha = 255*5/15 = 85, fill alpha
                    // 85*0.2*0.6 = 10, outline alpha 85*0.6 = 51, and d = 2*(15-5)+4 = 24 pixels
                    // outside the target. At step 15 these become 255, 30, 153 and d = 4.
                    int alpha = (int)( ( 255 * currentStep ) / (float)animationSteps );

                    g.setColor( new Color( color.getRed(), color.getGreen(), color.getBlue(),
                                           (int)( alpha * bgTranparency * totalTransparency ) ) );
                    int d = ( 2 * ( animationSteps - currentStep ) ) + 4;
                    g.fillRoundRect( r.x - d, r.y - d, r.width - 1 + ( 2 * d ), r.height - 1 + ( 2 * d ), 6, 6 );

                    g.setColor( new Color( color.getRed(), color.getGreen(), color.getBlue(),
                                           (int)( alpha * totalTransparency ) ) );
                    g.drawRoundRect( r.x - d, r.y - d, r.width - 1 + ( 2 * d ), r.height - 1 + ( 2 * d ), 6, 6 );

                }
            }
        }
    }

    public void setVisible( boolean aFlag )
    {
        if( timer == null )
        {
            timer = new Timer( 30, this );
        }

        if( aFlag )
        {
            timer.start();
            // Coalescing is off so queued ticks are each delivered instead of merged.
            timer.setDelay( 30 );
            timer.setCoalesce( false );
        }
        else
        {
            timer.stop();
            components.clear();
        }

        // Reset on both show and hide, so every showing starts from the widest, fully transparent
        // frame.
        currentStep = 0;
        super.setVisible( aFlag );
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Once the step reaches animationSteps the timer keeps firing, but nothing changes and no
        // repaint is requested.
        if( currentStep < animationSteps )
        {
            currentStep++;
            repaint();
        }
    }
}
