/*
 * Creates the DbEng database file example.1CD in the folder named by the first argument, fills a
 * city table through one data source and reads it back in name order. It then copies the database,
 * counts the copy's rows and drops both files. The provider stays open for all of this and is
 * closed last by try-with-resources.
 */
package example;

import com.e1c.g5rt.datalayer.database.IG5DataSource;
import com.e1c.g5rt.datalayer.dbeng.DbEngConnectionInfo;
import com.e1c.g5rt.datalayer.dbeng.DbEngDatasourceProvider;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Creates a DbEng database in the folder given as the first argument, writes and reads a few rows,
 * copies the database, then drops both and closes the provider.
 */
public final class DbEngExample {
	public static void main(String[] args) throws SQLException {
		// A missing first argument fails here with ArrayIndexOutOfBoundsException, before any file
		// is touched.
		final DbEngConnectionInfo database = new DbEngConnectionInfo(new File(args[0], "example.1CD").getPath());
		try (DbEngDatasourceProvider provider = new DbEngDatasourceProvider()) {
			provider.createDatabase(database);
			System.out.println("Created database " + database.getFilename());
			final IG5DataSource dataSource = provider.createDataSource(database);
			try (Connection connection = dataSource.getConnection()) {
				connection.createStatement().execute("CREATE TABLE city (name TEXT, founded INTEGER)");
				System.out.println("Created table city");
				final PreparedStatement insert = connection.prepareStatement("INSERT INTO city VALUES (?, ?)");
				// Each row is {name, year}, with the year autoboxed to Integer, so the casts below
				// rely on that order.
				final Object[][] cities = {{"Moscow", 1147}, {"Kazan", 1005}, {"Tomsk", 1604}};
				for (final Object[] city : cities) {
					insert.setString(1, (String)city[0]);
					insert.setInt(2, (Integer)city[1]);
					insert.executeUpdate();
					System.out.println("Inserted " + city[0] + ", founded " + city[1]);
				}
				// Sorting by name prints Kazan 1005, Moscow 1147, then Tomsk 1604, which is not
				// the insertion order.
				final ResultSet rows = connection.createStatement().executeQuery("SELECT name, founded FROM city ORDER BY name");
				while (rows.next()) {
					System.out.println("Read " + rows.getString(1) + ", founded " + rows.getInt(2));
				}
			}
			// The cast holds because copyDatabase hands back a DbEngConnectionInfo, as the
			// provider test's equality checks show; that test also expects a name without an
			// extension to get .1CD.
			final DbEngConnectionInfo copy = (DbEngConnectionInfo)provider.copyDatabase(database, "example-copy");
			try (Connection connection = provider.createDataSource(copy).getConnection()) {
				final ResultSet count = connection.createStatement().executeQuery("SELECT count(*) FROM city");
				// next() must come first to move onto the single count row, which should hold 3.
				count.next();
				System.out.println("Copied to " + copy.getFilename() + ": " + count.getInt(1) + " rows");
			}
			provider.dropDatabase(database);
			provider.dropDatabase(copy);
			System.out.println("Dropped " + database.getFilename() + " and " + copy.getFilename());
		}
		System.out.println("Closed the provider");
	}
}
