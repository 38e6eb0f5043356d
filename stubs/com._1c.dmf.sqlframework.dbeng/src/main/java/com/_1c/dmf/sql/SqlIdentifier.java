// Stand-in for the SQL framework: an SQL name.
package com._1c.dmf.sql;

/**
 * An SQL identifier, such as a collation name.
 */
public record SqlIdentifier(String value) {
	public static SqlIdentifier name(String value) {
		return new SqlIdentifier(value);
	}
}
