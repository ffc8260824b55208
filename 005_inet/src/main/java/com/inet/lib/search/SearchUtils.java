/*
 * Walks a Swing component tree and turns each piece of visible text into a SearchEntry that
 * carries ShowSteps to reveal it again. The public JComponent overload picks a private overload by
 * type. The Container overload recurses into child JComponents, while the tab and expandable
 * overloads index their content first and then append their own opening steps. An entry therefore
 * gets its highlight and focus or select steps first, followed by the opening steps of each
 * enclosing tab or expandable, innermost first. The ignore set must be given before indexing
 * starts, because every dispatch checks it.
 */
package com.inet.lib.search;

import com.inet.lib.swing.widgets.ExpandableComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableColumn;

/**
 * Utility to build searachDatabase
 */
public class SearchUtils {

    /**
     * Class names and component names to skip; it starts empty, so nothing is skipped until
     * setIgnoreMatchesList replaces it.
     */
    private TreeSet<String> ignoreMatches = new TreeSet<String>();
    
    /**
     * set a ignoreMatchesList. All Components in this list are ignored while builing 
     * the searchDatabase.
     *    
     * @param ignores TreeSet with all strings which should be ignored
     */
    public void setIgnoreMatchesList(TreeSet<String> ignores){
        // The caller's set is kept, not copied, so changes made to it later affect the next
        // indexing run.
        ignoreMatches = ignores;
    }
    
    /**
     * Gets the SearchEntries from a JComponent
     * 
     * @param component The source JComponent for indexing
     * @return List of all indexed SearchEntry from Component
     */
    public List<SearchEntry> getSearchEntries(JComponent component) {
        List<SearchEntry> result = new ArrayList<SearchEntry>();

        // A forbidden component is dropped together with its whole subtree, because the recursion
        // into children happens only below this check.
        if ( !isForbidden(component)) {
            // The order of these checks matters: every JComponent is also a Container, so the
            // Container branch is only the fallback. A component caught by an earlier branch, such
            // as a JLabel or JList, is not searched for child components.
            if (component instanceof JLabel) {
                JLabel label = (JLabel)component;

                JComponent labelComp = (JComponent)label.getLabelFor();
                String text = label.getText();

                // With a labelFor target, the entry takes the label's text but highlights and
                // focuses the labeled component. A search for a field's caption therefore lands on
                // the input field itself.
                if (labelComp != null) {
                    // index also labeled component
                    SearchEntry searchEntry = new SearchEntry(text, labelComp);
                   
                    searchEntry.addShowStep(new StepHighlight(labelComp));
                    searchEntry.addShowStep(new StepSetFocus(labelComp));
                    result.add(searchEntry);
                } else {
                    SearchEntry searchEntry = new SearchEntry(text, label);
                    searchEntry.addShowStep(new StepHighlight(label));
                    searchEntry.addShowStep(new StepSetFocus(label));
                    result.add(searchEntry);
                }
            } else if (component instanceof Searchable) {
                // Searchable components build their own entries and receive this instance, so any
                // nested parts they index use the same ignore set.
                result.addAll(((Searchable)component).getSearchEntries(this));
            } else if (component instanceof JButton) {
                result.addAll(getSearchEntries((JButton)component));
            } else if (component instanceof JToggleButton) {
                result.addAll(getSearchEntries((JToggleButton)component));
            } else if (component instanceof JComboBox) {
                result.addAll(getSearchEntries((JComboBox)component));
            } else if (component instanceof JTable) {
                result.addAll(getSearchEntries((JTable)component));
            } else if (component instanceof JList) {
                result.addAll(getSearchEntries((JList)component));
            } else if (component instanceof ExpandableComponent) {
                result.addAll(getSearchEntries((ExpandableComponent)component));

            } else if (component instanceof JTabbedPane) {
                result.addAll(getSearchEntries((JTabbedPane)component));

            } else if (component instanceof Container) {
                // Plain containers such as panels add no entry of their own; only their children
                // are indexed.
                result.addAll(getSearchEntries((Container)component));
            }
            
        }

        return result;
    }

