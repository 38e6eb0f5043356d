/*
 * Builds and caches one connection pool bundle per DbEng database file and hands out data sources
 * drawn from it. Each bundle is a GenericObjectPool of PoolableConnection over a
 * DbEngConnectionFactory, wrapped into a PoolingDataSource and G5DataSource, plus a migration data
 * source sharing the same pool. Bundles live in a concurrent map keyed by DbEngConnectionInfo:
 * they are built lazily on the first request and are removed and closed by
 * closeDataSourceInternal, dropDatabaseInternal or closeInternal. Every entry point first
 * normalizes its connection info through getDbEngDatabaseConnectionInfo, and database creation
 * reuses the same get-or-create path with the create flag set.
 */
package com.e1c.g5rt.datalayer.dbeng;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.sqlframework.dbeng.DbEngDataSourceFactory;
import com._1c.dmf.sqlframework.engine.ISqlConnectionEvicter;
import com.e1c.g5rt.datalayer.database.ClosableDatasourceProvider;
import com.e1c.g5rt.datalayer.database.DatabaseConnectionException;
import com.e1c.g5rt.datalayer.database.G5DataSource;
import com.e1c.g5rt.datalayer.database.IDBMSSpecificConversionsProvider;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IG5DataSource;
import com.e1c.g5rt.datalayer.database.StringDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.dbeng.internal.DbEngMigrationRawDataSource;
import com.e1c.g5rt.datalayer.dbeng.internal.DbEngSpecificConversionsProvider;
import com.e1c.g5rt.utils.common.io.FileUtils;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.dbcp2.DelegatingConnection;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Провайдер соединения к БД СУБД DbEng (фреймворк).
 *
 * @implNote Реализация соединения с БД основана на пулах соединений. При этом создание соединений с БД выполняется из
 * двух частей: Dbeng8Driver и SQLFramework. При этом SQLFramework использует физические соединения Dbeng8Driver.
 * Также SQLFramework учитывает только закрытые соединения. Поэтому если сделать пул поверх Dbeng8Driver, то можно
 * добиться его совместной работы с SQLFramework.
 */
