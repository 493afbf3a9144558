/*
 * Handles the JDBC 4 NClob, RowId and SQLXML getters and setters, each keyed by column or
 * parameter index or by name, by calling the same method on the inherited wrappedObject. Each
 * method uses wrappedObject as an ExtendedStatement when it is one and otherwise casts it to
 * CallableStatementSupport, so it must be one of those two types. A NullPointerException from the
 * call is rethrown as closedObjectException(). An SQLException goes to errorReporter and is then
 * rethrown unchanged. isWrapperFor and unwrap rely on WrapperSupport, starting from this wrapper.
 */
package gartetec.jdbcx.hivebase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

import gartetec.jdbc.hivebase.CallableStatementSupport;
import gartetec.jdbc.hivebase.ExtendedStatement;
import gartetec.jdbc.hivebase.WrapperSupport;

/**
 **
 * ErrorReportingResultWrapper passes the JDBC 4 calls on to the wrapped object
 * and reports SQLExceptions before rethrowing them.
 **
 **/

public class ErrorReportingResultWrapper extends BaseStatementWrapper {

    private static String footprint = "$Revision: #1 $";

    /**
     * Reads a column's NClob by index from whichever of the two delegate types wrappedObject turns
     * out to be.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
	try {
	    // ExtendedStatement is tried first; a null wrappedObject fails this test, passes the cast
	    // below, and the call on null raises the NullPointerException caught next.
	    if (wrappedObject instanceof ExtendedStatement)
		return ((ExtendedStatement) wrappedObject).getNClob(columnIndex);
	    else
		return ((CallableStatementSupport) wrappedObject).getNClob(columnIndex);
	} catch (NullPointerException n) {
	    // Any NullPointerException raised inside the try, not only one from a null wrappedObject,
	    // reaches the caller as the closed-object exception.
	    throw closedObjectException();
	} catch (SQLException s) {
	    // Reporting happens before the rethrow so errorReporter sees each failed call, while the
	    // caller still receives the original exception object s.
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // getNClob

    /**
     * Label form of getNClob; the label is handed to the delegate unchanged, and errors follow the
     * index form.
     */
    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		return ((ExtendedStatement) wrappedObject).getNClob(columnLabel);
	    else
		return ((CallableStatementSupport) wrappedObject).getNClob(columnLabel);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // getNClob

    /**
     * Fetches a column's RowId by index, with the same dispatch and exception handling as
     * getNClob.
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		return ((ExtendedStatement) wrappedObject).getRowId(columnIndex);
	    else
		return ((CallableStatementSupport) wrappedObject).getRowId(columnIndex);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // getRowId

    /**
     * Label form of getRowId.
     */
    @Override
    public RowId getRowId(String columnLabel) throws SQLException{
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		return ((ExtendedStatement) wrappedObject).getRowId(columnLabel);
	    else
		return ((CallableStatementSupport) wrappedObject).getRowId(columnLabel);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // getRowId

    /**
     * Returns the column's SQLXML from the delegate; the two catch blocks behave as in the getters
     * above.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		return ((ExtendedStatement) wrappedObject).getSQLXML(columnIndex);
	    else
		return ((CallableStatementSupport) wrappedObject).getSQLXML(columnIndex);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // getSQLXML

    /**
     * Label form of getSQLXML.
     */
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		return ((ExtendedStatement) wrappedObject).getSQLXML(columnLabel);
	    else
		return ((CallableStatementSupport) wrappedObject).getSQLXML(columnLabel);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // getSQLXML

    /**
     * Setters by parameter name pass value on as given and return nothing, so their only effects
     * are the delegate's own and any exception.
     */
    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		((ExtendedStatement) wrappedObject).setNClob(parameterName, value);
	    else
		((CallableStatementSupport) wrappedObject).setNClob(parameterName, value);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // setNClob

    /**
     * Sets a RowId by parameter name through the same two-way dispatch.
     */
    @Override
    public void setRowId(String parameterName, RowId value) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		((ExtendedStatement) wrappedObject).setRowId(parameterName, value);
	    else
		((CallableStatementSupport) wrappedObject).setRowId(parameterName, value);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // setRowId

    /**
     * Sets an SQLXML value by parameter name; failures are reported, then rethrown.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML value) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		((ExtendedStatement) wrappedObject).setSQLXML(parameterName, value);
	    else
		((CallableStatementSupport) wrappedObject).setSQLXML(parameterName, value);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // setSQLXML


    /**
     * The index forms of the three setters differ from the name forms only in the key handed to
     * the delegate.
     */
    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		((ExtendedStatement) wrappedObject).setNClob(parameterIndex, value);
	    else
		((CallableStatementSupport) wrappedObject).setNClob(parameterIndex, value);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // setNClob

    /**
     * Sets a RowId by parameter index.
     */
    @Override
    public void setRowId(int parameterIndex, RowId value) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		((ExtendedStatement) wrappedObject).setRowId(parameterIndex, value);
	    else
		((CallableStatementSupport) wrappedObject).setRowId(parameterIndex, value);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // setRowId

    /**
     * Sets an SQLXML value by parameter index.
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException {
	try {
	    if (wrappedObject instanceof ExtendedStatement)
		((ExtendedStatement) wrappedObject).setSQLXML(parameterIndex, value);
	    else
		((CallableStatementSupport) wrappedObject).setSQLXML(parameterIndex, value);
	} catch (NullPointerException n) {
	    throw closedObjectException();
	} catch (SQLException s) {
	    errorReporter.reportException(s);
	    throw s;
	} // try .. catch
    } // setSQLXML


    /***
     ** end JDBC methods
     ***/

    @Override
    public boolean isWrapperFor(Class<?> iface) { // JDBC4
	// The answer comes from WrapperSupport with this wrapper as the object to test, so it follows
	// that helper's rules for iface.
	return WrapperSupport.isWrapperFor(iface, this);
    } // isWrapperFor

    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> iface) throws SQLException { // JDBC4
	// WrapperSupport yields null when it has no object for iface, and that case becomes an
	// SQLException naming the requested class.
	Object wrapped = WrapperSupport.unwrap(iface, this);
	if (wrapped == null)
	    throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
	// Because of erasure this cast is unchecked, so an object of the wrong type would fail with
	// ClassCastException only where the caller uses the result.
	return (T) wrapped;
    } // unwrap
} // class ErrorReportingResultWrapper
