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
 * This panel displays a busy spinner made of rotating bars.
 */
final class BusySpinnerPanel extends JPanel implements ActionListener
{
  /** The number of bars displayed by the spinner if no other value has been explicitly set. */
  private static final int DEFAULT_BAR_COUNT = 12;
  /**
   * Factor used to compute the bar thickness from the bar length.
   * @see #createBars(int)
   */
  private static final double BAR_WIDTH_TO_HEIGHT = 2.5;

  /**
   * Factor used to compute the bar length from the component's width.
   * @see #createBars(int)
   */
  private static final double BAR_LENGTH_RATIO = 0.25;
  /**
   * Ratio of bar ending height to spinner's body.
   */
  private static final double ENDING_TO_BODY_RATIO = 0.5;

  /** The refresh rate in frames per second. */
  private static final int FPS = 15;
  /** The timer delay value used if no other value has been explicitly set. */
  private static final int DEFAULT_DELAY = 1000 / FPS;

  /** Buffer image to store the next rendered frame. */
  private BufferedImage buffer;
  /** The colours which will be used by the spinner to paint its bars. */
  private Color[]       colors;
  /** The bar objects shown by the spinner. */
  private Area[]        bars;

  /** The amount of bars shown by the spinner. */
  private int           barCount;
  /** The timer which will regularly update and refresh the panel. */
  private Timer         timer;
  /**
   * An internal indicator for the currently active bar, used as offset into the colours.
   */
  private int           currentBar = 0;

  /**
   * Creates a new panel with a busy spinner using the default number of bars and the default update
   * timer delay.
   */
  public BusySpinnerPanel()
  {
    this(DEFAULT_BAR_COUNT);
  }

  /**
   * Creates a new panel with a busy spinner using the default number of bars and the default update
   * timer delay.
   * @param barCount
   *          the given bar count (not used).
   */
  private BusySpinnerPanel(final int barCount)
  {
    // The barCount argument is ignored; every instance uses DEFAULT_BAR_COUNT.
    this(DEFAULT_BAR_COUNT, DEFAULT_DELAY);
  }

  /**
   * Creates a new panel with a busy spinner using the given number of bars and the given timer
   * delay.
   * @param barCount
   *          the given bar count.
   * @param timeout
   *          the given update timer delay.
   */
  private BusySpinnerPanel(final int barCount, final int timeout)
  {
    this.barCount = barCount;

    // Swing Timer fires on the event thread, so the repaint calls need no extra synchronization;
    // at 15 FPS the delay is 1000 / 15 = 66 ms.
    this.timer = new Timer(timeout, this);
    // Starts as soon as the panel is built, even before it is shown; it runs until stopTimer() is
    // called.
    timer.start();
  }

  /**
   * Paints this panel and triggers the refresh of the busy spinner where each spinner bar gets its
   * predetermined colour.
   * @see javax.swing.JComponent#paint(java.awt.Graphics)
   */
  @Override
  public final void paint(final Graphics graphics)
  {
    super.paint(graphics);

    // Buffer, bars and colours are built lazily on the first paint and never rebuilt, so they keep
    // the size the panel had then; a resize is not picked up.
    if (buffer == null)
    {
      // Throws if the panel is painted while its width or height is zero.
      buffer = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
    }

    if (bars == null)
    {
      bars = createBars(barCount);
    }

    if (colors == null)
    {
      colors = createColors();
    }

    // The buffer is never cleared, so each frame is painted over the previous one; the bars always
    // cover the same shapes, so this does not smear.
    Graphics2D g2 = (Graphics2D)buffer.getGraphics();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g2.setColor(Color.BLACK);

    for (int i = 0; i < bars.length; i++)
    {
      // The colour array is doubled, so i + currentBar stays below 2 * bars.length; with 12 bars
      // the highest index is 11 + 11 = 22.
      g2.setColor(colors[i + currentBar]);
      g2.fill(bars[i]);
    }

    graphics.drawImage(buffer, 0, 0, this);

    // Advancing the offset on each paint rotates the gray ramp one bar per frame; any extra
    // repaint also advances the animation.
    if(currentBar == bars.length - 1)
      currentBar = 0;
    else
      currentBar++;
  }

  /**
   * Creates the colours which will be used for painting the spinner. The array holds the gray
   * ramp twice so that it can be read with an offset.
   * @return the array of colors.
   */
  private Color[] createColors()
  {
    Color[] colors = new Color[bars.length << 1];
    for (int i = 0; i < bars.length; i++)
    {
      // Integer ramp from dark to light: i = 0 gives 224 - 128 = 96, i = 1 gives 160, i = 11 gives
      // 224 - 10 = 214.
      int gray = 224 - (128 / (i + 1));
      colors[i] = new Color(gray, gray, gray);
      // The second copy lets paint read colors[i + currentBar] without a modulo.
      colors[bars.length + i] = colors[i];
    }

    return colors;
  }

  /**
   * Creates the given amount of bars the spinner comprises of.
   * @param count
   *          the given amount of bars.
   * @return the array of bars.
   */
  private Area[] createBars(final int count)
  {
    Area[] bars = new Area[count];
    Point2D.Double center = new Point2D.Double(this.getWidth() / 2, this.getHeight() / 2);

    // For a 42-pixel width: len = 10.5, and maxY = 10.5 / 4 = 2.625.
    double maxY = (this.getWidth() * BAR_LENGTH_RATIO) / 4.0d;
    double inc = (Math.PI * 2) / count;

    for (double i = 0; i < count; i++)
    {
      double len       = this.getWidth() * BAR_LENGTH_RATIO;
      double width     = len / 4.0d;
      // With width = len / 4, this is always (len - len / 2) / (len / 4) = 2, so height is 2 and
      // thickness is 0.8 at any size.
      double height    = (len - (width * 2.0d)) / width;
      double thickness = height / BAR_WIDTH_TO_HEIGHT;

      // A rounded bar is built from a rectangle with a circle at each end.
      Area bar = new Area(new Rectangle2D.Double((width * thickness) / 2,0,width * height, width * thickness));

      Area ending1 = new Area(new Ellipse2D.Double(0,0,width * thickness,width * thickness));
      Area ending2 = new Area(new Ellipse2D.Double((width * height) + ((width * thickness) / 2),0,width * thickness,width * thickness));

      bar.add(ending1);
      bar.add(ending2);

      AffineTransform translate   = AffineTransform.getTranslateInstance(center.getX(),center.getY());
      // Shifts the bar right by maxY / 0.25 = 4 * maxY (equal to len) and up by maxY, so it sits
      // beside the centre rather than across it.
      AffineTransform translateTo = AffineTransform.getTranslateInstance(maxY / BAR_LENGTH_RATIO,- maxY);
      // Each bar is rotated a further 2 * PI / count counter-clockwise about the centre, which is
      // 30 degrees for 12 bars.
      AffineTransform rotate      = AffineTransform.getRotateInstance(- i * inc,center.getX(),center.getY());

      AffineTransform transform = new AffineTransform();
      transform.concatenate(translate);
      transform.concatenate(translateTo);

      // Translation runs before the rotation so each bar is rotated about the panel centre rather
      // than its own origin.
      bar.transform(transform);
      bar.transform(rotate);

      bars[(int)i] = bar;
    }

    return bars;
  }

  /**
   * Is called by the timer each time it fires and simply triggers a refresh of this
   * spinner.
   * @param event
   *          the corresponding event.
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public final void actionPerformed(final ActionEvent event)
  {
    repaint();
  }

  /**
   * Stops the refresh timer.
   */
  final void stopTimer()
  {
    timer.stop();
  }
}
