package gartetec.jdbcx.hivebase;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import gartetec.hiveutil.VersionInfo;
import gartetec.jdbc.hivebase.BaseConnection;

/***
 ** Contains the JDBC spy log handling code for DataSources, reached
 ** through reflection.
 **/

class BaseLog {

    private static final String footprint = "$Revision: #1 $";

    /***
     ** The names of the classes that are looked up by name in order to use
     ** the logging classes.  These are used to create objects and to access the
     ** methods.
     **/

    static String dataSourceClassName = "javax.sql.DataSource";
    static String spyDataSourceLoggerClassName = "gartetec.jdbcspyhive.SpyLoggerForDataSource";
    static String spyConnectionClassName = "gartetec.jdbcspyhive.SpyConnection";
    static String spyPooledConnectionClassName = "gartetec.jdbcspyhive.SpyPooledConnection";
    static String spyConnection40ClassName = "gartetec.jdbcspyhive.SpyConnection40";
    static String spyPooledConnection40ClassName = "gartetec.jdbcspyhive.SpyPooledConnection40";

    /***
     ** The SpyLogger class
     **/

    static String spyLoggerClassName = "gartetec.jdbcspyhive.SpyLogger";

    /***
     ** Method argument types
     **/

    static String stringClassName = "java.lang.String";
    static String throwableClassName = "java.lang.Throwable";
    static String propertiesClassName = "java.util.Properties";
    static String pooledConnectionClassName = "javax.sql.PooledConnection";
    static String connectionClassName = "java.sql.Connection";

    /***
     ** Logging methods that we need to access
     **/

    static String initMethodName = "init";
    static String printlnMethodName = "println";
    static String sqlExceptionMethodName = "sqlException";
    static String setOptionsMethodName = "setOptions";

    /***
     ** Actual classes
     **/
    
    static Class pooledConnectionClass = null;
    static Class connectionClass = null;
    static Class loggerClass = null;

    static Method initDataSourceMethod = null;
    static Method printlnMethod = null;
    static Method sqlExceptionMethod = null;
    static Method setOptionsMethod = null;
    static Method initConnectionMethod = null;
    static Method initPooledConnectionMethod = null;

    static {
	try {
	    // All lookups run in one try block, so the first class or method that cannot be found
	    // leaves every later field null.
	    loggerClass = Class.forName(spyDataSourceLoggerClassName);

	    // Set up our method objects
	    Class dataSourceParam = Class.forName(dataSourceClassName);
	    Class[] initDataSourceParams = new Class [] {dataSourceParam};
	    initDataSourceMethod = loggerClass.getMethod(initMethodName, initDataSourceParams);

	    Class stringParam = Class.forName(stringClassName);
	    Class[] printlnParams = new Class [] {stringParam};
	    printlnMethod = loggerClass.getMethod(printlnMethodName, printlnParams);

	    Class throwableParam = Class.forName(throwableClassName);
	    Class[] sqlExceptionParams = new Class [] {throwableParam};
	    sqlExceptionMethod = loggerClass.getMethod(sqlExceptionMethodName, sqlExceptionParams);

	    Class propertiesParam = Class.forName(propertiesClassName);
	    Class[] setOptionsParams = new Class [] {propertiesParam};
	    setOptionsMethod = loggerClass.getMethod(setOptionsMethodName, setOptionsParams);

	    /***
	     ** There are two versions each of the connection classes. The JDBC4
	     ** versions are used from Java 1.6 on.
	     **/

	    if (VersionInfo.getJavaVersion() < 1.6) {
                connectionClass =
                    Class.forName(spyConnectionClassName);
                pooledConnectionClass =
                    Class.forName(spyPooledConnectionClassName);
            } else {
                connectionClass =
                    Class.forName(spyConnection40ClassName);
                pooledConnectionClass =
                    Class.forName(spyPooledConnection40ClassName);
            } // if

	    // Now create our PooledConnection initializer

	    Class pooledConnectionInterface =
		Class.forName(pooledConnectionClassName);
	    // The pooled initializer takes the data source logger class itself, while the connection
	    // initializer below takes the general SpyLogger class.
	    Class[] initPooledConnectionParams =
		new Class [] {pooledConnectionInterface, loggerClass};
	    initPooledConnectionMethod =
		pooledConnectionClass.getMethod(initMethodName, initPooledConnectionParams);

	    // ...and Connection initializer

	    Class connectionInterface = Class.forName(connectionClassName);
	    Class spyLoggerClass = Class.forName(spyLoggerClassName);
	    Class[] initConnectionParams =
		new Class [] {connectionInterface, spyLoggerClass};
	    initConnectionMethod = connectionClass.getMethod(initMethodName, initConnectionParams);
	} catch (Exception e) {
	    // A failed lookup is only printed, so class loading goes on and the wrappers then return
	    // the original connection.
	    System.out.println(e.getMessage());
	} // try
    } // static

