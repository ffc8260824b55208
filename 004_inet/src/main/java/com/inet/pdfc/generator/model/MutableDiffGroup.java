package com.inet.pdfc.generator.model;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.pdfc.model.PagedElement;

import java.awt.Rectangle;

/**
 * An group of different 'PagedElements'.
 *
 * !!!!!!!!!!!!!!! important !!!!!!!!!!!!!!!
 *
 * This default implementation must fit exactly the JSON incoming data. To change this class or create a subclass the
 * JSON parser must have custom modules to parse the data exactly as the JSON object is.
 */
@JsonData
@InternalApi
public abstract class MutableDiffGroup extends DiffGroup {

    /**
     * Stays null after the no-argument constructor until setType is called.
     */
    private GroupType type;

    /**
     * Used for JSON parsing. The subclass must still match the incoming JSON exactly.
     */
    protected MutableDiffGroup() {
    }

    protected MutableDiffGroup(GroupType type) {
        this.type = type;
    }

    @Override
    public GroupType getType() {
        return type;
    }

    /**
     * Sets the display rectangle for the DiffGroup. Usually the bodning box of the {@link Modification}, getting
     * adapted when the group is added to its parent.
     *
     * @param r the display bounds
     * @param first if the document is first, else false
     */
    public abstract void setBounds(Rectangle r, boolean first);

    /**
     * Link between the diff groups to get only the areas between the groups
     * 
     * @param parent parent diff group
     * @param previousgroup the group that is before this category group
     */
    public abstract void setElementsAfterGroup(PagedElement parent, PagedElement previousgroup);
    
    /**
     * set the previous group (element where the new area starts)
     * 
     * @param parent parent diff group
     * @param nextgroup the group that is after this category group
     */
    public abstract void setElementsInFrontOfGroup(PagedElement parent, PagedElement nextgroup);

    /**
     * {@link #type} setter
     *
     * @param type the type to set
     */
    public void setType(GroupType type) {
        // The type can be changed after construction, so getType may return different values over
        // the group's lifetime.
        this.type = type;
    }

    /**
     * Is called if a group is added because some other filters are applied. Mainly to reset the cached bounds that may
     * be changed with the addition of a new PagedElement.
     */
    public abstract void resetCache();
}
