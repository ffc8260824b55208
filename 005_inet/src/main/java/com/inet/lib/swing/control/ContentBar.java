package com.inet.lib.swing.control;

import java.awt.CardLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>
 * A panel that contains the contents of the pages added by the control
 * configurator.
 * </p>
 */
public class ContentBar extends JPanel implements ControlBar {

	/**
	 * Cards are keyed by control name.
	 */
	private CardLayout layControls = new CardLayout();

	/**
	 * Construct the ContentPanel
	 * 
	 * @param controlManager
	 *            the ControlManager which holds the controls
	 */
	public ContentBar( ControlManager controlManager ) {
		setupGUI( controlManager );
	}

	/**
	 * Construct the content panel
	 * 
	 * @param controlManager
	 *            the ControlManager which holds the controls
	 */
	private void setupGUI( ControlManager controlManager ) {
		setLayout( layControls );
		for( int i =0; i < controlManager.getControlCount(); i++ ) {
			Control control = controlManager.getControl( i );
			add( control );
		}
	}

	private void add( Control control ) {
		// For an empty panel, Math.max keeps the index at 0. Otherwise the control is inserted
		// before the last component; with 3 components the index is 2.
		add( control, Math.max( 0, getComponentCount() - 1 ) );
	}

	private void add( Control control, int index ) {
		JComponent comp = ( JComponent )control;
		// Controls flagged CONTROL_SCROLLABLE are wrapped in a borderless scroll pane that moves
		// 10 pixels per unit.
		if( Boolean.TRUE.equals( comp.getClientProperty( "CONTROL_SCROLLABLE" ) ) ) {
			comp = new JScrollPane( comp );
			comp.setBorder( null );
			( ( JScrollPane )comp ).getVerticalScrollBar().setUnitIncrement( 10 );
		}
		// A wrapping scroll pane gets the control's name, so SELECTED shows the wrapper.
		add( comp, control.getName(), index );
	}

	private void remove( Control control ) {
		for( int i = 0; i < getComponentCount(); i++ ) {
			Component comp = getComponent( i );
			// Matching is by identity, either the control itself or the view of a wrapping scroll
			// pane.
			if( comp == control )
				remove( comp );
			else if( comp instanceof JScrollPane )
				if( ( ( JScrollPane )comp ).getViewport().getView() == control ) remove( comp );
		}
	}

	public void propertyChange( PropertyChangeEvent evt ) {
		// get the panel by the control name
		// and bring the panel to the front
		if( evt.getPropertyName().equals( "SELECTED" ) ) { //$NON-NLS-1$
			Control control = ( Control )evt.getNewValue();
			// CardLayout does nothing when no card has this name.
			layControls.show( this, control.getName() );
		}

		if( evt.getPropertyName().equals( "ADD" ) ) { //$NON-NLS-1$ // ADD CONTROL IN CONTROLMANAGER
			Control control = ( Control )evt.getNewValue();
			Integer index = ( Integer )evt.getOldValue();
			if( index == null )
				add( control );
			else
				add( control, index.intValue() );
		}
		if( evt.getPropertyName().equals( "REMOVE" ) ) { //$NON-NLS-1$
			Control control = ( Control )evt.getNewValue();
			remove( control );
		}
	}

	public void setBarProperties( Properties properties ) {
	}
}
