// Stand-in for the platform's data layer API: what names a database.
package com.e1c.g5rt.datalayer.database;

/**
 * What names a database for a provider.
 */
public interface IDatabaseConnectionInfo {
}
