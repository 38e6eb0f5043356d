// Stand-in for the SQL framework: DbEng's numeric type.
package com._1c.dmf.sql.types.dbeng;

import com._1c.dmf.sql.SqlType;

/**
 * numeric(precision, scale).
 */
public record NumericDbEngType(int precision, int scale) implements SqlType {
}
