/*
 * Tests catalog metadata against meta_db1 and meta_db2, which createDatabases builds once with
 * three tables and two views. rows flattens chosen columns of a result set into strings, and
 * currentTables lists the session's tables with show tables. Together they let each test check
 * that a catalog call leaves the session's current database unchanged. assertCatalog runs one walk
 * on both the default and the native catalog path. The other tests cover early closing, vanished
 * schemas, UseCurrentSchema, local lists, refused calls and scalar answers.
 */
package dratalix.jdbc.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6, database metadata: catalog calls through show/describe (the default) and through the
 * native GetTables/GetColumns calls, local lists, refusals, empty sets and the scalar answers.
 */
public class DatabaseMetaDataTest extends StandInTestBase {

    /**
     * The creates have no if-not-exists, so they need a server without these databases. Only
     * meta_t1 carries a table comment and a column comment, which the remarks checks rely on.
     */
    @BeforeClass
    public static void createDatabases() throws SQLException {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("create database meta_db1");
            s.execute("create database meta_db2");
            s.execute("create table meta_db1.meta_t1 (id int comment 'the id', name string, v varchar(20), ch char(5),"
                    + " d decimal(10,2), ts timestamp) comment 'first table'");
            s.execute("create table meta_db1.meta_t2 (x double)");
            s.execute("create view meta_db1.meta_v1 as select id from meta_db1.meta_t1");
            s.execute("create table meta_db2.meta_t3 (y smallint, z bigint)");
            s.execute("create view meta_db2.meta_v2 as select y from meta_db2.meta_t3");
        }
    }

    /** The given columns of each row, joined by blanks; closes the result. */
    private static List<String> rows(ResultSet rs, int... columns) throws SQLException {
        // Each cell goes through String.valueOf, so an SQL null shows as the word null. For
        // example, columns 1 and 2 of a tables row with no catalog and schema meta_db1 give 'null
        // meta_db1'.
        List<String> out = new ArrayList<>();
        try (ResultSet r = rs) {
            while (r.next()) {
                StringJoiner row = new StringJoiner(" ");
                for (int c : columns)
                    row.add(String.valueOf(r.getString(c)));
                out.add(row.toString());
            }
        }
        return out;
    }

    /** The tables of the session's current database, as the server sees it. */
    private static List<String> currentTables(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            return rows(s.executeQuery("show tables"), 1);
        }
    }

    /** Runs the catalog walk a program makes and checks it; noRemark is what a column without comment reports. */
    private static void assertCatalog(String properties, String noRemark) throws SQLException {
        // The session starts in meta_db2, so before holds meta_t3 and meta_v2, and each later
        // comparison with before shows that the calls left it there.
        try (Connection c = connect(";DatabaseName=meta_db2" + properties)) {
            DatabaseMetaData md = c.getMetaData();
            List<String> before = currentTables(c);
            assertEquals(Arrays.asList("meta_t3", "meta_v2"), before);

            // Column 1 is the schema and column 2 the catalog, which is null for every schema.
            List<String> schemas = rows(md.getSchemas(), 1, 2);
            assertTrue(schemas.containsAll(Arrays.asList("default null", "meta_db1 null", "meta_db2 null")));
            // In the pattern, \\_ matches only a literal underscore and % matches any run, so
            // default is excluded.
            assertEquals(Arrays.asList("meta_db1", "meta_db2"), rows(md.getSchemas(null, "meta\\_db%"), 1));
            assertEquals(before, currentTables(c));

            // The walk lists by schema, the native call by type: the rows are compared as sets.
            assertEquals(new TreeSet<>(Arrays.asList("null meta_db1 meta_t1 TABLE first table", "null meta_db1 meta_t2 TABLE null",
                    "null meta_db1 meta_v1 VIEW null", "null meta_db2 meta_t3 TABLE null", "null meta_db2 meta_v2 VIEW null")),
                    new TreeSet<>(rows(md.getTables(null, "meta_db_", "meta%", null), 1, 2, 3, 4, 5)));
            // The VIEW filter keeps only the two views, and the schema pattern meta% spans both
            // databases.
            assertEquals(Arrays.asList("meta_db1 meta_v1", "meta_db2 meta_v2"),
                    rows(md.getTables(null, "meta%", "%", new String[] {"VIEW"}), 2, 3));
            // The TABLE filter drops meta_v1 even though it is in the same schema.
            assertEquals(Arrays.asList("meta_t1", "meta_t2"), rows(md.getTables(null, "meta_db1", "%", new String[] {"TABLE"}), 3));
            // A table pattern that matches nothing gives an empty result, not an error.
            assertEquals(Arrays.asList(), rows(md.getTables(null, "meta%", "nothing%", null), 3));
            assertEquals(before, currentTables(c));

            // TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE TYPE_NAME COLUMN_SIZE DECIMAL_DIGITS NULLABLE REMARKS ORDINAL_POSITION IS_NULLABLE
            assertEquals(Arrays.asList("meta_db1 meta_t1 id 4 int 10 0 1 the id 1 YES",
                    "meta_db1 meta_t1 name 12 string 2147483647 null 1 " + noRemark + " 2 YES",
                    "meta_db1 meta_t1 v 12 varchar 20 null 1 " + noRemark + " 3 YES",
                    "meta_db1 meta_t1 ch 1 char 5 null 1 " + noRemark + " 4 YES",
                    "meta_db1 meta_t1 d 3 decimal(10,2) 10 2 1 " + noRemark + " 5 YES",
                    "meta_db1 meta_t1 ts 93 timestamp 29 9 1 " + noRemark + " 6 YES"),
                    rows(md.getColumns(null, "meta_db1", "meta_t1", null), 2, 3, 4, 5, 6, 7, 9, 11, 12, 17, 18));
            // The column pattern selects columns and keeps their positions in the table.
            assertEquals(Arrays.asList("meta_t1 id 1", "meta_t1 d 5"), rows(md.getColumns(null, "meta_db%", "meta\\_t%", "%d"), 3, 4, 17));
            // In the column checks above, a string column reports size 2147483647
            // (Integer.MAX_VALUE) and timestamp reports 29 with 9 digits. The pattern %d picks id
            // and d yet keeps their table positions 1 and 5. After getColumns too, the session
            // must still be in meta_db2.
            assertEquals(before, currentTables(c));
        }
    }

    @Test
    public void programWalksTheCatalogThroughShowAndDescribe() throws SQLException {
        // On the default path, a column without a comment reports an empty remark.
        assertCatalog("", "");
    }

    @Test
    public void nativeCatalogFunctionsGiveTheSameCatalog() throws SQLException {
        // On the native path, a column without a comment reports None instead.
        assertCatalog(";UseNativeCatalogFunctions=true", "None");
        // A column whose type has no type info fails as an SQLException, not as a null cell.
        try (Connection c = connect(";UseNativeCatalogFunctions=true"); Statement s = c.createStatement()) {
            s.execute("create database void_db");
            // select null gives a column with no usable type; column 7 of getColumns is
            // COLUMN_SIZE.
            s.execute("create view void_db.v as select null as n");
            ResultSet rs = c.getMetaData().getColumns(null, "void_db", "v", null);
            assertTrue(rs.next());
            try {
                rs.getInt(7);
                fail();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * The timeout turns a hanging walk into a failure instead of a blocked run.
     */
    @Test(timeout = 20000)
    public void closingEarlyOrAfterUseKeepsTheCurrentDatabase() throws SQLException {
        // The whole block runs once on the default path and once on the native path.
        for (String path : new String[] {"", ";UseNativeCatalogFunctions=true"})
        try (Connection c = connect(";DatabaseName=meta_db2" + path); Statement s = c.createStatement()) {
            DatabaseMetaData md = c.getMetaData();
            // Closing a result set before reading any row must not disturb the session either.
            md.getTables(null, "meta_db1", "%", null).close();
            // Each result set is read for one row and closed midway, and the current database must
            // be meta_db2 again after every close.
            for (ResultSet rs : new ResultSet[] {md.getTables(null, "meta_db1", "%", null), md.getColumns(null, "meta_db1", "%", null),
                    md.getIndexInfo(null, "meta_db1", "meta_t1", false, true)}) {
                assertTrue(rs.next());
                assertEquals("meta_db1", rs.getString(2));
                rs.close();
                assertEquals(Arrays.asList("meta_t3", "meta_v2"), currentTables(c));
            }
            // After a plain use statement, the calls must return to meta_db1, where the session
            // now is, not to the database named in the URL.
            s.execute("use meta_db1");
            // An exact table name finds just that table, and an unknown one gives an empty set.
            assertEquals(Arrays.asList("meta_t3 TABLE"), rows(md.getTables(null, "meta_db2", "meta_t3", null), 3, 4));
            assertEquals(Arrays.asList(), rows(md.getTables(null, "meta_db2", "no_such", null), 3));
            assertEquals(Arrays.asList("meta_t1", "meta_t2", "meta_v1"), currentTables(c));
        }
        // A schema that is gone when the walk reaches it is skipped, and the walk still ends in the current database.
        try (Connection c = connect(";DatabaseName=meta_db2"); Statement s = c.createStatement()) {
            s.execute("create database walk_1");
            s.execute("create table walk_1.t1 (a int)");
            s.execute("create database walk_3");
            s.execute("create table walk_3.t3 (a int)");
            // Runs once for getTables and once for getColumns. walk_2 exists when the call starts
            // and is dropped after the first row is read. rows reads on from the cursor, so the
            // consumed walk_1 row is not in the list.
            for (int i = 0; i < 2; i++) {
                s.execute("create database walk_2");
                ResultSet rs = i == 0 ? c.getMetaData().getTables(null, "walk%", "%", null) : c.getMetaData().getColumns(null, "walk%", "%", null);
                assertTrue(rs.next());
                s.execute("drop database walk_2");
                assertEquals(Arrays.asList("walk_3 t3"), rows(rs, 2, 3));
                assertEquals(Arrays.asList("meta_t3", "meta_v2"), currentTables(c));
            }
        }
    }

    @Test
    public void useCurrentSchemaLimitsTheWalkToTheCurrentDatabase() throws SQLException {
        for (String path : new String[] {"", ";UseNativeCatalogFunctions=true"})
        try (Connection c = connect(";DatabaseName=meta_db2;UseCurrentSchema=true" + path)) {
            DatabaseMetaData md = c.getMetaData();
            // With UseCurrentSchema, a null or % schema pattern covers only meta_db2, yet an
            // explicit name such as meta_db1 is still answered.
            assertEquals(Arrays.asList("meta_db2 meta_t3", "meta_db2 meta_v2"), rows(md.getTables(null, null, "%", null), 2, 3));
            assertEquals(Arrays.asList("meta_t3 y", "meta_t3 z", "meta_v2 y"), rows(md.getColumns(null, "%", "meta%", null), 3, 4));
            assertEquals(Arrays.asList("meta_db1 meta_t2"), rows(md.getTables(null, "meta_db1", "meta_t2", null), 2, 3));
        }
    }

    @Test
    public void localListsRefusalsAndEmptySets() throws SQLException {
        try (Connection c = connect("")) {
            DatabaseMetaData md = c.getMetaData();
            // The three table types come back in exactly this order.
            assertEquals(Arrays.asList("SYSTEM TABLE", "TABLE", "VIEW"), rows(md.getTableTypes(), 1));
            List<String> types = rows(md.getTypeInfo(), 1, 2);
            // Only a subset is checked, each type name with its java.sql.Types code, e.g. int 4 is
            // INTEGER and bigint -5 is BIGINT.
            assertTrue(types.containsAll(Arrays.asList("int 4", "bigint -5", "string 12", "varchar 12", "char 1",
                    "decimal 3", "timestamp 93", "boolean 16", "date 91")));
            // Catalogs, primary keys, imported keys and user-defined types each come back as an
            // empty set rather than an error.
            assertEquals(Arrays.asList(), rows(md.getCatalogs(), 1));
            assertEquals(Arrays.asList(), rows(md.getPrimaryKeys(null, "meta_db1", "meta_t1"), 1));
            // getIndexInfo does give one row for meta_t1, with 0 in column 7, TYPE, the value of
            // tableIndexStatistic.
            assertEquals(Arrays.asList("meta_db1 meta_t1 0"), rows(md.getIndexInfo(null, "meta_db1", "meta_t1", false, true), 2, 3, 7));
            assertEquals(Arrays.asList(), rows(md.getImportedKeys(null, "meta_db1", "meta_t1"), 1));
            assertEquals(Arrays.asList(), rows(md.getUDTs(null, null, "%", null), 1));
            String[] refused = {"getProcedures()", "getProcedureColumns()", "getFunctions()", "getFunctionColumns()",
                "getTablePrivileges()", "getColumnPrivileges()"};
            // The switch maps index i to the call named in refused[i]; each call must throw with
            // error code 6003 and a message containing that name.
            for (int i = 0; i < refused.length; i++) {
                try {
                    switch (i) {
                        case 0: md.getProcedures(null, "%", "%"); break;
                        case 1: md.getProcedureColumns(null, "%", "%", "%"); break;
                        case 2: md.getFunctions(null, "%", "%"); break;
                        case 3: md.getFunctionColumns(null, "%", "%", "%"); break;
                        case 4: md.getTablePrivileges(null, "%", "%"); break;
                        default: md.getColumnPrivileges(null, "meta_db1", "meta_t1", "%");
                    }
                    fail(refused[i]);
                } catch (SQLException e) {
                    assertEquals(6003, e.getErrorCode());
                    assertTrue(e.getMessage(), e.getMessage().contains(refused[i]));
                }
            }
        }
    }

    @Test
    public void scalarAnswersComeFromTheServerAndTheMetadataFields() throws SQLException {
        try (Connection c = connect(";DatabaseName=meta_db1"); Statement s = c.createStatement()) {
            DatabaseMetaData md = c.getMetaData();
            // The database version comes from the test server, and the driver version string must
            // be the separately reported major and minor joined by a dot.
            assertEquals(4, md.getDatabaseMajorVersion());
            assertEquals(0, md.getDatabaseMinorVersion());
            assertEquals(md.getDriverMajorVersion() + "." + md.getDriverMinorVersion(), md.getDriverVersion());
            assertTrue(md.getDriverName().length() > 0);
            // The backtick quotes identifiers, and the backslash is the pattern escape that the
            // schema and table patterns in assertCatalog use.
            assertEquals("`", md.getIdentifierQuoteString());
            assertEquals("\\", md.getSearchStringEscape());
            assertEquals("Database", md.getCatalogTerm());
            assertTrue(md.getSQLKeywords().contains("TBLPROPERTIES"));
            assertTrue(md.getNumericFunctions().startsWith("ABS,ACOS"));
            assertTrue(md.getStringFunctions().contains("SUBSTRING"));
            assertEquals("DATABASE,IFNULL", md.getSystemFunctions());
            assertTrue(md.getTimeDateFunctions().contains("TIMESTAMPDIFF"));
            assertEquals(128, md.getMaxTableNameLength());
            assertEquals(18, md.getMaxCursorNameLength());
            assertEquals(Integer.MAX_VALUE, md.getMaxRowSize());
            assertEquals(0, md.getMaxConnections());
            // The supports answers are combined, so one wrong answer fails the whole assertion
            // without saying which one.
            assertTrue(md.supportsGroupBy() && md.supportsUnionAll() && md.supportsAlterTableWithAddColumn());
            assertFalse(md.supportsStoredProcedures() || md.supportsBatchUpdates() || md.supportsColumnAliasing());
            assertTrue(md.supportsResultSetType(ResultSet.TYPE_FORWARD_ONLY));
            assertFalse(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
            // getURL must equal url(""), without the DatabaseName property this connection was
            // opened with.
            assertEquals(url(""), md.getURL());
            assertEquals("hive", md.getUserName());
            // The metadata is bound to its connection, and getMetaData hands back the same
            // instance again.
            assertSame(s.getConnection(), md.getConnection());
            assertSame(md, md.getConnection().getMetaData());
        }
        // With TransactionMode=ignore, the metadata reports read uncommitted as the default
        // isolation.
        try (Connection c = connect(";TransactionMode=ignore")) {
            assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, c.getMetaData().getDefaultTransactionIsolation());
        }
    }
}
