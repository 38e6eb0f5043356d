// Stand-in for the platform's data layer API: a database named by a connection string.
package com.e1c.g5rt.datalayer.database;

/**
 * A database named by a connection string.
 */
public class StringDatabaseConnectionInfo implements IDatabaseConnectionInfo {
	private final String connectionString;

	public StringDatabaseConnectionInfo(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getConnectionString() {
		return connectionString;
	}
}
