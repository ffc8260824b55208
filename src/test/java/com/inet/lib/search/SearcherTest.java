/*
 * Builds a panel with two labels, prepares a Searcher over it with update, and searches it. search
 * waits for the property change whose new value is the result list. A hit is a SearchEntry
 * pointing at the matching label; a search without hits still gives a one-entry list holding the
 * localized no-results message. A Searcher without a root panel throws on search.
 */
package com.inet.lib.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.inet.lib.i18n.Msg;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/**
 * The Searcher finds the labels of a panel.
 */
public class SearcherTest {

    private static ListModel<?> search( Searcher searcher, String text ) throws Exception {
        CompletableFuture<ListModel<?>> result = new CompletableFuture<>();
        // Listening before search starts means an early result cannot be missed. Each call adds
        // one more listener, and listeners from earlier calls only try to complete futures that
        // are already done, which has no effect.
        searcher.addPropertyChangeListener( e -> result.complete( (ListModel<?>)e.getNewValue() ) );
        searcher.search( text );
        // Waits at most ten seconds; after that, get throws TimeoutException.
        return result.get( 10, TimeUnit.SECONDS );
    }

    @Test
    public void findsLabelOfPanel() throws Exception {
        JPanel panel = new JPanel();
        JLabel margin = new JLabel( "Page margin" );
        panel.add( new JLabel( "Font size" ) );
        panel.add( margin );
        Searcher searcher = new Searcher( panel );
        searcher.update();

        ListModel<?> hits = search( searcher, "margin" );
        // Only "Page margin" contains margin; "Font size" does not.
        assertEquals( 1, hits.getSize() );
        assertSame( margin, ((SearchEntry)hits.getElementAt( 0 )).getComponent() );

        ListModel<?> none = search( searcher, "printer" );
        assertEquals( 1, none.getSize() );
        assertEquals( Msg.getMsg( "Search.no_results" ), none.getElementAt( 0 ) );
    }

    @Test
    public void searchWithoutRootFails() {
        assertThrows( IllegalStateException.class, () -> new Searcher().search( "x" ) );
    }
}
