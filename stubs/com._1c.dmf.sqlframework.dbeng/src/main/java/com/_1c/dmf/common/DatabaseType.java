// Stand-in for the SQL framework: the kinds of database.
package com._1c.dmf.common;

/**
 * A kind of database.
 */
public enum DatabaseType {
	DBENG8
}
