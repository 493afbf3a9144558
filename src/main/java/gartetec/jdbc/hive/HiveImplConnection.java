/*
 * Implements a JDBC connection to a Hive server along one of three branches, chosen by the
 * isHadaptServer and isImpalaServer flags that the constructor derives from toString(). connect()
 * opens a NetworkConnection and gets a statement whose executor becomes protocolHandler. It then
 * logs in with credentials, as anonymous or through a Kerberos token exchange, sets
 * networkChannel.version, starts the session and switches to the current schema. When no wire
 * protocol is forced, it runs HiveServer1 and HiveServer2 logins side by side and keeps the first
 * one accepted. createStatement picks each statement's executor from the same flags plus
 * serverProtocolVersion and networkChannel, so these must be set before any statement is made.
 * Most properties are read at the end of connect into fields used by metadata, transaction checks
 * and the SqlJoinRewriter behind translateQuery.
 */
package gartetec.jdbc.hive;

import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import gartetec.hiveutil.DecodeException;
import gartetec.hiveutil.GssContext;
import gartetec.hiveutil.GssContextFactory;
import gartetec.jdbc.extensions.DDBulkLoad;
import gartetec.jdbc.hive.hdpt.ExecuteOperation;
import gartetec.jdbc.hive.hdpt.HiveProtocolSession;
import gartetec.jdbc.hive.hiveServer1.HiveServer1Executor;
import gartetec.jdbc.hive.hiveServer1.ServerOneBinaryColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneBooleanColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneDoubleColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneFloatColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneIntColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneLongColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneShortColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneTextColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneTimestampColumn;
import gartetec.jdbc.hive.hiveServer2.BooleanValue;
import gartetec.jdbc.hive.hiveServer2.StringValue;
import gartetec.jdbc.hive.hiveServer2.LongValue;
import gartetec.jdbc.hive.hiveServer2.FloatValue;
import gartetec.jdbc.hive.hiveServer2.HiveResult;
import gartetec.jdbc.hive.hiveServer2.ShortValue;
import gartetec.jdbc.hive.hiveServer2.IntValue;
import gartetec.jdbc.hive.hiveServer2.DoubleValue;
import gartetec.jdbc.hive.hiveServer2.ByteValue;
import gartetec.jdbc.hive.hiveServer2.TimestampValue;
import gartetec.jdbc.hive.imp.SessionOpener;
import gartetec.jdbc.hive.network.NetworkConnection;
import gartetec.jdbc.hivebase.BaseColumn;
import gartetec.jdbc.hivebase.BaseConnection;
import gartetec.jdbc.hivebase.BaseDatabaseMetaData;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ConnectionHolder;
import gartetec.jdbc.hivebase.StatementHolder;
import gartetec.jdbc.hivebase.ConnectionOptions;
import gartetec.jdbc.hivebase.ConnectionProperties;
import gartetec.jdbc.hivebase.HiveBulkLoad;
import gartetec.jdbc.hivebase.HiveSessionHolder;
import gartetec.jdbc.hivebase.PropertyRegistry;
import gartetec.jdbc.hivebase.SqlTranslator;

public class HiveImplConnection extends ConnectionHolder
{
    private static String	   footprint	= "$Revision: #21 $";
    /**
     * Channel that createStatement binds every new statement and executor to; it is null until
     * connect assigns it.
     */
    public NetworkConnection   networkChannel;
    Statement                  statement;
    /**
     * Executor of the statement kept by connect, used for login, session start and schema
     * selection; it is null until a login path assigns it.
     */
    public AbstractHiveStatement protocolHandler;
    public HiveDatabaseMetaData	metaDataHelper;
	/**
	 * Holds Types.VARCHAR or Types.LONGVARCHAR, set from StringDescribeType in connect.
	 */
	int							stringDescribeType;
	SqlJoinRewriter				queryTranslator;
	/**
	 * 1 when TransactionMode is "ignore", otherwise 0; read by checkTransactionState and
	 * getTransactionModeValue.
	 */
	int							transactionMode;
	public boolean				useCurrentSchema;
	public String						currentSchema;
	boolean removeColumnQualifiers;
	boolean enableSqlParser;
	boolean isHadaptServer		= false;
	public boolean isImpalaServer	= false;
	public boolean useNativeCatalog	= false;
	/**
	 * Stays -1 unless applyOptions parses a defaultOrderByLimit property.
	 */
	public int defaultOrderByLimit = -1;
	public boolean nullBehaviorString;
	/**
	 * 1 selects HiveServer1Executor and 2 selects HiveResult in createStatement; connect sets it
	 * before creating each statement.
	 */
	public int serverProtocolVersion;
	public int defaultWireProtocol					= 1;
	public HiveMetaResultSet	openResultSet;
	public HiveMetaResultSet	fetchingResultSet;
	public BinaryDecoder       spareInput;		
	