    /**
     * Gets the SearchEntries from a Container
     * 
     * @param container
     *            The source Container for indexing
     * @return List of all indexed SearchEntry from Container
     */
    public List<SearchEntry> getSearchEntries(Container container) {
        List<SearchEntry> result = new ArrayList<SearchEntry>();

        try {
        	// The count is read once. If children are removed during the walk, getComponent throws
        	// ArrayIndexOutOfBoundsException, and the entries gathered up to that point are still
        	// returned.
        	int count = container.getComponentCount();
			for ( int i = 0; i < count; i++ ) {
                Component comp = container.getComponent(i);
                // Children that are not JComponents, such as plain AWT components, are skipped.
                if (comp instanceof JComponent) {
                    result.addAll(getSearchEntries((JComponent)comp));
                }
            }
        }
        catch ( ArrayIndexOutOfBoundsException aioobe ) {
        	// the container changed while it was indexed
        }

        return result;
    }

    /**
     * If the content is not a JComponent, neither the content nor the title is indexed, and an
     * empty list is returned.
     */
    private List<SearchEntry> getSearchEntries( ExpandableComponent expandComp ) {

        List<SearchEntry> result = new ArrayList<SearchEntry>();
        if (expandComp.getContent() instanceof JComponent) {
            // The recursive call returns a fresh list, so replacing result and then appending
            // title entries to it is fine.
            result = getSearchEntries((JComponent)expandComp.getContent());
            result.addAll(getSearchEntries((JComponent)expandComp.getTitle()));
            for (SearchEntry searchEntry : result) {
                // Each content and title entry gets the expand step after its own steps, so the
                // panel can be opened when the entry is shown.
                searchEntry.addShowStep(new StepOpenExpandable(expandComp));
            }
        }
        return result;
    }

    private List<SearchEntry> getSearchEntries(final JTabbedPane tabbedPane) {

        List<SearchEntry> result = new ArrayList<SearchEntry>();
        List<SearchEntry> tabList;
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            tabList = getSearchEntries((JComponent)tabbedPane.getComponentAt(i));
            final int iFinal = i;
            JComponent delegater = new JComponent() { // for the tab title
                @Override
                public Rectangle getBounds() {
                    return tabbedPane.getBoundsAt(iFinal);
                }

                @Override
                public Container getParent() {
                    return tabbedPane;
                }
            };
            // The title entry targets the tab's content component but highlights the header
            // through the delegater.
            SearchEntry titleEntry = new SearchEntry(tabbedPane.getTitleAt(i), (JComponent)tabbedPane.getComponentAt(i));
            titleEntry.addShowStep(new StepHighlight(delegater));
            tabList.add(titleEntry);

            // set open actions to all index Items
            for (SearchEntry searchEntry : tabList) {
                // Every entry of this tab, the title entry included, gets its own open step and
                // the tab title as a path name. Example: a hit in tab "Fonts" of a pane that sits
                // in tab "Options" of an outer pane gets path names "Fonts" and then "Options".
                StepOpenTab step = new StepOpenTab(tabbedPane, i);
                searchEntry.addShowStep(step);
                searchEntry.addPathName( step.getPathName());
            }
            result.addAll(tabList);
        }

