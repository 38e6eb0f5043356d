// Stand-in for the DbEng engine's JDBC driver: how a connection shares its database file.
package com.e1c.dbeng.jdbc;

/**
 * Access to a database file.
 */
public enum DbAccessMode {
	/** Other connections may open the file too. */
	SHARED,
	/** The connection keeps every other one out. */
	EXCLUSIVE
}
