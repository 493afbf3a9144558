/*
 * Runs SQL text through an executor and tracks what kind of result each statement yields. prepare
 * classifies the statement by its first keyword and stores the text. When parameters are pending,
 * execute first splices the bound values of the first batch into the text as literals. It then
 * trims the text, drops one trailing semicolon and sends it; for result-returning statements that
 * have no column list yet, it asks the executor for result metadata. A "use <schema>" statement
 * updates the connection's current schema after it runs. Result sets made here are registered as
 * the connection's open result set and read rows through the same executor and column list.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;

import gartetec.jdbc.hive.network.NetworkConnection;
import gartetec.jdbc.hivebase.ColumnList;
import gartetec.jdbc.hivebase.StatementHolder;
import gartetec.jdbc.hivebase.BindParameter;
import gartetec.jdbc.hivebase.ErrorFactory;
import gartetec.jdbc.hivebase.MetaDataResultSet;
import gartetec.jdbc.hivebase.RowBatch;
import gartetec.jdbc.hivebase.ResultHandle;
import gartetec.jdbc.hivebase.StatementRequest;
import gartetec.hiveutil.CharUtil;
import gartetec.hiveutil.StatementInfo;

public class HiveStatement extends StatementHolder {
  private static String footprint = "$Revision: #13 $";
  
  /**
   * Handed to each metadata result set's initialize as its connection.
   */
  public NetworkConnection networkConnection;
  public String queryText;
  /**
   * Column list of the current result, which result sets read as their rows.
   */
  public ColumnList resultSet;
  byte[] buffer;
  /**
   * 2 for result-returning statements, 3 for others, and 1 after consumeStatementType has read it.
   */
  public int statementType;
  /**
   * Copy of the type set by prepare, restored before a parameterized execute because
   * consumeStatementType overwrites statementType.
   */
  int savedStatementType;
  /**
   * Set by setParametersPending and addBatch; nothing here clears it, so once set every later
   * execute substitutes parameters.
   */
  boolean hasParameters;
  SQLException pendingError;
  /**
   * Sends SQL and fetches metadata and rows; it must be set through setExecutor before execute or
   * any result set is used.
   */
  public AbstractHiveStatement executor;
  protected ErrorFactory errorFactory;

  protected HiveStatement(NetworkConnection conn, int resultSetType,
      int resultSetConcurrency, ErrorFactory errorFactory) {
    networkConnection = conn;
    buffer = new byte[32];
    this.errorFactory = errorFactory;

  }

  public void setExecutor(AbstractHiveStatement executor) {
    this.executor = executor;
  }

  @Override
  public void execute() throws SQLException {
    boolean fastSchema = false;
    String newSchema = null;
    pendingError = null;
    // Parameters are substituted before trimming, so the semicolon and use checks see the final
    // text.
    if (hasParameters) {
      statementType = savedStatementType;
      substituteParameters();
    }

    queryText = queryText.trim();
    
    // Only one trailing semicolon is removed, and the text is trimmed again, so "select 1 ;"
    // becomes "select 1".
    String s1 = queryText;
    if (s1.length() > 0 && (';' == s1.charAt(s1.length()-1))) {
      queryText = queryText.substring(0, queryText.length()-1).trim();
    }

    // Detect a "use <schema>" statement so the connection can keep track of
    // the current schema.
    if (queryText.length() > 4 &&
        ( 'U' == queryText.charAt(0) || 'u' == queryText.charAt(0) ) &&
        ( 'S' == queryText.charAt(1) || 's' == queryText.charAt(1) ) &&
        ( 'E' == queryText.charAt(2) || 'e' == queryText.charAt(2) ) &&
        Character.isWhitespace(queryText.charAt(3))) {
      fastSchema = true;
      // The schema is the text after the fourth character, trimmed, so "USE  sales" gives "sales".
      newSchema = queryText.substring(4).trim();
    }
    
    // If executeStatement throws, the schema is left unchanged because it is stored only
    // afterwards.
    executor.executeStatement(queryText);

    // Queries that have no result metadata yet fetch it here.
    if ((2 == statementType) && (resultSet == null)) {
      executor.fetchResultMetadata();
    } else {
      // The schema is recorded only on this branch, so a use statement typed 2 with no column list
      // yet fetches metadata instead of updating the schema.
      if (fastSchema) {
        ((HiveImplConnection) connection).currentSchema = newSchema;
      }
    }
  }

  @Override
  public int consumeStatementType() throws SQLException {
    // Reading the type resets it to 1, so a second call returns 1 until prepare or a parameterized
    // execute sets it again.
    int s = statementType;
    statementType = 1;
    return s;
  }

  @Override
  public ResultHandle getResultMetadata(ResultHandle continuationCookie)
      throws SQLException {
    // Metadata is probed only when no column list is held and no continuation cookie is given;
    // otherwise the current list is returned as is.
    if (null == resultSet && null == continuationCookie) {
      // Attempt to get the ResultSet metadata
      int columnCount = parsedSql.getParameterCount();
      // Each parameter marker is bound to the literal null so the text can run before values are
      // known; substituteParameters rebinds them later.
      for (int i = 0; i < columnCount; i++) {
        parsedSql.setParameter(i, "null");
      }
      String s = parsedSql.getSql();
      // Wrap the query so that it returns no rows but still describes its columns.
      String querySubset = "select * from (" + s + " limit 1) T_aLiAs347 where 0 = 1";
      pendingError = null;
      executor.executeStatement(querySubset);
      executor.fetchResultMetadata();
    }
    return resultSet;
  }

  @Override
  public MetaDataResultSet createResultSet() throws SQLException {
    return new HiveMetaResultSet(this);
  }

  @Override
  public int getUpdateCount() throws SQLException {
    return -1;
  }

  @Override
  public int getAutoKeysMode(String autoKeysAllowed) {
    return 4;
  }

  @Override
  public void beforeExecute() throws SQLException {
    
  }

  @Override
  public boolean hasMoreResults() {
    return false;
  }

  @Override
  public void afterExecute() throws SQLException {
  }

  @Override
  public void processCancelResponse() throws SQLException {
    System.out.println("Executing stmt.processCancelResponse()");
    executor.finishCancel();
  }

  @Override
  public ResultHandle getNextResult() throws SQLException {
    return null;
  }

  @Override
  public boolean supportsBatch() {
    return false;
  }

  @Override
  public boolean supportsMultipleResults() {
    return false;
  }

  @Override
  public boolean acceptsInfo(StatementInfo info) {
    return false;
  }

  @Override
  public MetaDataResultSet openResultSet(int requestType) throws SQLException {
    // The request type is not consulted; a new result set over this statement becomes the
    // connection's open result set.
    HiveMetaResultSet resultSet = (HiveMetaResultSet) createResultSet();

    ((HiveImplConnection) connection).openResultSet = resultSet;
    return resultSet;
  }

  @Override
  public void setParametersPending() throws SQLException {
    hasParameters = true;
  }

  @Override
  public void addBatch(RowBatch batch) throws SQLException {
    // The batch itself is not stored here; only the pending flag is set, and substituteParameters
    // later reads batch 0 from batches.
    setParametersPending();
  }

  @Override
  public void prepare(StatementRequest cmd) throws SQLException {
    // determine the statement type for execution semantics
    if (cmd.getAutoGeneratedKeys() == java.sql.Statement.RETURN_GENERATED_KEYS) {
      // A statement asking for generated keys is treated as result-returning whatever its keyword.
      statementType = 2;
    } else {
      // compare to known keywords to determine if it is a query
      String s1 = cmd.getFirstKeyword();
      char[] s = CharUtil.getChars(s1);
      if ((4 == s1.length())
          && (('S' == s[0]) || ('s' == s[0]))
          && (('H' == s[1]) || ('h' == s[1])) 
          && (('O' == s[2]) || ('o' == s[2])) 
          && (('W' == s[3]) || ('w' == s[3]))) {
        statementType = 2;
      } else if ((8 == s1.length()) 
          && (('D' == s[0]) || ('d' == s[0])) 
          && (('E' == s[1]) || ('e' == s[1])) 
          && (('S' == s[2]) || ('s' == s[2]))
          && (('C' == s[3]) || ('c' == s[3])) 
          && (('R' == s[4]) || ('r' == s[4])) 
          && (('I' == s[5]) || ('i' == s[5]))
          && (('B' == s[6]) || ('b' == s[6])) 
          && (('E' == s[7]) || ('e' == s[7]))) {
        statementType = 2;
      } else if ((3 == s1.length()) 
          && (('S' == s[0]) || ('s' == s[0]))
          && (('E' == s[1]) || ('e' == s[1])) 
          && (('T' == s[2]) || ('t' == s[2]))) {
        statementType = 2;
      } else {
        statementType = 3;
      }
    }
    savedStatementType = this.statementType;
    // Clearing the column list makes the next execute fetch fresh metadata for a result-returning
    // statement.
    resultSet = null;
    queryText = cmd.getSql();
    super.prepare(cmd);
  }

  /**
   * Wires a result set to this statement: it becomes the connection's open result set and reads
   * from the executor and the current column list, with the same 1024-row default when fetchSize
   * is zero or less.
   */
  @Override
  public void attachResultSet(MetaDataResultSet rs) throws SQLException {
    ((HiveImplConnection) connection).openResultSet = (HiveMetaResultSet) rs;
    ((HiveMetaResultSet) rs).batchSize = fetchSize > 0 ? fetchSize : 1024;
    ((HiveMetaResultSet) rs).fetcher = executor;
    ((HiveMetaResultSet) rs).rowSet = resultSet;
  }

  // Wraps the value in single quotes, escaping quotes and backslashes.
  private final String quoteString(String s) {
    boolean escape = true;
    int escCount = 0;
    StringBuilder sb = null;
    int len = s.length();
    char[] b = CharUtil.getChars(s);
    int i = CharUtil.getOffset(s);
    int start = i;
    int j = i + len;

    // Each pass scans from i for the next single quote, double quote or backslash and inserts a
    // backslash before it in sb. escCount counts the opening quote plus the backslashes already
    // inserted, which is how far sb positions run ahead of the source. For ab'c, the quote is
    // found at offset 2 and sb starts as 'ab'c. The backslash then goes at 2+1=3, giving 'ab\'c,
    // and the closing quote makes 'ab\'c'.
    while (escape) {

      escape = false;
      while (i < j) {
        char ch;
        if ((ch = b[i]) == '\'' || ch == '"' || ch == '\\') {
          escape = true;
          break;
        }
        i++;
      }

      if (escape)
        if (i <= j) {
          if (sb == null) {
            sb = new StringBuilder(len + (len >> 2) + 2);
            sb.append('\'');
            sb.append(s);
            escCount++;
          }
          sb.insert(i + escCount - start, '\\');
          escCount++;
          // Stepping past the escaped character keeps the next pass from finding it again.
          i++;
        }
    }

    // With no escape, no builder was made and the result is s in single quotes.
    if (sb == null)
      return '\'' + s + '\'';
    else {
      sb.append('\'');
      return sb.toString();
    }
  }

  // Replaces the parameter markers with literal values from the first batch.
  private final void substituteParameters() throws SQLException {
    String val = null;

    // With no batches or a null first batch, the text keeps its markers; only batch 0 is ever
    // used.
    if (batches == null)
      return;

    RowBatch batch = (RowBatch) batches.getBatch(0);
    if (batch == null)
      return;

    int count = parsedSql.getParameterCount();
    HiveImplConnection cx = (HiveImplConnection) connection;

    // Batch parameters are numbered from 1 while parsedSql markers are numbered from 0, hence the
    // x - 1 below.
    for (int x = 1; x <= count; x++) {
      BindParameter param = batch.getParameter(x, 1);
      // A null character-type parameter is sent as a quoted backslash-N literal when the server
      // protocol version is 2 and isHadaptServer is false; any other null becomes the keyword
      // null.
      if (param.isNull())
        if (2 == cx.serverProtocolVersion
            && !cx.isHadaptServer
            && (param.sqlType == java.sql.Types.CHAR 
            || param.sqlType == java.sql.Types.VARCHAR 
            || param.sqlType == java.sql.Types.LONGVARCHAR))
          val = "'\\\\N'";
        else
          val = "null";
      else if (param.getValue().getValueType() == 10) {
        // A value whose type code is 10 is quoted from its raw text without looking at sqlType.
        val = quoteString(param.getValue().getText());
      } else {
        switch (param.sqlType) {
        case java.sql.Types.BINARY:
        case java.sql.Types.VARBINARY:
        case java.sql.Types.LONGVARBINARY:
          // Binary values go in as their quoted string form, cast to binary.
          val = "cast(" + quoteString(param.getString(Integer.MAX_VALUE, errorFactory)) + " as binary)";
          break;

        case java.sql.Types.BIT:
        case java.sql.Types.BOOLEAN:
          val = param.getBoolean(errorFactory) ? "true" : "false";
          break;

        case java.sql.Types.BIGINT:
          val = param.getLong(errorFactory) + "";
          break;

        case java.sql.Types.VARCHAR:
        case java.sql.Types.CHAR:
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.NVARCHAR:
        case java.sql.Types.NCHAR:
        case java.sql.Types.LONGNVARCHAR:
        case java.sql.Types.SQLXML:
          val = quoteString(param.getString(Integer.MAX_VALUE, errorFactory));
          break;

        case java.sql.Types.DATE:
          // Dates and times are quoted from toString; TIME also goes through getTimestamp, so it
          // is sent in the same form as a timestamp.
          val = "'" + param.getDate(errorFactory).toString() + "'";
          break;

        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:
          val = "'" + param.getTimestamp(errorFactory).toString() + "'";
          break;

        case java.sql.Types.DECIMAL:
        case java.sql.Types.NUMERIC:
          // With isImpalaServer set, decimals are wrapped as cast(... as decimal); otherwise the
          // plain digits are sent.
          if (cx.isImpalaServer)
            val = "cast(" + param.getBigDecimal(errorFactory).toString() + " as decimal)";
          else
            val = param.getBigDecimal(errorFactory).toString();
          break;

        case java.sql.Types.DOUBLE:
          // With isImpalaServer set, the text form is used and a leading dot gets a zero, so ".5"
          // becomes "0.5" and then "cast('0.5' as double)". Text containing '#' or 'E', such as
          // "1.0E10", is left bare.
          if (cx.isImpalaServer) {
            val = param.getString(-1, errorFactory);
            if (val.charAt(0) == '.') {
              val = '0' + val;
            }
            if (val.indexOf('#') == -1 && val.indexOf('E') == -1)
              val = "cast('" + val + "' as double)";
          } else
            val = param.getDouble(errorFactory) + "";
          break;
          
        case java.sql.Types.FLOAT:
        case java.sql.Types.REAL:
          // Floats get the same leading-zero fix but are cast without quotes, so ".5" gives
          // "cast(0.5 as float)".
          if (cx.isImpalaServer) {
            val = param.getString(-1, errorFactory);
            if (val.charAt(0) == '.') {
              val = '0' + val;
            }
            val = "cast(" + val + " as float)";
          } else
            val = param.getFloat(errorFactory) + "";
          break;
          
        case java.sql.Types.TINYINT:
        case java.sql.Types.SMALLINT:
          val = param.getShort(errorFactory) + "";
          break;

        case java.sql.Types.INTEGER:
          val = param.getInt(errorFactory) + "";
          break;

        default:
          // Any other SQL type is rejected with error 6024, and queryText keeps its earlier value.
          throw errorFactory.createException(6024);
        }
      }
      // A space before a negative number keeps 10-? from becoming the comment 10--3.
      if ('-' == val.charAt(0))
        val = ' ' + val;
      parsedSql.setParameter(x - 1, val);
    }

    // queryText is rebuilt from parsedSql with every marker replaced.
    queryText = parsedSql.getSql();
  }
}
