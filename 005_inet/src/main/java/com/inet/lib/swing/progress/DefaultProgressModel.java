package com.inet.lib.swing.progress;

import javax.swing.DefaultBoundedRangeModel;

/**
 * The default implementation of {@link IProgressModel}. <br>
 * internal class, do <b>not</b> use
 */
final class DefaultProgressModel extends    DefaultBoundedRangeModel
                                 implements IProgressModel
{
  /**
   * The current progress message.
   */
  private String currentMessage;

  /**
   * Get the current progress message.
   * @see com.inet.lib.swing.progress.IProgressModel#getCurrentMessage()
   */
  @Override
  public final String getCurrentMessage() {
    // Null until a message is first set.
    return currentMessage;
  }

  /**
   * Set the current progress message.
   * @see com.inet.lib.swing.progress.IProgressModel#setCurrentMessage(java.lang.String)
   */
  @Override
  public final void setCurrentMessage(final String msg) {
    // Only stores the text; no change event is fired, so a view must call refresh() to show it.
    currentMessage = msg;
  }

}
