package com.inet.lib.swing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

/**
 * <p>PopUp Menu for showing suggestions and selecting them with highlighting.</p>
 * 
 */
public abstract class SuggestionPopup extends JPopupMenu
{

    private JTextComponent textpane;

    private JList list = new JList();

    private LocalBehavior localBehavior = new LocalBehavior();

    /**
     * A double-click on an entry applies it and closes the popup; single clicks only move the
     * selection.
     */
    private MouseListener listMouseListener = new MouseAdapter()
    {

        @Override
        public void mouseClicked( MouseEvent e )
        {
            super.mouseClicked( e );
            
            if( e.getClickCount() == 2 )
            {
                applySuggestion();
                hidePopup();
                e.consume();
            }
        }

    };


    /**
     * Creates a Sugestion Popup with a given parent Frame and TextComponent.
     * 
     * @param owner the parent window
     * @param textEditor the text component the suggestions are shown for
     */
    public SuggestionPopup( Window owner, JTextComponent textEditor )
    {
        // Called before textpane is set, so subclasses overriding initListener must not use
        // getTextComponent there.
        initListener();

        setName( "completionPopup" ); 

        this.textpane = textEditor;

        initGui();

        list.addMouseListener( getListMouseListener() );
        // The same key handling is put on the list, so arrows, Enter and Escape also work while
        // the list has focus.
        list.addKeyListener( localBehavior );
    }


    /**
     *  Initialize listener for whatelse you want to do.
     * 
     */
    protected void initListener()
    {

    }


    /**
     * Applies the selected suggestion.
     * 
     */
    public abstract void applySuggestion();


    /**
     * @return the listMouseListener
     */
    protected MouseListener getListMouseListener()
    {
        return listMouseListener;
    }


    /**
     * Returns the list of suggestions.
     * 
     * @return The suggeted rows as JList.
     */
    public JList getList()
    {
        return list;
    }


    /**
     * inits the gui components
     * 
     */
    private void initGui()
    {
        // The listener must be on the text component too: typing keys there drive the popup, and a
        // click, move, resize or hide of the editor closes it.
        textpane.addKeyListener( localBehavior );
        textpane.addMouseListener( localBehavior );
        textpane.addComponentListener( localBehavior );

        JScrollPane scrPane = new JScrollPane( list );
        add( scrPane );

        scrPane.setViewportView( list );
        list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        list.setVisibleRowCount( 12 );

        scrPane.setBorder( null );
    }


    /**
     * Returns the preferred size for this popup, as wide as the text component.
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // Always as wide as the text component, whatever width the list content asks for.
        return new Dimension( textpane.getWidth(), dim.height );
    }


    /**
     * Returns the text component
     * 
     * @return Returns the EditText.
     */
    public JTextComponent getTextComponent()
    {
        return textpane;
    }
    
    /**
     * Method to navigate up. Describes
     * the action to do when the user want to navigate upwards in the
     * suggestions..
     */
    public void selectionUp()
    {
        int currentSelection = list.getSelectedIndex();

        // At index 0 or with nothing selected (-1) the selection stays as it is.
        if( currentSelection >= 1 )
        {
            list.setSelectedIndex( currentSelection - 1 );
            list.ensureIndexIsVisible( currentSelection - 1 );
        }

        repaint();
    }


    /**
     * Method to navigate down. Describes
     * the action to do when the user want to navigate downwards in the
     * suggestions.
     */
    public void selectionDown()
    {
        int currentSelection = list.getSelectedIndex();

        // Starting from -1, the first down step selects index 0; at the last entry the requested
        // index is past the end.
        if( currentSelection <= list.getModel().getSize() )
        {
            list.setSelectedIndex( currentSelection + 1 );
            list.ensureIndexIsVisible( currentSelection + 1 );
        }

        repaint();
    }


    /**
     * Returns the position where the popup will be shown when the method showPopup() is called.
     * Overwrite this method to set a custom position. 
     * 
     * @return the location where the popup will be shown
     * @see #showPopup()
     */
    protected Point getPopupPosition()
    {
        // By default the popup opens just below the text component, lined up with its left edge.
        return new Point( 0, textpane.getHeight() );
    }  

    /**
     * Display the suggestions
     */
    public void showPopup()
    {
        // Focus is asked back for the editor before showing, and the popup is made non-focusable,
        // so typing keeps going to the text component.
        textpane.requestFocusInWindow();

        // show suggestions only if they really exists
        if( list.getModel().getSize() > 0 )
        {          
            Point target = getPopupPosition();
            setFocusable( false );
            show( textpane, target.x, target.y );
        } else
        {
            hidePopup();
        }
    }

    /**
     * Displays no suggestions
     */
    public void hidePopup()
    {
        // Does nothing when already hidden, so the many listener paths that call it are harmless
        // when repeated.
        if( isVisible() )
        {
            setVisible( false );

            if( !textpane.isFocusOwner() )
            {
                // grab the focus back
                textpane.requestFocusInWindow();
            }
        }
    }


    /**
     * LocalBehaviour is responsible for dealing with all kinds of events which
     * occur on the Suggestion-Panel.
     * 
     */
    class LocalBehavior extends MouseAdapter implements MouseListener, KeyListener, ComponentListener
    {

        /**
         * Implementation for the KeyListener Interface.
         * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
         */
        public void keyPressed( KeyEvent e )
        {
            // Keys are handled only while the popup is shown; otherwise they reach the editor
            // normally.
            if( isVisible() )
            {

                if( e.getKeyCode() == KeyEvent.VK_UP )
                {
                    selectionUp();
                    // Consumed so the caret in the text component does not also move.
                    e.consume();
                } else if( e.getKeyCode() == KeyEvent.VK_DOWN )
                {
                    selectionDown();
                    e.consume();
                } else if( e.getKeyCode() == KeyEvent.VK_ENTER )
                {
                    applySuggestion();
                    e.consume();
                    hidePopup();
                } else if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
                {
                    // Escape was pressed. Remove suggestion-list.
                    e.consume();
                    hidePopup();
                }
            }
        }


        /**
         * Implementation for the KeyListener Interface.
         * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
         */
        public void keyReleased( KeyEvent e )
        {
            // keep empty
        }


        /**
         * Implementation for the KeyListener Interface.
         * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
         */
        public void keyTyped( KeyEvent e )
        {
            // keep empty
        }


        /**
         * Implementation for the MouseListener Interface.
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed( @SuppressWarnings("unused") MouseEvent me )
        {
            // A mouse press on the editor or the list closes the popup; the list's double-click
            // handler is registered separately.
            hidePopup();
        }


        /**
         * Implementation for the ComponentListener Interface.
         * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
         */
        public void componentHidden( @SuppressWarnings("unused") ComponentEvent e )
        {
            hidePopup();
        }


        /**
         * Implementation for the ComponentListener Interface.
         * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
         */
        public void componentMoved( @SuppressWarnings("unused") ComponentEvent e )
        {
            hidePopup();
        }


        /**
         * Implementation for the ComponentListener Interface.
         * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
         */
        public void componentResized( @SuppressWarnings("unused") ComponentEvent e )
        {
            hidePopup();
        }


        /**
         * Implementation for the ComponentListener Interface.
         * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
         */
        public void componentShown( @SuppressWarnings("unused") ComponentEvent e )
        {
            // keep empty
        }
    }

}
