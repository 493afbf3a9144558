/*
 * Presents a Hive data source to JDBC callers as a plain, pooled or XA source by forwarding nearly
 * every call to a vendor HiveDataSource held in one field. The three connection-factory pairs each
 * take the vendor's raw connection and wrap it in a matching wrapper. Each wrapper gets this
 * object's extra property map, the HIVE database type and the runtime class. Only the Oracle NChar
 * flag is kept here rather than on the vendor object; every other property getter and setter
 * passes straight through. unwrap, isWrapperFor and getParentLogger reach the vendor object
 * reflectively and turn any reflective failure into null, false or a generic SQLException.
 */
package dratalix.jdbc.hive;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import dratalix.jdbc.common.ConnectionImpl;
import dratalix.jdbc.common.DriverUtil;
import dratalix.jdbc.common.PooledConnectionImpl;
import dratalix.jdbc.common.XAConnectionImpl;

import gartetec.jdbc.extensions.ExtDataSource;

public class HiveDataSource implements Serializable, Referenceable, ConnectionPoolDataSource, DataSource, XADataSource,
        ExtDataSource {
    /**
     * Vendor object that holds every connection property except the NChar flag and opens the raw
     * connections. It is set once by a constructor and never reassigned in this class.
     */
    private gartetec.jdbcx.hive.HiveDataSource hiveDataSource;

    /**
     * Fixed at HIVE and handed to every connection wrapper so the shared wrapper code knows which
     * database it fronts; no setter changes it.
     */
    private ConnectionImpl.DatabaseType databaseType = ConnectionImpl.DatabaseType.HIVE;

    /**
     * Properties known only to this wrapper layer, never passed to the vendor object by this
     * class. The same map instance is given to every wrapper built by the get*Connection methods.
     */
    private Map<String, String> jrsConnectionProperties = new HashMap<>();

    /**
     * No-arg form used by tools that create data sources by reflection; it builds a default vendor
     * object, which the property setters below then configure.
     */
    public HiveDataSource() {
        super();
        hiveDataSource = new gartetec.jdbcx.hive.HiveDataSource();
    }

    /**
     * Package-private so a subclass can supply its own vendor object, as HiveDataSource40 does; a
     * null argument is not checked here and would fail on first use.
     */
    HiveDataSource(gartetec.jdbcx.hive.HiveDataSource hiveDataSource) {
        this.hiveDataSource = hiveDataSource;
    }

    /**
     * Package-private access for HiveDataSource40, which casts the result to its own vendor type.
     */
    gartetec.jdbcx.hive.HiveDataSource getHiveDataSource() {
        return hiveDataSource;
    }

    /**
     * Oracle JDBC support
     *
     * Specifies if Oracle String data types should be treated as NVARCHAR2/NCHAR
     * and character clobs as NCLOB. Defaults to true when not set.
     */
    public boolean isOracleJdbcDefaultNChar() {
        // Only "true" in any letter case parses as true, so a stored "yes" would read as false. An
        // absent key falls through to the default below.
        String defaultNChar = jrsConnectionProperties.get(ConnectionImpl.ORACLE_JDBC_DEFAULT_NCHAR);
        if (defaultNChar != null) {
            return Boolean.parseBoolean(defaultNChar);
        }
        return true;
    }

    public void setOracleJdbcDefaultNChar(boolean value) {
        // Stored as text because the map is String to String; the getter parses it back, so true
        // round-trips as "true".
        jrsConnectionProperties.put(ConnectionImpl.ORACLE_JDBC_DEFAULT_NCHAR, value ? "true" : "false");
    }

    @Override
    public XAConnection getXAConnection() throws SQLException {
        // getClass() is the runtime class, so a HiveDataSource40 passes HiveDataSource40.class to
        // the wrapper, not this base class.
        return new XAConnectionImpl(hiveDataSource.getXAConnection(), jrsConnectionProperties, databaseType, getClass());
    }

    @Override
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        // Credentials go only to the vendor call; this class keeps no copy, and a vendor failure
        // propagates as its SQLException before any wrapper is made.
        return new XAConnectionImpl(hiveDataSource.getXAConnection(user, password), jrsConnectionProperties, databaseType,
                getClass());
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        // Logging settings live only on the vendor object, so reads always reflect what the vendor
        // holds.
        return hiveDataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        hiveDataSource.setLogWriter(out);

    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        hiveDataSource.setLoginTimeout(seconds);

    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return hiveDataSource.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Starts as null so a failed lookup returns null instead of throwing.
        Logger l = null;
        try {
            // Any Exception from the reflective call is swallowed, so the declared
            // SQLFeatureNotSupportedException is never thrown from this method; callers must
            // handle a null logger.
            l = (Logger) DriverUtil.invokeMethod(hiveDataSource, "getParentLogger", null);
        } catch (Exception e) {
        }
        return l;

    }

    @Override
    public Connection getConnection() throws SQLException {
        // Same wrapping as the XA path: vendor connection first, then this wrapper's map, HIVE and
        // the runtime class.
        return new ConnectionImpl(hiveDataSource.getConnection(), jrsConnectionProperties, databaseType, getClass());
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return new ConnectionImpl(hiveDataSource.getConnection(username, password), jrsConnectionProperties, databaseType,
                getClass());
    }

    /**
     * This wrapper first, then the vendor object, resolved reflectively; when neither is an iface
     * an SQLException is thrown.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Checked first, so asking for DataSource, XADataSource or ExtDataSource returns this
        // wrapper and never reaches the vendor object.
        if (iface.isInstance(this))
            return iface.cast(this);
        T t = null;
        try {
            // The unchecked cast does not test the result's type. A vendor exception is dropped
            // here, and the caller sees only the generic message below.
            t = (T) DriverUtil.invokeMethod(hiveDataSource, "unwrap", iface);
        } catch (Exception e) {
        }
        if (t == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getName());
        return t;
    }

    /**
     * True for this wrapper's own types; otherwise any reflective failure yields false, as does a
     * null result, since that unboxing throws inside the try and is caught.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        boolean b = iface.isInstance(this);
        try {
            // The || short-circuits, so the vendor is asked only when this wrapper does not
            // already implement iface.
            b = b || ((Boolean) DriverUtil.invokeMethod(hiveDataSource, "isWrapperFor", iface)).booleanValue();
        } catch (Exception e) {
        }
        return b;
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        // The pooled wrapper gets the same map and type as plain and XA connections, so the NChar
        // flag reads the same on all three paths.
        return new PooledConnectionImpl(hiveDataSource.getPooledConnection(), jrsConnectionProperties, databaseType,
                getClass());
    }

    @Override
    public PooledConnection getPooledConnection(String username, String password) throws SQLException {
        return new PooledConnectionImpl(hiveDataSource.getPooledConnection(username, password), jrsConnectionProperties,
                databaseType, getClass());
    }

    @Override
    public Reference getReference() throws NamingException {
        // The Reference comes from the vendor object, so it carries nothing from
        // jrsConnectionProperties, which this class never hands to the vendor.
        return hiveDataSource.getReference();
    }

    @Override
    public int getPortNumber() {
        // From here on each accessor only forwards; the value read back is whatever the vendor
        // object currently holds, with no copy kept in this wrapper.
        return hiveDataSource.getPortNumber();
    }

    @Override
    public void setPortNumber(int portNumber) {
        // No range check on the port here; zero or negative values reach the vendor unchanged.
        hiveDataSource.setPortNumber(portNumber);
    }

    @Override
    public String getServerName() {
        return hiveDataSource.getServerName();
    }

    @Override
    public void setServerName(String serverName) {
        hiveDataSource.setServerName(serverName);
    }

    public String getAuthenticationMethod() {
        // Method names are free strings; this class checks nothing, so any rejection of an unknown
        // value comes from the vendor object.
        return hiveDataSource.getAuthenticationMethod();
    }

    public void setAuthenticationMethod(String authenticationMethod) {
        hiveDataSource.setAuthenticationMethod(authenticationMethod);
    }

    public void setInsensitiveResultSetBufferSize(int size) {
        // Size is passed unchanged with no lower bound enforced in this class.
        hiveDataSource.setInsensitiveResultSetBufferSize(size);
    }

    public int getInsensitiveResultSetBufferSize() {
        return hiveDataSource.getInsensitiveResultSetBufferSize();
    }

    @Override
    public final String getAlternateServers() {
        // Accessors marked final cannot be overridden by subclasses such as HiveDataSource40;
        // unmarked ones like getBulkLoadBatchSize and the pool sizes can be.
        return hiveDataSource.getAlternateServers();
    }

    @Override
    public final void setAlternateServers(String alternateServers) {
        hiveDataSource.setAlternateServers(alternateServers);
    }

    @Override
    public final void setConnectionRetryCount(int count) {
        // Retry count and the delay below are forwarded as given; negative values are not filtered
        // here.
        hiveDataSource.setConnectionRetryCount(count);
    }

    @Override
    public final int getConnectionRetryCount() {
        return hiveDataSource.getConnectionRetryCount();
    }

    @Override
    public final void setConnectionRetryDelay(int delay) {
        hiveDataSource.setConnectionRetryDelay(delay);
    }

    @Override
    public final int getConnectionRetryDelay() {
        return hiveDataSource.getConnectionRetryDelay();
    }

    @Override
    public final void setLoadBalancing(boolean loadBalancing) {
        // Boolean switches are forwarded as-is; their default is the vendor object's, since this
        // class sets none.
        hiveDataSource.setLoadBalancing(loadBalancing);
    }

    @Override
    public final boolean getLoadBalancing() {
        return hiveDataSource.getLoadBalancing();
    }

    @Override
    public final void setJavaDoubleToString(boolean javaDoubleToString) {
        hiveDataSource.setJavaDoubleToString(javaDoubleToString);
    }

    @Override
    public final boolean getJavaDoubleToString() {
        return hiveDataSource.getJavaDoubleToString();
    }

    @Override
    public final void setEnableBulkLoad(boolean enableBulkLoad) {
        hiveDataSource.setEnableBulkLoad(enableBulkLoad);
    }

    @Override
    public final boolean getEnableBulkLoad() {
        return hiveDataSource.getEnableBulkLoad();
    }

    @Override
    public int getBulkLoadBatchSize() {
        return hiveDataSource.getBulkLoadBatchSize();
    }

    @Override
    public final void setBulkLoadBatchSize(int bulkLoadBatchSize) {
        hiveDataSource.setBulkLoadBatchSize(bulkLoadBatchSize);
    }

    @Override
    public final void setJDBCBehavior(int jdbcBehavior) {
        // The int codes for JDBC behavior and metadata options are passed through without being
        // checked against any set of allowed values.
        hiveDataSource.setJDBCBehavior(jdbcBehavior);
    }

    @Override
    public final int getJDBCBehavior() {
        return hiveDataSource.getJDBCBehavior();
    }

    @Override
    public final void setResultsetMetaDataOptions(int resultsetMetaDataOptions) {
        hiveDataSource.setResultsetMetaDataOptions(resultsetMetaDataOptions);
    }

    @Override
    public final int getResultsetMetaDataOptions() {
        return hiveDataSource.getResultsetMetaDataOptions();
    }

    @Override
    public final String getInitializationString() {
        return hiveDataSource.getInitializationString();
    }

    @Override
    public final void setInitializationString(String initializationString) {
        // The initialization text is forwarded unchanged; any parsing or execution of it is up to
        // the vendor object.
        hiveDataSource.setInitializationString(initializationString);
    }

    @Override
    public final String getLoadLibraryPath() {
        return hiveDataSource.getLoadLibraryPath();
    }

    @Override
    public final void setLoadLibraryPath(String loadLibraryPath) {
        hiveDataSource.setLoadLibraryPath(loadLibraryPath);
    }

    @Override
    public final void setClientAppName(String clientAppName) {
        // setClientAppName and setApplicationName call two separate vendor setters; this class
        // does not link them, so any aliasing between the two depends on the vendor object.
        hiveDataSource.setClientAppName(clientAppName);
    }
    @Override
    public final void setApplicationName(String applicationName) {
        hiveDataSource.setApplicationName(applicationName);
    }

    @Override
    public final String getClientAppName() {
        return hiveDataSource.getClientAppName();
    }
    @Override
    public final String getApplicationName() {
        return hiveDataSource.getApplicationName();
    }

    @Override
    public final void setClientHostName(String clientHostName) {
        hiveDataSource.setClientHostName(clientHostName);
    }

    @Override
    public final String getClientHostName() {
        return hiveDataSource.getClientHostName();
    }

    @Override
    public final void setClientUser(String clientUser) {
        hiveDataSource.setClientUser(clientUser);
    }

    @Override
    public final String getClientUser() {
        return hiveDataSource.getClientUser();
    }

    @Override
    public final void setClientAcctInfo(String clientAcctInfo) {
        hiveDataSource.setClientAcctInfo(clientAcctInfo);
    }

    @Override
    public final void setAccountingInfo(String accountingInfo) {
        // Same pattern as the application name pair: two distinct vendor setters with no link made
        // here.
        hiveDataSource.setAccountingInfo(accountingInfo);
    }

    @Override
    public final String getClientAcctInfo() {
        return hiveDataSource.getClientAcctInfo();
    }

    @Override
    public final String getAccountingInfo() {
        return hiveDataSource.getAccountingInfo();
    }

    @Override
    public final void setClientProgramID(String clientProgramID) {
        hiveDataSource.setClientProgramID(clientProgramID);
    }
    @Override
    public final void setProgramID(String programID) {
        // The program ID pair follows that pattern as well; each getter reads only its own vendor
        // property.
        hiveDataSource.setProgramID(programID);
    }

    @Override
    public final String getClientProgramID() {
        return hiveDataSource.getClientProgramID();
    }
    @Override
    public final String getProgramID() {
        return hiveDataSource.getProgramID();
    }

    @Override
    public final int getWorkarounds() {
        // Workarounds are a plain int forwarded as given; no bits are interpreted in this class.
        return hiveDataSource.getWorkarounds();
    }

    @Override
    public final void setWorkarounds(int workarounds) {
        hiveDataSource.setWorkarounds(workarounds);
    }

    @Override
    public int getConvertNull() {
        return hiveDataSource.getConvertNull();
    }

    @Override
    public void setConvertNull(int convertNull) {
        hiveDataSource.setConvertNull(convertNull);
    }
    @Override
    public final String getFailoverMode() {
        return hiveDataSource.getFailoverMode();
    }

    @Override
    public final void setFailoverMode(String failoverMode) {
        hiveDataSource.setFailoverMode(failoverMode);
    }

    @Override
    public final String getFailoverGranularity() {
        return hiveDataSource.getFailoverGranularity();
    }

    @Override
    public final void setFailoverGranularity(String failoverGranularity) {
        hiveDataSource.setFailoverGranularity(failoverGranularity);
    }

    @Override
    public final boolean getFailoverPreconnect() {
        return hiveDataSource.getFailoverPreconnect();
    }

    @Override
    public final void setFailoverPreconnect(boolean failoverPreconnect) {
        hiveDataSource.setFailoverPreconnect(failoverPreconnect);
    }

    @Override
    public final String getAuthenticatedUser() throws SQLException {
        // Vendor SQLExceptions propagate directly here, unlike unwrap, which replaces failures
        // with its own message.
        return hiveDataSource.getAuthenticatedUser();
    }

    @Override
    public String getAuthenticatedUser(String nativePass) throws SQLException {
        // The nativePass argument goes to the vendor overload untouched; this class neither stores
        // nor checks it.
        return hiveDataSource.getAuthenticatedUser(nativePass);
    }

    @Override
    public boolean getUseCurrentSchema() {
        return hiveDataSource.getUseCurrentSchema();
    }

    @Override
    public int getLongDataCacheSize() {
        return hiveDataSource.getLongDataCacheSize();
    }

    @Override
    public void setLongDataCacheSize(int longDataCacheSize) {
        // Cache size is forwarded without bounds checking.
        hiveDataSource.setLongDataCacheSize(longDataCacheSize);
    }
    @Override
    public void setUseCurrentSchema(boolean useCurrentSchema) {
        hiveDataSource.setUseCurrentSchema(useCurrentSchema);

    }

    @Override
    public int getCatalogOptions() {
        return hiveDataSource.getCatalogOptions();
    }

    @Override
    public void setCatalogOptions(int catalogOptions) {
        // Catalog options are an int code forwarded unchanged, separate from the synonyms switch
        // below.
        hiveDataSource.setCatalogOptions(catalogOptions);

    }

    @Override
    public boolean getCatalogIncludesSynonyms() {
        return hiveDataSource.getCatalogIncludesSynonyms();
    }

    @Override
    public void setCatalogIncludesSynonyms(boolean catalogIncludesSynonyms) {
        hiveDataSource.setCatalogIncludesSynonyms(catalogIncludesSynonyms);

    }

    @Override
    public final String getDatabaseName() {
        return hiveDataSource.getDatabaseName();
    }

    @Override
    public final void setDatabaseName(String databaseName) {
        hiveDataSource.setDatabaseName(databaseName);
    }

    @Override
    public final String getDataSourceName() {
        return hiveDataSource.getDataSourceName();
    }

    @Override
    public final void setDataSourceName(String dataSourceName) {
        hiveDataSource.setDataSourceName(dataSourceName);
    }

    @Override
    public final String getDescription() {
        return hiveDataSource.getDescription();
    }

    @Override
    public final void setDescription(String description) {
        hiveDataSource.setDescription(description);
    }

    @Override
    public final String getPassword() {
        // Returns the vendor's stored password; the credentials given to the two-argument
        // get*Connection methods are not stored, so they never appear here.
        return hiveDataSource.getPassword();
    }

    @Override
    public final void setPassword(String password) {
        hiveDataSource.setPassword(password);
    }

    @Override
    public final String getRoleName() {
        return hiveDataSource.getRoleName();
    }

    @Override
    public final void setRoleName(String roleName) {
        hiveDataSource.setRoleName(roleName);
    }

    @Override
    public final String getImportStatementPool() {
        return hiveDataSource.getImportStatementPool();
    }

    @Override
    public final void setImportStatementPool(String importStatementPool) {
        hiveDataSource.setImportStatementPool(importStatementPool);
    }

    @Override
    public final String getExtendedOptions() {
        return hiveDataSource.getExtendedOptions();
    }

    @Override
    public final void setExtendedOptions(String extendedOptions) {
        // Extended options are a single free string; any splitting into settings happens in the
        // vendor object.
        hiveDataSource.setExtendedOptions(extendedOptions);
    }

    @Override
    public final String getUser() {
        return hiveDataSource.getUser();
    }

    @Override
    public final void setUser(String user) {
        hiveDataSource.setUser(user);
    }

    @Override
    public final boolean getBatchPerformanceWorkaround() {
        return hiveDataSource.getBatchPerformanceWorkaround();
    }

    @Override
    public final void setBatchPerformanceWorkaround(boolean performanceWorkaround) {
        hiveDataSource.setBatchPerformanceWorkaround(performanceWorkaround);
    }

    @Override
    public void setQueryTimeout(int queryTimeout) {
        // The timeout int is forwarded with no unit conversion in this class.
        hiveDataSource.setQueryTimeout(queryTimeout);
    }

    @Override
    public int getQueryTimeout() {
        return hiveDataSource.getQueryTimeout();
    }

    @Override
    public final String getSpyAttributes() {
        return hiveDataSource.getSpyAttributes();
    }

    @Override
    public final void setSpyAttributes(String spyAttributes) {
        hiveDataSource.setSpyAttributes(spyAttributes);
    }

    @Override
    public final boolean getEmbedded() {
        return hiveDataSource.getEmbedded();
    }

    @Override
    public final void setEmbedded(boolean embedded) {
        hiveDataSource.setEmbedded(embedded);
    }

    @Override
    public void setMaxStatements(int maxStatements) {
        // setMaxStatements and setMaxPooledStatements call separate vendor setters, so setting one
        // does not update the other here.
        hiveDataSource.setMaxStatements(maxStatements);
    }

    @Override
    public void setMaxPooledStatements(int maxPooledStatements) {
        hiveDataSource.setMaxPooledStatements(maxPooledStatements);
    }

    @Override
    public int getMaxStatements() {
        return hiveDataSource.getMaxStatements();
    }

    @Override
    public int getMaxPooledStatements() {
        return hiveDataSource.getMaxPooledStatements();
    }

    @Override
    public void setInitialPoolSize(int initialPoolSize) {
        // Pool sizes are forwarded one at a time; nothing here checks that min, initial and max
        // are consistent, so an order like min 10 and max 5 reaches the vendor as given.
        hiveDataSource.setInitialPoolSize(initialPoolSize);
    }

    @Override
    public int getInitialPoolSize() {
        return hiveDataSource.getInitialPoolSize();
    }

    @Override
    public void setMinPoolSize(int minPoolSize) {
        hiveDataSource.setMinPoolSize(minPoolSize);
    }

    @Override
    public int getMinPoolSize() {
        return hiveDataSource.getMinPoolSize();
    }

    @Override
    public void setMaxPoolSize(int maxPoolSize) {
        hiveDataSource.setMaxPoolSize(maxPoolSize);
    }

    @Override
    public int getMaxPoolSize() {
        return hiveDataSource.getMaxPoolSize();
    }

    @Override
    public void setMaxIdleTime(int maxIdleTime) {
        // Idle time and the property cycle below are forwarded as ints, in whatever units the
        // vendor uses.
        hiveDataSource.setMaxIdleTime(maxIdleTime);
    }

    @Override
    public int getMaxIdleTime() {
        return hiveDataSource.getMaxIdleTime();
    }
    @Override
    public void setPropertyCycle(int propertyCycle) {
        hiveDataSource.setPropertyCycle(propertyCycle);
    }

    @Override
    public int getPropertyCycle() {
        return hiveDataSource.getPropertyCycle();
    }
    @Override
    public String getStringDescribeType() {
        return hiveDataSource.getStringDescribeType();
    }

    @Override
    public void setStringDescribeType(String stringDescribeType) {
        hiveDataSource.setStringDescribeType(stringDescribeType);
    }

    @Override
    public String getTransactionMode() {
        return hiveDataSource.getTransactionMode();
    }

    @Override
    public void setTransactionMode(String transactionMode) {
        // Transaction mode is a free string; valid values are decided by the vendor object.
        hiveDataSource.setTransactionMode(transactionMode);
    }

    @Override
    public String getWireProtocolVersion() {
        return hiveDataSource.getWireProtocolVersion();
    }

    @Override
    public void setWireProtocolVersion(String wireProtocolVersion) {
        hiveDataSource.setWireProtocolVersion(wireProtocolVersion);
    }

    @Override
    public String getServicePrincipalName() {
        return hiveDataSource.getServicePrincipalName();
    }

    @Override
    public void setServicePrincipalName(String servicePrincipalName) {
        // Last of the forwarded properties; like the rest, it is kept only on the vendor object.
        hiveDataSource.setServicePrincipalName(servicePrincipalName);
    }
}
