/*
 * Holds a java.sql.Driver and opens connections through it. The extra properties named in
 * ConnectionImpl.jrsPropertyKeys are stripped from the URL before the driver sees it, parsed from
 * the original URL, and handed to the ConnectionImpl that wraps the result. The runtime class of
 * the concrete subclass becomes that connection's caller class, and version, property-info and
 * URL-acceptance calls go straight to the held driver.
 */
package dratalix.jdbc.common;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * To wrap original driver, in order to intercept the connection for later unlocking.
 */
public abstract class DriverImpl {
	

	/**
	 * The underlying driver that connections and metadata calls go to.
	 */
	Driver driver;

    public DriverImpl(Driver driver) {
        this.driver = driver;
    }

    public boolean acceptsDriverURL(String url) throws SQLException {
    	return driver.acceptsURL(url);
    }

    public Connection connectDriver(String url, 
           java.util.Properties props, ConnectionImpl.DatabaseType type)throws SQLException{
    	// The driver gets the URL with the extra properties removed, while getJRSProperties reads
    	// them from the original URL. Under JDBC, connect returns null when the driver does not
    	// accept the URL, and that null is passed on unwrapped.
    	Connection actualConn = driver.connect(removeJRSPropertiesFromUrl(url), props);
    	if(actualConn != null) {
    		// getClass() yields the concrete subclass, which becomes the caller class used in each
    		// unlock check.
    		return new ConnectionImpl(actualConn, getJRSProperties(url), type, getClass());
    	}
    	else {
    		return actualConn;
    	}
    }

    public final int getMajorVersion() {
    	return driver.getMajorVersion();
    }

    public final int getMinorVersion() {
    	return driver.getMinorVersion();
    }

    public final DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {
    	return driver.getPropertyInfo(url, props);
    }

    public Logger getParentLogger()
                 throws  SQLFeatureNotSupportedException {
    	try {
			// Looked up by name; any failure, a missing method included, yields null instead of an
			// exception.
			return (Logger)DriverUtil.invokeMethod(driver, "getParentLogger", null);
		} catch (Exception e) {
		}
    	return null;
    }
    
    public Driver getJdbcDriver() {
    	return driver;
    }
    
    public Map<String, String> getJRSProperties(String url) {
    	String[] props = url.split(";");
    	Map<String, String> jrsProperties = new HashMap<>();
    	for(String prop: props) {
    		for(String key: ConnectionImpl.jrsPropertyKeys) {
	    		if(prop.toLowerCase().startsWith(key.toLowerCase())) {
	    			try {
	    				jrsProperties.put(key, prop.split("=", 2)[1]);
	    			}
	    			catch(Exception e) {
	    				DriverUtil.error("Invalid URL Property: " + prop, e);
	    			}
	    		}
    		}
    	}
    	return jrsProperties;
    }
    
    public String removeJRSPropertiesFromUrl(String url) {
    	String finalUrl = null;
    	String[] props = url.split(";");
    	int found = 0;
    	for(String prop: props) {
    		for(String key: ConnectionImpl.jrsPropertyKeys) {
    			if(prop.toLowerCase().startsWith(key.toLowerCase())) {
    				found++;
    			}
    			else {
    		    	if(finalUrl == null) {
    		    		finalUrl = prop + "";
    		    	}
    		    	else {
    		    		finalUrl += (";" + prop);
    		    	}
    			}
    		}
    	}
    	
    	if(found == 0) {
    		return url;
    	}
    	
    	return finalUrl;
    }
}
