// Stand-in for a Hive server (test use only): not a Hive server, and not part of the driver.
package stubs.hive;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One session's link to the stand-in's shared H2 database: answers the Hive statements
 * (use, show, describe, set) itself and adapts the rest of the Hive SQL to H2.
 */
public final class HiveSql implements AutoCloseable {
    private static final Pattern USE = Pattern.compile("(?is)use\\s+(\\S+)");
    private static final Pattern SHOW_DBS = Pattern.compile("(?is)show\\s+(schemas|databases)");
    private static final Pattern SHOW_TABLES = Pattern.compile("(?is)show\\s+tables(?:\\s+(?:in|from)\\s+(\\S+))?");
    private static final Pattern DESCRIBE = Pattern.compile("(?is)desc(?:ribe)?\\s+(?:(formatted|extended)\\s+)?(\\S+)");
    private static final Pattern SET = Pattern.compile("(?is)set(\\s.*)?");
    private static final Pattern TABLE_COMMENT = Pattern.compile(
            "(?is)(create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?(\\S+?)\\s*\\(.*\\))\\s*comment\\s+('(?:[^']|'')*')\\s*");
    private static final Set<String> HIVE_FUNCTIONS = Set.of("substr", "from_unixtime", "unix_timestamp", "to_date", "date_add", "datediff", "pmod");
    private static final String HIDDEN = "('information_schema', 'public')";
    private static final List<String> COLUMNS_NAMES = Arrays.asList(("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE TYPE_NAME"
            + " COLUMN_SIZE BUFFER_LENGTH DECIMAL_DIGITS NUM_PREC_RADIX NULLABLE REMARKS COLUMN_DEF SQL_DATA_TYPE SQL_DATETIME_SUB"
            + " CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE IS_AUTO_INCREMENT").split(" "));
    private static final List<String> COLUMNS_TYPES = Arrays.asList(("string string string string int string int tinyint int int int"
            + " string string int int int int string string string string smallint string").split(" "));

    /** A statement's outcome: whether it has a result set, its column names and Hive type names, its rows and cursor. */
    static final class Result {
        final boolean query;
        final List<String> names = new ArrayList<>();
        final List<String> types = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();
        int pos;

        Result(boolean query, List<String> names, List<String> types) {
            this.query = query;
            this.names.addAll(names);
            this.types.addAll(types);
        }
    }

    private final Connection h2;

    HiveSql(String url) throws SQLException {
        h2 = DriverManager.getConnection(url);
        h2.setSchema("default");
    }

    /** Creates the database behind {@code url}: the Hive database {@code default} and the Hive functions H2 lacks. */
    static Connection create(String url) throws SQLException {
        Connection c = DriverManager.getConnection(url);
        try (Statement s = c.createStatement()) {
            s.execute("CREATE SCHEMA \"default\"");
            for (String f : new String[] {"substr", "fromUnixtime", "unixTimestamp", "toDate", "dateAdd", "datediff", "pmod"})
                s.execute("CREATE ALIAS public.hive_" + f.replaceAll("([A-Z])", "_$1") + " FOR '" + HiveSql.class.getName() + "." + f + "'");
        }
        return c;
    }

    Result execute(String sql) throws SQLException {
        String q = sql.trim().replaceFirst(";\\s*$", "");
        Matcher m;
        if ((m = USE.matcher(q)).matches()) {
            h2.setSchema(name(m.group(1)));
            return new Result(false, List.of(), List.of());
        }
        if (SHOW_DBS.matcher(q).matches())
            return list("database_name", "SELECT schema_name FROM information_schema.schemata WHERE schema_name NOT IN " + HIDDEN + " ORDER BY 1", null);
        if ((m = SHOW_TABLES.matcher(q)).matches())
            return list("tab_name", "SELECT table_name FROM information_schema.tables WHERE table_schema = ? ORDER BY 1",
                    m.group(1) == null ? h2.getSchema() : name(m.group(1)));
        if ((m = DESCRIBE.matcher(q)).matches())
            return describe(name(m.group(2)), "formatted".equalsIgnoreCase(m.group(1)));
        // Every form of SET is accepted here and answers with no result set, whereas Hive applies
        // SET key=value to the session and lists the session's settings for a bare SET.
        if (SET.matcher(q).matches())
            return new Result(false, List.of(), List.of());
        String h = toH2(q);
        String comment = null;
        if ((m = TABLE_COMMENT.matcher(h)).matches()) {
            h = m.group(1);
            comment = "COMMENT ON TABLE " + m.group(2) + " IS " + m.group(3);
        }
        try (Statement s = h2.createStatement()) {
            if (s.execute(h)) {
                try (ResultSet rs = s.getResultSet()) {
                    return read(rs);
                }
            }
            if (comment != null)
                s.execute(comment);
        }
        return new Result(false, List.of(), List.of());
    }

