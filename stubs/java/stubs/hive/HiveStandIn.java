// Stand-in for a Hive server (test use only): not a Hive server, and not part of the driver.
package stubs.hive;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.login.LoginException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.Sasl;

import org.apache.hive.service.rpc.thrift.TCLIService;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSaslServerTransport;
import org.apache.thrift.transport.TSocket;

/**
 * Stand-in for a Hive server: a HiveServer2 port (SASL PLAIN, framed TBinaryProtocol) and a
 * HiveServer1 port (unframed TBinaryProtocol), both on 127.0.0.1, over one in-memory H2 database.
 * <p>
 * Command line: {@code --hs2-port N --hs1-port N [--kerberos]} (defaults 10000 and 10001). In a test:
 * {@code HiveStandIn s = HiveStandIn.start();} then {@link #getHs2Port()}, {@link #getHs1Port()}, {@link #close()}.
 * With {@link #setKerberos} the HiveServer2 port also accepts SASL GSSAPI (QOP auth) for {@link Kerberos#SERVICE}.
 */
public final class HiveStandIn implements AutoCloseable {
    /** The server version GetInfo(CLI_DBMS_VER) reports. */
    static final String VERSION = "4.0.1";
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final String url = "jdbc:h2:mem:hive" + DATABASES.incrementAndGet()
            + ";DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
    private final Connection database;
    private final ServerSocket hs2;
    private final ServerSocket hs1;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile Subject kerberos;

    /** Starts both listeners on 127.0.0.1; port 0 picks a free port. */
    public HiveStandIn(int hs2Port, int hs1Port) throws IOException, SQLException {
        PlainSasl.register();
        database = HiveSql.create(url);
        hs2 = listen(hs2Port, this::serveHs2);
        hs1 = listen(hs1Port, s -> Hs1Session.serve(s, url));
    }

    /** Starts a stand-in on free loopback ports. */
    public static HiveStandIn start() throws IOException, SQLException {
        return new HiveStandIn(0, 0);
    }

    public int getHs2Port() {
        return hs2.getLocalPort();
    }

    public int getHs1Port() {
        return hs1.getLocalPort();
    }

    /** Logs in to the KDC as its service principal and accepts GSSAPI from then on; null: PLAIN only. */
    public void setKerberos(Kerberos kdc) throws LoginException {
        kerberos = kdc == null ? null : kdc.login();
    }

    /** Stops listening, drops the open connections and the database. */
    @Override
    public void close() throws IOException, SQLException {
        hs2.close();
        hs1.close();
        for (Socket s : clients)
            s.close();
        database.createStatement().execute("SHUTDOWN");
        database.close();
    }

    public static void main(String[] args) throws Exception {
        int hs2Port = 10000, hs1Port = 10001;
        boolean kerberos = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--kerberos"))
                kerberos = true;
            else if (args[i].equals("--hs2-port") && i + 1 < args.length)
                hs2Port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--hs1-port") && i + 1 < args.length)
                hs1Port = Integer.parseInt(args[++i]);
            else
                throw new IllegalArgumentException("usage: --hs2-port N --hs1-port N [--kerberos]");
        }
        HiveStandIn s = new HiveStandIn(hs2Port, hs1Port);
        System.out.println("Stand-in Hive server: HiveServer2 on 127.0.0.1:" + s.getHs2Port() + ", HiveServer1 on 127.0.0.1:" + s.getHs1Port());
        if (kerberos) {
            Kerberos kdc = new Kerberos();
            System.setProperty("java.security.krb5.conf", kdc.getKrb5Conf().toString());
            s.setKerberos(kdc);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    kdc.close();
                } catch (Exception e) {
                    // the folder stays
                }
            }));
            System.out.println("Kerberos: client JVM options -Djava.security.krb5.conf=" + kdc.getKrb5Conf() + " -Djava.security.auth.login.config="
                    + kdc.getLoginConfig() + " -Djavax.security.auth.useSubjectCredsOnly=false; URL ;AuthenticationMethod=kerberos;ServicePrincipalName=" + Kerberos.SERVICE);
        }
        Thread.currentThread().join();
    }

    private ServerSocket listen(int port, Consumer<Socket> serve) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    daemon(() -> {
                        try (Socket c = s) {
                            serve.accept(c);
                        } catch (IOException e) {
                            // closed anyway
                        } finally {
                            clients.remove(s);
                        }
                    });
                } catch (IOException e) {
                    // closed by close()
                }
            }
        });
        return server;
    }

    private void serveHs2(Socket socket) {
        try (HiveSql sql = new HiveSql(url)) {
            // The PLAIN callback checks nothing, so any user name and password log in. A
            // HiveServer2 with authentication NONE does the same, but LDAP or CUSTOM
            // authentication would check them.
            TSaslServerTransport t = new TSaslServerTransport("PLAIN", "hive", "localhost", new HashMap<>(), callbacks -> { }, new TSocket(socket));
            Subject service = kerberos;
            if (service == null)
                t.open();
            else {
                t.addServerDefinition("GSSAPI", "hive", "localhost", Map.of(Sasl.QOP, "auth"), callbacks -> {
                    for (Callback c : callbacks)
                        if (c instanceof AuthorizeCallback a)
                            a.setAuthorized(true);
                });
                Subject.doAs(service, (PrivilegedExceptionAction<Void>) () -> {
                    t.open();
                    return null;
                });
            }
            TProtocol p = new TBinaryProtocol(t);
            TProcessor processor = new TCLIService.Processor<>(new Hs2Session(sql).iface());
            while (true)
                processor.process(p, p);
        } catch (Exception e) {
            // the connection ended, or it was not a HiveServer2 client
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "hive-stand-in");
        t.setDaemon(true);
        t.start();
    }
}
