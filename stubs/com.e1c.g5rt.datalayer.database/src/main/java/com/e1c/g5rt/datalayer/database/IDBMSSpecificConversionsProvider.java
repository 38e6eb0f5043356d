// Stand-in for the platform's data layer API: how a database kind maps the platform's primitive types.
package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.source.SourceExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeMirror;

/**
 * Maps the platform's primitive types to the constants, column classes, column types and collations
 * of one kind of database.
 */
public interface IDBMSSpecificConversionsProvider {
	SqlExpression getConstantExpression(PrimitiveTypeMirror type, Object value);

	SourceExpression getConstantSourceExpression(PrimitiveTypeMirror type, Object value);

	Class<?> getColumnClass(PrimitiveTypeMirror type);

	SqlType getDbColumnType(PrimitiveTypeMirror type, boolean fixedLength, Integer maxStringLength,
			Integer integerPartLength, Integer fractionalPartLength, Integer binaryLength, Boolean caseSensitive);

	SqlIdentifier getCollationName(IDbmsVersion version, boolean caseSensitive);
}
