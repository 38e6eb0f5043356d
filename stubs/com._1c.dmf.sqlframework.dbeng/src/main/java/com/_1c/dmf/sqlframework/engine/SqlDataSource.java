// Stand-in for the SQL framework: its data source over a JDBC one.
package com._1c.dmf.sqlframework.engine;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The framework's data source: it gives connections from a JDBC data source and hands a connection
 * found broken to an evicter. An SQLException comes out wrapped in an unchecked exception whose cause
 * it is.
 */
public final class SqlDataSource {
	private final DataSource dataSource;
	private final ISqlConnectionEvicter evicter;

	public SqlDataSource(DataSource dataSource, ISqlConnectionEvicter evicter) {
		this.dataSource = dataSource;
		this.evicter = evicter;
	}

	public Connection getConnection() {
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void evictConnection(Connection connection) {
		try {
			evicter.evictConnection(connection);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