    /***
     ** Begin actual code
     **/

    static Object createSpyDataSource(BaseDataSource baseDataSource, String props) {
	// Returns null when any step fails, and also when the logger class could not be loaded.
	Object ans = null;
	try {
	    ans = loggerClass.newInstance();
	    Object[] initDataSourceArgs = new Object [] {baseDataSource};
	    initDataSourceMethod.invoke(ans, initDataSourceArgs);
	    // Options are parsed and applied only when the string is non-null and non-empty.
	    if (props != null && props.length() != 0) {
		Object[] setOptionsArgs =
		    new Object [] { BaseConnection.parseProperties(props) };
		setOptionsMethod.invoke(ans, setOptionsArgs);
	    } // if something to set
	} catch (Exception ignore) {
	} // try
	return ans;
    } // createSpyDataSource

    /**
     * Does nothing when spyLogger is null; errors thrown by the logger are swallowed.
     */
    static void printLog(Object spyLogger, String message) {
	if (spyLogger != null) {
	    try {
		Object[] printlnArgs = new Object [] {message};
		printlnMethod.invoke(spyLogger, printlnArgs);
	    } catch (Exception ignore) {
	    } // try
	} // if wrapped
    } // printLog

    /**
     * With no logger, or if the logger call fails, the original exception is returned as is.
     */
    static SQLException translateSqlException(Object spyLogger, SQLException originSqlException) {
	if (spyLogger == null)
	    return originSqlException;
	else {
	    SQLException ans = null;
	    try {
		Object[] sqlExceptionArgs = new Object [] { originSqlException };
		ans = (SQLException)sqlExceptionMethod.invoke(spyLogger, sqlExceptionArgs);
	    } catch (Exception ignore) {
		ans = originSqlException;
	    } // try
	    return ans;
	} // else
    } // translateSqlException

    /***
     ** Code to wrap up an actual connection. Return
     ** the original if spyLogger is null.
     **/

    static Connection wrapConnection(Connection originalConnection, Object spyLogger) {
	// With a logger present, a failure to build or init the spy wrapper yields the original
	// connection.
	Connection ans = null;
	if (spyLogger == null)
	    ans = originalConnection;
	else {
	    try {
		ans = (Connection)connectionClass.newInstance();
		Object[] initConnectionArgs = new Object [] {originalConnection, spyLogger};
		initConnectionMethod.invoke(ans, initConnectionArgs);
	    } catch (Exception ignore) {
		ans = originalConnection;
	    } // try catch
	} // if .. else
	return ans;
    } // wrapConnection

    /***
     ** Code to wrap up an actual physical (pooled) connection. Return
     ** the original if spyLogger is null.
     **/

    static PooledConnection wrapPooledConnection(PooledConnection originalConnection, Object spyLogger) {
	// Same rule as wrapConnection: the original comes back when spyLogger is null or the wrap
	// fails.
	PooledConnection ans = null;
	if (spyLogger == null)
	    ans = originalConnection;
	else {
	    try {
		ans = (PooledConnection)pooledConnectionClass.newInstance();
		Object[] initPooledConnectionArgs = new Object [] {originalConnection, spyLogger};
		initPooledConnectionMethod.invoke(ans, initPooledConnectionArgs);
	    } catch (Exception ignore) {
		ans = originalConnection;
	    } // try catch
	} // if .. else
	return ans;
    } // wrapPooledConnection
}
