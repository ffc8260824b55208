package com.inet.pdfc.generator.model;

/**
 * A group of differences between two documents.
 */
public abstract class DiffGroup {

    /**
     * Used by the subclasses and for JSON parsing.
     */
    protected DiffGroup() {
    }

    /**
     * @return the type of this group
     */
    public abstract GroupType getType();
}
