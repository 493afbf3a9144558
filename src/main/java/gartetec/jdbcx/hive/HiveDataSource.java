/*
 * Exposes the driver's connection settings as JavaBean getters and setters, each reading or
 * writing one named entry of the property store kept by BaseDataSource. Several bean names are
 * aliases for one key, so whichever was set last is what both getters return. getAuthenticatedUser
 * opens a connection with the stored user and a password, asks for the user name through the
 * connection's metadata, and closes it again.
 */
package gartetec.jdbcx.hive;

import java.sql.Connection;
import java.sql.SQLException;

import gartetec.jdbc.extensions.ExtDataSource;
import gartetec.jdbcx.hivebase.BaseDataSource;

/**
 * The Hive data source: its bean properties are the connection properties the driver takes in a
 * URL, and its connections are opened by the driver as a URL would open them.
 */
public class HiveDataSource extends BaseDataSource implements ExtDataSource {

    /**
     * Fixed so that a serialized data source can still be read after the class is recompiled; the
     * default identifier is computed from the class's members and would change with them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each accessor is a thin call on the inherited store: the string is the key, and int and
     * boolean values go through getIntProperty and getBooleanProperty, so what an unset key yields
     * is decided there.
     */
    public int getPortNumber() { return getIntProperty("portNumber"); }
    public void setPortNumber(int portNumber) { setProperty("portNumber", portNumber); }
    public String getServerName() { return getProperty("serverName"); }
    public void setServerName(String serverName) { setProperty("serverName", serverName); }
    /**
     * The whole list is stored as one string; this class neither splits nor checks it.
     */
    public String getAlternateServers() { return getProperty("alternateServers"); }
    public void setAlternateServers(String alternateServers) { setProperty("alternateServers", alternateServers); }
    /**
     * Count and delay are separate keys; setting one leaves the other as it was.
     */
    public void setConnectionRetryCount(int count) { setProperty("connectionRetryCount", count); }
    public int getConnectionRetryCount() { return getIntProperty("connectionRetryCount"); }
    public void setConnectionRetryDelay(int delay) { setProperty("connectionRetryDelay", delay); }
    public int getConnectionRetryDelay() { return getIntProperty("connectionRetryDelay"); }
    public void setLoadBalancing(boolean lb) { setProperty("loadBalancing", lb); }
    public boolean getLoadBalancing() { return getBooleanProperty("loadBalancing"); }
    public void setJavaDoubleToString(boolean javaDoubleToString) { setProperty("javaDoubleToString", javaDoubleToString); }
    public boolean getJavaDoubleToString() { return getBooleanProperty("javaDoubleToString"); }
    public void setEnableBulkLoad(boolean enableBulkLoad) { setProperty("enableBulkLoad", enableBulkLoad); }
    public boolean getEnableBulkLoad() { return getBooleanProperty("enableBulkLoad"); }
    public int getBulkLoadBatchSize() { return getIntProperty("bulkLoadBatchSize"); }
    public void setBulkLoadBatchSize(int bulkLoadBatchSize) { setProperty("bulkLoadBatchSize", bulkLoadBatchSize); }
    /**
     * The key is spelled JDBCBehavior with capitals, unlike the camel-case keys around it;
     * changing that spelling changes which stored value these two methods see.
     */
    public void setJDBCBehavior(int jdbcBehavior) { setProperty("JDBCBehavior", jdbcBehavior); }
    public int getJDBCBehavior() { return getIntProperty("JDBCBehavior"); }
    public void setResultsetMetaDataOptions(int resultsetMetaDataOptions) { setProperty("resultsetMetaDataOptions", resultsetMetaDataOptions); }
    public int getResultsetMetaDataOptions() { return getIntProperty("resultsetMetaDataOptions"); }
    public String getInitializationString() { return getProperty("initializationString"); }
    public void setInitializationString(String initializationString) { setProperty("initializationString", initializationString); }
    public String getLoadLibraryPath() { return getProperty("loadLibraryPath"); }
    public void setLoadLibraryPath(String loadLibraryPath) { setProperty("loadLibraryPath", loadLibraryPath); }
    /**
     * setClientAppName and setApplicationName both write applicationName, so they overwrite each
     * other: setClientAppName("a") then setApplicationName("b") leaves b, and getClientAppName and
     * getApplicationName then both return b.
     */
    public void setClientAppName(String clientAppName) { setProperty("applicationName", clientAppName); }
    public void setApplicationName(String applicationName) { setProperty("applicationName", applicationName); }
    public String getClientAppName() { return getProperty("applicationName"); }
    public String getApplicationName() { return getProperty("applicationName"); }
    public void setClientHostName(String clientHostName) { setProperty("clientHostName", clientHostName); }
    public String getClientHostName() { return getProperty("clientHostName"); }
    public void setClientUser(String clientUser) { setProperty("clientUser", clientUser); }
    public String getClientUser() { return getProperty("clientUser"); }
    /**
     * The same aliasing for accountingInfo: the ClientAcctInfo and AccountingInfo accessors are
     * two names for one stored value.
     */
    public void setClientAcctInfo(String clientAcctInfo) { setProperty("accountingInfo", clientAcctInfo); }
    public void setAccountingInfo(String accountingInfo) { setProperty("accountingInfo", accountingInfo); }
    public String getClientAcctInfo() { return getProperty("accountingInfo"); }
    public String getAccountingInfo() { return getProperty("accountingInfo"); }
    /**
     * Likewise ClientProgramID and ProgramID share the key programID.
     */
    public void setClientProgramID(String clientProgramID) { setProperty("programID", clientProgramID); }
    public void setProgramID(String programID) { setProperty("programID", programID); }
    public String getClientProgramID() { return getProperty("programID"); }
    public String getProgramID() { return getProperty("programID"); }
    public int getWorkarounds() { return getIntProperty("workarounds"); }
    public void setWorkarounds(int workarounds) { setProperty("workarounds", workarounds); }
    public int getConvertNull() { return getIntProperty("convertNull"); }
    public void setConvertNull(int convertNull) { setProperty("convertNull", convertNull); }
    public String getFailoverMode() { return getProperty("failoverMode"); }
    public void setFailoverMode(String failoverMode) { setProperty("failoverMode", failoverMode); }
    public String getFailoverGranularity() { return getProperty("failoverGranularity"); }
    public void setFailoverGranularity(String failoverGranularity) { setProperty("failoverGranularity", failoverGranularity); }
    public boolean getFailoverPreconnect() { return getBooleanProperty("failoverPreconnect"); }
    public void setFailoverPreconnect(boolean failoverPreconnect) { setProperty("failoverPreconnect", failoverPreconnect); }
    /**
     * The useCurrentSchema getter and setter are split by the longDataCacheSize pair; they still
     * read and write the same single key.
     */
    public boolean getUseCurrentSchema() { return getBooleanProperty("useCurrentSchema"); }
    public int getLongDataCacheSize() { return getIntProperty("longDataCacheSize"); }
    public void setLongDataCacheSize(int longDataCacheSize) { setProperty("longDataCacheSize", longDataCacheSize); }
    public void setUseCurrentSchema(boolean useCurrentSchema) { setProperty("useCurrentSchema", useCurrentSchema); }
    public int getCatalogOptions() { return getIntProperty("catalogOptions"); }
    public void setCatalogOptions(int catalogOptions) { setProperty("catalogOptions", catalogOptions); }
    public boolean getCatalogIncludesSynonyms() { return getBooleanProperty("catalogIncludesSynonyms"); }
    public void setCatalogIncludesSynonyms(boolean catalogIncludesSynonyms) { setProperty("catalogIncludesSynonyms", catalogIncludesSynonyms); }
    public String getDatabaseName() { return getProperty("databaseName"); }
    public void setDatabaseName(String databaseName) { setProperty("databaseName", databaseName); }
    public String getDataSourceName() { return getProperty("dataSourceName"); }
    public void setDataSourceName(String dataSourceName) { setProperty("dataSourceName", dataSourceName); }
    public String getDescription() { return getProperty("description"); }
    public void setDescription(String description) { setProperty("description", description); }
    /**
     * Kept as an ordinary property like any other; the no-argument getAuthenticatedUser reads it
     * from here.
     */
    public String getPassword() { return getProperty("password"); }
    public void setPassword(String password) { setProperty("password", password); }
    public String getRoleName() { return getProperty("roleName"); }
    public void setRoleName(String roleName) { setProperty("roleName", roleName); }
    public String getImportStatementPool() { return getProperty("importStatementPool"); }
    public void setImportStatementPool(String importStatementPool) { setProperty("importStatementPool", importStatementPool); }
    public String getExtendedOptions() { return getProperty("extendedOptions"); }
    public void setExtendedOptions(String extendedOptions) { setProperty("extendedOptions", extendedOptions); }
    public String getUser() { return getProperty("user"); }
    public void setUser(String user) { setProperty("user", user); }
    public boolean getBatchPerformanceWorkaround() { return getBooleanProperty("batchPerformanceWorkaround"); }
    public void setBatchPerformanceWorkaround(boolean performanceWorkaround) { setProperty("batchPerformanceWorkaround", performanceWorkaround); }
    public void setQueryTimeout(int queryTimeout) { setProperty("queryTimeout", queryTimeout); }
    public int getQueryTimeout() { return getIntProperty("queryTimeout"); }
    public String getSpyAttributes() { return getProperty("spyAttributes"); }
    public void setSpyAttributes(String spyAttributes) { setProperty("spyAttributes", spyAttributes); }
    public boolean getEmbedded() { return getBooleanProperty("embedded"); }
    public void setEmbedded(boolean embedded) { setProperty("embedded", embedded); }
    /**
     * MaxStatements and MaxPooledStatements are aliases for the key maxPooledStatements, so a
     * value set through either setter is read back by both getters.
     */
    public void setMaxStatements(int maxStatements) { setProperty("maxPooledStatements", maxStatements); }
    public void setMaxPooledStatements(int maxPooledStatements) { setProperty("maxPooledStatements", maxPooledStatements); }
    public int getMaxStatements() { return getIntProperty("maxPooledStatements"); }
    public int getMaxPooledStatements() { return getIntProperty("maxPooledStatements"); }
    public void setInitialPoolSize(int initialPoolSize) { setProperty("initialPoolSize", initialPoolSize); }
    public int getInitialPoolSize() { return getIntProperty("initialPoolSize"); }
    public void setMinPoolSize(int minPoolSize) { setProperty("minPoolSize", minPoolSize); }
    public int getMinPoolSize() { return getIntProperty("minPoolSize"); }
    public void setMaxPoolSize(int maxPoolSize) { setProperty("maxPoolSize", maxPoolSize); }
    public int getMaxPoolSize() { return getIntProperty("maxPoolSize"); }
    public void setMaxIdleTime(int maxIdleTime) { setProperty("maxIdleTime", maxIdleTime); }
    public int getMaxIdleTime() { return getIntProperty("maxIdleTime"); }
    public void setPropertyCycle(int propertyCycle) { setProperty("propertyCycle", propertyCycle); }
    public int getPropertyCycle() { return getIntProperty("propertyCycle"); }
    public String getStringDescribeType() { return getProperty("stringDescribeType"); }
    public void setStringDescribeType(String stringDescribeType) { setProperty("stringDescribeType", stringDescribeType); }
    public String getTransactionMode() { return getProperty("transactionMode"); }
    public void setTransactionMode(String transactionMode) { setProperty("transactionMode", transactionMode); }
    public String getWireProtocolVersion() { return getProperty("wireProtocolVersion"); }
    public void setWireProtocolVersion(String wireProtocolVersion) { setProperty("wireProtocolVersion", wireProtocolVersion); }
    public String getServicePrincipalName() { return getProperty("servicePrincipalName"); }
    public void setServicePrincipalName(String servicePrincipalName) { setProperty("servicePrincipalName", servicePrincipalName); }
    public String getAuthenticationMethod() { return getProperty("authenticationMethod"); }
    public void setAuthenticationMethod(String authenticationMethod) { setProperty("authenticationMethod", authenticationMethod); }
    public int getInsensitiveResultSetBufferSize() { return getIntProperty("insensitiveResultSetBufferSize"); }
    public void setInsensitiveResultSetBufferSize(int size) { setProperty("insensitiveResultSetBufferSize", size); }

    /**
     * Passes whatever getPassword returns, unset or not, straight on to the overload below.
     */
    public String getAuthenticatedUser() throws SQLException {
	return getAuthenticatedUser(getPassword());
    }

    /**
     * Logs in with the user and the given password and returns the user name the server knows.
     */
    public String getAuthenticatedUser(String nativePass) throws SQLException {
	// Opens a new connection on every call, with the stored user but the password argument rather
	// than the stored one; a failed login throws from connect before the try, so there is nothing
	// to close then.
	Connection connection = connect(getUser(), nativePass);
	try {
	    // The name comes from DatabaseMetaData.getUserName of this new connection, as the server
	    // reports it for the session.
	    return connection.getMetaData().getUserName();
	} finally {
	    // Runs whether the lookup returns or throws, so the connection is closed on both paths; if
	    // close itself throws, that exception replaces the result or the earlier exception.
	    connection.close();
	}
    }
}
