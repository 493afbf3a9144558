/*
 * Adds the newer JDBC members to the callable statement: reading and binding NClob and SQLXML
 * parameters, typed getObject, RowId methods that always throw, and wrapper lookup. Most methods
 * take the statement's lock and reject a closed statement or unusable session before touching any
 * parameter; name-based methods then also require the connection's metadata to report
 * named-parameter support. Reads go through findParameter to a BindParameter, record lastWasNull,
 * and return null for SQL NULL before any conversion. NClob and SQLXML values become objects from
 * LobFactory. Bound SQLXML values are wrapped in a prepared ReaderValue, and NClob values from
 * elsewhere are copied through setNCharacterStream.
 */
package gartetec.jdbc.hivebase;

import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.sql.Wrapper;

public class HiveCallableStatement40 extends HiveCallableStatement implements Wrapper, CallableStatementSupport
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Gets the value of an output parameter as an object.
     *
     * @param idx Parameter index.
     *
     * @return The parameter value, or null if it is SQL NULL.
     *
     * @exception java.sql.SQLException if the statement is closed or the
     * connection is not usable.
     */
    public Object getObject( int idx )
        throws SQLException
    {
        // The state check, the lookup and the lastWasNull update all run under the statement's
        // lock, so another call on the same statement cannot change lastWasNull between the null
        // test and the conversion.
        synchronized (lock) {
            BindParameter   p = null;

            // state 4: statement closed
            if ( (state == 4) ||
                  (connection.session == null) ||
                  (connection.session.status == 1))
                throw errors.createException (6009);

            // The state check comes first, so a closed statement or dead session fails before any
            // parameter lookup is attempted.
            p = findParameter (idx);

            // lastWasNull is set before the type branches, so SQL NULL of any type, SQLXML and
            // NCLOB included, returns null instead of an empty LOB object.
            lastWasNull = p.isNull();
            if (lastWasNull)
                return (null);

            // SQLXML and NCLOB values become LOB objects from LobFactory instead of going through
            // the value-format conversion below.
            if (p.sqlType == Types.SQLXML) {
                return (LobFactory.createSQLXML (p.getValue(), connection, errors));
            }  else if (p.sqlType == Types.NCLOB) {
                return (LobFactory.createNClob (p.getValue(), connection, errors));
            }

            // The Java class is chosen from the parameter's SQL type through TypeUtil.classFor, so
            // the result's class follows the type code and not the stored value.
            return (p.getObject (TypeUtil.classFor(p.sqlType), -1, connection, errors));
        }
    }

    /**
     * Gets the value of a named output parameter as an object.
     *
     * @param name Parameter name.
     *
     * @return The parameter value, or null if it is SQL NULL.
     *
     * @exception java.sql.SQLException if the statement is closed, the
     * connection is not usable, or named parameters are not supported.
     */
    public Object getObject( String name )
        throws SQLException
    {
        synchronized (lock) {
            BindParameter   p = null;

            if ( (state == 4) ||
                  (connection.session == null) ||
                  (connection.session.status == 1))
                throw errors.createException (6009);

            // This runs after the state check, so on a closed statement the state error is
            // reported even where named parameters are not supported.
            if (!connection.getMetaData( ).supportsNamedParameters())
                throw errors.createException (6003, new String [] {"CallableStatement.getObject"});

            p = findParameter (name);

            lastWasNull = p.isNull();
            if (lastWasNull)
                return (null);

            if (p.sqlType == Types.SQLXML) {
                return (LobFactory.createSQLXML (p.getValue(), connection, errors));
            }  else if (p.sqlType == Types.NCLOB) {
                return (LobFactory.createNClob (p.getValue(), connection, errors));
            }

            return (p.getObject (TypeUtil.classFor(p.sqlType), -1, connection, errors));
        }
    }

    /**
     * Binds a named parameter with a target type and scale. NClob and SQLXML values get their own
     * handling and everything else goes to the superclass with the converted type code. Only the
     * SQLXML path passes the scale on; the NClob paths use -1.
     */
    public void setObject( final String parameterName, final Object x, final int targetSqlType, final int scale )
        throws SQLException
    {
        Reader reader = null;

        synchronized (lock) {
            if ( (state == 4) ||
                  (this.connection.session == null) ||
                  (this.connection.session.status == 1))
                throw errors.createException (6009);

            if (!this.connection.getMetaData( ).supportsNamedParameters())
                throw errors.createException (6003, new String [] {"CallableStatement.setObject"});

            // The converted code, not the caller's targetSqlType, is what gets stored with the
            // binding and what the superclass receives.
            int sqlType = toTypeCode (targetSqlType);

            if (x != null && x instanceof NClob) {
                // Only a HiveNClob tied to this very connection is bound as the object itself; an
                // NClob from another connection or another implementation is copied through its
                // character stream and its length.
                if (x instanceof HiveNClob && ((HiveNClob)x).connection == this.connection) {
                    setParameter (parameterName, x, 20, sqlType, -1);
                } else {
                    setNCharacterStream (parameterName, ((NClob)x).getCharacterStream( ), (int)((NClob)x).length( ));
                }
            } else if ( x != null && x instanceof SQLXML) {
                // HiveSQLXML hands over its reader through getReader; any other SQLXML is read
                // through the standard getCharacterStream.
                if( x instanceof HiveSQLXML ) {
                    reader = ((HiveSQLXML)x).getReader( );
                } else {
                    reader = ((SQLXML)x).getCharacterStream( );
                }

                // The length is given as -1L and prepare() is called before the value is bound.
                ReaderValue v = new ReaderValue (reader, -1L, this.connection, errors);
                // prepare() is called here, before setParameter, so the value is already prepared
                // when it is stored in the binding.
                v.prepare();
                setParameter (parameterName, v, 18, sqlType, scale);
            } else {
                super.setObject( parameterName, x, sqlType, scale );
            }
        }
    }

    /**
     * Same routing as the typed overload, but with no target type the NClob binding is recorded as
     * Types.NCLOB and the SQLXML binding as Types.SQLXML, both with scale -1; other values go to
     * the superclass unchanged.
     */
    public void setObject( final String parameterName, final Object x )
        throws SQLException
    {
        Reader reader = null;

        synchronized (lock) {
            if ( (state == 4) ||
                  (this.connection.session == null) ||
                  (this.connection.session.status == 1))
                throw errors.createException (6009);

            if (!this.connection.getMetaData( ).supportsNamedParameters())
                throw errors.createException (6003, new String [] {"CallableStatement.setObject"});

            if (x != null && x instanceof NClob) {
                if (x instanceof HiveNClob && ((HiveNClob)x).connection == this.connection) {
                    setParameter (parameterName, x, 20, Types.NCLOB, -1);
                } else {
                    setNCharacterStream (parameterName, ((NClob)x).getCharacterStream( ), (int)((NClob)x).length( ));
                }
            } else if ( x != null && x instanceof SQLXML) {
                if( x instanceof HiveSQLXML ) {
                    reader = ((HiveSQLXML)x).getReader( );
                } else {
                    reader = ((SQLXML)x).getCharacterStream( );
                }

                ReaderValue v = new ReaderValue (reader, -1L, this.connection, errors);
                v.prepare();
                setParameter (parameterName, v, 18, Types.SQLXML, -1);
            } else {
                super.setObject( parameterName, x );
            }
        }
    }

    /**
     * Binds with a target type and no scale. Unlike the other overloads, a SQLXML that yields no
     * reader is bound as a null value rather than wrapped.
     */
    public void setObject( final String parameterName, final Object x, final int targetSqlType )
        throws SQLException
    {
        synchronized (lock) {
            if ( (state == 4) ||
                  (this.connection.session == null) ||
                  (this.connection.session.status == 1))
                throw errors.createException (6009);

            if (!this.connection.getMetaData( ).supportsNamedParameters())
                throw errors.createException (6003, new String [] {"CallableStatement.setObject"});

            int sqlType = toTypeCode (targetSqlType);
            Reader reader = null;

            if (x != null && x instanceof NClob) {
                if (x instanceof HiveNClob && ((HiveNClob)x).connection == this.connection) {
                    setParameter (parameterName, x, 20, sqlType, -1);
                } else {
                    setNCharacterStream (parameterName, ((NClob)x).getCharacterStream( ), (int)((NClob)x).length( ));
                }
            } else if ( x != null && x instanceof SQLXML) {
                ReaderValue v = null;
                if( x instanceof HiveSQLXML ) {
                    reader = ((HiveSQLXML)x).getReader( );
                } else {
                    reader = ((SQLXML)x).getCharacterStream( );
                }

                // With a null reader no ReaderValue is built, so v stays null and the parameter is
                // bound with a null value but still with the given type code.
                if (reader != null) {
                    v = new ReaderValue (reader, -1L, this.connection, errors);
                    v.prepare();
                }
                setParameter (parameterName, v, 18, sqlType, -1);
            } else {
                super.setObject( parameterName, x, sqlType );
            }
        }
    }

    /**
     * Returns an output parameter as an NClob. The type check happens before the null check, so a
     * NULL parameter of an incompatible type still throws instead of returning null.
     */
    public NClob getNClob( final int i )
        throws SQLException
    {
        synchronized (lock) {
            BindParameter   p = null;

            if ( (state == 4) ||
                  (connection.session == null) ||
                  (connection.session.status == 1))
                throw errors.createException (6009);

            p = findParameter (i);

            // only CLOB and NCLOB, or LONGVARCHAR/LONGNVARCHAR when the session allows it, can be read as NClob
            if (p.sqlType != Types.CLOB && p.sqlType != Types.NCLOB && (p.sqlType != Types.LONGVARCHAR || !connection.session.isLobSupported()) && (p.sqlType != Types.LONGNVARCHAR || !connection.session.isLobSupported()))
                throw errors.createException(6008);

            // Reached only for CLOB or NCLOB, or for LONGVARCHAR/LONGNVARCHAR when
            // session.isLobSupported() is true; a LONGVARCHAR on a session without that support
            // was rejected above.
            lastWasNull = p.isNull();
            if (lastWasNull)
                return (null);

            // The value is wrapped by LobFactory whichever of the accepted SQL types the parameter
            // has.
            return (LobFactory.createNClob (p.getValue(), connection, errors));
        }
    }

    /**
     * Named form of getNClob: the state check, the named-parameter check, then the same type rule
     * and null handling as the index form.
     */
    public NClob getNClob( final String parameterName )
        throws SQLException
    {
        synchronized (lock) {
            BindParameter   p = null;

            if ( (state == 4) ||
                  (connection.session == null) ||
                  (connection.session.status == 1))
                throw errors.createException (6009);

            if (!connection.getMetaData( ).supportsNamedParameters())
                throw errors.createException (6003, new String [] {"CallableStatement.getNClob"});

            p = findParameter (parameterName);

            // only CLOB and NCLOB, or LONGVARCHAR/LONGNVARCHAR when the session allows it, can be read as NClob
            if (p.sqlType != Types.CLOB && p.sqlType != Types.NCLOB && (p.sqlType != Types.LONGVARCHAR || !connection.session.isLobSupported()) && (p.sqlType != Types.LONGNVARCHAR || !connection.session.isLobSupported()))
                throw errors.createException(6008);

            lastWasNull = p.isNull();
            if (lastWasNull)
                return (null);

            return (LobFactory.createNClob (p.getValue(), connection, errors));
        }
    }



    /**
     * Both RowId getters always throw, and they do so before any lock or state check.
     */
    public RowId getRowId( final int parameterIndex )
        throws SQLException
    {
        throw errors.createException (6137, new String [] {"CallableStatement.getRowId(int parameterIndex)"});
    }

    public RowId getRowId( final String parameterName )
        throws SQLException
    {
        throw errors.createException (6137, new String [] {"CallableStatement.getRowId(String parameterName)"});
    }

    /**
     * Unlike getNClob, no SQL type check is made; any non-null parameter value is handed to
     * LobFactory.createSQLXML.
     */
    public SQLXML getSQLXML (final int index)
        throws SQLException
    {
        synchronized (lock) {
            BindParameter p = null;

            if ((state == 4) || (connection.session == null) || (connection.session.status == 1))
                throw errors.createException (6009);

            p = findParameter (index);
            lastWasNull = p.isNull();

            if (lastWasNull)
                return null;

            return LobFactory.createSQLXML(p.getValue(), connection, errors);
        }
    }

    /**
     * Named form: the named-parameter support check precedes the lookup, otherwise the same as the
     * index form.
     */
    public SQLXML getSQLXML (final String parameterName)
        throws SQLException
    {
        synchronized (lock) {
            BindParameter p = null;

            if ((state == 4) || (connection.session == null) || (connection.session.status == 1))
                throw errors.createException (6009);

            if (!connection.getMetaData( ).supportsNamedParameters())
                throw errors.createException (6003, new String [] {"CallableStatement.getSQLXML"});

            p = findParameter (parameterName);
            lastWasNull = p.isNull();

            if (lastWasNull)
                return null;

            return LobFactory.createSQLXML(p.getValue(), connection, errors);
        }
    }

    /**
     * No state or named-parameter check is made here; the NClob's reader and full length go
     * straight to setNCharacterStream under the lock. A null value fails on
     * value.getCharacterStream().
     */
    public void setNClob( final String parameterName, final NClob value )
        throws SQLException
    {
        synchronized (lock) {
            setNCharacterStream (parameterName, value.getCharacterStream( ), value.length( ));
        }
    }

    /**
     * Index form of setNClob, with the same direct delegation and the same lack of a null guard.
     */
    public void setNClob( final int parameterIndex, final NClob value )
        throws SQLException
    {
        synchronized (lock) {
            setNCharacterStream (parameterIndex, value.getCharacterStream( ), value.length( ));
        }
    }
    /**
     * Both RowId setters always throw without taking the lock or checking state.
     */
    public void setRowId( final String parameterName, final RowId rowId )
        throws SQLException
    {
        throw errors.createException (6137, new String [] {"CallableStatement.setRowId(String parameterName, RowId x)"});
    }

    /**
     * A non-null SQLXML is read as characters, wrapped in a ReaderValue of length -1 and prepared
     * before binding. A null object is still bound, as a null value of type SQLXML.
     */
    public void setSQLXML( final int parameterIndex, final SQLXML xmlObject )
        throws SQLException
    {
        synchronized (lock) {
            if ((state == 4) || (connection.session == null) || (connection.session.status == 1))
                throw errors.createException (6009);

            if (xmlObject != null) {
                Reader reader = null;
                ReaderValue v = null;

                if( xmlObject instanceof HiveSQLXML ) {
                    reader = ((HiveSQLXML)xmlObject).getReader( );
                } else {
                    reader = xmlObject.getCharacterStream( );
                }

                v = new ReaderValue (reader, -1L, connection, errors);
                v.prepare();
                setParameter (parameterIndex, v, 18, Types.SQLXML, -1);
            } else {
                setParameter (parameterIndex, null, 18, Types.SQLXML, -1);
            }
        }
    }

    /**
     * Named form of setSQLXML; the only difference is the named-parameter support check after the
     * state check.
     */
    public void setSQLXML( final String parameterName, final SQLXML xmlObject )
        throws SQLException
    {
        synchronized (lock) {
            if ((state == 4) || (connection.session == null) || (connection.session.status == 1))
                throw errors.createException (6009);

            if (!connection.getMetaData( ).supportsNamedParameters())
                throw errors.createException (6003, new String [] {"CallableStatement.setSQLXML"});

            if (xmlObject != null) {
                Reader reader = null;
                ReaderValue v = null;

                if( xmlObject instanceof HiveSQLXML ) {
                    reader = ((HiveSQLXML)xmlObject).getReader( );
                } else {
                    reader = xmlObject.getCharacterStream( );
                }

                v = new ReaderValue (reader, -1L, connection, errors);
                v.prepare();
                setParameter (parameterName, v, 18, Types.SQLXML, -1);
            } else {
                setParameter (parameterName, null, 18, Types.SQLXML, -1);
            }
        }
    }

    public void setRowId( final int parameterIndex, final RowId x )
        throws SQLException
    {
        throw errors.createException (6137, new String [] {"CallableStatement.setRowId(int parameterIndex, RowId x)"});
    }

    /**
     * getObject(idx) repeats the state check and sets lastWasNull, and the parameter is then
     * looked up again for the conversion. The lock is taken twice on one thread, which Java
     * monitors allow because they are reentrant.
     */
    public <T> T getObject( final int idx, final Class<T> type )
        throws SQLException
    {
        synchronized (lock) {
            Object o = getObject (idx);
            return (o == null) ? null : toClass (findParameter (idx), o, type);
        }
    }

    /**
     * Named form: a NULL parameter returns null before toClass, whatever the requested type.
     */
    public <T> T getObject( final String name, final Class<T> type )
        throws SQLException
    {
        synchronized (lock) {
            Object o = getObject (name);
            return (o == null) ? null : toClass (findParameter (name), o, type);
        }
    }

    /**
     * The value as the class asked for: the classes of value-format codes 1 to 13 are read
     * through the binding's conversions; any other class must be that of the value itself.
     */
    private <T> T toClass( final BindParameter p, Object o, final Class<T> type )
        throws SQLException
    {
        // indexOf gives -1 for a class not in TypeUtil.CLASSES, so format becomes 0 and no
        // conversion is tried; a class at index k gives format k+1. For example, a class at index
        // 2 gives format 3 and is read with p.getByte, and one at index 3 gives format 4 and is
        // read with p.getShort.
        int format = TypeUtil.CLASSES.indexOf (type) + 1;
        if (format > 0 && !type.isInstance (o))
            o = (format == 3) ? Byte.valueOf (p.getByte (errors))
                : (format == 4) ? Short.valueOf (p.getShort (errors))
                : p.getObject (format, -1, connection, errors);
        // If the value is still not an instance of the requested class after any conversion, error
        // 6024 is raised instead of a ClassCastException from the cast.
        if (!type.isInstance (o))
            throw errors.createException (6024);
        return type.cast (o);
    }

    /**
     * The wrapper check is left entirely to WrapperSupport with this statement as the object.
     */
    public boolean isWrapperFor( final Class<?> iface )
    {
        return WrapperSupport.isWrapperFor (iface, this);
    }

    public <T> T unwrap( final Class<T> iface )
        throws SQLException
    {
        Object o;

        // WrapperSupport returns null when it cannot unwrap, and that is turned into an
        // SQLException naming the requested interface; the cast to T that follows is unchecked.
        if ((o = WrapperSupport.unwrap (iface, this)) == null)
            throw new SQLException ("Cannot unwrap object to class " + iface.getCanonicalName( ));

        return (T) o;
    }
}
