package gartetec.hiveutil;

/**
 * Information that a statement may be offered; statements of this driver accept none.
 */
public interface StatementInfo {
}
