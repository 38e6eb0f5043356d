// Stand-in for the SQL framework: DbEng's datetime2 type.
package com._1c.dmf.sql.types.dbeng;

import com._1c.dmf.sql.SqlType;

/**
 * datetime2(fractionalDigits).
 */
public record Datetime2DbEngType(int fractionalDigits) implements SqlType {
}
