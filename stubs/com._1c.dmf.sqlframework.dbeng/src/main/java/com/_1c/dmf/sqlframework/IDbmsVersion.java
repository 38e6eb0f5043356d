// Stand-in for the SQL framework: a database server's version.
package com._1c.dmf.sqlframework;

/**
 * The version of a database server.
 */
public interface IDbmsVersion {
}
