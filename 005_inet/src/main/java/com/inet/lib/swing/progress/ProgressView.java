/*
 * Connects the cancel-and-progress panel to an IProgressModel. refresh copies the model's value
 * and message into the bar and the label. A click on Cancel disables the button and passes the
 * event on to every registered cancel listener, such as ProgressRunner, which marks the task
 * canceled.
 */
package com.inet.lib.swing.progress;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation on {@link IProgressView}.
 */
class ProgressView extends ProgressViewPanel implements IProgressView {

    private final IProgressModel model;

    private List<ActionListener> listeners = new ArrayList<ActionListener>();

    public ProgressView( IProgressModel model ) {
        this.model = model;
    }

    public void addCancelListener( ActionListener listener ) {
        listeners.add( listener );
    }

    /**
     * @see IProgressView#removeCancelListener(ActionListener)
     */
    public void removeCancelListener( ActionListener listener ) {
        listeners.remove( listener );
    }

    /**
     * @see IProgressView#getComponent()
     */
    public Component getComponent() {
        return this;
    }

    /**
     * @see IProgressView#getProgressModel()
     */
    public IProgressModel getProgressModel() {
        return model;
    }

    /**
     * @see IProgressView#refresh()
     */
    public void refresh() {
        // The view does not watch the model, so callers must call refresh after changing it, as
        // ProgressRunner does after each update.
        progressBar.setValue( model.getValue() );
        lblMessage.setText( model.getCurrentMessage() );
        repaint();
    }

    @Override
    protected void cancel(ActionEvent evt) {
        // The button is disabled before notifying so that a second click cannot cancel again; this
        // override does not call the base cancel, so the wheel keeps spinning until stopTimer is
        // called.
        cancel.setEnabled( false );
        for (ActionListener listener : listeners) {
            listener.actionPerformed( evt );
        }
    }

    /**
     * @see IProgressView#setCancelButtonEnabled(boolean)
     */
    public void setCancelButtonEnabled( boolean enabled ) {
        cancel.setEnabled( enabled );
    }
}
