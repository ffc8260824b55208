package com.inet.lib.swing.api;

import com.inet.lib.log.LogMessage;
import com.inet.lib.swing.widgets.ValidatingInputField;

/**
 * A constraint that a {@link ValidatingInputField} tests its input against after its own checks passed.
 */
public interface InputConstraint
{

    /**
     * Tests the current input of the field.
     * @param input the field to test
     * @return null if the input fulfills this constraint, else the message why not
     */
    public LogMessage confirmInput( ValidatingInputField input );
}
