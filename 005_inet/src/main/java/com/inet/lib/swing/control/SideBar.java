package com.inet.lib.swing.control;

import com.inet.lib.core.LibBase;
import com.inet.lib.swing.InetLookAndFeel;
import com.inet.lib.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Representation of an Side/Navigation-Bar. You can set an own JPanel with buttons inside. This works for
 * an navigation element on the left/right side.
 */

public class SideBar extends JPanel {
  /** Disables the scroll buttons */
  public static final String KEY_NAVI_UP_DOWN_OFF = "KEY_NAVI_UP_DOWN_OFF";

  private JPanel pnlContent;
  private final JScrollPane scrollContent;
  private JButton btnNaviUp;
  private JButton btnNaviDown;
  private LocalBehaviour localBehaviour = new LocalBehaviour();

  /**
   * Start an new Sidebar with an empty panel as content.
   */
  public SideBar() {
    this( new JPanel() );
  }
  
  /**
   * Start an new Sidebar with the given panel as content. The panel can contain an layout (BoxLayout) or
   * any style.
   * 
   * @param content the content for the Sidebar.
   */
  public SideBar( JPanel content ) {
    pnlContent = content;
    this.scrollContent = new JScrollPane( pnlContent, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER ) {
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Zeroing the preferred height lets the scroll pane take only the space BorderLayout
        // leaves it, so content taller than the bar is clipped and scrolled rather than growing
        // the bar.
        d.height = 0;

        return d;
      }
    };

    // Called after scrollContent exists, because setupGUI adds it and the scroll button actions
    // read it.
    setupGUI();
  }

  /**
   * Set an new content.
   * 
   * @param content the new content
   */
  public void setContent( JPanel content ) {
    // The wheel listener moves with the content panel, so the old panel must lose it before being
    // replaced, or both panels keep scrolling this bar.
    pnlContent.removeMouseWheelListener( localBehaviour );
    pnlContent = content;
    pnlContent.addMouseWheelListener( localBehaviour );
    scrollContent.setViewportView( content );
  }

  /**
   * Setup all GUI elements.
   */
  protected void setupGUI() {
    setLayout( new BorderLayout() );

    btnNaviUp = InetLookAndFeel.createScrollButton( new AbstractAction( null,
                                                                        LibBase.getInstance().getIcon( "navi_up.gif" ) ) {
      public void actionPerformed( ActionEvent e ) {
        // One click moves the view 25 pixels; the scroll bar clamps the value to its range.
        scrollContent.getVerticalScrollBar().setValue( scrollContent.getVerticalScrollBar().getValue() - 25 );
      }
    } );

    btnNaviDown = InetLookAndFeel.createScrollButton( new AbstractAction( null,
                                                                          LibBase.getInstance().getIcon( "navi_down.gif" ) ) {
      public void actionPerformed( ActionEvent e ) {
        scrollContent.getVerticalScrollBar().setValue( scrollContent.getVerticalScrollBar().getValue() + 25 );
      }
    } );

    pnlContent.addMouseWheelListener( localBehaviour );
    setBorder( LaF.getBorder( LaF.BORDER_RIGHT ) );
    // Hovering scrolls 5 pixels every 100 ms tick, downward for the lower button and upward for
    // the upper one.
    btnNaviDown.addMouseListener( new NavigationBehaviour( 5 ) );
    btnNaviUp.addMouseListener( new NavigationBehaviour( -5 ) );
    addComponentListener( new ComponentAdapter() {
      public void componentResized( ComponentEvent e ) {
        checkSize();
      }
    } );
    pnlContent.setBorder( null );
    scrollContent.setBorder( null );

    // The client property is read during construction, so it only has an effect when setupGUI runs
    // after the property has been set, as in an overriding subclass.
    if( getClientProperty( KEY_NAVI_UP_DOWN_OFF ) == null ) {
      add( btnNaviUp, BorderLayout.NORTH );
      add( btnNaviDown, BorderLayout.SOUTH );
    }
    add( scrollContent, BorderLayout.CENTER );
  }

  /**
   * Check the current size and calculated size and hide/ show the up/down buttons.
   */
  protected void checkSize() {
    // Compares the bar's full height, borders and buttons included, with the content's preferred
    // height; the buttons are hidden only when everything fits.
    double heightCurrent = getSize().getHeight();
    // Validating first makes the preferred height reflect entries that were just added or removed.
    pnlContent.validate();
    double heightPref = pnlContent.getPreferredSize().getHeight();
    boolean hide = heightCurrent >= heightPref;

    btnNaviUp.setVisible( !hide );
    btnNaviDown.setVisible( !hide );
  }

  /*
   * The Mousewheel listener.
   */
  private final class LocalBehaviour implements MouseWheelListener {
    public void mouseWheelMoved( MouseWheelEvent e ) {
      if( e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL ) {
        // Scales wheel units by the block increment, so one unit moves a whole block; other scroll
        // types are ignored.
        int totalScrollAmount = e.getUnitsToScroll()
                                * scrollContent.getVerticalScrollBar().getBlockIncrement();
        scrollContent.getVerticalScrollBar().setValue( scrollContent.getVerticalScrollBar().getValue()
                                                       + totalScrollAmount );
      }
    }
  }

  /**
   * Listener behavior for the mouse enter action to scroll with an timer. The amount for each step can
   * be set with the constructor.
   */
  private final class NavigationBehaviour extends MouseAdapter implements ActionListener {
    private Timer timer = null;
    private int delta;

    /**
     * Start a new behavior.
     * @param delta the amount to scroll on an timer-tick.
     */
    public NavigationBehaviour( int delta ) {
      this.delta = delta;
    }

    /**
     * {@inheritDoc}
     */
    public void mouseEntered( MouseEvent e ) {
      // A second enter without an exit does not start a second timer.
      if( timer == null ) {
        timer = new Timer( 100, this );
        timer.start();
      }
    }

    /**
     * {@inheritDoc}
     */
    public void mouseExited( MouseEvent e ) {
      if( timer != null ) {
        timer.stop();
        // Dropping the reference lets the next enter create a fresh timer.
        timer = null;
      }
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed( ActionEvent e ) {
      scrollContent.getVerticalScrollBar().setValue( scrollContent.getVerticalScrollBar().getValue()
                                                     + delta );
    }
  }
}
