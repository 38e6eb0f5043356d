/*
 * Translates primitive type mirrors into what the embedded database engine needs: typed SQL
 * constants, source-level constants, Java column value classes, SQL column types and a collation
 * name. Each method switches on the mirror's nature and throws IllegalArgumentException for a
 * nature it has no case for, so the set of supported natures differs between methods. The class
 * holds no mutable state and is used through the single shared INSTANCE.
 */
package com.e1c.g5rt.datalayer.dbeng.internal;

import com._1c.dmf.source.SourceExpression;
import com._1c.dmf.source.expression.SourceExpressions;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.types.CommonTypes;
import com._1c.dmf.sql.types.dbeng.Datetime2DbEngType;
import com._1c.dmf.sql.types.dbeng.DbEngTypes;
import com._1c.dmf.sql.types.dbeng.NumericDbEngType;
import com._1c.dmf.sql.types.dbeng.TimeDbEngType;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeMirror;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.datalayer.database.IDBMSSpecificConversionsProvider;
import com.e1c.g5rt.utils.common.G5Preconditions;

import java.math.BigDecimal;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public final class DbEngSpecificConversionsProvider implements IDBMSSpecificConversionsProvider
{
    /**
     * Together with DEFAULT_SCALE this gives every decimal constant the type numeric(18,5), which
     * leaves 13 digits before the point and 5 after it.
     */
    private static final int DEFAULT_PRECISION = 18;
    private static final int DEFAULT_SCALE = 5;

    /**
     * INSTANCE is created before the static fields declared below it are initialized, so the
     * constructor must not read them.
     */
    public static final DbEngSpecificConversionsProvider INSTANCE = new DbEngSpecificConversionsProvider();

    private static final NumericDbEngType DEFAULT_NUMERIC_DBENG_TYPE =
        DbEngTypes.numeric(DEFAULT_PRECISION, DEFAULT_SCALE);

    /**
     * Shared by getConstantExpression and getDbColumnType, so date-time constants and date-time
     * columns get the same SQL type.
     */
    private static final Datetime2DbEngType DATETIME2_DBENG_TYPE = DbEngTypes.datetime2(3);

    private static final TimeDbEngType TIME_DBENG_TYPE = DbEngTypes.time(3);

    /**
     * Returned for case-insensitive columns by getCollationName.
     */
    private static final SqlIdentifier NOCASE_COLLATION = SqlIdentifier.name("NOCASE");

    private DbEngSpecificConversionsProvider()
    {
    }

    /**
     * Wraps the value in a SQL constant whose engine type follows the nature; the value is passed
     * through unchanged except for binary data.
     */
    @Override
    public SqlExpression getConstantExpression(PrimitiveTypeMirror type, Object value)
    {
        switch (type.getNature())
        {
            case Null:
                return SqlExpressions.nullConstant();
            case Decimal:
                return SqlExpressions.constant(DEFAULT_NUMERIC_DBENG_TYPE, value);
            case LocalDate:
                return SqlExpressions.constant(DbEngTypes.date(), value);
            case LocalTime:
                return SqlExpressions.constant(TIME_DBENG_TYPE, value);
            case LocalDateTime:
                return SqlExpressions.constant(DATETIME2_DBENG_TYPE, value);
            case String:
                return SqlExpressions.constant(CommonTypes.string(), value);
            case Binary:
                // The value must be a ByteString here; any other object fails the cast with
                // ClassCastException, and the constant receives the raw byte array.
                return SqlExpressions.constant(DbEngTypes.image(), ((ByteString)value).asUnsafeByteArray());
            case Integer:
                return SqlExpressions.constant(DbEngTypes.integer(), value);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Builds an untyped source constant, so unlike getConstantExpression it needs no engine type
     * and also accepts Boolean values.
     */
    @Override
    public SourceExpression getConstantSourceExpression(PrimitiveTypeMirror type, Object value)
    {
        switch (type.getNature())
        {
            case Null:
                return SourceExpressions.null_();
            case Decimal:
                return SourceExpressions.constant(value);
            case LocalDate:
                return SourceExpressions.constant(value);
            case LocalTime:
                return SourceExpressions.constant(value);
            case LocalDateTime:
                return SourceExpressions.constant(value);
            case String:
                return SourceExpressions.constant(value);
            case Binary:
                return SourceExpressions.constant(((ByteString)value).asUnsafeByteArray());
            case Integer:
            // Integer and Boolean values share one branch because both become plain constants.
            case Boolean:
                return SourceExpressions.constant(value);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Gives the Java class used for column values; byte[] for binary matches the arrays unwrapped
     * from ByteString in the constant methods.
     */
    @Override
    public Class<?> getColumnClass(PrimitiveTypeMirror type)
    {
        switch (type.getNature())
        {
            case Decimal:
                return BigDecimal.class;
            case LocalDate:
                return LocalDate.class;
            case LocalTime:
                return LocalTime.class;
            case LocalDateTime:
                return LocalDateTime.class;
            case String:
                return String.class;
            case Binary:
                return byte[].class;
            case Integer:
                return Integer.class;
            case Boolean:
                return Boolean.class;
            case Long:
                return Long.class;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Chooses the column type from the nature and the length limits; only the binary branch reads
     * fixedLength.
     */
    @Override
    public SqlType getDbColumnType(PrimitiveTypeMirror type, boolean fixedLength, Integer maxStringLength,
        Integer integerPartLength, Integer fractionalPartLength, Integer binaryLength, Boolean caseSensitive)
    {
        switch (type.getNature())
        {
            case Decimal:
                // Both lengths are checked before the sum below, which would otherwise fail on
                // unboxing a null.
                G5Preconditions.checkArgumentNotNull(fractionalPartLength);
                G5Preconditions.checkArgumentNotNull(integerPartLength);
                // For 10 integer and 2 fractional digits the type is numeric(12,2); with 0
                // fractional digits it is numeric(10,0).
                if (fractionalPartLength != 0)
                {
                    int precision = integerPartLength + fractionalPartLength;

                    return DbEngTypes.numeric(precision, fractionalPartLength);
                }
                else
                {
                    return DbEngTypes.numeric(integerPartLength, 0);
                }
            case LocalDate:
                return DbEngTypes.date();
            case LocalTime:
                return TIME_DBENG_TYPE;
            case LocalDateTime:
                return DATETIME2_DBENG_TYPE;
            case String:
                // A null or zero limit means unbounded text, so ntext is used; a limit of 50 gives
                // nvarchar(50).
                if (!(maxStringLength == null || maxStringLength == 0))
                {
                    return DbEngTypes.nvarchar(maxStringLength);
                }
                else
                {
                    return DbEngTypes.ntext();
                }
            case Binary:
                // For a length of 16 the type is binary(16) when fixedLength is set and
                // varbinary(16) otherwise; a null or zero length gives image.
                if (!(binaryLength == null || binaryLength == 0))
                {
                    return fixedLength ? DbEngTypes.binary(binaryLength) : DbEngTypes.varbinary(binaryLength);
                }
                else
                {
                    return DbEngTypes.image();
                }
            case Integer:
                return DbEngTypes.integer();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The DBMS version does not affect the result; case-sensitive columns get null instead of a
     * collation name.
     */
    @Override
    public SqlIdentifier getCollationName(IDbmsVersion version, boolean caseSensitive)
    {
        if (caseSensitive)
        {
            return null;
        }

        return NOCASE_COLLATION;
    }
}
