/*
 * Stores a data source's bean settings as strings in one Properties table and turns them into
 * driver connections. connect is the single path to a physical connection. It copies every
 * non-local property into the driver's info, adds ExtendedOptions pairs and the credentials,
 * builds the URL from serverName and portNumber, and registers the result with DataSourceHelper.
 * The plain, pooled and XA getters all call connect, then wrap the result with the spy logger that
 * SpyAttributes selects. getReference copies the same table into a JNDI Reference.
 */
package gartetec.jdbcx.hivebase;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import gartetec.jdbc.hivebase.BaseConnection;
import gartetec.jdbc.hivebase.BaseDriver;

/***
 ** Base of the data sources: keeps the bean properties, opens connections through the driver
 ** as a URL does, builds the pooled and XA connections and wraps them for spy logging.
 **/

public abstract class BaseDataSource implements DataSource, ConnectionPoolDataSource, XADataSource,
    Referenceable, Serializable {

    private static final long serialVersionUID = 1L;

    /***
     ** Properties kept for the data source or a pool manager, not passed to the driver.
     **/
    private static final List<String> localProperties = Arrays.asList("dataSourceName", "description",
	"spyAttributes", "initialPoolSize", "minPoolSize", "maxPoolSize", "maxIdleTime", "propertyCycle",
	"maxPooledStatements", "extendedOptions");

    /***
     ** The properties set so far, under their bean names; the driver reads keys ignoring case.
     **/
    private final Properties properties = new Properties();

    /**
     * Transient, so a deserialized data source starts with no log writer; it is only stored and
     * returned here, never passed to the driver.
     */
    private transient PrintWriter logWriter;

    protected String getProperty(String name) {
	return properties.getProperty(name);
    }

    /**
     * An unset property gives 0; a stored value that is not a decimal int makes Integer.parseInt
     * throw NumberFormatException.
     */
    protected int getIntProperty(String name) {
	String value = properties.getProperty(name);
	return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * An unset property, or any text other than "true" with case ignored, gives false.
     */
    protected boolean getBooleanProperty(String name) {
	return Boolean.parseBoolean(properties.getProperty(name));
    }

    /**
     * Null removes the key, so later getters see it as unset; other values are stored by toString,
     * so 30 becomes "30".
     */
    protected void setProperty(String name, Object value) {
	if (value == null)
	    properties.remove(name);
	else
	    properties.setProperty(name, value.toString());
    }

    /***
     ** Opens the physical connection: host and port in the URL, the other properties in info.
     **/
    protected BaseConnection connect(String user, String password) throws SQLException {
	Properties info = new Properties();
	// Local names are matched exactly, so only these bean spellings are held back from the driver.
	for (String name : properties.stringPropertyNames())
	    if (!localProperties.contains(name))
		info.setProperty(name, properties.getProperty(name));
	// ExtendedOptions holds more connection properties: Key=Value;Key=Value
	String extendedOptions = getProperty("extendedOptions");
	// Entries are split on ';' and on the first '='; an entry without '=' or with '=' first is
	// skipped, and keys and values are trimmed, so " A=1; B = x=y " gives A=1 and B=x=y. These are
	// set after the bean properties, so they replace same-named ones.
	if (extendedOptions != null)
	    for (String option : extendedOptions.split(";"))
		if (option.indexOf('=') > 0)
		    info.setProperty(option.substring(0, option.indexOf('=')).trim(),
			option.substring(option.indexOf('=') + 1).trim());
	// Explicit credentials replace the user and password already copied from the bean properties.
	if (user != null)
	    info.setProperty("user", user);
	if (password != null)
	    info.setProperty("password", password);
	String server = getProperty("serverName");
	String port = getProperty("portNumber");
	String url = "jdbc:gartetec:hive://" + (server == null ? "" : server) + (port == null ? "" : ":" + port);
	// The cast requires the driver to return a BaseConnection, otherwise ClassCastException is
	// thrown before registration.
	BaseConnection connection = (BaseConnection) new BaseDriver() {}.connect(url, info);
	DataSourceHelper.addConnection(DataSourceHelper.getDataSourceKey(this), connection);
	return connection;
    } // connect

    /***
     ** The spy logger for a new connection, or null when SpyAttributes is not set.
     **/
    private Object spyLogger() {
	String spyAttributes = getProperty("spyAttributes");
	return spyAttributes == null ? null : BaseLog.createSpyDataSource(this, spyAttributes);
    }

    public Connection getConnection() throws SQLException {
	return getConnection(getProperty("user"), getProperty("password"));
    }

    public Connection getConnection(String user, String password) throws SQLException {
	// connect runs before spyLogger, so a failed connect never creates a spy logger; a null logger
	// is passed on when SpyAttributes is unset.
	return BaseLog.wrapConnection(connect(user, password), spyLogger());
    }

    public PooledConnection getPooledConnection() throws SQLException {
	return getPooledConnection(getProperty("user"), getProperty("password"));
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
	// The physical connection is opened and then handed to init, after which closing the pooled
	// connection closes it.
	BasePooledConnection40 pooledConnection = new BasePooledConnection40();
	pooledConnection.init(connect(user, password));
	return BaseLog.wrapPooledConnection(pooledConnection, spyLogger());
    }

    public XAConnection getXAConnection() throws SQLException {
	return getXAConnection(getProperty("user"), getProperty("password"));
    }

    public XAConnection getXAConnection(String user, String password) throws SQLException {
	BaseXAConnection40 xaConnection = new BaseXAConnection40();
	xaConnection.init(new XAConnectionContext(), connect(user, password));
	Object spyLogger = spyLogger();
	// Without SpyAttributes the XA connection is returned as is.
	return spyLogger == null ? xaConnection : XAConnectionSpyFactory.wrapXAConnection(xaConnection, spyLogger);
    }

    public PrintWriter getLogWriter() throws SQLException {
	return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
	logWriter = out;
    }

    public int getLoginTimeout() throws SQLException {
	return getIntProperty("loginTimeout");
    }

    public void setLoginTimeout(int seconds) throws SQLException {
	// Kept in the same table as the other properties, so the timeout also reaches the driver as
	// loginTimeout and appears in getReference.
	setProperty("loginTimeout", seconds);
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
	throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	// Only this object is tested against iface, so nothing behind the data source can be
	// unwrapped.
	if (!iface.isInstance(this))
	    throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
	return iface.cast(this);
    }

    /***
     ** A reference holding every property set, for binding the data source in JNDI.
     **/
    public Reference getReference() throws NamingException {
	Reference reference = new Reference(getClass().getName());
	// Every stored property becomes a string address under its bean name, including local ones and
	// user and password when set.
	for (String name : properties.stringPropertyNames())
	    reference.add(new StringRefAddr(name, properties.getProperty(name)));
	return reference;
    }

} // class BaseDataSource