	static final char[] HADAPT_MARKER = new char[] {'H', 'a', 'd', 'a', 'p', 't'};
	static final char[] IMPALA_MARKER = new char[] {'I', 'm', 'p', 'a', 'l', 'a'};
	static final char[] ANONYMOUS_USER = new char[] {'a', 'n', 'o', 'n', 'y', 'm', 'o', 'u', 's'};
	
	

	public HiveImplConnection()
	{
		super();
		
		// The server kind is fixed at construction by looking for the lower-cased marker in this
		// object's toString(), so registerProperties and connect both see the flags already set.
		String marker = new String(HADAPT_MARKER).toLowerCase();
		isHadaptServer = this.toString().indexOf(marker) != -1;
		
		marker = new String(IMPALA_MARKER).toLowerCase();
		isImpalaServer = this.toString().indexOf(marker) != -1;
	}

	/**
	 * These defaults stay in place unless connect reads the server's values on a protocol-2
	 * connection in the non-isHadaptServer branches.
	 */
	public  String   serverVersion  = "00.00.0000";
	public  String   productName    = "ApacheHive";
	
	@Override
	protected BaseDatabaseMetaData getHelper() throws SQLException 
	{
		return metaDataHelper;
	}

	@Override
	protected StatementHolder createStatement(int resultSetType, int resultSetConcurrency)  throws SQLException 
	{
		HiveStatement result;
		AbstractHiveStatement executor;
		
		// Each statement is paired with an executor: ExecuteOperation with HiveProtocolSession for
		// isHadaptServer, SessionOpener for isImpalaServer, and otherwise HiveServer1Executor or
		// HiveResult depending on serverProtocolVersion at the moment of the call.
		if( isHadaptServer )
		{
			result	= new ExecuteOperation(networkChannel, resultSetType, resultSetConcurrency, errorFactory);
			executor = new HiveProtocolSession(networkChannel, result);
		}
		else if( isImpalaServer )
		{
			result	= new HiveStatement(networkChannel, resultSetType, resultSetConcurrency, errorFactory);
			executor = new SessionOpener(networkChannel, result);
		}
		else
		{
			result	= new HiveStatement(networkChannel, resultSetType, resultSetConcurrency, errorFactory);
			
			if( 1 == serverProtocolVersion )
				executor	= new HiveServer1Executor(networkChannel, result);
			else
				executor	= new HiveResult(networkChannel, result);
		}
		
		result.setExecutor(executor);
		return result;
	}
	
	/**
	 * The value argument must be upper case, because only name's characters are upper-cased before
	 * comparing; "hiveServer2" matches "HIVESERVER2", but nothing matches a lower-case value
	 * unless it is identical. A null name returns false. The value is never null-checked and its
	 * length is read first.
	 */
	final boolean matchesIgnoreCase(String name, String value)
	{
		int valueLength = value.length();
		
		if( name == null )
			return false;
		
		if( name.length() != valueLength )
			return false;
		
		for( int nameLoc = 0; nameLoc < valueLength; ++nameLoc )
		{
			char name1Char = name.charAt(nameLoc);
			char name2Char = value.charAt(nameLoc);
			if( name1Char != name2Char && Character.toUpperCase(name1Char) != name2Char )
				return false;
		}
		
		return true;
	}
	
