package gartetec.jdbc.hivebase;

/**
 * A {call ...} or {?= call ...} procedure escape, handed to the translator's hook.
 */
public class EscapeProcedure {
}
