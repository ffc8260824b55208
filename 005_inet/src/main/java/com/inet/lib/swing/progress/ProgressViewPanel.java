/*
 * Lays out the progress panel: a bold message label with a spinning wheel to its right, a progress
 * bar below them, and a Cancel button at the right edge. A click on Cancel goes through
 * cancelActionPerformed to the protected cancel method. Here that method only stops the wheel's
 * timer, and subclasses override it to react to cancellation. stopTimer is public so that the
 * dialog owner can halt the animation when the dialog closes.
 */
package com.inet.lib.swing.progress;

import java.awt.event.ActionEvent;

class ProgressViewPanel extends javax.swing.JPanel {

    /** Creates new form ProgressViewPanel */
    public ProgressViewPanel() {
        // Builds every child widget, so the protected fields stay null until this returns.
        initComponents();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JButton cancel;
    protected javax.swing.JLabel lblMessage;
    protected javax.swing.JProgressBar progressBar;
    private SpinningWheelPanel spinningWheelPanel1;

    // End of variables declaration//GEN-END:variables

    protected void cancel( ActionEvent evt ) {
        stopTimer();
    }

    /**
     * ProgressRunner also calls this when it closes the dialog, because the wheel's timer keeps
     * firing until it is stopped.
     */
    public void stopTimer() {
        spinningWheelPanel1.stopTimer();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings( "unchecked" )
    // GEN-BEGIN:initComponents
    private void initComponents() {

        cancel = new javax.swing.JButton();
        progressBar = new javax.swing.JProgressBar();
        lblMessage = new javax.swing.JLabel();
        spinningWheelPanel1 = new SpinningWheelPanel();

        // The dialog that ProgressRunner builds is undecorated, so this raised bevel is the
        // panel's only visible edge.
        setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));

        cancel.setText("Cancel");
        cancel.setActionCommand("cancel");
        // Clicks are routed to cancel(evt) through cancelActionPerformed, so subclasses change the
        // behaviour by overriding cancel rather than by adding listeners.
        cancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelActionPerformed(evt);
            }

        });

        // Keeps the current font and adds bold by OR-ing BOLD into its style bits.
        lblMessage.setFont(lblMessage.getFont().deriveFont(lblMessage.getFont().getStyle() | java.awt.Font.BOLD));
        // A single space gives the label a line of text height before the first message arrives.
        lblMessage.setText(" ");

        // The wheel's own layout holds no children, only gaps, which set its preferred size to 42
        // by 41 pixels.
        org.jdesktop.layout.GroupLayout spinningWheelPanel1Layout = new org.jdesktop.layout.GroupLayout(
            spinningWheelPanel1);
        spinningWheelPanel1.setLayout(spinningWheelPanel1Layout);
        spinningWheelPanel1Layout.setHorizontalGroup(spinningWheelPanel1Layout.createParallelGroup(
            org.jdesktop.layout.GroupLayout.LEADING).add(0, 42, Short.MAX_VALUE));
        spinningWheelPanel1Layout.setVerticalGroup(spinningWheelPanel1Layout.createParallelGroup(
            org.jdesktop.layout.GroupLayout.LEADING).add(0, 41, Short.MAX_VALUE));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the progress bar (preferred width 370) and a row share the width between
        // the container gaps; the row holds the label (preferred width 264), a fixed 64-pixel gap
        // and the wheel at its preferred size. The label is the only item in that row that can
        // grow, and Cancel aligns to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
            layout.createSequentialGroup().addContainerGap().add(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(progressBar,
                                                                                             org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                                             370,
                                                                                             Short.MAX_VALUE).add(
                    layout.createSequentialGroup().add(lblMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                       264, Short.MAX_VALUE).add(64, 64, 64).add(spinningWheelPanel1,
                                                                                                       org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                                                       org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(
                    org.jdesktop.layout.GroupLayout.TRAILING, cancel)).addContainerGap()));
        // Vertically, the wheel and the label sit bottom-aligned in one row, followed by an
        // 11-pixel gap, the bar fixed at 24 pixels high, a related gap, Cancel, and a 15-pixel
        // bottom margin.
        layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
            org.jdesktop.layout.GroupLayout.TRAILING,
            layout.createSequentialGroup().addContainerGap().add(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(spinningWheelPanel1,
                                                                                               org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                                                                               org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                                               org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
                    lblMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE)).add(11, 11,
                                                                                                              11).add(
                progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24,
                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                org.jdesktop.layout.LayoutStyle.RELATED).add(cancel).add(15, 15, 15)));
    }
    // GEN-END:initComponents

    private void cancelActionPerformed( ActionEvent evt ) {
        cancel( evt );
    }

}
