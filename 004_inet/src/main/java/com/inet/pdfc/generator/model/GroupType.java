package com.inet.pdfc.generator.model;

/**
 * The types of a {@link DiffGroup}.
 */
public enum GroupType {
    /**
     * a group of modifications
     */
    Modification,

    /**
     * a group of a page
     */
    Page
}
