package com.inet.pdfc.model;

/**
 * The types of the elements of a page.
 */
public enum ElementType {
    /**
     * a text
     */
    Text,

    /**
     * a word of a text
     */
    TextWord( Text ),

    /**
     * an image
     */
    Image,

    /**
     * an annotation
     */
    Annotation;

    private final ElementType baseType;

    private ElementType() {
        // A type without a base is its own base, so getBaseType never returns null.
        this.baseType = this;
    }

    /**
     * Used by TextWord, whose base is Text.
     */
    private ElementType( ElementType baseType ) {
        this.baseType = baseType;
    }

    /**
     * Returns the type that this type is a part of, or itself.
     *
     * @return the base type
     */
    public ElementType getBaseType() {
        return baseType;
    }
}
