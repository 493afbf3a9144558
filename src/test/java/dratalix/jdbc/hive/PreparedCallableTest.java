package dratalix.jdbc.hive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.rowset.serial.SerialClob;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Prepared and callable statements (parameters inlined into the SQL), LOBs and streams, through
 * DriverManager against the stand-in.
 */
public class PreparedCallableTest extends StandInTestBase {

    /**
     * Column order fixes the parameter positions: the insert in the type test binds i as 1 up to
     * ts as 11.
     */
    private static final String COLS = "i int, l bigint, sh smallint, b tinyint, bo boolean, f float, d double,"
            + " dc decimal(10,2), s string, dt date, ts timestamp";

    @BeforeClass
    public static void tables() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            // With "if exists", a missing table is not an error, so the creates below succeed
            // whether or not the tables remain from an earlier run.
            for (String t : new String[] {"ps_types", "ps_batch", "ps_lob", "ps_meta"})
                s.execute("drop table if exists " + t);
            s.execute("create table ps_types (" + COLS + ")");
            s.execute("create table ps_batch (i int, s string)");
            s.execute("create table ps_lob (i int, s string)");
            s.execute("create table ps_meta (n int)");
            s.execute("insert into ps_meta values (1), (2), (3)");
        }
    }

    /**
     * Reads one char at a time until read returns -1, so the whole stream is drained.
     */
    private static String text(Reader r) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = r.read()) >= 0;)
            b.append((char) ch);
        return b.toString();
    }

    /**
     * A null state or a zero code skips that check. The AssertionError from fail is not an
     * SQLException, so it passes through and fails the test.
     */
    private static void fails(String state, int code, Check check) throws Exception {
        try {
            check.run();
            fail("no SQLException");
        } catch (SQLException e) {
            if (state != null)
                assertEquals(state, e.getSQLState());
            if (code != 0)
                assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * Because run may throw any Exception, method references such as q::executeQuery and lambdas
     * calling throwing setters fit here.
     */
    private interface Check {
        void run() throws Exception;
    }

    /** The job: every setter into a table, read back by a prepared query run twice. */
    @Test
    public void everyTypeArrivesAndComesBack() throws Exception {
        try (Connection c = connect("")) {
            PreparedStatement ins = c.prepareStatement("insert into table ps_types values (?,?,?,?,?,?,?,?,?,?,?)");
            ins.setInt(1, 1);
            ins.setLong(2, 1L << 40);
            ins.setShort(3, (short) -300);
            ins.setByte(4, (byte) 7);
            ins.setBoolean(5, true);
            ins.setFloat(6, 1.5f);
            ins.setDouble(7, -2.25);
            ins.setBigDecimal(8, new BigDecimal("12.34"));
            // A single quote, a backslash and double quotes must all survive being written into
            // the SQL as a literal.
            ins.setString(9, "it's a \\ \"q\"");
            ins.setDate(10, Date.valueOf("2020-02-29"));
            ins.setTimestamp(11, Timestamp.valueOf("2021-03-04 05:06:07.123"));
            // The test expects an INSERT to report an update count of 0.
            assertEquals(0, ins.executeUpdate());
            ins.setInt(1, 2);
            for (int k = 2; k <= 11; k++)
                ins.setNull(k, new int[] {0, 0, Types.BIGINT, Types.SMALLINT, Types.TINYINT, Types.BOOLEAN, Types.REAL,
                        Types.DOUBLE, Types.DECIMAL, Types.VARCHAR, Types.DATE, Types.TIMESTAMP}[k]);
            ins.executeUpdate();
            ins.setInt(1, 3);
            ins.setObject(2, 5L);
            // A String with a target type of SMALLINT must be converted, and it reads back as the
            // number 12.
            ins.setObject(3, "12", Types.SMALLINT);
            ins.setObject(4, (byte) 1);
            ins.setObject(5, Boolean.FALSE);
            ins.setObject(6, 0.5f);
            ins.setObject(7, 4.0);
            // With scale 2 the value 2.345 is stored as 2.35, as the third read-back checks.
            ins.setObject(8, new BigDecimal("2.345"), Types.DECIMAL, 2);
            ins.setObject(9, "obj");
            ins.setObject(10, Date.valueOf("1999-12-31"));
            ins.setObject(11, Timestamp.valueOf("2000-01-01 00:00:00"));
            ins.executeUpdate();

            // The same prepared query is run three times, with only parameter 1 rebound each time.
            PreparedStatement q = c.prepareStatement("select * from ps_types where i = ?");
            q.setInt(1, 1);
            try (ResultSet rs = q.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(1L << 40, rs.getLong(2));
                assertEquals(-300, rs.getShort(3));
                assertEquals(7, rs.getByte(4));
                assertTrue(rs.getBoolean(5));
                assertEquals(1.5f, rs.getFloat(6), 0);
                assertEquals(-2.25, rs.getDouble(7), 0);
                assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(8));
                assertEquals("it's a \\ \"q\"", rs.getString(9));
                assertEquals(Date.valueOf("2020-02-29"), rs.getDate(10));
                assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.123"), rs.getTimestamp(11));
                assertFalse(rs.next());
            }
            q.setInt(1, 2);
            try (ResultSet rs = q.executeQuery()) {
                assertTrue(rs.next());
                for (int k = 2; k <= 11; k++) {
                    assertNull("column " + k, rs.getObject(k));
                    assertTrue(rs.wasNull());
                }
            }
            q.setInt(1, 3);
            try (ResultSet rs = q.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(5L, rs.getLong(2));
                assertEquals(12, rs.getInt(3));
                assertFalse(rs.getBoolean(5));
                assertEquals(new BigDecimal("2.35"), rs.getBigDecimal(8));
                assertEquals("obj", rs.getString(9));
                assertEquals(Date.valueOf("1999-12-31"), rs.getDate(10));
                assertEquals(Timestamp.valueOf("2000-01-01 00:00:00"), rs.getTimestamp(11));
            }
        }
    }

    /** Markers inside literals are not parameters; values are inlined as literals, never as SQL. */
    @Test
    public void markersAndQuoting() throws Exception {
        try (Connection c = connect("")) {
            // The ? inside quotes is literal text, so only two markers count as parameters.
            PreparedStatement q = c.prepareStatement("select '?', ?, ?");
            assertEquals(2, q.getParameterMetaData().getParameterCount());
            // This value comes back unchanged, as its own column, so it was inlined as one quoted
            // literal and not as SQL.
            q.setString(1, "x' or '1'='1");
            q.setString(2, "?\\'");
            try (ResultSet rs = q.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("?", rs.getString(1));
                assertEquals("x' or '1'='1", rs.getString(2));
                assertEquals("?\\'", rs.getString(3));
            }
            // Plain text would give 10--3, where -- starts a comment. The results 13, 1.75 and 8
            // show each negative value was kept as the operand of the minus.
            PreparedStatement minus = c.prepareStatement("select 10-?, 1.5-?, 7-?");
            minus.setInt(1, -3);
            minus.setDouble(2, -0.25);
            minus.setBigDecimal(3, new BigDecimal("-1"));
            try (ResultSet rs = minus.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(13, rs.getInt(1));
                assertEquals(1.75, rs.getDouble(2), 0);
                assertEquals(8, rs.getInt(3));
            }
        }
    }

    /** An unset parameter is refused before anything runs; once set, the statement runs. */
    @Test
    public void unsetAndClearedParameters() throws Exception {
        try (Connection c = connect("")) {
            PreparedStatement q = c.prepareStatement("select ? + 1, ?");
            q.setInt(1, 1);
            // Parameter 2 is still unset, so execution is refused with 07002. Index 3 lies beyond
            // the two markers and gives 07009; both use vendor code 6010.
            fails("07002", 6010, q::executeQuery);
            fails("07009", 6010, () -> q.setString(3, "x"));
            q.setString(2, "b");
            try (ResultSet rs = q.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                assertEquals("b", rs.getString(2));
            }
            // After clearParameters both markers are unset again, so execute and addBatch are
            // refused the same way.
            q.clearParameters();
            fails("07002", 6010, q::execute);
            fails("07002", 6010, q::addBatch);
            // A plain Object has no SQL literal form, so binding it fails with code 6033.
            fails(null, 6033, () -> q.setObject(1, new Object()));
        }
    }

    /** The result columns are known before the statement runs; the parameters by what is bound. */
    @Test
    public void metaDataBeforeExecution() throws Exception {
        try (Connection c = connect("")) {
            PreparedStatement q = c.prepareStatement("select i, s, dc from ps_types where i = ? and s = ?");
            // The result columns are known before anything is executed.
            ResultSetMetaData md = q.getMetaData();
            assertEquals(3, md.getColumnCount());
            // The greedy regex strips everything up to the last dot, so a table-qualified name
            // such as ps_types.s becomes s.
            assertEquals("s", md.getColumnName(2).replaceFirst(".*\\.", ""));
            assertEquals(Types.INTEGER, md.getColumnType(1));
            assertEquals(Types.DECIMAL, md.getColumnType(3));
            q.setInt(1, 1);
            // Parameter 1 reports INTEGER from its setInt binding, and the still-unbound parameter
            // 2 reports VARCHAR.
            ParameterMetaData pm = q.getParameterMetaData();
            assertEquals(2, pm.getParameterCount());
            assertEquals(Types.INTEGER, pm.getParameterType(1));
            assertEquals(Types.VARCHAR, pm.getParameterType(2));
            fails("07009", 6010, () -> pm.getParameterType(3));

            PreparedStatement open = c.prepareStatement("select n from ps_meta order by n");
            // A fetch size of 2 against three rows makes the third row come from a second fetch,
            // while the statement's metadata is read with the result still open.
            open.setFetchSize(2);
            ResultSet rs = open.executeQuery();
            assertTrue(rs.next());
            assertEquals("n", open.getMetaData().getColumnName(1).replaceFirst(".*\\.", ""));
            for (int n = 2; n <= 3; n++) {
                assertTrue(rs.next());
                assertEquals(n, rs.getInt(1));
            }
            assertFalse(rs.next());
        }
    }

    /** Each added row runs once; the batch is empty afterwards; a failing row reports the rows done. */
    @Test
    public void batches() throws Exception {
        try (Connection c = connect("")) {
            PreparedStatement ins = c.prepareStatement("insert into table ps_batch values (?, ?)");
            for (int i = 1; i <= 3; i++) {
                ins.setInt(1, i);
                ins.setString(2, "r" + i);
                ins.addBatch();
            }
            // Each row runs as its own statement and reports SUCCESS_NO_INFO, not a row count.
            assertArrayEquals(new int[] {Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO},
                    ins.executeBatch());
            assertEquals(0, ins.executeBatch().length);
            ins.setInt(1, 4);
            ins.setString(2, "r4");
            ins.addBatch();
            // clearBatch drops row 4 before it runs, so the table keeps three rows and max(s)
            // stays r3.
            ins.clearBatch();
            assertEquals(0, ins.executeBatch().length);
            try (ResultSet rs = c.createStatement().executeQuery("select count(*), max(s) from ps_batch")) {
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
                assertEquals("r3", rs.getString(2));
            }
            PreparedStatement bad = c.prepareStatement("insert into table ps_batch values (?, cast(? as int))");
            bad.setInt(1, 5);
            bad.setString(2, "6");
            bad.addBatch();
            bad.setString(2, "no number");
            bad.addBatch();
            try {
                bad.executeBatch();
                fail();
            } catch (BatchUpdateException e) {
                // Only the first row succeeded before the cast failed, so a single update count is
                // reported.
                assertEquals(1, e.getUpdateCounts().length);
            }
        }
    }

    /** prepareCall runs a query with IN parameters; {call} is refused; OUT getters answer from the bindings. */
    @Test
    public void callableStatements() throws Exception {
        try (Connection c = connect("")) {
            // The {call} escape for procedures is refused when the call is prepared, with code
            // 7006.
            fails(null, 7006, () -> c.prepareCall("{call ps_proc(?)}"));
            // prepareCall also accepts a plain query, and the {fn ucase} escape is translated,
            // which turns a'b into A'B.
            CallableStatement cs = c.prepareCall("select ? * 2, {fn ucase(?)}");
            cs.setInt(1, 1);
            cs.setString(2, "a'b");
            try (ResultSet rs = cs.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                assertEquals("A'B", rs.getString(2));
            }
            // The OUT getters read the bound IN value, so parameter 1, bound with setInt(1), reads
            // as 1 and as "1".
            cs.registerOutParameter(1, Types.INTEGER);
            assertEquals(1, cs.getInt(1));
            assertEquals("1", cs.getString(1));
            assertFalse(cs.wasNull());
            cs.setNull(1, Types.INTEGER);
            assertNull(cs.getObject(1));
            assertTrue(cs.wasNull());
            // Index 3 is out of range (07009), and parameter 2, bound to a'b, is not a number
            // (22018, code 6024).
            fails("07009", 6010, () -> cs.getInt(3));
            fails("22018", 6024, () -> cs.getInt(2));
            // Named parameters give code 6003 and an ARRAY OUT type gives 6069; once the statement
            // is closed, any getter gives 6009.
            fails(null, 6003, () -> cs.registerOutParameter("p", Types.INTEGER));
            fails(null, 6069, () -> cs.registerOutParameter(1, Types.ARRAY));
            cs.close();
            fails(null, 6009, () -> cs.getInt(1));
        }
    }

    /** Streams and LOBs as parameters and from result columns; the connection's own LOB factories. */
    @Test
    public void lobsAndStreams() throws Exception {
        try (Connection c = connect("")) {
            PreparedStatement ins = c.prepareStatement("insert into table ps_lob values (?, ?)");
            Object[][] rows = {
                {1, "reader 'a' \\"}, {2, "ascii"}, {3, "serial clob"}, {4, "nclob"}, {5, "driver clob"}, {6, "<a/>"}, {7, "<a/>"}};
            ins.setInt(1, 1);
            ins.setCharacterStream(2, new StringReader("reader 'a' \\"));
            ins.executeUpdate();
            ins.setInt(1, 2);
            // The length argument 5 covers the whole of "ascii".
            ins.setAsciiStream(2, new ByteArrayInputStream("ascii".getBytes(StandardCharsets.US_ASCII)), 5);
            ins.executeUpdate();
            ins.setInt(1, 3);
            ins.setClob(2, new SerialClob("serial clob".toCharArray()));
            ins.executeUpdate();
            // A new NClob starts empty, and setString at position 1 fills it.
            NClob nc = c.createNClob();
            assertEquals(0, nc.length());
            nc.setString(1, "nclob");
            ins.setInt(1, 4);
            ins.setNClob(2, nc);
            ins.executeUpdate();
            Clob own;
            // A Clob read from a result column can be bound as a parameter to another statement.
            try (ResultSet rs = c.createStatement().executeQuery("select 'driver clob'")) {
                assertTrue(rs.next());
                own = rs.getClob(1);
            }
            ins.setInt(1, 5);
            ins.setClob(2, own);
            ins.executeUpdate();
            java.sql.SQLXML x = c.createSQLXML();
            x.setString("<a/>");
            ins.setInt(1, 6);
            ins.setSQLXML(2, x);
            ins.executeUpdate();
            // The same SQLXML value is bound again, this time through a callable statement.
            CallableStatement call = c.prepareCall("insert into table ps_lob values (?, ?)");
            call.setInt(1, 7);
            call.setSQLXML(2, x);
            call.executeUpdate();

            // Each stored string is read back five ways; the binary stream and the Blob return its
            // UTF-8 bytes.
            try (ResultSet rs = c.createStatement().executeQuery("select i, s from ps_lob order by i")) {
                for (Object[] row : rows) {
                    assertTrue(rs.next());
                    assertEquals(row[0], rs.getInt(1));
                    String s = (String) row[1];
                    assertEquals(s, text(rs.getCharacterStream(2)));
                    InputStream a = rs.getAsciiStream(2);
                    assertEquals(s, new String(a.readAllBytes(), StandardCharsets.US_ASCII));
                    assertArrayEquals(s.getBytes(StandardCharsets.UTF_8), rs.getBinaryStream(2).readAllBytes());
                    Clob clob = rs.getClob(2);
                    assertEquals(s.length(), clob.length());
                    // Positions start at 1, so getSubString(2, length) starts at the second char.
                    // For "ascii" it returns "scii", since only four chars remain.
                    assertEquals(s.substring(1), clob.getSubString(2, s.length()));
                    Blob blob = rs.getBlob(2);
                    assertArrayEquals(s.getBytes(StandardCharsets.UTF_8), blob.getBytes(1, (int) blob.length()));
                }
                assertFalse(rs.next());
            }
            // For a null column the stream, Clob and Blob getters all return null, not empty
            // objects.
            try (ResultSet rs = c.createStatement().executeQuery("select cast(null as string)")) {
                assertTrue(rs.next());
                assertNull(rs.getCharacterStream(1));
                assertNull(rs.getClob(1));
                assertNull(rs.getBlob(1));
            }
            try {
                // createClob is refused, even though createNClob and createSQLXML above succeed.
                c.createClob();
                fail();
            } catch (SQLFeatureNotSupportedException e) {
                // refused
            }
        }
    }
}
