package gartetec.jdbcx.hivebase;

import java.lang.reflect.Method;

import javax.sql.XAConnection;

/***
 ** Contains the JDBC spy log handling code for XAConnections.
 **/

class XAConnectionSpyFactory extends BaseLog {

    /***
     ** The names of the classes that are looked up by name in order to use
     ** the logging classes.  These are used to create objects and to access the
     ** methods.
     **/

    static String spyXAConnectionClassName = "gartetec.jdbcspyhive.SpyXAConnection";
    static String xaConnectionClassName = "javax.sql.XAConnection";
    /**
     * Unlike BaseLog, the init lookup here names the data source logger class as its second
     * parameter.
     */
    static String spyLoggerForDataSourceClassName = "gartetec.jdbcspyhive.SpyLoggerForDataSource";

    /***
     ** Logging methods that we need to access
     **/

    static String initXAMethodName = "init";
    
    /***
     ** Actual classes
     **/
    
    static Class spyXAConnectionClass = null;
    static Method initXAConnectionMethod = null;

    static {
	// Failures are swallowed silently, which leaves the class and method null.
	try {

	    // Set up our initXAConnection class
	    
	    spyXAConnectionClass = Class.forName(spyXAConnectionClassName);
	    Class xaConnectionClass = Class.forName(xaConnectionClassName);
	    Class spyLoggerForDataSourceClass = Class.forName(spyLoggerForDataSourceClassName);
	    Class[] initXAParams =
		new Class [] {xaConnectionClass, spyLoggerForDataSourceClass};
	    initXAConnectionMethod = spyXAConnectionClass.getMethod(initXAMethodName, initXAParams);
	} catch (Exception e) {
	} // try
    } // static

    /***
     ** wrapXAConnection
     **/

    static XAConnection wrapXAConnection(XAConnection originalConnection, Object spyLogger) {
	// Makes no null check on spyLogger, unlike the BaseLog wrappers; any failure returns the
	// original connection.
	XAConnection ans = null;
	try {
	    ans = (XAConnection)spyXAConnectionClass.newInstance();
	    Object[] initXAConnectionArgs = new Object [] {originalConnection, spyLogger};
	    initXAConnectionMethod.invoke(ans, initXAConnectionArgs);
	} catch (Exception ignore) {
	    ans = originalConnection;
	} // try
	return ans;
    } // wrapXAConnection
}
