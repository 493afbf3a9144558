/*
 * Implements the stored-procedure side of a JDBC statement. It registers OUT parameters, binds
 * input values by parameter name, and reads results back by position or by name. Every guarded
 * accessor takes the statement lock and fails with error 6009 when the statement state is 4 or the
 * connection's session is missing or has status 1. Name-based accessors also fail with 6003 unless
 * the connection metadata reports named-parameter support. Named setters write bindings and flag
 * the parameter set as changed when a type code changes. Getters go through findParameter, which
 * may flush the session and poll the phase, and record the null flag that wasNull later returns.
 */
package gartetec.jdbc.hivebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public abstract class HiveCallableStatement extends BasePreparedStatement implements
		CallableStatement {

	private static String footprint = "$Revision: #3 $";

	/**
	 * Null flag of the most recent getter call. Each getter overwrites it before converting,
	 * wasNull reads it, and init resets it so a new binding of the statement does not report an
	 * earlier null.
	 */
	boolean lastWasNull;

	/**
	 * Leaves the statement unbound. init must run before any other method, because every accessor
	 * reads the connection, lock, parameter set and error factory that init sets up.
	 */
	public HiveCallableStatement() {
	}

	/**
	 * Binds the statement immediately by passing the same four arguments to init.
	 */
	public HiveCallableStatement(BaseConnection connection, String sql,
			int scrollOption, int updateOption) throws SQLException {
		init(connection, sql, scrollOption, updateOption);
	}

	/**
	 * Sets up the base prepared statement, passing false and two nulls for its extra arguments,
	 * then clears the null flag.
	 */
	public void init(BaseConnection connection, String sql, int scrollOption,
			int updateOption) throws SQLException {
		super.init(connection, sql, scrollOption, updateOption, false, null,
				null);
		this.lastWasNull = false;
	}

	/**
	 * Refuses a batch with error 6092 when the parameter set reports itself batch-unsafe.
	 * Otherwise the base class runs the batch unchanged.
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		if (this.parameters.isBatchUnsafe())
			throw this.errors.createException(6092);
		return super.executeBatch();
	}

	@Override
	public void clearParameters() throws SQLException {
		// Marks the parameter set changed before the base class clears the values. Holding the
		// lock keeps every synchronized getter or setter from running while the set is half
		// cleared.
		synchronized (this.lock) {
			this.parameters.setChanged(true);
			super.clearParameters();
		}
	}

	/**
	 * The inverse of clearParameters: it clears the changed flag and then lets the base reset run.
	 * It is final, so subclasses cannot skip this bookkeeping.
	 */
	@Override
	final void resetParameters() throws SQLException {
		this.parameters.setChanged(false);
		super.resetParameters();
	}

	/**
	 * Each positional getter follows one pattern: guard, findParameter, store the null flag, then
	 * return the type's empty value (null, zero or false) or convert through the binding using the
	 * statement's error factory.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			// Guard shared by every accessor: state 4, a null session or session status 1 stops
			// the call with 6009 before any binding is read or flushed.
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			// The null flag is stored before conversion, so wasNull is already updated if the
			// conversion throws.
			this.lastWasNull = holder.isNull();
			// Passes the binding's own type code and this statement to the array conversion.
			return this.lastWasNull ? null : holder.toArray(holder.sqlType,
					this);
		}
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getBigDecimal(this.errors);
		}
	}

	/**
	 * Passes the caller's scale to the binding's BigDecimal conversion instead of keeping the
	 * value's own scale.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getBigDecimal(scale,
					this.errors);
		}
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			// Accepts type code 2004 unconditionally and -4 only when the session reports LOB
			// support; any other code fails with 6008. This check runs before the null test, so a
			// null value of the wrong type still raises 6008 instead of returning null.
			if (holder.sqlType != 2004
					&& (holder.sqlType != -4 || !this.connection.session
							.isLobSupported()))
				throw this.errors.createException(6008);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getBlob(this.connection,
					this.errors);
		}
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			// A null maps to false, so callers need wasNull to tell SQL NULL from a real false.
			return this.lastWasNull ? false : holder.getBoolean(this.errors);
		}
	}

	public byte getByte(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			// A null maps to 0; the same convention holds for the short, int, long, float and
			// double getters.
			return this.lastWasNull ? 0 : holder.getByte(this.errors);
		}
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			// Converts with length -1, using the charset that the binding's resolveCharset picks
			// from the connection's charset.
			return this.lastWasNull ? null : holder.getBytes(-1,
					holder.resolveCharset(this.connection.getCharset()),
					this.errors);
		}
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			// Codes 2005, -10 and 2011 always pass; -1 and -16 pass only with LOB support; other
			// codes fail with 6008. Example: a binding of code -1 fails on a session whose
			// isLobSupported is false and succeeds when it returns true.
			if (holder.sqlType != 2005 && holder.sqlType != -10
					&& holder.sqlType != 2011
					&& (holder.sqlType != -1 && holder.sqlType != -16 || !this.connection.session
							.isLobSupported()))
				throw this.errors.createException(6008);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getClob(this.connection,
					this.errors);
		}
	}

	public Date getDate(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getDate(this.errors);
		}
	}

	/**
	 * Passes the calendar to the binding's date conversion; the time and timestamp calendar
	 * getters do the same.
	 */
	public Date getDate(int parameterIndex, Calendar calendar)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getDate(calendar,
					this.errors);
		}
	}

	public double getDouble(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0.0D : holder.getDouble(this.errors);
		}
	}

	public float getFloat(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0.0F : holder.getFloat(this.errors);
		}
	}

	public int getInt(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0 : holder.getInt(this.errors);
		}
	}

	public long getLong(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0L : holder.getLong(this.errors);
		}
	}

	public Object getObject(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			if (this.lastWasNull)
				return null;
			// Chooses the Java type from the binding's type code via TypeUtil.classFor and passes
			// -1 as the length argument.
			return holder.getObject(TypeUtil.classFor(holder.sqlType), -1,
					this.connection, this.errors);
		}
	}

	/**
	 * Ignores the type map and returns exactly what getObject(int) returns. The inner call takes
	 * the same lock again, which Java monitors allow.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		synchronized (this.lock) {
			return getObject(parameterIndex);
		}
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			// REF values are not supported. The argument names the JDBC method so the 6003 message
			// can identify it.
			String[] args = { "CallableStatement.getRef" };
			throw this.errors.createException(6003, args);
		}
	}

	public short getShort(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0 : holder.getShort(this.errors);
		}
	}

	public String getString(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			// Converts to a string with length -1.
			return this.lastWasNull ? null : holder.getString(-1, this.errors);
		}
	}

	public Time getTime(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTime(this.errors);
		}
	}

	public Time getTime(int parameterIndex, Calendar calendar)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTime(calendar,
					this.errors);
		}
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTimestamp(this.errors);
		}
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar calendar)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTimestamp(calendar,
					this.errors);
		}
	}

	/**
	 * Positional registration converts the JDBC type with toTypeCode and validates it with
	 * checkOutType. It then stores a new BindParameter with scale -1 under kind 2, which
	 * findParameter(int) looks up first.
	 */
	public void registerOutParameter(int param, int type) throws SQLException {
		synchronized (this.lock) {
			type = toTypeCode(type);
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			checkOutType(type);
			// The binding is created with the connection, and later conversions on this binding
			// can use it.
			BindParameter binding = new BindParameter(type, -1, this.connection);
			this.parameters.putBinding(param, 2, binding);
		}
	}

	/**
	 * Same as the two-argument form, except the caller's scale goes into the new binding in place
	 * of -1.
	 */
	public void registerOutParameter(int param, int type, int scale)
			throws SQLException {
		synchronized (this.lock) {
			type = toTypeCode(type);
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			checkOutType(type);
			BindParameter binding = new BindParameter(type, scale,
					this.connection);
			this.parameters.putBinding(param, 2, binding);
		}
	}

	/**
	 * The type name is assigned to the binding object after it is stored, so lookup depends only
	 * on position and kind.
	 */
	public void registerOutParameter(int param, int type, String typeName)
			throws SQLException {
		synchronized (this.lock) {
			type = toTypeCode(type);
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			checkOutType(type);
			BindParameter binding = new BindParameter(type, -1, this.connection);
			this.parameters.putBinding(param, 2, binding);
			binding.typeName = typeName;
		}
	}

	/**
	 * Reports the null flag from the last getter. It is guarded like the getters, so it fails with
	 * 6009 in state 4 even if an earlier getter succeeded.
	 */
	public boolean wasNull() throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			return this.lastWasNull;
		}
	}

	/**
	 * Resolves a positional binding. It prefers kind 2, the registered OUT binding, then falls
	 * back to kind 1. It fails with 6010 and SQLSTATE 07009 when neither exists. An unready value
	 * triggers a session flush and, if needed, phase polling.
	 */
	final BindParameter findParameter(int param) throws SQLException {
		BindParameter holder = this.parameters.getParameter(param, 2);
		// The kind-1 lookup runs only when no kind-2 binding exists, so a position that is both
		// set and registered always yields the registered binding here.
		if (holder == null)
			holder = this.parameters.getParameter(param, 1);
		if (holder == null)
			throw this.errors.createException(6010, "07009");
		if (!holder.isReady()) {
			// Flushes the session first, because sending pending work may make the value ready
			// without changing the phase.
			this.session.flush();
			if (!holder.isReady()) {
				// Moves the statement to phase 3, then loops until pollPhase sets the phase to 1.
				// Each pass logs 6084 while the phase is 3 and 6083 otherwise.
				setPhase(3, true);
				while (this.phase != 1) {
					if (this.phase == 3)
						this.messages.log(6084);
					else
						this.messages.log(6083);
					pollPhase();
				}
				// If the value is still unready after polling, the lookup switches to the kind-1
				// binding for the same position. Error 6025 is raised only when that binding is
				// absent too.
				if (!holder.isReady()) {
					holder = this.parameters.getParameter(param, 1);
					if (holder == null)
						throw this.errors.createException(6025);
				}
			}
		}
		return holder;
	}

	/**
	 * Named lookup checks only kind 2 bindings, so a name that was only bound as input, not
	 * registered, fails with 6010. Readiness handling matches the positional form except that an
	 * unready binding after polling fails with 6025 and has no fallback.
	 */
	final BindParameter findParameter(String name) throws SQLException {
		BindParameter holder = this.parameters.getBinding(name, 2);
		if (holder == null)
			throw this.errors.createException(6010, "07009");
		if (!holder.isReady()) {
			this.session.flush();
			if (!holder.isReady()) {
				setPhase(3, true);
				while (this.phase != 1) {
					if (this.phase == 3)
						this.messages.log(6084);
					else
						this.messages.log(6083);
					pollPhase();
				}
				if (!holder.isReady())
					throw this.errors.createException(6025);
			}
		}
		return holder;
	}

	/**
	 * Named registration checks named-parameter support before the state guard, the reverse of the
	 * named getters and setters. So an unsupporting connection reports 6003 even in state 4.
	 */
	public void registerOutParameter(String param, int type)
			throws SQLException {
		synchronized (this.lock) {
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.registerOutParameter" };
				throw this.errors.createException(6003, args);
			}
			type = toTypeCode(type);
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			checkOutType(type);
			BindParameter binding = new BindParameter(type, -1, this.connection);
			// Stores under kind 2 by name, which is the only kind findParameter(String) consults.
			this.parameters.putBinding(param, 2, binding);
		}
	}

	public void registerOutParameter(String param, int type, int scale)
			throws SQLException {
		synchronized (this.lock) {
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.registerOutParameter" };
				throw this.errors.createException(6003, args);
			}
			type = toTypeCode(type);
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			checkOutType(type);
			BindParameter binding = new BindParameter(type, scale,
					this.connection);
			this.parameters.putBinding(param, 2, binding);
		}
	}

	public void registerOutParameter(String param, int type, String typeName)
			throws SQLException {
		synchronized (this.lock) {
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.registerOutParameter" };
				throw this.errors.createException(6003, args);
			}
			type = toTypeCode(type);
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			checkOutType(type);
			BindParameter binding = new BindParameter(type, -1, this.connection);
			this.parameters.putBinding(param, 2, binding);
			binding.typeName = typeName;
		}
	}

	/**
	 * Not supported; throws 6003 without taking the lock or running the state guard.
	 */
	public void setURL(String param, URL x) throws SQLException {
		String[] args = { "CallableStatement.setURL" };
		throw this.errors.createException(6003, args);
	}

	/**
	 * Binds SQL NULL under the name. It uses TypeUtil.classFor(type) as the value format code and
	 * the caller's type as the target, so setParameter's type check and change tracking apply as
	 * for any value.
	 */
	public void setNull(String param, int type) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setNull" };
				throw this.errors.createException(6003, args);
			}
			setParameter(param, null, TypeUtil.classFor(type), type, -1);
		}
	}

	/**
	 * The primitive named setters skip setParameter and checkOutType. Each fetches the binding
	 * with the one-argument getBinding and flags the set changed only when the stored code differs
	 * from its own. Then it writes the value and its code.
	 */
	public void setBoolean(String param, boolean x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setBoolean" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = this.parameters.getBinding(param);
			// The comparison must come before sqlType is overwritten; otherwise the change would
			// never be detected. Example: after setInt stores code 4, another setInt leaves
			// changed alone, while setBoolean sets it and stores -7.
			if (holder.sqlType != -7)
				this.parameters.changed = true;
			holder.setBoolean(x);
			holder.sqlType = -7;
		}
	}

	public void setByte(String param, byte x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setByte" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = this.parameters.getBinding(param);
			if (holder.sqlType != -6)
				this.parameters.changed = true;
			holder.setByte(x);
			holder.sqlType = -6;
		}
	}

	public void setShort(String param, short x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setShort" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = this.parameters.getBinding(param);
			if (holder.sqlType != 5)
				this.parameters.changed = true;
			holder.setShort(x);
			holder.sqlType = 5;
		}
	}

	public void setInt(String param, int x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setInt" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = this.parameters.getBinding(param);
			if (holder.sqlType != 4)
				this.parameters.changed = true;
			holder.setInt(x);
			// Example: after setBoolean left code -7, this flags the set changed and stores 4.
			holder.sqlType = 4;
		}
	}

	public void setLong(String param, long x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setLong" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = this.parameters.getBinding(param);
			if (holder.sqlType != -5)
				this.parameters.changed = true;
			holder.setLong(x);
			holder.sqlType = -5;
		}
	}

	public void setFloat(String param, float x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setFloat" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = this.parameters.getBinding(param);
			if (holder.sqlType != 7)
				this.parameters.changed = true;
			holder.setFloat(x);
			holder.sqlType = 7;
		}
	}

	public void setDouble(String param, double x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setDouble" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = this.parameters.getBinding(param);
			if (holder.sqlType != 8)
				this.parameters.changed = true;
			holder.setDouble(x);
			holder.sqlType = 8;
		}
	}

	public void setBigDecimal(String param, BigDecimal x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setBigDecimal" };
				throw this.errors.createException(6003, args);
			}
			// Format 8 with target 2 and scale -1 skips setParameter's rescaling branch, so the
			// BigDecimal is stored as given.
			setParameter(param, x, 8, 2, -1);
		}
	}

	public void setString(String param, String x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setString" };
				throw this.errors.createException(6003, args);
			}
			// Strings use format 10 with target 12. setNString uses the same format with a
			// different target.
			setParameter(param, x, 10, 12, -1);
		}
	}

	public void setBytes(String param, byte[] x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setBytes" };
				throw this.errors.createException(6003, args);
			}
			// Byte arrays use format 2 with target -3; the array is passed on as the same
			// reference.
			setParameter(param, x, 2, -3, -1);
		}
	}

	public void setDate(String param, Date x) throws SQLException {
		// The clone runs before the lock and the guard, so later changes to the caller's Date do
		// not alter the bound value. A null passes through.
		if (x != null)
			x = (Date) x.clone();
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setDate" };
				throw this.errors.createException(6003, args);
			}
			// Bound with format 11 and target 91. The calendar overload binds the same target with
			// format 13.
			setParameter(param, x, 11, 91, -1);
		}
	}

	public void setTime(String param, Time x) throws SQLException {
		// Like setDate, the Time is cloned so later changes to the caller's object do not reach
		// the binding.
		if (x != null)
			x = (Time) x.clone();
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setTime" };
				throw this.errors.createException(6003, args);
			}
			setParameter(param, x, 12, 92, -1);
		}
	}

	public void setTime(String param, Time x, Calendar cal) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setTime" };
				throw this.errors.createException(6003, args);
			}
			// The calendar overload passes the value through TypeUtil.adjust with the calendar and
			// true before binding, using the same format 12 and target 92.
			setParameter(param, TypeUtil.adjust(x, cal, true), 12, 92, -1);
		}
	}

	public void setTimestamp(String param, Timestamp x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setTimestamp" };
				throw this.errors.createException(6003, args);
			}
			// A null is still bound with codes 13 and 93, so the binding's type code updates even
			// without a value.
			if (x == null) {
				setParameter(param, null, 13, 93, -1);
			} else {
				// Non-null timestamps are wrapped in HiveTimestamp with no calendar before
				// binding.
				HiveTimestamp ts = new HiveTimestamp(x, null);
				setParameter(param, ts, 13, 93, -1);
			}
		}
	}

	public void setTimestamp(String param, Timestamp x, Calendar cal)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setTimestamp" };
				throw this.errors.createException(6003, args);
			}
			if (x == null) {
				setParameter(param, null, 13, 93, -1);
			} else {
				// The calendar travels inside the wrapper, not as a separate binding attribute.
				HiveTimestamp ts = new HiveTimestamp(x, cal);
				setParameter(param, ts, 13, 93, -1);
			}
		}
	}

	public void setAsciiStream(String param, InputStream x, int length)
			throws SQLException {
		synchronized (this.lock) {
			// Widens the int length to long and reuses the long overload. Taking the lock twice is
			// allowed because Java monitors are reentrant.
			setAsciiStream(param, x, (long) length);
		}
	}

	public void setBinaryStream(String param, InputStream x, int length)
			throws SQLException {
		synchronized (this.lock) {
			setBinaryStream(param, x, (long) length);
		}
	}

	/**
	 * Shared writer for named bindings. It validates the target code with checkOutType. When a
	 * scale is given and the target is 2 or 3, it converts the value once, at that scale, and the
	 * binding then gets scale -1. Finally it updates the binding's type code, value and scale.
	 */
	protected final void setParameter(String param, Object x,
			int valueFormatCode, int targetSqlCode, int scale)
			throws SQLException {
		checkOutType(targetSqlCode);
		// Example: target 3 with scale 2 takes this branch and leaves format 8 with scale -1.
		// Target 12 with scale 2 skips it and stores scale 2 as given.
		if (scale != -1
				&& (targetSqlCode == 3 || targetSqlCode == 2)) {
			// The conversion goes through the connection's data factory with default value formats
			// and the statement's error factory, so a value that cannot take the scale fails here
			// before the binding changes.
			x = this.connection.dataFactory.create(valueFormatCode,
					ValueFormats.DEFAULT, x).toBindValue(scale, this.errors);
			valueFormatCode = 8;
			scale = -1;
		}
		// One-argument getBinding, the same lookup the primitive setters use.
		BindParameter holder = this.parameters.getBinding(param);
		// Only a change of type code flags the parameter set changed; a new value of the same type
		// does not.
		if (holder.sqlType != targetSqlCode) {
			holder.sqlType = targetSqlCode;
			this.parameters.changed = true;
		}
		holder.setValue(valueFormatCode, x);
		// The scale is written on every call, so a later unscaled bind resets an earlier scale to
		// -1.
		holder.scale = scale;
	}

	/**
	 * Converts the target with toTypeCode and asks TypeUtil.typeOf for a value format. Format 0
	 * means no mapping and fails with 6069. Then the value is routed by format: foreign LOBs are
	 * re-read as streams, timestamps are wrapped, and other values go through convertValue with
	 * the scale.
	 */
	public void setObject(String param, Object x, int targetSqlCode, int scale)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setObject" };
				throw this.errors.createException(6003, args);
			}
			targetSqlCode = toTypeCode(targetSqlCode);
			int format = TypeUtil.typeOf(x, targetSqlCode);
			if (format == 0)
				throw this.errors.createException(6069);
			// Format-20 values that are not a ClobImpl of this connection are copied through their
			// character stream. The national variant is used when isNationalChar accepts the
			// target. The long length is narrowed to int for the int overload.
			if (format == 20
					&& (!(x instanceof ClobImpl) || ((ClobImpl) x).connection != this.connection)) {
				if (isNationalChar(targetSqlCode)) {
					setNCharacterStream(param, ((Clob) x).getCharacterStream(),
							(int) ((Clob) x).length());
				} else {
					setCharacterStream(param, ((Clob) x).getCharacterStream(),
							(int) ((Clob) x).length());
				}
			} else {
				// Format-19 values that are not a BlobImpl of this connection are read through
				// their binary stream in the same way. LOB objects of this connection fall through
				// and are bound directly.
				if (format == 19
						&& (!(x instanceof BlobImpl) || ((BlobImpl) x).connection != this.connection)) {
					setBinaryStream(param, ((Blob) x).getBinaryStream(),
							(int) ((Blob) x).length());
				} else {
					if (format == 13) {
						// A null timestamp stays null; only non-null values get the HiveTimestamp
						// wrapper.
						if (x != null)
							x = new HiveTimestamp((Timestamp) x, null);
					} else {
						// Values other than timestamps go through convertValue with the caller's
						// scale before setParameter.
						x = convertValue(x, scale);
					}
					setParameter(param, x, format, targetSqlCode, scale);
				}
			}
		}
	}

	/**
	 * Same routing as the scaled overload, but an unmapped value fails with 6033 and scale -1 is
	 * used for both convertValue and setParameter.
	 */
	public void setObject(String param, Object x, int targetSqlCode)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setObject" };
				throw this.errors.createException(6003, args);
			}
			targetSqlCode = toTypeCode(targetSqlCode);
			int format = TypeUtil.typeOf(x, targetSqlCode);
			if (format == 0)
				throw this.errors.createException(6033);
			if (format == 20
					&& (!(x instanceof ClobImpl) || ((ClobImpl) x).connection != this.connection)) {
				if (isNationalChar(targetSqlCode)) {
					setNCharacterStream(param, ((Clob) x).getCharacterStream(),
							(int) ((Clob) x).length());
				} else {
					setCharacterStream(param, ((Clob) x).getCharacterStream(),
							(int) ((Clob) x).length());
				}
			} else {
				if (format == 19
						&& (!(x instanceof BlobImpl) || ((BlobImpl) x).connection != this.connection)) {
					setBinaryStream(param, ((Blob) x).getBinaryStream(),
							(int) ((Blob) x).length());
				} else {
					if (format == 13) {
						if (x != null)
							x = new HiveTimestamp((Timestamp) x, null);
					} else {
						x = convertValue(x, -1L);
					}
					setParameter(param, x, format, targetSqlCode, -1);
				}
			}
		}
	}

	/**
	 * Without a target type, the format comes from the value alone and the target code from
	 * ConnectionHolder.forType(format). This overload has no national-character branch, so a
	 * foreign Clob always goes through setCharacterStream.
	 */
	public void setObject(String param, Object x) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setObject" };
				throw this.errors.createException(6003, args);
			}
			int format = TypeUtil.typeOf(x);
			if (format == 0)
				throw this.errors.createException(6033);
			if (format == 20
					&& (!(x instanceof ClobImpl) || ((ClobImpl) x).connection != this.connection)) {
				setCharacterStream(param, ((Clob) x).getCharacterStream(),
						(int) ((Clob) x).length());
			} else {
				if (format == 19
						&& (!(x instanceof BlobImpl) || ((BlobImpl) x).connection != this.connection)) {
					setBinaryStream(param, ((Blob) x).getBinaryStream(),
							(int) ((Blob) x).length());
				} else {
					if (format == 13) {
						x = new HiveTimestamp((Timestamp) x, null);
					} else {
						x = convertValue(x, -1L);
					}
					ConnectionHolder holder = this.session.connection;
					int typeCode = ConnectionHolder.forType(format);
					// The derived target code then goes through setParameter's checkOutType like
					// an explicit one.
					setParameter(param, x, format, typeCode, -1);
				}
			}
		}
	}

	/**
	 * Widens the length and reuses the long character-stream overload.
	 */
	public void setCharacterStream(String param, Reader x, int length)
			throws SQLException {
		synchronized (this.lock) {
			setCharacterStream(param, x, (long) length);
		}
	}

	/**
	 * Converts the Date to a Timestamp at the same millisecond and wraps it with the calendar. It
	 * is bound as format 13 under target 91, while the plain setDate uses format 11.
	 */
	public void setDate(String param, Date x, Calendar cal)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setDate" };
				throw this.errors.createException(6003, args);
			}
			if (x == null) {
				setParameter(param, null, 13, 91, -1);
			} else {
				Timestamp ts = new Timestamp(x.getTime());
				HiveTimestamp hts = new HiveTimestamp(ts, cal);
				setParameter(param, hts, 13, 91, -1);
			}
		}
	}

	/**
	 * The type name is dropped; the call behaves exactly like setNull(param, type).
	 */
	public void setNull(String param, int type, String typeName)
			throws SQLException {
		setNull(param, type);
	}

	/**
	 * Named getters mirror the positional ones. The state guard comes first, then the
	 * named-parameter check, then findParameter(String), which sees only registered OUT bindings.
	 */
	public String getString(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getString" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getString(-1, this.errors);
		}
	}

	public boolean getBoolean(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getBoolean" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			// A null maps to false, as in the positional form; wasNull tells the two cases apart.
			return this.lastWasNull ? false : holder.getBoolean(this.errors);
		}
	}

	public byte getByte(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getByte" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0 : holder.getByte(this.errors);
		}
	}

	public short getShort(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getShort" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0 : holder.getShort(this.errors);
		}
	}

	public int getInt(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getInt" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0 : holder.getInt(this.errors);
		}
	}

	public long getLong(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getLong" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0L : holder.getLong(this.errors);
		}
	}

	public float getFloat(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getFloat" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0.0F : holder.getFloat(this.errors);
		}
	}

	public double getDouble(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getDouble" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? 0.0D : holder.getDouble(this.errors);
		}
	}

	public byte[] getBytes(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getBytes" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			// Converts with length -1 and the charset resolved from the connection's, as in
			// getBytes(int).
			return this.lastWasNull ? null : holder.getBytes(-1,
					holder.resolveCharset(this.connection.getCharset()),
					this.errors);
		}
	}

	public Date getDate(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getDate" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getDate(this.errors);
		}
	}

	public Time getTime(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getTime" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTime(this.errors);
		}
	}

	public Timestamp getTimestamp(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getTimestamp" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTimestamp(this.errors);
		}
	}

	public Object getObject(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getObject" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			if (this.lastWasNull)
				return null;
			// Chooses the Java type from the binding's type code, as the positional getObject
			// does.
			return holder.getObject(TypeUtil.classFor(holder.sqlType), -1,
					this.connection, this.errors);
		}
	}

	public BigDecimal getBigDecimal(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getBigDecimal" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getBigDecimal(this.errors);
		}
	}

	/**
	 * Ignores the type map and delegates to getObject(String) under the same lock.
	 */
	public Object getObject(String param, Map map) throws SQLException {
		synchronized (this.lock) {
			return getObject(param);
		}
	}

	/**
	 * Not supported; unlike getRef(int), it throws 6003 without taking the lock.
	 */
	public Ref getRef(String param) throws SQLException {
		String[] args = { "CallableStatement.getRef" };
		throw this.errors.createException(6003, args);
	}

	public Blob getBlob(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getBlob" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			// Same type rule as getBlob(int): 2004 always, -4 only with LOB support, otherwise
			// 6008 before the null test.
			if (holder.sqlType != 2004
					&& (holder.sqlType != -4 || !this.connection.session
							.isLobSupported()))
				throw this.errors.createException(6008);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getBlob(this.connection,
					this.errors);
		}
	}

	public Clob getClob(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getClob" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			// Same type rule as getClob(int), applied before the null flag is recorded.
			if (holder.sqlType != 2005 && holder.sqlType != -10
					&& holder.sqlType != 2011
					&& (holder.sqlType != -1 && holder.sqlType != -16 || !this.connection.session
							.isLobSupported()))
				throw this.errors.createException(6008);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getClob(this.connection,
					this.errors);
		}
	}

	public Array getArray(String param) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getArray" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.toArray(holder.sqlType,
					this);
		}
	}

	public Date getDate(String param, Calendar cal) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getDate" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getDate(cal, this.errors);
		}
	}

	public Time getTime(String param, Calendar cal) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getTime" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTime(cal, this.errors);
		}
	}

	public Timestamp getTimestamp(String param, Calendar cal)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getTimestamp" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(param);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getTimestamp(cal,
					this.errors);
		}
	}

	/**
	 * URL values are not supported by position or by name; both getters throw 6003 without
	 * locking.
	 */
	public URL getURL(int parameterIndex) throws SQLException {
		String[] args = { "CallableStatement.getURL" };
		throw this.errors.createException(6003, args);
	}

	public URL getURL(String parameterName) throws SQLException {
		String[] args = { "CallableStatement.getURL" };
		throw this.errors.createException(6003, args);
	}

	/**
	 * The binding builds the Reader with length -1 and the connection.
	 */
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			BindParameter holder = findParameter(parameterIndex);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getReader(-1,
					this.connection, this.errors);
		}
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.getCharacterStream" };
				throw this.errors.createException(6003, args);
			}
			BindParameter holder = findParameter(parameterName);
			this.lastWasNull = holder.isNull();
			return this.lastWasNull ? null : holder.getReader(-1,
					this.connection, this.errors);
		}
	}

	/**
	 * The national variants delegate to the plain getters, which run the guard and reacquire the
	 * lock.
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			return getCharacterStream(parameterIndex);
		}
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		synchronized (this.lock) {
			return getCharacterStream(parameterName);
		}
	}

	public String getNString(int parameterIndex) throws SQLException {
		synchronized (this.lock) {
			return getString(parameterIndex);
		}
	}

	public String getNString(String parameterName) throws SQLException {
		synchronized (this.lock) {
			return getString(parameterName);
		}
	}

	/**
	 * Overloads without a length pass -1L, which reaches StreamValue as its length.
	 */
	public void setAsciiStream(String parameterName, InputStream x)
			throws SQLException {
		synchronized (this.lock) {
			setAsciiStream(parameterName, x, -1L);
		}
	}

	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setAsciiStream" };
				throw this.errors.createException(6003, args);
			}
			// Non-null streams are wrapped in StreamValue with the length, connection and error
			// factory, and prepared before binding with format 15 and target -1. A null binds null
			// with the same codes, so the type still updates.
			if (x != null) {
				StreamValue v = new StreamValue(x, length, this.connection,
						this.errors);
				// Preparation runs before setParameter, so if prepare throws, the binding keeps
				// its previous value.
				v.prepare();
				setParameter(parameterName, v, 15, -1, -1);
			} else {
				setParameter(parameterName, null, 15, -1, -1);
			}
		}
	}

	public void setBinaryStream(String parameterName, InputStream x)
			throws SQLException {
		synchronized (this.lock) {
			setBinaryStream(parameterName, x, -1L);
		}
	}

	public void setBinaryStream(String parameterName, InputStream x,
			long length) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setBinaryStream" };
				throw this.errors.createException(6003, args);
			}
			if (x != null) {
				StreamValue v = new StreamValue(x, length, this.connection,
						this.errors);
				v.prepare();
				// Binary streams use format 14 with target -4, the code that getBlob accepts only
				// when LOBs are supported.
				setParameter(parameterName, v, 14, -4, -1);
			} else {
				setParameter(parameterName, null, 14, -4, -1);
			}
		}
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		synchronized (this.lock) {
			// Copies the Blob through its binary stream with its full long length. The caller's
			// Blob must not be null, since its methods are called directly.
			setBinaryStream(parameterName, x.getBinaryStream(), x.length());
		}
	}

	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
		synchronized (this.lock) {
			setBinaryStream(parameterName, inputStream, -1L);
		}
	}

	public void setBlob(String parameterName, InputStream inputStream,
			long length) throws SQLException {
		synchronized (this.lock) {
			setBinaryStream(parameterName, inputStream, length);
		}
	}

	public void setCharacterStream(String parameterName, Reader x)
			throws SQLException {
		synchronized (this.lock) {
			setCharacterStream(parameterName, x, -1L);
		}
	}

	public void setCharacterStream(String parameterName, Reader x, long length)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setCharacterStream" };
				throw this.errors.createException(6003, args);
			}
			// Readers are wrapped in ReaderValue and prepared, then bound with format 18 and
			// target -1; a null reader keeps those codes.
			if (x != null) {
				ReaderValue v = new ReaderValue(x, length, this.connection,
						this.errors);
				v.prepare();
				setParameter(parameterName, v, 18, -1, -1);
			} else {
				setParameter(parameterName, null, 18, -1, -1);
			}
		}
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		synchronized (this.lock) {
			// Reads the Clob through its character stream with its long length, without the int
			// narrowing of the setObject path.
			setCharacterStream(parameterName, x.getCharacterStream(),
					x.length());
		}
	}

	public void setClob(String parameterName, Reader reader)
			throws SQLException {
		synchronized (this.lock) {
			setCharacterStream(parameterName, reader, -1L);
		}
	}

	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException {
		synchronized (this.lock) {
			setCharacterStream(parameterName, reader, length);
		}
	}

	public void setNCharacterStream(String parameterName, Reader value)
			throws SQLException {
		synchronized (this.lock) {
			setNCharacterStream(parameterName, value, -1L);
		}
	}

	/**
	 * Same as setCharacterStream except for target -16, which marks the value as national
	 * character data.
	 */
	public void setNCharacterStream(String parameterName, Reader value,
			long length) throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setNCharacterStream" };
				throw this.errors.createException(6003, args);
			}
			if (value != null) {
				ReaderValue v = new ReaderValue(value, length, this.connection,
						this.errors);
				v.prepare();
				// Target -16 is one of the codes getClob accepts only when the session supports
				// LOBs.
				setParameter(parameterName, v, 18, -16, -1);
			} else {
				setParameter(parameterName, null, 18, -16, -1);
			}
		}
	}

	/**
	 * NClob readers are bound exactly as national character streams.
	 */
	public void setNClob(String parameterName, Reader reader)
			throws SQLException {
		synchronized (this.lock) {
			setNCharacterStream(parameterName, reader, -1L);
		}
	}

	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		synchronized (this.lock) {
			setNCharacterStream(parameterName, reader, length);
		}
	}

	public void setNString(String parameterName, String value)
			throws SQLException {
		synchronized (this.lock) {
			if (this.state == 4 || this.connection.session == null
					|| this.connection.session.status == 1)
				throw this.errors.createException(6009);
			if (!this.connection.getMetaData().supportsNamedParameters()) {
				String[] args = { "CallableStatement.setNString" };
				throw this.errors.createException(6003, args);
			}
			// Uses format 10 like setString, but with target -9 instead of 12.
			setParameter(parameterName, value, 10, -9, -1);
		}
	}
}
