/*
 * Shows one toggle button per control in a toolbar, kept in one ButtonGroup so only one stays
 * selected. A click fires "SELECTED" from this bar with the control's name as the new value.
 * Incoming "SELECTED" events carry a Control and move the selection to the button with that name.
 * "ADD" and "REMOVE" events insert or delete buttons, matched by the name stored as a client
 * property on each button. An optional search panel can be placed at the east edge.
 */
package com.inet.lib.swing.control;

import com.inet.lib.search.SearchPanel;
import com.inet.lib.search.Searchable;
import com.inet.lib.search.Searcher;
import com.inet.lib.swing.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 *         <p>
 *         This NavigationBar use buttons to navigate through different panels. Each button represent a panel.
 *         </p>
 */
public class ButtonNavigationBar extends JToolBar implements NavigationBar {
	/**
	 * "NavigationBar.MinWidth" construction property for the minimal width of this panel.
	 */
	public static final String PROPERTY_MIN_WIDTH = "NavigationBar.MinWidth";

	/**
	 * Client property key holding the control name on each navigation button.
	 */
	private static final String PROPERTY_NAME = "CONTROL_NAME"; //$NON-NLS-1$
	private LocalBehaviour mMonitor = new LocalBehaviour();
	private ButtonGroup bg = new ButtonGroup();
	private JToolBar tbNavButtons = new JToolBar();
	private ControlManager manager;

	public ButtonNavigationBar( ControlManager manager ) {
		this.manager = manager;
		setupGUI();
	}

	private JToggleButton create( Control control ) {
		// A control without an icon gets an empty 32 by 32 image; a new ABGR image starts with all
		// pixels at zero alpha, so it is fully transparent.
		Icon ico = ( control.getIcon() != null ? control.getIcon() : new ImageIcon( new BufferedImage( 32, 32, BufferedImage.TYPE_4BYTE_ABGR ) ) );
		JToggleButton btnEntry = ButtonFactory.createToggleButton( ico, control.getName() );
		btnEntry.setSize( 32, 32 );
		if( control instanceof Searchable ) ( ( Searchable )control ).setActivateObjects( btnEntry );
		// The index is taken when the button is created, so later inserts or removals do not
		// rename existing buttons.
		btnEntry.setName( "ButtonNavigationBar.tab" + manager.indexOf( control ) ); //$NON-NLS-1$ // $NON-NLS-1$
		// This stored name is the only link back to the control, used by propertyChange and
		// LocalBehaviour.
		btnEntry.putClientProperty( PROPERTY_NAME, control.getName() );
		btnEntry.addActionListener( mMonitor );
		bg.add( btnEntry );
		return btnEntry;
	}

	private void setupGUI() {
		setLayout( new BorderLayout() );
		add( tbNavButtons, BorderLayout.CENTER );
		tbNavButtons.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 10 ) );
		for( int i = 0; i < manager.getControlCount(); i++ )
			tbNavButtons.add( create( manager.getControl( i ) ) );
		tbNavButtons.setFloatable( false );
		tbNavButtons.setBorderPainted( false );
		tbNavButtons.setOpaque( false );
		setFloatable( false );
	}

	/**
	 * add a optional search panel
	 * 
	 * @param searcher
	 *            search function
	 */
	public void addSearchPanel( Searcher searcher ) {
		SearchPanel pnlSearch = new SearchPanel();
		pnlSearch.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
		pnlSearch.setOpaque( false );
		pnlSearch.setSearcher( searcher );
		add( pnlSearch, BorderLayout.EAST );
	}

	public void propertyChange( PropertyChangeEvent evt ) {
		if( evt.getPropertyName().equals( "SELECTED" ) ) { //$NON-NLS-1$
			Control control = ( Control )evt.getNewValue();
			String controlName = control.getName();
			for( Component entry : tbNavButtons.getComponents() )
				if( entry instanceof AbstractButton ) {
					final AbstractButton btnEntry = ( AbstractButton )entry;
					// The matching button is selected later on the event queue, while all other
					// buttons are cleared at once.
					if( btnEntry.getClientProperty( PROPERTY_NAME ).equals( controlName ) ) SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							btnEntry.setSelected( true );
						}
					} );
					else
						btnEntry.setSelected( false );
				}
		}
		if( evt.getPropertyName().equals( "ADD" ) ) { //$NON-NLS-1$
			Control control = ( Control )evt.getNewValue();
			// The old value carries the insert position; null means the button is appended at the
			// end.
			Integer index = ( Integer )evt.getOldValue();
			JToggleButton create = create( control );
			if( index == null ) {
				tbNavButtons.add( create );
				bg.add( create );
			} else {
				tbNavButtons.add( create, index );
				bg.add( create );
			}
			// Revalidation lets the layout place the new button; the REMOVE branch does not do
			// this.
			revalidate();
		}
		if( evt.getPropertyName().equals( "REMOVE" ) ) { //$NON-NLS-1$
			Control control = ( Control )evt.getNewValue();
			String controlName = control.getName();
			for( Component entry : tbNavButtons.getComponents() )
				if( entry instanceof AbstractButton ) {
					final AbstractButton btnEntry = ( AbstractButton )entry;
					if( btnEntry.getClientProperty( PROPERTY_NAME ).equals( controlName ) ) {
						tbNavButtons.remove( btnEntry );
						bg.remove( btnEntry );
						// Only the first button with that name is removed.
						break;
					}
				}
		}
	}

	public void setBarProperties( Properties properties ) {
		// nothing todo
	}

	public JComponent getComponent() {
		return this;
	}

	class LocalBehaviour implements ActionListener {
		/**
		 * Walks up the parents until it finds a non-blank name, returning null if it reaches the
		 * top or a parent that is not a JComponent.
		 */
		private String getControlName( JComponent component ) {
			String controlName = ( String )component.getClientProperty( PROPERTY_NAME );
			if( controlName != null && controlName.trim().length() > 0 ) return controlName;
			Container c = component.getParent();
			if( c != null && c instanceof JComponent ) return getControlName( ( JComponent )c );
			return null;
		}

		public void actionPerformed( ActionEvent e ) {
			if( e.getSource() instanceof JComponent ) {
				JComponent source = ( JComponent )e.getSource();
				String controlName = getControlName( source );
				// The name string is sent, not the Control, and with a null old value the event
				// always fires.
				if( controlName != null && controlName.trim().length() > 0 ) ButtonNavigationBar.this.firePropertyChange( "SELECTED", null, controlName ); //$NON-NLS-1$
			}
		}
	}
}
