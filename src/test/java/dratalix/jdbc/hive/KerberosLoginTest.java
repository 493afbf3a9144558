package dratalix.jdbc.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.security.auth.login.Configuration;

import org.ietf.jgss.GSSException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.hive.HiveStandIn;
import stubs.hive.Kerberos;

/**
 * Kerberos login (SASL GSSAPI) against the stand-in with a KDC on loopback. The JDK's Kerberos is set up
 * as a user would, through system properties; they are restored after the class.
 */
public class KerberosLoginTest extends StandInTestBase {

    /**
     * saved[i] holds each property's earlier value, or null if it was unset, so stopKdc can
     * restore or clear it.
     */
    private static final String[] KEYS = {"java.security.krb5.conf", "java.security.auth.login.config", "javax.security.auth.useSubjectCredsOnly"};
    private static final String[] saved = new String[KEYS.length];
    private static Kerberos kdc;

    @BeforeClass
    public static void startKdc() throws Exception {
        kdc = new Kerberos();
        // With useSubjectCredsOnly set to false, the JDK's GSS layer gets credentials itself
        // through the login configuration instead of requiring an existing Subject.
        String[] values = {kdc.getKrb5Conf().toString(), kdc.getLoginConfig().toString(), "false"};
        for (int i = 0; i < KEYS.length; i++)
            saved[i] = System.setProperty(KEYS[i], values[i]);
        // This drops the cached JAAS configuration so the next lookup reads the newly set login
        // config property. It is done again after restoring the properties.
        Configuration.setConfiguration(null);
        server.setKerberos(kdc);
    }

    @AfterClass
    public static void stopKdc() throws Exception {
        // Kerberos is switched off on the shared server before the properties are restored and the
        // KDC is closed.
        server.setKerberos(null);
        for (int i = 0; i < KEYS.length; i++)
            if (saved[i] == null)
                System.clearProperty(KEYS[i]);
            else
                System.setProperty(KEYS[i], saved[i]);
        Configuration.setConfiguration(null);
        kdc.close();
    }

    private static Connection kerberos(int port, String principal, String protocol) throws SQLException {
        // No user or password is passed; the principal is inserted into the URL as given.
        return DriverManager.getConnection(url(port, ";AuthenticationMethod=kerberos;ServicePrincipalName=" + principal + ";WireProtocolVersion=" + protocol));
    }

    /** Logs in with no user or password, on HiveServer2 named and found by auto, and runs queries. */
    @Test(timeout = 60000)
    public void loginAndQuery() throws SQLException {
        try (Connection c = kerberos(server.getHs2Port(), Kerberos.SERVICE, "HiveServer2"); Statement s = c.createStatement()) {
            s.execute("drop table if exists krb_t");
            s.execute("create table krb_t (i int, s string)");
            s.execute("insert into table krb_t values (1, 'one'), (2, 'two')");
        }
        try (Connection c = kerberos(server.getHs2Port(), Kerberos.SERVICE, "auto"); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select s from krb_t where i = 2")) {
            assertTrue(rs.next());
            assertEquals("two", rs.getString(1));
        }
    }

    /** A service principal the KDC does not know fails the login at once, from the GSS layer. */
    @Test(timeout = 60000)
    public void unknownServicePrincipal() {
        try {
            kerberos(server.getHs2Port(), "hive/nohost@" + Kerberos.REALM, "auto").close();
            fail("connected to an unknown service principal");
        } catch (SQLException e) {
            Throwable cause = e;
            // The GSSException may be wrapped at any depth, so the whole cause chain is walked.
            while (cause != null && !(cause instanceof GSSException))
                cause = cause.getCause();
            assertTrue(String.valueOf(e.getCause()), cause != null);
        }
    }

    /** A server that does not offer GSSAPI answers the start with an error status: error 7001, no hang. */
    @Test(timeout = 60000)
    public void serverWithoutGssapi() throws Exception {
        try (HiveStandIn plain = HiveStandIn.start()) {
            kerberos(plain.getHs2Port(), Kerberos.SERVICE, "HiveServer2").close();
            fail("logged in to a server without GSSAPI");
        } catch (SQLException e) {
            assertEquals(7001, e.getErrorCode());
        }
    }
}
