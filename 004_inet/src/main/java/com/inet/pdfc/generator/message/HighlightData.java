package com.inet.pdfc.generator.message;

import java.util.List;

/**
 * The highlights of the pages of both documents for one filter.
 */
public interface HighlightData extends Chunk {

    /**
     * Returns the highlights of a page.
     *
     * @param pageNr the page number
     * @param first true for the first document, false for the second
     * @return the highlights of the page
     */
    public List<Highlight> getPageHighlights( int pageNr, boolean first );

    /**
     * @return the key of the filter of these highlights
     */
    public String getFilterKey();
}
