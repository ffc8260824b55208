package com.inet.lib.swing.event;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 *  This class is used to simulate an {@link ValidationListener}
 *  to enable or disable certain component listeners.
 */
public class ValidatingMediator {
    private Vector listeners;
    private boolean isvalid;

    /**
     *  This methods creates a new ValidatingMediator with the current
     *  state of valid input being <code>true</code>.
     */
    public ValidatingMediator() {
        this(true);
    }

    /**
     *  This methods creates a new ValidatingMediator with a certain
     *  state of valid input.
     *  @param  valid   is <code>true</code> if the inital state should be that
     *                  the associated input is valid.
     */
    public ValidatingMediator(boolean valid) {
        listeners = new Vector();
        isvalid = valid;
    }

    /**
     *  This method adds a new listener to be notified.
     *  @param  l   is the new listener to be added.
     */
    public void addValidationListener(ValidationListener l) {
        // Null and duplicate listeners are ignored.
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    /**
     *  This method removes a listener to be no longer notified.
     *  @param  l   is the listener to be removed. If the listener is not contained
     *              no action is performed.
     */
    public void remValidationListener(ValidationListener l) {
        if (l != null && listeners.contains(l))
            listeners.remove(l);
    }

    /**
     *  This methods returns the current 'is valid' state of this mediator.
     *  @return the <code>true</code> if the represented input is valid.
     */
    public boolean isValidInput() {
        return isvalid;
    }

    /**
     *  This method fires another {@link ValidationEvent} to all interested listeners.
     *  @param  evt is the new {@link ValidationEvent} to be fired to the ValidationListeners.
     */
    public void fireValidationEvent(ValidationEvent evt) {
        // Valid exactly when the event carries no message. This is set at once, while the
        // listeners are called later on the event dispatch thread.
        isvalid = (evt.getMessage() == null);
        // The snapshot is taken now, so listeners added or removed after this call do not receive
        // this event.
        final Object listenerarray[] = listeners.toArray();
        final ValidationEvent evtvalidationchanged = evt;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i=0; i<listenerarray.length; i++)
                    ((ValidationListener)listenerarray[i]).validationChanged(evtvalidationchanged);
            }
        });
    }
}
