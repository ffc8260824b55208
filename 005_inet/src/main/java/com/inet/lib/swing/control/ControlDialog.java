package com.inet.lib.swing.control;

import com.inet.lib.search.Searchable;
import com.inet.lib.search.Searcher;
import com.inet.lib.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog that shows the controls of a {@link ControlManager} with a title bar, an optional navigation bar,
 * a button bar and a status bar.
 */
public class ControlDialog
    extends JDialog
    implements PropertyChangeListener
{

    /**
     * Property key to mark a control as scrollable.
     */
    public static final String CONTROL_SCROLLABLE = "CONTROL_SCROLLABLE"; //$NON-NLS-1$

    /**
     * Property key for a component that is added below the title bar.
     */
    public static final String CLIENT_BAR_COMPONENT = "CLIENT_BAR_COMPONENT"; //$NON-NLS-1$

    /**
     * Prevent showing the titlebar. The titlebar is hidden only if the value is {@link Boolean#TRUE}.
     */
    public static final String TITLE_BAR_HIDE = "TITLE_BAR_HIDE";

    /**
     * Created for every dialog; only added to the layout when the TITLE_BAR_HIDE property is not
     * Boolean.TRUE.
     */
    private TitleBar barTitle;

    private StatusBar barStatus;

    private ButtonBar barButton;

    /**
     * Stays null when the manager has fewer than two controls, so every use must check for null.
     */
    private NavigationBar barNavigation;

    private ContentBar barContent;

    /**
     * Always one of the four BorderLayout side names, set to the exact constant when the navigation
     * bar is built; it picks both the kind of navigation bar and its side.
     */
    private String layoutPosition;

    /**
     * ControlManager
     */
    private ControlManager controlManager;

    /**
     * The shorter constructors place the navigation bar on the west side.
     */
    private ControlDialog( ControlManager manager, Dialog owner, String title, Properties dialogProperties )
    {
        this( manager, owner, title, dialogProperties, BorderLayout.WEST );
    }

    private ControlDialog( ControlManager manager, Frame owner, String title, Properties dialogProperties )
    {
        this( manager, owner, title, dialogProperties, BorderLayout.WEST );
    }

    /**
     * The position is compared case-insensitively, and anything other than the four sides falls
     * back to WEST. The position must not be null, because equalsIgnoreCase is called on it.
     */
    private ControlDialog( ControlManager manager, Dialog owner, String title, Properties dialogProperties, String layoutPosition )
    {
        super( owner, title, true );
        if( layoutPosition.equalsIgnoreCase( BorderLayout.WEST )
            || layoutPosition.equalsIgnoreCase( BorderLayout.EAST )
            || layoutPosition.equalsIgnoreCase( BorderLayout.SOUTH )
            || layoutPosition.equalsIgnoreCase( BorderLayout.NORTH ) )
            this.layoutPosition = layoutPosition;
        else
            this.layoutPosition = BorderLayout.WEST;
        // setupGUI reads layoutPosition, so the field has to be assigned before this call.
        setupGUI( manager, dialogProperties );
    }

    /**
     * Same position rule as the Dialog-owner constructor.
     */
    private ControlDialog( ControlManager manager, Frame owner, String title, Properties dialogProperties, String layoutPosition )
    {
        super( owner, title, true );
        if( layoutPosition.equalsIgnoreCase( BorderLayout.WEST )
            || layoutPosition.equalsIgnoreCase( BorderLayout.EAST )
            || layoutPosition.equalsIgnoreCase( BorderLayout.SOUTH )
            || layoutPosition.equalsIgnoreCase( BorderLayout.NORTH ) )
            this.layoutPosition = layoutPosition;
        else
            this.layoutPosition = BorderLayout.WEST;
        setupGUI( manager, dialogProperties );
    }

    /**
     * Builds the bars, connects them to the manager, lays them out, and sizes and places the
     * dialog.
     */
    private void setupGUI( ControlManager manager, Properties dialogProperties )
    {
        Container parent = getParent();
        // The dialog is document-modal only when the owner is showing and the toolkit supports it.
        // Otherwise it stays application-modal, as set by super(owner, title, true). With a null
        // owner, Swing supplies a hidden shared frame, so that case stays application-modal.
        if( parent.isVisible() && Toolkit.getDefaultToolkit().isModalityTypeSupported( ModalityType.DOCUMENT_MODAL ) )
            setModalityType( ModalityType.DOCUMENT_MODAL );

        this.controlManager = manager;

        barTitle = new TitleBar();
        barTitle.setBarProperties( dialogProperties );

        barStatus = new StatusBar();
        barStatus.setBarProperties( dialogProperties );
        barStatus.addPropertyChangeListener( manager );

        barButton = new ButtonBar( manager );
        barButton.setBarProperties( dialogProperties );
        barButton.registerActions( getRootPane() );

        barContent = new ContentBar( manager );
        barContent.setBarProperties( dialogProperties );

        // A navigation bar is built only for two or more controls.
        if( manager.getControlCount() > 1 )
        {
            // The constructor has already reduced the position to one of these four sides, so
            // exactly one branch runs and barNavigation is never null below.
            if( layoutPosition.equalsIgnoreCase( BorderLayout.WEST ) )
            {
                layoutPosition = BorderLayout.WEST;
                barNavigation = new SideNavigationBar( manager );
                barNavigation.setBorder( LaF.getBorder( LaF.BORDER_BOTTOM | LaF.BORDER_RIGHT ) );
            }
            else if( layoutPosition.equalsIgnoreCase( BorderLayout.EAST ) )
            {
                layoutPosition = BorderLayout.EAST;
                barNavigation = new SideNavigationBar( manager );
                barNavigation.setBorder( LaF.getBorder( LaF.BORDER_BOTTOM | LaF.BORDER_LEFT ) );
            }
            else if( layoutPosition.equalsIgnoreCase( BorderLayout.NORTH ) )
            {
                layoutPosition = BorderLayout.NORTH;
                barNavigation = new ButtonNavigationBar( manager );
                barNavigation.setBorder( LaF.getBorder( LaF.BORDER_BOTTOM ) );
            }
            else if( layoutPosition.equalsIgnoreCase( BorderLayout.SOUTH ) )
            {
                layoutPosition = BorderLayout.SOUTH;
                barNavigation = new ButtonNavigationBar( manager );
                barNavigation.setBorder( LaF.getBorder( LaF.BORDER_TOP ) );
            }
            barNavigation.setBarProperties( dialogProperties );
            // The wiring runs both ways: the manager's events reach the bar, and the bar's own
            // events go back to the manager.
            manager.addPropertyChangeListener( barNavigation );
            barNavigation.addPropertyChangeListener( manager );
        }

        manager.addPropertyChangeListener( barTitle );
        manager.addPropertyChangeListener( barStatus );
        manager.addPropertyChangeListener( barContent );
        manager.addPropertyChangeListener( barButton );

        barButton.addPropertyChangeListener( manager );
        // The dialog listens for PROPERTY_CLOSE. Its own property changes, such as the rollback
        // fired on window closing, are passed to the manager.
        manager.addPropertyChangeListener( this );
        addPropertyChangeListener( manager );

        /*
         *  Create side panels
         */

        JPanel pnlSouth = new JPanel();
        pnlSouth.setLayout( new BorderLayout() );
        pnlSouth.add( barButton, BorderLayout.NORTH );
        pnlSouth.add( barStatus, BorderLayout.SOUTH );

        /*
         *  Add bars to dialog
         */
        getContentPane().setLayout( new BorderLayout() );
        // The value must be a JComponent or absent. Properties is a Hashtable, so any object can
        // be stored with put, and a different type fails this cast.
        JComponent clientBarComponent = (JComponent)dialogProperties.get( CLIENT_BAR_COMPONENT );

        JPanel pNorth = new JPanel( new BorderLayout() );
        JPanel pnlCenterWrapper = new JPanel();
        pnlCenterWrapper.setLayout( new BorderLayout( 0, 0 ) );

        // This is an identity check: only the Boolean.TRUE instance hides the title bar. The
        // string "true" or a separately created Boolean does not.
        if( dialogProperties.get( TITLE_BAR_HIDE ) != Boolean.TRUE )
            pNorth.add( barTitle, BorderLayout.CENTER );

        if( clientBarComponent != null )
            pNorth.add( clientBarComponent, BorderLayout.SOUTH );

        getContentPane().add( pNorth, BorderLayout.NORTH );

        pnlCenterWrapper.add( barContent, BorderLayout.CENTER );
        getContentPane().add( pnlSouth, BorderLayout.SOUTH );

        // The navigation bar goes on the side of the content wrapper named by layoutPosition.
        if( barNavigation != null )
            pnlCenterWrapper.add( barNavigation.getComponent(), layoutPosition );

        getContentPane().add( pnlCenterWrapper, BorderLayout.CENTER );

        barContent.setBorder( LaF.getBorder( LaF.BORDER_BOTTOM ) );
        barButton.setBorder( LaF.getBorder( LaF.BORDER_BOTTOM ) );

        // Closing from the window frame does not dispose the dialog directly. It fires a rollback
        // to the manager, which sends PROPERTY_CLOSE only if rollback() returns true.
        setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                firePropertyChange( ControlManager.PROPERTY_ROLLBACK, null, ControlManager.VALUE_FIRE );
            }
        } );

        // Re-selecting the current control after all listeners are attached makes the bars show it
        // and calls its select() before the dialog is packed.
        if( manager.getSelected() != null )
            manager.setSelected( manager.getSelected() );
        // The packed size is clamped to the usable screen area, one dimension at a time. For
        // example, a packed 1400x700 dialog on 1280x1000 bounds becomes 1280x700.
        pack();

        Rectangle rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        if( getWidth() > rect.width )
            setSize( rect.width, getHeight() );
        if( getHeight() > rect.height )
            setSize( getWidth(), rect.height );

        // The dialog is positioned only after its final size is known, so centering uses the
        // clamped size.
        setLocationRelativeTo( getOwner() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Any PROPERTY_CLOSE event disposes the dialog, whatever its value.
        if( evt.getPropertyName().equals( ControlManager.PROPERTY_CLOSE ) )
        {
            dispose();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNotify()
    {
        // After the native peer is released, every property change listener on the dialog is
        // removed, not only the manager, and the manager reference is dropped.
        super.removeNotify();
        //clear references to ControlManager
        PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for( PropertyChangeListener listener : listeners )
        {
            removePropertyChangeListener( listener );
        }
        controlManager = null;
    }

    /**
     * Returns the {@link ControlManager} of this dialog.
     * 
     * @return {@link ControlManager}
     */
    public ControlManager getControlManager()
    {
        return controlManager;
    }

    /**
     * Sets the {@link Searcher} instance and register it within all {@link Searchable searchable entries}.
     * 
     * @param searcher the app specific {@link Searcher}, can be null.
     */
    public void setSearcher( Searcher searcher )
    {
        // A null searcher is ignored.
        if( searcher != null )
        {
            searcher.setRootComponent( getRootPane() );

            // register the search panel on the navigation bar
            if( barNavigation instanceof ButtonNavigationBar )
            {
                ((ButtonNavigationBar)barNavigation).addSearchPanel( searcher );
            }

            // Every control of the manager must implement Searchable, or this cast fails.
            for( int i = 0; i < controlManager.getControlCount(); i++ )
            {
                ((Searchable)controlManager.getControl( i )).setSearcher( searcher );
            }
        }
    }

    /**
     * Create a control dialog.
     * 
     * @param manager The ControlManager for this dialog
     * @param owner The owner or parent for the dialog
     * @param title The title of the dialog
     * @return The new ControlDialog
     */
    public static ControlDialog create( ControlManager manager, Component owner, String title )
    {
        return create( manager, owner, title, new Properties() );
    }

    /**
     * Create a control dialog.
     * 
     * @param manager The ControlManager for this dialog
     * @param owner The owner or parent for the dialog
     * @param title The title of the dialog
     * @param dialogProperties The properties for the dialog
     * @return The new ControlDialog
     */
    public static ControlDialog create( ControlManager manager, Component owner, String title, Properties dialogProperties )
    {
        // An owner that is not itself a window is replaced by its window ancestor, which can be
        // null.
        if( owner != null && !(owner instanceof Dialog) && !(owner instanceof Frame) )
        {
            owner = SwingUtilities.getWindowAncestor( owner );
        }
        // Anything that is not a Dialog, including null, is passed to the Frame constructor.
        if( owner instanceof Dialog )
        {
            return new ControlDialog( manager, (Dialog)owner, title, dialogProperties );
        }
        else
        {
            return new ControlDialog( manager, (Frame)owner, title, dialogProperties );
        }
    }

    /**
     * Create a control dialog.
     * 
     * @param manager The ControlManager for this dialog
     * @param owner The owner or parent for the dialog
     * @param title The title of the dialog
     * @param layoutPosition The position of the navigation bar on the dialog (see BorderLayout constants)
     * @return The new ControlDialog
     */
    public static ControlDialog create( ControlManager manager, Component owner, String title, String layoutPosition )
    {
        return create( manager, owner, title, new Properties(), layoutPosition );
    }

    /**
     * Create a control dialog.
     * 
     * @param manager The ControlManager for this dialog
     * @param owner The owner or parent for the dialog
     * @param title The title of the dialog
     * @param dialogProperties The properties for the dialog
     * @param layoutPosition The position of the navigation bar on the dialog (see BorderLayout constants)
     * @return The new ControlDialog
     */
    public static ControlDialog create( ControlManager manager, Component owner, String title, Properties dialogProperties,
                                        String layoutPosition )
    {
        // The owner is resolved the same way as in the overload without a layout position.
        if( owner != null && !(owner instanceof Dialog) && !(owner instanceof Frame) )
        {
            owner = SwingUtilities.getWindowAncestor( owner );
        }
        if( owner instanceof Dialog )
        {
            return new ControlDialog( manager, (Dialog)owner, title, dialogProperties, layoutPosition );
        }
        else
        {
            return new ControlDialog( manager, (Frame)owner, title, dialogProperties, layoutPosition );
        }
    }
}
