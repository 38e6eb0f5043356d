// Stand-in for the SQL framework: DbEng's column types.
package com._1c.dmf.sql.types.dbeng;

import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.types.CommonTypes.NamedType;

/**
 * DbEng's column types.
 */
public final class DbEngTypes {
	private DbEngTypes() {
	}

	public static NumericDbEngType numeric(int precision, int scale) {
		return new NumericDbEngType(precision, scale);
	}

	public static Datetime2DbEngType datetime2(int fractionalDigits) {
		return new Datetime2DbEngType(fractionalDigits);
	}

	public static TimeDbEngType time(int fractionalDigits) {
		return new TimeDbEngType(fractionalDigits);
	}

	public static SqlType date() {
		return new NamedType("date", null);
	}

	public static SqlType integer() {
		return new NamedType("integer", null);
	}

	public static SqlType image() {
		return new NamedType("image", null);
	}

	public static SqlType ntext() {
		return new NamedType("ntext", null);
	}

	public static SqlType nvarchar(int length) {
		return new NamedType("nvarchar", length);
	}

	public static SqlType binary(int length) {
		return new NamedType("binary", length);
	}

	public static SqlType varbinary(int length) {
		return new NamedType("varbinary", length);
	}
}
