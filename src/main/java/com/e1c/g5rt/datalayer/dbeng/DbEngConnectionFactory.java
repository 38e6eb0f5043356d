package com.e1c.g5rt.datalayer.dbeng;

import com.e1c.dbeng.jdbc.DbAccessMode;
import com.e1c.dbeng.jdbc.Dbeng8Config;
import com.e1c.dbeng.jdbc.Dbeng8Driver;
import com.e1c.dbeng.jdbc.IDbeng8Connection;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.ConnectionFactory;

/**
 * Фабрика создания соединений с БД.
 * (вспомогательный класс для создания соединений
 * с конкретной БД, заданной именем файла).
 */
final class DbEngConnectionFactory implements ConnectionFactory {
	/**
	 * Файл БД, к которому создаются соединения.
	 */
	private final String fileName;
	/*
	 * Флаг, указывающий на то, что БД еще не создана
	 * на текущий момент
	 */
	private volatile boolean needCreateDatabase;

	/**
	 * Конструктор фабрики соединением с БД.
	 * 
	 * @param fileName - файл БД.
	 * @param needCreateDatabase - флаг, указывающий на необходимость
	 * при создании фабрики (и соответственно пула поверх фабрики)
	 * сразу выполнить создать БД в файле fileName.
	 */
	DbEngConnectionFactory(String fileName, boolean needCreateDatabase) {
		this.fileName = fileName;
		this.needCreateDatabase = needCreateDatabase;
	}

	@Override
	public Connection createConnection() throws SQLException {
		// Once a database has been created the flag stays false, so every later connection takes
		// the cheaper open path.
		if (needCreateDatabase) {
			return createDatabase();
		} else {
			return openConnection();
		}
	}

	/**
	 * Создать БД в файле fileName.
	 * 
	 * @implNote переопределяет флаг needCreateDatabase для 
	 * последующих открытий
	 * 
	 * @return - созданное соединение с БД.
	 * 
	 * @throws SQLException - в случае возникновения проблем 
	 * при создании соединения.
	 */
	private synchronized Connection createDatabase() throws SQLException {
		// БД могла быть уже создана другим потоком
		if (!needCreateDatabase) {
			// Another thread created the file while this one waited on the lock, so a second
			// creation is skipped and a plain open is used.
			return openConnection();
		}
		final Dbeng8Config dbeng8Config = new Dbeng8Config(); 
		// Creation settings apply only to the first connection; later opens use a config without
		// create or locale.
		dbeng8Config.setCreate(true); 
		dbeng8Config.setLocale("Ru_ru");
		dbeng8Config.setCheckUnique(true);
		final Connection connection = Dbeng8Driver.openOrCreateDatabase(fileName, dbeng8Config);
		// The creating connection goes into the pool, so it is switched to shared mode to let
		// other pooled connections open the same file.
		try {
			((IDbeng8Connection)connection).setAccessMode(DbAccessMode.SHARED);
		} catch (final SQLException x) {
			connection.close();
			throw x;
		}
		// Cleared only after the open succeeded, so a failed creation leaves the next call free to
		// try again.
		needCreateDatabase = false;
		return connection;
	}

	/**
	 * Создать соединение к БД, заданной файлом.
	 * 
	 * @return выполняет открытие соединения по
	 * ранее заданному имени файла.
	 * @throws SQLException в случае возникновения
	 * проблем при открытии соединения.
	 */
	private Connection openConnection() throws SQLException {
		// Check-unique must match the setting used on creation so that every pooled connection
		// behaves the same way.
		final Dbeng8Config config = new Dbeng8Config();
		config.setCheckUnique(true);
		return Dbeng8Driver.openOrCreateDatabase(fileName, config);
	}
}
