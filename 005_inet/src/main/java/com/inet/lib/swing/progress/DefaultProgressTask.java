/*
 * Base for progress tasks that fan out their progress reports. A subclass's call() reports
 * progress by invoking setCurrentMessage or setCurrentValue on itself, and each report is
 * forwarded to every listener registered through addProgressChangeListener, in the order the
 * listeners were added. Subclasses supply call() and cancel().
 */
package com.inet.lib.swing.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of methods for notification about current progress.
 *
 */
public abstract class DefaultProgressTask<T> implements IProgressTask<T>, IProgressChangeListener {

    /**
     * Plain list, so adding the same listener twice delivers each update twice, and remove drops
     * only the first match.
     */
    private List<IProgressChangeListener> listeners = new ArrayList<IProgressChangeListener>();

    /**
     * @see IProgressTask#addProgressChangeListener(IProgressChangeListener)
     */
    public void addProgressChangeListener( IProgressChangeListener listener ) {
        listeners.add( listener );
    }

    /**
     * @see IProgressTask#removeProgressChangeListener(IProgressChangeListener)
     */
    public void removeProgressChangeListener( IProgressChangeListener listener ) {
        listeners.remove( listener );
    }

    /**
     * @see IProgressChangeListener#setCurrentMessage(java.lang.String)
     */
    public void setCurrentMessage( String msg ) {
        // Runs on whatever thread reports progress, calling the listeners synchronously one after
        // another.
        for (IProgressChangeListener listener : listeners) {
            listener.setCurrentMessage( msg );
        }
    }

    /**
     * @see IProgressChangeListener#setCurrentValue(int)
     */
    public void setCurrentValue( int value ) {
        for (IProgressChangeListener listener : listeners) {
            listener.setCurrentValue( value );
        }
    }

    /**
     * @see IProgressTask#call()
     */
    public abstract T call() throws Exception;

    /**
     * @see IProgressTask#cancel()
     */
    public abstract void cancel();

}
