package com.inet.pdfc.generator.message;

/**
 * The types of a {@link Chunk}.
 */
public enum ChunkType {
    /**
     * a {@link ProgressState}
     */
    progress,

    /**
     * an {@link ErrorData}
     */
    error,

    /**
     * a {@link PartialDiffs}
     */
    partialDiffs,

    /**
     * a {@link HighlightData}
     */
    highlight
}
