// Stand-in for the platform's data layer API: a failure to reach or make a database.
package com.e1c.g5rt.datalayer.database;

/**
 * A failure to reach or make a database, with its cause.
 */
public class DatabaseConnectionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Why a database could not be reached or made.
	 */
	public enum DatabaseExceptionCause {
		DATABASE_ALREADY_EXISTS, DATABASE_DOES_NOT_EXIST, DATABASE_CONNECTION_PROBLEM, DRIVER_INITIALIZATION_PROBLEM
	}

	private final DatabaseExceptionCause databaseExceptionCause;

	public DatabaseConnectionException(DatabaseExceptionCause databaseExceptionCause) {
		this(databaseExceptionCause, databaseExceptionCause.name(), null);
	}

	public DatabaseConnectionException(DatabaseExceptionCause databaseExceptionCause, String message) {
		this(databaseExceptionCause, databaseExceptionCause + ": " + message, null);
	}

	public DatabaseConnectionException(DatabaseExceptionCause databaseExceptionCause, Throwable cause) {
		this(databaseExceptionCause, databaseExceptionCause.name(), cause);
	}

	private DatabaseConnectionException(DatabaseExceptionCause databaseExceptionCause, String message, Throwable cause) {
		super(message, cause);
		this.databaseExceptionCause = databaseExceptionCause;
	}

	public DatabaseExceptionCause getDatabaseExceptionCause() {
		return databaseExceptionCause;
	}
}
