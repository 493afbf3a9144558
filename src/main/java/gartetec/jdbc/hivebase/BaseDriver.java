/*
 * Accepts URLs with the gartetec Hive prefix and opens connections for them. connect loads a
 * message catalogue and a connection holder by reflection from the sub-protocol, merges the
 * caller's Properties with the URL values, fills defaults and checks the properties the holder
 * declared. It then initializes the holder, wraps it in a BaseConnection, applies options and
 * connects, in that order. getPropertyInfo repeats the loading and merging without checks.
 */
package gartetec.jdbc.hivebase;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver engine: it accepts jdbc:gartetec:hive://host:port;Key=Value;... URLs, resolves the
 * URL and Properties values against the properties the connection class declares, and opens the
 * connection. The connection and message classes are found by name from the sub-protocol.
 */
public abstract class BaseDriver implements Driver {

	/**
	 * acceptsURL tests only this prefix, so any sub-protocol after it is accepted there and fails
	 * later, in create, only if no matching classes load.
	 */
	private static final String PREFIX = "jdbc:gartetec:hive:";

	/** The driver set through the static hook. */
	static BaseDriver driver;

	public BaseDriver() {
	}

	/**
	 * Overwrites the shared static driver field for every caller.
	 */
	public static void setDriver(BaseDriver newDriver) {
		driver = newDriver;
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith(PREFIX);
	}

	/**
	 * Returning null for a URL without the prefix follows the JDBC Driver contract, which lets
	 * DriverManager try other drivers.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		ErrorFactory errors = new ErrorFactory((BaseLocalMessages) create(url, "LocalMessages"));
		ConnectionHolder holder = (ConnectionHolder) create(url, "ImplConnection");
		PropertyRegistry registry = new PropertyRegistry();
		holder.registerProperties(registry);
		Properties given = merge(url, info);
		ConnectionProperties properties = new ConnectionProperties();
		properties.values.putAll(given);
		// A missing or empty value falls back to the declared default; if that is empty too and
		// the property is required, error 6097 is raised. A non-empty value with a choice list
		// must match one entry ignoring case, else 6098.
		for (DriverPropertyInfo p : registry.properties) {
			String value = given.getProperty(p.name);
			if (value == null || value.length() == 0) {
				if (p.required && (p.value == null || p.value.length() == 0))
					throw errors.createException(6097, new String[] {p.name}, "08001");
				properties.values.setProperty(p.name, value = p.value);
			}
			if (p.choices != null && value.length() > 0 && !isChoice(p.choices, value))
				throw errors.createException(6098, new String[] {p.name, value});
		}
		properties.setUser(properties.getProperty("user").toCharArray());
		properties.setPassword(properties.getProperty("password").toCharArray());
		holder.errorFactory = errors;
		holder.options = new ConnectionOptions();
		holder.initialize(properties, properties);
		// The BaseConnection must exist before applyOptions, which receives it, and the server
		// connect comes last so the options are applied beforehand.
		BaseConnection connection = new BaseConnection(holder);
		holder.applyOptions(properties, connection, holder.options);
		holder.connect();
		return connection;
	}

	private static boolean isChoice(String[] choices, String value) {
		for (String choice : choices)
			if (choice.equalsIgnoreCase(value))
				return true;
		return false;
	}

	/** An instance of gartetec.jdbc.<sub>.<Sub><suffix>, for the sub-protocol of jdbc:<vendor>:<sub>:. */
	private static Object create(String url, String suffix) throws SQLException {
		String sub = url.split(":")[2];
		String name = "gartetec.jdbc." + sub + "." + Character.toUpperCase(sub.charAt(0)) + sub.substring(1) + suffix;
		try {
			return Class.forName(name).newInstance();
		}
		catch (Exception e) {
			throw new SQLException("Cannot load " + name + ": " + e, "08001", e);
		}
	}

	/** The Properties, then the //host:port and ;Key=Value values of the URL, which win; keys ignore case. */
	private static Properties merge(String url, Properties info) {
		ConnectionSettings merged = new ConnectionSettings();
		if (info != null)
			for (String key : info.stringPropertyNames())
				merged.values.setProperty(key, info.getProperty(key));
		int slashes = url.indexOf("//");
		if (slashes < 0)
			return merged.values;
		// Example: //db1:10000;a=b yields serverName db1, portNumber 10000 and a=b; without a
		// colon only serverName is set, and segments with no '=' or a leading '=' are skipped.
		// Keys are trimmed, values are not.
		String[] parts = url.substring(slashes + 2).split(";");
		int colon = parts[0].lastIndexOf(':');
		merged.values.setProperty("serverName", colon < 0 ? parts[0] : parts[0].substring(0, colon));
		if (colon >= 0)
			merged.values.setProperty("portNumber", parts[0].substring(colon + 1));
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				merged.values.setProperty(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
		}
		return merged.values;
	}

	/** The declared properties, each with its value from the URL and Properties, else its default. */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		ConnectionHolder holder = (ConnectionHolder) create(url, "ImplConnection");
		PropertyRegistry registry = new PropertyRegistry();
		holder.registerProperties(registry);
		Properties given = merge(url, info);
		// Unlike connect, an empty given value still replaces the default here, and nothing is
		// validated.
		for (DriverPropertyInfo p : registry.properties)
			if (given.getProperty(p.name) != null)
				p.value = given.getProperty(p.name);
		return registry.properties.toArray(new DriverPropertyInfo[registry.properties.size()]);
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	/** The driver does not log through java.util.logging. */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger is not supported.");
	}
}
