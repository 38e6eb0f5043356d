// Stand-in for the DbEng engine's JDBC driver: a connection to one database file.
package com.e1c.dbeng.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection that can keep other connections out of its database file.
 */
public interface IDbeng8Connection extends Connection {
	/**
	 * Sets how the connection shares its database file.
	 *
	 * @param accessMode the access mode.
	 * @throws SQLException if the mode can't be set.
	 */
	void setAccessMode(DbAccessMode accessMode) throws SQLException;
}
