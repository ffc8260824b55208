package com.inet.pdfc.model;

import java.awt.geom.Rectangle2D;

/**
 * An element of a page of a document, such as a text, an image or an annotation.
 */
public interface PagedElement {

    /**
     * @return the type of this element
     */
    public ElementType getType();

    /**
     * @return the label of this element, for example the text of a text element
     */
    public String getLabel();

    /**
     * @return the bounds of this element on its page
     */
    public Rectangle2D getBounds();
}
