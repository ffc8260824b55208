package com.inet.lib.io;

import java.io.File;
import java.io.IOException;

/**
 * Provides you with a decorator to MRU which will do on-the-fly
 * String-to-File conversion to spare all that work on your part.
 * 
 */
public class FileMRU extends MRU {
  /**
   * Create a FileMRU Object backed by the given File.
   *
   * @param mru - a forced file to backup all entries.
   */
  public FileMRU( File mru ) { super( mru ); }
  
  /**
   * Create a FileMRU Object backed by the given File.
   *
   * @param mru - a forced file to backup all entries.
   * @param count - how many entries at most to retain
   */
  public FileMRU( File mru, int count ) {super( mru, count );}

  /**
   * @return A File array with all retained entries in MRU order.
   */
  public File[] getFiles() {
    Object[] entries = getMRUEntries();
    File[] result = new File[entries.length];
    // The copy checks each element's type; it succeeds because pushEntry admits only File entries.
    System.arraycopy(entries, 0, result, 0, result.length);
    return result;
  }

  /** Allow overloading from parent to avoid unwanted casts */
  public void pushEntry( File newentry ) { super.pushEntry( newentry ); }
  
  /** pushes a file based entry to this MRU. Only File entries are accepted,
   *  anything else is rejected with an IllegalArgumentException. */
  @Override
  public void pushEntry( Object newentry ) {
    // null is rejected too, since instanceof is false for null.
    if (!(newentry instanceof File) ) {
      throw new IllegalArgumentException(); // we only handle files...
    }
    super.pushEntry( newentry );
  }
  
  /** @return The recently pushed file or NULL if all is empty. */
  public File popFile() { return (File)popEntry(); }

  @Override
  protected Object fromString( String line ) {
   // Runs during construction through MRU.loadMRU; a path that no longer names an existing regular
   // file returns null and is dropped.
   File result = new File( line );
   if( !result.isFile() ) return null;
   return result;
  }
  
  @Override
  protected String toString( Object entry ) {
    File file = (File)entry;
    try {
      // Saved as the canonical path; if that fails the path is written as given.
      return file.getCanonicalPath();
    } 
    catch( IOException ex ) {
      return file.getPath();
    }
  }
}
