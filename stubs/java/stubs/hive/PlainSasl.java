// Stand-in for a Hive server (test use only): not a Hive server, and not part of the driver.
package stubs.hive;

import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.security.sasl.SaslServerFactory;

/**
 * A SASL PLAIN server (the JDK has none) and its factory: accepts any user and password,
 * completes on the first response with no challenge, QOP {@code auth}.
 */
public final class PlainSasl implements SaslServer, SaslServerFactory {
    private String user;

    /** Makes {@link javax.security.sasl.Sasl#createSaslServer} find this class for PLAIN. */
    static void register() {
        Security.addProvider(new Provider("HiveStandInPlain", "1.0", "SASL PLAIN of the stand-in Hive server") {
            {
                put("SaslServerFactory.PLAIN", PlainSasl.class.getName());
            }
        });
    }

    @Override
    public SaslServer createSaslServer(String mechanism, String protocol, String serverName, Map<String, ?> props, CallbackHandler cbh) {
        return "PLAIN".equals(mechanism) ? new PlainSasl() : null;
    }

    @Override
    public String[] getMechanismNames(Map<String, ?> props) {
        return new String[] {"PLAIN"};
    }

    @Override
    public String getMechanismName() {
        return "PLAIN";
    }

    @Override
    public byte[] evaluateResponse(byte[] response) {
        String[] parts = new String(response, StandardCharsets.UTF_8).split("\0", -1);
        // Only the authentication ID is kept. The password and any authorization ID are ignored,
        // and the callback handler is never asked.
        user = parts.length > 1 ? parts[1] : "";
        return null;
    }

    @Override
    public boolean isComplete() {
        return user != null;
    }

    @Override
    public String getAuthorizationID() {
        return user;
    }

    @Override
    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        throw new SaslException("QOP auth: no unwrap");
    }

    @Override
    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        throw new SaslException("QOP auth: no wrap");
    }

    @Override
    public Object getNegotiatedProperty(String name) {
        return Sasl.QOP.equals(name) ? "auth" : null;
    }

    @Override
    public void dispose() {
    }
}
