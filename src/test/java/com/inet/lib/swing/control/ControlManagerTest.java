/*
 * Builds SimpleControlManager over Page controls that log apply and commit calls into the shared
 * calls list and answer verify with a fixed message. The tests check that an apply event reaches
 * each page in order before listeners hear of it, and that an error from any page stops commit
 * while a warning does not. They also check that removing controls keeps or clears the selection.
 */
package com.inet.lib.swing.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The simple control manager hands Apply and OK on to its controls.
 */
public class ControlManagerTest {

    /**
     * JUnit creates a new test instance for each test method, so the list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * An inner class, so it can append to calls; the name passed to the constructor is what
     * getName reports in the log.
     */
    private class Page extends ControlPanel {
        private final Message message;

        Page( String name, Message message ) {
            super( name );
            this.message = message;
        }

        @Override
        public void apply() {
            calls.add( "apply " + getName() );
        }

        @Override
        public void commit() {
            calls.add( "commit " + getName() );
        }

        /**
         * Ignores onCommit and returns the same message on every call.
         */
        @Override
        public Message verify( boolean onCommit ) {
            return message;
        }
    }

    @Test
    public void applyButtonReachesEveryControl() {
        SimpleControlManager manager = new SimpleControlManager( new Control[] { new Page( "a", null ), new Page( "b", null ) } );
        manager.addPropertyChangeListener( e -> calls.add( "fired " + e.getPropertyName() ) );
        // as the button bar fires it
        manager.propertyChange( new PropertyChangeEvent( this, ControlManager.PROPERTY_APPLY, null, ControlManager.VALUE_FIRE ) );
        // Both pages apply in array order, and only then do listeners get the APPLY event.
        assertEquals( List.of( "apply a", "apply b", "fired APPLY" ), calls );
    }

    @Test
    public void errorMessageBlocksCommit() {
        Message error = new Message( Message.TYPE_ERROR, "wrong" );
        SimpleControlManager manager = new SimpleControlManager( new Control[] { new Page( "a", null ), new Page( "b", error ) } );
        assertFalse( manager.commit() );
        // Page b's error makes commit return false, and no page commits, not even a, which comes
        // first.
        assertEquals( List.of(), calls );

        Message warning = new Message( Message.TYPE_WARNING, "careful" );
        new SimpleControlManager( new Control[] { new Page( "a", warning ) } ).commit();
        // A warning alone lets commit go through; calls was still empty, so only "commit a" is
        // logged.
        assertEquals( List.of( "commit a" ), calls );
    }

    @Test
    public void removingControlKeepsSelection() {
        Page a = new Page( "a", null ), b = new Page( "b", null );
        SimpleControlManager manager = new SimpleControlManager( new Control[] { a, b } );
        manager.setSelected( b );
        manager.remove( a );
        // Removing a control that is not selected leaves b selected.
        assertSame( b, manager.getSelected() );
        manager.remove( b );
        // Removing the selected control leaves no selection.
        assertNull( manager.getSelected() );
    }
}
