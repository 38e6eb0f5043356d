// Stand-in for the SQL framework: DbEng's time type.
package com._1c.dmf.sql.types.dbeng;

import com._1c.dmf.sql.SqlType;

/**
 * time(fractionalDigits).
 */
public record TimeDbEngType(int fractionalDigits) implements SqlType {
}
