package com.inet.lib.swing.control;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Implementations are placed by ControlDialog through getComponent() and are wired in both
 * directions as property listeners.
 */
public interface NavigationBar extends ControlBar {

    public void setBorder( Border border );

    public void addPropertyChangeListener( PropertyChangeListener listener );

    /**
     * @return the component that shows this navigation bar
     */
    public JComponent getComponent();

}
