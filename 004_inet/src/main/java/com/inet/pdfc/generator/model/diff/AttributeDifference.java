package com.inet.pdfc.generator.model.diff;

/**
 * A difference of one attribute, such as the font or the location, between an element of the first and of the
 * second document.
 *
 * @param <T> the type of the attribute's value
 */
public interface AttributeDifference<T> {

    /**
     * @return a readable text of this difference
     */
    public String getMessage();
}
