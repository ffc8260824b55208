/*
 * Appends each saved key and value as a separately serialized record to one temporary file and
 * reads a record back from its start offset. Writes from several threads share one
 * LockedOutputStream, whose lock is taken on a thread's first write and released in getStartPos,
 * so a record's bytes stay together. finalize closes the stream and deletes the file.
 */
package com.inet.cache.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ConcurrentModificationException;
import java.util.concurrent.locks.ReentrantLock;

class HardDiskExternalDataWriter<K, V> extends ExternalDataWriter<K, V> {

	private File file;

	/**
	 * Output stream that locks on the first write of a thread until getStartPos() is called,
	 * so that each saved record is written in one piece.
	 */
	class LockedOutputStream extends FilterOutputStream {

		private final ReentrantLock lock = new ReentrantLock();

		private long lockStartPos;

		LockedOutputStream() throws IOException {
			super( new FileOutputStream( file ) );
		}

		@Override
		public void write( int b ) throws IOException {
			throw new IllegalStateException( "Not supported method call" );
		}

		@Override
		public void write( byte[] b, int off, int len ) throws IOException {
			if( !lock.isHeldByCurrentThread() ) {
				lock.lock();
				// The file length when the lock is first taken is the offset where this thread's
				// record begins.
				this.lockStartPos = file.length();
			}
			this.out.write( b, off, len );
		}

		long getStartPos() {
			long pos = this.lockStartPos;
			// Unlocks only if this thread holds the lock; it is taken once per record, so one
			// unlock frees it.
			if( lock.isHeldByCurrentThread() ) {
				lock.unlock();
			}
			return pos;
		}

	}

	private HardDiskExternalDataWriter<K, V>.LockedOutputStream los;

	HardDiskExternalDataWriter( File directory ) throws IllegalStateException {
		directory.mkdirs();
		try {
			this.file = File.createTempFile( "inet", ".data", directory );
			this.los = new LockedOutputStream();
		} catch( IOException ex ) {
			MemoryObserver.LOGGER.fatal( ex );
			throw new IllegalStateException( ex );
		}
	}

	@Override
	public ExternalData<K, V> save( K key, V value ) throws IOException {
		long end;
		long pos;
		try {
			// A new ObjectOutputStream per record writes its own stream header, so load can open
			// an ObjectInputStream at the record's offset; with the 64 KB buffer the lock is
			// usually taken on the flush.
			ObjectOutputStream oos = new ObjectOutputStream( new BufferedOutputStream( this.los, 64 * 1024 ) );
			oos.writeObject( key );
			oos.writeObject( value );
			oos.flush();
			// After flush the bytes are in the file, so end minus start is the record size; start
			// 1000 and end 1450 give 450.
			end = file.length();
		} finally {
			// Called in finally so the lock is released even when serialization fails.
			pos = this.los.getStartPos();
		}
		return new HardDiskExternalData<K, V>( this, pos, (int)(end - pos) );
	}

	void load( ExternalDataMapEntry<K, V> entry, long pos ) throws  ConcurrentModificationException  {
		Object keyLoaded, valueLoaded;
		try {
			InputStream fis = new FileInputStream( file );
			fis.skip( pos );
			ObjectInputStream ois = new ObjectInputStream( new BufferedInputStream( fis ) );
			keyLoaded = ois.readObject();
			valueLoaded = ois.readObject();
			ois.close();
		} catch (Exception ex) {
			ConcurrentModificationException cmex = new ConcurrentModificationException( ex.toString() );
			cmex.initCause( ex );
			throw cmex;
		}
		// A key other than the entry's key is reported as ConcurrentModificationException;
		// setValue also clears the entry's data handle.
		if(entry.getKey().equals( keyLoaded )) {
			entry.setValue( (V)valueLoaded );
			return;
		}
		throw new ConcurrentModificationException( String.valueOf( entry.getKey() ) );
	}

	@Override
	void finish() throws IOException {
		if(this.los != null) {
			this.los.close();
			this.los = null;
		}
	}

	@Override
	protected void finalize() {
		try {
			finish();
		} catch( IOException e ) {
			// ignore
		}
		if(this.file != null) {
			this.file.delete();
			this.file = null;
		}
	}

}
