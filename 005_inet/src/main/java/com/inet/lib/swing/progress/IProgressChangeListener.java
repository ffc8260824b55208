package com.inet.lib.swing.progress;

/**
 * A progress listener interface. This interface allows to monitor the progress of the associated
 * progress task.
 */
public interface IProgressChangeListener {

  /**
   * Set the current progress message.
   */
  public void setCurrentMessage(String msg);

  /**
   * Set the current progress value.
   */
  public void setCurrentValue(int value);
}
