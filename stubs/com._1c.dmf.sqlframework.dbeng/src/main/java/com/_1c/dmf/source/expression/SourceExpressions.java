// Stand-in for the SQL framework: makes expressions of the source language.
package com._1c.dmf.source.expression;

import com._1c.dmf.source.SourceExpression;

/**
 * Makes expressions of the source language.
 */
public final class SourceExpressions {
	private SourceExpressions() {
	}

	/**
	 * A constant; NULL holds null.
	 */
	public record Constant(Object value) implements SourceExpression {
	}

	public static SourceExpression null_() {
		return new Constant(null);
	}

	public static SourceExpression constant(Object value) {
		return new Constant(value);
	}
}
