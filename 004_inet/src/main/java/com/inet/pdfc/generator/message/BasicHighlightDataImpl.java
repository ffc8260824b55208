package com.inet.pdfc.generator.message;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;

import java.util.HashMap;
import java.util.List;

/**
 * basic data chleaned off all positional data
 * 
 *
 */
@JsonData
@InternalApi
public class BasicHighlightDataImpl implements HighlightData {

    private static final long serialVersionUID = -2653628220557974408L;

    private String type;

    /**
     * Keys are page numbers. A page without highlights has no entry.
     */
    private HashMap<Integer, List<Highlight>> first = new HashMap<>();

    private HashMap<Integer, List<Highlight>> second = new HashMap<>();

    private int newHeader;

    private int newFooter;

    /**
     * Fields keep their defaults (empty maps, zero header and footer) until the deserializer fills
     * them.
     */
    @SuppressWarnings("unused")
    private BasicHighlightDataImpl() {
        //required for serialization
    }

    /**
     * create new HighlightData with a type
     * 
     * @param type the base type
     */
    public BasicHighlightDataImpl(String type) {
        this.type = type;
    }

    /**
     * create instance with current filter
     * 
     * @param type current filter
     * @param hdi highlight data
     */
    protected BasicHighlightDataImpl(String type, BasicHighlightDataImpl hdi) {
        this.type = type;
        // The maps are shared, not copied, so changes made through either instance show in both.
        this.first = hdi.first;
        this.second = hdi.second;
        this.newFooter = hdi.newFooter;
        this.newHeader = hdi.newHeader;
    }

    public HashMap<Integer, List<Highlight>> getFirst() {
        return first;
    }

    /**
     * @return highlights of the second document per page
     */
    public HashMap<Integer, List<Highlight>> getSecond() {
        return second;
    }

    /**
     * @return new Header
     */
    public int getNewHeader() {
        return newHeader;
    }

    /**
     * @return new Footer
     */
    public int getNewFooter() {
        return newFooter;
    }

    @Override
    public List<Highlight> getPageHighlights(int pageNr, boolean first) {
        // Returns null, not an empty list, for a page with no entry.
        return (first ? this.first : second).get(pageNr);
    }

    @Override
    public String getFilterKey() {
        return type;
    }

    /**
     * Creates a copy with the same type that shares the highlight maps
     * 
     * @return the copy
     */
    public final BasicHighlightDataImpl createCopy() {
        return new BasicHighlightDataImpl(type, this);
    }

    @Override
    public ChunkType getType() {
        return ChunkType.highlight;
    }

}
