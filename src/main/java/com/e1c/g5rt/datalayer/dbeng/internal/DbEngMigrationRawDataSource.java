package com.e1c.g5rt.datalayer.dbeng.internal;

import com._1c.dmf.sqlframework.engine.ISqlConnectionEvicter;
import com.e1c.dbeng.jdbc.DbAccessMode;
import com.e1c.dbeng.jdbc.IDbeng8Connection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.DelegatingConnection;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * The raw data source behind the migration data source: every consumer that holds a connection from it at
 * the same time shares one physical connection, borrowed from the pool on first use and kept in exclusive
 * access until the last consumer closes.
 */
public final class DbEngMigrationRawDataSource implements DataSource, ISqlConnectionEvicter
{
    private final GenericObjectPool<PoolableConnection> connectionPool;

    /**
     * The shared physical connection, or null while no consumer holds it.
     */
    private PoolableConnection connection;

    /**
     * How many consumers hold the shared connection.
     */
    private int consumers;

    public DbEngMigrationRawDataSource(GenericObjectPool<PoolableConnection> connectionPool)
    {
        this.connectionPool = connectionPool;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException
    {
        // A consumer joins the shared connection only while it is in auto-commit, so no one is
        // drawn into another consumer's transaction.
        if (connection == null)
        {
            connection = borrowExclusive();
        }
        else if (!connection.getAutoCommit())
        {
            throw new SQLException(IMessageList.Messages.connection_using_in_not_auto_commit_mode());
        }
        // Counted only after the borrow succeeded, so a failed borrow leaves zero consumers.
        consumers++;
        return new SharedConnection(connection);
    }

    @Override
    public synchronized void evictConnection(Connection evicted) throws SQLException
    {
        // Only wrappers made by this source may be evicted; another Connection fails the cast.
        final PoolableConnection physical = ((SharedConnection)evicted).getDelegate();
        // A connection given back or evicted before is no longer this source's to evict.
        if (physical == connection)
        {
            // State is cleared before invalidating, so the source borrows anew even if
            // invalidation throws; wrappers still open on the old connection are then ignored by
            // release.
            connection = null;
            consumers = 0;
            try
            {
                // Destroyed, not returned, so it is never switched back to shared access.
                connectionPool.invalidateObject(physical);
            }
            catch (Exception e)
            {
                throw new SQLException(e);
            }
        }
    }

    /**
     * Gives back the shared connection if a consumer still holds it.
     *
     * @throws SQLException if it can't be switched back to shared access.
     */
    public synchronized void close() throws SQLException
    {
        if (connection != null)
        {
            giveBack();
        }
    }

    private PoolableConnection borrowExclusive() throws SQLException
    {
        final PoolableConnection borrowed;
        try
        {
            borrowed = connectionPool.borrowObject();
        }
        catch (SQLException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SQLException(e);
        }
        try
        {
            borrowed.unwrap(IDbeng8Connection.class).setAccessMode(DbAccessMode.EXCLUSIVE);
        }
        catch (SQLException e)
        {
            // Returned to the pool when exclusive access can't be taken, so this source holds
            // nothing.
            borrowed.close();
            throw e;
        }
        return borrowed;
    }

    private synchronized void release(PoolableConnection physical) throws SQLException
    {
        // The identity check comes first, so a stale wrapper never lowers the count.
        if (physical == connection && --consumers == 0)
        {
            giveBack();
        }
    }

    private void giveBack() throws SQLException
    {
        final PoolableConnection physical = connection;
        // Cleared before switching, so a failed switch still leaves the source ready to borrow;
        // the finally returns the connection to the pool either way.
        connection = null;
        consumers = 0;
        try
        {
            physical.unwrap(IDbeng8Connection.class).setAccessMode(DbAccessMode.SHARED);
        }
        finally
        {
            physical.close();
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public PrintWriter getLogWriter()
    {
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out)
    {
    }

    @Override
    public void setLoginTimeout(int seconds)
    {
    }

    @Override
    public int getLoginTimeout()
    {
        return 0;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        return false;
    }

    /**
     * One consumer's hold on the shared connection.
     */
    private final class SharedConnection extends DelegatingConnection<PoolableConnection>
        implements IDbeng8Connection
    {
        private SharedConnection(PoolableConnection physical)
        {
            super(physical);
            // Other consumers change the shared connection too, so its state is read from it every time.
            setCacheState(false);
        }

        @Override
        public void setAutoCommit(boolean autoCommit) throws SQLException
        {
            synchronized (DbEngMigrationRawDataSource.this)
            {
                // Manual commit is allowed only to a sole consumer; as getConnection refuses
                // newcomers meanwhile, auto-commit off means exactly one consumer.
                if (!autoCommit && consumers > 1)
                {
                    throw new SQLException(IMessageList.Messages.off_auto_commit_mode_error());
                }
                super.setAutoCommit(autoCommit);
            }
        }

        @Override
        public void setAccessMode(DbAccessMode accessMode) throws SQLException
        {
            // EXCLUSIVE is accepted without reaching the driver, as the shared connection already
            // holds it.
            if (accessMode != DbAccessMode.EXCLUSIVE)
            {
                throw new SQLException(IMessageList.Messages.connection_support_only_exclusive_mode());
            }
        }

        /**
         * Ends only this consumer's use of the shared connection.
         */
        @Override
        public void close() throws SQLException
        {
            // A repeated close does nothing, so one consumer is never counted out twice.
            if (!isClosedInternal())
            {
                setClosedInternal(true);
                release(getDelegate());
            }
        }
    }
}
