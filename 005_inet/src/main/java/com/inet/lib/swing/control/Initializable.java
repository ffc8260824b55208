package com.inet.lib.swing.control;

/**
 * A control may have a as late as possible creation. The init methods are usually called again when
 * {@link ControlPanel#setVisible(boolean)} for {@link InitializableControlPanel}s.
 */
public interface Initializable {

    /**
     * Called when to initialize the control with data.
     */
    public void init();
}
