// Stand-in for a Hive server (test use only): not a Hive server, and not part of the driver.
package stubs.hive;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.hive.service.rpc.thrift.*;

/**
 * The HiveServer2 calls of one connection (one session): OpenSession, GetInfo, ExecuteStatement,
 * GetResultSetMetadata, FetchResults (row-based), CloseOperation, GetTables and GetColumns.
 * Every other TCLIService call answers an error status.
 */
public final class Hs2Session {
    private final HiveSql sql;
    private final Map<ByteBuffer, HiveSql.Result> operations = new HashMap<>();

    Hs2Session(HiveSql sql) {
        this.sql = sql;
    }

    /** The TCLIService handler of this session; calls it does not answer get an error status. */
    TCLIService.Iface iface() {
        // Any TCLIService call without a same-named public method here, such as CloseSession,
        // GetCatalogs, GetSchemas, GetTypeInfo or CancelOperation, gets an ERROR_STATUS with
        // SQLState HYC00 in this stub, whereas HiveServer2 serves them.
        return (TCLIService.Iface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TCLIService.Iface.class}, (p, m, args) -> {
            Method own;
            try {
                own = Hs2Session.class.getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                Object resp = m.getReturnType().getConstructor().newInstance();
                resp.getClass().getMethod("setStatus", TStatus.class).invoke(resp,
                        error(new SQLException(m.getName() + " is not supported by the stand-in", "HYC00", 0)));
                return resp;
            }
            try {
                return own.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    public TOpenSessionResp OpenSession(TOpenSessionReq req) {
        // The client's protocol version is echoed unchanged, unlike HiveServer2, which answers the
        // lower of its own version and the client's.
        TOpenSessionResp resp = new TOpenSessionResp(ok(), req.getClient_protocol());
        resp.setSessionHandle(new TSessionHandle(handle()));
        return resp;
    }

    /**
     * Only CLI_DBMS_VER and CLI_DBMS_NAME are answered here; other info types, such as
     * CLI_SERVER_NAME, get an error status in this stub.
     */
    public TGetInfoResp GetInfo(TGetInfoReq req) {
        String value = req.getInfoType() == TGetInfoType.CLI_DBMS_VER ? HiveStandIn.VERSION
                : req.getInfoType() == TGetInfoType.CLI_DBMS_NAME ? "Apache Hive" : null;
        return new TGetInfoResp(value != null ? ok() : error(new SQLException("Unrecognized GetInfoType value: " + req.getInfoType(), "HY000", 0)),
                TGetInfoValue.stringValue(value == null ? "" : value));
    }

    public TExecuteStatementResp ExecuteStatement(TExecuteStatementReq req) {
        TExecuteStatementResp resp = new TExecuteStatementResp(ok());
        try {
            resp.setOperationHandle(add(sql.execute(req.getStatement()), TOperationType.EXECUTE_STATEMENT));
        } catch (SQLException e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    public TGetTablesResp GetTables(TGetTablesReq req) {
        TGetTablesResp resp = new TGetTablesResp(ok());
        try {
            resp.setOperationHandle(add(sql.tables(req.getSchemaName(), req.getTableName(), req.getTableTypes()), TOperationType.GET_TABLES));
        } catch (SQLException e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    public TGetColumnsResp GetColumns(TGetColumnsReq req) {
        TGetColumnsResp resp = new TGetColumnsResp(ok());
        try {
            resp.setOperationHandle(add(sql.columns(req.getSchemaName(), req.getTableName(), req.getColumnName()), TOperationType.GET_COLUMNS));
        } catch (SQLException e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    public TGetResultSetMetadataResp GetResultSetMetadata(TGetResultSetMetadataReq req) {
        HiveSql.Result r = operation(req.getOperationHandle());
        if (r == null)
            return new TGetResultSetMetadataResp(invalid());
        TTableSchema schema = new TTableSchema(new ArrayList<>());
        for (int i = 0; i < r.names.size(); i++)
            schema.addToColumns(new TColumnDesc(r.names.get(i), typeDesc(r.types.get(i)), i + 1));
        TGetResultSetMetadataResp resp = new TGetResultSetMetadataResp(ok());
        resp.setSchema(schema);
        return resp;
    }

    public TFetchResultsResp FetchResults(TFetchResultsReq req) {
        HiveSql.Result r = operation(req.getOperationHandle());
        if (r == null)
            return new TFetchResultsResp(invalid());
        TRowSet rows = new TRowSet(r.pos, new ArrayList<>());
        // The orientation and fetch type of the request are ignored: each call continues from
        // r.pos, so FETCH_FIRST does not rewind and fetch type 1 returns result rows instead of
        // operation logs as in HiveServer2. Rows are always row-based, whereas HiveServer2 sends
        // column-based rowsets from protocol V6 on.
        for (long n = Math.min(req.getMaxRows(), r.rows.size() - r.pos); n > 0; n--) {
            Object[] row = r.rows.get(r.pos++);
            TRow t = new TRow(new ArrayList<>());
            for (int i = 0; i < row.length; i++)
                t.addToColVals(value(r.types.get(i), row[i]));
            rows.addToRows(t);
        }
        TFetchResultsResp resp = new TFetchResultsResp(ok());
        resp.setResults(rows);
        return resp;
    }

    public TCloseOperationResp CloseOperation(TCloseOperationReq req) {
        // An unknown or already closed handle still gets SUCCESS_STATUS in this stub, while
        // HiveServer2 answers an error for it.
        operations.remove(ByteBuffer.wrap(req.getOperationHandle().getOperationId().getGuid()));
        return new TCloseOperationResp(ok());
    }

    private TOperationHandle add(HiveSql.Result r, TOperationType type) {
        THandleIdentifier id = handle();
        operations.put(ByteBuffer.wrap(id.getGuid()), r);
        return new TOperationHandle(id, type, r.query);
    }

    private HiveSql.Result operation(TOperationHandle h) {
        return operations.get(ByteBuffer.wrap(h.getOperationId().getGuid()));
    }

    private static THandleIdentifier handle() {
        UUID g = UUID.randomUUID(), s = UUID.randomUUID();
        return new THandleIdentifier(ByteBuffer.allocate(16).putLong(g.getMostSignificantBits()).putLong(g.getLeastSignificantBits()).flip(),
                ByteBuffer.allocate(16).putLong(s.getMostSignificantBits()).putLong(s.getLeastSignificantBits()).flip());
    }

    private static TStatus ok() {
        return new TStatus(TStatusCode.SUCCESS_STATUS);
    }

    private static TStatus invalid() {
        TStatus s = new TStatus(TStatusCode.INVALID_HANDLE_STATUS);
        s.setErrorMessage("Invalid OperationHandle");
        return s;
    }

    private static TStatus error(SQLException e) {
        TStatus s = new TStatus(TStatusCode.ERROR_STATUS);
        s.setSqlState(e.getSQLState());
        s.setErrorCode(e.getErrorCode());
        s.setErrorMessage(e.getMessage());
        s.setInfoMessages(List.of("*" + e.getClass().getName() + ":" + e.getMessage()));
        return s;
    }

    /** The type of a column: one primitive entry, with the qualifiers of varchar, char and decimal. */
    private static TTypeDesc typeDesc(String hiveType) {
        String base = hiveType.replaceFirst("\\(.*", "");
        String[] q = hiveType.replaceAll("[^0-9,]", "").split(",");
        TPrimitiveTypeEntry e = new TPrimitiveTypeEntry("void".equals(base) ? TTypeId.NULL_TYPE : TTypeId.valueOf(base.toUpperCase() + "_TYPE"));
        Map<String, TTypeQualifierValue> qualifiers = new HashMap<>();
        if (base.endsWith("char"))
            qualifiers.put(TCLIServiceConstants.CHARACTER_MAXIMUM_LENGTH, TTypeQualifierValue.i32Value(Integer.parseInt(q[0])));
        if (base.equals("decimal")) {
            qualifiers.put(TCLIServiceConstants.PRECISION, TTypeQualifierValue.i32Value(Integer.parseInt(q[0])));
            qualifiers.put(TCLIServiceConstants.SCALE, TTypeQualifierValue.i32Value(Integer.parseInt(q[1])));
        }
        if (!qualifiers.isEmpty())
            e.setTypeQualifiers(new TTypeQualifiers(qualifiers));
        return new TTypeDesc(List.of(TTypeEntry.primitiveEntry(e)));
    }

    /** A cell in the TColumnValue member of its column's type; an unset value is SQL NULL. */
    private static TColumnValue value(String hiveType, Object v) {
        Number n = v instanceof Number ? (Number) v : null;
        switch (hiveType) {
            case "boolean": {
                TBoolValue b = new TBoolValue();
                if (v != null)
                    b.setValue((Boolean) v);
                return TColumnValue.boolVal(b);
            }
            case "tinyint": {
                TByteValue b = new TByteValue();
                if (n != null)
                    b.setValue(n.byteValue());
                return TColumnValue.byteVal(b);
            }
            case "smallint": {
                TI16Value b = new TI16Value();
                if (n != null)
                    b.setValue(n.shortValue());
                return TColumnValue.i16Val(b);
            }
            case "int": {
                TI32Value b = new TI32Value();
                if (n != null)
                    b.setValue(n.intValue());
                return TColumnValue.i32Val(b);
            }
            case "bigint": {
                TI64Value b = new TI64Value();
                if (n != null)
                    b.setValue(n.longValue());
                return TColumnValue.i64Val(b);
            }
            case "float":
            case "double": {
                TDoubleValue b = new TDoubleValue();
                if (n != null)
                    b.setValue(n.doubleValue());
                return TColumnValue.doubleVal(b);
            }
            default: {
                TStringValue b = new TStringValue();
                if (v != null)
                    b.setValue(HiveSql.text(v));
                return TColumnValue.stringVal(b);
            }
        }
    }
}
