package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * Finds the JDBC escapes ({fn}, {d}, {t}, {ts}, {call}, {?= call}, {oj}, {escape}) in SQL text,
 * innermost first, hands each to the driver's translate hooks and splices the results back.
 * Escapes of a kind whose conversion mode is 1 are passed to the server without their braces.
 */
public abstract class EscapeTranslator extends SqlTranslator {

	static final int FUNCTION = 0x2008;
	static final int OUTER_JOIN = 0x2010;
	static final int LIKE_ESCAPE = 0x2020;
	static final int CALL = 0x2040;

	public abstract int getConversionMode(int dataType);

	public abstract String translateUnsupportedEscape(EscapeProcedure procedure) throws SQLException;

	public abstract String translateFunction(EscapeFunction function) throws SQLException;

	public abstract String translateLiteral(EscapeLiteral literal) throws SQLException;

	public abstract String translateUnsupportedExpression(EscapeExpression expression) throws SQLException;

	public abstract boolean isSupported();

	@Override
	public String translate(String sql) throws SQLException {
		// Text with no '{' is returned unchanged, and so is any text when isSupported() is true.
		if (null == sql || isSupported() || sql.indexOf('{') < 0)
			return sql;
		StringBuilder out = new StringBuilder(sql.length());
		scan(sql, 0, out, false);
		return out.toString();
	}

	/**
	 * Copies sql from i to out, translating escapes. Inside an escape (nested) it stops after the
	 * closing brace and returns the index past it, or -1 when the text ends first.
	 */
	private int scan(String sql, int i, StringBuilder out, boolean nested) throws SQLException {
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			// Quoted text is copied as it is, honouring backslash escapes, so braces inside
			// literals are not escapes. An unterminated quote runs to the end.
			if ('\'' == c || '"' == c || '`' == c) {
				int j = i + 1;
				while (j < n && c != sql.charAt(j))
					j += ('\\' == sql.charAt(j)) ? 2 : 1;
				j = Math.min(j + 1, n);
				out.append(sql, i, j);
				i = j;
			} else if ('{' == c) {
				StringBuilder body = new StringBuilder();
				// The body is scanned recursively, so inner escapes are translated before the
				// outer escape sees its body.
				int end = scan(sql, i + 1, body, true);
				if (end < 0) {
					// An unclosed escape is replaced by the hook's result and ends the scan; the
					// text after the '{' is not copied.
					out.append(translateUnsupportedExpression(new EscapeExpression()));
					i = n;
				} else {
					out.append(translateEscape(body.toString().trim()));
					i = end;
				}
			} else if ('}' == c && nested) {
				return i + 1;
			} else {
				out.append(c);
				i++;
			}
		}
		return nested ? -1 : n;
	}

	private String translateEscape(String body) throws SQLException {
		int k = 0;
		// The keyword is the leading letters, so "?= call" yields an empty keyword and is caught
		// by the regex below. There, (?is) ignores case and lets '.' cross newlines, so a
		// multi-line call still matches.
		while (k < body.length() && Character.isLetter(body.charAt(k)))
			k++;
		String keyword = body.substring(0, k).toLowerCase();
		String rest = body.substring(k).trim();
		int kind;
		if ("fn".equals(keyword))
			kind = FUNCTION;
		else if ("d".equals(keyword))
			kind = EscapeLiteral.DATE;
		else if ("t".equals(keyword))
			kind = EscapeLiteral.TIME;
		else if ("ts".equals(keyword))
			kind = EscapeLiteral.TIMESTAMP;
		else if ("oj".equals(keyword))
			kind = OUTER_JOIN;
		else if ("escape".equals(keyword))
			kind = LIKE_ESCAPE;
		else if ("call".equals(keyword) || body.matches("(?is)\\?\\s*=\\s*call\\b.*"))
			kind = CALL;
		else
			return translateUnsupportedExpression(new EscapeExpression());

		// Mode 1 drops only the keyword, so {fn ABS(x)} becomes ABS(x); the escape clause gets its
		// ESCAPE keyword back.
		if (1 == getConversionMode(kind))
			return (LIKE_ESCAPE == kind) ? "ESCAPE " + rest : rest;
		switch (kind) {
		case FUNCTION:
			return translateFunction(new EscapeFunction(rest));
		case CALL:
			return translateUnsupportedEscape(new EscapeProcedure());
		case OUTER_JOIN:
		case LIKE_ESCAPE:
			return translateUnsupportedExpression(new EscapeExpression());
		default:
			// Literal quotes are stripped before the hook and put back when the hook returns null,
			// so {d 'v'} falls back to 'v'.
			String value = (rest.length() > 1 && '\'' == rest.charAt(0) && rest.endsWith("'"))
					? rest.substring(1, rest.length() - 1) : rest;
			String result = translateLiteral(new EscapeLiteral(kind, value));
			return (null != result) ? result : '\'' + value + '\'';
		}
	}
}
