/*
 * Holds a table of rows described by a Columns list and runs SQL-style operations over it: loading
 * from JDBC, filtering, updating, deleting, joining, projecting, aggregating, removing duplicates
 * and sorting. Each row is an ArrayList kept in a DataIF store, which lives in memory or in a swap
 * list depending on Catalog swap mode. A Record pairs a row with the columns when a method needs
 * it. Iteration uses the shared cursor field together with the store's own iterator, and almost
 * every operation calls beforeFirst, so running one operation moves the cursor of any other that
 * is in progress. Inserts, updates and deletes are reported to registered listeners, and maxRows
 * limits how many rows the count, navigation and printing see.
 */
package com.syroZo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.StoreFieldIF;
import velvinex.utils.DateFormatter;
import velvinex.utils.OtherUtils;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapList;

/**
 * Main class for storing sqlEngine SQL Tables
 * including Columns and Rows (DataIF)
 */
public class SQLTable implements Serializable {

    /**
     * Describes each position of a row; rows are read by index, so every row list is expected to
     * hold one entry per column in this order.
     */
    private Columns columns = new Columns();
    /**
     * Row store; stays null after the ResultSet and query constructors until getDataFromDB assigns
     * it.
     */
    private DataIF data = null;
    /**
     * -1 means before the first row and getRowCount means after the last; next() advances it
     * together with the store iterator, while the navigation methods below move only this index.
     */
    private int cursor = -1;
    private String tableName = null;
    /**
     * Passed to result-set views and to Value.convertType when insert has to convert a value to a
     * column's kind.
     */
    private DateFormatter formatter = new DateFormatter();
    /**
     * Zero or less means no limit; otherwise read as a row count or a percentage, depending on
     * maxRowsType.
     */
    private int maxRows = 0;
    private int maxRowsType = SQL.MAX_ROWS_BY_NUMBER;
    private Catalog tableSpace = null;

    /**
     * Holds SQLTableListener objects, notified in the order they were added.
     */
    private Vector listeners = new Vector();

    /**
     * Uses the given columns and store as they are; nothing checks that the rows fit the columns.
     */
    public SQLTable(Columns columns, DataIF data) {
        setColumns(columns);
        setData(data);
    }

    /**
     * The columns start empty from the field initializer, so the table ends up with exactly the
     * result set's columns and rows.
     */
    public SQLTable(ResultSet rs) throws Exception {
        getDataFromDB(rs);
    }

    /**
     * getDataFromDB opens and closes its own statement on the connection; the connection stays
     * open.
     */
    public SQLTable(Connection conn, String query) throws Exception {
        getDataFromDB(conn, query);
    }

    /**
     * Store kind is chosen by Catalog swap mode at construction time; the columns must be set
     * first because swap storage is built from them.
     */
    public SQLTable(Columns columns) {
        setColumns(columns);
        data = createData();
    }

    /**
     * size becomes the swap list's item limit; directory prefix and mode come from fixed entries
     * of the strings table.
     */
    public SQLTable(Columns columns, int size) {
        setColumns(columns);
        data = createData(size);
    }

    /**
     * maxItems, dirPrefix and readWrite matter only in swap mode; in memory mode they are ignored.
     */
    public SQLTable(Columns columns, int maxItems, String dirPrefix,
                    String readWrite) {
        setColumns(columns);
        data = createSwapOrMemoryData(maxItems, dirPrefix, readWrite);
    }

    public void addSQLTableListener(SQLTableListener l) {
        listeners.add(l);
    }

    public void removeSQLTableListener(SQLTableListener l) {
        listeners.remove(l);
    }

    /**
     * Listeners run one after another; an exception from one stops the rest and reaches the
     * caller, before the row is stored in insert but after it is removed in deleteWhere.
     */
    private void notifyListeners(RecordEvent rc) throws Exception {
        for (int i = 0; i < listeners.size(); i++) {
            SQLTableListener l = (SQLTableListener) listeners.get(i);
            l.recordChanged(rc);
        }
    }

    private void clearListeners() {
        listeners.clear();
    }

    /**
     * Each call builds a new result-set view over this table that uses the current date formatter.
     */
    public ResultSet getResultSet() {
        return new SQLTableResultSet(this, formatter);
    }

    public ResultSet getResultSet(Statement stm) {
        return new SQLTableResultSet(this, formatter);
    }

    /**
     * deleteWhere calls this after its removals so the store can compact itself.
     */
    public void packData() {
        getData().pack();
    }

    public void flushData() {
        /*
        * flush all pending data
        */
        getData().flush();
    }

    /**
     * Example with 250 stored rows: maxRows 0 gives 250; maxRows 10 by number gives min(250, 10) =
     * 10; maxRows 10 by percent gives 250 * 10 / 100 = 25. The division truncates, so 9 rows at 10
     * percent give 0.
     */
    public int getRowCount() {
        if (maxRows <= 0) {
            return getData().size();
        } else if (maxRowsType == SQL.MAX_ROWS_BY_PERCENT) {
            return getData().size() * maxRows / 100;
        } else {
            return Math.min(getData().size(), maxRows);
        }
    }

    public boolean isTableInMemoryOnly() {
        return getData().isMemoryOnly();
    }

    /**
     * Only the column counts are compared, so a table with different names or kinds still passes;
     * insert converts the values column by column afterwards.
     */
    public boolean isTableCompatible(SQLTable table) {
        /*
        * check if two tables have the same number of columns
        */
        Columns c1 = getColumns();
        Columns c2 = table.getColumns();
        if (c1.size() != c2.size()) {
            return false;
        }
        return true;
    }

    /**
     * Counts stored rows directly and ignores maxRows.
     */
    public boolean isTableEmpty() {
        /*
        * check if table is empty, no rows.
        */
        return (getData().size() == 0);
    }

    /**
     * Nested ArrayLists are copied at every depth while other elements are shared: copying [a, [b,
     * c]] gives a new outer list and a new inner list that still hold the same a, b and c objects.
     */
    static ArrayList copyNestedLists(ArrayList source) {
        /*
        * copy the data structure of a list, include recursive structures
        */
        ArrayList clone = new ArrayList();
        for (int r = 0; r < source.size(); r++) {
            if (source.get(r) instanceof ArrayList) {
                clone.add(copyNestedLists((ArrayList) source.get(r)));
            } else {
                clone.add(source.get(r));
            }
        }
        return clone;
    }

    public Columns getColumns() {
        return columns;
    }

