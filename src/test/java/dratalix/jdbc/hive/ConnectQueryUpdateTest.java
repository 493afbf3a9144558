/*
 * Runs the Hive driver end to end through DriverManager against the test server: connecting,
 * executing statements, discovering driver properties, mapping every column type with nulls, fetch
 * sizes and interleaved result sets, switching schemas, server errors, transaction modes and an
 * extension call. url and connect take a suffix of ";Key=Value" options that is appended to the
 * base URL. fails runs a call that is expected to throw and returns its SQLException, so each test
 * can check the SQLState.
 */
package dratalix.jdbc.hive;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.*;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;

import org.junit.Test;

import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;

/** Job: connect, query and update over HiveServer2 through DriverManager (issue 10). */
public class ConnectQueryUpdateTest extends StandInTestBase {

    /**
     * Returns the SQLException that c throws and fails the test with AssertionError when nothing
     * is thrown; unchecked exceptions pass straight through.
     */
    private static SQLException fails(Callable c) {
        try {
            c.run();
        } catch (SQLException e) {
            return e;
        }
        throw new AssertionError("no SQLException");
    }

    /**
     * A single method that may throw SQLException, so lambdas that call JDBC methods fit fails
     * without a try block.
     */
    private interface Callable {
        void run() throws SQLException;
    }

    @Test
    public void programConnectsCreatesInsertsAndSelects() throws Exception {
        try (Connection c = DriverManager.getConnection(url(";DatabaseName=default;WireProtocolVersion=HiveServer2"), "hive", "secret")) {
            assertEquals("Apache Hive", c.getMetaData().getDatabaseProductName());
            assertEquals("4.0.1", c.getMetaData().getDatabaseProductVersion());
            Statement st = c.createStatement();
            // DDL and inserts report an update count of 0 here.
            assertEquals(0, st.executeUpdate("create table q_job (id int, name string)"));
            assertEquals(0, st.executeUpdate("insert into q_job values (1, 'one')"));
            // execute returns false because an insert yields no result set.
            assertFalse(st.execute("insert into q_job values (2, 'two')"));
            StringBuilder out = new StringBuilder();
            try (ResultSet rs = st.executeQuery("select id, name from q_job order by id")) {
                while (rs.next())
                    out.append(rs.getInt(1)).append('=').append(rs.getString("name")).append(' ');
            }
            // Rows come back in id order, each rendered as "id=name " with a trailing space.
            assertEquals("1=one 2=two ", out.toString());
            assertEquals(0, st.executeUpdate("drop table q_job"));
        }
    }

