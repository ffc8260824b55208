package com.inet.lib.swing.control;

import com.inet.lib.search.Searchable;
import com.inet.lib.swing.border.GlassButtonBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * The NavigationBar as representation. For every control of the manager a toggle button is shown. If the
 * user clicks on an entry a <code>SELECTED</code> property change with the name of the control is fired.
 */
public class SideNavigationBar extends SideBar implements NavigationBar {
  /**
   * Get the minimum width of an control entry. The value must be set in the Properties, which pass over
   * the {@link NavigationBar#setBarProperties(Properties)} method.
   */
  public static final String PROPERTY_MIN_WIDTH = "NavigationBar.MinWidth";

  /**
   * Set an ClientProperty for the entry. The entry can be identified with the internal name of the type of
   * {@link Control#getName()}.
   */
  private static final String PROPERTY_NAME = "CONTROL_NAME";

  /**
   * One shared listener serves every entry button; it is removed from a button when its entry is
   * removed.
   */
  private SideNavigationBar.LocalBehaviour mMonitor = new SideNavigationBar.LocalBehaviour();
  private NavigationModel model;
  private int minimumWidth = 100;
  private int maximumWidth = 250;

  /**
   * Representation data of an entry.
   */
  static class NavigationEntry {
    private JPanel pnlEntry;
    private JToggleButton btnEntry;
  }

  /**
   * Create an new SideBar with all controls inside.
   * @param manager the manager with all controls
   */
  public SideNavigationBar( ControlManager manager ) {
    // The superclass constructor has already built an empty content panel; setupGUI replaces it
    // with the model's panel.
    setupGUI( manager );
  }

  /**
   * Get the width for an specific control based on his name/icon.
   * @param control the control
   * @return the width
   */
  public static int getWidthForControl( Control control ) {
    // Measures a throwaway button laid out like the real entries, without the min/max clamping
    // that create applies.
    JToggleButton btnEntry = new JToggleButton();
    btnEntry.setHorizontalAlignment( SwingConstants.LEFT );
    btnEntry.setHorizontalTextPosition( SwingConstants.RIGHT );

    btnEntry.setText( control.getName() );
    btnEntry.setIcon( control.getIcon() );

    return btnEntry.getMinimumSize().width;
  }

  /**
   * Create the entry button.
   * @param control the control with the data set
   * @param multi if <code>true</code> the button is set as activate object of a searchable control
   * @return the entry button
   */
  private JToggleButton create( Control control, boolean multi ) {
    JToggleButton btnEntry = new JToggleButton() {
      private static final long serialVersionUID = 1L;

      public Dimension getPreferredSize() {
        Dimension s = super.getPreferredSize();

        // Clamps the preferred width to [minimumWidth, maximumWidth]. With the defaults, a 60 px
        // button reports 100 and a 300 px button reports 250.
        return new Dimension( Math.min( maximumWidth, Math.max( minimumWidth, s.width ) ), s.height );
      }

      public Dimension getMinimumSize() {
        Dimension s = super.getMinimumSize();

        return new Dimension( Math.max( minimumWidth, s.width ), s.height );
      }

      public Dimension getMaximumSize() {
        Dimension s = super.getMaximumSize();
        return new Dimension( Math.min( maximumWidth, s.width ), s.height );
      }
    };

    // With only one control there is no multi-entry bar, so the button is not registered as an
    // activation object.
    if( multi && control instanceof Searchable ) {
      ( (Searchable)control ).setActivateObjects( btnEntry );
    }
    btnEntry.setHorizontalAlignment( SwingConstants.LEFT );
    btnEntry.setHorizontalTextPosition( SwingConstants.RIGHT );

    btnEntry.setText( control.getName() );
    btnEntry.setIcon( control.getIcon() );
    btnEntry.setName( "com.inet.lib.navigationbar." + control.getName() );

    // The control name stored here is the key used later to find the entry on SELECTED and REMOVE
    // events.
    btnEntry.putClientProperty( PROPERTY_NAME, control.getName() );

    return btnEntry;
  }

