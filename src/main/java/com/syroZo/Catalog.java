/*
 * Holds one in-memory database: tables and hash indexes live in Hashtables keyed by upper-cased
 * names, next to per-catalog variables such as the processed-row count. SQL text goes through
 * DMLParser. Statement type 0 runs as a query via SQL.select, and type 1 runs as an update via
 * DML.execute, after which the row count is read back from the variables. Function bindings and
 * the storage mode are static, so every catalog shares them. A static initializer fills the
 * function table, builds the shared instance and inserts one record into the table named by
 * messages[12], which getState later reads.
 */
package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A representation of one database
 */
public class Catalog
{
  private static final int MEMORY_MODE = 0;
  private static final int SWAP_MODE = 1;

  // storage mode, either MEMORY_MODE or SWAP_MODE
  private static int mode = MEMORY_MODE;

  /**
   * Set true at the end of the static block even when setting up the state table failed, so it
   * only says that class initialization reached its end.
   */
  static boolean initialized = false;

  // tables, keyed by upper-cased table name
  private Hashtable tables = new Hashtable();

  // hash indexes, keyed by upper-cased index name
  private Hashtable hashIndexes = new Hashtable();

  // variables set on this catalog, such as the processed row count
  private Hashtable variables = new Hashtable();

  // function name to class name bindings
  private static Hashtable functions = new Hashtable();

  private SimpleFuncs simpleFuncs = null;

  private PrimaryFields primaryFields = null;

  private BooleanValue booleanValue = null;

  private SessionState sessionState = null;

  private UserInfo userInfo = null;

  private CatalogWriter writer = null;

  private BufferCache bufferCache = null;

  private BaseCache baseCache = null;

  /**
   * Built when static fields are initialized, then replaced by the fresh Catalog created in the
   * static block.
   */
  static Catalog instance = new Catalog();

  /**
   * Holds 26 texts, indexes 0 to 25, used both as error message parts and as names: 3 is the
   * row-count variable key, 12 the state table name, and 23 to 25 its column names. It must be
   * declared before the static block, because static initializers run in textual order and that
   * block reads messages[12] and messages[23..25].
   */
  private static String[] messages = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

