package com.inet.lib.swing.progress;

/**
 * A controller interface for the progress view. It controls the associated progress task.
 */
public interface IProgressController {

  /**
   * Signals a request to cancel the running task.
   */
  public void cancel();
}
