// Stand-in for the platform's data layer API: a source of database connections.
package com.e1c.g5rt.datalayer.database;

import java.sql.Connection;

/**
 * A source of connections to one database.
 */
public interface IG5DataSource {
	Connection getConnection();

	/**
	 * Takes back a connection found broken, so that it is not used again.
	 *
	 * @param connection a connection from this source.
	 */
	void evictConnection(Connection connection);
}
