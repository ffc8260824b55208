package com.inet.lib.io;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * This is a Filefilter which checks filename extensions.
 *  <br>
 * The filename can be auto-corrected to the first suffix.
 * 
 */
public class SuffixFilter extends FileFilter implements java.io.FileFilter{
  private String[] suffices;
  private String description;
  
  /**
   * Create an extension based Filefilter. A Suffix may have no '.' at the beginning, but you can use it if you want to.
   * The suffix is converted to lowercase.
   * @param suffix where to filter for
   * @param description the description of this filter.
   */
  public SuffixFilter( String suffix, String description ) {
    this( new String[] { suffix }, description );
  }
  
  /**
   * Create an extension based Filefilter for several suffices.
   * The suffices are converted to lowercase.
   * If you send two or more suffices, the first one will be used as default suffix!
   * @param suffices where to filter for
   * @param description the description of this filter.
   */
  public SuffixFilter( String[] suffices, String description ){
    super();
    this.description = description;
    this.suffices = new String[suffices.length];
    // Lowercased once here; each check lowercases the file name too, so matching ignores case.
    for( int i=0; i<suffices.length; i++ )
      this.suffices[i] = suffices[i].toLowerCase();
  }

  /**
   * Same as the array constructor; every element must be a String or a ClassCastException is
   * thrown.
   */
  public SuffixFilter(List suffices, String description) {
    this.description=description;
    this.suffices=new String[suffices.size()];
    int i=0;
    for(Iterator iter=suffices.iterator(); iter.hasNext();) {
      String suff=(String)iter.next();
      this.suffices[i]=suff.toLowerCase();
      i++;
    }
  }

  /**
   * Autocorrects the filename for right extension.
   * This function will add the (first) defined extension to a file, if the filename does not match
   * <i>any</i> of the extensions; it will simply <i>append</i> the first one to
   * <code>infile</code> and return it.
   * If you want to find an existing file you might want to use
   * {@link #locateFile(File)} instead.
   *  
   * @param infile input the infile to correct.
   * @return outfile a new file to correct.
   */
	public File correctFile(File infile){
		String fullpath = infile.getAbsolutePath();
		// Compared case-insensitively against the whole absolute path, not just the name.
		String name = fullpath.toLowerCase();
    for(int i=0;i<suffices.length;i++) {
      if( name.endsWith( suffices[i] ) ) return infile; // return the one we gave in
    }
    // An empty suffix list makes this throw ArrayIndexOutOfBoundsException.
    String suffix = suffices[0];
    if( !suffix.startsWith( "." ) ) {
    	// The dot is added only when missing: "/a/report" with "pdf" or with ".pdf" both become
    	// "/a/report.pdf". The result is absolute even for a relative infile.
    	fullpath = fullpath + ".";
    }
    return new File( fullpath + suffix );
  }

  /**
   * Locates the given file irrespective of the extension.
   * Sometimes we need a possibly existing filename without giving the exact extension.
   * This method will search this filters' extensions by appending to the searched filename.
   * See {@link #correctFile(File)} for the non-searching variant.
   *
   * @param f input the infile to correct.
   * @return outfile an existing or the given file to search for.
   */
  public File locateFile( File f ) {
	  if(f.exists()){ // exact name exists, no need to append an extension...
		  return f; // ... so end here.
	  }
	  // we did not find an exact file, so lookup the extended path...
	  String name = f.getAbsolutePath();
	  for(int i=0; i<suffices.length; i++){
		  // reset name
		  String fullPath = name;
			if( !suffices[i].startsWith( "." ) ) {
				fullPath = fullPath + ".";
			}
			fullPath = fullPath + suffices[i];
			File located = new File( fullPath );
			if( located.exists() ){
				return located;
			}
	  }
	  // we found nothing, so do not throw anything; client will handle this...
	  return f;
  }
  
  /** 
   * @param f the File to check; anything that is not a file is accepted
   * @return boolean true if this one is accepted, false if it does not match
   */
  @Override
  public boolean accept( File f ){
    // This one method serves both the Swing FileFilter and java.io.FileFilter; null is rejected.
    if( f == null ) return false;
    // Directories and paths that do not exist are accepted, which lets a chooser still list
    // folders.
    if( !f.isFile() ) return true;
    String name = f.getName().toLowerCase();
	// A plain endsWith on the lowercased name.
	for(int i=0;i<suffices.length; i++){
      if(name.endsWith(suffices[i])) return true;
    }
    return false;
  }
  
  /** 
   * @return String used for Swing's Filefilter.
   */
  @Override
  public String getDescription(){
    return description;
  }
}
