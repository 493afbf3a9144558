/*
 * Decides whether a connection may be unlocked and performs the unlock by reflection.
 * unlockConnection first tests the connection's class name, then checkLicense asks a license
 * manager for a feature; the manager is either loaded by name or a server object passed in. When
 * the license check fails, hasUnlockCaller scans the stack for known framework and server callers
 * and may grant a delayed code instead. The license code is handed back only when the reflective
 * unlock call on the connection returns true. A static flag remembers a passed license check, and
 * invokeMethod is the by-name reflection helper that ConnectionImpl and DriverImpl also use.
 */
package dratalix.jdbc.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class DriverUtil {

	/**
	 * Start of the key that buildUnlockKey builds.
	 */
	private String prefix = "<UNLOCK_KEY_PREFIX>";
	/**
	 * Feature name passed to requireFeature in every license check.
	 */
	private String featureName="Fusion";
	
	private static Logger logger = Logger.getLogger(DriverUtil.class.getName());

	/**
	 * Result codes of unlockConnection and checkLicense; ConnectionImpl treats any positive value
	 * as unlocked and 1 as final.
	 */
	public static int IS_PROFESSION_VERSION = 1;
	public static int UNLOCK_DELAY = 2;
	public static int FAIL_TO_UNLCOK = 0;
	
	/**
	 * Lazily loaded helper class and whether it loaded, shared by isWebSphereAvailable and
	 * getWebSphereHelperClass.
	 */
	private static Class callHelperClass = null;
	private static Boolean callHelperAvailable = null;
	
	private Object licenseManager = null;

	/**
	 * Maps a class name to the method name of a stack frame that grants an unlock in
	 * hasUnlockCaller; a null method means any method of that class counts. Keys are unique, so
	 * putting the same class twice keeps only the later method.
	 */
	private static Map<String, String> unlockingClassMethods = new HashMap<>();
	static {
		unlockingClassMethods.put("com.ibm.ws.rsadapter.spi.WSRdbDataSource", "postGetConnectionHandling");
		unlockingClassMethods.put("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl", "createManagedConnection");
		unlockingClassMethods.put("com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource", "getConnection");
		unlockingClassMethods.put("com.ibm.ws.rsadapter.spi.WSRdbManagedConnectionImpl", null);
		unlockingClassMethods.put("com.ibm.ws.runtime.component.DeployedApplicationImpl", "start");
		unlockingClassMethods.put("org.glassfish.deployment.autodeploy.AutoDeployer", null);
		unlockingClassMethods.put("org.hibernate.loader.Loader", null);
		unlockingClassMethods.put("org.glassfish.internal.data.ApplicationInfo", "start"); //Glassfish
		unlockingClassMethods.put("org.jboss.as.web.deployment.WebDeploymentService", "start"); //Jboss
		unlockingClassMethods.put("org.hibernate.transaction.JDBCTransaction", "commitAndResetAutoCommit");
		unlockingClassMethods.put("org.jboss.jca.adapters.jdbc.WrappedConnection", "checkTransaction");
		unlockingClassMethods.put("org.springframework.transaction.support.AbstractPlatformTransactionManager", "cleanupAfterCompletion");
		unlockingClassMethods.put("org.hibernate.persister.entity.AbstractEntityPersister", "initializeLazyProperty");
		unlockingClassMethods.put("org.jboss.jca.adapters.jdbc.WrappedConnection", "clearWarnings"); //JBoss close connection
		unlockingClassMethods.put("org.jboss.jca.adapters.jdbc.BaseWrapperManagedConnection", "destroy"); //JBoss close connection
		unlockingClassMethods.put("org.jboss.as.web.deployment.WebDeploymentService", "start"); //startup 
		unlockingClassMethods.put("org.jboss.web.deployers.AbstractWarDeployment", null); //startup
        unlockingClassMethods.put("weblogic.application.internal.DeploymentStateChecker", "activate");
		unlockingClassMethods.put("weblogic.common.resourcepool.ResourcePoolImpl", "shutdown");
		
		
		unlockingClassMethods.put("com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.TibcoDriverManagerImpl", "getOriginalConnection");

		unlockingClassMethods.put("org.quartz.impl.jdbcjobstore.JobStoreSupport", null); //scheduler
		unlockingClassMethods.put("com.jaspersoft.jasperserver.api.engine.scheduling.quartz.JSQuartzJobBean", "execute");
		unlockingClassMethods.put("org.springframework.scheduling.quartz.SchedulerFactoryBean", "afterPropertiesSet");
		unlockingClassMethods.put("com.jaspersoft.jasperserver.export.BaseExportImportCommand", "process"); //Export			
		unlockingClassMethods.put("com.jaspersoft.jasperserver.export.ImportCommand", "main"); //Import
		unlockingClassMethods.put("com.jaspersoft.jasperserver.export.ExportCommand", "main"); //Export

		unlockingClassMethods.put("mondrian.rolap.RolapUtil", "executeQuery"); //Mondrian

		unlockingClassMethods.put("org.teiid.translator.jdbc.JDBCQueryExecution", null); //TDV
		unlockingClassMethods.put("org.teiid.translator.jdbc.JDBCBaseExecution", null); //TDV			

		unlockingClassMethods.put("org.apache.maven.surefire.testng.TestNGExecutor", "run");
		unlockingClassMethods.put("org.testing.Testing", "run"); //Unit testing
	}

	
	/**
	 * Private: instances are created only inside this class, one per unlockConnection call.
	 */
	private DriverUtil() {
		
	}
	
	static int unlockConnection(Connection conn, Class callerClass) throws SQLException {
		// A null server selects the local license manager in checkLicense.
		return unlockConnection(conn, callerClass, null);
	}
	
	/**
	 * A new instance is created on each call, so the license manager cache lives only for the
	 * duration of this call. Only wrapped connections whose class name contains "dratalix"
	 * are unlocked. A positive license code is returned only if the reflective unlock also
	 * returned true.
	 */
	static int unlockConnection(Connection conn, Class callerClass, Object server) throws SQLException {
		
		DriverUtil util = new DriverUtil();
		DriverUtil.debug("GOT CONNECTION " + (callerClass != null ? ("From " + callerClass.toString()) : "") + " - BEGINS UNLOCKING........");
		
		boolean unlocked = false;
		int codes = FAIL_TO_UNLCOK;
		// Because && short-circuits, checkLicense runs only for connections that pass the name
		// test; for the others codes stays FAIL_TO_UNLCOK.
		boolean isTibco = isTibcoConnection(conn);
		if(isTibco && (codes = util.checkLicense(server)) > 0) {
			DriverUtil.debug("It is tibco connection....");
			try {
				// An unlock that throws is logged and leaves unlocked false, so the result is
				// FAIL_TO_UNLCOK. Example: the license gives UNLOCK_DELAY and unlock returns true,
				// so 2 is returned.
				unlocked = util.callUnlock(conn);
			}
			catch(Exception e) {
				DriverUtil.error("Fail to unlock", e);
			}	
		}

		DriverUtil.debug("UNLOCKING RESULT = " + unlocked);
		return unlocked ? codes : FAIL_TO_UNLCOK;
	}

	/**
	 * Static, so once one check passes, every later checkLicense returns IS_PROFESSION_VERSION
	 * without asking again; a delayed grant never sets it.
	 */
	private static boolean licenseChecked = false;
    private int checkLicense(Object server) throws SQLException { 
    	if(licenseChecked) {
    		return IS_PROFESSION_VERSION;
    	}
    	
    	try {
    		if(server == null) {
    			DriverUtil.debug("Checking Local License");
    			// Reflection failures, such as the license classes being absent from the class
    			// path, land in the catch below just as a refused feature does.
    			DriverUtil.invokeMethod(getLicenseManager(), "requireFeature", featureName);
    		}
    		else {
    			try {
	    			DriverUtil.debug("Checking Server License");
	    			DriverUtil.invokeMethod(server, "requireFeature", featureName);
    			}
    			catch(Exception e) {
    				DriverUtil.error("SERVER LICENSE ISSUE.....", e);
    				// Rethrown after logging so that the outer catch applies the same stack-trace
    				// fallback as for a local check.
    				throw e;
    			}
    		}
			licenseChecked = true;
			return IS_PROFESSION_VERSION;
    	}
    	catch(Throwable e) {
    		// known callers on the stack get a delayed grant instead of a failure
    		if(hasUnlockCaller(e.getStackTrace())) {
    			// The trace examined belongs to the caught exception, which was raised on this
    			// thread and so also lists the frames that called checkLicense. A
    			// ValidUnlockConnectionException thrown by hasUnlockCaller leaves this method,
    			// because it is raised inside the catch block.
    			return UNLOCK_DELAY;
    		}
    		DriverUtil.debug("Fail to check license - " + e.getMessage());
    		return FAIL_TO_UNLCOK;
    	}
    }

	/**
	 * Scans at most 300 frames, innermost first, and the first frame that settles the answer wins.
	 * For each frame, a connection-test frame returns false at once, a table match returns true,
	 * and the JNDI createConnection frame throws. Otherwise the else-if chain sets flags, and two
	 * flag pairs are tested after each frame. Example: a ServletWrapper.service frame sets
	 * servletWrapper, and a later frame under the last package prefix sets jrsInternel, so the
	 * scan returns true there.
	 */
	static boolean hasUnlockCaller(StackTraceElement[] stackTrace) throws ValidUnlockConnectionException {
		

		boolean antExec = false;//Special for build-o-matic
		boolean sqlExec = false;
		boolean wrappedConnect = false;//For JBoss
		boolean servletWrapper = false;//For websphere
		boolean jrsCall = false;//For JR
		boolean jrsInternel = false;
		for(int i = 0; i < 300 && i < stackTrace.length; i++) {
			
			if(stackTrace[i].getClassName().equals("com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.TibcoDriverManagerImpl")
					&& stackTrace[i].getMethodName().equals("testingConnection")) {
				return false;
			}
			
			// A class that is in the table but appears with a different method falls through to
			// the checks below.
			for(Map.Entry<String, String> cm: unlockingClassMethods.entrySet()) {
				String key = cm.getKey();
				String method = cm.getValue();
				if(stackTrace[i].getClassName().equals(key)) {

					//No specific method
					if(method == null) {
						return true;
					}
					else if(stackTrace[i].getMethodName().equals(method)) {
						return true;
					}
				}
			}

			if(stackTrace[i].getClassName().equals("dratalix.jasperserver.remote.connection.JndiConnectionStrategy")
					&& stackTrace[i].getMethodName().equals("createConnection")) {
				// Thrown rather than returned, so it ends the scan and propagates through
				// checkLicense and unlockConnection to ConnectionImpl, which rethrows it.
				throw new ValidUnlockConnectionException("[JI_CONNECTION_VALID] Connection is valid, but remain unlock!");
			}

			else if(stackTrace[i].getClassName().startsWith("org.apache.tools.ant.")) {
				antExec = true;
			}
			else if(stackTrace[i].getClassName().equals("com.jaspersoft.buildomatic.sql.ant.AdvancedSQLExec")
					&& stackTrace[i].getMethodName().equals("execute")) {
				sqlExec = true;
			}
			else if(stackTrace[i].getClassName().equals("com.jaspersoft.buildomatic.loader.MondrianFoodMartLoader")
					&& stackTrace[i].getMethodName().equals("load")) {
				return true;
			}
			else if(stackTrace[i].getClassName().equals("org.jboss.jca.adapters.jdbc.WrappedConnection")) {
				wrappedConnect = true;
			}
			else if(stackTrace[i].getClassName().equals("org.jboss.resource.adapter.jdbc.WrappedConnection")) {
				wrappedConnect = true;
			}
			else if(stackTrace[i].getClassName().equals("com.ibm.ws.webcontainer.servlet.ServletWrapper")
					&& stackTrace[i].getMethodName().equals("service")) {
				servletWrapper = true;
			}
			else if(stackTrace[i].getClassName().equals("net.sf.jasperreports.engine.query.JRJdbcQueryExecuter")
					&& stackTrace[i].getMethodName().equals("createDatasource")) {
				jrsCall = true;
			}
			else if(stackTrace[i].getClassName().startsWith("com.jaspersoft.jasperserver.common.test.MockServletContextLoader")
					&& stackTrace[i].getMethodName().equals("call")) { //Unit test
				// Tested before the broad package-prefix branch below; otherwise that branch would
				// claim this frame and only set a flag.
				return true;
			}
			else if(stackTrace[i].getClassName().startsWith("com.jaspersoft.")) {
				jrsInternel = true;
			}

			// Flags persist across frames, so the two halves of each pair may come from different
			// frames in either order.
			if((jrsCall || jrsInternel) && (wrappedConnect || servletWrapper)) {
				return true;
			}
			if(antExec && sqlExec) {
				return true;
			}
		}
		
		return false;
	}

	static boolean isTibcoConnection(Connection conn) {
		DriverUtil.debug("CONNECTION CLASS = " + conn.getClass().toString());
		// Class.toString adds a 'class ' prefix, which does not affect the substring test on the
		// name.
		return conn.getClass().toString().indexOf("dratalix") >= 0 ? true : false;
	}
	

    private boolean callUnlock(Connection conn) throws Exception {
    	// The result is cast to Boolean and unboxed; a null or non-boolean result throws, and
    	// unlockConnection catches that as a failed unlock.
    	return (boolean)DriverUtil.invokeMethod(conn, "unlock", buildUnlockKey());
    }
    
	/**
	 * Depends only on prefix and the loop constants, so every call yields the same string.
	 */
	private String buildUnlockKey() {
		String key = prefix;
		for(int i = 1; i < 4; i++) {
			key += i;
		}
		for(int i = 0; i < 15; i++) {
			key += "Q";
		}
		return key;
	}


	/**
	 * Takes the first public method, inherited ones included, whose name matches, without checking
	 * parameter types; getMethods has no defined order, so among overloads the chosen one is not
	 * fixed. A null params invokes with no arguments. Any other value, even an array, is passed as
	 * a single argument because its static type is Object. Exceptions from the target arrive
	 * wrapped in InvocationTargetException.
	 */
	public static Object invokeMethod(Object object, String methodName, Object params) throws Exception {
		for(Method method: object.getClass().getMethods()) {
			if(method.getName().equals(methodName)) {
				if(params == null) {
					return method.invoke(object);
				}
				else {
					return method.invoke(object, params);
				}
			}
		}
		throw new Exception("Class " + object.getClass().getName() + " Invalid Method: " + methodName);
	}
	
	public static void debug(String message) {
	}
	
	public static void error(String message, Throwable throwable) {
	}
	
	static void traceSource(String method) {
	}

	static boolean isTestingConnection() {
		// Frame 0 is this method, so the 10-frame window covers only its nearest callers, unlike
		// the 300 frames that hasUnlockCaller scans.
		StackTraceElement[] stackTrace = new Exception().getStackTrace();
		for(int i = 0; i < 10 && i < stackTrace.length; i++) {
			if(stackTrace[i].getClassName().equals("com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.TibcoDriverManagerImpl")
					&& stackTrace[i].getMethodName().equals("testingConnection")) {
				return true;
			}
		}
		return false;
	}
	
	static boolean isWebSphereAvailable() {
		// Only a cached TRUE short-circuits; after a failed load the class lookup is retried on
		// every call.
		if(callHelperAvailable == Boolean.TRUE) {
			return callHelperAvailable;
		}
		try {
			callHelperClass = Class.forName("com.ibm.websphere.rsadapter.WSCallHelper");
			callHelperAvailable = callHelperClass != null ? true : false; 
		} catch (ClassNotFoundException e) {
			callHelperAvailable = false; 
		}
		
		return callHelperAvailable;
	}
	
	static Class getWebSphereHelperClass() {
		// Returns null when the class cannot be loaded, and tries again on the next call.
		if(callHelperClass != null) {
			return callHelperClass;
		}
		try {
			callHelperClass = Class.forName("com.ibm.websphere.rsadapter.WSCallHelper");
			callHelperAvailable = callHelperClass != null ? true : false; 
		} catch (ClassNotFoundException e) {
			callHelperAvailable = false; 
		}
		
		return callHelperClass;
	}
	
    Object getLicenseManager() throws Exception {
    	if(licenseManager == null) {
    		// Every class here is loaded by name, so a missing library surfaces as
    		// ClassNotFoundException, which checkLicense catches.
    		Class jasperContextClass = Class.forName("net.sf.jasperreports.engine.JasperReportsContext");
    		Class licenseManagerClass = Class.forName("com.jaspersoft.jasperreports.license.LicenseManager");
    		Method cached = licenseManagerClass.getMethod("cachedInstance", jasperContextClass);
    		// cachedInstance is static, hence the null receiver; its argument is the context built
    		// by createJasperContext.
    		licenseManager = cached.invoke(null, createJasperContext());
    	}
    	return licenseManager;
    }
    
    private Object createJasperContext() throws Exception {
 		Class defaultClass = Class.forName("net.sf.jasperreports.engine.DefaultJasperReportsContext");
		Method getInstance = defaultClass.getMethod("getInstance");
		Object defaultInstance = getInstance.invoke(null);
		
		Class localClass = Class.forName("net.sf.jasperreports.engine.util.LocalJasperReportsContext");
		
		Class jasperContextClass = Class.forName("net.sf.jasperreports.engine.JasperReportsContext");
		Constructor localConstructor = localClass.getConstructor(jasperContextClass);
		// Wraps the default context singleton in a new local context, through the constructor that
		// takes a context.
		return localConstructor.newInstance(defaultInstance);
    }
}
