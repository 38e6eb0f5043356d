/**
 * Stand-in for the DbEng engine's JDBC driver: it hands on to SQLite (sqlite-jdbc), the database kept
 * in exactly the file named.
 */
module com.e1c.dbeng.jdbc {
	requires transitive java.sql;
	requires org.xerial.sqlitejdbc;

	exports com.e1c.dbeng.jdbc;
}
