package dratalix.jdbc.hive;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import gartetec.jdbc.hivebase.BaseDriver;

/**
 * Vendor base driver used as the engine behind HiveDriver.
 */
class HiveDriverInternal extends BaseDriver {

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return super.getParentLogger();

    }


    /**
     * Passes the given driver straight to the base class's static hook.
     */
    public static void applyDriver(BaseDriver newDriver) {
        BaseDriver.a(newDriver);
    }

}