  /**
   * Built-in bindings are stored as they come from xorDecode, without upper-casing. Lookups
   * upper-case the requested name, so a built-in is found only if its stored key is already upper
   * case.
   */
  static
  {
    // built-in function name to class name bindings
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")),
                  xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    functions.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));

    // Any exception in this block is swallowed, which leaves the state table missing or empty;
    // getState then has no record 0 to return.
    try
    {
      // create the state table and insert its single record
      instance = new Catalog();
      // The table fetched on the next line must exist after this statement runs; otherwise
      // getTable returns null and the insert below throws into the catch.
      instance.executeUpdate(xorDecode(toXorChars("")));
      SQLTable stateTable = instance.getTable(messages[12]);

      // The column order (24, 25, 23) pairs one to one with vals[0], vals[1] and vals[2].
      Columns cols = new Columns();
      cols.add(new Column(messages[24]));
      cols.add(new Column(messages[25]));
      cols.add(new Column(messages[23]));

      Object[] vals = new Object[3];
      vals[0] = "";
      vals[1] = xorDecode(toXorChars(""));
      vals[2] = xorDecode(toXorChars(""));

      stateTable.insert(cols, vals);
    }
    catch (Exception ex)
    {
      // failures while setting up the state table are ignored
    }
    initialized = true;

  }

  /**
   * sets a variable with this catalog
   */

  void setVariable(String key, Object obj)
  {
    variables.put(key, obj);
  }

  /**
   * gets a variable with this catalog
   */

  Object getVariable(String key)
  {
    return variables.get(key);
  }

  /**
   * get the state record
   */

  public Record getState() throws Exception
  {
    // Always reads the shared static instance, not this catalog, so every catalog reports the same
    // state record.
    return instance.getTable(messages[12]).getRecord(0);

  }

  /**
   * clear this catalog
   */

  public void clear()
  {
    // Each table and index is cleared before the maps drop their references. Variables are cleared
    // too, so getRowProcessedCount returns -1 until the next update sets it.
    Enumeration en = tables.elements();
    while (en.hasMoreElements())
    {
      SQLTable tmp = (SQLTable)en.nextElement();
      tmp.clear();
    }
    tables.clear();

    en = hashIndexes.elements();
    while (en.hasMoreElements())
    {
      HashIndex tmp = (HashIndex)en.nextElement();
      tmp.clear();
    }
    hashIndexes.clear();
    variables.clear();
  }

  public void setRowProcessedCount(int count)
  {
    // Stored boxed under key messages[3]; getRowProcessedCount unboxes it, and executeUpdate
    // returns that value.
    setVariable(messages[3], new Integer(count));
  }

  public int getRowProcessedCount()
  {
    Object val = getVariable(messages[3]);
    // -1 means no count has been set since creation or since the last clear.
    if (val == null)
      return -1;
    else
      return ((Integer)val).intValue();
  }

  public SQLTable getTable(String tabName)
  {
    // Lookup is case-insensitive because keys are stored upper-cased; an unknown name gives null.
    Object obj = tables.get(tabName.toUpperCase());
    if (obj != null)
      return (SQLTable)obj;
    else
      return null;
  }

  public Vector getTables()
  {
    // Returns the upper-cased keys, not the names as registered, in Hashtable enumeration order.
    Vector result = new Vector();
    Enumeration en = tables.keys();
    while (en.hasMoreElements())
      result.add(en.nextElement());

    return result;
  }

  public void registerTable(SQLTable table, String tabName)
  {
    // A table already registered under the same name in any case is replaced without being
    // cleared. The table itself keeps the original spelling of the name.
    tables.put(tabName.toUpperCase(), table);
    table.setTableName(tabName);
    table.setTableSpace(this);
  }

  public void registerHashIndex(HashIndex hashIndex, String indexName) throws Exception
  {
    // The duplicate check is case-insensitive, so "idx" and "IDX" clash.
    if (getHashIndex(indexName) != null)
      throw new Exception(messages[5] + indexName + messages[6]);

    hashIndexes.put(indexName.toUpperCase(), hashIndex);
  }

  public HashIndex getHashIndex(String indexName)
  {
    Object obj = hashIndexes.get(indexName.toUpperCase());
    if (obj != null)
      return (HashIndex)obj;
    else
      return null;
  }

  public static void registerFunction(String functionName, String className) throws Exception
  {
    // Static: a binding added here is visible to every catalog. A name already bound, in any case,
    // is rejected.
    if (functions.containsKey(functionName.toUpperCase()))
      throw new Exception(
        messages[18] +
        functionName + messages[22]);

    // The class name is cut before the last occurrence of the separator. A missing separator is an
    // error, and the part before it must load through Class.forName before the binding is stored.
    int separatorPos = className.lastIndexOf("");
    if (separatorPos < 0)
      throw new Exception(messages[21] + className + "");

    String functionClassName = className.substring(0, separatorPos);
    try
    {
      Class.forName(functionClassName);
    }
    catch (ClassNotFoundException cnfex)
    {
      throw new Exception(messages[20] + className + messages[17] + functionClassName +
                          messages[19]);
    }

    functions.put(functionName.toUpperCase(), className);
  }

  public void addSQLTableListener(String tableName, SQLTableListener listener) throws Exception
  {
    // Both listener methods throw with messages 8 and 9 when no table has that name, instead of
    // ignoring the call.
    SQLTable table = this.getTable(tableName);
    if (table == null)
      throw new Exception(messages[8] + tableName + messages[9]);

    table.addSQLTableListener(listener);
  }

  public void removeSQLTableListener(String tableName, SQLTableListener listener) throws Exception
  {
    SQLTable table = this.getTable(tableName);
    if (table == null)
      throw new Exception(messages[8] + tableName + messages[9]);

    table.removeSQLTableListener(listener);
  }

  /**
   * drop this table
   */

  public void dropTable(String tableName) throws Exception
  {
    try
    {
      // A missing table is not an error, since removal of an absent key is a no-op. Any exception
      // from clear is replaced by an SQLEngineException that carries only the table name.
      SQLTable table = (SQLTable)tables.get(tableName.toUpperCase());
      if (table != null)
        table.clear();

      tables.remove(tableName.toUpperCase());
    }
    catch (Exception ex)
    {
      throw new SQLEngineException(messages[7] + tableName + "");
    }
  }

  /**
   * for dropping the hash index
   */

  public void dropHashIndex(String hashIndexName) throws Exception
  {
    try
    {
      // Unlike dropTable, the index is removed without being cleared first, and an unknown name
      // passes silently.
      hashIndexes.remove(hashIndexName.toUpperCase());
    }
    catch (Exception ex)
    {
      throw new SQLEngineException(messages[11] + hashIndexName + "");
    }
  }

  /**
   * drop all hashes of this table
   */

  public void dropHashIndexesByTableName(String tableName) throws Exception
  {
    try
    {
      // Names are collected first and removed in a second loop, so the key enumeration is never
      // walked while the Hashtable is changing.
      Vector removeNames = new Vector();
      Enumeration en = hashIndexes.keys();
      while (en.hasMoreElements())
      {
        String hashIndexName = (String)en.nextElement();
        HashIndex hashIndex = (HashIndex)hashIndexes.get(hashIndexName);
        // Matching is case-insensitive. An index whose getTableName returns null throws here, and
        // that exception ends up wrapped in the catch below.
        if (hashIndex.getTableName().equalsIgnoreCase(tableName))
          removeNames.add(hashIndexName);
      }

      for (int i = 0; i < removeNames.size(); i++)
      {
        String hashIndexName = (String)removeNames.get(i);
        hashIndexes.remove(hashIndexName);
      }
    }
    catch (Exception ex)
    {
      throw new SQLEngineException(messages[15] + tableName + "");
    }
  }

  /**
   * execute this query
   */

  public SQLTable executeQuery(SQL sql) throws Exception
  {
    return sql.select(this);
  }

  public SQLTable executeQuery(String sql) throws Exception
  {
    return executeQuery(sql, null);
  }

  public SQLTable executeQuery(String sql, Hashtable bindVariables) throws Exception
  {
    // A null bindVariables means the statement is parsed with no bind values.
    SQL q = prepareQuery(sql, bindVariables);
    return q.select(this);
  }

  public int executeUpdate(DML dml) throws Exception
  {
    dml.execute(this);
    // Returns whatever count is currently stored: -1 if none was ever set, otherwise the value
    // from the last statement that set it.
    return getRowProcessedCount();
  }

  public int executeUpdate(String sql) throws Exception
  {
    return executeUpdate(sql, null);
  }

  public int executeUpdate(String sql, Hashtable bindVariables) throws Exception
  {
    DML dml = prepareUpdate(sql, bindVariables);
    dml.execute(this);
    return getRowProcessedCount();
  }

  /**
   * executes each statement of the script, returns the result of the last query
   */

  public SQLTable execute(String sql) throws Exception
  {
    StringTokenizer st = new StringTokenizer(sql, "");
    SQLTable resultTable = null;
    // An input with no pieces at all is an error, while pieces that are only whitespace are
    // skipped in the loop.
    if (st.countTokens() == 0)
      throw new SQLEngineException(messages[1]);

    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      if (token.trim().length() == 0)
        continue;

      // A piece is skipped as a comment only when messages[0] is non-empty and the trimmed piece
      // starts with it.
      if (messages[0].length() > 0 && token.trim().startsWith(messages[0]) == true)
        continue;

      // Each piece is parsed on its own and without bind variables.
      DMLParser parser = new DMLParser(token);
      parser.parse();
      int stmtType = parser.getStatementType();
      if (stmtType == 0)
      {
        SQL q = parser.getQuery();
        // Each query overwrites resultTable, so only the last query's table is returned; a script
        // made only of updates returns null.
        resultTable = executeQuery(q);
      }
      else if (stmtType == 1)
      {
        DML dml = parser.getUpdate();
        executeUpdate(dml);
      }
      else
        throw new SQLEngineException(messages[2]);
    }

    return resultTable;
  }

  public static SQL prepareQuery(String query) throws Exception
  {
    return prepareQuery(query, null);
  }

  public static SQL prepareQuery(String query, Hashtable bindVariables) throws Exception
  {
    DMLParser parser = new DMLParser(query, bindVariables);
    parser.parse();
    // Rejects text that parses as an update, so callers get an SQL or an exception and never a
    // DML.
    if (parser.getStatementType() == 0)
      return parser.getQuery();
    else
      throw new SQLEngineException(messages[10]);
  }

  public static DML prepareUpdate(String query) throws Exception
  {
    return prepareUpdate(query, null);
  }

  public static DML prepareUpdate(String query, Hashtable bindVariables) throws Exception
  {
    DMLParser parser = new DMLParser(query, bindVariables);
    parser.parse();
    // The mirror of prepareQuery: only statement type 1 is accepted.
    if (parser.getStatementType() == 1)
      return parser.getUpdate();
    else
      throw new SQLEngineException(messages[4]);
  }

  static Class getFunctionClass(String functionName) throws Exception
  {
    Object obj = functions.get(functionName.toUpperCase());
    if (obj == null)
      throw new Exception(
        messages[14] +
        functionName + messages[13]);
    else
      return Class.forName((String)obj);
  }

  static Object getFunctionTarget(String functionName) throws Exception
  {
    Object obj = functions.get(functionName.toUpperCase());
    if (obj == null)
      throw new Exception(
        messages[14] +
        functionName + messages[16]);
    else
    {
      try
      {
        // If the stored name does not load as a class, the raw String is returned, so callers must
        // handle both a Class and a String.
        return Class.forName((String)obj);
      }
      catch (Exception ex)
      {
        return obj;
      }
    }
  }

  static String[] getFunctionNames()
  {
    // Sized from the current entry count and filled from the key enumeration, so it holds the
    // stored keys in Hashtable order.
    String[] result = new String[functions.size()];
    Enumeration en = functions.keys();
    int index = 0;
    while (en.hasMoreElements())
      result[index++] = (String)en.nextElement();

    return result;
  }

  /**
   * for inserting a single record in the named table
   */

  public void insertRecord(String tableName, Object[] vals) throws Exception
  {
    SQLTable stab = getTable(tableName);
    if (stab == null)
      throw new Exception(messages[8] + tableName + messages[9]);

    // Looks the table up by name, then uses the same path as a caller holding the SQLTable.
    insertRecord(stab, vals);
  }

  public void insertRecord(SQLTable stab, Object[] vals) throws Exception
  {
    stab.insert(vals);
  }

  public void insertRecordWithoutChecks(String tableName, Object[] vals) throws Exception
  {
    SQLTable stab = getTable(tableName);
    if (stab == null)
      throw new Exception(messages[8] + tableName + messages[9]);

    insertRecordWithoutChecks(stab, vals);
  }

  public void insertRecordWithoutChecks(SQLTable stab, Object[] vals) throws Exception
  {
    // Unlike insertRecord, this flushes the table's data right after each inserted row.
    stab.insertWithoutChecks(vals);
    stab.getData().flush();
  }

  public void checkSyntax(String sql) throws Exception
  {
    // The parse result is discarded; only a thrown exception signals bad syntax.
    new DMLParser(sql).parse();
  }

  public static boolean isMemoryMode()
  {
    return mode == MEMORY_MODE;
  }

  public static boolean isSwapMode()
  {
    return mode == SWAP_MODE;
  }

  public static void setMemoryMode()
  {
    mode = MEMORY_MODE;
  }

  public static void setSwapMode()
  {
    mode = SWAP_MODE;
  }

  // method to xor decrypt
  private static char[] toXorChars(String val)
  {
    // toCharArray gives a fresh array, which xorDecode then changes in place. Only a one-character
    // string is altered here (xor with 91); longer and empty strings pass through unchanged.
    char[] result = val.toCharArray();
    if (result.length == 1)
      result[0] = (char)(result[0] ^ 91);
    return result;

  }

  // method to xor decrypt
  private static String xorDecode (char[] charArray)
  {
    // The key cycles through five values by position i % 5; for example, index 7 gives 7 % 5 = 2
    // and uses key 58.
    char key = 0;
    for (int i = 0, n = charArray.length; i < n; i++)
    {
      switch (i % 5)
      {
        case 0:
          key = 71; //G
          break;
        case 1:
          key = 83; //S
          break;
        case 2:
          key = 58; //:
          break;
        case 3:
          key = 100; //d
          break;
        default:
          key = 91; //[
      }
      // Xor with the same key is its own inverse, so applying this twice at the same positions
      // restores the original characters.
      charArray[i] = (char) (charArray[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(charArray).intern();
  }
}
