package dratalix.jdbc.hive;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.BeforeClass;

import stubs.hive.HiveStandIn;

/**
 * Starts one stand-in Hive server for the whole test run and opens connections to it the way a
 * user does: through DriverManager and the jdbc:dratalix:hive: URL.
 */
public abstract class StandInTestBase {

    protected static HiveStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Each subclass runs this @BeforeClass; the null check under the class lock starts one
        // server for the whole JVM, even with test classes run in parallel.
        synchronized (StandInTestBase.class) {
            if (server == null) {
                server = HiveStandIn.start();
                Class.forName("dratalix.jdbc.hive.HiveDriver");
            }
        }
    }

    /** URL of the HiveServer2 port with the given ";Key=Value" properties appended. */
    protected static String url(String properties) {
        return url(server.getHs2Port(), properties);
    }

    protected static String url(int port, String properties) {
        // properties is appended as is, so it must be empty or start with ';'.
        return "jdbc:dratalix:hive://127.0.0.1:" + port + properties;
    }

    protected static Connection connect(String properties) throws SQLException {
        return DriverManager.getConnection(url(properties), "hive", "secret");
    }
}
