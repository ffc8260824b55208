package com.inet.lib.swing.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 *
 *  This class is used to simulate an ActionEvent to enable or disable certain component listeners.
 */

public class ActionMediator {

    private Vector listeners;

    /**
     *  This methods creates a new ActionMediator.
     */
    public ActionMediator() {
        listeners = new Vector();
    }

    /**
     *  This methods adds a new ActionListener.
     *  @param  l   is the new listener to be added.
     */
    public void addActionListener(ActionListener l) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // event.
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    /**
     *  This methods removes or ActionListener.
     *  @param  l   is the listener to be removed. If the listener is not contained
     *              no action is performed.
     */
    public void remActionListener(ActionListener l) {
        if (l != null && listeners.contains(l))
            listeners.remove(l);
    }

    /**
     *  This methods fires after another ActionEvent.
     *  @param  evt is the ActionEvent to be fired to the ActionListeners.
     */
    public void fireActionEvent(ActionEvent evt) {
        // The snapshot is taken now. Listeners added or removed afterwards do not affect this
        // event, which is delivered later on the event dispatch thread.
        final Object listenerarray[] = listeners.toArray();
        final ActionEvent evtactioncommand = evt;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i=0; i<listenerarray.length; i++)
                    ((ActionListener)listenerarray[i]).actionPerformed(evtactioncommand);
            }
        });
    }
}
