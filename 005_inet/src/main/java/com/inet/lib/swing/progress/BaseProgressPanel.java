package com.inet.lib.swing.progress;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * base progress JPanel. It only Layouts this JPanel. Subclasses may override {@link #cancel(ActionEvent)}. <br>
 * internal class, do <b>not</b> use
 */
class BaseProgressPanel extends JPanel {

  /**
   * The user cancel button.
   */
  protected JButton cancel;

  /**
   * A swing JProgressbar to show the progress visually. It is the one used by the
   * default implementation and may be used by custom implementations in order to update the
   * progress.
   */
  protected JProgressBar progressBar;

  /**
   * The label representing the current progress message.
   */
  protected JLabel lblMessage;

  /**
   * The panel showing a rotating busy spinner.
   */
  private BusySpinnerPanel spinner;

  /**
   * Creates a new panel with message label, busy spinner, progress bar and cancel button.
   */
  public BaseProgressPanel() {
    super();
    cancel = new JButton();
    progressBar = new JProgressBar();
    lblMessage = new JLabel();
    spinner = new BusySpinnerPanel();

    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    cancel.setText("Cancel");
    cancel.setActionCommand("cancel");
    // Routes the button click through the overridable cancel(ActionEvent) so subclasses can hook
    // it.
    cancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        BaseProgressPanel.this.cancel(arg0);
      }

    });

    lblMessage.setFont(lblMessage.getFont().deriveFont(
        lblMessage.getFont().getStyle() | Font.BOLD));
    // A single space keeps the label at text height before any message is set.
    lblMessage.setText(" ");

    GroupLayout spinnerLayout = new GroupLayout(spinner);
    spinner.setLayout(spinnerLayout);
    // Fixes the spinner's preferred size at 42 by 41 pixels; the spinner sizes its bars from these
    // dimensions on first paint.
    spinnerLayout.setHorizontalGroup(
        spinnerLayout.createParallelGroup(GroupLayout.LEADING)
        .add(0, 42, Short.MAX_VALUE)
    );
    spinnerLayout.setVerticalGroup(
        spinnerLayout.createParallelGroup(GroupLayout.LEADING)
        .add(0, 41, Short.MAX_VALUE)
    );

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Message label and spinner share one row separated by a fixed 64-pixel gap, with the progress
    // bar spanning the width below and the cancel button right-aligned.
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(progressBar, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                    .add(lblMessage, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                    .add(64, 64, 64)
                    .add(spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .add(GroupLayout.TRAILING, cancel))
            .addContainerGap())
        );
    // Spinner and label are bottom-aligned; the progress bar is held at 24 pixels high.
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.LEADING)
        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblMessage, GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE))
            .add(11, 11, 11)
            .add(progressBar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(cancel)
            .add(15, 15, 15))
        );
  }

  /**
   * Cancels this progress dialog. Also stops any running timer that might refresh the progress
   * view.
   * @param evt
   *          the {@link ActionEvent} causing the cancel event.
   */
  protected void cancel(final ActionEvent evt) {
    // Overrides must call super or the spinner timer keeps firing after cancellation.
    stopTimer();
  }

  /**
   * This method can be used to stop the progress timer
   */
  public void stopTimer() {
    // Only the spinner's repaint timer is stopped; the task itself is not affected.
    spinner.stopTimer();
  }

}