        return result;
    }

    private List<SearchEntry> getSearchEntries( final JList jList ) {
        List<SearchEntry> result = new ArrayList<SearchEntry>();

        Object obj;
        // The model size is read again on every pass, so the loop follows the model as it stands.
        for (int i = 0; i < jList.getModel().getSize(); i++) {
            obj = jList.getModel().getElementAt(i);

            // List items are filtered by their class name or their toString text, since they are
            // not Components.
            if ( !isForbidden(obj)) {
                SearchEntry searchEntry = new SearchEntry(obj.toString(), jList);
                final int iFinal = i;
                JComponent delegater = new JComponent() { // for the list cell
					@Override
                    public Rectangle getBounds() {
                        return jList.getCellBounds(iFinal, iFinal);
                    }

                    @Override
                    public Container getParent() {
                        return jList;
                    }
                };
                searchEntry.addShowStep(new StepHighlight(delegater));
                searchEntry.addShowStep(new StepSelectListEntry(jList, i));
                result.add(searchEntry);
            }
        }

        return result;
    }

    private List<SearchEntry> getSearchEntries( final JTable table ) {
        List<SearchEntry> result = new ArrayList<SearchEntry>();

        //Headers
        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            // Headers are read from the header's column model in view order. Each header is
            // indexed without an ignore check and gets only a highlight step, with no select step.
            TableColumn col = table.getTableHeader().getColumnModel().getColumn(i);

            SearchEntry searchEntry = new SearchEntry(col.getHeaderValue().toString(), table);
            final int iFinal = i;
            JComponent delegater = new JComponent() { // for the column header
                @Override
                public Rectangle getBounds() {
                    // Bounds of header i in the header's coordinates, which is why getParent below
                    // returns the header and not the table.
                    return table.getTableHeader().getHeaderRect(iFinal);

                }

                @Override
                public Container getParent() {
                    return table.getTableHeader();
                }
            };
            searchEntry.addShowStep(new StepHighlight(delegater));
            result.add(searchEntry);
        }

        // Entries
        for (int columnIndex = 0; columnIndex < table.getModel().getColumnCount(); columnIndex++) {
            for (int rowIndex = 0; rowIndex < table.getModel().getRowCount(); rowIndex++) {
                Object value = table.getModel().getValueAt(rowIndex, columnIndex);
                if (value instanceof String) {
                    final int columnIndexFinal = columnIndex;
                    final int rowIndexFinal = rowIndex;
                    JComponent delegater = new JComponent() { // for the tableCell
                        @Override
                        public Rectangle getBounds() {
                            return table.getCellRect(rowIndexFinal, columnIndexFinal, true);

                        }

                        @Override
                        public Container getParent() {
                            return table;
                        }
                    };
                    SearchEntry searchEntry = new SearchEntry((String)value, table);

                    searchEntry.addShowStep(new StepHighlight(delegater));
                    // StepSelectRow takes the column before the row, which matches the order of
                    // its constructor parameters.
                    searchEntry.addShowStep(new StepSelectRow(table, columnIndex, rowIndex));
                    result.add(searchEntry);
                }
            }
        }
        return result;
    }

    private List<SearchEntry> getSearchEntries( JButton button ) {
        List<SearchEntry> result = new ArrayList<SearchEntry>();
        // Exactly one entry, keyed by the button text, that highlights and then focuses the
        // button.
        SearchEntry searchEntry = new SearchEntry(button.getText(), button);

        searchEntry.addShowStep(new StepHighlight(button));
        searchEntry.addShowStep(new StepSetFocus(button));
        result.add(searchEntry);
        return result;
    }

    private List<SearchEntry> getSearchEntries( JToggleButton button ) {
        List<SearchEntry> result = new ArrayList<SearchEntry>();
        SearchEntry searchEntry = new SearchEntry(button.getText(), button);

        searchEntry.addShowStep(new StepHighlight(button));
        searchEntry.addShowStep(new StepSetFocus(button));
        result.add(searchEntry);
        return result;
    }

    private List<SearchEntry> getSearchEntries( JComboBox comboBox ) {
        List<SearchEntry> result = new ArrayList<SearchEntry>();
        Object item;
        // Each item gives one entry, but every entry highlights and focuses the combo box as a
        // whole. Selecting an entry does not pick that item.
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            item = comboBox.getItemAt(i);
            SearchEntry searchEntry = new SearchEntry(item.toString(), comboBox);

            searchEntry.addShowStep(new StepHighlight(comboBox));
            searchEntry.addShowStep(new StepSetFocus(comboBox));
            result.add(searchEntry);
        }
        return result;
    }

    /**
     * check if an object is on the ignore list, by its class name or its name
     * 
     * @param forbidden the object to check
     * @return true if the object should not be indexed
     */
    private boolean isForbidden( Object forbidden ) {

        // Components are matched by getName and other objects by toString. The class name is
        // checked first, and the name is consulted only when the class does not match and the name
        // is non-null. Example: a JLabel named "status" with only "status" in the set fails the
        // "javax.swing.JLabel" check, then matches on its name, so it is forbidden.
        try {
            String name=null;
            if(forbidden instanceof Component){
                name = ((Component)forbidden).getName();
            }
            else{
                name = forbidden.toString(); 
            }
            
            boolean result =  ignoreMatches.contains(forbidden.getClass().getName());
            if(result || name==null)
            {
                return result;
            }
            else 
                return ignoreMatches.contains(name);  
                        
        } catch (ClassCastException cce) {
            return false;
        }
    }

}
