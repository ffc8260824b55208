package com.inet.lib.swing.control;

import com.inet.lib.core.LibBase;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Statusbar of an feature. Show an specific message in the text and an icon. Set the {@link Message} so this
 * bar can switch to the next control which created the validation error.
 */
public class StatusBar extends JLabel implements ControlBar {
  private static final String KEY_SELECT_CONTROL = "SELECT_CONTROL";

  /**
   * A blank 16x16 icon keeps the text in the same place when no status icon is shown.
   */
  private static final Icon ICON_EMPTY = new Icon(){
    public int getIconHeight() {
      return 16;
    }
    public int getIconWidth() {
      return 16;
    }
    public void paintIcon( Component c, Graphics g, int x, int y ) {
    }
  };
  private static final Icon ICON_WARN = LibBase.getInstance().getIcon( "warning_14.png" );//$NON-NLS-1$
  private static final Icon ICON_ERROR = LibBase.getInstance().getIcon( "error_14.png" );//$NON-NLS-1$
  private static final Icon ICON_INFO = LibBase.getInstance().getIcon( "info_14.png" );//$NON-NLS-1$
  
  /**
   * Start the StatusBar.
   */
  public StatusBar() {
    // A single space instead of empty text keeps the label's height when no status is shown.
    super( " ", //$NON-NLS-1$
           ICON_EMPTY,
           SwingConstants.LEFT );
    
    setName( "com.inet.lib.statusbar" );
    addMouseListener( new MouseAdapter(){
      public void mouseClicked( MouseEvent e ) {
        Message message = (Message)getClientProperty( KEY_SELECT_CONTROL );
        if( message != null ) {
          // The control is selected first; then each entry the message carries is fired as a
          // property change of its own.
          firePropertyChange( "SELECTED", null, message.getControl() );
          for( Iterator<Map.Entry<String, Object>> it = message.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            firePropertyChange( entry.getKey(), null, entry.getValue() );
          }
        }
      }
    });
    setBorder( new EmptyBorder( 0, 5, 0, 0 ) );
  }
  
  /**
   * The preferred size of the label with a minimum height of 18 pixels.
   */
  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    // Enforces a minimum height of 18 pixels, so the bar does not collapse for small fonts or
    // icons.
    return new Dimension(dim.width, Math.max( 18, dim.height ));
  }
  
  /**
   * Set properties for the status bar. The object {@link Message} must be set with
   * the <code>STATUS</code> property to handle the click events correctly.
   * 
   * @param evt {@inheritDoc}
   */
  public void propertyChange( PropertyChangeEvent evt ) {
    if( evt.getPropertyName().equals( "STATUS" ) ) {
      Message message = (Message)evt.getNewValue();
      // The message is stored for the click handler only when it names a control; the hand cursor
      // signals that a click will navigate.
      if( message.getControl() != null ) {
        putClientProperty( KEY_SELECT_CONTROL, message );
        setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      } else {
        putClientProperty( KEY_SELECT_CONTROL, null );
        setCursor( Cursor.getDefaultCursor() );
      }
      setText( message.getMessage() );
      // Any type other than warning, error or info shows the blank icon.
      if( message.getType() == Message.TYPE_WARNING ) {
        setIcon( ICON_WARN );
      } else if( message.getType() == Message.TYPE_ERROR ) {
        setIcon( ICON_ERROR );
      } else if( message.getType() == Message.TYPE_INFO ) {
        setIcon( ICON_INFO );
      } else {
        setIcon( ICON_EMPTY );
      }
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public void setBarProperties( Properties properties ) {
    // nothing supported
  }
}
