package gartetec.jdbc.hive.hdpt;

import java.net.SocketException;
import java.sql.SQLException;

import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hive.network.NetworkConnection;
import gartetec.jdbc.hivebase.ErrorFactory;

public class ExecuteOperation extends HiveStatement
{
	public ExecuteOperation(final NetworkConnection networkConnection, final int resultSetType, final int resultSetConcurrency, final ErrorFactory errorFactory)
	{
		super(networkConnection, resultSetType, resultSetConcurrency, errorFactory);
	}

	@Override
	public boolean isStreaming()
	{
		return true;
	}

	@Override
	public void execute() throws SQLException
	{
		NetworkConnection conn;
		// The handle is taken from the current executor before the second connection is opened, so
		// the operation sent later refers to the existing session.
		final byte[] handle = ((HiveProtocolSession) this.executor).getSessionHandle();
		try
		{
			// The new connection reuses the socket timeout of the current one; if that cannot be
			// read, it falls back to 0.
			conn = new NetworkConnection(this.connection.properties, this.connection.transportFactory, this.errorFactory, (HiveImplConnection) this.connection,
					this.networkConnection.getSocket().getSoTimeout());
		}
		catch (final SocketException e)
		{
			conn = new NetworkConnection(this.connection.properties, this.connection.transportFactory, this.errorFactory, (HiveImplConnection) this.connection, 0);
		}
		final HiveProtocolSession session = new HiveProtocolSession(conn, this);
		try
		{
			session.sendLogin(this.networkConnection.connection.properties);
			// Error 7007 is raised when the new session does not accept the login.
			if (!session.loginAccepted())
				throw this.errorFactory.createException(7007);
			session.startSession();
			session.sendOperation(handle);
			session.readErrorStatus();
		}
		catch (final SQLException e)
		{
			throw e;
		}
		finally
		{
			// The auxiliary connection is closed whether or not the login, the operation or the
			// status read fails, and any SQLException is passed on unchanged.
			conn.close();
		}
	}
}
