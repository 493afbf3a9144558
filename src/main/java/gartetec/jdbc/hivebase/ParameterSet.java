package gartetec.jdbc.hivebase;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The bindings of a statement by index or name, input (kind 1) and output (kind 2): the row of
 * parameters the internal statement inlines into the SQL.
 */
public class ParameterSet implements RowBatch {

	/** Raised when a binding changes its SQL type. */
	boolean changed;

	private final BaseConnection connection;

	private final HashMap<Object, BindParameter> in = new HashMap<Object, BindParameter>();

	private final HashMap<Object, BindParameter> out = new HashMap<Object, BindParameter>();

	ParameterSet(BaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * Any kind other than 2 selects the input map.
	 */
	private HashMap<Object, BindParameter> map(int kind) {
		return kind == 2 ? this.out : this.in;
	}

	public BindParameter getParameter(int index, int kind) {
		return map(kind).get(index);
	}

	BindParameter getBinding(String name, int kind) {
		return map(kind).get(name);
	}

	/** The input binding of the index or name, made when there is none. */
	BindParameter getBinding(Object key) {
		// A new binding starts as Types.NULL and is stored at once, so later lookups return the
		// same object.
		BindParameter p = this.in.get(key);
		if (p == null)
			this.in.put(key, p = new BindParameter(Types.NULL, -1, this.connection));
		return p;
	}

	void putBinding(Object key, int kind, BindParameter p) {
		map(kind).put(key, p);
	}

	void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** Output parameters cannot be batched. */
	boolean isBatchUnsafe() {
		return !this.out.isEmpty();
	}

	void clear() {
		// Only input bindings are cleared; output registrations stay.
		this.in.clear();
	}

	/** A copy of the input bindings, as one row of a batch. */
	ParameterSet copy() {
		// Each binding is copied, so later sets do not change a batched row. Output bindings and
		// changed are not carried over.
		ParameterSet s = new ParameterSet(this.connection);
		for (Map.Entry<Object, BindParameter> e : this.in.entrySet())
			s.in.put(e.getKey(), e.getValue().copy());
		return s;
	}
}
