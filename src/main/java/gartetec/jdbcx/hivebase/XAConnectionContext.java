package gartetec.jdbcx.hivebase;

/***
 ** The per-connection XA set-up a data source hands to XAConnectionBase.init. Hive needs none
 ** beyond the physical connection, so it carries nothing.
 **/

public final class XAConnectionContext {
} // class XAConnectionContext
