/*
 * Chooses the directory for hard disk cache files and refuses to build when the free space there
 * is known and below 1 GB; each create call makes a writer with its own temporary file in that
 * directory.
 */
package com.inet.cache.internal;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HardDiskExternalDataWriterFactory<K, V> extends ExternalDataWriterFactory<K, V> {

	private final File directory;

	public HardDiskExternalDataWriterFactory( @Nullable File directory ) {
		if(directory == null) {
			// Without a directory, a per-user folder under java.io.tmpdir is used, named
			// com.inet.cache- followed by the user name.
			String tempDirProp = System.getProperty( "java.io.tmpdir" );
			String user = System.getProperty( "user.name" );
			directory = new File( new File( tempDirProp ), "com.inet.cache-"+user );
		}
		this.directory = directory;
		long freeSpace = freeSpace( directory );
		if( freeSpace > 0 && freeSpace < 1024*1024*1024 ) {
			throw new IllegalStateException( "Not enough free disk space. 1GB is minimum for hard disk cache. Current free space is: "+freeSpace);
		}
	}

	/**
	 * Searches the next available file system to get the free space
	 * @param file the file path
	 * @return free space or 0 if not determinable
	 */
	private static long freeSpace( File file ) {
		long freeSpace = 0;
		// A path that does not exist yet reports 0 free space, so the loop moves to parents until
		// one reports a value; 0 for every path skips the check.
		while(file != null && (freeSpace = file.getFreeSpace()) == 0) {
			file = file.getParentFile();
		}
		return freeSpace;
	}

	@Override
	public @Nonnull ExternalDataWriter<K, V> create() throws IllegalStateException {
		return new HardDiskExternalDataWriter<K, V>( directory );
	}

}
