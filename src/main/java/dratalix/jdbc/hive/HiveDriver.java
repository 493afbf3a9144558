/*
 * Registers a HiveDriver with DriverManager when the class loads. On each connect it rewrites the
 * URL prefix and fills an empty user or password with a placeholder in the caller's Properties. It
 * then appends both to the URL unless the URL already names them, and passes the result to the
 * shared DriverImpl path tagged HIVE.
 */
package dratalix.jdbc.hive;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import dratalix.jdbc.common.ConnectionImpl;
import dratalix.jdbc.common.DriverImpl;

import gartetec.hiveutil.UtilityDriverHandle;
import gartetec.jdbc.hivebase.BaseDriverHandle;

/**
 * Public driver facade that accepts URLs with the dratalix prefix and rewrites them to the
 * vendor prefix before delegating.
 */
public class HiveDriver extends DriverImpl implements Driver {

    static {
        try {
            // A registration failure only prints its message to stderr; the class still loads, but
            // DriverManager will not know this driver.
            DriverManager.registerDriver(new HiveDriver());
        } catch (Exception e) {
            java.lang.System.err.println(e.getMessage());
        }
    }

    /**
     * Public no arg constructor.
     */
    public HiveDriver() {
        super(new HiveDriverInternal());
    }

    /* (non-Javadoc)
     * @see Driver#acceptsURL(String)
     */
    @Override
    public final boolean acceptsURL(String url) throws SQLException {
        // replaceFirst swaps only the first match, so a URL without the prefix passes through
        // unchanged to the vendor check.
        url = url.replaceFirst("jdbc:dratalix:hive:",
                               "jdbc:gartetec:hive:");
        return acceptsDriverURL(url);
    }

    /* (non-Javadoc)
     * @see Driver#connect(String, Properties)
     */
    @Override
    public final Connection connect(String url, Properties info) throws SQLException {
        url = url.replaceFirst("jdbc:dratalix:hive:",
                               "jdbc:gartetec:hive:");

        info.keys();
        String User = (String) info.get("user");

        // This writes into the caller's Properties object, so the placeholder remains there after
        // connect returns.
        if (User == null || User.equals("")) {
            User = "dummy";
            info.put("user", User);
        }

        String Password = (String) info.get("password");

        if (Password == null || Password.equals("")) {
            Password = "dummy";
            info.put("password", Password);
        }

        if (User != null && !User.equals("")) {
            if (url.toLowerCase().indexOf(";user=") <= -1) {
                if (!url.endsWith(";")) {
                    url = url + ";";
                }

                url = url + "User=" + User;
            }
        }

        if (Password != null && !Password.equals("")) {
            if (url.toLowerCase().indexOf(";password=") <= -1) {
                if (!url.endsWith(";")) {
                    url = url + ";";
                }

                url = url + "Password=" + Password;
            }
        }

        // The rewritten URL and the changed Properties both reach the shared connect path, which
        // receives HIVE as the database type.
        return connectDriver(url, info, ConnectionImpl.DatabaseType.HIVE);
    }

    /* (non-Javadoc)
     * @see Driver#jdbcCompliant()
     */
    @Override
    public final boolean jdbcCompliant() {
        return getJdbcDriver().jdbcCompliant();
    }

    public static UtilityDriverHandle unwrapDriver(BaseDriverHandle hivebaseDriver) {
        return hivebaseDriver;
    }
}
