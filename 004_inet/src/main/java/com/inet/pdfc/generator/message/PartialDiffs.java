package com.inet.pdfc.generator.message;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.pdfc.generator.model.MutableDiffGroup;

import java.util.List;

/**
 * A part of the DiffGroups that can be transferred to the client.
 */
@JsonData
@InternalApi
public class PartialDiffs implements Chunk {

    private List<? extends MutableDiffGroup> list;

    /**
     * Tells the client whether this chunk ends the current step.
     */
    private boolean completed;

    //no argument constructor for JSON parsing/generation
    private PartialDiffs() {
        // serialization constructor
    }

    /**
     * create a new PartialDiffs Chunk
     * 
     * @param list diff groups
     * @param completed completed
     */
    public PartialDiffs(List<? extends MutableDiffGroup> list, boolean completed) {
        // The list is kept as given, so later changes by the caller show in this chunk.
        this.list = list;
        this.completed = completed;
    }

    /**
     * @return diff group list
     */
    public List<? extends MutableDiffGroup> getList() {
        return list;
    }

    /**
     * @return if step is completed, else false
     */
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public ChunkType getType() {
        return ChunkType.partialDiffs;
    }

}
