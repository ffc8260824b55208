/*
 * Tests an integer input field that checks its value against inclusive bounds and reports a
 * localized range message. It also checks that editing the document directly triggers a new check,
 * and that swapped bounds reorder themselves. The minus sign is allowed only when the range
 * reaches below zero. Fields made as a min/max pair compare their values with each other.
 */
package com.inet.lib.swing.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.lib.core.LibBase;
import com.inet.lib.util.SwingFunctions;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

/**
 * The validating number field: range messages, allowed characters and the min/max constraint pair.
 */
public class InputConstraintTest {

    /**
     * Reads the whole document text, so the tests see exactly what edits left behind.
     */
    private static String text( IntegerInputField field ) throws BadLocationException {
        return field.getDocument().getText( 0, field.getDocument().getLength() );
    }

    @Test
    public void outOfRangeValueGivesRangeMessage() {
        // The initial value is 12 and the bounds are 6 and 72, as the range message shows.
        IntegerInputField field = new IntegerInputField( 12, true, 6, 72 );
        assertTrue( field.isValidInput() );
        field.setValue( 100 );
        assertFalse( field.isValidInput() );
        assertEquals( LibBase.getInstance().msg( "inet.lib.valuenotinrange", 6L, 72L ), field.getValidityMessage().getMessage() );
        // A missing bundle key would come back as text starting with "$".
        assertFalse( field.getValidityMessage().getMessage().startsWith( "$" ), "bundle key missing" );
        // an invalid input reads as the initial value
        assertEquals( 12, field.getValue() );
        // 72 equals the upper bound, so bounds are inclusive and the message becomes null.
        field.setValue( 72 );
        assertNull( field.getValidityMessage() );
    }

    @Test
    public void deletingADigitRetests() throws BadLocationException {
        IntegerInputField field = new IntegerInputField( 12, true, 6, 72 );
        field.setValue( 100 );
        // Removing the third character of "100" leaves "10", which lies within 6 to 72.
        field.getDocument().remove( 2, 1 );
        assertEquals( "10", text( field ) );
        assertTrue( field.isValidInput() );
    }

    @Test
    public void minimumAboveMaximumSwapsBoundsAndMessage() {
        IntegerInputField field = new IntegerInputField( 12, true, 6, 72 );
        // Minimum 80 exceeds maximum 72, so the bounds swap to 72 and 80, and 12 falls outside
        // them.
        field.setMinimum( 80 );
        assertEquals( 72, field.getMinimum() );
        assertEquals( 80, field.getMaximum() );
        assertEquals( LibBase.getInstance().msg( "inet.lib.valuenotinrange", 72L, 80L ), field.getValidityMessage().getMessage() );
    }

    @Test
    public void minusIsRejectedForPositiveRange() throws BadLocationException {
        IntegerInputField positive = new IntegerInputField( 5, true, 0, 10 );
        // The minus is dropped because the minimum is 0; below it the minimum of -10 lets "-5"
        // through.
        positive.getDocument().insertString( 0, "-", null );
        assertEquals( "5", text( positive ) );
        IntegerInputField signed = new IntegerInputField( 5, true, -10, 10 );
        signed.getDocument().insertString( 0, "-", null );
        assertEquals( "-5", text( signed ) );
        assertTrue( signed.isValidInput() );
    }

    @Test
    public void minMaxPairComparesTheOtherField() {
        // The first field starts at 10 and the second at 20; each message gives the bounds as
        // doubles.
        IntegerInputField[] pair = SwingFunctions.createMinMaxInput( 0, 100, 10, 20 );
        assertTrue( pair[0].isValidInput() && pair[1].isValidInput() );
        pair[0].setValue( 30 );
        assertEquals( LibBase.getInstance().msg( "inet.lib.notlower", 30.0, 20.0 ), pair[0].getValidityMessage().getMessage() );
        pair[1].setValue( 25 );
        assertEquals( LibBase.getInstance().msg( "inet.lib.notgreater", 25.0, 30.0 ), pair[1].getValidityMessage().getMessage() );

        IntegerInputField[] lower = SwingFunctions.createMinMaxInput( 0, 100, 5, 6 );
        // 6 equals the other field's value, so by default this fails; the extra true argument
        // accepts equality.
        lower[0].setValue( 6 );
        assertFalse( lower[0].isValidInput() );
        IntegerInputField[] lowerEqual = SwingFunctions.createMinMaxInput( 0, 100, 5, 6, true );
        lowerEqual[0].setValue( 6 );
        assertTrue( lowerEqual[0].isValidInput() );
    }
}