    /**
     * Replaces the columns without checking them against rows that are already stored.
     */
    void setColumns(Columns columns) {
        this.columns = columns;
    }

    DataIF getData() {
        return data;
    }

    void setData(DataIF data) {
        this.data = data;
    }

    /**
     * Swap storage needs the columns converted to store fields, so the columns must be set before
     * this runs; the mode is read at each call, not once per table.
     */
    private DataIF createData() {
        if (Catalog.isSwapMode()) {
            StoreFieldIF[] fields = DefaultSQLTableAdapter.convertColumns2Fields(
                    getColumns());

             SwapList swapList = new SwapList(fields);
            return new SwapData(swapList);
        } else {
            return new MemoryData();
        }
    }

    /**
     * Swap settings for a sized store come from two fixed entries of the strings table.
     */
    private DataIF createData(int size) {
        return createSwapOrMemoryData(size, strings[12], strings[11]);
    }

    /**
     * The item limit, directory prefix and read/write mode are passed to the swap list only;
     * memory storage ignores them.
     */
    private DataIF createSwapOrMemoryData(int maxItems, String dirPrefix,
                                          String readWrite) {
        if (Catalog.isSwapMode()) {
            StoreFieldIF[] fields = DefaultSQLTableAdapter.convertColumns2Fields(
                    getColumns());

            SwapList swapList = new SwapList(fields, maxItems, dirPrefix,
                                        readWrite);
            return new SwapData(swapList);
        } else {
            return new MemoryData();
        }
    }

    /**
     * Every returned Record uses this table's current Columns object.
     */
    Record createRecord(ArrayList row) {
        return new Record(getColumns(), row);
    }

    /**
     * Stores the record's row list at position r of the store.
     */
    void setRecord(int r, Record rec) {
        getData().set(r, rec.getArrayListRow());
    }

    void removeRow(int pos) {
        getData().remove(pos);
    }

    /**
     * Removes the row at the cursor index, so the cursor must first be placed on a row.
     */
    private void removeCurrentRow() {
        getData().remove(getCursorPos());
    }

    /**
     * Both positions must be reset: next() reads through the store's iterator, so resetting only
     * the index would continue from where the last pass stopped.
     */
    public void beforeFirst() {
        cursor = -1;
        getData().beforeFirst();
    }

    /**
     * With a limit set, stops once cursor + 1 reaches getRowCount: with a limit of 10, after the
     * tenth next() the cursor is 9 and 9 + 1 >= 10 gives false. Without a limit, the store alone
     * decides.
     */
    public boolean hasNext() {
        if (maxRows > 0) {
            if (cursor + 1 >= getRowCount()) {
                return false;
            }
        }
        return getData().hasNext();
    }

    /**
     * Moves the index and the store iterator together, so the caller checks hasNext first; each
     * call wraps the row in a new Record.
     */
    public Record next() {
        cursor++;
        return createRecord(getData().next());
    }

    /**
     * Moves only the index; no row is read and the store iterator is left where it was, so a later
     * next() does not start from row 0.
     */
    public void firstRecord() {
        cursor = 0;
    }

    public void lastRecord() {
        cursor = getRowCount() - 1;
    }

    /**
     * Uses random access through getRecord; the cursor moves even when the new index is out of
     * range and null comes back.
     */
    public Record nextRecord() {
        cursor++;
        return getRecord(cursor);
    }

    /**
     * Example: with the cursor at 2, nextRecord(3) moves it to 5 and returns row 5, or null when 5
     * is not below getRowCount.
     */
    public Record nextRecord(int n) {
        cursor += n;
        return getRecord(cursor);
    }

    public Record prevRecord() {
        cursor--;
        return getRecord(cursor);
    }

    public Record prevRecord(int n) {
        cursor -= n;
        return getRecord(cursor);
    }

    public Record getFirstRecord() {
        return getRecord(0);
    }

    /**
     * On an empty table the index is -1, so the result is null.
     */
    public Record getLastRecord() {
        return getRecord(getRowCount() - 1);
    }

    public int getCursorPos() {
        return cursor;
    }

    public void setCursorPos(int pos) {
        cursor = pos;
    }

    ///////////////////////////////////////////////////////////////
    /**                                 *
     * navigation                        *
     * */

    public Record getRecord(int index) {
        // Bounds come from getRowCount, so rows past the maxRows limit can't be reached: with 250
        // rows and a limit of 10, getRecord(10) returns null.
        if ((index >= getRowCount()) || index < 0) {
            return null;
        }
        return createRecord(getData().get(index));
    }

    public void afterLastRecord() {
        // Matches the test in isAfterLast, which compares the cursor with getRowCount.
        cursor = getRowCount();
    }

    public boolean isFirst() {
        return getCursorPos() == 0;
    }

    public boolean isBeforeFirst() {
        return getCursorPos() == -1;
    }

    public boolean isLast() {
        // Compared with getRowCount, so the answer changes when maxRows changes.
        return cursor == getRowCount() - 1;
    }

    public boolean isAfterLast() {
        return getCursorPos() == getRowCount();
    }

    /**
     * input/output routines             *
     * */

    public String toString() {
        // Builds a line of column names, each followed by a tab, then one line per row up to
        // getRowCount with every value followed by a tab; null entries are written as a fixed text
        // from the strings table, and a closing line holds the number of rows printed.
        StringBuffer out = new StringBuffer("\n");

        //print columns
        List col = getColumns().getColumnList();
        int n = col.size();
        for (int i = 0; i < n; i++) {
            Column currCol = (Column) col.get(i);
            out = out.append(currCol.getName() + "\t");
        }

        //print data
        DataIF data = getData();
        // Emptiness is tested on the stored size, while the loop below stops at getRowCount.
        if (data.size() == 0) {
            return out.append(strings[5]).toString();
        } else {
            int i;
            for (i = 0; i < getRowCount(); i++) {
                out = out.append("\n");
                // Reads by index, so printing does not touch the cursor or the store iterator.
                ArrayList rec = data.get(i);
                for (int j = 0; j < n; j++) {
                    Object o = rec.get(j);
                    out = out.append((o == null) ?
                                     strings[4] :
                                     (o.toString() + "\t"));
                }
            }
            // i now equals the number of rows printed, which the limit can keep below the stored
            // size.
            out =
                    out.append(strings[3] + i + strings[2]);

            return out.toString();
        }
    }

///////////////////////////////////////////////////////////////
    /*
              * SQLEngine *
              * */

