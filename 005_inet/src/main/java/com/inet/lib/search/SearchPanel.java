/*
 * Holds one search field in a toolbar and turns every insert or remove in its text into a call to
 * the Searcher, which must be set with setSearcher before the user edits. The Searcher answers
 * through property changes: a non-empty ListModel under the name match fills the popup, selects
 * its first row and shows it, and other ListModel values hide it. setStopSearchGuard lets callers
 * change the text without starting a search.
 */
package com.inet.lib.search;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchPanel extends JToolBar implements PropertyChangeListener
{
    private SearchTextField txtSearch = new SearchTextField();

    private SearchPopup searchPopup;

    private Searcher searcher;

    /**
     * Each flag suppresses the next event of its kind and is then cleared by the listener, whether
     * or not it suppressed anything.
     */
    private boolean stopInsertGuard = false, stopRemoveGuard = false;

    private DocumentListener docListener = new DocumentListener()
    {
        public void removeUpdate( DocumentEvent e )
        {
            if( !stopRemoveGuard ) search();
            stopRemoveGuard = false;
        }

        public void insertUpdate( DocumentEvent e )
        {
            if( !stopInsertGuard ) search();
            stopInsertGuard = false;
        }

        public void changedUpdate( DocumentEvent e )
        {
        }
    };

    private KeyListener keyListener = new KeyListener()
    {
        public void keyPressed( KeyEvent e )
        {
            // Enter is consumed in keyPressed, so later handlers that check isConsumed ignore it.
            if( e.getKeyCode() == KeyEvent.VK_ENTER ) e.consume();
        }

        public void keyReleased( KeyEvent e )
        {
        }

        public void keyTyped( KeyEvent e )
        {
        }
    };

    /**
     * Creates a new instance of SearchPanel
     */
    public SearchPanel()
    {
        setLayout( new FlowLayout( FlowLayout.RIGHT, 10, 20 ) );
        setAlignmentY( 0.5f );
        setFloatable( false );
        setBorderPainted( false );
        setOpaque( false );

        initGui();
    }

    private void search()
    {
        if( searcher == null ) throw new IllegalStateException( "No Searcher initalized" );

        String textToSearch = txtSearch.getText();

        // Clearing the field hides the popup rather than searching for an empty string.
        if( textToSearch.length() > 0 )
        {
            searcher.search( txtSearch.getText() );
        }
        else
        {
            searchPopup.hidePopup();
        }
    }

    public void setStopSearchGuard( boolean flag )
    {
        this.stopInsertGuard = flag;
        this.stopRemoveGuard = flag;
    }

    private void initGui()
    {
        searchPopup = new SearchPopup( this, txtSearch );
        txtSearch.getDocument().addDocumentListener( docListener );
        txtSearch.addKeyListener( keyListener );
        txtSearch.setColumns( 35 );
        txtSearch.setAlignmentY( 0.5f );
        add( txtSearch );
        setOpaque( false );
        // Focus is requested later on the event queue, after the constructor has returned and the
        // field has been added.
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                txtSearch.requestFocus();
            }
        } );
    }

    public void propertyChange( PropertyChangeEvent evt )
    {
        Object value = evt.getNewValue();
        // A value that is not a ListModel is ignored entirely and leaves the popup as it is.
        if( value instanceof ListModel )
        {
            if( ( (ListModel)value ).getSize() > 0 && evt.getPropertyName().equals( "match" ) )
            {
                searchPopup.getList().setModel( (ListModel)value );
                // Selecting row 0 means a selected value exists when applySuggestion reads it.
                searchPopup.getList().setSelectedIndex( 0 );
                searchPopup.showPopup();
            }
            else
            {
                searchPopup.hidePopup();
            }
        }
    }

    public void setSearcher( Searcher searcher )
    {
        this.searcher = searcher;
        // Registers this panel on the searcher so its results arrive in propertyChange.
        this.searcher.addPropertyChangeListener( this );
    }
}
