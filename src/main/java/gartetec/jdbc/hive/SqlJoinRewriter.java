package gartetec.jdbc.hive;

import java.util.HashMap;

import gartetec.hiveutil.StringUtil;

/**
 * Rewrites SQL statements before they are sent to the server.
 * <p>
 * In SELECT statements comma separated FROM lists become joins, tables without an alias get
 * their own name as alias, quoted aliases get backticks, the first part of three-part names can
 * be stripped and BETWEEN can be expanded into two comparisons. INSERT ... VALUES (...)
 * statements are turned into INSERT ... SELECT statements.
 */
public class SqlJoinRewriter {
  /**
   * Initializes this SQL join rewriter object.
   *
   * @param owner         - a connection object to this Connection
   * @param serverVersion the version of the server
   * @param join          true enables the rewrite
   * @param strip         true enables removing the first part of three-part names
   */
  public SqlJoinRewriter(HiveImplConnection owner, int serverVersion, boolean join,
                         boolean strip) {
    // The flags are fixed for the lifetime of this rewriter. Only the BETWEEN expansion depends on
    // serverVersion: it applies when the version is below 9.
    connection = owner;
    enabled = join;
    stripQualifiers = strip;

    // BETWEEN is only expanded for servers older than version 9
    expandBetween = 9 > serverVersion;
  }

  /**
   * Replaces the comma just written to the output with a JOIN keyword.
   */
  private final void replaceWithJoin() {
    // The comma is always the last character in the output here, because parseFrom calls this
    // before acceptToken(1) reads past it.
    output.setLength(output.length() - 1);
    // Impala servers get CROSS JOIN. Other servers get a plain JOIN with no ON clause.
    if (connection.isImpalaServer) {
      output.append(" CROSS JOIN ");
    } else {
      output.append(" JOIN ");
    }
  }

  /**
   * Removes a prefix like `db.` from the output.
   *
   * @param start - index of the character replaced by a space
   * @param end   - index of the first `end` character to keep
   */
  private final void removeRange(int start, int end) {
    // Example: with start=10 and end=14, output[10] becomes a space and offsets 11 to 13 are
    // deleted. That removes 3 characters, and every recorded offset past them moves back by 3.
    output.setCharAt(start++, ' ');
    output.delete(start, end);
    int removed = end - start;

    tokenStart -= removed;
    tokenEnd -= removed;
    // An insertPoint of 0 means no BETWEEN is pending, so it must stay 0.
    if (0 < insertPoint) {
      insertPoint -= removed;
    }
  }

