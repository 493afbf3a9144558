package dratalix.jdbc.hive;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8 and 9: WireProtocolVersion=HiveServer1, and auto-detection of the protocol that answers. */
public class HiveServer1Test extends StandInTestBase {

    @BeforeClass
    public static void createTables() throws SQLException {
        try (Connection c = hs1(""); Statement s = c.createStatement()) {
            s.executeUpdate("create database hs1_db");
            s.executeUpdate("create table hs1_auto (a int)");
            s.executeUpdate("insert into hs1_auto values (7)");
        }
    }

    /**
     * Appends the extra properties after the protocol setting, so callers pass either "" or text
     * that starts with ';'.
     */
    private static Connection hs1(String properties) throws SQLException {
        return DriverManager.getConnection(url(server.getHs1Port(), ";WireProtocolVersion=HiveServer1" + properties), "hive", "secret");
    }

    @Test
    public void hiveServer1Job() throws SQLException {
        try (Connection c = hs1(";DatabaseName=hs1_db"); Statement s = c.createStatement()) {
            s.executeUpdate("create table hs1_types (s string, i int, b bigint, sm smallint, t tinyint, d double, f float,"
                    + " bo boolean, ts timestamp, bi binary)");
            s.executeUpdate("insert into hs1_types values ('x y', 1, 2, 3, 4, 5.5, 6.25, true, '2020-01-02 03:04:05.5', cast('xy' as binary))");
            s.executeUpdate("insert into hs1_types values (null, null, null, null, null, null, null, null, null, null)");
            s.executeUpdate("insert into hs1_types values ('z', -1, 9000000000, -3, -4, -0.5, 1.5, false, '1999-12-31 23:59:59', cast('' as binary))");
            // Each pass doubles the table: 3, 6, 12, 24, 48, 96, 192 rows. Each of the three first
            // rows then appears 64 times.
            for (int i = 0; i < 6; i++) // 192 rows: batches cross the driver's 4096-byte read buffer
                s.executeUpdate("insert into hs1_types select * from hs1_types");
            // Asking for 50 rows per fetch means the 192 rows arrive over several fetches, not in
            // one.
            s.setFetchSize(50);
            ResultSet rs = s.executeQuery("select * from hs1_types order by i");
            ResultSetMetaData md = rs.getMetaData();
            String types = "";
            for (int i = 1; i <= md.getColumnCount(); i++)
                types += md.getColumnName(i) + ":" + md.getColumnTypeName(i) + ":" + md.getColumnType(i) + " ";
            // The numbers are java.sql.Types codes, for example 12 VARCHAR, -5 BIGINT, 7 REAL for
            // Hive float, 93 TIMESTAMP and -3 VARBINARY.
            assertEquals("s:string:12 i:int:4 b:bigint:-5 sm:smallint:5 t:tinyint:-6 d:double:8 f:float:7 bo:boolean:16 ts:timestamp:93 bi:binary:-3 ", types);
            int rows = 0;
            while (rs.next()) {
                // Rows 0 to 63 give kind 0, rows 64 to 127 give kind 1 and rows 128 to 191 give
                // kind 2. For example, row 70 gives 70 / 64 = 1.
                int kind = rows++ / 64; // order by i: the null rows, then -1, then 1
                for (int i = 1; i <= 10; i++) {
                    // Checking getObject and wasNull on each column shows that every type, binary
                    // included, carries SQL null.
                    assertEquals(kind == 0, rs.getObject(i) == null);
                    assertEquals(kind == 0, rs.wasNull());
                }
                if (kind == 1) {
                    assertEquals("z", rs.getString(1));
                    assertEquals(9000000000L, rs.getLong(3));
                    assertEquals(-4, rs.getByte(5));
                    assertFalse(rs.getBoolean(8));
                    assertEquals(Timestamp.valueOf("1999-12-31 23:59:59"), rs.getTimestamp(9));
                    assertArrayEquals(new byte[0], rs.getBytes(10));
                } else if (kind == 2) {
                    assertEquals("x y", rs.getString(1));
                    assertEquals(1, rs.getInt(2));
                    // The bigint column also reads as text, and the tinyint read by getObject
                    // comes back as an Integer, not a Byte.
                    assertEquals("2", rs.getString(3));
                    assertEquals(3, rs.getShort(4));
                    assertEquals(Integer.valueOf(4), rs.getObject(5));
                    assertEquals(5.5, rs.getDouble(6), 0);
                    assertEquals(6.25f, rs.getFloat(7), 0);
                    assertTrue(rs.getBoolean(8));
                    assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.5"), rs.getTimestamp(9));
                    // As text, the timestamp's fraction is padded to nine digits, so .5 becomes
                    // .500000000.
                    assertEquals("2020-01-02 03:04:05.500000000", rs.getString(9));
                    assertArrayEquals("xy".getBytes(), rs.getBytes(10));
                }
            }
            assertEquals(192, rows);

            DatabaseMetaData dmd = c.getMetaData();
            // A HiveServer1 connection reports this fixed product version, which the
            // auto-detection test uses to tell which protocol answered.
            assertEquals("00.00.0000", dmd.getDatabaseProductVersion());
            List<String> found = new ArrayList<>();
            // Null catalog and schema search every database, so both hs1_db and default are
            // listed.
            for (ResultSet t = dmd.getTables(null, null, "hs1_%", null); t.next();)
                found.add(t.getString("TABLE_SCHEM") + "." + t.getString("TABLE_NAME") + ":" + t.getString("TABLE_TYPE"));
            assertTrue(found.toString(), found.contains("hs1_db.hs1_types:TABLE") && found.contains("default.hs1_auto:TABLE"));
            found.clear();
            for (ResultSet t = dmd.getColumns(null, "hs1_db", "hs1_types", "%"); t.next();)
                found.add(t.getString("COLUMN_NAME") + ":" + t.getInt("DATA_TYPE") + ":" + t.getString("TYPE_NAME"));
            assertEquals("[s:12:string, i:4:int, b:-5:bigint, sm:5:smallint, t:-6:tinyint, d:8:double, f:7:float, bo:16:boolean,"
                    + " ts:93:timestamp, bi:-3:binary]", found.toString());
            // the metadata walk returns to the connection's database
            PreparedStatement ps = c.prepareStatement("select count(*) from hs1_types where i < ?");
            ps.setInt(1, 1000);
            rs = ps.executeQuery();
            // 128 is the 64 rows with -1 plus the 64 rows with 1.
            assertTrue(rs.next());
            assertEquals(128, rs.getInt(1)); // the null rows fail the filter
        }
    }

