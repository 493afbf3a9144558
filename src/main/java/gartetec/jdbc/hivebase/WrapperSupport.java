package gartetec.jdbc.hivebase;

/**
 * The java.sql.Wrapper answers shared by the driver's objects: an object wraps the interfaces it
 * implements and unwraps to itself.
 */
public final class WrapperSupport {

	public static boolean isWrapperFor(Class<?> iface, Object o) {
		// A null iface answers false rather than throwing.
		return iface != null && iface.isInstance(o);
	}

	/** The object as iface, or null when it is not one. */
	public static Object unwrap(Class<?> iface, Object o) {
		// Null both when iface is null and when the object is not an instance of it.
		return isWrapperFor(iface, o) ? o : null;
	}
}
