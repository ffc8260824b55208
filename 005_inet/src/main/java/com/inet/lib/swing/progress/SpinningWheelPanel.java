/*
 * Draws an activity indicator of bars placed around the panel's center and shaded from dark to
 * light. Each paint shifts the shading by one bar, so the dark end appears to travel around the
 * circle. A Swing timer started in the constructor only requests repaints. On first use, paint
 * builds the off-screen image, the bar shapes and the colors from the panel size at that moment.
 * It then draws into the image and copies the image to the screen.
 */
package com.inet.lib.swing.progress;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Animated wheel of bars indicating ongoing activity. The bar colors are
 * rotated on every timer tick.
 */
class SpinningWheelPanel extends JPanel implements ActionListener {

    private static final int DEFAULT_BAR_COUNT = 12;

    private static final double BAR_WIDTH_TO_HEIGHT = 2.5;

    private static final double BAR_LENGTH_RATIO = 0.25;

    private static final double ENDING_TO_BODY_RATIO = 0.5;

    private static final int FPS = 15;

    /**
     * Integer division: 1000 / 15 gives a 66 ms timer period, which is about 15 repaints per
     * second.
     */
    private static final int DEFAULT_DELAY = 1000 / FPS;

    private BufferedImage image;

    private Color[] colors;

    private Area[] bars;

    private int barCount;

    private Timer timer;

    /**
     * Index of the color used for bar 0; it runs from 0 to the bar count minus 1.
     */
    private int colorOffset = 0;

    public SpinningWheelPanel() {
        this( DEFAULT_BAR_COUNT );
    }

    public SpinningWheelPanel( int defaultBarCount ) {
        this( defaultBarCount, DEFAULT_DELAY );
    }

    public SpinningWheelPanel( int defaultBarCount, int defaultDelay ) {
        barCount = defaultBarCount;
        timer = new Timer( defaultDelay, this );
        timer.start();
    }

    public void paint( Graphics g ) {
        super.paint( g );

        if ( image == null ) {
            createImage();
        }
        // Bars must exist before makeColors runs, because makeColors sizes its array from
        // bars.length.
        if ( bars == null ) {
            bars = buildTicker( barCount );
        }
        if ( colors == null ) {
            colors = makeColors();
        }

        Graphics2D imGraphics = (Graphics2D)image.getGraphics();
        imGraphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        imGraphics.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
                                     RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        imGraphics.setColor( Color.BLACK );

        for ( int i = 0; i < bars.length; i++ ) {
            // colors holds the shades twice, so with 12 bars i + colorOffset reaches at most 11 +
            // 11 = 22 and needs no wrap-around.
            imGraphics.setColor( colors[i + colorOffset] );
            imGraphics.fill( bars[i] );
        }
        g.drawImage( image, 0, 0, this );

        // The offset advances here rather than in actionPerformed, so every repaint, including
        // ones not started by the timer, moves the wheel one step.
        if ( colorOffset == bars.length - 1 ) {
            colorOffset = 0;
        } else {
            colorOffset++;
        }

    }

    private Color[] makeColors() {
        Color[] colors = new Color[bars.length * 2];
        for ( int i = 0; i < bars.length; i++ ) {
            // Integer division gives 96 for bar 0, 160 for bar 1, 182 for bar 2 and 214 for bar
            // 11, so the first bars are darkest and the later ones differ little.
            int channel = 224 - 128 / ( i + 1 );
            colors[i] = new Color( channel, channel, channel );
            colors[bars.length + i] = colors[i];
        }
        return colors;
    }

    private void createImage() {
        image = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR );
    }

    private Area[] buildTicker( int barCount ) {
        Area[] ticker = new Area[barCount];
        Point2D.Double center = new Point2D.Double( getWidth() / 2, getHeight() / 2 );
        double totalWidth = getWidth() * BAR_LENGTH_RATIO;
        double unit = totalWidth / 4.0;
        double fixedAngle = 2.0 * Math.PI / ( barCount );

        for ( double i = 0.0; i < barCount; i++ ) {
            Area primitive = buildPrimitive();

            AffineTransform toCenter = AffineTransform.getTranslateInstance( center.getX(), center.getY() );
            // Moves the bar right by unit / 0.25, which equals totalWidth, and up by unit; for a
            // 40-pixel width (unit 2.5) each bar starts 10 pixels from the center.
            AffineTransform toBorder = AffineTransform.getTranslateInstance( unit / BAR_LENGTH_RATIO, -unit );
            // Bar i is turned by i steps of 2*PI / barCount about the center, which is 30 degrees
            // per step for 12 bars. It is applied after toWheel, so the bar pivots on the wheel's
            // center rather than on its own.
            AffineTransform toCircle = AffineTransform.getRotateInstance( -i * fixedAngle, center.getX(), center.getY() );

            AffineTransform toWheel = new AffineTransform();
            toWheel.concatenate( toCenter );
            toWheel.concatenate( toBorder );

            primitive.transform( toWheel );
            primitive.transform( toCircle );

            ticker[(int)i] = primitive;
        }

        return ticker;
    }

    private Area buildPrimitive() {
        double totalWidth = getWidth() * BAR_LENGTH_RATIO;
        double unit = totalWidth / 4.0;
        // Because unit is a quarter of totalWidth, widthFactor comes to 2 and heightFactor to 0.8.
        // A 40-pixel panel therefore gives a bar 8 pixels long and 2 pixels thick, made of a
        // rectangle between two round caps.
        double widthFactor = ( totalWidth - 2 * unit ) / unit;
        double heightFactor = widthFactor / BAR_WIDTH_TO_HEIGHT;

        Rectangle2D.Double body = new Rectangle2D.Double( unit * heightFactor / 2, 0, unit * widthFactor,
                                                          unit * heightFactor );
        Ellipse2D.Double head = new Ellipse2D.Double( 0, 0, unit * heightFactor, unit * heightFactor );
        Ellipse2D.Double tail = new Ellipse2D.Double( unit * widthFactor + unit * heightFactor / 2, 0,
                                                      unit * heightFactor, unit * heightFactor );

        Area tick = new Area( body );
        tick.add( new Area( head ) );
        tick.add( new Area( tail ) );

        return tick;
    }

    public void actionPerformed( ActionEvent e ) {
        repaint();
    }

    void stopTimer() {
        timer.stop();
    }
}
