package com.inet.lib.swing.dialog;

import com.inet.lib.core.LibBase;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 *  This implementation can be used to provide a dialog to set options.
 *  The dialog provides unique ok and cancel buttons. It also defines their
 *  respective functionality in this case returning an empty result for both cases.
 *  This means that actions to be performed by a pressed button need to be implemented
 *  in a deriving class implementing the method which are called a button is pressed.
 */
public class PanelDialog extends AbstractDialog {
    /**
     * These must match the positions in createButtons and createKeyStrokes. Shift+Enter triggers
     * ok and Escape triggers cancel.
     */
    private static final int BUTTON_OK     = 0;
    private static final int BUTTON_CANCEL = 1;

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning frame.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the frame owning this dialog window.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public PanelDialog(String title, Frame owner, Icon description) {
        super(title, owner, description);
        // Runs after the base constructor has built and packed the dialog, so the top panel is
        // taken out of the finished layout.
        setTopPanelEnabled(false);
    }

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning frame.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the frame owning this dialog window.
     *  @param  propkey     is the unique property key determining the size of this dialog.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public PanelDialog(String title, Frame owner, String propkey, Icon description) {
        super(title, owner, propkey, description);
        setTopPanelEnabled(false);
    }

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning dialog.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the dialog owning this dialog window.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public PanelDialog(String title, Dialog owner, Icon description) {
        super(title, owner, description);
        setTopPanelEnabled(false);
    }

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning dialog.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the dialog owning this dialog window.
     *  @param  propkey     is the unique property key determining the size of this dialog.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public PanelDialog(String title, Dialog owner, String propkey, Icon description) {
        super(title, owner, propkey, description);
        setTopPanelEnabled(false);
    }

    /**
     *  This method is implemented to add as default accelerators
     *  for the ok and cancel button.
     *  @return an array of accelerators corresponding to the buttons created.
     */
    protected KeyStroke []createKeyStrokes() {
        // Order matters: position 0 belongs to the ok button, position 1 to cancel.
        return new KeyStroke[] {
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
        };
    }

    /**
     *  This method will be overwritten in order to store the buttons internal
     *  in this dialog an prevent creating buttons individually and assigning them
     *  to their specific position. This way the buttons can be accessed later with
     *  defined indices.
     *  @return an array of button objects to be used as ok and cancel buttons.
     */
    protected final JButton []createButtons() {
        // Final so the two indices stay fixed for getButton, setOkEnabled and handleButtonPress.
        JButton buttons[] = new JButton[2];

        buttons[BUTTON_OK]     = new JButton(LibBase.getInstance().msg("inet.lib.ok"));
        buttons[BUTTON_CANCEL] = new JButton(LibBase.getInstance().msg("inet.lib.cancel"));

        // Names use the message keys, so they stay the same whatever language the labels are shown
        // in.
        buttons[BUTTON_OK].setName("inet.lib.ok");
        buttons[BUTTON_CANCEL].setName("inet.lib.cancel");
        return buttons;
    }

    /**
     *  This method is implemented to call the methods depending on
     *  which button has been pressed. After that the dialog will be disposed.
     *  The call of this method is a subtask of an event and therefore uniquely
     *  queued in the following way:
     *  <ul>
     *     <li>handleButtonPressed (1)</li>
     *     <li>handleButtonPressed (2)</li>
     *     <li>handleButtonPressed (3)</li>
     *     <li>...</li>
     *     <li>handleButtonPressed (0)</li>
     *  </ul>
     *  @param  index   is the zero based index of the button which has been pressed. The button
     *                  index corresponds to the position of the button created in the list
     *                  of buttons created in <code>createButtons</code>.
     */
    protected final void handleButtonPress(int index) {
        // If ok or cancel throws, dispose is skipped and the dialog stays open. The exception is
        // caught by the queue runner in AbstractDialog. Any other index is ignored.
        switch (index) {
            case BUTTON_OK:
                ok();
                dispose();
                break;
            case BUTTON_CANCEL:
                cancel();
                dispose();
                break;
        }
    }

    /**
     *  This method is called if the ok button has been pressed before the dialog is disposed.
     *  In the basic implementation no action is performed. Thus it only needs to be implemented
     *  if the ok button should provide a certain functionality other than just closing the dialog.
     */
    protected void ok() {
    }

    /**
     *  This method is called if the cancel button has been pressed before the dialog is disposed.
     *  In the basic implementation no action is performed. Thus it only needs to be implemented
     *  if the cancel button should provide a certain functionality other than just closing the dialog.
     */
    protected void cancel() {
    }

    /**
     *  This method simulates a press of the cancel button if the dialog window
     *  is closed by pressing the closing icon of the window.
     */
    protected final void shutdown() {
        // Closing through the window calls cancel but not dispose, unlike the cancel button. The
        // window is then left to the JDialog default close operation.
        cancel();
    }

    /**
     *  This method can be used to enabled or disable the ok button.
     *  @param  enable  is <code>true</code> if it should be enabled.
     */
    protected void setOkEnabled(boolean enable) {
        // Disabling also blocks Shift+Enter, since the keystroke path checks isEnabled.
        getButton(BUTTON_OK).setEnabled(enable);
    }
}
