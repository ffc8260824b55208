package com.inet.lib.swing.progress;

import java.util.concurrent.Callable;

/**
 * The interface for tasks that represent a long running progress. The task needs to implement
 * this interface if it wishes to inform about its progress state.
 * 
 * @param <V>
 *          The result type of the progress task.
 */
public interface IProgressTask<V> extends Callable<V> {

	/**
	 * Adds a new {@link IProgressChangeListener}
	 * 
	 * @param listener
	 *          the listener to add.
	 */
	public abstract void addProgressChangeListener(IProgressChangeListener listener);

	/**
	 * Removes a given {@link IProgressChangeListener}.
	 * 
	 * @param listener
	 *          the listener to remove.
	 */
	public abstract void removeProgressChangeListener(IProgressChangeListener listener);

	/**
	 * Runs the given task.
	 */
	@Override
	public abstract V call() throws Exception;

	/**
	 * Signals that the task should be canceled.<br/>
	 * Note that there is no guarantee that an active task will be interrupted.<br/>
	 * Avoid keeping resources in an inconsistent state while a task is actively trying to cancel.
	 */
	public abstract void cancel();
}
