package gartetec.jdbc.hivebase;

import gartetec.hiveutil.UtilityDriverHandle;

/**
 * A driver handle at this level; it is handed on as the utility-level handle it extends.
 */
public interface BaseDriverHandle extends UtilityDriverHandle {
}
