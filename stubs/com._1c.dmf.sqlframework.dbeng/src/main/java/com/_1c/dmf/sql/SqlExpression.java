// Stand-in for the SQL framework: an SQL expression.
package com._1c.dmf.sql;

/**
 * An SQL expression.
 */
public interface SqlExpression {
}
