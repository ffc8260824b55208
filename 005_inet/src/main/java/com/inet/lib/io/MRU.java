package com.inet.lib.io;

import com.inet.lib.util.IOFunctions;

import java.io.File;
import java.util.ArrayList;

/**
 * A System for keeping the last recently used files. The maximum of entries can
 * be set. A new Entry will be pushed to the top; an entry that is already
 * found in this MRU is left where it is. The oldest entry will be deleted if
 * the max-size is exceeded, so you still get in the most recently used ones.
 * 
 * <p>
 * This MRU Implementation is NOT designed towards file related access.
 * See {@link com.inet.lib.io.FileMRU} for that.
 * </p>
 * It backs up it's results in an external file using all strings pushed to it
 * separated by newline. To allow this, this implementation requires Objects
 * pushed to it to be Strings. You can store other Objects by overriding
 * toString(Object) to create the String and fromString() to revert this process. 
 * 
 */
public class MRU {
  private File mrufile;
  private ArrayList entries;
  private int limit;
  
	/**
   * Create a MRU Object backed by the given File.
   * The File is where the content will be stored when all Entries are pushed out and written.
   *
   * @param mru A forced file to backup all entries.
   */
  public MRU( File mru ) { this( mru, -1 ); }
  
  /**
   * Create a MRU Object backed by the given File.
   *
   * @param mru A forced file to backup all entries.
   * @param count the maximum count of entries.
   */
  public MRU( File mru, int count ) {
	this.mrufile = mru;
	// A count below 1, including the -1 from the one-argument constructor, means a limit of 10.
	this.limit=count<1 ? 10 : count;
    this.entries = new ArrayList();
    // loadMRU calls the overridable fromString and pushEntry, so subclass overrides run before the
    // subclass's own fields are initialised.
    loadMRU();
    // Every instance registers its own hook, which keeps the instance reachable and writes its
    // file at VM shutdown.
    Runtime.getRuntime().addShutdownHook( new LocalShutdown() ); 
  }
  
	/**
	 * @return the current size of this MRU. Should be always less or equal to
	 *         the MaxSize.
	 */
	public int getSize(){
	    return entries.size();
	}
  
   /**
   * Returns The MRU entries in MRU order.
   * @return All entries currently in the MRU.
   */
  public Object[] getMRUEntries() {
		Object[] result = new Object[entries.size()];
		entries.toArray(result);
		return result;
  }
  
   /**
   * Adds a Object to the MRU. Simply appends towards top of stack, ignoring dups.
   * @param newentry The entry to add to the MRU.
   */
  public void pushEntry( Object newentry ) {
    // contains uses equals; an entry already present stays at its position rather than moving to
    // the top.
    if( !entries.contains(newentry) ) {
    	entries.add( 0, newentry );
			if(entries.size()>limit){
				// Only the oldest (last) entry is dropped, keeping the size at most limit.
				entries.remove(entries.size()-1);
			}
    }
  }

  /**
   * Returns a pushed entry and moves the next one from the push-object-stack.
   * This implementation simply will remove the top entry.
   * If this stack is empty, no File will be returned and no state change will occur.
   * @return the MRU top-entry.
   */
  public Object popEntry(){
 		if(!entries.isEmpty()){
			// Index 0 is always the most recent entry.
			return entries.remove( 0 );
		}else{
			return null;
		}
  }

  /**
   * Create an Object from a String stored in the File for MRU-backup.
   * Does nothing in this implementation and always returns the input.
   * Do easily achieve additional capabilities such as File or URL objects mapping to MRU Entries,
   * override this to reverse the process implemented by {@link #toString(Object)}.
   * 
   * @param line The line as stored by {@link #toString(Object)} from an earlier session.
   * @return the Object returned by this instance
   */
  protected Object fromString( String line ) { return line; }
  
  /**
   * Creates a String readable by fromString() returning the object interpreteable by
   * other instances of <code>MRU</code> decorators. For performance results,
   * no checks will be performed on it in this class, so be careful.
   * Does easily achieve additional capabilities such as File or URL objects mapping to MRU Entries:
   * Override fromString() to recreate and toString() to create Strings along your Objects.
   * 
   * @param entry The entry which will be transformed into a String to be saved by {@link #saveMRU()}.
   * @return the String for external storage.
   */
  protected String toString( Object entry ) { return (String)entry; }
  
  /**
   * Loads the entries from the external file backup.
   */
  private void loadMRU() {
    String[] lines = IOFunctions.loadList( mrufile );
	// Read bottom-up because pushEntry inserts at index 0: lines A, B, C are pushed as C, B, A and
	// end up as A, B, C, the same order as in the file.
	for(int i=lines.length-1; i>=0; i--){
		Object entry = fromString( lines[i] );
    // null results are skipped, so those lines vanish on the next save. The limit also applies, so
    // with limit 2 the lines A, B, C load as A, B and C is dropped.
    if( entry != null ) pushEntry( entry );
	}
  }
  
    /**
   * Saves all current entries into the external file backup.
   * This is usually done automatically on VM-shutdown. The VM-Shutdown-Hook gets
   * registred on instatiation of this class. If you were killed the VM certainly not
   * gracefully, you may be shure that you get the latest state of the MRU written
   * by manually calling this method.
   */
  public void saveMRU() {
    String[] lines = new String[entries.size()];
    for(int i=0;i<lines.length;i++) {
      // Written in MRU order, so the first line is the most recent, which loadMRU relies on.
      lines[i] = toString( entries.get(i) );
    }
    IOFunctions.saveList( mrufile, lines );
  }
  
  private class LocalShutdown extends Thread {
    @Override
    public void run() {
      saveMRU();
    }
  }
}
