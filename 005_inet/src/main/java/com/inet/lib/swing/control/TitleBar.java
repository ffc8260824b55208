package com.inet.lib.swing.control;

import com.inet.lib.swing.InetTitlePanel;

import java.beans.PropertyChangeEvent;
import java.util.Properties;

/**
 * The title bar of every feature. Set per control in an description, a title and an icon.
 */
public class TitleBar extends InetTitlePanel implements ControlBar {
  
  /**
   * Change the properties of the description.
   * 
   * @param evt {@inheritDoc}
   */
  public void propertyChange( PropertyChangeEvent evt ) {
    if( evt.getPropertyName().equals( "SELECTED" ) ) {
      // Expects a Control as the new value. A String, as fired by SideNavigationBar's listener,
      // would fail this cast.
      Control control = (Control)evt.getNewValue();
      setDescription( control.getDescription() );
      setTitle( control.getName() );
      setIcon( control.getIcon() );
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public void setBarProperties( Properties properties ) {
    // nothing supported
  }
}
