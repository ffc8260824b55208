package com.inet.lib.swing.widgets;

/**
 * Interface for common tristate components.
 * 
 */
public interface TristateComponent {

    /**
     * Returns whether this field is set to a tristate.
     * 
     * @return true if component is in tristate mode
     */
    public boolean isTristate();

    /**
     * Set whether this component is in tristate mode.
     * 
     * @param tristate
     */
    public void setTristate( boolean tristate );

}
