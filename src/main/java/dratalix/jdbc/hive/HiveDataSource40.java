/*
 * Builds the base wrapper around a HiveDataSource40 vendor object and calls that object's unwrap
 * and isWrapperFor directly instead of by reflection.
 */
package dratalix.jdbc.hive;

import java.sql.SQLException;

public class HiveDataSource40 extends HiveDataSource {

    public HiveDataSource40() {
        super(new gartetec.jdbcx.hive.HiveDataSource40());
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The cast holds because the only constructor passes a HiveDataSource40. Exceptions
        // propagate.
        if (iface.isInstance(this))
            return iface.cast(this);
        return ((gartetec.jdbcx.hive.HiveDataSource40) getHiveDataSource()).unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // The || short-circuits on this wrapper's own types; otherwise vendor exceptions propagate
        // rather than being turned into false.
        return iface.isInstance(this) || ((gartetec.jdbcx.hive.HiveDataSource40) getHiveDataSource()).isWrapperFor(iface);
    }
}
