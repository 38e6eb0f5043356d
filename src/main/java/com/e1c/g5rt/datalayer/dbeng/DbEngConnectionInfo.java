package com.e1c.g5rt.datalayer.dbeng;

import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;

import java.io.File;

/**
 * Параметры соединения с БД DbEng, заданной файлом.
 * (по ним провайдер хранит пулы соединений, поэтому
 * равенство определяется именем файла).
 */
public final class DbEngConnectionInfo implements IDatabaseConnectionInfo {
	/**
	 * Файл БД.
	 */
	private final String filename;

	/**
	 * Конструктор параметров соединения с БД.
	 * 
	 * @param filename - файл БД.
	 */
	public DbEngConnectionInfo(String filename) {
		this.filename = filename;
	}

	/**
	 * @return файл БД.
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Параметры соединения с другой БД в той же папке.
	 * 
	 * @param databaseName - имя файла другой БД.
	 * @return параметры соединения с БД в файле databaseName
	 * рядом с файлом этой БД.
	 */
	public DbEngConnectionInfo withDatabaseName(String databaseName) {
		// With no folder in filename the parent is null and the result is databaseName alone;
		// "/data/a.1CD" with "b.1CD" gives "/data/b.1CD".
		return new DbEngConnectionInfo(new File(new File(filename).getParentFile(), databaseName).getPath());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares the path text as given, so two spellings of one file are different
		// keys.
		return obj instanceof DbEngConnectionInfo && filename.equals(((DbEngConnectionInfo)obj).filename);
	}

	@Override
	public int hashCode() {
		return filename.hashCode();
	}
}
