package com.inet.lib.swing.event;

import com.inet.lib.log.LogMessage;
import com.inet.lib.swing.api.ValidatingEditor;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 *  This class is used to simulate an {@link ValidationListener}
 *  to enable or disable certain component listeners.
 */
public class CompositeValidatingMediator {
    private Vector listeners;
    private Vector validatingeditors;
    /**
     * Parallel to validatingeditors. Each slot holds that editor's last message, null when valid.
     * Slot 0 belongs to the composite itself.
     */
    private Vector validationstates;
    private ValidatingEditor composite;
    private LocalBehaviour localbehaviour;
    /**
     * True while events come from outside. False while updateValidation fires the derived event,
     * so slot 0 is not overwritten with it.
     */
    private boolean external;
    private boolean isvalid;

    /**
     *  This methods creates a new CompositeValidatingMediator represented by a certain
     *  {@link ValidatingEditor} serving as composite representation.
     *  @param  composite   is the composite ValidatingEDitor allowing to represent any inner state.
     */
    public CompositeValidatingMediator(ValidatingEditor composite) {
        this(composite, true);
    }

    /**
     *  This methods creates a new CompositeValidatingMediator represented by a certain
     *  {@link ValidatingEditor} serving as composite representation.
     *  @param  composite   is the composite ValidatingEDitor allowing to represent any inner state.
     *  @param  inital      defines the inital 'isvalid' state.
     */
    public CompositeValidatingMediator(ValidatingEditor composite, boolean inital) {
        this.composite = composite;
        external = true;
        isvalid = inital;
        localbehaviour = new LocalBehaviour();

        listeners = new Vector();
        validatingeditors = new Vector();
        validationstates = new Vector();

        validatingeditors.add(composite);
        validationstates.add(null);
    }

    /**
     *  This method adds a certain {@link ValidatingEditor} to be listened to
     *  and repreted in the composite state.
     *  @param  editor  is the new {@link ValidatingEditor} to be listened to.
     */
    public void addValidatingEditor(ValidatingEditor editor) {
        validatingeditors.add(editor);
        validationstates.add(null);
        editor.addValidationListener(localbehaviour);

        updateValidation();
    }

    /**
     *  This method alse a certain {@link ValidatingEditor} to be no longet listened to
     *  and repreted in the composite state.
     *  @param  editor  is the {@link ValidatingEditor} to be removed.
     */
    public void remValidatingEditor(ValidatingEditor editor) {
        editor.remValidationListener(localbehaviour);
        // The editor must have been added before. For an unknown editor indexOf returns -1 and
        // remove throws.
        int idx = validatingeditors.indexOf(editor);
        validatingeditors.remove(idx);
        validationstates.remove(idx);

        updateValidation();
    }

    /**
     *  This method adds a new listener to be notified.
     *  @param  l   is the new listener to be added.
     */
    public void addValidationListener(ValidationListener l) {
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
     *  This method delegates another ValidationEvent.
     *  @param  evt is the ValidationEvent to be fired to the ValidationListeners.
     */
    private void delegateEvent(ValidationEvent evt) {
        // Moves the source to the end so the most recently changed editor's message takes
        // precedence. For example, with [c, A:err, B:err], if A turns valid the list becomes [c,
        // B:err, A:null] and B's error is reported.
        int idx = validatingeditors.indexOf(evt.getSource());
        final ValidatingEditor lastchanged = (ValidatingEditor)validatingeditors.remove(idx);

        validationstates.remove(idx);

        validatingeditors.add(lastchanged);
        validationstates.add(evt.getMessage());

        updateValidation();
    }

    // find the last state message that is not null, falling back to index 0
    private int findLastIndex() {
        int result;

        // Scans down to index 1 only. If every editor slot is null, the result ends at 0 and the
        // composite's own message is used. For example, [m, null, X, null] gives 2.
        for (result=validationstates.size()-1; result>0; result--)
            if (validationstates.get(result) != null)
                break;

        return result;
    }

    private void updateValidation() {
        external = false;
        int idx = findLastIndex();
        LogMessage logmessage = (LogMessage)validationstates.get(idx);
        // The derived event always has the composite as its source, not the editor that changed.
        fireValidationEvent(ValidationEvent.create(composite, logmessage));
        external = true;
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
        // Only external calls record their message as the composite's own state.
        if (external)
            validationstates.set(0, evt.getMessage());

        // Updated at once, before the listeners run later on the event dispatch thread.
        isvalid = (evt.getMessage() == null);
        final Object listenerarray[] = listeners.toArray();
        final ValidationEvent evtvalidationchanged = evt;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i=0; i<listenerarray.length; i++)
                    ((ValidationListener)listenerarray[i]).validationChanged(evtvalidationchanged);
            }
        });
    }

    private class LocalBehaviour implements ValidationListener {
        public LocalBehaviour() {
            // nothing to do
        }

        public void validationChanged(ValidationEvent evt) {
            delegateEvent(evt);
        }
    }
}