	@Override
	protected void registerProperties(PropertyRegistry registry) {
		// Registrations differ by server kind: only the isHadaptServer branch offers
		// authenticationMethod, only isImpalaServer gets a portNumber default of 21050 and
		// defaultOrderByLimit, and only the remaining branch offers WireProtocolVersion.
		registry.addProperty(
				"TransactionMode", "Specifies how the driver handles manual transactions.", "noTransactions",
				new String[] {"noTransactions", "ignore"}, false);

		/*
		 * parameters: name, description, default value, choices, required
		 */
		registry.addProperty(
				"StringDescribeType",
				"Specifies whether all string columns are described as VARCHAR or LONGVARCHAR.",
				"VARCHAR", new String[] {"VARCHAR", "LONGVARCHAR"}, false);

		String[] booleanChoices = {"true", "false"};
		registry
				.addProperty(
						"UseCurrentSchema",
						"Specifies whether results are restricted to the tables and views in the current schema if a DatabaseMetaData.getTables() or DatabaseMetaData.getColumns() method is called without specifying a schema.",
						"false", booleanChoices, false);
		registry
				.addProperty(
						"RemoveColumnQualifiers",
						"Specifies whether the driver removes 3-part column qualifiers and replaces them with alias.column qualifiers.",
						"false", booleanChoices, false);
		
		if( isHadaptServer )
		{
			registry
			.addProperty(
					"authenticationMethod",
					"Specifies the method of authentication to use when attempting a connection to the specified Hadapt server",
					"UserIDPassword", new String[] {"NoAuthentication", "UserIDPassword"}, false);
			registry.addProperty("portNumber", "Port number", "", null, true);
			registry.addProperty(	"useNativeCatalogFunctions", 
							"Specifies whether the driver should use native catalog functions (when possible) for support of DatabaseMetaData functions",
							"false", booleanChoices, false);
		}
		else if( isImpalaServer )
		{
			registry.addProperty("portNumber", "Port number", "21050", null, true);

			registry
			.addProperty(
					"defaultOrderByLimit",
					"Specifies the default value of the LIMIT clause to be specified to the server at connect time",
					"-1", null, false);
		}
		else
		{
			registry
			.addProperty(
					"WireProtocolVersion",
					"Indicates what protocol to use when attempting a connection to the specified Hive server.",
					"auto", new String[] {"auto", "HiveServer1", "HiveServer2"}, false);
			registry.addProperty("portNumber", "Port number", "", null, true);
			registry.addProperty(	"useNativeCatalogFunctions", 
									"Specifies whether the driver should use native catalog functions (when possible) for support of DatabaseMetaData functions",
									"false", booleanChoices, false);
		}
		
		registry.addProperty("user", "Login ID", "", null, false);
		registry.addProperty("password", "Login Password", "", null, false);
		registry.addProperty("databaseName", "Database name", "", null, false);
		registry.addProperty("serverName", "Server name", "", null, true);

		registry.addProperty("enableCancelTimeout", "Enable Cancel Timeout", "true", booleanChoices, false);

		registry.addProperty("loginTimeout", "Specifies the amount of time, in seconds, that the driver waits for a connection", "0", null, false);
		registry.addProperty("longDataCacheSize", "Specifies the maximum amount of memory, in kilobytes, the driver will use to buffer long data", "2048", null, false);
	}

	
	@Override
	public void connect() throws SQLException
	{
		super.connected	= true;
		
		// An absent WIREPROTOCOLVERSION gives null, which matchesIgnoreCase treats as no match, so
		// the auto-detect path is taken.
		String desiredVersion	= super.properties.getProperty("WIREPROTOCOLVERSION");
		String	authMethod	= super.properties.getProperty("AUTHENTICATIONMETHOD");
		boolean	kerberos	= authMethod != null && authMethod.equalsIgnoreCase("kerberos");
		
		if( isHadaptServer )
		{
			serverProtocolVersion = 2;
			
			networkChannel = new NetworkConnection(super.properties, super.transportFactory, errorFactory, this, -1);
			this.statement		= baseConnection.createStatement();
			HiveSessionHolder holder	= (HiveSessionHolder) this.statement;
			HiveStatement stmt	= (HiveStatement) holder.getHandle();
			this.protocolHandler = stmt.executor;
			
			// With NOAUTHENTICATION, the login still goes out, using the anonymous marker as both
			// the user and the password.
			if( matchesIgnoreCase(authMethod, "NOAUTHENTICATION")  )
			{
				super.properties.setUser(ANONYMOUS_USER);
				super.properties.setPassword(ANONYMOUS_USER);
			}
			
			this.protocolHandler.sendLogin(super.properties);
			
			// The login result is checked before the session starts; a rejected login fails with
			// 7007 and no session is opened.
			if( !this.protocolHandler.loginAccepted() )
			{
				throw errorFactory.createException(7007);
			}
			
			// The zero timeout is applied after login, so later reads are not cut short; a
			// SocketException here is ignored and the connect carries on.
			try {
				networkChannel.setTimeout(0);
			}
			catch (SocketException e) {
			}
			
			// Protocol-2 servers always get version 9. It is set before startSession() and before the
			// query translator is built, and both read it.
			this.networkChannel.version   = 9;
			this.protocolHandler.startSession();
			
			String schemaName	= super.getCurrentSchema();
			// A null or empty schema from the base class becomes "default", so useSchema always
			// receives a non-empty name.
			this.currentSchema	= null == schemaName || 0 == schemaName.length() ? "default" : schemaName;
			
			try
			{
				this.protocolHandler.useSchema(currentSchema);
			}
			catch( SQLException exception )
			{
				throw errorFactory.createException(7008, new String[] {this.currentSchema});
			}
		}
		else if( isImpalaServer )
		{
			serverProtocolVersion = 2;
			
			networkChannel = new NetworkConnection(super.properties, super.transportFactory, errorFactory, this, -1);
			this.statement		= baseConnection.createStatement();
			HiveSessionHolder holder	= (HiveSessionHolder) this.statement;
			HiveStatement stmt	= (HiveStatement) holder.getHandle();
			this.protocolHandler = stmt.executor;
			
			try {
				networkChannel.setTimeout(0);
			}
			catch (SocketException e) {
			}
			
			this.networkChannel.version   = 9;
			this.protocolHandler.startSession();
			
			String schemaName	= super.getCurrentSchema();
			this.currentSchema	= null == schemaName || 0 == schemaName.length() ? "default" : schemaName;
			
			try
			{
				this.protocolHandler.useSchema(currentSchema);
			}
			catch( SQLException exception )
			{
				throw errorFactory.createException(7008, new String[] {this.currentSchema});
			}
		}
		else
		{
			// 0 means auto-detect. Any value other than the two matched names, including "auto" or
			// null, leaves it at 0.
			int	protocolVersion	= 0;

			if( matchesIgnoreCase(desiredVersion, "HIVESERVER1") )
				protocolVersion = 1;
			else
			{
				if( matchesIgnoreCase(desiredVersion, "HIVESERVER2") )
					protocolVersion = 2;
				
				// Credentials are required for every non-Kerberos login except a forced
				// HiveServer1. A missing user or password fails with 6097 and SQLSTATE 08001, with
				// the missing item named as the argument.
				if( !kerberos )
				{
					char[] userChars	= super.properties.getUserChars();
					if( null == userChars || 0 == userChars.length )
					{
						String[]	args	= {"USER"};
						throw errorFactory.createException(6097, args, "08001");
					}

					char[] passwordChars	= super.properties.getPasswordChars();
					if( null == passwordChars || 0 == passwordChars.length )
					{
						String[]	args	= {"PASSWORD"};
						throw errorFactory.createException(6097, args, "08001");
					}
				}
			}
			
			if( 0 == protocolVersion )
			{
				// open a HiveServer1 and a HiveServer2 session and keep whichever one opens first
				int desiredSocketTimeout	= 100;
				// A login timeout of zero or less becomes Integer.MAX_VALUE / 5 (429496729), so
				// multiplying by 5 for the attempt count stays within int range.
				int	loginTimeout	= super.properties.getIntProperty("LOGINTIMEOUT");
				
				if( loginTimeout <= 0 )
					loginTimeout	= Integer.MAX_VALUE / 5;
				
				// serverProtocolVersion and networkChannel are set before each createStatement
				// call, because createStatement reads both to build the probe's executor: the
				// first probe gets HiveServer1Executor and the second gets HiveResult.
				serverProtocolVersion = 1;
				
				NetworkConnection tempChannelOne		= new NetworkConnection(super.properties, super.transportFactory, errorFactory, this, desiredSocketTimeout);
				networkChannel					= tempChannelOne;
				Statement            tempStatementOne	= baseConnection.createStatement();
				HiveSessionHolder statementHolderOne = (HiveSessionHolder) tempStatementOne;
				HiveStatement tempHandleOne				= (HiveStatement) statementHolderOne.getHandle();
				AbstractHiveStatement   tempProtocolHandlerOne	= tempHandleOne.executor;
				tempProtocolHandlerOne.sendLogin(super.properties);

				serverProtocolVersion = 2;
				
				NetworkConnection tempChannelTwo		= new NetworkConnection(super.properties, super.transportFactory, errorFactory, this, desiredSocketTimeout);
				networkChannel					= tempChannelTwo;
				Statement            tempStatementTwo	= baseConnection.createStatement();
				HiveSessionHolder statementHolderTwo = (HiveSessionHolder) tempStatementTwo;
				HiveStatement tempHandleTwo				= (HiveStatement) statementHolderTwo.getHandle();
				AbstractHiveStatement   tempProtocolHandlerTwo	= tempHandleTwo.executor;
				
				// Only the protocol-2 probe can use Kerberos. If the handshake throws, probe one's
				// statement and channel are closed before the exception is rethrown, and the
				// handshake itself closes probe two.
				if( kerberos )
				{
					try {
						performKerberosHandshake(tempChannelTwo, (HiveResult) tempProtocolHandlerTwo, tempStatementTwo);
					} catch (SQLException e) {
						tempStatementOne.close();
						tempChannelOne.close();
						throw e;
					}
				}
				else
					tempProtocolHandlerTwo.sendLogin(super.properties);
				
				// The poll count is five times the login timeout, so a timeout of 30 gives 150
				// rounds. Each round asks probe one first, so if both accept in the same round,
				// HiveServer1 wins.
				int    attempts = loginTimeout * 5;

				// Exceptions from either probe are swallowed, so a timeout or a refused protocol
				// just moves on to the next poll. The losing statement and channel are closed. If
				// all attempts run out with no winner, the connect fails with 1029.
				do
				{
					try {
						if (tempProtocolHandlerOne.loginAccepted()) {
							tempStatementTwo.close();
							tempChannelTwo.close();

							statement				= tempStatementOne;
							protocolHandler         = tempProtocolHandlerOne;
							serverProtocolVersion	= 1;
							networkChannel          = tempChannelOne;
							break;
						}
					} catch (Exception e) {
					}
	
					try {
						if (tempProtocolHandlerTwo.loginAccepted()) {
							tempStatementOne.close();
							tempChannelOne.close();

							statement				= tempStatementTwo;
							protocolHandler         = tempProtocolHandlerTwo;
							serverProtocolVersion	= 2;
							networkChannel          = tempChannelTwo;
							networkChannel.setTimeout(100);
							break;
						}
					} catch (Exception e) {
					}
				}
				while( --attempts > 0 );
				// protocolHandler is still null here only when no probe won, because the loop is
				// the only place it is assigned on this path.
				if( null == protocolHandler )
				{
					tempStatementOne.close();
					tempChannelOne.close();
					tempStatementTwo.close();
					tempChannelTwo.close();
					throw errorFactory.createException(1029);
				}
			}
			else
			{
				serverProtocolVersion	= protocolVersion;

				networkChannel	= new NetworkConnection(super.properties, super.transportFactory, errorFactory, this, -1);
				statement		= baseConnection.createStatement();
				HiveSessionHolder holder	= (HiveSessionHolder) statement;
				HiveStatement stmt	= (HiveStatement) holder.getHandle();
				protocolHandler = stmt.executor;
				
				// performKerberosHandshake casts the executor to HiveResult, which createStatement
				// only produces when serverProtocolVersion is 2 here, so Kerberos is limited to
				// that version.
				if( serverProtocolVersion == 2 && kerberos )
					performKerberosHandshake(networkChannel, (HiveResult) protocolHandler, statement);
				else
					protocolHandler.sendLogin(super.properties);
				
				protocolHandler.loginAccepted();
			}
			
			try {
				networkChannel.setTimeout(0);
			}
			catch (SocketException e) {
			}
	
			// HiveServer1 starts at version 8. If closeOperation fails on the server, it falls back to
			// version 7.
			if( 1 == serverProtocolVersion )
			{
				networkChannel.version   = 8;
				try
				{
					this.protocolHandler.closeOperation();
				}
				catch( Exception e )
				{
					networkChannel.version   = 7;
				}
			}
			else
			{
				networkChannel.version   = 9;
				this.protocolHandler.startSession();
			}
	
			// As in the other branches, an empty schema becomes "default". Here a failing
			// useSchema propagates unchanged instead of being turned into 7008.
			String schemaName	= super.getCurrentSchema();
			this.currentSchema	= null == schemaName || 0 == schemaName.length() ? "default" : schemaName;
			this.protocolHandler.useSchema(currentSchema);
		}
		
		// In lenient mode, version and product strings are fetched with info ids 18 and 17. Both
		// cursor flags are then cleared, so later fetches run with neither strict nor lenient mode
		// set.
		if( 2 == serverProtocolVersion && !isHadaptServer )
		{
			if( !protocolHandler.resultCursor.strictMode )
			{
				protocolHandler.resultCursor.lenientMode	= true;				
				serverVersion	= ((HiveResult) protocolHandler).fetchString(18);
				productName		= ((HiveResult) protocolHandler).fetchString(17);
			}

			protocolHandler.resultCursor.lenientMode	= false;
			protocolHandler.resultCursor.strictMode		= false;
		}

		// isImpalaServer always uses native catalog functions, protocol 2 uses them only when the
		// property is TRUE, and protocol 1 never does.
		if( isImpalaServer )
			useNativeCatalog	= true;
		else if( 2 == serverProtocolVersion )
			useNativeCatalog	= matchesIgnoreCase(super.properties.getProperty("USENATIVECATALOGFUNCTIONS"), "TRUE");
		else
			useNativeCatalog	= false;
		
		
		// Each option is enabled only by an exact case-insensitive match, so misspelled values
		// fall back to the other setting. The SQL parser is the exception: it stays on unless
		// ENABLESQLPARSER is FALSE, including when the property is absent.
		transactionMode	= matchesIgnoreCase(super.properties.getProperty("TRANSACTIONMODE"), "IGNORE") ? 1 : 0;
		stringDescribeType	= matchesIgnoreCase(super.properties.getProperty("STRINGDESCRIBETYPE"), "LONGVARCHAR") ? Types.LONGVARCHAR : Types.VARCHAR;
		useCurrentSchema	= matchesIgnoreCase(super.properties.getProperty("USECURRENTSCHEMA"), "TRUE");
		removeColumnQualifiers = matchesIgnoreCase(super.properties.getProperty("REMOVECOLUMNQUALIFIERS"), "TRUE");
		enableSqlParser = ! matchesIgnoreCase(super.properties.getProperty("ENABLESQLPARSER"), "FALSE");
		nullBehaviorString	= matchesIgnoreCase(super.properties.getProperty("NULLBEHAVIOR"), "STRING");
		super.closed               = false;
		// The metadata helper and the translator are built last. The translator receives
		// networkChannel.version as settled above (7, 8 or 9), so translateQuery only works after
		// connect has finished.
		metaDataHelper             = new HiveDatabaseMetaData(this);
		queryTranslator = new SqlJoinRewriter(this, networkChannel.version, enableSqlParser, removeColumnQualifiers);

	}

    
    @Override
    public String getCurrentSchema()
    {
    	return currentSchema;
    }
	
