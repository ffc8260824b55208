package com.inet.lib.swing.control;

import java.beans.PropertyChangeListener;
import java.util.Properties;

/**
 * This is the superinterface all classes, which implement a visual interface 
 * to a ControlManager.
 */
public interface ControlBar
    extends PropertyChangeListener
{

    /**
     * Set a property of this ControlBar.
     * 
     * @param properties the new value of the property
     */
    public void setBarProperties( Properties properties );

}
