// Stand-in for the SQL framework: the types that every database has.
package com._1c.dmf.sql.types;

import com._1c.dmf.sql.SqlType;

/**
 * The types that every database has.
 */
public final class CommonTypes {
	private CommonTypes() {
	}

	/**
	 * A type known by its name, with a length where it has one.
	 */
	public record NamedType(String name, Integer length) implements SqlType {
	}

	public static SqlType string() {
		return new NamedType("string", null);
	}
}
