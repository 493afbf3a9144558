package gartetec.jdbc.hivebase;

import java.net.Socket;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import gartetec.jdbc.extensions.DDBulkLoad;

/**
 * The internal connection to one database, driven by BaseDriver and BaseConnection: it holds the
 * resolved properties, the error factory, the options and the link to the BaseConnection, and
 * the subclass does the database's own work.
 */
public abstract class ConnectionHolder {

	public boolean connected;
	/**
	 * A new holder starts closed and not connected.
	 */
	public boolean closed = true;
	/** 1 once the connection is closed and no longer usable. */
	public int status;
	public ConnectionProperties properties;
	public TransportFactory transportFactory;
	public ErrorFactory errorFactory;
	public ConnectionOptions options;
	public BaseConnection baseConnection;

	private static final int[] FORMAT_TYPES = {Types.VARCHAR, Types.NUMERIC, Types.VARBINARY, Types.DATE, Types.TIME,
		Types.TIMESTAMP, Types.LONGVARBINARY, Types.LONGVARCHAR, Types.BLOB, Types.CLOB, Types.BOOLEAN, Types.BIT,
		Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE,
		Types.DECIMAL, Types.CHAR, Types.BINARY, Types.NVARCHAR, Types.NCLOB, Types.SQLXML};

	/** The SQL type that values of the value-format code are sent as. */
	public static int forType(int format) {
		// The first listed type whose format matches is returned, so the order of FORMAT_TYPES
		// decides between types sharing a format: VARCHAR, being first, wins over CHAR and
		// LONGVARCHAR if they share one.
		for (int type : FORMAT_TYPES)
			if (TypeUtil.classFor(type) == format)
				return type;
		// A format that no listed type maps to is sent as JAVA_OBJECT.
		return Types.JAVA_OBJECT;
	}

	/** Stores the resolved properties; the driver passes the same set as the credentials. */
	public void initialize(ConnectionProperties properties, ConnectionProperties authentication) throws SQLException {
		this.properties = properties;
	}

	/** The schema to start in: the databaseName property. */
	public String getCurrentSchema() {
		// Null when databaseName is not set; the key is matched ignoring case.
		return properties.getProperty("databaseName");
	}

	/** The value for a type code that the subclass does not know: a general column value. */
	public BaseColumn createTypedObject(int type, ColumnDescriptor descriptor) {
		// Every type code reaching this gets the tinyint-holding ColumnValue, tagged with that
		// code.
		return new ColumnValue(baseConnection, type);
	}

	public ColumnValue createStringValue() {
		// Unlike createIntValue, the string value is built without the connection.
		return new StringValue();
	}

	public ColumnValue createIntValue() {
		return new IntegerValue(baseConnection);
	}

	/** Whether long character data may be handed out as a Clob. */
	public boolean isLobSupported() {
		// A subclass returning false makes getNClob reject LONGVARCHAR and LONGNVARCHAR parameters
		// with error 6008.
		return true;
	}

	protected abstract BaseDatabaseMetaData getHelper() throws SQLException;

	protected abstract StatementHolder createStatement(int resultSetType, int resultSetConcurrency) throws SQLException;

	protected abstract void registerProperties(PropertyRegistry registry);

	public abstract void connect() throws SQLException;

	public abstract void endTransaction() throws SQLException;

	protected abstract void beginTransaction() throws SQLException;

	protected abstract void checkOpen() throws SQLException;

	protected abstract void checkTransactionState() throws SQLException;

	protected abstract void releaseResources() throws SQLException;

	public abstract SqlTranslator createSqlTranslator() throws SQLException;

	public abstract DDBulkLoad createBulkLoad() throws SQLException;

	protected abstract int getTransactionModeValue() throws SQLException;

	protected abstract void checkTransactionMode(int transactionMode) throws SQLException;

	public abstract Socket getSocket();

	public abstract void applyProperties(Properties options) throws SQLException;

	public abstract String getNativeSql(String query) throws SQLException;

	public abstract void setClientProperty(String name, Object value) throws SQLException;

	protected abstract String[] getClientInfoNames();

	public abstract boolean supportsBatchExecution();

	protected abstract String getCatalogSeparator() throws SQLException;

	public abstract int getDefaultFetchSize();

	protected abstract boolean supportsResultSetType(int resultSetType);

	public abstract void applyOptions(ConnectionProperties properties, BaseConnection parent, ConnectionOptions options) throws SQLException;

	protected abstract void setCurrentSchema(String currentSchema) throws SQLException;

	protected abstract void setUserName(String userName) throws SQLException;

	protected abstract void setPassword(String password) throws SQLException;

	protected abstract void setDatabaseName(String databaseName) throws SQLException;

	public abstract boolean supportsAutoCommit();

	public abstract boolean isReadOnly();

	public abstract void clearWarnings() throws SQLException;

	protected abstract boolean isClosedInternal();

	public abstract boolean supportsSavepoints();

	public abstract boolean supportsNamedParameters();

	public abstract boolean isHadaptMode();

	protected abstract boolean supportsPreparedCache();

	protected abstract boolean supportsDataType(String typeName, String sql) throws SQLException;

	public abstract BaseSqlFactory createSqlFactory();

	public abstract String translateQuery(String query);
}
