// Stand-in for the DbEng engine's JDBC driver: settings for opening a database.
package com.e1c.dbeng.jdbc;

/**
 * Settings for {@link Dbeng8Driver#openOrCreateDatabase(String, Dbeng8Config)}. Locale and check-unique
 * have no SQLite counterpart and are only kept.
 */
public final class Dbeng8Config {
	boolean create;
	String locale;
	boolean checkUnique;

	public void setCreate(boolean create) {
		this.create = create;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setCheckUnique(boolean checkUnique) {
		this.checkUnique = checkUnique;
	}
}
