package gartetec.jdbc.hivebase;

/**
 * An escape the translator cannot map: an unknown keyword, an unterminated escape, or a kind the
 * driver asks to translate but has no hook for.
 */
public class EscapeExpression {
}