  /**
   * Set up the GUI.
   * @param manager the manager with all controls
   */
  private void setupGUI( ControlManager manager ) {
    JPanel content = new JPanel();
    content.setBackground( Color.WHITE );
    content.setOpaque( true );
    content.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    model = new NavigationModel( content, manager );

    super.setContent( content );
  }


  /**
   * Set new property from manager.
   * <br>
   * Handles the properties <code>SELECTED</code>, <code>ADD</code> and <code>REMOVE</code>.
   * 
   * @param evt {@inheritDoc}
   */
  public void propertyChange( PropertyChangeEvent evt ) {
    if( evt.getPropertyName().equals( "SELECTED" ) ) {
      Control control = (Control)evt.getNewValue();
      String controlName = control.getName();
      for( int i = 0; i < model.entries.size(); i++ ) {
        JToggleButton entry = model.entries.get( i ).btnEntry;
        // Entries are matched by control name, so two controls with the same name resolve to the
        // first one.
        if( entry.getClientProperty( PROPERTY_NAME ).equals( controlName ) ) {
          // zur Sicherheit setzen
          model.selected = i;
          // scrollRectToVisible takes the entry's own coordinates
          entry.scrollRectToVisible( new Rectangle( entry.getSize() ) );
          break;
        }
      }
      // If no entry matched, the previous selection is selected again; with no entries at all this
      // get fails.
      JToggleButton entrySelected = model.entries.get( model.selected ).btnEntry;
      entrySelected.setSelected( true );
    }

    if( evt.getPropertyName().equals( "ADD" ) ) {
      Control control = (Control)evt.getNewValue();
      // The old value carries the insert position; null means the entry is appended.
      Integer index = (Integer)evt.getOldValue();
      if( index == null ) {
        model.add( control );
      } else {
        model.add( control, index.intValue() );
      }
      revalidate();
    }
    if( evt.getPropertyName().equals( "REMOVE" ) ) {
      Control control = (Control)evt.getNewValue();
      model.remove( control );
      revalidate();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setBarProperties( Properties properties ) {
    if( properties.containsKey( PROPERTY_MIN_WIDTH ) ) {
      // This only takes effect for buttons sized after the call; an unparsable value throws
      // NumberFormatException.
      minimumWidth = Integer.valueOf( properties.getProperty( PROPERTY_MIN_WIDTH ) );
    }
  }

  /**
   * {@inheritDoc}
   */
  public JComponent getComponent() {
    return this;
  }

  /*
   * Listener for the changes
   */
  class LocalBehaviour implements ActionListener {
    /**
     * Walks up the parents until it finds a component holding a non-blank control name, so a click
     * inside an entry's panel maps to its control.
     */
    private String getControlName( JComponent component ) {
      String controlName = (String)component.getClientProperty( PROPERTY_NAME );
      if( controlName != null && controlName.trim().length() > 0 ) {
        return controlName;
      } else {
        Container c = component.getParent();

        if( c != null && c instanceof JComponent ) {
          return getControlName( (JComponent)c );
        }
      }

      return null;
    }

    public void actionPerformed( ActionEvent e ) {
      if( e.getSource() instanceof JComponent ) {
        JComponent source = (JComponent)e.getSource();
        String controlName = getControlName( source );
        if( controlName != null && controlName.trim().length() > 0 ) {
          // Only the name is fired here, not the Control; listeners receive a String.
          firePropertyChange( "SELECTED", null, controlName );
        }
      }
    }
  }

  /*
   * A navigation model
   */
  class NavigationModel {
    private Box box = Box.createVerticalBox();
    private int selected = 0;
    private ArrayList<NavigationEntry> entries = new ArrayList<NavigationEntry>();
    private ButtonGroup buttonGroup = new ButtonGroup();
    private boolean multi;

    NavigationModel( JPanel parent, ControlManager manager ) {
      parent.add( box );
      // Decided once from the starting count; controls added later do not change it.
      multi = manager.getControlCount() > 1;

      for( int i = 0; i < manager.getControlCount(); i++ ) {
        add( manager.getControl( i ) );
      }

      // Registered after the initial entries are added, so the first fill does not trigger
      // checkSize for every entry.
      box.addContainerListener( new ContainerAdapter() {
        public void componentAdded( ContainerEvent e ) {
          checkSize();
        }

        public void componentRemoved( ContainerEvent e ) {
          checkSize();
        }
      } );
    }

    void add( Control control ) {
      add( control, entries.size() );
    }

    void add( Control control, int controlIndex ) {
      NavigationEntry entry = new NavigationEntry();

      entry.btnEntry = create( control, multi );
      buttonGroup.add( entry.btnEntry );
      entry.btnEntry.setUI( new GlassButtonUI( entry.btnEntry ) );
      entry.btnEntry.setBorder( new GlassButtonBorder( new Insets( 3, 6, 3, 6 ) ) );
      entry.btnEntry.setRolloverEnabled( true );
      entry.btnEntry.addActionListener( mMonitor );
      entry.pnlEntry = createPanel( entry.btnEntry );

      // Struts are placed only between entries. The box reads entry, strut, entry, and so on,
      // without a leading or trailing strut.
      if( entries.size() == 0 ) {
        box.add( entry.pnlEntry );
        entries.add( 0, entry );
      } else {
        if( controlIndex != entries.size() ) {
          // calculate the real position for the new entries
          JPanel old = ( entries.get( controlIndex ) ).pnlEntry;
          int index = -1;
          for( int i = 0; i < box.getComponentCount(); i++ ) {
            if( old == box.getComponent( i ) ) {
              index = i;
              break;
            }
          }
          if( index == -1 ) {
            index = box.getComponentCount();
          }

          // shift the selection behind the inserted entry
          if( selected >= controlIndex ) {
            selected++;
          }

          // create the insert
          box.add( entry.pnlEntry, index );
          // Inserting before the old entry leaves its panel with a strut right after the new one.
          // For example, inserting at 1 into [e0,s,e1] gives [e0,s,new,s,e1].
          box.add( Box.createVerticalStrut( 10 ), index + 1 );
          entries.add( controlIndex, entry );
        } else {
          box.add( Box.createVerticalStrut( 10 ) );
          box.add( entry.pnlEntry );
          entries.add( entry );
        }
      }
    }

    private JPanel createPanel( JToggleButton entry ) {
      JPanel pnlButton = new JPanel( new BorderLayout() );
      pnlButton.add( entry, BorderLayout.CENTER );

      return pnlButton;
    }

    void remove( Control control ) {
      int controlIndex = -1;
      for( int i = 0; i < entries.size(); i++ ) {
        NavigationEntry entry = entries.get( i );
        if( entry.btnEntry.getClientProperty( PROPERTY_NAME ).equals( control.getName() ) ) {
          controlIndex = i;
          break;
        }
      }
      if( controlIndex == -1 ) {
        // the control is not in the entries list
        return;
      }
      NavigationEntry entry = entries.get( controlIndex );

      entry.btnEntry.removeActionListener( mMonitor );
      buttonGroup.remove( entry.btnEntry );

      int index = -1;
      for( int i = 0; i < box.getComponentCount(); i++ ) {
        if( entry.pnlEntry == box.getComponent( i ) ) {
          index = i;
          break;
        }
      }
      // remove the correct struts
      if( index < box.getComponentCount() - 1 ) {
        box.remove( index + 1 );
      }

      // remove the entry
      box.remove( index );

      // get the state for the etry selection
      boolean changeSelection = selected == controlIndex;
      if( selected > controlIndex ) {
        selected--;
      }
      entries.remove( entry );
      // and calculate the new selection value
      if( selected >= entries.size() ) {
        selected = entries.size() - 1;
      }
      // Only a removal of the selected entry announces a new selection, namely the entry that
      // moved into its slot.
      if( changeSelection && selected >= 0 ) {
        entry = entries.get( selected );
        String controlName = (String)entry.btnEntry.getClientProperty( PROPERTY_NAME );
        if( controlName != null && controlName.trim().length() > 0 ) {
          firePropertyChange( "SELECTED", null, controlName );
        }
      }
    }
  }
}
