// Stand-in for a Hive server (test use only): not a Hive server, and not part of the driver.
package stubs.hive;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.kerby.kerberos.kerb.KrbException;
import org.apache.kerby.kerberos.kerb.client.JaasKrbUtil;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

/**
 * A Kerberos KDC on 127.0.0.1 (Kerby) for the stand-in. At start it makes, in a temporary folder, the
 * realm {@value #REALM}, the principals {@value #SERVICE} and {@value #CLIENT} with their keytabs, a
 * krb5.conf naming the KDC and a client login configuration (entry com.sun.security.jgss.initiate).
 */
public final class Kerberos implements AutoCloseable {
    public static final String REALM = "HIVE.TEST";
    public static final String SERVICE = "hive/localhost@" + REALM;
    public static final String CLIENT = "user@" + REALM;

    private final Path dir = Files.createTempDirectory("hive-kdc");
    private final SimpleKdcServer kdc = new SimpleKdcServer();

    public Kerberos() throws IOException, KrbException {
        kdc.setWorkDir(dir.toFile());
        kdc.setKdcHost("127.0.0.1");
        kdc.setKdcRealm(REALM);
        kdc.setAllowUdp(false);
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            kdc.setKdcTcpPort(s.getLocalPort());
        }
        kdc.init();
        kdc.start();
        kdc.createAndExportPrincipals(keytab("hive"), "hive/localhost");
        kdc.createAndExportPrincipals(keytab("user"), "user");
        Files.writeString(getLoginConfig(), "com.sun.security.jgss.initiate {\n  com.sun.security.auth.module.Krb5LoginModule required\n"
                + "  useKeyTab=true keyTab=\"" + keytab("user") + "\" principal=\"" + CLIENT + "\" doNotPrompt=true;\n};\n");
    }

    /** The krb5.conf for java.security.krb5.conf. */
    public Path getKrb5Conf() {
        return dir.resolve("krb5.conf");
    }

    /** The client login configuration for java.security.auth.login.config. */
    public Path getLoginConfig() {
        return dir.resolve("login.conf");
    }

    /** The stand-in's credentials as {@value #SERVICE}; java.security.krb5.conf must name this KDC by then. */
    Subject login() throws LoginException {
        return JaasKrbUtil.loginUsingKeytab(SERVICE, keytab("hive"));
    }

    private File keytab(String name) {
        return dir.resolve(name + ".keytab").toFile();
    }

    /** Stops the KDC and deletes its folder. */
    @Override
    public void close() throws IOException, KrbException {
        kdc.stop();
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
