/*
 * Tests that a check box with a third state keeps that state when disabled and still takes new
 * states through setState.
 */
package com.inet.lib.swing.widgets;

import static com.inet.lib.swing.widgets.TristateCheckBox.STATE_SELECTED;
import static com.inet.lib.swing.widgets.TristateCheckBox.STATE_TRISTATE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The check box with a third state.
 */
public class TristateCheckBoxTest {

    @Test
    public void disabledBoxKeepsAndTakesTheThirdState() {
        TristateCheckBox box = TristateCheckBox.create( "All" );
        box.setTristateSelectionAllowed( true );
        box.setState( STATE_TRISTATE );
        // Disabling must neither reset the state nor block the following setState calls.
        box.setEnabled( false );
        assertEquals( STATE_TRISTATE, box.getState() );
        box.setState( STATE_SELECTED );
        assertEquals( STATE_SELECTED, box.getState() );
        box.setState( STATE_TRISTATE );
        assertEquals( STATE_TRISTATE, box.getState() );
    }
}
