package com.inet.lib.swing.progress;

import javax.swing.BoundedRangeModel;

/**
 * A model interface for progress dialogs
 */
public interface IProgressModel extends BoundedRangeModel {

  /**
   * Get the current progress message.
   * @return the current progress message.
   */
  public String getCurrentMessage();

  /**
   * Set the current progress message.
   * @param msg
   *          the current progress message.
   */
  public void setCurrentMessage(String msg);
}
