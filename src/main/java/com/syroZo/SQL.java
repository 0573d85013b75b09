/*
 * Runs a parsed SELECT against a Catalog. The setters fill the query's parts first; select then
 * reads them in a fixed order. It joins the from-items, checks HAVING when there is no GROUP BY,
 * and presorts by the ORDER BY columns that are also selected. It then groups and aggregates or
 * projects, applies DISTINCT, sorts, writes each source's data back into the catalog and attaches
 * the row limit. getUsedTableNames walks the same from-items and select items, following nested
 * subqueries.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class SQL
{
  public final static int MAX_ROWS_BY_NUMBER  = 0;
  public final static int MAX_ROWS_BY_PERCENT = 1;

  /**
   * Starts as a fresh instance, so select can read maxRowsType and maxRows without a null check
   * unless setMaxRowsLimitation is given null.
   */
  private MaxRowsLimitation maxRowsLimitation   = new MaxRowsLimitation();

  private boolean    distinct       = false;
  private String     tableName      = null;
  private Vector     selectColumns  = null;
  private Vector     selectItems    = null;
  private Vector     fromItems      = null;
  private Vector     havingFilters  = null;
  private SortItems  orderBy        = null;
  private ArrayList  groupByColumns      = null;

  SQL()
  {
  }

  void setSelectColumns(Vector selectColumns)
  {
    this.selectColumns = selectColumns;
  }

  void setSelectItems(Vector selectItems)
  {
    this.selectItems = selectItems;
  }


  void setHavingFilters(Vector havingFilters)
  {
    this.havingFilters = havingFilters;
  }

  void setOrderBy(SortItems orderBy)
  {
    this.orderBy = orderBy;
  }

  void setGroupByColumns(ArrayList groupBy)
  {
    this.groupByColumns = groupBy;
  }

  void setDistinct(boolean distinct)
  {
    this.distinct = distinct;
  }

  Vector getSelectColumns()
  {
    return selectColumns;
  }

  Vector getSelectItems()
  {
    return selectItems;
  }


  Vector getHavingFilters()
  {
    return havingFilters;
  }

  SortItems getOrderBy()
  {
    return orderBy;
  }

  ArrayList getGroupByColumns()
  {
    return groupByColumns;
  }

  boolean isDistinct()
  {
    return distinct;
  }

  void setTableName(String tableName)
  {
    this.tableName = tableName;
  }

  public String getTableName()
  {
    return tableName;
  }

  SQLTable select(Catalog catalog) throws Exception
  {
    // At least one from-item is required, and this is checked before any table is touched.
    if(fromItems==null || fromItems.size()==0)
    {
      throw new Exception(messages[0]);
    }
    SQLTable table = joinSources(catalog, fromItems, selectItems);
    SQLTable result;
    SortItems  orderBy           = getOrderBy();
    SortItems  columnsUsedForOrderBy = new SortItems();
    Vector selectColumns   = getSelectColumns();
    Vector selectItems     = getSelectItems();
    Vector havingFilters    = getHavingFilters();
    ArrayList groupByColumns = getGroupByColumns();
    DataIF presortedData   = null;
    if(selectColumns==null)
    {
      throw new SQLEngineException(messages[2]);
    }
    // Without GROUP BY, the having conditions are evaluated once over the whole joined table; a
    // null or false outcome returns a new table built only from the joined table's columns.
    if(havingFilters!=null && groupByColumns==null)
    {
      Boolean having = table.evaluateConditions(havingFilters);
      if(having==null)
      {
        return new SQLTable(table.getColumns());
      }
      else if(having==false)
      {
        return new SQLTable(table.getColumns());
      }
    }
    Catalog.instance.executeUpdate(messages[1]);
    if(orderBy!=null && !orderBy.isEmpty())
    {
      // Keeps only the ORDER BY entries whose columns appear among the evaluated select columns,
      // so sorting by an unselected column is dropped here.
      columnsUsedForOrderBy = SQLTable.evaluateColumns(table.getColumns(), selectColumns).intersect(orderBy);
      columnsUsedForOrderBy = orderBy.restrictTo(columnsUsedForOrderBy);
      if(columnsUsedForOrderBy.size()>0)
      {
        // Sorting works on a copy of the joined table rather than on the table joinSources
        // returned; in-memory tables are cloned whole, others by columns.
        if(table.isTableInMemoryOnly())
        {
          table = (SQLTable)table.clone();
        }
        else
        {
          table = table.cloneTableByColumns();
        }
        table.sort(columnsUsedForOrderBy);
        presortedData = table.getData();
      }
    }
    if(groupByColumns!=null)
    {
      // Each group-by entry is cast to Column, so the list must hold only Column objects.
      Columns groupByColumnsInternal = new Columns();
      for(int i=0;i<groupByColumns.size();i++)
      {
         groupByColumnsInternal.add((Column)groupByColumns.get(i));
      }
      GroupTable2 groupedTable = table.groupBy(groupByColumnsInternal);
      if(havingFilters!=null)
      {
        groupedTable.applyHaving(havingFilters);
      }
      result = groupedTable.selectAggregates(selectColumns);
    }
    else
    {
      result = table.select(selectColumns);
    }
    if(isDistinct()) result = result.distinct();
    if(orderBy!=null)
    {
      if(!orderBy.isEmpty())
      {
        // The final sort uses the same restricted entries as the presort; an empty ORDER BY list
        // still reaches sort unchanged.
        orderBy = orderBy.restrictTo(columnsUsedForOrderBy);
        if(orderBy.size()>0)
        {
          result.sort(orderBy);
        }
      }
      else
      {
        result.sort(orderBy);
      }
    }

    // Runs after the result is built, writing each named source's data back into its catalog
    // table.
    applyTableFilters(catalog, fromItems);
    catalog.setRowProcessedCount(-1);
    result.setTableSpace(catalog);
    result.setMaxRowsType(maxRowsLimitation.maxRowsType);
    result.setMaxRows(maxRowsLimitation.maxRows);


    // The presorted copy is only needed while the result is built, so its data is cleared before
    // returning.
    if(presortedData!=null)
    {
      presortedData.clear();
    }
    return result;
  }

  /**
   * Builds the joined table left to right, one from-item at a time. Each source becomes a table by
   * one of three routes: a subquery run recursively, a hash-index lookup, or a catalog table. A
   * source with a join filter is joined onto the accumulated table; one without replaces it.
   */
  private SQLTable joinSources(Catalog catalog, Vector sources, Vector selectItems) throws Exception
  {
    SQLTable left = null;
    boolean prefilterApplied = false;
    for(int i = 0; i < sources.size(); i++)
    {
      TableSource source = (TableSource)sources.get(i);
      SQLTable right = null;
      if(source.isSubquery())
      {
        right = source.getExpression().getSubquerySQL().select(catalog);
      }
      else if(source.isHashLookup())
      {
        // The source's key values are evaluated into an array and passed as a list to the hash
        // index registered under the source's name.
        Object[] values = SQLTable.evaluateValues(source.getKeyValues());
        HashIndex hashIndex = catalog.getHashIndex(source.name);
        if(hashIndex == null)
        {
          throw new SQLEngineException(messages[6]+source.name+messages[5]);
        }
        right = hashIndex.lookupTable(Arrays.asList(values));
      }
      else
      {
        right = catalog.getTable(source.name);
      }
      if(right == null)
      {
        throw new SQLEngineException(messages[3]+source.name+messages[4]);
      }
      // The catalog name is stored in the source before a column copy is renamed to the alias, so
      // the catalog's own table keeps its name.
      if(source.alias != null)
      {
        source.setName(right.getTableName());
        right = right.cloneTableByColumns();
        right.setTableName(source.alias);
      }
      if(source.joinFilter != null)
      {
        source.joinFilter.checkForUnknownNames(left, right);
        source.joinFilter.checkForAmbiguousNames(left, right);
        Columns leftColumns = source.joinFilter.getOwnedCols(left);
        Columns rightColumns = source.joinFilter.getOwnedCols(right);
        Vector exceptions = new Vector();
        // selectItems are passed as a prefilter only until one join reports success; every later
        // join gets null.
        SQLTable joined = left.joinTables(right, leftColumns, rightColumns, source.joinFilter.getJoinType(),
                                          prefilterApplied?null:selectItems, exceptions);
        // joinTables reports its outcome in element 0; null means success. A failure is thrown
        // only on the last source; otherwise the joined table is still used.
        Exception ex = (Exception)exceptions.get(0);
        if(ex == null)
        {
          prefilterApplied = true;
        }
        else if(i == sources.size()-1)
        {
          throw ex;
        }
        left = joined;
      }
      else
      {
        left = right;
        if(sources.size()==1 && selectItems!=null)
        {
          // With exactly one source, select items filter it directly; select passes this same
          // field as the parameter.
          left = left.selectWhere(this.selectItems);
        }
      }
    }
    return left;
  }

  private void applyTableFilters(Catalog catalog, Vector sources)
  {
    for(int i = 0; i < sources.size(); i++)
    {
      TableSource ts = (TableSource)sources.get(i);
      // Subquery sources have no catalog table to update, so they are skipped.
      if(!ts.isSubquery())
      {
        SQLTable table = catalog.getTable(ts.name);
        if(table != null && ts.data != null)
        {
          table.setData(ts.data);
        }
      }
    }
  }

  private Set collectSubqueryTableNames()
  {
    HashSet set = new HashSet();
    if(getSelectItems() != null)
    {
      for(int i = 0; i < getSelectItems().size(); i++)
      {
        RecordFilter rf = (RecordFilter)getSelectItems().get(i);
        // function kind 14 yields the subquery functions
        Vector subqueries = rf.getFunctions(14);
        for(int i2 = 0; i2 < subqueries.size(); i2++)
        {
          SubqueryFunc func = (SubqueryFunc)subqueries.get(i2);
          set.addAll(func.getSubquerySQL().getUsedTableNames());
        }
      }
    }
    return set;
  }

  /**
   * Needs fromItems to be set. Collects named tables from the from-items, the tables used by
   * subquery sources, and those used by subqueries in the select items, all into one set, so
   * repeated names appear once.
   */
  public Set getUsedTableNames()
  {
    HashSet set = new HashSet();
    for(int i = 0; i < fromItems.size(); i++)
    {
      TableSource ts = (TableSource)fromItems.get(i);
      if(ts.isNamedTable())
      {
        set.add(ts.name);
      }
      else if(ts.isSubquery())
      {
        Vector subqueries = ts.getExpression().getFunctions(14);
        for(int i2 = 0; i2 < subqueries.size(); i2++)
        {
          SubqueryFunc func = (SubqueryFunc)subqueries.get(i2);
          set.addAll(func.getSubquerySQL().getUsedTableNames());
        }
      }
    }
    set.addAll(collectSubqueryTableNames());
    return set;
  }

  void setFromItems(Vector fromItems)
  {
    this.fromItems = fromItems;
  }

  Vector getFromItems()
  {
    return this.fromItems;
  }

  public void setMaxRowsLimitation(MaxRowsLimitation limitation)
  {
    maxRowsLimitation = limitation;
  }

  public MaxRowsLimitation getMaxRowsLimitation()
  {
    return maxRowsLimitation;
  }

  private static String[] messages;


  // decode the message table with a repeating five-character key
  static
  {
    char[][] encoded = new char[][]{
"".toCharArray(),
"".toCharArray(),
"".toCharArray(),
"".toCharArray(),
"".toCharArray(),
"".toCharArray(),
"".toCharArray(),
    };
    char[] key = {75, 21, 45, 105, 20};
    messages = new String[encoded.length];
    for(int i = 0 ; i < encoded.length; i++)
    {
      char[] chars = encoded[i];
      for(int k = 0 ; k < chars.length ; k++)
      {
        // XOR with the same key character reverses itself, and the key index wraps every five
        // characters: position 7 uses key[2].
        chars[k]= (char)(chars[k]^key[k%5]);
      }
      // Interning makes each decoded message share one instance with equal strings.
      messages[i] = new String(chars).intern();
    }
  }

}
