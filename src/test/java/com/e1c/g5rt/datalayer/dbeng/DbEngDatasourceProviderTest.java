/*
 * Tests DbEngDatasourceProvider on database files in a per-test temporary folder. Each test makes
 * files and tables through small helpers, then checks one provider operation against what is on
 * disk or read back over JDBC. One provider per test instance is shared by the helpers and closed
 * after every test, even when a test has already closed it or its pools. Expected failures are
 * compared by the DatabaseExceptionCause of the thrown DatabaseConnectionException, not by its
 * message.
 */
package com.e1c.g5rt.datalayer.dbeng;

import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATABASE_ALREADY_EXISTS;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATABASE_CONNECTION_PROBLEM;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATABASE_DOES_NOT_EXIST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.source.expression.SourceExpressions;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.types.CommonTypes;
import com._1c.dmf.sql.types.dbeng.DbEngTypes;
import com.e1c.dbeng.jdbc.DbAccessMode;
import com.e1c.dbeng.jdbc.IDbeng8Connection;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeMirror;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeMirror.Nature;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.datalayer.database.DatabaseConnectionException;
import com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause;
import com.e1c.g5rt.datalayer.database.IDBMSSpecificConversionsProvider;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IG5DataSource;
import com.e1c.g5rt.datalayer.database.StringDatabaseConnectionInfo;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

class DbEngDatasourceProviderTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so tests can reuse names
	 * like a.1CD.
	 */
	@TempDir
	File folder;

	private final DbEngDatasourceProvider provider = new DbEngDatasourceProvider();

	/**
	 * This runs after closeClosesEveryPool too, which has already closed the provider, so a second
	 * close has to pass without an exception.
	 */
	@AfterEach
	void closeProvider() {
		provider.close();
	}

	/**
	 * Only builds connection info and creates no file; tests use it for missing databases and for
	 * expected values.
	 */
	private DbEngConnectionInfo database(String name) {
		return new DbEngConnectionInfo(new File(folder, name).getPath());
	}

	private DbEngConnectionInfo createDatabase(String name) {
		final DbEngConnectionInfo connectionInfo = database(name);
		provider.createDatabase(connectionInfo);
		return connectionInfo;
	}

	/**
	 * assertThrows fails the test if nothing is thrown or the exception has another type, so
	 * callers only compare the cause.
	 */
	private static DatabaseExceptionCause causeOf(Executable executable) {
		return assertThrows(DatabaseConnectionException.class, executable).getDatabaseExceptionCause();
	}

	/**
	 * Opens a new connection from the given source on each call, so it also shows whether that
	 * source can reach the file at the moment.
	 */
	private static List<String> readRows(IG5DataSource dataSource) throws SQLException {
		final List<String> names = new ArrayList<>();
		try (Connection connection = dataSource.getConnection();
				ResultSet rows = connection.createStatement().executeQuery("SELECT name FROM item ORDER BY name")) {
			while (rows.next()) {
				names.add(rows.getString(1));
			}
		}
		return names;
	}

	private static void execute(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	/**
	 * Creates the item table and inserts each name, then returns the same data source so later
	 * reads go through its pool; with no names the table stays empty.
	 */
	private IG5DataSource createItems(DbEngConnectionInfo connectionInfo, String... names) throws SQLException {
		final IG5DataSource dataSource = provider.createDataSource(connectionInfo);
		try (Connection connection = dataSource.getConnection()) {
			execute(connection, "CREATE TABLE item (name TEXT)");
			final PreparedStatement insert = connection.prepareStatement("INSERT INTO item (name) VALUES (?)");
			for (final String name : names) {
				insert.setString(1, name);
				insert.executeUpdate();
			}
		}
		return dataSource;
	}

	@Test
	void createDatabaseRefusesAnExistingOne() {
		final DbEngConnectionInfo connectionInfo = createDatabase("a.1CD");
		assertTrue(new File(connectionInfo.getFilename()).isFile());
		assertEquals(DATABASE_ALREADY_EXISTS, causeOf(() -> provider.createDatabase(connectionInfo)));
		// A second provider, which holds no pools of the first one, refuses too, so the refusal
		// comes from the existing file.
		try (DbEngDatasourceProvider other = new DbEngDatasourceProvider()) {
			assertEquals(DATABASE_ALREADY_EXISTS, causeOf(() -> other.createDatabase(connectionInfo)));
		}
		// The folder none does not exist, which is expected to be a connection problem rather than
		// a missing database.
		assertEquals(DATABASE_CONNECTION_PROBLEM, causeOf(() -> provider.createDatabase(database("none/a.1CD"))));
	}

	@Test
	void dataSourceReadsWhatItWrote() throws SQLException {
		final IG5DataSource dataSource = createItems(createDatabase("a.1CD"), "one", "two");
		assertEquals(List.of("one", "two"), readRows(dataSource));
		// Making a data source for a missing file does not fail; the failure is expected only when
		// a connection is asked for.
		final IG5DataSource missing = provider.createDataSource(database("missing.1CD"));
		assertEquals(DATABASE_DOES_NOT_EXIST, causeOf(missing::getConnection));
	}

	@Test
	void migrationConsumersShareOneExclusiveConnection() throws SQLException {
		final DbEngConnectionInfo connectionInfo = createDatabase("a.1CD");
		final IG5DataSource dataSource = createItems(connectionInfo, "one");
		final IG5DataSource migration = provider.createMigrationDataSource(connectionInfo);
		try (Connection first = migration.getConnection(); Connection second = migration.getConnection()) {
			// A temporary table lives in one physical connection only.
			execute(first, "CREATE TEMP TABLE shared (x)");
			execute(second, "SELECT x FROM shared");
			// The migration source holds the file in exclusive access, so the plain source can't
			// read it.
			assertThrows(SQLException.class, () -> readRows(dataSource));
			// With two consumers holding the shared connection, turning auto-commit off is
			// refused.
			assertTrue(assertThrows(SQLException.class, () -> second.setAutoCommit(false)).getMessage().contains("auto-commit"));
			assertTrue(assertThrows(SQLException.class, () -> ((IDbeng8Connection)first).setAccessMode(DbAccessMode.SHARED))
					.getMessage().contains("эксклюзивном"));
			// Closing second drops the consumer count from 2 to 1, so first may now leave
			// auto-commit.
			second.close();
			first.setAutoCommit(false);
			// A new consumer is refused while the shared connection is out of auto-commit; the
			// test expects that SQLException to arrive as the cause of an unchecked exception.
			assertTrue(assertThrows(RuntimeException.class, migration::getConnection).getCause().getMessage()
					.contains("ручного управления"));
			first.setAutoCommit(true);
		}
		// Closing the last consumer gave the connection back in shared access, so the plain source
		// can read again.
		assertEquals(List.of("one"), readRows(dataSource));
	}

	@Test
	void evictedConnectionIsDestroyed() throws SQLException {
		final DbEngConnectionInfo connectionInfo = createDatabase("a.1CD");
		// The same check runs for a plain source and a migration source.
		for (final IG5DataSource dataSource : List.of(provider.createDataSource(connectionInfo),
				provider.createMigrationDataSource(connectionInfo))) {
			final Connection broken = dataSource.getConnection();
			dataSource.evictConnection(broken);
			assertTrue(broken.isClosed());
			// Closing a connection that has already been evicted is expected to be harmless.
			broken.close();
			// The next connection has to work, so eviction must not leave the source without a
			// usable connection.
			try (Connection next = dataSource.getConnection()) {
				execute(next, "SELECT 1");
			}
		}
	}

	@Test
	void closeDataSourceClosesItsPool() throws SQLException {
		final DbEngConnectionInfo connectionInfo = createDatabase("a.1CD");
		final IG5DataSource dataSource = createItems(connectionInfo, "one");
		// Pools are found by connection info, and DbEngConnectionInfo compares by file name, so
		// the caller only needs the same file path.
		provider.closeDataSource(connectionInfo);
		assertThrows(IllegalStateException.class, dataSource::getConnection);
		// A new source for the same file works again, and the row written before closing is still
		// there.
		assertEquals(List.of("one"), readRows(provider.createDataSource(connectionInfo)));
	}

	@Test
	void copyDatabaseMakesAFileBesideTheSource() throws SQLException {
		final DbEngConnectionInfo connectionInfo = createDatabase("a.1CD");
		createItems(connectionInfo, "one");
		final IDatabaseConnectionInfo copy = provider.copyDatabase(connectionInfo, "copy");
		// A name without an extension gets .1CD, in the source's folder; equality compares the
		// exact path string.
		assertEquals(database("copy.1CD"), copy);
		assertEquals(List.of("one"), readRows(provider.createDataSource(copy)));
		// A name that already ends in .1cd, in any letter case, is kept as it is, without a second
		// extension.
		assertEquals(database("kept.1cd"), provider.copyDatabase(connectionInfo, "kept.1cd"));
	}

	@Test
	void dropDatabaseDeletesItsFilesAndNoOtherDatabase() throws Exception {
		final DbEngConnectionInfo connectionInfo = createDatabase("a.1CD");
		createItems(connectionInfo, "one");
		// A file named after the database with a suffix is expected to go with it on drop.
		final File companion = new File(folder, "a.1CD-journal");
		assertTrue(companion.createNewFile());
		// ab.1CD starts with the same letters as a.1CD, but it must survive, so the drop only
		// takes the database's own files.
		final DbEngConnectionInfo other = createDatabase("ab.1CD");
		provider.dropDatabase(connectionInfo);
		assertFalse(new File(connectionInfo.getFilename()).exists());
		assertFalse(companion.exists());
		assertTrue(new File(other.getFilename()).isFile());
		// After the drop, a data source can still be made, but its connections report a missing
		// database.
		assertEquals(DATABASE_DOES_NOT_EXIST, causeOf(provider.createDataSource(connectionInfo)::getConnection));
	}

	@Test
	void acceptsDbEngFilesAndTheirConnectionStrings() {
		final String path = database("A.1CD").getFilename();
		assertTrue(provider.accept(new DbEngConnectionInfo(path)));
		// The extension check ignores letter case: .1cd is accepted and .db is not.
		assertTrue(provider.accept(new StringDatabaseConnectionInfo(path.replace(".1CD", ".1cd"))));
		assertFalse(provider.accept(new StringDatabaseConnectionInfo(path.replace(".1CD", ".db"))));
		// An SQLite JDBC string is refused even though it names the same file.
		assertFalse(provider.accept(new StringDatabaseConnectionInfo("jdbc:sqlite:" + path)));
		assertFalse(provider.accept(new IDatabaseConnectionInfo() {
		}));
		// A jdbc:dbeng8: prefix in any letter case is stripped to the file path.
		provider.createDatabase(new StringDatabaseConnectionInfo("JDBC:DbEng8:" + path));
		assertTrue(new File(path).isFile());
		// The plain path and the prefixed string must give the very same data source object, so
		// the provider reuses one source per file.
		assertSame(provider.createDataSource(new StringDatabaseConnectionInfo(path)),
				provider.createDataSource(new StringDatabaseConnectionInfo("jdbc:dbeng8:" + path)));
		assertEquals(DatabaseType.DBENG8, provider.getDatabaseType());
	}

	/**
	 * PrimitiveTypeMirror has one method to implement, returning the nature, so a lambda is enough
	 * for these tests.
	 */
	private static PrimitiveTypeMirror type(Nature nature) {
		return () -> nature;
	}

	@Test
	void conversionsMapEachNatureTheyHandle() {
		final IDBMSSpecificConversionsProvider conversions = provider.getDatabaseSpecificConversionsProvider();
		final ByteString bytes = ByteString.copyFrom(new byte[] {1, 2});
		assertEquals(SqlExpressions.nullConstant(), conversions.getConstantExpression(type(Nature.Null), null));
		Map.of(Nature.Decimal, DbEngTypes.numeric(18, 5), Nature.LocalDate, DbEngTypes.date(), Nature.LocalTime,
				DbEngTypes.time(3), Nature.LocalDateTime, DbEngTypes.datetime2(3), Nature.String, CommonTypes.string(),
				Nature.Integer, DbEngTypes.integer()).forEach((nature, sqlType) -> assertEquals(
						SqlExpressions.constant(sqlType, "v"), conversions.getConstantExpression(type(nature), "v")));
		// The binary constant is the byte string's own array, not a copy.
		assertEquals(SqlExpressions.constant(DbEngTypes.image(), bytes.asUnsafeByteArray()),
				conversions.getConstantExpression(type(Nature.Binary), bytes));
		// Boolean has no constant SQL expression, though it does have a source constant and a
		// column class below.
		assertThrows(IllegalArgumentException.class, () -> conversions.getConstantExpression(type(Nature.Boolean), true));

		assertEquals(SourceExpressions.null_(), conversions.getConstantSourceExpression(type(Nature.Null), null));
		for (final Nature nature : List.of(Nature.Decimal, Nature.LocalDate, Nature.LocalTime, Nature.LocalDateTime,
				Nature.String, Nature.Integer, Nature.Boolean)) {
			assertEquals(SourceExpressions.constant("v"), conversions.getConstantSourceExpression(type(nature), "v"));
		}
		// The binary source constant is the byte string's own array, not a copy.
		assertSame(bytes.asUnsafeByteArray(), ((SourceExpressions.Constant)conversions
				.getConstantSourceExpression(type(Nature.Binary), bytes)).value());
		assertThrows(IllegalArgumentException.class, () -> conversions.getConstantSourceExpression(type(Nature.Long), 1L));

		Map.of(Nature.Decimal, BigDecimal.class, Nature.LocalDate, LocalDate.class, Nature.LocalTime, LocalTime.class,
				Nature.LocalDateTime, LocalDateTime.class, Nature.String, String.class, Nature.Binary, byte[].class,
				Nature.Integer, Integer.class, Nature.Boolean, Boolean.class, Nature.Long, Long.class)
				.forEach((nature, columnClass) -> assertEquals(columnClass, conversions.getColumnClass(type(nature))));
		assertThrows(IllegalArgumentException.class, () -> conversions.getColumnClass(type(Nature.Null)));

		// With true and null sizes, String falls back to ntext and Binary to image, so a null size
		// counts as no size.
		Map.of(Nature.LocalDate, DbEngTypes.date(), Nature.LocalTime, DbEngTypes.time(3), Nature.LocalDateTime,
				DbEngTypes.datetime2(3), Nature.String, DbEngTypes.ntext(), Nature.Binary, DbEngTypes.image(), Nature.Integer,
				DbEngTypes.integer()).forEach((nature, sqlType) -> assertEquals(sqlType,
						conversions.getDbColumnType(type(nature), true, null, null, null, null, null)));
		// The expected precision is the sum of the two sizes: 10 and 2 give numeric(12, 2), and 10
		// and 0 give numeric(10, 0).
		assertEquals(DbEngTypes.numeric(12, 2), conversions.getDbColumnType(type(Nature.Decimal), false, 0, 10, 2, 0, null));
		assertEquals(DbEngTypes.numeric(10, 0), conversions.getDbColumnType(type(Nature.Decimal), false, 0, 10, 0, 0, null));
		// true with length 10 gives nvarchar(10), while false with length 0 gives ntext.
		assertEquals(DbEngTypes.nvarchar(10), conversions.getDbColumnType(type(Nature.String), true, 10, 0, 0, 0, null));
		assertEquals(DbEngTypes.ntext(), conversions.getDbColumnType(type(Nature.String), false, 0, 0, 0, 0, null));
		// A binary length of 4 gives binary(4) with true and varbinary(4) with false; false with
		// length 0 gives image.
		assertEquals(DbEngTypes.binary(4), conversions.getDbColumnType(type(Nature.Binary), true, 0, 0, 0, 4, null));
		assertEquals(DbEngTypes.varbinary(4), conversions.getDbColumnType(type(Nature.Binary), false, 0, 0, 0, 4, null));
		assertEquals(DbEngTypes.image(), conversions.getDbColumnType(type(Nature.Binary), false, 0, 0, 0, 0, null));
		// Decimal with null sizes is refused, and so is Boolean, which has no column type at all.
		for (final Nature nature : List.of(Nature.Decimal, Nature.Boolean)) {
			assertThrows(IllegalArgumentException.class,
					() -> conversions.getDbColumnType(type(nature), false, null, null, null, null, null));
		}

		// A true flag gives no collation, and false gives NOCASE.
		assertNull(conversions.getCollationName(null, true));
		assertEquals(SqlIdentifier.name("NOCASE"), conversions.getCollationName(null, false));
	}

	@Test
	void closeClosesEveryPool() throws SQLException {
		final IG5DataSource first = provider.createDataSource(createDatabase("a.1CD"));
		final IG5DataSource second = provider.createMigrationDataSource(createDatabase("b.1CD"));
		// This connection is left open on purpose: closing the provider must close the pool even
		// while a migration consumer holds its exclusive connection.
		second.getConnection();
		provider.close();
		assertThrows(IllegalStateException.class, first::getConnection);
		assertThrows(IllegalStateException.class, second::getConnection);
	}
}
