/*
 * Creates database writers for one connection factory and table; each create call gives a new
 * writer with its own cache ID.
 */
package com.inet.cache.internal;

import com.inet.cache.ConnectionFactory;

import java.net.InetAddress;
import java.sql.SQLException;

import javax.annotation.Nonnull;

public class DatabaseExternalDataWriterFactory<K, V> extends ExternalDataWriterFactory<K, V> {

	/**
	 * Hash of the local host address, tagging this host's rows; if the lookup fails, the class
	 * cannot load because the error is rethrown as NoClassDefFoundError.
	 */
	static final int HOST_ID;

	static {
		try {
			HOST_ID = InetAddress.getLocalHost().hashCode();
		} catch( Throwable e ) {
			e.printStackTrace();
			throw new NoClassDefFoundError( e.toString());
		}
	}

	private final ConnectionFactory connectionFactory;
	private final String table;

	public DatabaseExternalDataWriterFactory( ConnectionFactory connectionFactory, String table ) {
		this.connectionFactory = connectionFactory;
		this.table = table;
	}

	@Override
	public @Nonnull ExternalDataWriter<K, V> create() throws SQLException {
		return new DatabaseExternalDataWriter<K, V>( this.connectionFactory, this.table );
	}

}