  /**
   * Reads the next token of the query and copies it, with the whitespace and block comment
   * before it, to the output.
   *
   * {@link #tokenType} receives the code of the token.
   */
  private final void nextToken() {
    int length = query.length();
    int start = pos;
    int cursor = pos;

    // remember whether the previous token was NOT, for NOT BETWEEN
    if (17 == tokenType) {
      negated = true;
      notPos = tokenStart;
    } else {
      negated = false;
    }

    // default bad token unless proven correct
    tokenType = 50;

    // Copy leading whitespace and a block comment to the output.
    while (cursor < length && Character.isWhitespace(chars[cursor])) {
      output.append(chars[cursor++]);
    }
    // Only one block comment before a token is copied. If the comment has no end, the rest of the
    // query is copied and the input ends.
    if (cursor != length && '/' == chars[cursor] && '*' == chars[cursor + 1]) {
      int commentStart = cursor;
      cursor += 2;
      for (; cursor < length; cursor++) {
        if ('*' == chars[cursor] && '/' == chars[cursor + 1]) {
          cursor += 2;
          break;
        }
      }
      output.append(chars, commentStart, cursor - commentStart);
      while (cursor < length && Character.isWhitespace(chars[cursor])) {
        output.append(chars[cursor++]);
      }
    }

    // Handles end of input
    if (length == cursor) {
      // End of input gives -1 and copies nothing more. Every parsing loop stops on -1.
      tokenType = -1;
      pos = cursor;
      return;
    }

    // Parses a token from the input and writes it to the output

    int begin = cursor;
    char ch = chars[begin];
    gap:
    if ('(' == ch) {
      ++cursor;
      tokenType = 2;
    } else if (')' == ch) {
      ++cursor;
      tokenType = 3;
    } else if ('.' == ch) {
      ++cursor;
      tokenType = 4;
    } else if ('*' == ch) {
      ++cursor;
      tokenType = 9;
    } else if ('&' == ch) {
      // A single & or | is an ordinary operator (5). A doubled one is a logical operator (6).
      if ('&' == chars[++cursor]) {
        ++cursor;
        tokenType = 6;
      } else {
        tokenType = 5;
      }
    } else if ('|' == ch) {
      if ('|' == chars[++cursor]) {
        ++cursor;
        tokenType = 6;
      } else {
        tokenType = 5;
      }
    } else if ('?' == ch) {
      ++cursor;
      tokenType = 45;
      hasParameter = true;
    } else if ('+' == ch || '-' == ch || '*' == ch || '/' == ch || '%' == ch || '^' == ch) {
      cursor++;
      tokenType = 5;
    } else if ('~' == ch || '!' == ch) {
      cursor++;
      tokenType = 8;
    } else if ('=' == ch) {
      cursor++;
      tokenType = 7;
    } else if ('>' == ch) {
      if ('=' == chars[++cursor]) {
        ++cursor;
      }
      tokenType = 7;
    } else if ('<' == ch) {
      ch = chars[++cursor];
      if ('=' == ch) {
        if ('>' == chars[++cursor]) {
          ++cursor;
        }
      } else if ('>' == ch) {
        ++cursor;
      }
      tokenType = 7;
    } else if (',' == ch) {
      ++cursor;
      tokenType = 1;
    } else if ('\'' == ch) {
      // An unterminated literal stays type 50, and the rest of the query is copied as one token.
      tokenType = 50;
      while (++cursor < length) {
        // a backslash escapes the next character, and a doubled quote is an escaped quote
        if ('\\' == chars[cursor] && cursor + 1 < length) {
          ++cursor;
        } else if ('\'' == chars[cursor]) {
          if (cursor + 1 < length && '\'' == chars[cursor + 1]) {
            ++cursor;
          } else {
            tokenType = 46;
            ++cursor;
            break;
          }
        }
      }
    } else if ('"' == ch) {
      tokenType = 50;
      while (++cursor < length) {
        if ('\\' == chars[cursor] && cursor + 1 < length) {
          ++cursor;
        } else if ('"' == chars[cursor]) {
          tokenType = 47;
          ++cursor;
          break;
        }
      }
    } else if ('`' == ch) {
      // A backtick-quoted name counts as an identifier (45). If the closing backtick is missing,
      // the break to gap leaves type 50 with the text read so far.
      tokenType = 50;
      do {
        if (length == ++cursor) {
          break gap;
        }
      } while ('`' != chars[cursor]);
      tokenType = 45;
      ++cursor;
    } else if ('{' == ch) {
      // A {...} escape may nest. Quotes inside it are skipped, so a brace inside a string literal
      // does not change the depth.
      tokenType = 50;
      int depth = 1;
      do {
        ch = chars[++cursor];
        if ('}' == ch) {
          ++cursor;
          if (0 == --depth) {
            tokenType = 48;
            break;
          }
        } else if ('{' == ch) {
          ++depth;
        } else if ('\'' == ch) {
          while (length > ++cursor && '\'' != chars[cursor]) {
          }
        }
      } while (length != cursor);
    } else if (Character.isDigit(ch)) {
      // The exponent characters and '-' are accepted, so 1e-5 is read as one token. 3-2 is also
      // read as one number token.
      begin = cursor;
      while (++cursor < length) {
        ch = chars[cursor];
        if (!Character.isDigit(ch) && '.' != ch && 'e' != ch && 'E' != ch && '-' != ch) {
          break;
        }
      }
      tokenType = 49;
    } else if (Character.isLetter(ch)) {
      begin = cursor;
      char bracket = 0;
      // plain stays true only for words made of letters. Names containing digits, underscores or [
      // ] subscripts are never looked up as keywords.
      boolean plain = true;
      while (++cursor < length) {
        ch = chars[cursor];
        if (length == cursor) {
          break;
        }
        if (Character.isLetter(ch)) {
          continue;
        }
        if ('_' == ch || Character.isDigit(ch)) {
          plain = false;
          continue;
        }
        // a subscript such as col[0] belongs to the identifier
        if ('[' == ch) {
          // Subscripts may nest, for example a[b[0]]. The scan ends on the matching ']'.
          bracket = chars[++cursor];
          plain = false;
          int nesting = 1;
          while (true) {
            if ('[' == bracket) {
              ++nesting;
            } else if (']' == bracket) {
              --nesting;
            }
            if (0 == nesting) {
              break;
            }
            bracket = chars[++cursor];
          }
          continue;
        }
        break;
      }
      if (plain) {
        String word = query.substring(begin, cursor).toUpperCase();
        Integer keyword = KEYWORD_TOKENS.get(word);
        if (null != keyword) {
          tokenType = keyword;
          if (36 == tokenType) {
            // selectSeen turns on the select-list handling in rewrite.
            selectSeen = true;
          }
        }
      }
      // A letter word that is not a keyword becomes an identifier.
      if (50 == tokenType) {
        tokenType = 45;
      }
    } else {
      tokenType = 50;
      ++cursor;
    }

    // Copy the token to the output and record where it lies there
    tokenStart = output.length();
    output.append(chars, begin, cursor - begin);
    tokenEnd = output.length();
    openLiteral |= 50 == tokenType && ('\'' == chars[begin] || '"' == chars[begin]);

    // WHERE, HAVING, AND and OR start a new condition
    if (33 == tokenType || 37 == tokenType ||
        15 == tokenType || 13 == tokenType) {
      // conditionEnd marks where the tested expression of a BETWEEN starts in the output.
      // Parameters are tracked per condition, so a condition that contains ? is not expanded.
      conditionEnd = tokenEnd;
      hasParameter = false;
    }

    pos = cursor;
  }

