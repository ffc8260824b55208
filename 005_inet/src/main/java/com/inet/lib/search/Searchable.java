package com.inet.lib.search;

import java.util.List;

/**
 * Implemented by components that build their own entries instead of being walked by SearchUtils.
 */
public interface Searchable {
    
    /**
     * Provides object(s) that are needed to activate the control
     * 
     * @param activateObjects the objects
     */
    public void setActivateObjects(Object... activateObjects);
    
    /**
     * Get search entries
     *
     * @param utils the search utilities
     * @return the list of SearchEntry. Never null.
     */
    public List<SearchEntry> getSearchEntries(SearchUtils utils);

    /**
     * Sets the searcher with which this component registers its entries.
     *
     * @param searcher the searcher
     */
    public void setSearcher(Searcher searcher);

}
