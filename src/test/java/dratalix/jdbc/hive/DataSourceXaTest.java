/*
 * Checks the driver's data source classes against the test server. Each test configures a data
 * source through the dataSource helper, opens plain, pooled or XA connections from it, and reads
 * back through name the single row that createTable stores in ds_db.ds_t. The class setup must run
 * first, because every name call expects row 1 to read 'one'. Pooled connections are watched
 * through the Events listener, and XA branches are driven through small Xid objects and the
 * assertXaError helper. The last test compares a log writer's text before and after spy attributes
 * are set.
 */
package dratalix.jdbc.hive;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.BeforeClass;
import org.junit.Test;

import dratalix.jdbc.common.ConnectionImpl;
import gartetec.jdbcx.hivebase.XAResourceAdapter;

/**
 * Data sources, pooled and XA connections and spy logging, through the dratalix data sources.
 */
public class DataSourceXaTest extends StandInTestBase {

    /**
     * Runs once before any test, on a connection with no extra properties. Dropping and recreating
     * the table leaves exactly one row, so name reads 'one' whatever an earlier run left behind.
     */
    @BeforeClass
    public static void createTable() throws Exception {
        try (Connection c = connect("")) {
            Statement s = c.createStatement();
            s.execute("create database if not exists ds_db");
            s.execute("drop table if exists ds_db.ds_t");
            s.execute("create table ds_db.ds_t (id int, name string)");
            s.execute("insert into table ds_db.ds_t values (1, 'one')");
        }
    }

    /**
     * Sets the host, the port from getHs2Port, the database and the credentials, and returns the
     * same object so a subclass instance keeps its static type. Without the port, getConnection
     * fails, as badPropertiesAreNamed shows.
     */
    private static <T extends HiveDataSource> T dataSource(T ds) {
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(server.getHs2Port());
        ds.setDatabaseName("ds_db");
        ds.setUser("hive");
        ds.setPassword("secret");
        return ds;
    }

