package com.inet.pdfc.generator.message;

/**
 * A piece of data that the data generation hands to its listeners and the client.
 */
public interface Chunk {

    /**
     * @return the type of this chunk
     */
    public ChunkType getType();
}