    @Test
    public void driverAnswersAndDefaultProtocol() throws Exception {
        String u = url(";TransactionMode=ignore");
        Driver d = DriverManager.getDriver(u);
        assertTrue(d.acceptsURL(u));
        assertFalse(d.acceptsURL("jdbc:other:hive://127.0.0.1:1"));
        Map<String, DriverPropertyInfo> info = new LinkedHashMap<>();
        for (DriverPropertyInfo p : d.getPropertyInfo(u, new Properties()))
            info.put(p.name, p);
        // LinkedHashMap keeps the driver's own order, so this checks both the set of properties
        // and their sequence.
        assertEquals(Arrays.asList("TransactionMode", "StringDescribeType", "UseCurrentSchema", "RemoveColumnQualifiers",
                "WireProtocolVersion", "portNumber", "useNativeCatalogFunctions", "user", "password", "databaseName",
                "serverName", "enableCancelTimeout", "loginTimeout", "longDataCacheSize"), new ArrayList<>(info.keySet()));
        // The value is taken from the URL option, while WireProtocolVersion, which is not in the
        // URL, shows its default.
        assertEquals("ignore", info.get("TransactionMode").value);
        assertEquals(Arrays.asList("auto", "HiveServer1", "HiveServer2"), Arrays.asList(info.get("WireProtocolVersion").choices));
        assertEquals("auto", info.get("WireProtocolVersion").value);
        // portNumber is read back from the URL, so it equals the server's HiveServer2 port.
        assertEquals(String.valueOf(server.getHs2Port()), info.get("portNumber").value);
        assertTrue(info.get("serverName").required);
        try (Connection c = connect("")) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(d.getMajorVersion(), md.getDriverMajorVersion());
            assertEquals(d.getMinorVersion(), md.getDriverMinorVersion());
            assertEquals("default", c.getSchema());
            // Runnable::run runs the executor's tasks on the calling thread; the timeout is in
            // milliseconds.
            c.setNetworkTimeout(Runnable::run, 5000);
            assertEquals(5000, c.getNetworkTimeout());
        }
        // An unknown protocol value fails the connect with 08001.
        assertEquals("08001", fails(() -> connect(";WireProtocolVersion=bogus")).getSQLState());
    }

    @Test
    public void everyHiveTypeWithNulls() throws Exception {
        try (Connection c = connect(";DatabaseName=default")) {
            Statement st = c.createStatement();
            st.execute("create table q_types (b boolean, ti tinyint, si smallint, i int, bi bigint, f float, d double, "
                    + "s string, vc varchar(10), ch char(5), dc decimal(10,2), dt date, ts timestamp)");
            st.execute("insert into q_types values (true, -7, 300, 70000, 5000000000, 1.5, 2.25, '42', 'vc', 'ch', "
                    + "12.34, '2020-01-02', '2020-01-02 03:04:05.123')");
            st.execute("insert into q_types values (null, null, null, null, null, null, null, null, null, null, null, null, null)");
            ResultSet rs = st.executeQuery("select * from q_types order by i desc");

            ResultSetMetaData md = rs.getMetaData();
            assertEquals(13, md.getColumnCount());
            // Each row is name, java.sql.Types code, type name, precision, scale and the Java
            // class that getObject returns.
            Object[][] meta = {
                {"b", Types.BOOLEAN, "boolean", 1, 0, Boolean.class}, {"ti", Types.TINYINT, "tinyint", 3, 0, Integer.class},
                {"si", Types.SMALLINT, "smallint", 5, 0, Integer.class}, {"i", Types.INTEGER, "int", 10, 0, Integer.class},
                {"bi", Types.BIGINT, "bigint", 19, 0, Long.class}, {"f", Types.REAL, "float", 7, 0, Float.class},
                {"d", Types.DOUBLE, "double", 15, 0, Double.class}, {"s", Types.VARCHAR, "string", Integer.MAX_VALUE, 0, String.class},
                {"vc", Types.VARCHAR, "varchar", 10, 0, String.class}, {"ch", Types.CHAR, "char", 5, 0, String.class},
                {"dc", Types.DECIMAL, "decimal", 10, 2, BigDecimal.class}, {"dt", Types.DATE, "date", 10, 0, java.sql.Date.class},
                {"ts", Types.TIMESTAMP, "timestamp", 29, 9, Timestamp.class}};
            for (int k = 1; k <= 13; k++) {
                Object[] m = meta[k - 1];
                String col = "column " + m[0];
                assertEquals(col, m[0], md.getColumnName(k));
                assertEquals(col, m[0], md.getColumnLabel(k));
                assertEquals(col, m[1], md.getColumnType(k));
                assertEquals(col, m[2], md.getColumnTypeName(k));
                assertEquals(col, m[3], md.getPrecision(k));
                assertEquals(col, m[4], md.getScale(k));
                assertEquals(col, ResultSetMetaData.columnNullable, md.isNullable(k));
                assertEquals(col, ((Class<?>) m[5]).getName(), md.getColumnClassName(k));
            }

            // Sorting on i descending puts the 70000 row first, so the null row follows it.
            assertTrue(rs.next());
            // char(5) is padded with blanks, so 'ch' reads back as "ch   ".
            Object[] values = {true, -7, 300, 70000, 5000000000L, 1.5f, 2.25, "42", "vc", "ch   ", new BigDecimal("12.34"),
                java.sql.Date.valueOf("2020-01-02"), Timestamp.valueOf("2020-01-02 03:04:05.123")};
            String[] strings = {"true", "-7", "300", "70000", "5000000000", "1.5", "2.25", "42", "vc", "ch   ", "12.34",
                "2020-01-02", "2020-01-02 03:04:05.123000000"};
            for (int k = 1; k <= 13; k++) {
                String label = md.getColumnLabel(k);
                assertEquals(label, values[k - 1], rs.getObject(k));
                // The upper-cased label must find the same column, so lookup by name ignores case.
                assertEquals(label, values[k - 1], rs.getObject(label.toUpperCase()));
                assertFalse(label, rs.wasNull());
                assertEquals(label, strings[k - 1], rs.getString(k));
            }
            assertTrue(rs.getBoolean("b"));
            assertEquals(-7, rs.getByte("ti"));
            assertEquals(300, rs.getShort(3));
            assertEquals(5000000000L, rs.getLong("bi"));
            assertEquals(1.5f, rs.getFloat("f"), 0);
            assertEquals(2.25, rs.getDouble(7), 0);
            // The string '42' converts to numbers, and getInt on decimal 12.34 truncates to 12.
            assertEquals(42, rs.getInt("s"));
            assertEquals(42L, rs.getLong(8));
            assertEquals(new BigDecimal("42"), rs.getBigDecimal("s"));
            assertEquals(new BigDecimal("70000"), rs.getBigDecimal("i"));
            assertEquals(12, rs.getInt("dc"));
            assertEquals(12.34, rs.getDouble("dc"), 1e-9);
            // Text that is not a number gives 22018, and an unknown column name gives 42S22.
            assertEquals("22018", fails(() -> rs.getInt("vc")).getSQLState());
            assertEquals("42S22", fails(() -> rs.getInt("nosuch")).getSQLState());

            Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            ZoneId tz = ZoneId.of("Asia/Tokyo");
            LocalDateTime ts = LocalDateTime.of(2020, 1, 2, 3, 4, 5, 123000000);
            assertEquals(java.sql.Date.valueOf("2020-01-02"), rs.getDate("dt"));
            // With the Tokyo calendar the date means midnight in Tokyo, so its epoch millis differ
            // from the default-zone getDate.
            assertEquals(ts.toLocalDate().atStartOfDay(tz).toInstant().toEpochMilli(), rs.getDate(12, tokyo).getTime());
            assertEquals(Timestamp.valueOf(ts), rs.getTimestamp("ts"));
            assertEquals(ts.atZone(tz).toInstant().toEpochMilli(), rs.getTimestamp("ts", tokyo).getTime());
            // A date read as a timestamp is midnight of that day, and a timestamp read as a date
            // drops the time.
            assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), rs.getTimestamp("dt"));
            assertEquals(java.sql.Date.valueOf("2020-01-02"), rs.getDate("ts"));

            assertTrue(rs.next());
            for (int k = 1; k <= 13; k++) {
                assertNull(rs.getObject(k));
                assertTrue(rs.wasNull());
                assertNull(rs.getString(k));
            }
            // A null int reads as 0, so wasNull is the only way to tell it apart from a stored 0.
            assertEquals(0, rs.getInt("i"));
            assertTrue(rs.wasNull());
            assertNull(rs.getBigDecimal("dc"));
            assertNull(rs.getTimestamp("ts", tokyo));
            assertNull(rs.getDate("dt", tokyo));
            assertFalse(rs.next());
            st.execute("drop table q_types");
        }
    }

    @Test
    public void batchesEarlyCloseAndResultsReadInTurns() throws Exception {
        try (Connection c = connect("")) {
            Statement a = c.createStatement(), b = c.createStatement();
            a.execute("create table q_rows (n int)");
            for (int i = 0; i < 12; i++)
                a.executeUpdate("insert into q_rows values (" + i + ")");
            // Sizes 4 and 5 both return all 12 rows: 12 rows fill three batches of 4, or two of 5
            // plus 2 left over.
            for (int size : new int[] {4, 5}) {
                a.setFetchSize(size);
                ResultSet rs = a.executeQuery("select n from q_rows order by n");
                int count = 0;
                while (rs.next())
                    assertEquals(count++, rs.getInt(1));
                assertEquals("fetch size " + size, 12, count);
                assertEquals(size, rs.getFetchSize());
            }
            ResultSet early = a.executeQuery("select n from q_rows order by n");
            assertTrue(early.next());
            // Closing a result set before its end must still leave the connection able to run a
            // query on another statement.
            early.close();
            ResultSet rs = b.executeQuery("select count(*) from q_rows");
            assertTrue(rs.next());
            assertEquals(12, rs.getLong(1));

            a.setFetchSize(5);
            b.setFetchSize(3);
            ResultSet up = a.executeQuery("select n from q_rows order by n");
            assertTrue(up.next());
            // The fetch size is changed after the first row, while the set is still being read.
            up.setFetchSize(2);
            assertEquals(2, up.getFetchSize());
            ResultSet down = b.executeQuery("select n from q_rows order by n desc");
            StringBuilder seen = new StringBuilder(up.getInt(1) + " ");
            while (down.next()) {
                seen.append(down.getInt(1)).append(up.next() ? "/" + up.getInt(1) + " " : " ");
            }
            // up starts at 0 and moves one row per row of down: down 11 pairs with up 1 and down 1
            // with up 11, and at down 0 up is exhausted, so only "0 " is added.
            assertEquals("0 11/1 10/2 9/3 8/4 7/5 6/6 5/7 4/8 3/9 2/10 1/11 0 ", seen.toString());
            assertFalse(up.next());
            a.execute("drop table q_rows");
        }
    }

    /**
     * The 20-second limit fails the test if the cancel or a later query hangs.
     */
    @Test(timeout = 20000)
    public void useDropAndServerErrors() throws Exception {
        try (Connection c = connect(";DatabaseName=default")) {
            Statement st = c.createStatement();
            st.execute("create database z");
            assertFalse(st.execute("use z"));
            // use z switches the schema that getSchema reports.
            assertEquals("z", c.getSchema());
            st.executeUpdate("create table q_in (x int)");
            st.executeUpdate("insert into q_in values (5)");
            assertTrue(st.execute("select x from q_in"));
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals(5, rs.getInt("x"));
            st.execute("use default");
            assertEquals("default", c.getSchema());
            // Back in default, the table created in z is not visible, so the server error maps to
            // 42S02.
            SQLException e = fails(() -> st.executeQuery("select x from q_in"));
            assertEquals("42S02", e.getSQLState());
            assertTrue(e.getMessage(), e.getMessage().startsWith("Table \"q_in\" not found"));
            // Cancel with nothing running must leave the statement usable for the next query.
            st.cancel();
            rs = st.executeQuery("select 1");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    public void transactionModes() throws Exception {
        try (Connection c = connect(";TransactionMode=noTransactions")) {
            assertFalse(c.getMetaData().supportsTransactions());
            assertEquals(Connection.TRANSACTION_NONE, c.getTransactionIsolation());
            Statement st = c.createStatement();
            st.execute("create table q_tx (x int)");
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            // In noTransactions mode commit and rollback are accepted but change nothing, so the
            // insert survives the rollback and the count is 1.
            st.execute("insert into q_tx values (1)");
            c.rollback();
            c.commit();
            c.setTransactionIsolation(Connection.TRANSACTION_NONE);
            // Only TRANSACTION_NONE is accepted here; any other level gives HY024.
            assertEquals("HY024", fails(() -> c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE)).getSQLState());
            ResultSet rs = st.executeQuery("select count(*) from q_tx");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            st.execute("drop table q_tx");
        }
        try (Connection c = connect(";TransactionMode=ignore")) {
            assertTrue(c.getMetaData().supportsTransactions());
            assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, c.getTransactionIsolation());
            c.setAutoCommit(false);
            c.commit();
            c.rollback();
            // In ignore mode the isolation level can't be set while autocommit is off (25000), and
            // the same call succeeds once autocommit is back on.
            assertEquals("25000", fails(() -> c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED)).getSQLState());
            c.setAutoCommit(true);
            c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }
    }

    @Test
    public void unlockIsRefusedAndConnectionKeepsWorking() throws Exception {
        try (Connection c = connect("")) {
            // unlock returns false for the key, and the connection must still run queries
            // afterwards.
            assertFalse(((ExtEmbeddedConnection) c).unlock("any-key"));
            ResultSet rs = c.createStatement().executeQuery("select 7");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
    }
}
