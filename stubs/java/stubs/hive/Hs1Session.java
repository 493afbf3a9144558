// Stand-in for a Hive server (test use only): not a Hive server, and not part of the driver.
package stubs.hive;

import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TSocket;

/**
 * The HiveServer1 (ThriftHive) calls of one connection: unframed TBinaryProtocol, no login;
 * execute, fetchN, getSchema and clean on one current statement. Rows are tab-separated text.
 */
final class Hs1Session {
    /**
     * Only these four ThriftHive calls are answered; fetchOne, fetchAll, getThriftSchema,
     * getClusterStatus and getQueryPlan, which a HiveServer1 serves, get an UNKNOWN_METHOD
     * exception in this stub.
     */
    private static final Set<String> METHODS = Set.of("execute", "fetchN", "getSchema", "clean");

    private Hs1Session() {
    }

    /** Answers the calls on {@code socket} until it closes. */
    static void serve(Socket socket, String url) {
        try (HiveSql sql = new HiveSql(url)) {
            TProtocol p = new TBinaryProtocol(new TSocket(socket));
            HiveSql.Result current = null;
            while (true) {
                TMessage m = p.readMessageBegin();
                String query = null;
                int count = 0;
                p.readStructBegin();
                for (TField f; (f = p.readFieldBegin()).type != TType.STOP; p.readFieldEnd()) {
                    if (f.id == 1 && f.type == TType.STRING)
                        query = p.readString();
                    else if (f.id == 1 && f.type == TType.I32)
                        count = p.readI32();
                    else
                        TProtocolUtil.skip(p, f.type);
                }
                p.readStructEnd();
                p.readMessageEnd();
                if (!METHODS.contains(m.name)) {
                    p.writeMessageBegin(new TMessage(m.name, TMessageType.EXCEPTION, m.seqid));
                    new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + m.name + "'").write(p);
                    p.writeMessageEnd();
                    p.getTransport().flush();
                    continue;
                }
                p.writeMessageBegin(new TMessage(m.name, TMessageType.REPLY, m.seqid));
                p.writeStructBegin(new TStruct(m.name + "_result"));
                if (m.name.equals("execute")) {
                    try {
                        current = null;
                        current = sql.execute(query);
                    } catch (SQLException e) {
                        p.writeFieldBegin(new TField("ex", TType.STRUCT, (short) 1));
                        p.writeStructBegin(new TStruct("HiveServerException"));
                        p.writeFieldBegin(new TField("message", TType.STRING, (short) 1));
                        p.writeString(e.getMessage());
                        p.writeFieldEnd();
                        p.writeFieldBegin(new TField("errorCode", TType.I32, (short) 2));
                        p.writeI32(e.getErrorCode());
                        p.writeFieldEnd();
                        if (e.getSQLState() != null) {
                            p.writeFieldBegin(new TField("SQLState", TType.STRING, (short) 3));
                            p.writeString(e.getSQLState());
                            p.writeFieldEnd();
                        }
                        p.writeFieldStop();
                        p.writeStructEnd();
                        p.writeFieldEnd();
                    }
                } else if (m.name.equals("fetchN")) {
                    List<String> rows = new ArrayList<>();
                    while (current != null && current.pos < current.rows.size() && rows.size() < count) {
                        Object[] cells = current.rows.get(current.pos++);
                        StringBuilder row = new StringBuilder();
                        for (int i = 0; i < cells.length; i++)
                            row.append(i == 0 ? "" : "\t").append(cells[i] == null ? "NULL" : HiveSql.text(cells[i]));
                        rows.add(row.toString());
                    }
                    p.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
                    p.writeListBegin(new TList(TType.STRING, rows.size()));
                    for (String row : rows)
                        p.writeString(row);
                    p.writeListEnd();
                    p.writeFieldEnd();
                } else if (m.name.equals("getSchema")) {
                    p.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                    p.writeStructBegin(new TStruct("Schema"));
                    p.writeFieldBegin(new TField("fieldSchemas", TType.LIST, (short) 1));
                    int n = current == null ? 0 : current.names.size();
                    p.writeListBegin(new TList(TType.STRUCT, n));
                    for (int i = 0; i < n; i++) {
                        p.writeStructBegin(new TStruct("FieldSchema"));
                        p.writeFieldBegin(new TField("name", TType.STRING, (short) 1));
                        p.writeString(current.names.get(i));
                        p.writeFieldEnd();
                        p.writeFieldBegin(new TField("type", TType.STRING, (short) 2));
                        p.writeString(current.types.get(i));
                        p.writeFieldEnd();
                        p.writeFieldStop();
                        p.writeStructEnd();
                    }
                    p.writeListEnd();
                    p.writeFieldEnd();
                    p.writeFieldStop();
                    p.writeStructEnd();
                    p.writeFieldEnd();
                } else {
                    current = null;
                }
                p.writeFieldStop();
                p.writeStructEnd();
                p.writeMessageEnd();
                p.getTransport().flush();
            }
        } catch (Exception e) {
            // the connection ended
        }
    }
}