	@Override
	public void endTransaction()    	throws SQLException 
	{}
	
	@Override
	protected void beginTransaction()    	throws SQLException 
	{
	}

	@Override
	protected void checkOpen() throws SQLException 
	{
	}

    @Override
    protected void checkTransactionState() throws SQLException
    {
        // Mode 1 ("ignore") makes every transaction-state check fail with 7004 and SQLSTATE 25000.
        // Mode 0, and any other value, passes.
        switch( transactionMode )
        {
        	case 1:
        			throw errorFactory.createException(7004, "25000");

        	default:
        	case 0:
        			return;
        }
    }

	@Override
    protected void releaseResources() throws SQLException 
    {}
	

	@Override
	public SqlTranslator createSqlTranslator() throws SQLException
	{
		return new StatementFactory(this);
	}
	
	/**
	 * Codes 150 to 159 build the HiveServer1 column readers (154 has no case) and codes 160 to 168
	 * build the HiveServer2 value readers. Every other code, including 154, goes to the base
	 * class.
	 */
	@Override
	public BaseColumn createTypedObject(int type, ColumnDescriptor descriptor)
	{
		switch (type)
		{
      		case 150:
				return new ServerOneTextColumn(this, descriptor);
      		    			
      		case 151:
				return new ServerOneIntColumn(this, descriptor);
      		    			
      		case 152:
				return new ServerOneLongColumn(this, descriptor);
      		    			
      		case 153:
				return new ServerOneShortColumn(this, descriptor);
      		    			
      		case 155:
				return new ServerOneDoubleColumn(this, descriptor);
      		    			
      		case 156:
				return new ServerOneFloatColumn(this, descriptor);
      		    			
      		case 157:
				return new ServerOneBooleanColumn(this, descriptor);
      		    			
      		case 158:
				return new ServerOneTimestampColumn(this, descriptor);
      		    			
      		case 159:
				return new ServerOneBinaryColumn(this, descriptor);
      		    			
      		case 160:
				return new  StringValue(this, descriptor);
      		    			
      		case 161:
				return new  IntValue(this, descriptor);
      		    			
      		case 162:
				return new  LongValue(this, descriptor);
      		    			
      		case 163:
				return new  ShortValue(this, descriptor);
      		    			
      		case 164:
				return new  ByteValue(this, descriptor);
      		    			
      		case 165:
				return new  DoubleValue(this, descriptor);
      		    			
      		case 166:
				return new  FloatValue(this, descriptor);
      		    			
      		case 167:
				return new  BooleanValue(this, descriptor);
      		    			
      		case 168:
				return new  TimestampValue(this, descriptor);
      		    			
      		default:
				return super.createTypedObject(type, descriptor);
		}
					
	}
	