    /**
     * Uses an unqualified table name, so it works only while the connection's current database is
     * ds_db, as dataSource sets it. It fails the test when no row comes back, and it closes the
     * result set but not the statement.
     */
    private static String name(Connection c) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery("select name from ds_t where id = 1")) {
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }

    @Test
    public void dataSourceGivesWorkingConnections() throws Exception {
        HiveDataSource ds = dataSource(new HiveDataSource());
        // With transaction mode ignore, the connection must report read-uncommitted isolation,
        // checked below.
        ds.setTransactionMode("ignore");
        // Both overloads are tried; the one without arguments must pick up the user and password
        // that dataSource stored.
        try (Connection c = ds.getConnection(); Connection d = ds.getConnection("hive", "secret")) {
            assertTrue(c instanceof ConnectionImpl);
            assertEquals("one", name(c));
            assertEquals("one", name(d));
            assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, c.getTransactionIsolation());
        }
        // After both connections are closed, the data source still reports the user it
        // authenticated.
        assertEquals("hive", ds.getAuthenticatedUser());
    }

    @Test
    public void referenceUnwrapAndVendorSettings() throws Exception {
        // The plain class and the HiveDataSource40 subclass must give the same reference, wrapper
        // and vendor answers.
        for (HiveDataSource ds : new HiveDataSource[] { dataSource(new HiveDataSource()), dataSource(new HiveDataSource40()) }) {
            // A JNDI reference holds each property as a string address, so the port is compared as
            // its decimal text.
            Reference ref = ds.getReference();
            assertEquals("127.0.0.1", ref.get("serverName").getContent());
            assertEquals(String.valueOf(server.getHs2Port()), ref.get("portNumber").getContent());
            assertEquals("ds_db", ref.get("databaseName").getContent());
            assertTrue(ds.isWrapperFor(ds.getClass()));
            assertSame(ds, ds.unwrap(DataSource.class));
            // Unwrapping reaches the vendor data source underneath; a login timeout set on the
            // wrapper must show up there.
            assertTrue(ds.isWrapperFor(gartetec.jdbcx.hive.HiveDataSource.class));
            gartetec.jdbcx.hive.HiveDataSource vendor = ds.unwrap(gartetec.jdbcx.hive.HiveDataSource.class);
            assertFalse(ds.isWrapperFor(String.class));
            try {
                // Unwrapping to a type that is not wrapped must throw SQLException rather than
                // return null.
                ds.unwrap(String.class);
                fail();
            } catch (SQLException expected) {
            }
            ds.setLoginTimeout(7);
            assertEquals(7, vendor.getLoginTimeout());
        }
    }

    @Test
    public void badPropertiesAreNamed() {
        // One source lacks the port and the other has an invalid extended option; each failure
        // message must contain the property name at the same index in names.
        HiveDataSource noPort = new HiveDataSource();
        noPort.setServerName("127.0.0.1");
        HiveDataSource badOption = dataSource(new HiveDataSource());
        badOption.setExtendedOptions("WireProtocolVersion=bogus");
        String[] names = { "portNumber", "WireProtocolVersion" };
        HiveDataSource[] sources = { noPort, badOption };
        for (int i = 0; i < 2; i++) {
            try {
                sources[i].getConnection("hive", "secret");
                fail();
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(names[i]));
            }
        }
    }

    /** Records the events it hears, as "closed", "error", "stmtClosed", "stmtError", with their sources. */
    static class Events implements ConnectionEventListener, StatementEventListener {
        /**
         * heard and sources grow together for every event, while statements grows only for
         * statement events, so its indexes do not line up with heard.
         */
        final List<String> heard = new ArrayList<String>();
        final List<Object> sources = new ArrayList<Object>();
        final List<Object> statements = new ArrayList<Object>();

        private void add(String what, Object source) {
            heard.add(what);
            sources.add(source);
        }

        public void connectionClosed(ConnectionEvent e) { add("closed", e.getSource()); }
        public void connectionErrorOccurred(ConnectionEvent e) { add("error", e.getSource()); }
        public void statementClosed(StatementEvent e) { add("stmtClosed", e.getSource()); statements.add(e.getStatement()); }
        public void statementErrorOccurred(StatementEvent e) { add("stmtError", e.getSource()); statements.add(e.getStatement()); }
    }

    @Test
    public void pooledConnectionEvents() throws Exception {
        // The listeners are registered before the first logical connection is handed out, so no
        // event is missed.
        PooledConnection pc = dataSource(new HiveDataSource40()).getPooledConnection();
        Events events = new Events();
        pc.addConnectionEventListener(events);
        pc.addStatementEventListener(events);
        try {
            Connection c = pc.getConnection();
            assertEquals("one", name(c));
            PreparedStatement ps = c.prepareStatement("select name from ds_t where id = ?");
            ps.setInt(1, 1);
            ps.executeQuery().close();
            ps.close();
            // Closing the prepared statement fires statementClosed; closing only its result set,
            // or the plain statement that name used, fires nothing.
            assertEquals("[stmtClosed]", events.heard.toString());
            PreparedStatement bad = c.prepareStatement("select nosuch from ds_t");
            try {
                // The failed execution fires statementErrorOccurred and leaves bad open, so no
                // close event follows yet.
                bad.executeQuery();
                fail();
            } catch (SQLException expected) {
            }
            assertEquals("[stmtClosed, stmtError]", events.heard.toString());
            PreparedStatement reached = c.prepareStatement("select id from ds_t");
            // Closing the statement reached through the result set must close reached itself and
            // fire its event, which gives the list ps, bad, reached in that order.
            reached.executeQuery().getStatement().close();
            assertTrue(reached.isClosed());
            assertEquals(Arrays.asList(ps, bad, reached), events.statements);
            c.createStatement();
            c.prepareStatement("select id from ds_t");
            // Closing through the metadata's connection must close the logical connection. That
            // close fires stmtClosed for the two prepared statements still open (bad and the
            // unexecuted one), then closed; plain statements give no events.
            c.getMetaData().getConnection().close();
            assertEquals("[stmtClosed, stmtError, stmtClosed, stmtClosed, stmtClosed, closed]", events.heard.toString());
            assertTrue(c.isClosed());
            try {
                c.createStatement();
                fail();
            } catch (SQLException expected) {
            }
            // Taking a new logical connection closes the previous one, so again is already closed
            // once newest is taken, while newest still reads.
            Connection again = pc.getConnection();
            Connection newest = pc.getConnection();
            assertTrue(again.isClosed());
            assertEquals("one", name(newest));
            newest.close();
            // Every event, statement or connection, names the pooled connection as its source.
            for (Object source : events.sources)
                assertSame(pc, source);
        } finally {
            pc.close();
        }
        // Once the pooled connection is closed, it must refuse to hand out connections.
        try {
            pc.getConnection();
            fail();
        } catch (SQLException expected) {
        }
    }
    /** A branch id: format 1, the given global id and branch qualifier. */
    private static Xid xid(final byte[] gtrid, final byte[] bqual) {
        // The arrays are returned as given, so an empty global id or an oversized qualifier
        // reaches the resource unchanged for the argument checks.
        return new Xid() {
            public int getFormatId() { return 1; }
            public byte[] getGlobalTransactionId() { return gtrid; }
            public byte[] getBranchQualifier() { return bqual; }
        };
    }

    /**
     * Passes only if the call throws an XAException whose errorCode equals code; a normal return
     * fails with the expected code in the message.
     */
    private static void assertXaError(int code, XaCall call) {
        try {
            call.run();
            fail("no XAException " + code);
        } catch (XAException e) {
            assertEquals(code, e.errorCode);
        }
    }

    interface XaCall {
        void run() throws XAException;
    }

    @Test
    public void xaBranchesAroundTheConnection() throws Exception {
        HiveDataSource ds = dataSource(new HiveDataSource40());
        // Two XA connections from one data source: isSameRM is true for one connection's resource
        // asked twice and false across the two connections.
        XAConnection xa = ds.getXAConnection();
        XAConnection other = ds.getXAConnection("hive", "secret");
        try {
            final XAResource res = xa.getXAResource();
            assertTrue(res instanceof XAResourceAdapter);
            assertTrue(res.isSameRM(xa.getXAResource()));
            assertFalse(res.isSameRM(other.getXAResource()));
            // A true return means the timeout was accepted, and getTransactionTimeout must read it
            // back.
            assertTrue(res.setTransactionTimeout(30));
            assertEquals(30, res.getTransactionTimeout());
            Connection c = xa.getConnection();
            assertEquals("one", name(c));

            final Xid x1 = xid(new byte[] { 1 }, new byte[] { 1 });
            // Inside an active branch, queries still run, but a local commit must be refused.
            res.start(x1, XAResource.TMNOFLAGS);
            assertEquals("one", name(c));
            try {
                c.commit();
                fail();
            } catch (SQLException expected) {
            }
            // Starting the same xid again gives XAER_DUPID; a one-phase commit before end gives
            // XAER_PROTO.
            assertXaError(XAException.XAER_DUPID, () -> res.start(x1, XAResource.TMNOFLAGS));
            assertXaError(XAException.XAER_PROTO, () -> res.commit(x1, true));
            res.end(x1, XAResource.TMSUCCESS);
            // The branch only read data, so prepare answers XA_RDONLY and the branch is finished;
            // a later commit of x1 then gives XAER_NOTA.
            assertEquals(XAResource.XA_RDONLY, res.prepare(x1));
            assertXaError(XAException.XAER_NOTA, () -> res.commit(x1, false));

            final Xid x2 = xid(new byte[] { 2 }, new byte[] { 1 });
            // TMJOIN needs an existing branch, so joining the unknown x2 gives XAER_NOTA. A branch
            // ended with TMFAIL can still be rolled back, and after that forget finds nothing.
            assertXaError(XAException.XAER_NOTA, () -> res.start(x2, XAResource.TMJOIN));
            res.start(x2, XAResource.TMNOFLAGS);
            res.end(x2, XAResource.TMFAIL);
            res.rollback(x2);
            assertXaError(XAException.XAER_NOTA, () -> res.forget(x2));
            // A full scan with both scan flags finds no prepared branches; recover with no flags
            // and no scan started is invalid.
            assertEquals(0, res.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
            assertXaError(XAException.XAER_INVAL, () -> res.recover(XAResource.TMNOFLAGS));

            // A null xid, an empty global id and a 65-byte qualifier, one more than the XA maximum
            // of 64, each give XAER_INVAL.
            assertXaError(XAException.XAER_INVAL, () -> res.start(null, XAResource.TMNOFLAGS));
            assertXaError(XAException.XAER_INVAL, () -> res.start(xid(new byte[0], new byte[] { 1 }), XAResource.TMNOFLAGS));
            assertXaError(XAException.XAER_INVAL, () -> res.prepare(xid(new byte[] { 1 }, new byte[65])));
            // With autocommit on, commit no longer fails and the connection still reads the row.
            c.setAutoCommit(true);
            c.commit();
            assertEquals("one", name(c));
            c.close();
        } finally {
            // Both XA connections are closed even when an assertion fails midway.
            xa.close();
            other.close();
        }
    }

    @Test
    public void spyAttributesLogTheCalls() throws Exception {
        HiveDataSource ds = dataSource(new HiveDataSource40());
        // With a log writer set but no spy attributes, nothing may be written to it.
        StringWriter log = new StringWriter();
        ds.setLogWriter(new PrintWriter(log));
        try (Connection c = ds.getConnection()) {
            name(c);
        }
        assertEquals("", log.toString());
        // Once spy attributes are set, the test expects calls on plain, pooled and XA connections
        // in the log writer's text.
        ds.setSpyAttributes("(log=(file)spy.log;timestamp=yes)");
        try (Connection c = ds.getConnection()) {
            name(c);
        }
        PooledConnection pc = ds.getPooledConnection();
        pc.getConnection().close();
        pc.close();
        XAConnection xa = ds.getXAConnection();
        xa.getXAResource();
        xa.getConnection().close();
        xa.close();
        String text = log.toString();
        assertTrue(text, text.contains("Connection.createStatement()"));
        assertTrue(text, text.contains("PooledConnection.getConnection()"));
        assertTrue(text, text.contains("XAConnection.getXAResource()"));
    }
}
