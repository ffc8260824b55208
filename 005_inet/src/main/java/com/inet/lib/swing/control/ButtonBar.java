/*
 * Builds the bottom row of a control dialog: OK, Cancel, Help and Apply buttons on the right, and
 * per-control custom buttons on the left. The standard buttons shown are the union of the button
 * flags of every control in the ControlManager at construction time. Pressing a standard button
 * fires a property change on this bar named after its action command with the new value "FIRE".
 * Incoming events work the other way: "SELECTED" rebuilds the custom buttons from the selected
 * control, and the same four command names with "ENABLE" or "DISABLE" switch the matching action.
 * registerActions adds keyboard bindings on a root pane for these actions.
 */
package com.inet.lib.swing.control;

import com.inet.lib.core.LibBase;
import com.inet.lib.util.SwingFunctions;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 *         <p>
 *         A Panel that contains the buttons Ok,Cancel and Help. If the Control has a setting for one of the button it
 *         will appear on the ButtonBar.
 *         </p>
 */
public class ButtonBar extends JPanel implements ControlBar {

	/* Panel to hold the custom buttons which will depend on the contol */
	private JPanel pnlCustom = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 10 ) );
	/**
	 * Standard buttons are added here after sorting, and the glue in setupGUI keeps this panel at
	 * the right edge.
	 */
	private JPanel pnlControls = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
	private final AbstractAction actionCommit = new AbstractAction() {
		{
			putValue( NAME, LibBase.getInstance().msg( "inet.lib.ok" ) );
			putValue( ACTION_COMMAND_KEY, "COMMIT" );
		}

		public void actionPerformed( ActionEvent e ) {
			// The old value is null and the new value is "FIRE", so they always differ and the
			// event is always delivered, even on repeated presses.
			ButtonBar.this.firePropertyChange( "COMMIT", null, "FIRE" );
		}
	};
	private final AbstractAction actionRollback = new AbstractAction() {
		{
			putValue( NAME, LibBase.getInstance().msg( "inet.lib.cancel" ) );
			putValue( ACTION_COMMAND_KEY, "ROLLBACK" );
		}

		public void actionPerformed( ActionEvent e ) {
			ButtonBar.this.firePropertyChange( "ROLLBACK", null, "FIRE" );
		}
	};
	private final AbstractAction actionHelp = new AbstractAction() {
		{
			putValue( NAME, LibBase.getInstance().msg( "inet.lib.help" ) );
			putValue( ACTION_COMMAND_KEY, "HELP" );
		}

		public void actionPerformed( ActionEvent e ) {
			// Unlike commit and rollback, the bar itself is passed as the old value, so a listener
			// can find the bar that asked for help.
			ButtonBar.this.firePropertyChange( "HELP", ButtonBar.this, "FIRE" );
		}
	};
	private final AbstractAction actionApply = new AbstractAction() {
		{
			putValue( NAME, LibBase.getInstance().msg( "inet.lib.apply" ) );
			putValue( ACTION_COMMAND_KEY, "APPLY" );
		}

		public void actionPerformed( ActionEvent e ) {
			ButtonBar.this.firePropertyChange( "APPLY", ButtonBar.this, "FIRE" );
		}
	};

	/**
	 * Each button is built from its action, so enabling or disabling an action in propertyChange
	 * also changes its button.
	 */
	private JButton btnOk = new JButton( actionCommit );
	private JButton btnCancel = new JButton( actionRollback );
	private JButton btnHelp = new JButton( actionHelp );
	private JButton btnApply = new JButton( actionApply );

	/**
	 * Construct the ButtonPanel
	 * 
	 * @param controlManager
	 *            the ControlManager which holds the controls
	 */
	public ButtonBar( ControlManager controlManager ) {
		setupGUI( controlManager );
	}

	private void setupGUI( ControlManager controlManager ) {
		btnOk.setName( "inet.lib.ok" ); //$NON-NLS-1$
		btnCancel.setName( "inet.lib.cancel" ); //$NON-NLS-1$
		btnHelp.setName( "inet.lib.help" ); //$NON-NLS-1$
		btnApply.setName( "inet.lib.apply" ); //$NON-NLS-1$

		// Bits are OR-ed across all controls; if one control asks for OK and Cancel and another
		// for Help, the bar shows all three.
		int controlButtons = 0;

		/* Iterate over all Controls to see the settings for buttons */

		for( int i = 0; i < controlManager.getControlCount(); i++ )
			controlButtons |= controlManager.getControl( i ).getButtons();

		ArrayList< JButton > buttonsForI18N = new ArrayList<JButton>(); // collects the buttons that are needed

		if( ( controlButtons & Control.BUTTON_OK ) != 0 )
			buttonsForI18N.add( btnOk );
		if( ( controlButtons & Control.BUTTON_CANCEL ) != 0 )
			buttonsForI18N.add( btnCancel );
		if( ( controlButtons & Control.BUTTON_HELP ) != 0 )
			buttonsForI18N.add( btnHelp );
		if( ( controlButtons & Control.BUTTON_APPLY ) != 0 )
			buttonsForI18N.add( btnApply );

		// collect the buttons that are needed and sort them
		JButton[] buttonsI18N = buttonsForI18N.toArray( new JButton[ buttonsForI18N.size() ] );
		// The order in which the flags were checked above does not set the display order; the
		// buttons appear in the order sortButtons leaves in the array.
		SwingFunctions.sortButtons( buttonsI18N );

		for( int i = 0; i < buttonsI18N.length; i++ )
			pnlControls.add( buttonsI18N[ i ] );

		// The horizontal glue takes the spare width between the two panels, pushing the custom
		// buttons left and the standard buttons right.
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		add( pnlCustom );
		add( Box.createHorizontalGlue() );
		add( pnlControls );
	}

	public void propertyChange( PropertyChangeEvent evt ) {
		if( evt.getPropertyName().equals( "SELECTED" ) ) {
			Control control = ( Control )evt.getNewValue();
			// Buttons from the previously selected control are dropped first, so only the new
			// control's additional actions appear; a null or empty array leaves the panel empty.
			pnlCustom.removeAll();
			Action[] actions = control.getAdditionalActions();
			if( actions != null && actions.length > 0 ) {
				for( int i = 0; i < actions.length; i++ ) {
					final JButton b = new JButton( actions[ i ] );
					b.setName( "com.inet.lib.buttonbar.custom." + actions[ i ].getValue( Action.NAME ) ); //$NON-NLS-1$
					pnlCustom.add( b );
					// A new listener is attached to the action on each selection, and it copies
					// the action's enabled state onto the button built for it.
					actions[ i ].addPropertyChangeListener( new PropertyChangeListener() {
						@Override
						public void propertyChange( PropertyChangeEvent e ) {
							b.setEnabled( b.getAction().isEnabled() );
						}
					} );
				}
			}
		}
		if( evt.getPropertyName().equals( "COMMIT" ) ) {
			if( evt.getNewValue().equals( "ENABLE" ) )
				actionCommit.setEnabled( true );
			else if( evt.getNewValue().equals( "DISABLE" ) )
				actionCommit.setEnabled( false );
		}
		if( evt.getPropertyName().equals( "ROLLBACK" ) ) {
			if( evt.getNewValue().equals( "ENABLE" ) )
				actionRollback.setEnabled( true );
			else if( evt.getNewValue().equals( "DISABLE" ) )
				actionRollback.setEnabled( false );
		}
		if( evt.getPropertyName().equals( "HELP" ) ) {
			// The constant is compared first here, so a null new value is ignored for HELP and
			// APPLY.
			if( "ENABLE".equals( evt.getNewValue() ) )
				actionHelp.setEnabled( true );
			else if( "DISABLE".equals( evt.getNewValue() ) )
				actionHelp.setEnabled( false );
		}
		if( evt.getPropertyName().equals( "APPLY" ) ) {
			if( "ENABLE".equals( evt.getNewValue() ) )
				actionApply.setEnabled( true );
			else if( "DISABLE".equals( evt.getNewValue() ) )
				actionApply.setEnabled( false );
		}
	}

	/**
	 * Register Actions on a JRootPane
	 * 
	 * @param rootPane
	 *            the JRootPane on which the actions are registered
	 */
	public void registerActions( JRootPane rootPane ) {
		// OK becomes the default button even when no control asked for it.
		rootPane.setDefaultButton( btnOk );
		InputMap iMap = rootPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
		// The bindings apply while any component in the window has focus; Apply gets no key.
		iMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "COMMIT" );
		iMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "ROLLBACK" );
		iMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), "HELP" );

		ActionMap aMap = rootPane.getActionMap();
		aMap.put( "COMMIT", actionCommit );
		aMap.put( "ROLLBACK", actionRollback );
		aMap.put( "HELP", actionHelp );
	}

	/**
	 * Bar properties are not used by this bar.
	 */
	public void setBarProperties( Properties properties ) {
	}
}