public class DbEngDatasourceProvider extends ClosableDatasourceProvider {
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DbEngDatasourceProvider.class);

	/**
	 * Таймаут в неактивном состоянии для соединения с БД по умолчанию, в миллисекундах.
	 */
	private static final long DEFAULT_IDLE_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

	/**
	 * Таймаут в неактивном состоянии для соединения с БД.
	 *
	 * @implNote Важно понимать, что если уменьшать этот параметр, то пул соединений меньше сможет выполнять свою
	 * функцию.
	 * 
	 */
	private final long idleTimeout; 
	
	/*
	 * Пул соединений.
	 */
	private final ConcurrentMap<DbEngConnectionInfo, ConnectionProviderItems> connectionPools = new ConcurrentHashMap<>();
	
	/**
	 * Get-or-create without the create flag, so the factory only opens the file through
	 * openConnection.
	 */
	private ConnectionProviderItems getProviderItems(final DbEngConnectionInfo connectionInfo) {
		return getProviderItems(connectionInfo, false);
	}
	
	/**
	 * With createDatabase set, fails if a bundle is already registered for this key or the file
	 * already exists, and otherwise opens one connection at once so the file is created before the
	 * bundle is published.
	 */
	private ConnectionProviderItems getProviderItems(final DbEngConnectionInfo connectionInfo, final boolean createDatabase) {
		ConnectionProviderItems providerItems = connectionPools.get(connectionInfo); 
		if (providerItems == null) {
			final PoolableConnectionFactory connectionFactory = new PoolableConnectionFactory(new DbEngConnectionFactory(connectionInfo.getFilename(), createDatabase), null);
			final GenericObjectPool<PoolableConnection> pool = new GenericObjectPool<>(connectionFactory, createPoolConfig());
			// The factory needs the pool reference so that closed pooled connections return to
			// this pool; it must be set before addObject or any borrow.
			connectionFactory.setPool(pool);
			if (createDatabase) {
				// Checked before any connection is opened; the unused pool is closed so it does
				// not linger.
				if (new File(connectionInfo.getFilename()).isFile()) {
					pool.close();
					throw new DatabaseConnectionException(DatabaseConnectionException.DatabaseExceptionCause.DATABASE_ALREADY_EXISTS, connectionInfo.getFilename());
				}
				try {
					// Makes the factory run createDatabase once, creating the file and leaving
					// that connection idle in the pool.
					pool.addObject();	
				} catch (Exception e) {
					pool.close();
					throw new DatabaseConnectionException(DatabaseConnectionException.DatabaseExceptionCause.DATABASE_CONNECTION_PROBLEM, e);
				}
			}
			providerItems = new ConnectionProviderItems(pool);
			// Two threads may build a bundle for the same key at the same time; putIfAbsent keeps
			// the first, and the thread that lost closes its own pool and uses the stored one.
			connectionPools.putIfAbsent(connectionInfo, providerItems);
			final ConnectionProviderItems checkResult = connectionPools.get(connectionInfo);
			if (checkResult != providerItems) {
				providerItems.connectionPool.close();
				providerItems = checkResult;
			}
		} else if (createDatabase) {
			// A registered bundle means this database was already opened or created through this
			// provider.
			throw new DatabaseConnectionException(DatabaseConnectionException.DatabaseExceptionCause.DATABASE_ALREADY_EXISTS);
		}
		return providerItems;
	}
	

	/**
	 * Создает конфигурацию для пула соединений.
	 * 
	 * @return the configuration.
	 */
	private GenericObjectPoolConfig<PoolableConnection> createPoolConfig() { 
		// Borrowing waits at most 21 s when the pool is exhausted; the resulting timeout is what
		// processException recognizes by message. Every 30 s the evictor drops connections idle
		// longer than idleTimeout.
		final GenericObjectPoolConfig<PoolableConnection> config = new GenericObjectPoolConfig<>();
		config.setMaxWaitMillis(21_000);
		config.setTimeBetweenEvictionRunsMillis(TimeUnit.SECONDS.toMillis(30));
		config.setMinEvictableIdleTimeMillis(idleTimeout);
		config.setJmxEnabled(false);
		return config;
	}

	/**
	 * Create provider.
	 * 
	 */
	public DbEngDatasourceProvider() { 
		// Default idle timeout of 5 minutes, that is 300000 ms.
		this(DEFAULT_IDLE_TIMEOUT);
	}

	/**
	 * Create provider.
	 * @param idleTimeout the idle timeout.
	 */
	public DbEngDatasourceProvider(final long idleTimeout) {
		this.idleTimeout = idleTimeout;
		// Loading the driver here makes a missing driver fail at construction with
		// DRIVER_INITIALIZATION_PROBLEM rather than on first use.
		loadJDBCDriver();
	}

	@Override
	protected void closeInternal() {
		for (final ConnectionProviderItems providerItems : connectionPools.values()) {
			providerItems.close();
		}
		connectionPools.clear();
	}

	@Override
	protected IG5DataSource createDataSourceInternal(IDatabaseConnectionInfo connectionInfo)
			throws DatabaseConnectionException {
		return getProviderItems(getDbEngDatabaseConnectionInfo(connectionInfo)).g5DataSource; 
	}

	@Override
	protected void closeDataSourceInternal(IDatabaseConnectionInfo connectionInfo) { 
		// Removed from the map before closing, so a later request builds a fresh pool instead of
		// getting a closed one.
		final ConnectionProviderItems providerItems = connectionPools.remove(getDbEngDatabaseConnectionInfo(connectionInfo));
		if (providerItems != null) {
			providerItems.close();
		}
	}

	@Override
	protected IG5DataSource createMigrationDataSourceInternal(IDatabaseConnectionInfo connectionInfo) {
		// Uses the same pool as the regular data source, only through the migration wrapper.
		return getProviderItems(getDbEngDatabaseConnectionInfo(connectionInfo)).g5MigrationDataSource; 
	}

	@Override
	public IDBMSSpecificConversionsProvider getDatabaseSpecificConversionsProvider() {
		return DbEngSpecificConversionsProvider.INSTANCE;
	}

	@Override
	protected void createDatabaseInternal(IDatabaseConnectionInfo connectionInfo) throws DatabaseConnectionException {
		// The bundle is discarded here; the call only registers the pool holding the freshly
		// created connection.
		getProviderItems(getDbEngDatabaseConnectionInfo(connectionInfo), true);
	}

	@Override
	protected void dropDatabaseInternal(IDatabaseConnectionInfo connectionInfo) { 
		final DbEngConnectionInfo dbengConnectionInfo = getDbEngDatabaseConnectionInfo(connectionInfo);
		// The pool is closed first so its connections release the files before deletion.
		closeDataSourceInternal(dbengConnectionInfo);
		deleteDbIfExists(dbengConnectionInfo.getFilename());
		LOGGER.debug("Dropped db {}", dbengConnectionInfo.getFilename());
	}

	/**
	 * Strips a case-insensitive jdbc:dbeng8: prefix, e.g. "JDBC:DBENG8:/data/a.1cd" gives
	 * "/data/a.1cd"; any other string is taken whole as the file name. Other info types throw
	 * IllegalArgumentException.
	 */
	private static DbEngConnectionInfo getDbEngDatabaseConnectionInfo(IDatabaseConnectionInfo connectionInfo) {
		if (connectionInfo instanceof DbEngConnectionInfo) {
			return (DbEngConnectionInfo)connectionInfo;
		} else if (connectionInfo instanceof StringDatabaseConnectionInfo) {
			String connectionString = ((StringDatabaseConnectionInfo)connectionInfo).getConnectionString();
			String connectionStringLowerCase = connectionString.toLowerCase(); 
			if (connectionStringLowerCase.startsWith("jdbc:dbeng8:")) {
				return new DbEngConnectionInfo(connectionString.substring("jdbc:dbeng8:".length()));
			} else {
				return new DbEngConnectionInfo(connectionString);
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public boolean accept(IDatabaseConnectionInfo connectionInfo) {
		if (connectionInfo instanceof DbEngConnectionInfo) {
			return true;
		} else if (connectionInfo instanceof StringDatabaseConnectionInfo) {
			String connectionStringLowerCase = ((StringDatabaseConnectionInfo)connectionInfo).getConnectionString().toLowerCase();
			if (connectionStringLowerCase.startsWith("jdbc:dbeng8:")) {
				return true;
			} else if (!connectionStringLowerCase.startsWith("jdbc:") && connectionStringLowerCase.endsWith(".1cd")) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected IDatabaseConnectionInfo copyDatabaseInternal(
			IDatabaseConnectionInfo sourceConnectionInfo,
			String newDatabaseName) {
		DbEngConnectionInfo sourceDbEngInfo = getDbEngDatabaseConnectionInfo(sourceConnectionInfo);
		// Case-insensitive suffix check: "copy" becomes "copy.1CD", while "copy.1cd" is left
		// unchanged.
		if (!newDatabaseName.toUpperCase().endsWith(".1CD")) {
			newDatabaseName += ".1CD";
		}
		DbEngConnectionInfo connectionInfo = sourceDbEngInfo.withDatabaseName(newDatabaseName);
		File templateFile = new File(sourceDbEngInfo.getFilename());
		try {
			// The source file is copied as is, so the copy starts with the template's contents.
			FileUtils.copyFile(templateFile, new File(connectionInfo.getFilename()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return connectionInfo;
	}

	@Override
	public DatabaseType getDatabaseType() {
		return DatabaseType.DBENG8;
	}

	private static void deleteDbIfExists(final String filename) {
		// Made absolute so getParentFile is not null for a bare name such as "base.1CD".
		final File file =  new File(filename).getAbsoluteFile();
		final String name = Files.getNameWithoutExtension(file.getName());
		// The database's own file and its companion files, whose names are the base name followed by a
		// dot, are deleted; other databases whose names begin alike are not.
		final File[] files = file.getParentFile().listFiles(dbFile -> dbFile.getName().startsWith(name + "."));
		// listFiles returns null when the directory cannot be listed, in which case nothing is
		// deleted.
		if (files == null) {
			return;
		}
		for (final File dbFile: files) {
			deleteFile(dbFile);
		}
	}
	
	private static void deleteFile(final File file) {
		if (file.exists()) {
			// Up to 3 attempts, each failed one followed by a 200 ms pause, give a file a chance to
			// be released after its pool closes.
			for (int attemptsLeft = 3; attemptsLeft > 0; attemptsLeft--) {
				if (file.delete()) {
					return;
				}
				try {
					Thread.sleep(200);
				} catch (final InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			// Reached after the third failed delete, about 600 ms after the first attempt.
			throw new IllegalStateException("failed to delete db file: " + file.getAbsolutePath());
		}
	}
	
	/**
	 * Загрузить драйвер работы с DbEng.
	 * 
	 * @implNote выполняется из конструктора, 
	 * то есть с момента создания объекта уже доступна 
	 * загрузка драйвера DbEng.
	 */
	private static void loadJDBCDriver() {
		try {
			Class.forName("com.e1c.dbeng.jdbc.Dbeng8Driver");
		} catch (ClassNotFoundException e) {
			LOGGER.error("DbEng driver initialization error");
			throw new DatabaseConnectionException(DatabaseConnectionException.DatabaseExceptionCause.DRIVER_INITIALIZATION_PROBLEM, e);
		}
	}

	@Override
	protected void processException(Exception exception) {
		// Only an SQLException cause is translated: error code 1 becomes DATABASE_DOES_NOT_EXIST,
		// and the pool's borrow timeout becomes DATABASE_CONNECTION_PROBLEM. Anything else returns
		// without throwing.
		if (exception.getCause() instanceof SQLException) {
			SQLException cause = (SQLException)exception.getCause();
			if (cause.getErrorCode() == 1) {
				throw new DatabaseConnectionException(DatabaseConnectionException.DatabaseExceptionCause.DATABASE_DOES_NOT_EXIST, exception);
			} else if (cause.getMessage().contains("Timeout waiting for idle object")) {
				throw new DatabaseConnectionException(DatabaseConnectionException.DatabaseExceptionCause.DATABASE_CONNECTION_PROBLEM, exception);
			}
		}
	}
	
	/**
	 * Группировка вспомогательных сущностей, связанных с пулами соединений к БД DbEng.
	 */
	private final class ConnectionProviderItems implements ISqlConnectionEvicter {
		/*
		 * Пул коннектов к БД.
		 */
		private final GenericObjectPool<PoolableConnection> connectionPool;
		/*
		 * Датасорс (провайдер соединения).
		 */
		private final IG5DataSource g5DataSource;
		/*
		 * Cпециальный провайдер соединения с БД
		 * для режима миграции.
		 */
		private final IG5DataSource g5MigrationDataSource;
		/*
		 * Исходное соединение с БД, созданное на основе
		 * пула соединений. По сути возвращает соединения
		 * из пула.
		 */
		private final PoolingDataSource<PoolableConnection> dataSource;
		/*
		 * Сырой источник данных для реализации миграционного
		 * источника.
		 */
		private final DbEngMigrationRawDataSource migrationDataSource;
		
		/**
		 * Allowing access to the underlying connection lets evictConnection unwrap the delegate.
		 * The bundle itself is the evicter for the regular data source, while the migration raw
		 * data source evicts its own connections.
		 */
		private ConnectionProviderItems(GenericObjectPool<PoolableConnection> connectionPool) {
			this.connectionPool = connectionPool;
			dataSource = new PoolingDataSource<>(connectionPool);
			dataSource.setAccessToUnderlyingConnectionAllowed(true);
			g5DataSource = new G5DataSource(DbEngDatasourceProvider.this, DbEngDataSourceFactory.create(dataSource, true, this));
			migrationDataSource = new DbEngMigrationRawDataSource(connectionPool);
			g5MigrationDataSource = new G5DataSource(DbEngDatasourceProvider.this, DbEngDataSourceFactory.create(migrationDataSource, true, migrationDataSource));
		}

		/**
		 * Data sources are closed before the pool they draw from; any failure is rethrown
		 * unchecked.
		 */
		public void close() {							
			try {
				dataSource.close();
				migrationDataSource.close();
				connectionPool.close();
			} catch (final Exception error) {
				throw new RuntimeException(error);
			}
		}

		@Override
		public void evictConnection(final Connection connection) throws SQLException {
			try {
				final Connection innerConnection = ((DelegatingConnection<?>) connection).getDelegate();
				if (innerConnection instanceof PoolableConnection) { 
					connectionPool.invalidateObject((PoolableConnection) innerConnection);
				}  else {
					connection.close();
				}
			} catch (final SQLException e) {
				throw e;
			} catch (final Exception x) {
				throw new SQLException(x);
			}			
		}
	}
}