	@Override
	public DDBulkLoad createBulkLoad() throws SQLException
	{
		return new HiveBulkLoad(super.baseConnection);
	}	
	
	@Override
	protected int getTransactionModeValue() throws SQLException
	{
		// Mode 0 reports TRANSACTION_NONE and any other mode reports TRANSACTION_READ_UNCOMMITTED.
		// checkTransactionMode accepts only the level reported here and rejects others with 7003
		// and SQLSTATE HY024.
		return transactionMode == 0 ? Connection.TRANSACTION_NONE : Connection.TRANSACTION_READ_UNCOMMITTED;
	}
	
	@Override
	protected void checkTransactionMode(int transactionMode) throws SQLException 
	{
		if (getTransactionModeValue() != transactionMode)
        {
			throw errorFactory.createException(7003, "HY024"); 
        }

	}
	
	@Override
	public Socket getSocket() {
		// networkChannel is null before connect, so this needs a connected instance.
		return networkChannel.getSocket();
	}

	@Override
	public void applyProperties(Properties options) throws SQLException 
	{}

	@Override
	public String getNativeSql(String query) throws SQLException 
	{
		return null;
	}

	@Override
	public void setClientProperty(String name, Object value) throws SQLException 
	{ }

	@Override
	protected String[] getClientInfoNames() 
	{
		return null;
	}

