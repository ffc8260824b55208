package com.inet.lib.swing.widgets;

import com.inet.lib.core.LibBase;
import com.inet.lib.swing.InetTitleLine;
import com.inet.lib.util.PreferencesUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Container for a title and a content component in an expandable layout.
 * By default the content component is visible and can be hidden or shown by 
 * clicking the small icon on the top, or the text label of an
 * optional {@link InetTitleLine} title.<br><br>
 * Set a unique key to support preference storage where the actual state
 * of expansion is stored.
 *
 */
public class ExpandableComponent extends JPanel
{

  /**
   * The node path is computed once per class load and shared by every instance.
   */
  private static final String PREFS_NODE_PATH=PreferencesUtils.getRelativePrefPath(ExpandableComponent.class)+"/expandablecomponent";
  /**
   * Null when the node cannot be read, and in that case no state is loaded or saved.
   */
  private static final Preferences PREFS=PreferencesUtils.isUserReadable(PREFS_NODE_PATH)?PreferencesUtils.userRoot().node(PREFS_NODE_PATH):null;
  private static final boolean CAN_WRITE_TO_USER_PREFS=PreferencesUtils.isUserWriteable(PREFS_NODE_PATH);

  /**
   * Icon for expanded state.
   */
  private static final Icon ICON_DOWN=LibBase.getInstance().getIcon("navi_down.gif");

  /**
   * Icon for not expanded state.
   */
  private static final Icon ICON_RIGHT=LibBase.getInstance().getIcon("navi_right.gif");

  /**
   * Label to display the icon. It additionally gets the MouseListener to change the expansion state on click.
   */
  private JLabel label;
  
  /**
   * Panel that contains the label and title.
   */
  private JPanel pTop;
  
  /**
   * Actual content added to the center.
   */
  private Component content;
  
  /**
   * Empty component which should be visible if the content is visible.
   */
  private Component west;
  
  /**
   * The preferences key to store expansion state.
   */
  private String key;
  
  /**
   * The actual expansion state.
   */
  private boolean expanded;
  
  /**
   * Field initialisers run before the constructor body, so the single handler exists before the
   * label and title register it.
   */
  private MouseListener mouseHandler=getMouseHandler();

  /**
   * Create a panel for expanding and hiding. By default it is expanded.
   */
  public ExpandableComponent()
  {
    this(null, true);
  }

  /**
   * Create a panel for expanding and hiding with a given state.
   * 
   * @param expanded if true then this {@link ExpandableComponent} is expanded
   */
  public ExpandableComponent( boolean expanded)
  {
    this(null, expanded);
  }

  /**
   * Create a panel for expanding and hiding. By default it is expanded. 
   * If the {@link Preferences} are available this {@link ExpandableComponent} will
   * remember the expanded state under the given key.
   * 
   * @param key A unique name of the component
   */
  public ExpandableComponent( String key)
  {
    this(key, true);
  }

