// Stand-in for the DbEng engine's JDBC driver: it hands on to SQLite, the database kept in exactly the file named.
package com.e1c.dbeng.jdbc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.sqlite.JDBC;

/**
 * Opens and creates DbEng databases.
 */
public final class Dbeng8Driver {
	private Dbeng8Driver() {
	}

	/**
	 * Opens the database in the file, or creates it when the config says so. A new database starts in
	 * exclusive access.
	 *
	 * @param fileName the database file.
	 * @param config the settings.
	 * @return the connection.
	 * @throws SQLException if the database can't be opened, with error code 1 when the file is missing
	 * and the config does not create it.
	 */
	public static IDbeng8Connection openOrCreateDatabase(String fileName, Dbeng8Config config) throws SQLException {
		if (!config.create && !new File(fileName).isFile()) {
			throw new SQLException("database does not exist: " + fileName, null, 1);
		}
		final Connection sqlite = JDBC.createConnection("jdbc:sqlite:" + fileName, new Properties());
		final IDbeng8Connection connection = (IDbeng8Connection) Proxy.newProxyInstance(
				IDbeng8Connection.class.getClassLoader(), new Class<?>[] {IDbeng8Connection.class},
				(proxy, method, args) -> {
					if (method.getName().equals("setAccessMode")) {
						setLockingMode(sqlite, (DbAccessMode) args[0]);
						return null;
					}
					try {
						return method.invoke(sqlite, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		if (config.create) {
			connection.setAccessMode(DbAccessMode.EXCLUSIVE);
		}
		return connection;
	}

	private static void setLockingMode(Connection sqlite, DbAccessMode accessMode) throws SQLException {
		try (Statement statement = sqlite.createStatement()) {
			// SQLite takes the new mode's lock on the next access: a write takes the exclusive lock and
			// keeps it, a read gives it back.
			if (accessMode == DbAccessMode.EXCLUSIVE) {
				statement.execute("PRAGMA locking_mode = EXCLUSIVE");
				statement.execute("BEGIN EXCLUSIVE");
				statement.execute("COMMIT");
			} else {
				statement.execute("PRAGMA locking_mode = NORMAL");
				statement.execute("SELECT count(*) FROM sqlite_master");
			}
		}
	}
}
