// Stand-in for the SQL framework: makes SQL expressions.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;

/**
 * Makes SQL expressions.
 */
public final class SqlExpressions {
	private SqlExpressions() {
	}

	/**
	 * A constant of a type; NULL has no type.
	 */
	public record Constant(SqlType type, Object value) implements SqlExpression {
	}

	public static SqlExpression nullConstant() {
		return new Constant(null, null);
	}

	public static SqlExpression constant(SqlType type, Object value) {
		return new Constant(type, value);
	}
}
