package com.inet.lib.swing.progress;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * The progress view interface. Defines attributes and methods of a progress dialog.
 */
public interface IProgressView {
  /**
   * A method to retrieve the {@link IProgressModel} associated with this view.
   * The model holds the actual progress data, specifically the current progress value and the
   * progress message.
   * @return the progress view's {@link IProgressModel}.
   */
  public IProgressModel getProgressModel();

  /**
   * Refreshes the UI representation (value and message) of the progress view.
   */
  public void refresh();

  /**
   * Adds a listener for the {@link java.awt.event.ActionEvent} which is fired when users click on the cancel
   * button.
   * @param listener
   *          the {@link ActionListener} to add.
   */
  public void addCancelListener(ActionListener listener);

  /**
   * Removes the given cancel {@link ActionListener}.
   * 
   * @param listener
   *          the {@link ActionListener} to remove.
   */
  public void removeCancelListener(ActionListener listener);

  /**
   * Retrieves the swing specific component for this view that can then be added to the container
   * window.
   * @return the Swing component for this view.
   */
  public Component getComponent();

  /**
   * Changes the state of the cancel button.
   * @param enabled
   *          if set to <code>true</code> the button is enabled.
   */
  public void setCancelButtonEnabled(boolean enabled);

  /**
   * Stops the internal GUI timer of the view.
   */
  public void stopTimer();
}
