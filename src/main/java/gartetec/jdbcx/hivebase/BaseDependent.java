/*
 * Package-private contract for objects that can be released and expose a handle.
 */
package gartetec.jdbcx.hivebase;

interface BaseDependent {
    static final String footprint = "$Revision: #1 $";

    public void release();
    public Object getHandle();
}
