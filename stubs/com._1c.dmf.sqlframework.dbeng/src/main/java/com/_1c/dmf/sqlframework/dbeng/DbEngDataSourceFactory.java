// Stand-in for the SQL framework: makes its data sources for DbEng.
package com._1c.dmf.sqlframework.dbeng;

import com._1c.dmf.sqlframework.engine.ISqlConnectionEvicter;
import com._1c.dmf.sqlframework.engine.SqlDataSource;

import javax.sql.DataSource;

/**
 * Makes the framework's data sources over DbEng JDBC data sources.
 */
public final class DbEngDataSourceFactory {
	private DbEngDataSourceFactory() {
	}

	/**
	 * @param dataSource the JDBC data source.
	 * @param pooled accepted for the framework's callers; the stand-in has no use for it.
	 * @param evicter takes back connections found broken.
	 * @return the framework's data source.
	 */
	public static SqlDataSource create(DataSource dataSource, boolean pooled, ISqlConnectionEvicter evicter) {
		return new SqlDataSource(dataSource, evicter);
	}
}
