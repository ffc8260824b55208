package com.inet.pdfc.generator;

import com.inet.pdfc.generator.message.Chunk;

/**
 * Listener interface for a slow DataGenerator with DataChunks
 */
public interface DataGeneratorListener {

    /**
     * add a new Data to the execution state
     * 
     * @param chunk the data chunk to be added
     */
    public void addData(Chunk chunk);

}
