package com.inet.pdfc.generator.message;

import com.inet.annotations.InternalApi;
import com.inet.pdfc.textselection.TextInfoImpl;

import java.util.List;

/**
 * Base page data
 *
 */
@InternalApi
public interface PageData extends Chunk {

    /**
     * @return page index
     */
    public int getPageIndex();

    /**
     * @return true if first document, else false
     */
    public boolean isFirst();

    /**
     * @return width of page
     */
    public float getWidth();

    /**
     * @return height of page
     */
    public float getHeight();

    /**
     * Returns the basic text infos of the page
     * 
     * @return the text infos
     */
    public List<TextInfoImpl> getTextInfos();
}
