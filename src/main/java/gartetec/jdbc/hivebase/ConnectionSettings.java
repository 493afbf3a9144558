package gartetec.jdbc.hivebase;

import java.util.Locale;
import java.util.Properties;

/**
 * The connection property values that the network layer reads. Keys ignore case: "serverName"
 * and "SERVERNAME" read the same value.
 */
public class ConnectionSettings {

	protected final Properties values = new Properties() {
		@Override
		public String getProperty(String key) {
			// Lookups and stores both upper-case with Locale.ROOT, so the default locale cannot
			// change a key. Entries added through put keep their own case.
			return super.getProperty(key.toUpperCase(Locale.ROOT));
		}

		@Override
		public Object setProperty(String key, String value) {
			return super.setProperty(key.toUpperCase(Locale.ROOT), value);
		}
	};

	public String getProperty(String key) {
		return values.getProperty(key);
	}

	/** The values themselves, keyed in upper case; getProperty on them also ignores case. */
	public Properties getProperties() {
		return values;
	}
}
