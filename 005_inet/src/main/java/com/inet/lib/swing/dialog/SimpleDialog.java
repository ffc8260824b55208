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
 *  The dialog provides unique ok, cancel and help buttons. It also defines their
 *  respective functionality in this case returning an empty result for both cases.
 *  This means that actions to be performed by a pressed button need to be implemented
 *  in a deriving class implementing the method which are called a button is pressed.
 */
public class SimpleDialog extends AbstractDialog {
	/**
	 * These are the positions in createButtons and createKeyStrokes: Shift+Enter is ok, Escape is
	 * cancel, F1 is help. They are protected so subclasses can pass them to getButton.
	 */
	protected static final int BUTTON_OK     = 0;
	protected static final int BUTTON_CANCEL = 1;
	protected static final int BUTTON_HELP   = 2;

	/**
	 *  This methods creates an abstract dialog with a certain title and
	 *  the given owning frame.
	 *  @param  title       is the displayed title of the dialog.
	 *  @param  owner       is the frame owning this dialog window.
	 *  @param  description is an icon being displayed in the top panel or <code>null</code>.
	 */
	public SimpleDialog(final String title, final Frame owner, final Icon description) {
		// The top panel stays visible here, unlike in PanelDialog.
		super(title, owner, description);
	}

	/**
	 *  This methods creates an abstract dialog with a certain title and
	 *  the given owning frame.
	 *  @param  title       is the displayed title of the dialog.
	 *  @param  owner       is the frame owning this dialog window.
	 *  @param  propkey     is the unique property key determining the size of this dialog.
	 *  @param  description is an icon being displayed in the top panel or <code>null</code>.
	 */
	public SimpleDialog(final String title, final Frame owner, final String propkey, final Icon description) {
		super(title, owner, propkey, description);
	}

	/**
	 *  This methods creates an abstract dialog with a certain title and
	 *  the given owning dialog.
	 *  @param  title       is the displayed title of the dialog.
	 *  @param  owner       is the dialog owning this dialog window.
	 *  @param  description is an icon being displayed in the top panel or <code>null</code>.
	 */
	public SimpleDialog(final String title, final Dialog owner, final Icon description) {
		super(title, owner, description);
	}

	/**
	 *  This methods creates an abstract dialog with a certain title and
	 *  the given owning dialog.
	 *  @param  title       is the displayed title of the dialog.
	 *  @param  owner       is the dialog owning this dialog window.
	 *  @param  propkey     is the unique property key determining the size of this dialog.
	 *  @param  description is an icon being displayed in the top panel or <code>null</code>.
	 */
	public SimpleDialog(final String title, final Dialog owner, final String propkey, final Icon description) {
		super(title, owner, propkey, description);
	}

	/**
	 *  This method is implemented to add as default accelerators
	 *  for the ok, cancel and help button.
	 *  @return an array of accelerators corresponding to the buttons created.
	 */
	@Override
    protected KeyStroke []createKeyStrokes() {
		// Position i must line up with button i from createButtons.
		return new KeyStroke[] {
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)
		};
	}

	/**
	 *  This method will be overwritten in order to store the buttons internal
	 *  in this dialog an prevent creating buttons individually and assigning them
	 *  to their specific position. This way the buttons can be accessed later with
	 *  defined indices.
	 *  @return an array of button objects to be used as ok, cancel and help buttons.
	 */
	@Override
    protected final JButton []createButtons() {
		// Final so the three indices stay fixed for getButton and handleButtonPress.
		final JButton buttons[] = new JButton[3];

		buttons[BUTTON_OK]     = new JButton(LibBase.getInstance().msg("inet.lib.ok"));
		buttons[BUTTON_CANCEL] = new JButton(LibBase.getInstance().msg("inet.lib.cancel"));
		buttons[BUTTON_HELP]   = new JButton(LibBase.getInstance().msg("inet.lib.help"));

		// Names use the message keys and do not depend on the label language.
		buttons[BUTTON_OK].setName("inet.lib.ok");
		buttons[BUTTON_CANCEL].setName("inet.lib.cancel");
		buttons[BUTTON_HELP].setName("inet.lib.help");

		return buttons;
	}

	/**
	 *  This method is implemented to call the methods depending on
	 *  which button has been pressed. For the ok and cancel button the dialog
	 *  will be closed otherwise not.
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
	@Override
    protected final void handleButtonPress(final int index) {
		// Ok and cancel dispose after their hook, while help leaves the dialog open. If a hook
		// throws, dispose is skipped and the exception is caught in AbstractDialog. Unknown
		// indices do nothing.
		switch (index) {
			case BUTTON_OK:
				ok();
				dispose();
				break;
			case BUTTON_CANCEL:
				cancel();
				dispose();
				break;
			case BUTTON_HELP:
				help();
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
	 *  This method is called if the help button has been pressed. The dialog stays open.
	 *  In the basic implementation no action is performed. Thus it only needs to be implemented
	 *  if the help button should provide a certain functionality.
	 */
	protected void help() {
	}

	/**
	 *  This method simulates a press of the cancel button if the dialog window
	 *  is closed by pressing the closing icon of the window.
	 */
	@Override
    protected final void shutdown() {
		// Closing through the window calls cancel but not dispose. The window is then left to the
		// JDialog default close operation.
		cancel();
	}

	/**
	 *  This method can be used to enabled or disable the ok button.
	 *  @param  enable  is <code>true</code> if it should be enabled.
	 */
	protected void setOkEnabled(final boolean enable) {
		getButton(BUTTON_OK).setEnabled(enable);
	}
    
    /**
     *  This method can be used to enabled or disable the help button.
     *  @param  enable  is <code>true</code> if it should be enabled.
     */
    protected void setHelpEnabled(final boolean enable) {
        // Disabling also stops F1, since the keystroke path checks isEnabled.
        getButton(BUTTON_HELP).setEnabled(enable);
    }
}