	@Override
	public boolean supportsBatchExecution()
	{
		return true;
	}

	@Override
	protected String getCatalogSeparator() throws SQLException {
		return null;
	}

	@Override
	public int getDefaultFetchSize() {
		return 3;
	}

	@Override
	protected boolean supportsResultSetType(int fetchSize) {
		return true;
	}
	
    @Override
    public void initialize(ConnectionProperties properties, ConnectionProperties authentication) throws SQLException
	{	
		super.initialize(properties, authentication);
	}
 
	@Override
	public void applyOptions(ConnectionProperties properties, BaseConnection parent, ConnectionOptions authentication) throws SQLException 
	{
		// A number such as "100" sets the limit. A null, empty or unparsable value such as "abc"
		// leaves the current value, which starts at -1.
		String limit	= properties.getProperty("defaultOrderByLimit");
		
		if( null != limit && limit.length() > 0 )
		{
			try {
				defaultOrderByLimit	= Integer.valueOf(limit);
			}
			catch( Exception e ) {
			}
		}
	}
	

	@Override
	protected void setCurrentSchema(String currentSchema) throws SQLException {
	}

	@Override
	protected void setUserName(String userName) throws SQLException {
	}

	@Override
	protected void setPassword(String password) throws SQLException {
	}

	@Override
	protected void setDatabaseName(String databaseName) throws SQLException {
	}
	
