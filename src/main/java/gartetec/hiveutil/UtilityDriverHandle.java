package gartetec.hiveutil;

/**
 * A driver handle at the utility level.
 */
public interface UtilityDriverHandle {
}