    @Test
    public void autoUsesTheProtocolThatAnswers() throws SQLException {
        // With no WireProtocolVersion the driver must find the protocol itself; ports[k] pairs
        // with versions[k]. The HiveServer2 query reads hs1_auto, made through the HiveServer1
        // port, so both ports must share tables.
        int[] ports = {server.getHs2Port(), server.getHs1Port()};
        String[] versions = {"4.0.1", "00.00.0000"};
        for (int k = 0; k < 2; k++) {
            try (Connection c = DriverManager.getConnection(url(ports[k], ";LoginTimeout=10"), "hive", "secret");
                    Statement s = c.createStatement()) {
                assertEquals(versions[k], c.getMetaData().getDatabaseProductVersion());
                ResultSet rs = s.executeQuery("select a from hs1_auto");
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
                assertFalse(rs.next());
            }
        }
    }

    @Test(timeout = 20000)
    public void wrongPortsGiveSQLExceptions() throws Exception {
        int free;
        // Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
        // so the connect is refused with 08001.
        try (ServerSocket ss = new ServerSocket(0)) {
            free = ss.getLocalPort();
        }
        try {
            DriverManager.getConnection(url(free, ""), "hive", "secret").close();
            fail();
        } catch (SQLException e) {
            assertEquals("08001", e.getSQLState());
        }
        // A server that accepts and never answers: auto-detection gives up after LoginTimeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Keeping the accepted sockets referenced holds them open, so the driver sees a peer
            // that connects but never replies.
            List<Socket> held = new ArrayList<>();
            Thread t = new Thread(() -> {
                try {
                    while (true)
                        held.add(silent.accept());
                } catch (Exception e) {
                    // closed
                }
            });
            // Closing silent at the end of the try makes accept throw, which ends the loop; as a
            // daemon the thread cannot keep the JVM alive.
            t.setDaemon(true);
            t.start();
            long start = System.currentTimeMillis();
            try {
                DriverManager.getConnection(url(silent.getLocalPort(), ";LoginTimeout=1"), "hive", "secret").close();
                fail();
            } catch (SQLException e) {
                assertEquals("HYT00", e.getSQLState());
            }
            long took = System.currentTimeMillis() - start;
            // LoginTimeout=1 is one second, so the attempt must last at least 900 ms and must fail
            // well before the 20-second test limit.
            assertTrue(String.valueOf(took), took >= 900 && took < 5000);
        }
    }

    @Test
    public void hiveServer1Errors() throws SQLException {
        try (Connection c = hs1(""); Statement s = c.createStatement()) {
            try {
                s.executeQuery("select * from hs1_missing");
                fail();
            } catch (SQLException e) {
                // A missing table maps to the standard state 42S02 with vendor code 42102.
                assertEquals("42S02", e.getSQLState());
                assertEquals(42102, e.getErrorCode());
                assertTrue(e.getMessage(), e.getMessage().contains("hs1_missing"));
            }
            try { // a type name HiveServer1 results cannot carry, longer than the name it starts with
                s.executeQuery("select a, cast(1 as decimal(10,2)) from hs1_auto");
                fail();
            } catch (SQLException e) {
                assertEquals("The type of column 2 is not supported.", e.getMessage());
            }
            // After both failures the same statement still runs a query, so errors do not break
            // the connection.
            ResultSet rs = s.executeQuery("select a from hs1_auto");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
    }
}
