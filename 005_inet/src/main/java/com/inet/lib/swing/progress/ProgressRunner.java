package com.inet.lib.swing.progress;

import com.inet.lib.core.LibBase;
import com.inet.lib.i18n.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * <p>
 * Manage the execution of an <code>IProgressTask</code>, displaying the current
 * percentage of completion and the current message (such as "File x of y..."),
 * allowing the user to cancel the operation.
 * </p>
 */
public class ProgressRunner<V> implements IProgressChangeListener, ActionListener {

    private InterruptedException thrownInterruptedException;
    private ExecutionException thrownExecutionException;
    private final IProgressTask<V> task;
    private V result;
    private IProgressView view;
    private IProgressModel model;
    private final Component parent;
    private boolean isCanceled;
    private static final long DELAY = 500;
    protected static final int CANCEL_CHECK_DELAY = 100;
    private Timer cancelChecker;

    private SwingWorker<V, Void> worker;

    /**
     * <p>
     * Build a <code>ProgressRunner</code> based on a particular task to
     * accomplish, and a particular parent component.
     * </p>
     * <p>
     * The modal dialog created by <code>ProgressRunner</code> will be a
     * child of the parent component's window ancestor.
     * </p>
     *
     * @param parent Can be null.
     * @param task the task to run
     */
    public ProgressRunner( Component parent, IProgressTask<V> task ) {
        // The model is created first because the view is built on it; the runner then listens both
        // to the view's cancel button and to the task's progress.
        this.parent = parent;
        this.task = task;
        this.model = createProgressModel();
        this.view = createProgressView( model );
        this.view.addCancelListener( this );
        this.task.addProgressChangeListener( this );
    }

    public IProgressView getProgressView() {
        return view;
    }

    /**
     * Creates {@link IProgressView} for this runner
     *
     * @param model
     * @return a new {@link IProgressView}
     */
    protected IProgressView createProgressView( IProgressModel model ) {
        return new ProgressView( model );
    }

    /**
     * Creates {@link IProgressModel} for this runner
     *
     * @return a new {@link IProgressModel}
     */
    protected IProgressModel createProgressModel() {
        return new ProgressModel();
    }

    /**
     * Runs the given <code>Runnable</code> on the event dispatch thread and
     * waits for it to finish. If already on the event dispatch thread it is run
     * directly.
     *
     * @param doRun the runnable operation to actually run.
     */
    private static void invokeAndWait( Runnable doRun ) throws InterruptedException,
                                                                   InvocationTargetException {
        // EventQueue.invokeAndWait throws an Error when called on the dispatch thread, so in that
        // case the runnable is run inline.
        if ( EventQueue.isDispatchThread() ) {
            doRun.run();
        } else {
            EventQueue.invokeAndWait( doRun );
        }
    }

    /**
     * Run the task, displaying dialog box indicating progress and allowing the
     * user to cancel the task. The dialog is only shown if the task has not
     * finished after a short delay.
     */
    public V call() throws InterruptedException, ExecutionException {
        try {
            invokeAndWait( new Runnable() {

                public void run() {
                    // getWindowAncestor skips the component itself, so a parent that is a Window
                    // is taken as is on the next line.
                    Window windowParent = parent == null ? null : SwingUtilities.getWindowAncestor( parent );
                    if ( parent instanceof Window ) windowParent = (Window)parent;
                    final JDialog progressDialog;
                    if ( windowParent instanceof Dialog ) {
                        progressDialog = new JDialog( (Dialog)windowParent, true );
                    } else {
                        progressDialog = new JDialog( (Frame)windowParent, true );
                    }
                    progressDialog.setUndecorated( true );

                    worker = new SwingWorker<V, Void>() {

                        protected V doInBackground() throws Exception {
                            V taskResult = task.call();
                            // Once the task has returned, the cancel button is disabled so a late
                            // click can no longer mark the run as canceled.
                            view.setCancelButtonEnabled( false );
                            result = taskResult;
                            return taskResult;
                        }

                        @Override
                        protected void done() {
                            try {
                                storeExceptionIfNecessary();
                            } finally {
                                synchronized ( progressDialog ) {
                                    closeDialogASAP( progressDialog );
                                }
                            }
                        }
                    };

                    progressDialog.add( view.getComponent() );
                    progressDialog.pack();
                    progressDialog.setLocationRelativeTo( windowParent );
                    // The dialog's monitor is held while the worker starts; wait releases it for
                    // up to DELAY (500 ms), and the dialog is shown only if the worker is still
                    // running afterwards, so short tasks never show a dialog.
                    synchronized ( progressDialog ) {
                        worker.execute();
                        try {
                            progressDialog.wait( DELAY );
                            if ( !worker.isDone() ) {
                                // Started only when the dialog is shown; it closes the modal
                                // dialog within about CANCEL_CHECK_DELAY (100 ms) of a cancel,
                                // even if the task has not returned yet.
                                startUpCancelChecker( progressDialog );
                                // Modal, so this blocks while still dispatching events, until
                                // closeDialogASAP hides the dialog.
                                progressDialog.setVisible( true );
                            }
                        } catch ( final InterruptedException e ) {
                            LibBase.getInstance().getLogHandler().debug( e.getMessage() );
                        }
                    }
                }
            } );
        } catch ( final InvocationTargetException e ) {
            // Failures inside the dispatch-thread block are reported the same way as task
            // failures.
            throw new ExecutionException( e );
        }
        // Picks up the task outcome when the worker finished but done() has not stored it yet.
        storeExceptionIfNecessary();
        // A task failure takes precedence over an interruption.
        if ( thrownExecutionException != null ) throw thrownExecutionException;
        if ( thrownInterruptedException != null ) throw thrownInterruptedException;
        // A canceled run returns null even if the task produced a result.
        return this.isCanceled ? null : result;
    }

    /**
     * {@inheritDoc}
     */
    public void setCurrentMessage( String msg ) {
        // After a cancel, progress updates are dropped so the "canceling" message set in
        // actionPerformed stays visible.
        if ( !isCanceled ) {
            model.setCurrentMessage( msg );
            view.refresh();
        }
    }

    public void setCurrentValue( int value ) {
        if ( !isCanceled ) {
            model.setValue( value );
            view.refresh();
        }
    }

    /**
     * Report the user request to cancel the task and begin the process to stop
     * it.
     */
    public void actionPerformed( ActionEvent e ) {
        model.setCurrentMessage( Msg.getMsg( "ProgressRunner.canceling" ) );
        isCanceled = true;
        task.cancel();
        view.refresh();
    }

    private void closeDialogASAP( final JDialog dialog ) {
        // Hiding and disposing run on the event dispatch thread; both timers are stopped so
        // nothing keeps polling or animating once the dialog is gone.
        SwingUtilities.invokeLater( new Runnable() {

            public void run() {
                dialog.setVisible( false );
                dialog.dispose();
                if ( cancelChecker != null ) {
                    cancelChecker.stop();
                }
                view.stopTimer();
            }
        } );
    }

    private void startUpCancelChecker( final JDialog progressDialog ) {
        cancelChecker = new Timer( CANCEL_CHECK_DELAY, new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                if ( isCanceled ) {
                    closeDialogASAP( progressDialog );
                }
            }
        } );
        cancelChecker.start();
    }

    private void storeExceptionIfNecessary() {
        try {
            // Only a finished worker is queried, so get() returns without blocking.
            if ( worker.isDone() ) {
                worker.get();
            }
        } catch ( final InterruptedException e ) {
            thrownInterruptedException = e;
        } catch ( final ExecutionException e ) {
            thrownExecutionException = e;
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
