/*
 * Checks how the driver translates JDBC escape syntax and rewrites statements, both by the text
 * that Connection.nativeSQL returns and by the rows that the queries bring back from the server
 * StandInTestBase starts. JUnit runs the superclass's startServer before tables, so the server is
 * up when tables creates esc_t and esc_u and fills each with one row. Each test opens its own
 * connection through connect or DriverManager. The expected values follow from those rows: name
 * 'Ab', d 2012-02-19, ts 2012-02-19 03:05:00 and v 2.5.
 */
package dratalix.jdbc.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 7, SQL translation: JDBC escapes translated by StatementFactory and statements rewritten by
 * SqlJoinRewriter, run against the stand-in and checked by the rows that come back.
 */
public class SqlTranslationTest extends StandInTestBase {

    @BeforeClass
    public static void tables() throws SQLException {
        // An empty property string connects with the plain URL, so the driver's default settings
        // apply.
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("create table esc_t (id int, name string, d date, ts timestamp)");
            s.execute("create table esc_u (id int, v double)");
            s.execute("insert into esc_t values (1, 'Ab', '2012-02-19', '2012-02-19 03:05:00')");
            s.execute("insert into esc_u values (1, 2.5)");
        }
    }

    /**
     * Runs the query, asserts that it has at least one row, and returns the cursor on that first
     * row; the SQL text is the assertion message, so a failure names the query.
     */
    private static ResultSet one(Statement s, String sql) throws SQLException {
        ResultSet r = s.executeQuery(sql);
        assertTrue(sql, r.next());
        return r;
    }

    @Test
    public void escapesAsAProgramUsesThem() throws SQLException {
        try (Connection c = connect(";DatabaseName=default"); Statement s = c.createStatement()) {
            // The translated text shows mod becoming pmod and each table gaining an alias equal to
            // its own name; for 7 and 3 both give 1.
            assertEquals("select pmod(7, 3) from esc_t esc_t", c.nativeSQL("select {fn mod(7, 3)} from esc_t"));
            // The twelve escapes map to columns 1 to 12 in order, all read from the single row
            // with id 1.
            ResultSet r = one(s, "select {fn ucase(name)}, {fn concat(name, 'z')}, {fn substring(name, 2, 1)},"
                    + " {fn length(name)}, {fn mod(7, 3)}, {fn abs(-4)}, {fn curdate()}, {fn dayofmonth(d)},"
                    + " {fn timestampadd(SQL_TSI_DAY, 3, ts)}, {d '2012-02-19'}, {t '03:05:00'},"
                    + " {ts '2012-02-19 03:05:00'} from esc_t where id = 1");
            assertEquals("AB", r.getString(1));
            assertEquals("Abz", r.getString(2));
            // Positions are 1-based: substring('Ab', 2, 1) is 'b'.
            assertEquals("b", r.getString(3));
            assertEquals(2, r.getInt(4));
            assertEquals(1, r.getInt(5));
            assertEquals(4, r.getInt(6));
            // The expected date is read from the local clock when the assertion runs.
            assertEquals(Date.valueOf(LocalDate.now()).toString(), r.getString(7));
            assertEquals(19, r.getInt(8));
            // Adding 3 days to 2012-02-19 03:05:00 gives 2012-02-22 and keeps the time of day.
            assertEquals(Timestamp.valueOf("2012-02-22 03:05:00"), r.getTimestamp(9));
            assertEquals("2012-02-19", r.getString(10));
            assertEquals("03:05:00", r.getString(11));
            // The time literal is readable both as text and as java.sql.Time.
            assertEquals(Time.valueOf("03:05:00"), r.getTime(11));
            try {
                r.getTime(1);
                fail("AB is no time");
            } catch (SQLException e) {
                // 'AB' cannot be read as a time, and the driver reports that with error code 6024.
                assertEquals(6024, e.getErrorCode());
            }
            assertEquals(Timestamp.valueOf("2012-02-19 03:05:00"), r.getTimestamp(12));
        }
    }

    /** Literal arguments: TIMESTAMPADD's date and time forms, TIMESTAMPDIFF's order, a quoted first argument. */
    @Test
    public void literalArguments() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            ResultSet r = one(s, "select {fn timestampadd(SQL_TSI_DAY, 3, {d '2012-02-19'})},"
                    + " {fn timestampadd(SQL_TSI_DAY, 1, {t '10:00:00'})},"
                    + " {fn timestampdiff(SQL_TSI_DAY, {d '2012-02-19'}, {d '2012-02-22'})},"
                    + " {fn ucase('abc')}, count(*) \"n\" from esc_t");
            // A date literal plus 3 days is a timestamp at midnight: 2012-02-19 becomes 2012-02-22
            // 00:00:00.
            assertEquals(Timestamp.valueOf("2012-02-22 00:00:00"), r.getTimestamp(1));
            // A time literal carries today's date, so adding one day gives tomorrow at 10:00.
            assertEquals(Timestamp.valueOf(LocalDate.now().plusDays(1) + " 10:00:00"), r.getTimestamp(2));
            // The arguments run start then end, so the result is end minus start: from the 19th to
            // the 22nd is 3.
            assertEquals(3, r.getInt(3));
            assertEquals("ABC", r.getString(4));
            // A double-quoted alias becomes the column label.
            assertEquals("n", r.getMetaData().getColumnLabel(5));
            assertEquals(1, r.getInt(5));
        }
    }

    @Test
    public void joinRewriter() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            String join = "select esc_t.name \"nm\", esc_u.v from esc_t, esc_u where esc_t.id = esc_u.id";
            // The comma list becomes a JOIN, with two spaces after JOIN, the double-quoted alias
            // becomes a backtick one, and the WHERE clause stays as it was.
            assertEquals("select esc_t.name `nm`, esc_u.v from esc_t esc_t JOIN  esc_u esc_u where esc_t.id = esc_u.id",
                    c.nativeSQL(join));
            ResultSet r = one(s, join);
            assertEquals("nm", r.getMetaData().getColumnLabel(1));
            assertEquals("Ab", r.getString(1));
            assertEquals(2.5, r.getDouble(2), 0);

            s.execute("create table esc_ins (id int, name string)");
            s.execute("insert into esc_ins values (1, 'a')");
            // A database-qualified table and a multi-row VALUES list must both work, including a
            // literal whose comma and parentheses are not to be split on.
            s.execute("insert into default.esc_ins values (2, 'b'), (3, 'c,(d)')");
            r = s.executeQuery("select count(*), max(name) from esc_ins");
            assertTrue(r.next());
            assertEquals(3, r.getInt(1));
            // Among 'a', 'b' and 'c,(d)' the largest string is 'c,(d)', which proves the literal
            // arrived whole.
            assertEquals("c,(d)", r.getString(2));
            // The Java literal yields the SQL text 'it\'s a \\ test'; the backslash escapes make
            // it: it's a \ test.
            s.execute("insert into esc_ins values (4, 'it\\'s a \\\\ test')");
            r = one(s, "select id, name from esc_ins where name = 'it\\'s a \\\\ test'");
            assertEquals(4, r.getInt(1));
            assertEquals("it's a \\ test", r.getString(2));
            // An unterminated literal comes back from nativeSQL unchanged, with no table alias
            // added.
            assertEquals("select 1 from esc_ins where name = 'open", c.nativeSQL("select 1 from esc_ins where name = 'open"));
        }
        // HiveServer1 is below version 9: BETWEEN becomes two comparisons
        try (Connection c = DriverManager.getConnection(url(server.getHs1Port(), ";WireProtocolVersion=HiveServer1"), "hive", "secret");
                Statement s = c.createStatement()) {
            // Each WHERE clause, plain or negated, must still find the row with id 1; the clause
            // doubles as the assertion message.
            for (String where : new String[] {"(id between 0 and 2)", "id not between 5 and 6 and id between 0 and 2"})
                assertEquals(where, 1, one(s, "select id from esc_t where " + where).getInt(1));
            // BETWEEN inside a subquery is rewritten as well.
            assertEquals(1, one(s, "select s.id from (select id from esc_t where id between 0 and 2) s").getInt(1));
        }
    }

    /** RemoveColumnQualifiers strips the database of three-part names; EnableSqlParser=false leaves the text. */
    @Test
    public void parserProperties() throws SQLException {
        try (Connection c = connect(";RemoveColumnQualifiers=true"); Statement s = c.createStatement()) {
            // The three-part name default.esc_t.name must resolve once the database part is
            // removed.
            assertEquals("Ab", one(s, "select default.esc_t.name from default.esc_t where esc_t.id = 1").getString(1));
        }
        try (Connection c = connect(";EnableSqlParser=false")) {
            String sql = " select {fn ucase(esc_t.name)} \"nm\" from esc_t, esc_u ";
            // With the parser off, the escape is still unwrapped to ucase(...), but the comma
            // join, the double quotes and the surrounding spaces stay as they were.
            assertEquals(" select ucase(esc_t.name) \"nm\" from esc_t, esc_u ", c.nativeSQL(sql));
        }
    }

    /** An escape the code cannot translate raises 7006 and the connection keeps working. */
    @Test
    public void untranslatableEscapes() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            // The four statements are an unknown escape keyword, an unclosed brace, a procedure
            // call escape and a TIMESTAMPADD with an hour interval.
            for (String sql : new String[] {"select {zz 1} from esc_t", "select {fn ucase(name) from esc_t",
                    "{call esc_p(1)}", "select {fn timestampadd(SQL_TSI_HOUR, 1, ts)} from esc_t"}) {
                try {
                    s.executeQuery(sql);
                    fail(sql);
                } catch (SQLException e) {
                    // Only the HOUR statement expects 7005; the other three expect 7006, and all
                    // four share SQLState 42000.
                    assertEquals(sql, sql.contains("HOUR") ? 7005 : 7006, e.getErrorCode());
                    assertEquals("42000", e.getSQLState());
                }
            }
            // After the four failures the same statement still answers.
            assertEquals("AB", one(s, "select {fn ucase(name)} from esc_t").getString(1));
        }
    }
}
