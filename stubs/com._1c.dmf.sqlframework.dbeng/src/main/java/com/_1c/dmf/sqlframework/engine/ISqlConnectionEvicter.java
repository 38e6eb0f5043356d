// Stand-in for the SQL framework: what takes back a connection found broken.
package com._1c.dmf.sqlframework.engine;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Takes back a connection that its user found broken, so that it is not used again.
 */
public interface ISqlConnectionEvicter {
	void evictConnection(Connection connection) throws SQLException;
}
