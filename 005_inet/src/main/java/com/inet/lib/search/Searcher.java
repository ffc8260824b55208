package com.inet.lib.search;

import com.inet.lib.i18n.Msg;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Builds a search index of a component tree and searches it for matches
 * 
 */
public class Searcher {

    private PropertyChangeSupport pcs;

    private List<SearchEntry> searchEntries = new ArrayList<SearchEntry>();

    private JComponent root;

    private TreeSet<String> ignoreMatches;

    private SearchUtils search = new SearchUtils();

    /**
     * Read once when the class loads, so a later locale change does not alter the text.
     */
    private static String noResults = Msg.getMsg("Search.no_results");

    private Comparator<SearchEntry> comparator = new Comparator<SearchEntry>() {

        public int compare( SearchEntry o1, SearchEntry o2 ) {
            // Higher priority sorts first; subtraction is only safe while priorities stay far from
            // the int limits.
            return o2.getPrio() - o1.getPrio();
        }
    };

    private Thread searchThread;

    /**
     * Creates a new instance of Searcher
     */
    public Searcher() {
        init();
    }

    /**
     * Creates a new instance of Searcher
     * 
     * @param root
     *            RootComponent which should be indexed
     */
    public Searcher( JComponent root ) {
        this.root = root;
        init();
    }

    private void init() {
        pcs = new PropertyChangeSupport(this);
        ignoreMatches = new TreeSet<String>();
    }

    /**
     * (Re)builds the SearchIndex
     */
    synchronized public void update() {

        // The "loading..." entry always reports 100, but searches wait for the rebuild to finish
        // and never see it.
        searchEntries.clear();

        SearchEntry load = new SearchEntry("loading...", null) {

            @Override
            public int isResultOf( String[] searchStrings ) {
                return 100;
            }
        };
        searchEntries.add(load);
        search.setIgnoreMatchesList(ignoreMatches);
        // The list is not thread-safe; search threads copy it only while holding this lock.
        searchEntries.addAll(search.getSearchEntries(root));
        searchEntries.remove(load);
    }

    /**
     * Sets the rootComponent for this Searcher
     * 
     * @param root
     *            RootComponent which should be indexed
     */
    public void setRootComponent( JComponent root ) {
        this.root = root;
    }

    /**
     * Starts a search for entered String.<br>
     * If the search is done this will fire property event with string "match".
     * The list SearchEntry is placed in the newValue.
     * 
     * @param searchString
     *            String to be searched
     */
    public void search( final String searchString ) {

        if (root == null) {
            throw new IllegalStateException("No root component set");
        }
        // Interruption is only checked just before publishing, so the old thread still finishes
        // its scan but then fires nothing.
        if (searchThread != null) {
            searchThread.interrupt();
        }

        searchThread = new Thread() {
            @Override
            public void run() {
                DefaultListModel listModel = new DefaultListModel();

                ArrayList<SearchEntry> response = new ArrayList<SearchEntry>();
                SearchEntry e;
                List<SearchEntry> entries;
                synchronized (Searcher.this) {
                    entries = new ArrayList<SearchEntry>(searchEntries);
                }
                if (searchEntries != null) {
                    for (Iterator<SearchEntry> iter = entries.iterator(); iter.hasNext();) {
                        e = iter.next();
                        if (e.getDisplayName() != null) {
                            // The query is split on whitespace into terms for each entry's own
                            // matching.
                            int prio = e.isResultOf(searchString.split("\\s+"));
                            if (prio > 0) {
                                response.add(e);
                            }
                        }
                    }
                }

                SearchEntry[] toSort = response.toArray(new SearchEntry[response.size()]);
                Arrays.sort(toSort, comparator);

                for (int i = 0; i < toSort.length; i++) {
                    listModel.addElement(toSort[i]);
                }

                if (listModel.isEmpty()) {
                    // The no-results text is a String, so listeners must accept list models mixing
                    // SearchEntry and String.
                    listModel.addElement(noResults);
                }

                if (isInterrupted()) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // Fired on the event dispatch thread; the old value is the query, which
                        // can never equal the model, so the event always fires.
                        pcs.firePropertyChange("match", searchString, listModel);
                    }
                });
            }
        };

        searchThread.start();
    }

    /**
     * Adds the classname to the black list of filtered searches
     * 
     * @param classname
     *            full className
     * @return <tt>true</tt> if this set did not already contain the specified
     *         element
     * @throws ClassCastException
     */
    public boolean addIgnoreMatch( String classname ) throws ClassCastException {
        return ignoreMatches.add(classname);
    }

    /**
     * remove Ignore for a Matchclass
     * 
     * @param classname
     *            full className
     * @return <tt>true</tt> if this set contained the specified element
     * @throws ClassCastException
     */
    public boolean removeIgnoreMatch( String classname ) throws ClassCastException {
        return ignoreMatches.remove(classname);
    }

    public void addPropertyChangeListener( PropertyChangeListener listener ) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener( PropertyChangeListener listener ) {
        pcs.removePropertyChangeListener(listener);
    }

}
