// Stand-in for the SQL framework: a column or value type.
package com._1c.dmf.sql;

/**
 * An SQL type.
 */
public interface SqlType {
}
