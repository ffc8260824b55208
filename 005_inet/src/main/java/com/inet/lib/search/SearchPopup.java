/*
 * Suggestion popup for the SearchPanel's text field. When a SearchEntry is applied it sets the
 * search guard, schedules the field's text to become the entry's display name, and runs the
 * entry's show steps.
 */
package com.inet.lib.search;

import com.inet.lib.swing.SuggestionPopup;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class SearchPopup extends SuggestionPopup
{
    private SearchPanel searchPanel;

    public SearchPopup( SearchPanel owner, JTextComponent textEditor )
    {
        super( SwingUtilities.getWindowAncestor( owner ), textEditor );
        searchPanel = owner;
        getList().setName( "SearchPopuplist" );

        getList().getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                repaint();
            }
        } );
    }

    public void applySuggestion()
    {
        Object selectedValue = getList().getSelectedValue();

        if( selectedValue != null && ( selectedValue instanceof SearchEntry ) )
        {
            final SearchEntry entry = (SearchEntry)selectedValue;

            searchPanel.setStopSearchGuard( true );

            // setText runs later on the event queue, so entry.show() below runs before the text
            // changes; the guard was set first so the edit from setText does not start a new
            // search.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    getTextComponent().setText( entry.getDisplayName() );
                }
            } );

            entry.show();
        }
    }

}
