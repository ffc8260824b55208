package com.inet.lib.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * StreamConsumer -- a thread that reads an InputStream line by line and
 * collects its contents.
 * 
 */
public class StreamConsumer extends Thread {

	/** This is a possible type to the consumer: the error stream.*/
	public static final int TYPE_ERROR = 0;

	/** This is a possible type to the consumer: the standard output stream.*/
	public static final int TYPE_STANDARD_OUT = 1;
	
	private InputStream is;
	private int type;
	private StringBuffer sb = new StringBuffer();
	/**
	 * volatile so that callers polling isRunning from other threads see the reader thread's
	 * updates.
	 */
	private volatile boolean isRunning;
	
	/**
	 * Create a StreamConsumer backing up the given InputStream of the given type.
	 * The Name will be set to "StreamConsumer".
	 * @param is <code>InputStream</code> to be backed up. Must not be null.
	 * @param type type of stream
	 */
	public StreamConsumer(InputStream is, int type){
		this(is,type,"StreamConsumer");
	}
	
	/**
	 * Creates a StreamConsumer backing up the given InputStream of the given type and
	 * with a given name.
	 * @param is <code>InputStream</code> to be backed up. Must not be null.
	 * @param type type of stream
	 * @param name this thread's name.
	 * @throws IllegalArgumentException for null inputStream and wrong type.
	 */
	public StreamConsumer(InputStream is, int type, String name){
		super(name);
		if(is==null) throw new IllegalArgumentException("input stream may not be null");
		// Checked here so getType only ever returns one of the two constants.
		if(type!=TYPE_ERROR && type!=TYPE_STANDARD_OUT) throw new IllegalArgumentException("illegal stream type!");
		this.is   = is;
		this.type = type;
	}
	
	/**
	 * Listens on the stream for new Data.
	 */
	@Override
	public void run(){
    // Set inside run, so isRunning is still false between start() and the start of reading; a
    // caller polling right after start may see false.
    isRunning = true;
		try{
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
      // Reads until end of stream, decoding with the platform default charset.
      while((line=br.readLine()) != null){
        sb.append(line).append('\n');
      }
      isRunning = false;
		}catch(IOException ioe){
			// reading stops on a read error
		}finally {
      // Clears the flag on end of stream, a read error or a runtime exception alike.
      isRunning = false;
    }
	}
	
	/**
	 * Returns the type of Stream this instance is backing up.
	 * @return the type of stream backed up: either TYPE_ERROR or TYPE_STANDARD_OUT
	 */
	public int getType(){
		return type;
	}
	
	/**
	 * Returns the contents
	 * @return the contents listened so far since this thread was created or the last clear.
	 */
	public String getStreamContents(){
		// StringBuffer is synchronized, so this may be called while the thread is still appending.
		return sb.toString();
	}

	/**
	 * Clears all saved content in this stream handler.
	 */
	public void clearStreamContents(){
		// Clearing while the thread runs keeps the lines read afterwards.
		sb.setLength(0);
	}

	/**
	 * Returns whether the stream is still being read.
	 * @return true if the BufferedReader is running
	 */
	public boolean isRunning() {
	  return this.isRunning;
	}
}
