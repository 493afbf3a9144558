/*
 * Package-private BaseDriver subclass that HiveDriver passes to its parent. It returns a parent
 * logger found by a reflective call, or null on any Exception, and offers a static hook that
 * replaces BaseDriver's driver.
 */
package dratalix.jdbc.hive;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import dratalix.jdbc.common.DriverUtil;

import gartetec.jdbc.hivebase.BaseDriver;

class HiveDriverInternal extends BaseDriver {

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        Logger l = null;
        try {
            l = (Logger) DriverUtil.invokeMethod(this, "getParentLogger", null);
        } catch (Exception e) {
        }
        return l;

    }


    public static void applyDriver(BaseDriver newDriver) {
        BaseDriver.setDriver(newDriver);
    }

}