  /**
   * Create a panel for expanding and hiding with a given state. If the {@link Preferences} are 
   * available this {@link ExpandableComponent} will remember the expanded state under
   * the given key.
   * A stored state takes precedence over the given one.
   * 
   * @param key A unique name of the component
   * @param expanded default expansion state
   */
  public ExpandableComponent( String key, boolean expanded)
  {
    // The layout is set through super because the local setLayout override ignores every call.
    super.setLayout(new ExpandableLayout(5, 10));
    this.key=key;
    if(key!=null && PREFS!=null) {
        // A stored state for this key wins over the expanded argument.
        this.expanded=PREFS.getBoolean(key, expanded);
    } else
        this.expanded=expanded;
    // Must run after expanded has been set so that the icon matches the state.
    label=new JLabel(getIcon());
    pTop=new JPanel(new BorderLayout(5, 10));
    // The strut is as wide as the icon label, so the content lines up under the title text.
    west=Box.createHorizontalStrut(label.getPreferredSize().width);
    // The layout routes pTop itself to NORTH; every later NORTH component goes into the CENTER of
    // pTop instead.
    add(pTop, BorderLayout.NORTH);
    pTop.add(label, BorderLayout.WEST);
    // The layout stores this strut as west and hides it when the component is collapsed.
    add(west, BorderLayout.WEST);
    
    // The same handler instance is shared with the title label, so one click toggles the state
    // only once.
    label.addMouseListener(getMouseHandler());
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  private Icon getIcon()
  {
    return isExpanded() ? ICON_DOWN : ICON_RIGHT;
  }
  
  public final void setLayout(LayoutManager mgr) {
      // the layout is fixed
  }

  /**
   * Add a title above the content. The title can be a text or some other title
   * component.
   * 
   * @param comp The title.
   */
  public void addTitle(Component comp)
  {
    if(comp instanceof InetTitleLine) {
        JLabel textLabel=((InetTitleLine)comp).getTextLabel();
        textLabel.addMouseListener(getMouseHandler());
        textLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    add(comp, BorderLayout.NORTH);
  }
  
  /**
   * Returns the title component.
   * 
   * @return the component added by {@link #addTitle(Component)}.
   */
  public Component getTitle() {
      // Null until a title has been added.
      return ((BorderLayout)pTop.getLayout()).getLayoutComponent(BorderLayout.CENTER);
  }

  /**
   * Get the small icon that is left on the title component.
   * 
   * @return the small icon
   */
  public JLabel getExpandLabel()
  {
    return label;
  }

  /**
   * Add the actual content component to the center.
   * 
   * @param comp the content
   */
  public void addContent(Component comp)
  {
    // The layout records comp as content and sets its visibility from the current state; a second
    // call swaps the content field to the new component.
    add(comp, BorderLayout.CENTER);
  }

  /**
   * Returns the content added by {@link #addContent(Component)}.
   * 
   * @return the content component or null.
   */
  public Component getContent() {
      return content;
  }
  
  /**
   * Set the expand state
   * 
   * @param b if true expand the {@link ExpandableComponent}
   */
  public void setExpanded(boolean b)
  {
    if(expanded!=b) {
        this.expanded=b;
        west.setVisible(b);
        if(content!=null)
            content.setVisible(b);
        label.setIcon(getIcon());
        revalidate();
        repaint();
    }
  }

  /**
   * Get the default mouse handler.
   * 
   * @return default mouse handler
   */
  public MouseListener getMouseHandler()
  {
    if(mouseHandler==null) {
        mouseHandler=new MouseAdapter()
        {
          public void mousePressed(MouseEvent e)
          {
            setExpanded( !isExpanded());
            // The new state is saved only when a key is set and the preferences node is both
            // readable and writable. State changed through setExpanded directly is never saved.
            if(key!=null && PREFS!=null && CAN_WRITE_TO_USER_PREFS) {
                PREFS.putBoolean(key, isExpanded());
            }
          }
        };
    }
    return mouseHandler;
  }

  /**
   * Get the expanded state.
   * 
   * @return true if the {@link ExpandableComponent} is expanded
   */
  public boolean isExpanded()
  {
    return expanded;
  }

  /**
   * Handle the default layout. Titles are placed into the top panel, the
   * content and the west component are only visible if expanded.
   *
   */
  private class ExpandableLayout extends BorderLayout {

    public ExpandableLayout( int hGap, int vGap)
    {
      super(hGap, vGap);
    }

    /**
     * Constraints that are not Strings, and positions other than NORTH, CENTER and WEST, are
     * silently dropped, so those components get no layout place.
     */
    public void addLayoutComponent( Component comp, Object constraints)
    {
      if(constraints instanceof String) {
        if(constraints.equals(BorderLayout.NORTH)) {
            if(comp==pTop) {
                super.addLayoutComponent( comp, constraints);
            } else {
                pTop.add(comp, BorderLayout.CENTER);
            }
        } else if(constraints.equals(BorderLayout.CENTER)) {
            content=comp;
            super.addLayoutComponent( comp, constraints);
            comp.setVisible(ExpandableComponent.this.isExpanded());
        } else if(constraints.equals(BorderLayout.WEST)) {
            west=comp;
            super.addLayoutComponent( comp, constraints);
            comp.setVisible(ExpandableComponent.this.isExpanded());
        }
      }
    }

  }
  
  public Dimension getMaximumSize()
  {
    // The width may grow without limit but the height is fixed at the preferred height, so
    // box-style layouts do not stretch the component vertically.
    return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
  }
}
