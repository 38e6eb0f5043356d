// Stand-in for the platform's data layer API: the base of database providers.
package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.common.DatabaseType;

/**
 * A provider of databases of one kind: each public operation hands on to the matching protected one.
 */
public abstract class ClosableDatasourceProvider implements AutoCloseable {
	public void createDatabase(IDatabaseConnectionInfo connectionInfo) {
		createDatabaseInternal(connectionInfo);
	}

	public void dropDatabase(IDatabaseConnectionInfo connectionInfo) {
		dropDatabaseInternal(connectionInfo);
	}

	/**
	 * @return what names the copy.
	 */
	public IDatabaseConnectionInfo copyDatabase(IDatabaseConnectionInfo sourceConnectionInfo, String newDatabaseName) {
		return copyDatabaseInternal(sourceConnectionInfo, newDatabaseName);
	}

	public IG5DataSource createDataSource(IDatabaseConnectionInfo connectionInfo) {
		return createDataSourceInternal(connectionInfo);
	}

	public IG5DataSource createMigrationDataSource(IDatabaseConnectionInfo connectionInfo) {
		return createMigrationDataSourceInternal(connectionInfo);
	}

	public void closeDataSource(IDatabaseConnectionInfo connectionInfo) {
		closeDataSourceInternal(connectionInfo);
	}

	@Override
	public void close() {
		closeInternal();
	}

	/**
	 * Sees a failure to get a connection before it is rethrown, and may throw a more telling one.
	 *
	 * @param exception the failure.
	 */
	protected void processException(Exception exception) {
	}

	public abstract IDBMSSpecificConversionsProvider getDatabaseSpecificConversionsProvider();

	public abstract boolean accept(IDatabaseConnectionInfo connectionInfo);

	public abstract DatabaseType getDatabaseType();

	protected abstract void createDatabaseInternal(IDatabaseConnectionInfo connectionInfo);

	protected abstract void dropDatabaseInternal(IDatabaseConnectionInfo connectionInfo);

	protected abstract IDatabaseConnectionInfo copyDatabaseInternal(IDatabaseConnectionInfo sourceConnectionInfo,
			String newDatabaseName);

	protected abstract IG5DataSource createDataSourceInternal(IDatabaseConnectionInfo connectionInfo);

	protected abstract IG5DataSource createMigrationDataSourceInternal(IDatabaseConnectionInfo connectionInfo);

	protected abstract void closeDataSourceInternal(IDatabaseConnectionInfo connectionInfo);

	protected abstract void closeInternal();
}