    public void clear() {
        // Empties columns and rows in place and drops every listener.
        columns.clear();
        data.clear();
        clearListeners();
    }

    /**
     * Appends one column per result column to the existing list, with the name uppercased and the
     * kind mapped from the JDBC type code, then copies every row, converting each value by the
     * kind of its column.
     */
    public void getDataFromDB(ResultSet rs) throws Exception {
        ResultSetMetaData rsMetaData = rs.getMetaData();
        int columnCount = rsMetaData.getColumnCount();
        //import columns
        for (int j = 1; j <= columnCount; j++) {
            //transform to uppercase for convention and convert kind
            columns.add(
                    new Column(rsMetaData.getColumnName(j).toUpperCase(),
                               Column.getKindFromSQLType(rsMetaData.getColumnType(
                            j))));
        }
        //import all records from the DB
        data = createData(0);
        Object o = null;
        // JDBC's primitive getters return 0 for SQL NULL, so each typed case checks wasNull and
        // leaves o null instead of storing a false zero.
        while (rs.next()) {
            ArrayList rec = new ArrayList();
            //create row
            for (int j = 1; j <= columnCount; j++) {
                Column currCol = columns.get(j - 1);
                o = null;
                // Kinds 0 to 5 and 7 use typed getters; kind 6 and every other kind fall through
                // to the string getter.
                switch (currCol.getKind()) {
                case 0:
                    o = rs.getString(j);
                    break;
                case 1:
                    float fv = rs.getFloat(j);
                    if (!rs.wasNull()) {
                        o = new Float(fv);
                    }
                    break;
                case 2:
                    int iv = rs.getInt(j);
                    if (!rs.wasNull()) {
                        o = new Integer(iv);
                    }
                    break;
                case 3:
                    // getTimestamp gives null for SQL NULL, so the wasNull check keeps
                    // ts.getTime() from being called on null; the millisecond value is kept in a
                    // java.util.Date.
                    Timestamp ts = rs.getTimestamp(j);
                    if (!rs.wasNull()) {
                        o = new Date(ts.getTime());
                    }
                    break;
                case 4:
                    long lv = rs.getLong(j);
                    if (!rs.wasNull()) {
                        o = new Long(lv);
                    }
                    break;
                case 5:
                    double dv = rs.getDouble(j);
                    if (!rs.wasNull()) {
                        o = new Double(dv);
                    }
                    break;
                case 7:
                    BigDecimal bn = rs.getBigDecimal(j);
                    if (!rs.wasNull()) {
                        o = bn;
                    }
                    break;
                default:
                    o = rs.getString(j);
                    break;
                }
                // SQL NULL is always stored as the shared NullValue marker and never as Java null,
                // which is why other methods test for instanceof NullValue.
                if (o == null) {
                    o = NullValue.getNullValue();
                }
                rec.add(o);
            }
            data.add(rec);
        }
        // Writes pending rows out so the swap store holds the whole result before the method
        // returns.
        data.flush();
    }

    /**
     * The finally block closes the statement even when the query or the load throws; the result
     * set is closed explicitly only on success.
     */
    public void getDataFromDB(Connection conn, String query) throws Exception {
        ResultSet rs = null;
        Statement stmt = conn.createStatement();
        try {
            rs = stmt.executeQuery(query);
            getDataFromDB(rs);
            rs.close();
        } finally {
            stmt.close();
        }

    }

    /**
     * Grouping is done by GroupTable2, which reads this table through the given grouping columns.
     */
    GroupTable2 groupBy(Columns gc) throws Exception {
        return new GroupTable2(this, gc);
    }

    GroupTable2 groupBy(Columns gc, Vector rf) throws Exception {
        return new GroupTable2(this, gc, rf);
    }

    /**
     * Returns true without evaluating anything for an empty table or for a null or empty filter
     * list. Only the first filter is used; it is run on every row, the value returned comes from
     * the last row, and the filter is reset afterwards.
     */
    Boolean evaluateConditions(Vector vRecFilter) throws Exception {
        if (isTableEmpty()) {
            return true;
        }
        if (vRecFilter == null) {
            return true;
        }
        if (vRecFilter.size() == 0) {
            return true;
        }
        //only the first filter is evaluated
        RecordFilter rf = (RecordFilter) vRecFilter.get(0);
        Boolean res = new Boolean(false);

        beforeFirst();
        while (hasNext()) {
            Record rec = next();
            res = rf.evaluate(this, rec);
        }
        rf.reset();
        return res;
    }