    /** The rows of a native GetTables call; TABLE_TYPE as Hive's classic mapping gives it. */
    Result tables(String schemas, String tables, List<String> types) throws SQLException {
        Result r = new Result(true, List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"), List.of("string", "string", "string", "string", "string"));
        try (ResultSet rs = h2.getMetaData().getTables(null, lower(schemas), lower(tables), new String[] {"BASE TABLE", "VIEW"})) {
            while (rs.next()) {
                boolean view = "VIEW".equals(rs.getString(4));
                if (!hidden(rs.getString(2)) && (types == null || types.isEmpty()
                        || types.contains(view ? "VIEW" : "TABLE") || types.contains(view ? "VIRTUAL_VIEW" : "MANAGED_TABLE")))
                    r.rows.add(new Object[] {"", rs.getString(2), rs.getString(3), view ? "VIEW" : "TABLE", rs.getString(5)});
            }
        }
        return r;
    }

    /** The rows of a native GetColumns call: the 23 JDBC columns, TYPE_NAME as the Hive type name. */
    Result columns(String schemas, String tables, String columns) throws SQLException {
        Result r = new Result(true, COLUMNS_NAMES, COLUMNS_TYPES);
        try (ResultSet rs = h2.getMetaData().getColumns(null, lower(schemas), lower(tables), lower(columns))) {
            while (rs.next()) {
                if (hidden(rs.getString(2)))
                    continue;
                Object[] row = new Object[23];
                for (int i = 0; i < 23; i++)
                    row[i] = rs.getObject(i + 1);
                row[0] = null;
                row[5] = hiveType(rs.getInt(5), rs.getInt(7), rs.getInt(9));
                if (row[5].toString().matches("string|(var)?char.*"))
                    row[8] = null; // Hive gives character types no DECIMAL_DIGITS
                r.rows.add(row);
            }
        }
        return r;
    }

    @Override
    public void close() throws SQLException {
        h2.close();
    }

    private Result list(String column, String sql, String param) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            if (param != null)
                ps.setString(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                Result r = new Result(true, List.of(column), List.of("string"));
                while (rs.next())
                    r.rows.add(new Object[] {rs.getString(1)});
                return r;
            }
        }
    }

    private Result describe(String table, boolean formatted) throws SQLException {
        int dot = table.lastIndexOf('.');
        String schema = esc(dot < 0 ? h2.getSchema() : table.substring(0, dot));
        String name = esc(table.substring(dot + 1));
        Result r = new Result(true, List.of("col_name", "data_type", "comment"), List.of("string", "string", "string"));
        if (formatted)
            r.rows.add(new Object[] {"# col_name", "data_type", "comment"});
        DatabaseMetaData md = h2.getMetaData();
        try (ResultSet rs = md.getColumns(null, schema, name, null)) {
            while (rs.next())
                r.rows.add(new Object[] {rs.getString(4), hiveType(rs.getInt(5), rs.getInt(7), rs.getInt(9)), nz(rs.getString(12))});
        }
        if (r.rows.size() == (formatted ? 1 : 0))
            throw new SQLException("Table not found " + table, "42S02", 10001);
        // DESCRIBE FORMATTED here adds only the Table Type row and the table comment after the
        // column rows, whereas Hive also prints sections such as the detailed table and storage
        // information.
        if (formatted) {
            try (ResultSet rs = md.getTables(null, schema, name, null)) {
                rs.next();
                r.rows.add(new Object[] {"Table Type:", "VIEW".equals(rs.getString(4)) ? "VIRTUAL_VIEW" : "MANAGED_TABLE", ""});
                if (!nz(rs.getString(5)).isEmpty())
                    r.rows.add(new Object[] {"", "comment", rs.getString(5)});
            }
        }
        return r;
    }

    private static Result read(ResultSet rs) throws SQLException {
        ResultSetMetaData m = rs.getMetaData();
        int n = m.getColumnCount();
        Result r = new Result(true, List.of(), List.of());
        for (int i = 1; i <= n; i++) {
            String label = m.getColumnLabel(i);
            r.names.add(label.matches("[a-z_][a-z0-9_]*") ? label : "_c" + (i - 1));
            r.types.add(hiveType(m.getColumnType(i), m.getPrecision(i), m.getScale(i)));
        }
        while (rs.next()) {
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++)
                row[i] = rs.getObject(i + 1);
            r.rows.add(row);
        }
        return r;
    }

    /** The Hive type name of an H2 (JDBC) column type. */
    static String hiveType(int type, int precision, int scale) {
        switch (type) {
            case Types.BOOLEAN: case Types.BIT: return "boolean";
            case Types.TINYINT: return "tinyint";
            case Types.SMALLINT: return "smallint";
            case Types.INTEGER: return "int";
            case Types.BIGINT: return "bigint";
            case Types.REAL: return "float";
            case Types.FLOAT: case Types.DOUBLE: return "double";
            case Types.CHAR: return "char(" + precision + ")";
            case Types.VARCHAR: return precision > 0 && precision <= 65535 ? "varchar(" + precision + ")" : "string";
            case Types.DECIMAL: case Types.NUMERIC: return "decimal(" + Math.min(precision, 38) + "," + Math.min(scale, Math.min(precision, 38)) + ")";
            case Types.DATE: return "date";
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "binary";
            case Types.NULL: return "void";
            default: return "string";
        }
    }

    /** A value as Hive prints it; null stays null. */
    static String text(Object v) {
        if (v instanceof Timestamp) {
            LocalDateTime t = ((Timestamp) v).toLocalDateTime();
            String s = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(t);
            return t.getNano() == 0 ? s : s + String.format(".%09d", t.getNano()).replaceAll("0+$", "");
        }
        if (v instanceof BigDecimal)
            return ((BigDecimal) v).toPlainString();
        if (v instanceof byte[])
            return new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
        return v == null ? null : v.toString();
    }

    /** Adapts Hive SQL to H2: string literals, backticks, type names, Hive functions, INSERT INTO TABLE, division. */
    static String toH2(String sql) {
        StringBuilder out = new StringBuilder();
        String prev = "";
        int n = sql.length();
        for (int i = 0; i < n;) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                StringBuilder v = new StringBuilder();
                int j = i + 1;
                for (; j < n && sql.charAt(j) != c; j++) {
                    char d = sql.charAt(j);
                    if (d == '\\' && j + 1 < n) {
                        d = sql.charAt(++j);
                        int k = "0bnrtZ".indexOf(d);
                        if (k >= 0)
                            d = "\0\b\n\r\t\u001a".charAt(k);
                        else if (d == '%' || d == '_')
                            v.append('\\');
                    }
                    v.append(d);
                }
                out.append("\\N".contentEquals(v) ? "NULL" : "'" + v.toString().replace("'", "''") + "'");
                i = j + 1;
            } else if (c == '`') {
                int j = sql.indexOf('`', i + 1);
                out.append('"').append(sql.substring(i + 1, j < 0 ? n : j).toLowerCase()).append('"');
                i = j < 0 ? n : j + 1;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_'))
                    j++;
                String w = sql.substring(i, j).toLowerCase();
                int k = j;
                while (k < n && Character.isWhitespace(sql.charAt(k)))
                    k++;
                char next = k < n ? sql.charAt(k) : ' ';
                if (next == '(' && HIVE_FUNCTIONS.contains(w))
                    out.append("public.hive_").append(w);
                else if (next == '(' && w.equals("if"))
                    out.append("CASEWHEN");
                else if (next == '(' && w.equals("weekofyear"))
                    out.append("ISO_WEEK");
                else if (w.equals("string"))
                    out.append("VARCHAR");
                else if (w.equals("float"))
                    out.append("REAL");
                else if (w.equals("binary"))
                    out.append("VARBINARY");
                else if (w.equals("decimal") && next != '(')
                    out.append("DECIMAL(10,0)");
                else if (w.equals("timestamp") && next != '(' && next != '\'')
                    out.append("TIMESTAMP(9)");
                else if (w.equals("database") && (prev.equals("create") || prev.equals("drop")))
                    out.append("SCHEMA");
                else if (w.equals("default") && next == '.')
                    out.append("\"default\"");
                else if (!(w.equals("table") && prev.equals("into")))
                    out.append(sql, i, j);
                prev = w;
                i = j;
            } else {
                out.append(c == '/' ? "* CAST(1 AS DOUBLE PRECISION) /" : String.valueOf(c));
                i++;
            }
        }
        return out.toString();
    }

    private static String name(String s) {
        return s.replace("`", "").toLowerCase();
    }

    private static String lower(String pattern) {
        return pattern == null ? null : pattern.toLowerCase();
    }

    private static String esc(String s) {
        return s.replaceAll("([\\\\%_])", "\\\\$1");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean hidden(String schema) {
        return HIDDEN.contains("'" + schema + "'");
    }

    // Hive functions that H2 lacks or has with other arguments, as H2 aliases (public.hive_*).

    public static String substr(String s, int start) {
        return substr(s, start, Integer.MAX_VALUE);
    }

    public static String substr(String s, int start, int length) {
        if (s == null)
            return null;
        int b = start > 0 ? start - 1 : start < 0 ? s.length() + start : 0;
        if (b < 0 || b > s.length() || length <= 0)
            return "";
        return s.substring(b, (int) Math.min(s.length(), (long) b + length));
    }

    public static long unixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static Long unixTimestamp(String s) {
        try {
            return LocalDateTime.parse(s.substring(0, 19).replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String fromUnixtime(long seconds) {
        return fromUnixtime(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    public static String fromUnixtime(long seconds, String format) {
        return new SimpleDateFormat(format).format(new java.util.Date(seconds * 1000));
    }

    public static java.sql.Date toDate(String s) {
        try {
            return java.sql.Date.valueOf(s.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static java.sql.Date dateAdd(String s, int days) {
        java.sql.Date d = toDate(s);
        return d == null ? null : java.sql.Date.valueOf(d.toLocalDate().plusDays(days));
    }

    /**
     * A zero divisor throws ArithmeticException here, whereas Hive's pmod returns NULL.
     */
    public static long pmod(long a, long b) {
        return (a % b + b) % b;
    }

    public static Integer datediff(String end, String start) {
        java.sql.Date e = toDate(end), b = toDate(start);
        return e == null || b == null ? null : (int) ChronoUnit.DAYS.between(b.toLocalDate(), e.toLocalDate());
    }
}