  /**
   * Advances through the SQL written by the application if the first token of the result
   * matches.
   *
   * @param type the expected token
   * @return true if the token was consumed
   */
  private final boolean acceptToken(int type) {
    // The current token is already in the output. Accepting a token only reads the next one.
    if (tokenType == type) {
      nextToken();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Advances through the SQL written by the application if the next result token matches.
   *
   * @param type the expected token
   * @return true if the token was consumed
   */
  private final boolean matchToken(int type) {
    return acceptToken(type);
  }

  /**
   * Appends a copy of the last table name after it, as the alias of a table that has none.
   */
  private final void appendTableAlias() {
    // Example: for "FROM t", rangeStart..rangeEnd covers "t". The text " t" is inserted after it,
    // so gap is 2 and conditionEnd and insertPoint move by 2 when they are set.
    int gap = rangeEnd - rangeStart;
    if (0 < gap) {
      gap++;
      output.insert(rangeEnd, ' ');
      output.insert(rangeEnd + 1, output.subSequence(rangeStart, rangeEnd));
      if (0 < conditionEnd) {
        conditionEnd += gap;
      }
      if (0 < insertPoint) {
        insertPoint += gap;
      }
    }
  }

  /**
   * Replaces the single or double quotes around an identifier with backticks.
   *
   * @param start - the index of the first character in the identifier
   * @param end   - the index just past the last character in the identifier
   */
  private final void quoteIdentifier(int start, int end) {
    char first = output.charAt(start);
    // A name that already has backticks is left unchanged.
    if ('`' == first) {
      return;
    }
    // The quote characters are replaced in place, so the length and the recorded offsets do not
    // change.
    if ('"' == first || '\'' == first) {
      output.setCharAt(start, '`');
      output.setCharAt(end - 1, '`');
    }
  }

  /**
   * Completes "x BETWEEN a AND b" as "x &gt;= a AND x &lt;= b": at the AND, the tested
   * expression is copied from the output and followed by &lt;=.
   *
   * @return false if the input ends before the AND
   */
  private final boolean completeComparison() {
    // Example: "WHERE x BETWEEN 1 AND 5" has become "WHERE x >= 1 AND". The text from conditionEnd
    // up to the >= (" x ") is copied after the AND, then <= is appended, giving "WHERE x >= 1 AND
    // x <= 5".
    int end = conditionEnd;
    int limit = insertPoint + 1;
    while (true) {
      if (45 == tokenType) {
        parseTableRef(false);
      } else if (-1 == tokenType) {
        // The input ended before the AND, so the output is left with only the >= half.
        return false;
      } else if (15 == tokenType) {
        appendTested(end, limit);
        output.append("<=");
        return true;
      } else {
        nextToken();
      }
    }
  }

  /**
   * Appends a copy of the tested expression, output[start, limit). A '(' in it that is not
   * closed before limit groups the condition, as in "WHERE (x BETWEEN 1 AND 5)": the copy starts
   * after it, with a space in its place.
   */
  private final void appendTested(int start, int limit) {
    for (int i = limit, depth = 0; i > start; ) {
      char c = output.charAt(--i);
      if (')' == c) {
        ++depth;
      } else if ('(' == c && 0 == depth--) {
        output.append(' ');
        start = i + 1;
        break;
      }
    }
    output.append(output.subSequence(start, limit));
  }

  /**
   * Transforms "a NOT BETWEEN x AND y" to "NOT( a &gt;= x AND a &lt;= y)".
   *
   * @return true on success.
   */
  private final boolean wrapInNot() {
    int end = conditionEnd;
    int notEnd = notPos;
    int depth = 0;
    // The method deletes "NOT " (4 characters) and inserts " NOT(" (5 characters) before the
    // tested expression. The saved offsets are moved by 5 because they lie after the insertion
    // point.
    output.delete(notPos, notPos + 4);
    output.insert(conditionEnd, " NOT(");
    end += 5;
    notEnd += 5;

    while (true) {
      if (45 == tokenType) {
        parseTableRef(false);
      } else if (-1 == tokenType) {
        return false;
      } else if (2 == tokenType) {
        ++depth;
        nextToken();
      } else if (3 == tokenType) {
        // A ')' with no matching '(' ends the condition before the AND was reached.
        if (--depth < 0) {
          return false;
        }
        nextToken();
      } else if (15 == tokenType) {
        appendTested(end, notEnd);
        output.append("<=");
        nextToken();
        // the closing parenthesis goes before the next condition or clause
        while (true) {
          if (45 == tokenType) {
            parseTableRef(false);
          } else if (-1 == tokenType) {
            output.append(')');
            return true;
          } else if (2 == tokenType) {
            ++depth;
            nextToken();
          } else if (3 == tokenType) {
            // The ')' that closes an enclosing group also closes the NOT(, so ')' is appended
            // before it is read.
            if (--depth < 0) {
              output.append(')');
              return true;
            }
            nextToken();
          } else if (15 == tokenType ||
                     13 == tokenType ||
                     31 == tokenType ||
                     41 == tokenType ||
                     44 == tokenType ||
                     26 == tokenType ||
                     32 == tokenType ||
                     30 == tokenType) {
            // The ')' goes in front of the clause keyword that was just copied. The keyword itself
            // is still the current token for the caller.
            output.insert(tokenStart, ')');
            // An AND or OR just read has set conditionEnd after itself, and it moved by the ')'.
            if (conditionEnd > tokenStart) {
              conditionEnd++;
            }
            return true;
          } else {
            nextToken();
          }
        }
      } else {
        nextToken();
      }
    }
  }

  /**
   * parse [AS] alias
   */
  private final boolean parseAlias() {
    // AS is optional, but an identifier must follow for this to return true.
    acceptToken(11);
    return matchToken(45);
  }

  /**
   * parse an optional [AS] alias; a quoted alias gets backticks
   *
   * @return false only if AS is not followed by an alias
   */
  private final boolean parseOptionalAlias() {
    // The offsets are read before the tokens are accepted, so they point at the alias token in the
    // output.
    boolean aliased = acceptToken(11);
    int start = tokenStart;
    int end = tokenEnd;
    if (acceptToken(45)) {
      return true;
    } else if (acceptToken(46) ||
               acceptToken(47)) {
      quoteIdentifier(start, end);
      return true;
    } else if (aliased) {
      return false;
    }
    return true;
  }

  /**
   * table_name := identifier [ "." identifier [ "." ( identifier | "*" ) ] ]
   * <p>
   * With stripQualifiers the first part of a three-part name is removed. If withAlias is true,
   * an optional alias is parsed as well.
   */
  private final boolean parseTableRef(boolean withAlias) {
    int start = tokenStart;
    if (!matchToken(45)) {
      return false;
    }
    int end = tokenEnd;
    if (acceptToken(4)) {
      if (!matchToken(45)) {
        return false;
      }
      if (acceptToken(4)) {
        if (!matchToken(45) &&
            !matchToken(9)) {
          return false;
        }
        // Only a three-part name is stripped. The text from start up to the end of its first part
        // is replaced by one space, so db.s.t becomes " s.t".
        if (stripQualifiers) {
          removeRange(start, end);
        }
      }
    }
    // withAlias is true only for a select-list item, so a column reference there may have an
    // alias.
    if (withAlias) {
      parseOptionalAlias();
    }
    return true;
  }

  /**
   * Parses a possibly qualified table name.
   *
   * @return true if a table name was parsed
   */
  private final boolean parseTableName() {
    hasSchema = false;
    // The range is reset to the last part of the name, so appendTableAlias copies "t" and
    // not "s.t".
    rangeStart = tokenStart;
    rangeEnd = tokenEnd;
    if (!matchToken(45)) {
      return false;
    }
    if (acceptToken(4)) {
      rangeStart = tokenStart;
      rangeEnd = tokenEnd;
      if (!matchToken(45)) {
        return false;
      }
      hasSchema = true;
    }
    return true;
  }

  /**
   * Rewrites a parenthesized subquery.
   *
   * @return true if the parentheses held a SELECT and were parsed
   */
  private final boolean parseParenthesized() {
    if (matchToken(2)) {
      // depth becomes 1 once the FROM clause is reached; inFrom counts open parentheses
      int depth = 0;
      boolean inSelect = matchToken(36);
      int inFrom = 1;
      int commaCount = 0;
      int commaStart = 0;
      int commaEnd = 0;
      for (; inFrom > 0; ) {
        // --- In the select list: an expression followed by a quoted alias gets backticks
        if (inSelect && 0 == depth) {
          if (45 == tokenType) {
            ++commaCount;
            commaStart = tokenStart;
            commaEnd = tokenEnd;
            parseTableRef(true);
          } else if (49 == tokenType ||
                     46 == tokenType ||
                     47 == tokenType ||
                     48 == tokenType) {
            ++commaCount;
            commaStart = tokenStart;
            commaEnd = tokenEnd;
            nextToken();
          } else if (5 == tokenType ||
                     15 == tokenType) {
            // An operator starts a new term
            commaCount = 0;
            nextToken();
          } else if (11 == tokenType) {
            nextToken();
          } else if (18 == tokenType) {
            depth = 1;
            // A count of 2 means an expression followed by a quoted alias. Only that second token
            // gets backticks.
            if (2 == commaCount) {
              quoteIdentifier(commaStart, commaEnd);
            }
            commaCount = 0;
            // Parse the from clause (recursive)
            parseFrom();
          } else if (1 == tokenType) {
            if (2 == commaCount) {
              quoteIdentifier(commaStart, commaEnd);
            }
            commaCount = 0;
            nextToken();
          } else if (-1 == tokenType) {
            return false;
          } else {
            nextToken();
          }
        } else {
          // --- After the select list (or no select seen)
          if (45 == tokenType) {
            parseTableRef(0 == depth);
          } else if (30 == tokenType) {
            nextToken();
            // UNION ALL SELECT starts another select list
            if (matchToken(16)) {
              if (matchToken(36)) {
                depth = 0;
              }
            }
          } else if (18 == tokenType) {
            depth = 1;
            // Parse any join conditions or embedded from clause
            parseFrom();
          } else if (42 == tokenType && 0 != depth && !hasParameter &&
                     expandBetween) {
            // replace BETWEEN with >=
            output.setLength(output.length() - 7);
            tokenStart = output.length();
            // As on the top-level path, the copied expression ends one character before the >=.
            insertPoint = tokenStart - 1;
            output.append(">=");
            tokenEnd = tokenStart + 2;
            if (negated) {
              if (!wrapInNot()) {
                return false;
              }
              // wrapInNot stops on a ')' or a clause keyword that it has not consumed. That token
              // must still be counted against inFrom.
              if (3 == tokenType) {
                if (0 == --inFrom) {
                  break;
                }
              } else if (2 == tokenType) {
                ++inFrom;
              }
              nextToken();
            } else {
              if (!completeComparison()) {
                return false;
              }
            }
          } else if (-1 == tokenType) {
            return false;
          } else {
            if (3 == tokenType) {
              if (0 == --inFrom) {
                break;
              }
            } else if (2 == tokenType) {
              ++inFrom;
            }
            nextToken();
          }
        }
      }
      // This consumes the closing ')' of the subquery.
      nextToken();
      return inSelect;
    }
    return false;
  }

  /**
   * <from_item> := table_name [ alias ] | parse_paren ["AS"] <alias>
   */
  private final boolean parseFromItem() {
    if (parseTableName()) {
      // A table with no alias gets its own last name part as its alias.
      if (!parseAlias()) {
        appendTableAlias();
      }
      return true;
    }
    // A subquery must be followed by an alias, either directly or after AS.
    if (parseParenthesized()) {
      return parseAlias();
    }
    return false;
  }

  /**
   * A <from_source> is either a <from_item> or a nested FROM clause.
   */
  private final boolean parseSource() {
    if (parseFromItem()) {
      return true;
    }
    // A nested FROM clause is accepted in place of a from item.
    return parseFrom();
  }

  /**
   * Parses a FROM clause and turns its comma separated list into joins.
   * <p>
   * <from_clause> := FROM <from_source> { ',' <from_item> }
   */
  private final boolean parseFrom() {

    if (!matchToken(18)) {
      return false;
    }

    if (!parseSource()) {
      return false;
    }

    // [ FROM ta, tb, tc ] becomes [ FROM ta JOIN tb JOIN tc ]
    while (1 == tokenType) {
      // The comma must be rewritten before acceptToken reads past it, while it is still the end of
      // the output.
      replaceWithJoin();
      acceptToken(1);
      if (!parseFromItem()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Prepares this SQL rewriter to process another statement.
   */
  final void reset() {
    negated = false;
    openLiteral = false;
    selectSeen = false;
    hasParameter = false;
    pos = 0;
    tokenType = 0;
    tokenStart = 0;
    tokenEnd = 0;
    rangeStart = 0;
    rangeEnd = 0;
    notPos = 0;
    conditionEnd = 0;
    insertPoint = 0;
  }

  /**
   * Rewrites INSERT INTO t VALUES (...) as
   * INSERT INTO TABLE t SELECT ... FROM (SELECT COUNT(*) FROM t) tempalias.
   */
  private final String rewriteInsertCount() {
    // Example: with schema s, "INSERT INTO t VALUES (1,2)" becomes "INSERT INTO TABLE s.t SELECT
    // 1,2 FROM (SELECT COUNT(*) FROM s.t) tempalias".
    nextToken();
    if (matchToken(20)) {
      int start = tokenStart;
      if (parseTableName()) {
        // No edits have been made yet, so output offsets equal query offsets. The span runs from
        // the table name up to VALUES and includes the space before VALUES.
        int length = tokenStart - start;
        if (matchToken(40)) {
          if (2 == tokenType) {
            // The body starts after '(' and stops before the last character of the query, which
            // rewrite has already checked is ')'.
            int bodyStart = tokenStart + 1;
            int bodyLength = query.length() - bodyStart - 1;
            // Several rows, (...), (...), are sent as written.
            for (int depth = 1; 0 < depth && -1 != tokenType;
                 depth += (2 == tokenType) ? 1 : (3 == tokenType) ? -1 : 0) {
              nextToken();
            }
            nextToken();
            if (-1 != tokenType) {
              return query;
            }
            output.replace(0, output.length(), "INSERT INTO TABLE ");
            // A name that has its own schema is kept as written. Otherwise the default schema is
            // put in front of it.
            if (!hasSchema) {
              output.append(schema);
              output.append('.');
            }
            output.append(chars, start, length);
            output.append(" SELECT ");
            output.append(chars, bodyStart, bodyLength);
            output.append(" FROM (SELECT COUNT(*) FROM ");
            if (!hasSchema) {
              output.append(schema);
              output.append('.');
            }
            output.append(chars, start, length);
            output.append(") tempalias");
            return output.toString();
          }
        }
      }
    }
    // Any other form of INSERT is returned without changes.
    return query;
  }

  /**
   * Rewrites a SELECT statement or an INSERT ... VALUES (...) statement.
   *
   * @param sql           the statement
   * @param defaultSchema schema put before unqualified table names in INSERT rewrites
   * @return the rewritten SQL, the statement itself if disabled, or the trimmed statement if it
   *         is not rewritten
   */
  public String rewrite(String sql, String defaultSchema) {
    if (!enabled) {
      return sql;
    }

    // Every later offset is relative to the trimmed text, not to the sql string that was passed
    // in.
    String trimmed = sql.trim();

    schema = defaultSchema;
    reset();
    query = trimmed;
    int length = trimmed.length();
    // The output buffer gets 25% extra room for the growth caused by rewriting. For example, 100
    // characters reserve 125.
    int count = length + (length >> 2);

    // The buffer is reused between calls when it is large enough.
    if (null != output && output.capacity() >= count) {
      output.setLength(0);
    } else {
      output = new StringBuilder(count);
    }

    if (0 != StringUtil.getOffset(trimmed)) {
      chars = trimmed.toCharArray();
    } else {
      chars = StringUtil.getChars(trimmed);
    }

    // set the tokenType based on the first token (note: advances position past the token)
    nextToken();

    // INSERT ... VALUES (...) statements get their own rewrite
    if (39 == tokenType && ')' ==
                                                         chars[query.length() - 1]) {
      return rewriteInsertCount();
    }

    // Statements that are neither SELECT nor that INSERT form are returned trimmed and not
    // rewritten.
    if (36 != tokenType) {
      return trimmed;
    }
    nextToken();

    int inSelect = 0;
    int commaCount = 0;
    int commaStart = 0;
    int commaEnd = 0;

    while (-1 != tokenType) {
      // --- In the select list: an expression followed by a quoted alias gets backticks
      if (selectSeen && 0 == inSelect) {
        if (45 == tokenType) {
          ++commaCount;
          commaStart = tokenStart;
          commaEnd = tokenEnd;
          parseTableRef(true);
        } else if (46 == tokenType ||
                   47 == tokenType) {
          ++commaCount;
          commaStart = tokenStart;
          commaEnd = tokenEnd;
          nextToken();
        } else if (49 == tokenType ||
                   48 == tokenType || 3 == tokenType) {
          // A literal number, escape or closing parenthesis always starts a new count at 1, so a
          // quoted alias after it brings the count to 2.
          commaCount = 1;
          commaStart = tokenStart;
          commaEnd = tokenEnd;
          nextToken();
        } else if (5 == tokenType ||
                   15 == tokenType || 2 == tokenType) {
          // An operator or an opening parenthesis starts a new term
          commaCount = 0;
          nextToken();
        } else if (11 == tokenType) {
          nextToken();
        } else if (18 == tokenType) {
          inSelect = 1;
          if (2 == commaCount) {
            quoteIdentifier(commaStart, commaEnd);
          }
          commaCount = 0;
          // Parse the from clause (recursive)
          parseFrom();
        } else if (1 == tokenType) {
          if (2 == commaCount) {
            quoteIdentifier(commaStart, commaEnd);
          }
          commaCount = 0;
          nextToken();
        } else {
          nextToken();
        }
      } else {
        // --- After the select list (or no select seen yet)

        if (45 == tokenType) {
          parseTableRef(false);
        } else if (18 == tokenType) {
          // After FROM, the select-list handling no longer applies, and BETWEEN may now be
          // expanded.
          inSelect = 1;
          // [ FROM ta, tb, tc ] becomes [ FROM ta JOIN tb JOIN tc ]
          parseFrom();
        } else if (21 == tokenType) {
          // An explicit JOIN item without an alias also gets its table name as the alias.
          acceptToken(21);
          parseFromItem();
        } else if (42 == tokenType && 0 != inSelect && !hasParameter &&
                   expandBetween) {
          // replace BETWEEN with >=
          output.setLength(output.length() - 7);
          tokenStart = output.length();
          // The copied expression ends one character before the >=, at the space that came before
          // BETWEEN.
          insertPoint = tokenStart - 1;
          output.append(">=");
          tokenEnd = tokenStart + 2;
          if (negated) {
            if (!wrapInNot()) {
              output.toString();
            }
          } else if (!completeComparison()) {
            output.toString();
          }
        } else {
          nextToken();
        }
      }
    }
    // A literal without its closing quote leaves the statement as it was written.
    return openLiteral ? trimmed : output.toString();
  }

  /**
   * true if a literal was left without its closing quote
   */
  boolean openLiteral;
  /**
   * true if a ? parameter was read since the last WHERE, HAVING, AND or OR
   */
  boolean hasParameter;
  /**
   * true if the token before the current one was NOT
   */
  boolean negated;
  /**
   * true after a select token has been processed
   */
  boolean selectSeen;
  /**
   * The output offset where the current token starts
   */
  int tokenStart;
  /**
   * The output offset just past the current token
   */
  int tokenEnd;
  /**
   * The location of the NOT operator in the output
   */
  int notPos;
  /**
   * The next character to be processed.
   */
  int pos;
  /**
   * The code of the current token: -1 end of input, 1 comma, 2 '(', 3 ')', 4 '.', 5 operator,
   * 6 &amp;&amp; or ||, 7 comparison, 8 ! or ~, 9 '*', 10 to 44 keywords (see KEYWORD_TOKENS),
   * 45 identifier or ?, 46 '...' literal, 47 "..." literal, 48 {...} escape, 49 number,
   * 50 anything else.
   */
  int tokenType;
  /**
   * The output offset where the last parsed table name starts
   */
  int rangeStart;
  /**
   * The output offset just past the last parsed table name
   */
  int rangeEnd;
  /**
   * The output offset just past the last WHERE, HAVING, AND or OR keyword
   */
  int conditionEnd;
  /**
   * The output offset at the >= written in place of BETWEEN, or 0 if none
   */
  int insertPoint;
  /**
   * true if statements are rewritten at all
   */
  boolean enabled;
  /**
   * true if the first part of three-part names is removed
   */
  boolean stripQualifiers;
  /**
   * true if the last parsed table name was qualified
   */
  boolean hasSchema;
  /**
   * true if BETWEEN is expanded into two comparisons
   */
  boolean expandBetween;
  /**
   * the schema put before unqualified table names
   */
  String schema;
  /**
   * the query being rewritten
   */
  String query;
  /**
   * the query in a character array
   */
  char[] chars;
  /**
   * the rewritten query
   */
  StringBuilder output;
  /**
   * token codes of the keywords
   */
  private static HashMap<String, Integer> KEYWORD_TOKENS = new HashMap<>();
  /**
   * Database connection (implementation) associated with this statement.
   */
  HiveImplConnection connection;

  static {
    // Codes 10 to 44 follow the tokenType table. Lookups use upper case, so keywords match in any
    // case.
    KEYWORD_TOKENS.put("ON", 10);
    KEYWORD_TOKENS.put("AS", 11);
    KEYWORD_TOKENS.put("BY", 12);
    KEYWORD_TOKENS.put("OR", 13);
    KEYWORD_TOKENS.put("IS", 14);
    KEYWORD_TOKENS.put("AND", 15);
    KEYWORD_TOKENS.put("ALL", 16);
    KEYWORD_TOKENS.put("NOT", 17);
    KEYWORD_TOKENS.put("FROM", 18);
    KEYWORD_TOKENS.put("FULL", 19);
    KEYWORD_TOKENS.put("INTO", 20);
    KEYWORD_TOKENS.put("JOIN", 21);
    KEYWORD_TOKENS.put("LEFT", 22);
    KEYWORD_TOKENS.put("LIKE", 23);
    KEYWORD_TOKENS.put("NULL", 24);
    KEYWORD_TOKENS.put("SEMI", 25);
    KEYWORD_TOKENS.put("SORT", 26);
    KEYWORD_TOKENS.put("RIGHT", 27);
    KEYWORD_TOKENS.put("OUTER", 28);
    KEYWORD_TOKENS.put("CROSS", 29);
    KEYWORD_TOKENS.put("UNION", 30);
    KEYWORD_TOKENS.put("GROUP", 31);
    KEYWORD_TOKENS.put("LIMIT", 32);
    KEYWORD_TOKENS.put("WHERE", 33);
    KEYWORD_TOKENS.put("TABLE", 34);
    KEYWORD_TOKENS.put("INNER", 35);
    KEYWORD_TOKENS.put("SELECT", 36);
    KEYWORD_TOKENS.put("HAVING", 37);
    KEYWORD_TOKENS.put("CREATE", 38);
    KEYWORD_TOKENS.put("INSERT", 39);
    KEYWORD_TOKENS.put("VALUES", 40);
    KEYWORD_TOKENS.put("CLUSTER", 41);
    KEYWORD_TOKENS.put("BETWEEN", 42);
    KEYWORD_TOKENS.put("DISTINCT", 43);
    KEYWORD_TOKENS.put("DISTRIBUTE", 44);
  }
}