	@Override
	public boolean supportsAutoCommit() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void clearWarnings() throws SQLException {
	}

	@Override
	protected boolean isClosedInternal() {
		return false;
	}
	
	@Override
	public boolean supportsSavepoints() {
		return false;
	}
	@Override
	public boolean supportsNamedParameters() {
		return false;
	}
	
	@Override
	public boolean isHadaptMode() {
		return isHadaptServer;
	}	

	@Override
	protected boolean supportsPreparedCache() {
		return true;
	}
	@Override
	protected boolean supportsDataType(String typeName, String sql) throws SQLException {
		return false;
	}

	@Override
	public SqlFactory createSqlFactory()
	{
		return new SqlFactory(this);
	}
	
	@Override
	public String translateQuery(String query)
	{
		// The rewrite is scoped by currentSchema, which connect sets to a non-empty name;
		// queryTranslator is null before connect.
		return queryTranslator.rewrite(query, currentSchema);
	}
	

	/**
	 * Runs a three-step token exchange over the protocol-2 channel. Step 1 sends a fixed header
	 * with the context's first token. Steps 2 and 3 each feed the reply bytes to the context and
	 * send the next token, under a one-byte marker of 2 or 5. Each of the first two sends must be
	 * answered with opcode 2 followed by a length. The last send expects no reply. On any failure
	 * the given statement and channel are closed before the exception is thrown.
	 */
	private final void performKerberosHandshake(NetworkConnection tempChannelTwo, HiveResult	tempProtocolHandlerTwo, Statement tempStatementTwo) throws SQLException
	{
		final byte[]	ServerStart	= new byte[] {1, 0, 0, 0, 6, 'G', 'S', 'S', 'A', 'P', 'I', 2};
		final byte[]	OneByteTwo	= new byte[] {2};
		final byte[]	OneByteFive	= new byte[] {5};
		byte[]	    workBuffer  = null;
		byte[]	    sessionKey  = null;
		int			opcode		= 0;
		int			length		= 0;
		String		principal	= "";
		
		// With no SERVICEPRINCIPALNAME property, an empty principal is passed to the context
		// factory.
		String      userSpecified	= super.properties.getProperty("SERVICEPRINCIPALNAME");
		
		if( null != userSpecified )
			principal		= userSpecified;
		
		try
		{
			GssContext gssContext = GssContextFactory.create(principal);
			
			gssContext.start();
			byte[] state	= gssContext.nextToken(null);
			int	   step		= 1;
			
			try {
				// The zero timeout is set before the first send, so the handshake reads block
				// instead of timing out after the short probe timeout.
				tempChannelTwo.setTimeout(0);
			}
			catch (SocketException e) {
			}
			
			while( step < 4 )
			{
				byte[] sendBuffer	= null;
				int    sendLength	= -1;
				
				switch( step )
				{
					case 1:
						sendLength  = state.length;
						workBuffer  = state;
						sendBuffer  = ServerStart;
						break;
						
					default:
						// The reply payload is copied from the cursor buffer starting at offset 5,
						// using the length read after the previous opcode, and passed back to the
						// context to produce the next token.
						workBuffer	= new byte[length];
						System.arraycopy(tempProtocolHandlerTwo.resultCursor.buffer, 5, workBuffer, 0, length);
						sessionKey	= gssContext.nextToken(workBuffer, length);
						workBuffer  = sessionKey;
						sendBuffer  = OneByteFive;
						sendLength  = sessionKey.length;
						
						if( step == 2)
							sendBuffer	= OneByteTwo;
						else if( step == 3 )
							sendBuffer	= OneByteFive;
						break;
				}
				
				tempProtocolHandlerTwo.sendBytes(sendBuffer, sendLength, workBuffer);
				
				// The step-3 token is sent without waiting for a reply, and setting step to 4 ends
				// the loop.
				if( step == 3 )
				{
					step		= 4;
					continue;
				}
						
				opcode			= tempProtocolHandlerTwo.readByte();
            
				// Opcode 2 advances step 1 to 2 and step 2 to 3 and reads the next length. Any
				// other opcode, or opcode 2 at a later step (which falls through), closes the
				// channel and fails with 7001.
				switch( opcode )
				{
					case 2:
					{
						if( step == 1 || step == 2 )
						{
							++step;
							length	= tempProtocolHandlerTwo.readInt();
							continue;
						}
					}
					default:
					{
						tempStatementTwo.close();
						tempChannelTwo.close();
						throw errorFactory.createException(7001);
					}
				}	
			}
		}
		catch (DecodeException e)
		{
			tempStatementTwo.close();
			tempChannelTwo.close();
			throw errorFactory.createException(e);
		}
		
	}

}
