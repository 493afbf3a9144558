package gartetec.jdbc.hivebase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, under a key, the last connection a data source opened (weakly, so closing and
 * dropping a connection is enough to forget it).
 */
public class BaseDataSourceUtil {

    /**
     * A key stays after its connection is collected; lookups then return null until addConnection
     * replaces it.
     */
    private static final Map<String, WeakReference<BaseConnection>> connections =
        new HashMap<String, WeakReference<BaseConnection>>();

    /**
     * Kind comes first: name "a" with kind "b" gives "b:a".
     */
    public static String makeKey(String name, String kind) {
        return kind + ":" + name;
    }

    public static synchronized void addConnection(String key, BaseConnection connection) {
        connections.put(key, new WeakReference<BaseConnection>(connection));
    }

    /**
     * Null when the key was never added or its connection was collected.
     */
    public static synchronized BaseConnection findConnection(String key) {
        WeakReference<BaseConnection> reference = connections.get(key);
        return reference == null ? null : reference.get();
    }
}
