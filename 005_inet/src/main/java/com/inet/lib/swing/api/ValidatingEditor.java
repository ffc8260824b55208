package com.inet.lib.swing.api;

import com.inet.lib.swing.event.ValidationListener;

/**
 * An editor whose input is validated; it tells its listeners when the validation state changes.
 */
public interface ValidatingEditor
{

    /**
     * Registers a listener that is told of validation changes.
     * @param l the listener to add
     */
    public void addValidationListener( ValidationListener l );

    /**
     * Unregisters a listener.
     * @param l the listener to remove
     */
    public void remValidationListener( ValidationListener l );

    /**
     * Returns whether the current input is valid.
     * @return true if the current input is valid
     */
    public boolean isValidInput();
}