    /**
     * Filters are ANDed in order: the inner loop stops at the first false or null result and that
     * value decides. With filters A and B, A true and B false keeps the row, and A null keeps it
     * without running B. An empty filter list leaves fval true, so every row is removed.
     */
    int deleteWhere(Vector vRecFilter) throws Exception {
        //deletes all records that satisfy condition
        //if more than one condition is supplied, logical AND is activated
        if (vRecFilter == null) {
            vRecFilter = new Vector();
        }
        // pos counts visited rows and is passed both to removeRow and to the listener event.
        int pos = 0;
        int succ = 0;
        Record rec;

        beforeFirst(); //delete where
        while (hasNext()) {
            rec = next();
            Boolean fval = new Boolean(true);

            for (int i = 0; i < vRecFilter.size(); i++) {
                RecordFilter rf = (RecordFilter) vRecFilter.get(i);

                fval = rf.evaluate(this, rec);
                if (fval != null) {
                    if (!fval.booleanValue()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (fval != null) {
                if (fval.booleanValue()) {
                    //delete this row & notify table listeners
                    removeRow(pos);
                    succ++;
                    // Event kind 2 carries the removed record; listeners hear about it only after
                    // the row has left the store.
                    notifyListeners(new RecordEvent(pos, rec, 2));
                }
            }
            pos++;
        }
        // Filters are reset only when Catalog.initialized is set.
        if (Catalog.initialized) {
            for (int i = 0; i < vRecFilter.size(); i++) {
                RecordFilter rf = (RecordFilter) vRecFilter.get(i);
                rf.reset();
            }
        }
        getData().pack();
        return succ;
    }

    /**
     * Rows are selected with the same ANDed filter logic as deleteWhere; SET clauses are applied
     * in order to the same record, which is then written back at its visit index.
     */
    int updateRows(Vector setClauses, Vector vRecFilter) throws Exception {
        //update all records that satisfy condition
        //if more than one condition is supplied, logical AND is activated
        if (vRecFilter == null) {
            vRecFilter = new Vector();
        }
        int pos = 0;
        int succ = 0;
        Record rec;

        beforeFirst(); //update where
        while (hasNext()) {
            rec = next();
            // The snapshot is taken before any SET clause runs, so listeners receive the row both
            // before and after the change.
            Record oldRow = rec.cloneByValues();
            Boolean fval = new Boolean(true);

            for (int i = 0; i < vRecFilter.size(); i++) {
                RecordFilter rf = (RecordFilter) vRecFilter.get(i);

                fval = rf.evaluate(this, rec);
                if (fval != null) {
                    if (!fval.booleanValue()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (fval != null) {
                if (fval.booleanValue()) {
                    for (int i = 0; i < setClauses.size(); i++) {
                        SetClause sc = (SetClause) setClauses.get(i);
                        rec.setValue(sc.getColumn(), sc.getExpression().exec(this, rec));
                    }
                    //update this row from row
                    setRecord(pos, rec);
                    //and notify listeners
                    succ++;
                    // Event kind 1 carries value copies of the old and the new row.
                    notifyListeners(new RecordEvent(pos, oldRow,
                            rec.cloneByValues(), 1));
                }
            }
            pos++;
        }
        //flush immediately when updating.
        getData().flush();
        // All changes are flushed first, then the store's reader is closed.
        getData().closeReader();
        if (Catalog.initialized) {
            for (int i = 0; i < vRecFilter.size(); i++) {
                RecordFilter rf = (RecordFilter) vRecFilter.get(i);
                rf.reset();
            }
        }
        return succ;
    }

    /**
     * The result shares this table's Columns object and gets a new store from createData; rows
     * that pass every filter are copied by insertRecord, with no checks and no listener events.
     */
    SQLTable selectWhere(Vector vRecFilter) throws Exception {
        SQLTable tab = new SQLTable(getColumns(), createData());
        Record rec;

        beforeFirst(); //select where
        while (hasNext()) {
            rec = next();
            Boolean fval = new Boolean(true);

            for (int i = 0; i < vRecFilter.size(); i++) {
                RecordFilter rf = (RecordFilter) vRecFilter.get(i);

                fval = rf.evaluate(this, rec);
                if (fval != null) {
                    if (!fval.booleanValue()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (fval != null) {
                if (fval.booleanValue()) {
                    tab.insertRecord(rec);
                }
            }
        }
        if (Catalog.initialized) {
            for (int i = 0; i < vRecFilter.size(); i++) {
                RecordFilter rf = (RecordFilter) vRecFilter.get(i);
                rf.reset();
            }
        }
        // Flushes the result store so a swap-backed result holds every selected row.
        tab.getData().flush();

        return tab;
    }

    /**
     * Output columns are a clone of this table's columns followed by the other's. Each left row is
     * combined with each right row, left values first, so 3 left rows and 4 right rows give 12; if
     * either side is empty, no rows come out.
     */
    SQLTable crossJoin(SQLTable other) throws Exception {

        Columns joinedColumns = (Columns) getColumns().clone();
        joinedColumns.add(other.getColumns());
        SQLTable retTab = new SQLTable(joinedColumns);

        DataIF retData = retTab.getData();
        beforeFirst(); //cross join
        while (hasNext()) {
            Record leftRecord = next();
            ArrayList leftRow = leftRecord.getArrayListRow();

            // The inner table is rewound once for each left row, because its cursor was used up by
            // the previous pass.
            other.beforeFirst(); //cross join
            while (other.hasNext()) {
                Record rightRecord = other.next();
                ArrayList rightRow = rightRecord.getArrayListRow();

                retData.add(OtherUtils.createCommonList(leftRow, rightRow));
            }
        }
        retTab.getData().flush();
        return retTab;

    }

    /**
     * Join column pairs must match kind position by position, or an exception is thrown. Both
     * tables are then grouped by their join columns, and each group here is cross-joined with the
     * group on the other side that has equal values. A key with Java null or NullValue in any part
     * never matches.
     */
    SQLTable joinTables(SQLTable other, Columns myCols, Columns hisCols,
                        int typeOfJoin, Vector filters, Vector excForAll) throws
            Exception {
        for (int i = 0; i < myCols.size(); i++) {
            Column c = myCols.get(i);
            if (c.getKind() != hisCols.get(i).getKind()) {
                throw new SQLEngineException(
                        strings[14]
                        + c.getFullName() + strings[13] + hisCols.get(i).getFullName()
                        + strings[15]);
            }
        }

        boolean firstRunThrough; //true if the filter is still applied while inserting
        //Here we will rely on groups produced by groupBy in the joined columns pair
        GroupTable2 groups1 = groupBy(myCols, filters); //filter THIS before grouping
        GroupTable2 groups2;

        // If grouping this table with the filters reports a restriction, the other table is
        // grouped without filters and the joined rows are inserted unfiltered; otherwise the other
        // table is grouped with the filters, and joined rows are filtered only if that grouping is
        // not restricted either.
        firstRunThrough = !groups1.isRestricted();
        if (!firstRunThrough) {
            groups2 = other.groupBy(hisCols, null); //no filter for THAT
        } else {
            groups2 = other.groupBy(hisCols, filters); //filter THAT before grouping
            firstRunThrough = !groups2.isRestricted();
        }

        Columns joinedColumns = (Columns) getColumns().clone();
        joinedColumns.add(other.getColumns());
        SQLTable retTab = new SQLTable(joinedColumns);

        Exception recheckExc = null;
        for (int g = 0; g < groups1.getGroupCount(); g++) { //each group in 1st table
            Vector joinValues = groups1.getGroupValues(g); //get 1st value(s) for all join columns
            boolean isNull = false;
            for (int j = 0; j < joinValues.size(); j++) {
                if ((joinValues.get(j) == null) ||
                    (joinValues.get(j) instanceof NullValue)) {
                    isNull = true;
                    break;
                }
            }

            //now, lets try to find the same set of values in the 2nd table
            SQLTable t2;
            if (!isNull && groups2.containsGroup(joinValues)) {
                //yes,we found it
                t2 = groups2.getGroupTable(joinValues);
            } else {
                //the values are not in the other table:
                //inner and right outer joins skip this group
                if ((typeOfJoin == JoinType.INNER_JOIN) ||
                    (typeOfJoin == JoinType.RIGHT_OUTER_JOIN)) {
                    continue;
                } else {
                    //otherwise the columns of the 2nd table are filled with null values
                    ArrayList tr = new ArrayList();
                    for (int i = 0; i < other.getColumns().size(); i++) {
                        tr.add(NullValue.getNullValue());
                    }
                    t2 = new SQLTable(other.getColumns());
                    t2.getData().add(tr);
                    //now, t2 is the phony other line
                }
            }

            //join now
            SQLTable retvalPart = (groups1.getGroupTable(joinValues)).crossJoin(t2);

            // insertFiltered returns the first exception raised by a filter; after one has
            // occurred, later parts are inserted without filtering.
            if (!firstRunThrough) retTab.insertFiltered(retvalPart, null);
            else {
                //filter only until the first exception
                if (recheckExc == null) recheckExc = retTab.insertFiltered(retvalPart,
                        filters);
                else {
                    retTab.insertFiltered(retvalPart, null);
                }
            }
        }

        // For right and full outer joins, a second pass walks the other table's groups: groups
        // whose key also exists here were already joined and are skipped, while unmatched or
        // null-key groups are padded on the left with a row of NullValue entries.
        if ((typeOfJoin == JoinType.RIGHT_OUTER_JOIN) ||
            (typeOfJoin == JoinType.FULL_OUTER_JOIN)) {

            for (int g = 0; g < groups2.getGroupCount(); g++) { //each group in 2nd table
                Vector joinValues = groups2.getGroupValues(g); //get 2nd value(s) for all join columns
                boolean isNull = false;
                for (int j = 0; j < joinValues.size(); j++) {
                    if ((joinValues.get(j) == null) ||
                        (joinValues.get(j) instanceof NullValue)) {
                        isNull = true;
                        break;
                    }
                }
                //now, lets try to find the same set of values in the first table
                SQLTable t1;
                if (!isNull && groups1.containsGroup(joinValues)) {
                    //yes,we found it, so bypass (as this was already processed)
                    continue;
                } else {
                    //ok, now we have a pair in the 2nd table that was not found in the first
                    //the columns of the first table are filled with null values
                    ArrayList tr = new ArrayList();
                    for (int i = 0; i < getColumns().size(); i++) {
                        tr.add(NullValue.getNullValue());
                    }
                    t1 = new SQLTable(getColumns());
                    t1.getData().add(tr);
                }
                //join now
                SQLTable retvalPart = t1.crossJoin(groups2.getGroupTable(joinValues));

                if (!firstRunThrough) retTab.insertFiltered(retvalPart, null);
                else {
                    //filter only until the first exception
                    if (recheckExc == null) recheckExc = retTab.insertFiltered(
                            retvalPart, filters);
                    else {
                        retTab.insertFiltered(retvalPart, null);
                    }
                }
            }
        }

        // The first filter exception, or null, is appended for the caller; if the caller passes
        // null, the value goes into a local vector and is not reported back.
        if (excForAll == null) excForAll = new Vector();
        excForAll.add(recheckExc);

        return retTab;
    }

    SQLTable select(Vector selectExpressions) throws Exception {
        SQLTable retVal = null;
        boolean hasGroup = false;
        boolean hasAggregate = false;

        // An expression that contains function kind 10 counts only toward hasGroup, because kind
        // 11 is checked only in the else branch.
        for (int i = 0; i < selectExpressions.size(); i++) {
            SQLExpression sqlExp = (SQLExpression) selectExpressions.get(i);
            if (sqlExp.findFunctions(10).size() > 0) {
                hasGroup = true;
            } else if (sqlExp.findFunctions(11).size() > 0) {
                hasAggregate = true;
            }
        }

        // Mixing the two kinds across the select list is rejected with an exception.
        if (hasGroup && hasAggregate) {
            throw new SQLEngineException(strings[10]);
        }

        // The hasGroup case yields one aggregated row; otherwise one output row is produced per
        // input row.
        if (hasGroup) {
            retVal = aggregateColumns(selectExpressions);
        } else {
            retVal = projectColumns(selectExpressions);
        }

        return retVal;
    }

    /**
     * Result columns are worked out once by evaluateColumns. Each row then evaluates every
     * expression; a ColumnListFunction spreads its values vector into several cells, so a select
     * list of a plain column and a three-value list gives four cells per row.
     */
    SQLTable projectColumns(Vector selectExpressions) throws Exception {

        Columns cols = evaluateColumns(getColumns(), selectExpressions);
        SQLTable retVal = new SQLTable(cols);

        beforeFirst(); //project columns
        while (hasNext()) {
            //here we evaluate select expressions
            ArrayList retValues = new ArrayList();
            Record rec = next();

            for (int i = 0; i < selectExpressions.size(); i++) {
                SQLExpression sqlExp = (SQLExpression) selectExpressions.get(i);
                Value newV = sqlExp.exec(this, rec);

                if (sqlExp instanceof ColumnListFunction) {
                    //one expression yields multiple values; we flatten it straight here.
                    Vector values = ((ColumnListFunction) sqlExp).values;
                    for (int v = 0; v < values.size(); v++) {
                        retValues.add(((Value) values.get(v)).getObject());
                    }
                } else {
                    retValues.add(newV.getObject());
                }
            }
            retVal.insertRecord(new Record(cols, retValues));
        }
        // Function state is reset only when Catalog.initialized is set.
        if (Catalog.initialized) {
            SQLExpression.resetAllFunc(selectExpressions);
        }
        retVal.getData().flush();

        return retVal;
    }

    /**
     * Builds a single result row: first each expression is run once on an empty table and a blank
     * record to get its alias, type and class; then it is run on every row, each run overwriting
     * the stored value, so the row keeps the value from the last row. With no rows, the values
     * from the first trial run remain.
     */
    SQLTable aggregateColumns(Vector selectExpressions) throws Exception {

        /*
        * first create the result columns from the select expressions,
        * then evaluate them over all rows into a single result row
        */
        Columns cols = new Columns();
        SQLTable retVal = new SQLTable(cols);

        Object[] selectedResultColumns = new Object[selectExpressions.size()];
        Record rec = new Record(getColumns());
        int totalCols = 0;

        for (int i = 0; i < selectExpressions.size(); i++) {
            SQLExpression sqlExp = (SQLExpression) selectExpressions.get(i);
            Value newV = sqlExp.exec(new SQLTable(getColumns()), rec);
            selectedResultColumns[totalCols++] = newV.getObject();
            Column c = new Column(sqlExp.getAlias(), newV.getType());
            c.setColumnClass(newV.getValueClass());
            if (sqlExp instanceof ColumnExpression) {
                c.setOrigin(((ColumnExpression) sqlExp).source.getOrigin());
            }
            cols.add(c);
        }
        // Function state is reset between the trial run and the real pass so the row pass starts
        // again from the reset state.
        SQLExpression.resetAllFunc(selectExpressions);

        beforeFirst(); //aggregate columns
        while (hasNext()) {
            //here we evaluate select expressions
            Record row = next();
            for (int i = 0; i < selectExpressions.size(); i++) {
                SQLExpression sqlExp = (SQLExpression) selectExpressions.get(i);
                Value newV = sqlExp.exec(this, row);
                selectedResultColumns[i] = newV.getObject();
            }
        }
        SQLExpression.resetAllFunc(selectExpressions);
        retVal.insertRecord(new Record(columns, selectedResultColumns));
        retVal.getData().flush();

        return retVal;
    }

    /**
     * Row lists serve as Hashtable keys, so duplicates are found through ArrayList equality over
     * the elements; uniqueRows keeps the order of first occurrence. Rows [1,a], [2,b], [1,a] give
     * [1,a], [2,b].
     */
    SQLTable distinct() throws Exception {
        Hashtable ht = new Hashtable();
        Vector uniqueRows = new Vector();
        DataIF data = getData();
        beforeFirst(); //distinct
        while (hasNext()) {
            Record rec = next();
            if (!ht.containsKey(rec.getArrayListRow())) {
                ht.put(rec.getArrayListRow(), "");
                uniqueRows.add(rec.getArrayListRow());
            }
        }
        DataIF uniqueData = createData();

        for (int i = 0; i < uniqueRows.size(); i++) {
            uniqueData.add((ArrayList) uniqueRows.get(i));
        }
        //recreate the data in the table
        data.clear();
        uniqueData.flush();

        return new SQLTable(getColumns(), uniqueData);
    }

    /**
     * Adds the list as given, with no column count check, conversion, listener event or flush.
     */
    public void insertWithoutChecks(ArrayList ar) throws Exception {
        getData().add(ar);
    }

    void insertRecord(Record r) throws Exception {
        insertWithoutChecks(r.getArrayListRow());
    }

    /**
     * Copies the array into a new list in order before adding it.
     */
    public void insertWithoutChecks(Object[] data) throws Exception {
        ArrayList ar = new ArrayList();

        for (int i = 0; i < data.length; i++) {
            ar.add(data[i]);
        }
        insertWithoutChecks(ar);
    }

    /**
     * Goes through the full insert path with its checks, conversions and listener event.
     */
    public int insert(Record r) throws Exception {
        return insert(r.getRecordObjects());
    }

    /**
     * Any value expression that contains function kind 11 is rejected before evaluation.
     */
    int insertByExpressions(Columns cols, Vector values) throws Exception {
        for (int i = 0; i < values.size(); i++) {
            if (((SQLExpression) values.get(i)).findFunctions(11).size() > 0) {
                throw new SQLEngineException(strings[0]);
            }
        }
        return insert(cols, evaluateValues(values));
    }

    /**
     * Each expression is run with no table and an empty record; a NULL result becomes Java null,
     * which insert later stores as NullValue.
     */
    static Object[] evaluateValues(Vector values) throws Exception {
        Object[] vEvaluatedValues = new Object[values.size()];
        for (int i = 0; i < vEvaluatedValues.length; i++) {
            Value newV = ((SQLExpression) values.get(i)).exec(null, new Record());
            if (newV.isNull()) {
                vEvaluatedValues[i] = null;
            } else {
                vEvaluatedValues[i] = newV.getObject();
            }
        }
        return vEvaluatedValues;
    }

    /**
     * Trial-runs each expression against an empty table of the given columns to derive result
     * columns: a ColumnListFunction adds its own valueColumns, one per value, and any other
     * expression adds a column built from its alias and value type, with ColumnExpression also
     * copying its source's origin.
     */
    static Columns evaluateColumns(Columns columns, Vector selectExpressions) throws
            Exception {
        Columns cols = new Columns();
        Record rec = new Record(columns);

        for (int i = 0; i < selectExpressions.size(); i++) {
            SQLExpression sqlExp = (SQLExpression) selectExpressions.get(i);
            Value newV = sqlExp.exec(new SQLTable(columns), rec);
            if (sqlExp instanceof ColumnListFunction) {
                /**
                 * one expression yields multiple columns; we flatten it straight here.
                 */
                Vector values = ((ColumnListFunction) sqlExp).values;
                Vector columns2 = ((ColumnListFunction) sqlExp).valueColumns;

                for (int v = 0; v < values.size(); v++) {
                    cols.add((Column) columns2.get(v));
                }
            } else {
                Column c = new Column(sqlExp.getAlias(), newV.getType());
                c.setColumnClass(newV.getValueClass());
                //we have a special case here
                if (sqlExp instanceof ColumnExpression) {
                    c.setOrigin(((ColumnExpression) sqlExp).source.getOrigin());
                }
                cols.add(c);
            }
        }
        SQLExpression.resetAllFunc(selectExpressions);

        return cols;
    }

    /**
     * Rejects a value count that differs from the column count and any named column this table
     * does not have. It then builds a full-width row in this table's column order: unnamed columns
     * and null or NullValue values become NullValue, and other values are converted when their
     * type differs from the column kind. Example: table (ID, NAME, AGE) with columns (NAME, ID)
     * and values ("x", "7") gives ID from "7", NAME "x" and AGE NullValue.
     */
    public int insert(Columns cols, Object[] data) throws Exception {
        ArrayList ar = new ArrayList();
        Columns myCols = getColumns();

        if (cols.size() != data.length) { //insert
            throw new SQLEngineException(strings[6]);
        }
        //check if all columns in insert are represented in the table
        for (int i = 0; i < cols.size(); i++) {
            Column c = cols.get(i);

            if ((myCols.get(c) == null)) { //insert
                throw new SQLEngineException(
                        strings[8] + c.getFullName() + strings[7]);
            }
        }
        for (int i = 0; i < myCols.size(); i++) {
            Column column = myCols.get(i);
            Object val = NullValue.getNullValue();
            int pos = cols.getColumnPos(column);

            if ((pos == -1) || (data[pos] == null)) {
                ar.add(val);
            } else if (data[pos] instanceof NullValue) {
                ar.add(val);
            } else {
                val = data[pos];
                Value value = new Value(val);

                //if not null we convert it.
                if (column.getKind() != value.getType()) {
                    value.convertType(column, formatter);
                }
                val = value.getObject();
                ar.add(val);
            }
        }

        //record event notify
        notifyListeners(new RecordEvent(-1,
                                        new Record(myCols, (ArrayList) ar.clone()),
                                        0));

        // Listeners have already seen a copy of the row; flushing after every single insert keeps
        // a swap store up to date.
        getData().add(ar);
        getData().flush();

        return 1;
    }

    int insertTable(SQLTable other) throws Exception {
        // Maps the other table's rows onto this table's own column order, so each row must carry
        // one value per column here.
        return insertTableRows(getColumns(), other);
    }

    public int insert(Object[] data) throws Exception {
        return insert(getColumns(), data);
    }

    /**
     * Each row goes through insert, with its conversion, listener event and flush; the count
     * returned is the other table's getRowCount, which obeys that table's limit.
     */
    int insertTableRows(Columns cols, SQLTable other) throws Exception {
        other.beforeFirst();
        while (other.hasNext()) {
            Record rec = other.next();
            insert(cols, rec.getRecordObjects());
        }
        return other.getRowCount();
    }

    /**
     * Columns are cloned but the store is shared, so rows added or removed through either table
     * show up in both; the name and table space are copied, but listeners, formatter and row limit
     * start from defaults.
     */
    public SQLTable cloneTableByColumns() {
        /*
         * clones the columns only, the data is shared
         */
        Columns cols = (Columns) getColumns().clone();
        SQLTable newTable = new SQLTable(cols);

        //share data with original table
        newTable.setData(getData());
        newTable.tableName = this.tableName;
        newTable.setTableSpace(this.tableSpace);
        return newTable;
    }

    /**
     * Columns are cloned and the store is copied by cloneData; name, table space, listeners and
     * row limit are not carried over.
     */
    public Object clone() {
        return new SQLTable((Columns) getColumns().clone(), getData().cloneData());
    }

    /**
     * Compatibility here means an equal column count only.
     */
    void appendTable(SQLTable table) throws Exception {
        if (!isTableCompatible(table)) {
            throw new SQLEngineException(strings[1]);
        }
        insertTable(table);
    }

    /**
     * A row is copied when every filter returns true, and a false or null result skips it. The
     * first exception raised by a filter is kept and returned; from then on filtering stops and
     * every remaining row, including the one whose filter threw, is copied unchanged. A null
     * filter list copies every row.
     */
    Exception insertFiltered(SQLTable src, Vector vRecFilter) throws Exception {
        Exception ex = null;
        Record rec;

        src.beforeFirst(); //insert table
        while (src.hasNext()) {
            rec = src.next();
            Boolean fval = new Boolean(true);

            if (vRecFilter != null) {
                //filters are skipped once an exception occurred
                for (int i = 0; (i < vRecFilter.size()) && (ex == null); i++) {
                    RecordFilter rf = (RecordFilter) vRecFilter.get(i);
                    try {
                        fval = rf.evaluate(src, rec);
                    } catch (Exception e) {
                        ex = e;
                        break;
                    }
                    if (fval != null) {
                        if (!fval.booleanValue()) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }

            if (vRecFilter != null) {
                if (ex != null) {
                    insertRecord(rec); //no filter
                    continue;
                } else {
                    if (fval != null) {
                        if (fval.booleanValue()) {
                            insertRecord(rec);
                        }
                    }
                }
            } else {
                insertRecord(rec); //no filter
            }
        }
        getData().flush();

        if (vRecFilter != null) {
            for (int i = 0; i < vRecFilter.size(); i++) {
                RecordFilter rf = (RecordFilter) vRecFilter.get(i);
                rf.reset();
            }
        }
        return ex;
    }

    /**
     * Does nothing for null or empty sort items or an empty store. The store's sort returns a new
     * store that replaces the field, and the comparator's error is checked only afterwards, so the
     * data has already been replaced when the exception is thrown.
     */
    public void sort(SortItems sitems) throws Exception {
        if (sitems == null) {
            return;
        }
        if (sitems.getItemCount() == 0) {
            return;
        }
        if (getData().size() == 0) {
            return;
        }

        RecordComparator recComp = new RecordComparator(this, sitems);
        data = getData().sort(recComp);
        if (recComp.error != null) {
            throw new SQLEngineException(strings[9] + recComp.error);
        }
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The name is also passed to every column through assignTableName.
     */
    void setTableName(String name) {
        tableName = name;
        getColumns().assignTableName(name);
    }

    public DateFormatter getFormatter() {
        return formatter;
    }

    public void setDateFormatter(DateFormatter formatter) {
        this.formatter = formatter;
    }

    public void setMaxRowsType(int type) {
        maxRowsType = type;
    }

    /**
     * Negative values turn into 0, which means no limit; in percent mode values above 100 are
     * capped, so 150 becomes 100. The cap uses the type set at this call, so setMaxRowsType should
     * be called first.
     */
    public void setMaxRows(int max) {
        if (max < 0) {
            maxRows = 0;
        } else {
            if (maxRowsType == SQL.MAX_ROWS_BY_PERCENT) {
                if (max > 100) {
                    maxRows = 100;
                } else {
                    maxRows = max;
                }
            } else {
                maxRows = max;
            }
        }
    }

    public Catalog getTableSpace() {
        return tableSpace;
    }

    public void setTableSpace(Catalog tableSpace) {
        this.tableSpace = tableSpace;
    }

    static {
        // Fills a sixteen-entry text table once at class load; each entry is built from a literal
        // by the same per-character loop and interned.
        String[] STRINGS = new String[16];

        char[] ac = "".toCharArray();
        int len;

        for (int c = 0, c2 = (len = ac.length); c < c2; ++c) {
            switch (c % 5) {
            case 0:
                ac[c] ^= 'R';
                break;
            case 1:
                ac[c] ^= ':';
                break;
            case 2:
                ac[c] ^= 'M';
                break;
            case 3:
                ac[c] ^= '!';
                break;
            default:
                ac[c] ^= 'u';
            }
        }
        STRINGS[0] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int e = 0, e2 = (len = ac.length); e < e2; ++e) {
            switch (e % 5) {
            case 0:
                ac[e] ^= 'R';
                break;
            case 1:
                ac[e] ^= ':';
                break;
            case 2:
                ac[e] ^= 'M';
                break;
            case 3:
                ac[e] ^= '!';
                break;
            default:
                ac[e] ^= 'u';
            }
        }
        STRINGS[1] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int f = 0, f2 = (len = ac.length); f < f2; ++f) {
            switch (f % 5) {
            case 0:
                ac[f] ^= 'R';
                break;
            case 1:
                ac[f] ^= ':';
                break;
            case 2:
                ac[f] ^= 'M';
                break;
            case 3:
                ac[f] ^= '!';
                break;
            default:
                ac[f] ^= 'u';
            }
        }
        STRINGS[2] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int g = 0, g2 = (len = ac.length); g < g2; ++g) {
            switch (g % 5) {
            case 0:
                ac[g] ^= 'R';
                break;
            case 1:
                ac[g] ^= ':';
                break;
            case 2:
                ac[g] ^= 'M';
                break;
            case 3:
                ac[g] ^= '!';
                break;
            default:
                ac[g] ^= 'u';
            }
        }
        STRINGS[3] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int h = 0, h2 = (len = ac.length); h < h2; ++h) {
            switch (h % 5) {
            case 0:
                ac[h] ^= 'R';
                break;
            case 1:
                ac[h] ^= ':';
                break;
            case 2:
                ac[h] ^= 'M';
                break;
            case 3:
                ac[h] ^= '!';
                break;
            default:
                ac[h] ^= 'u';
            }
        }
        STRINGS[4] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int i = 0, j = (len = ac.length); i < j; ++i) {
            switch (i % 5) {
            case 0:
                ac[i] ^= 'R';
                break;
            case 1:
                ac[i] ^= ':';
                break;
            case 2:
                ac[i] ^= 'M';
                break;
            case 3:
                ac[i] ^= '!';
                break;
            default:
                ac[i] ^= 'u';
            }
        }
        STRINGS[5] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int k = 0, l = (len = ac.length); k < l; ++k) {
            switch (k % 5) {
            case 0:
                ac[k] ^= 'R';
                break;
            case 1:
                ac[k] ^= ':';
                break;
            case 2:
                ac[k] ^= 'M';
                break;
            case 3:
                ac[k] ^= '!';
                break;
            default:
                ac[k] ^= 'u';
            }
        }
        STRINGS[6] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int l1 = 0, l2 = (len = ac.length); l1 < l2; ++l1) {
            switch (l1 % 5) {
            case 0:
                ac[l1] ^= 'R';
                break;
            case 1:
                ac[l1] ^= ':';
                break;
            case 2:
                ac[l1] ^= 'M';
                break;
            case 3:
                ac[l1] ^= '!';
                break;
            default:
                ac[l1] ^= 'u';
            }
        }
        STRINGS[7] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int i1 = 0, i2 = (len = ac.length); i1 < i2; ++i1) {
            switch (i1 % 5) {
            case 0:
                ac[i1] ^= 'R';
                break;
            case 1:
                ac[i1] ^= ':';
                break;
            case 2:
                ac[i1] ^= 'M';
                break;
            case 3:
                ac[i1] ^= '!';
                break;
            default:
                ac[i1] ^= 'u';
            }
        }
        STRINGS[8] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int j1 = 0, j2 = (len = ac.length); j1 < j2; ++j1) {
            switch (j1 % 5) {
            case 0:
                ac[j1] ^= 'R';
                break;
            case 1:
                ac[j1] ^= ':';
                break;
            case 2:
                ac[j1] ^= 'M';
                break;
            case 3:
                ac[j1] ^= '!';
                break;
            default:
                ac[j1] ^= 'u';
            }
        }
        STRINGS[9] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int k1 = 0, k2 = (len = ac.length); k1 < k2; ++k1) {
            switch (k1 % 5) {
            case 0:
                ac[k1] ^= 'R';
                break;
            case 1:
                ac[k1] ^= ':';
                break;
            case 2:
                ac[k1] ^= 'M';
                break;
            case 3:
                ac[k1] ^= '!';
                break;
            default:
                ac[k1] ^= 'u';
            }
        }
        STRINGS[10] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int l3 = 0, l4 = (len = ac.length); l3 < l4; ++l3) {
            switch (l3 % 5) {
            case 0:
                ac[l3] ^= 'R';
                break;
            case 1:
                ac[l3] ^= ':';
                break;
            case 2:
                ac[l3] ^= 'M';
                break;
            case 3:
                ac[l3] ^= '!';
                break;
            default:
                ac[l3] ^= 'u';
            }
        }
        STRINGS[11] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int i3 = 0, i4 = (len = ac.length); i3 < i4; ++i3) {
            switch (i3 % 5) {
            case 0:
                ac[i3] ^= 'R';
                break;
            case 1:
                ac[i3] ^= ':';
                break;
            case 2:
                ac[i3] ^= 'M';
                break;
            case 3:
                ac[i3] ^= '!';
                break;
            default:
                ac[i3] ^= 'u';
            }
        }
        STRINGS[12] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int j3 = 0, j4 = (len = ac.length); j3 < j4; ++j3) {
            switch (j3 % 5) {
            case 0:
                ac[j3] ^= 'R';
                break;
            case 1:
                ac[j3] ^= ':';
                break;
            case 2:
                ac[j3] ^= 'M';
                break;
            case 3:
                ac[j3] ^= '!';
                break;
            default:
                ac[j3] ^= 'u';
            }
        }
        STRINGS[13] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int k3 = 0, k4 = (len = ac.length); k3 < k4; ++k3) {
            switch (k3 % 5) {
            case 0:
                ac[k3] ^= 'R';
                break;
            case 1:
                ac[k3] ^= ':';
                break;
            case 2:
                ac[k3] ^= 'M';
                break;
            case 3:
                ac[k3] ^= '!';
                break;
            default:
                ac[k3] ^= 'u';
            }
        }
        STRINGS[14] = (new String(ac)).intern();

        ac = "".toCharArray();
        len = ac.length;
        for (int l5 = 0, l6 = (len = ac.length); l5 < l6; ++l5) {
            switch (l5 % 5) {
            case 0:
                ac[l5] ^= 'R';
                break;
            case 1:
                ac[l5] ^= ':';
                break;
            case 2:
                ac[l5] ^= 'M';
                break;
            case 3:
                ac[l5] ^= '!';
                break;
            default:
                ac[l5] ^= 'u';
            }
        }
        STRINGS[15] = (new String(ac)).intern();

        // The shared field is set only after all sixteen entries are filled.
        strings = STRINGS;
    }

    /**
     * Indexed from 0 to 15 by the instance code, for exception messages, the texts in toString and
     * the swap settings in createData(int).
     */
    private static String[] strings;

}
