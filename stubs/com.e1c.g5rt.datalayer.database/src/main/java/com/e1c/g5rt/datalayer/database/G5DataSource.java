// Stand-in for the platform's data layer API: a data source over the SQL framework's one.
package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.sqlframework.engine.SqlDataSource;

import java.sql.Connection;

/**
 * Hands on to the SQL framework's data source; a failure to get a connection goes to the provider's
 * {@link ClosableDatasourceProvider#processException(Exception)} first, and is then rethrown.
 */
public class G5DataSource implements IG5DataSource {
	private final ClosableDatasourceProvider provider;
	private final SqlDataSource dataSource;

	public G5DataSource(ClosableDatasourceProvider provider, SqlDataSource dataSource) {
		this.provider = provider;
		this.dataSource = dataSource;
	}

	@Override
	public Connection getConnection() {
		try {
			return dataSource.getConnection();
		} catch (RuntimeException e) {
			provider.processException(e);
			throw e;
		}
	}

	@Override
	public void evictConnection(Connection connection) {
		dataSource.evictConnection(connection);
	}
}
