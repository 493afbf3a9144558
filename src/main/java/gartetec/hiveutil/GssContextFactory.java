package gartetec.hiveutil;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * Creates GssContexts over the JDK's Kerberos GSS mechanism. The caller's credentials are found
 * as JGSS finds them (the Subject of the calling thread or the default ticket cache).
 */
public final class GssContextFactory {

	/** A context for the service principal, e.g. "hive/host@REALM". */
	public static GssContext create(String principal) throws DecodeException {
		try {
			GSSManager manager = GSSManager.getInstance();
			// The Kerberos v5 GSS mechanism.
			Oid mechanism = new Oid("1.2.840.113554.1.2.2");
			// The Kerberos principal name type, so principal is read as service/host@REALM.
			Oid nameType = new Oid("1.2.840.113554.1.2.2.1");
			// Null credentials make JGSS use the caller's default initiator credentials.
			return new Krb5Context(manager.createContext(manager.createName(principal, nameType), mechanism,
					null, GSSContext.DEFAULT_LIFETIME));
		} catch (GSSException e) {
			throw failure(e);
		}
	}

	static DecodeException failure(GSSException e) {
		// Fatal, because a failed GSS step ends the connection. The GSS message is the argument,
		// and the GSSException becomes the cause.
		DecodeException x = new DecodeException(7007, e.getMessage(), true);
		x.initCause(e);
		return x;
	}

	/**
	 * Runs initSecContext until the context is established, then answers the server's security
	 * layer offer with "no security layer" (QOP auth), as RFC 4752 sets out.
	 */
	private static final class Krb5Context implements GssContext {

		private final GSSContext context;

		Krb5Context(GSSContext context) {
			this.context = context;
		}

		public void start() throws DecodeException {
			try {
				// These requests must be made before the first initSecContext call.
				context.requestMutualAuth(true);
				context.requestConf(true);
				context.requestInteg(true);
			} catch (GSSException e) {
				throw failure(e);
			}
		}

		public byte[] nextToken(byte[] in) throws DecodeException {
			// in is ignored. An empty token starts the exchange, since the client sends first.
			return nextToken(new byte[0], 0);
		}

		public byte[] nextToken(byte[] in, int len) throws DecodeException {
			try {
				if (!context.isEstablished()) {
					byte[] out = context.initSecContext(in, 0, len);
					// initSecContext returns null when it has nothing to send; an empty token goes
					// out instead.
					return out == null ? new byte[0] : out;
				}
				// The server's wrapped security-layer offer is only unwrapped, not examined. QOP 0
				// is used, without privacy.
				context.unwrap(in, 0, len, new MessageProp(0, false));
				// The first byte, 1, selects no security layer, and the three zero bytes give a
				// maximum message size of 0, as RFC 4752 allows for that choice.
				byte[] answer = {1, 0, 0, 0};
				return context.wrap(answer, 0, answer.length, new MessageProp(0, false));
			} catch (GSSException e) {
				throw failure(e);
			}
		}
	}
}
