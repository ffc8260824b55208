package com.inet.pdfc.generator.model;

import com.inet.pdfc.generator.model.diff.AttributeDifference;
import com.inet.pdfc.model.PagedElement;

import java.util.List;

/**
 * A modification between the elements of the first and the second document.
 */
public class Modification {

    /**
     * The kinds of a modification.
     */
    public enum ModificationType {
        /**
         * elements only in the second document
         */
        added,

        /**
         * elements only in the first document
         */
        removed,

        /**
         * elements of the first document replaced by others
         */
        replaced,

        /**
         * the same elements with other attributes
         */
        attributeDifference
    }

    /**
     * The kind decides which of the lists below are meaningful, for example only the second for
     * added elements.
     */
    private ModificationType modificationType;

    private List<PagedElement> first;

    private List<PagedElement> second;

    private List<AttributeDifference<?>> attributeDifferences;

    private boolean shouldPageElementMerge;

    /**
     * Create a modification.
     *
     * @param modificationType the kind of the modification
     * @param first the affected elements of the first document
     * @param second the affected elements of the second document
     * @param attributeDifferences the differences of the attributes, or null
     * @param shouldPageElementMerge true if the elements of each side are shown as one
     */
    public Modification( ModificationType modificationType, List<PagedElement> first, List<PagedElement> second,
                         List<AttributeDifference<?>> attributeDifferences, boolean shouldPageElementMerge ) {
        this.modificationType = modificationType;
        // Both lists are kept as given, not copied, so later changes by the caller show through
        // getAffectedElements.
        this.first = first;
        this.second = second;
        // May be null; getAttributeDifferences then returns null.
        this.attributeDifferences = attributeDifferences;
        this.shouldPageElementMerge = shouldPageElementMerge;
    }

    /**
     * @param first true for the elements of the first document, false for the second
     * @return the affected elements of that document
     */
    public List<PagedElement> getAffectedElements( boolean first ) {
        // The parameter hides the field, so this.first is needed for the list; a plain first is
        // the boolean.
        return first ? this.first : second;
    }

    /**
     * @return true if the elements of each side are shown as one
     */
    public boolean isShouldPageElementMerge() {
        return shouldPageElementMerge;
    }

    /**
     * @return the kind of this modification
     */
    public ModificationType getModificationType() {
        return modificationType;
    }

    /**
     * @return the differences of the attributes, or null
     */
    public List<AttributeDifference<?>> getAttributeDifferences() {
        // Null when none were given, so callers must check before iterating.
        return attributeDifferences;
    }
}
