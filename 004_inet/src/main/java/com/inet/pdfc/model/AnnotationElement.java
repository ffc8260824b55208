package com.inet.pdfc.model;

/**
 * An annotation of a page.
 */
public interface AnnotationElement extends PagedElement {

    /**
     * The kinds of annotations, named by the start of an annotation's label.
     */
    public enum SUBTYPE {
        /**
         * a link
         */
        Link,

        /**
         * a text note
         */
        Text;

        /**
         * Returns the subtype that the label of an annotation names.
         *
         * @param label the label of the annotation
         * @return the subtype, or null if the label names none
         */
        public static SUBTYPE of( String label ) {
            if( label != null ) {
                for( SUBTYPE subtype : values() ) {
                    // The first match in declaration order wins, and it is a case sensitive prefix
                    // match: "Linkage" gives Link, while "link" gives null.
                    if( label.startsWith( subtype.name() ) ) {
                        return subtype;
                    }
                }
            }
            return null;
        }
    }
}
