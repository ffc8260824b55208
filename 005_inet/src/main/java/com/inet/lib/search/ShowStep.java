package com.inet.lib.search;

/**
 * Steps are run in the order they were added to an entry; getPathName returns null when a step
 * adds nothing to the path.
 */
public interface ShowStep {

    /**
     * Performs show of search result
     */
    public void performShowStep();

    /**
     * Gets the name that is relevant for this step for path name
     *
     * @return name related to the step
     */
    public String getPathName();
}
