/*
 * Presents an SQLTable as a JDBC ResultSet that can scroll both ways and can only be read. Every
 * move goes through moveTo, which clamps the target and sets the table's own cursor, so that
 * cursor is state shared with whatever else holds the same table; the record found there is kept
 * as current. The typed getters take JDBC's 1-based column numbers and go through row, which
 * checks that a row is current and records whether the value is null for wasNull. They then read
 * the record at the 0-based position and rewrap engine errors as SQLException. Dates are read
 * through the DateFormatter given at construction, labels resolve to numbers through findColumn,
 * and an inner MetaData class describes the columns of the same table.
 */
package com.syroZo;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import velvinex.utils.DateFormatter;

/**
 * A scrollable, read-only ResultSet over the rows of an SQLTable.
 */
public class SQLTableResultSet implements ResultSet {

	/**
	 * Indexed by a column's kind to give getColumnClassName its Java class: kind 2, for example,
	 * gives Integer, and any kind past the end of the array falls back to index 6, Object.
	 */
	private static final Class[] KIND_CLASSES = { String.class, Float.class, Integer.class, Date.class, Long.class,
			Double.class, Object.class, BigDecimal.class };

	/**
	 * Holds both the rows and the cursor; the result set keeps no position of its own, so every
	 * move reads and sets the table's cursor.
	 */
	private SQLTable table;
	/**
	 * Used only by getTimestamp, and through it by getDate, to turn stored values into dates.
	 */
	private DateFormatter formatter;
	/**
	 * The record at the cursor, or null while the cursor is before the first row or after the
	 * last; row refuses to read while it is null.
	 */
	private Record current = null;
	/**
	 * Set by row on each getter call, so wasNull reports on the most recent read only.
	 */
	private boolean lastNull = false;
	/**
	 * Only read back by isClosed; close changes nothing else.
	 */
	private boolean closed = false;

	/**
	 * Puts the table's cursor before the first row so the first call to next lands on row 1, as
	 * JDBC expects; current stays null until a move.
	 */
	public SQLTableResultSet(SQLTable table, DateFormatter formatter) {
		this.table = table;
		this.formatter = formatter;
		table.beforeFirst();
	}

	/**
	 * Clamps the target to the range from -1 to the row count, so a move past either end parks the
	 * cursor before the first row or after the last instead of failing. With 3 rows, 5 becomes 3
	 * and -4 becomes -1. current is reloaded from the clamped position, and the result tells
	 * whether a record was found there.
	 */
	private boolean moveTo(int cursor) {
		table.setCursorPos(Math.max(-1, Math.min(cursor, table.getRowCount())));
		current = table.getRecord(table.getCursorPos());
		return current != null;
	}

	/**
	 * From after the last row the target is clamped back to the row count, so repeated calls keep
	 * the cursor there.
	 */
	public boolean next() throws SQLException {
		return moveTo(table.getCursorPos() + 1);
	}

	/**
	 * From before the first row, -2 is clamped back to -1, so the cursor stays before the first
	 * row.
	 */
	public boolean previous() throws SQLException {
		return moveTo(table.getCursorPos() - 1);
	}

	/**
	 * On an empty table 0 equals the row count, so the cursor is parked at the after-last
	 * position.
	 */
	public boolean first() throws SQLException {
		return moveTo(0);
	}

	/**
	 * On an empty table the target is -1, so the cursor ends before the first row.
	 */
	public boolean last() throws SQLException {
		return moveTo(table.getRowCount() - 1);
	}

	/**
	 * JDBC rows count from 1, so a positive row moves to row - 1, and row 0 moves to -1, before
	 * the first. A negative row counts back from the end: with 4 rows, -1 gives 3, the last, and
	 * -6 gives -2, clamped to -1.
	 */
	public boolean absolute(int row) throws SQLException {
		return moveTo(row >= 0 ? row - 1 : table.getRowCount() + row);
	}

	/**
	 * Counts from the current position and is clamped like any move; relative(0) reloads the
	 * current record.
	 */
	public boolean relative(int rows) throws SQLException {
		return moveTo(table.getCursorPos() + rows);
	}

	/**
	 * The result of moveTo is dropped; only the new position matters here.
	 */
	public void beforeFirst() throws SQLException {
		moveTo(-1);
	}

	public void afterLast() throws SQLException {
		moveTo(table.getRowCount());
	}

	/**
	 * The current check keeps a cursor that is off the rows from being reported as first, whatever
	 * the table says; isLast below does the same.
	 */
	public boolean isFirst() throws SQLException {
		return current != null && table.isFirst();
	}

	public boolean isLast() throws SQLException {
		return current != null && table.isLast();
	}

	/**
	 * A table without rows gives false here, as JDBC asks, wherever its cursor sits; isAfterLast
	 * does the same.
	 */
	public boolean isBeforeFirst() throws SQLException {
		return table.getRowCount() > 0 && table.isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {
		return table.getRowCount() > 0 && table.isAfterLast();
	}

	/**
	 * Turns the 0-based cursor into JDBC's 1-based row number: cursor 0 gives row 1, and 0 means
	 * there is no current row.
	 */
	public int getRow() throws SQLException {
		return current == null ? 0 : table.getCursorPos() + 1;
	}

	/** the current row's record, its column numbers starting at 0 */
	private Record row(int column) throws SQLException {
		// Reading before the first next or past the end is an error rather than a null value.
		if (current == null)
			throw new SQLException();
		try {
			// The JDBC column number is turned into the record's 0-based position here and again
			// by each caller, so column 1 reads position 0.
			lastNull = current.isNull(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return current;
	}

	/**
	 * Reflects only the last getter that reached row; a getter that failed before it, such as one
	 * with an unknown label, leaves the earlier answer in place.
	 */
	public boolean wasNull() throws SQLException {
		return lastNull;
	}

	/**
	 * The table's columns count from 0 and JDBC's from 1, so a label at position 0 gives 1. An
	 * unknown label throws, so a getter by label fails before touching the row or lastNull.
	 */
	public int findColumn(String label) throws SQLException {
		int pos = table.getColumns().getColumnPos(label);
		if (pos == -1)
			throw new SQLException();
		return pos + 1;
	}

	/**
	 * Every getter by number follows this form: row checks the row and sets lastNull, the record
	 * converts the value at column - 1, and an SQLEngineException is rewrapped keeping its message
	 * and cause.
	 */
	public String getString(int column) throws SQLException {
		try {
			return row(column).getString(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public int getInt(int column) throws SQLException {
		try {
			return row(column).getInt(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public long getLong(int column) throws SQLException {
		try {
			return row(column).getLong(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public float getFloat(int column) throws SQLException {
		try {
			return row(column).getFloat(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public double getDouble(int column) throws SQLException {
		try {
			return row(column).getDouble(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public BigDecimal getBigDecimal(int column) throws SQLException {
		try {
			return row(column).getBigDecimal(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * A null value and a false value both give false; wasNull tells them apart.
	 */
	public boolean getBoolean(int column) throws SQLException {
		try {
			return Boolean.TRUE.equals(row(column).getBoolean(column - 1));
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * The record reads the date through the formatter; a null date gives a null Timestamp, any
	 * other date a Timestamp of the same milliseconds.
	 */
	public Timestamp getTimestamp(int column) throws SQLException {
		try {
			Date date = row(column).getDate(column - 1, formatter);
			return date == null ? null : new Timestamp(date.getTime());
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Built from the timestamp's milliseconds, so it shares its null handling and error wrapping
	 * and sets lastNull through it.
	 */
	public java.sql.Date getDate(int column) throws SQLException {
		Timestamp time = getTimestamp(column);
		return time == null ? null : new java.sql.Date(time.getTime());
	}

	/**
	 * Hands back the stored object with no conversion by the result set.
	 */
	public Object getObject(int column) throws SQLException {
		try {
			return row(column).getObject(column - 1);
		} catch (SQLEngineException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Each getter by label resolves the number with findColumn and hands over to the getter by
	 * number, so both forms convert alike.
	 */
	public String getString(String label) throws SQLException {
		return getString(findColumn(label));
	}

	public int getInt(String label) throws SQLException {
		return getInt(findColumn(label));
	}

	public long getLong(String label) throws SQLException {
		return getLong(findColumn(label));
	}

	public float getFloat(String label) throws SQLException {
		return getFloat(findColumn(label));
	}

	public double getDouble(String label) throws SQLException {
		return getDouble(findColumn(label));
	}

	public BigDecimal getBigDecimal(String label) throws SQLException {
		return getBigDecimal(findColumn(label));
	}

	public boolean getBoolean(String label) throws SQLException {
		return getBoolean(findColumn(label));
	}

	public java.sql.Date getDate(String label) throws SQLException {
		return getDate(findColumn(label));
	}

	public Timestamp getTimestamp(String label) throws SQLException {
		return getTimestamp(findColumn(label));
	}

	public Object getObject(String label) throws SQLException {
		return getObject(findColumn(label));
	}

	/**
	 * A new MetaData is made on each call; it reads the table's columns when asked, not when made.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return new MetaData();
	}

	/**
	 * Getters and moves still run after close; only isClosed sees the flag.
	 */
	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * No Statement is linked to this result set, so callers get null.
	 */
	public Statement getStatement() throws SQLException {
		return null;
	}

	/**
	 * The rows come from a table already filled, and the result set offers no updates, which the
	 * next method reports.
	 */
	public int getType() throws SQLException {
		return TYPE_SCROLL_INSENSITIVE;
	}

	public int getConcurrency() throws SQLException {
		return CONCUR_READ_ONLY;
	}

	/**
	 * Reported as forward with size 0, while setFetchDirection and setFetchSize throw, so these
	 * values cannot be changed.
	 */
	public int getFetchDirection() throws SQLException {
		return FETCH_FORWARD;
	}

	public int getFetchSize() throws SQLException {
		return 0;
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	/**
	 * True when this object is an instance of iface, ResultSet for example; unwrap then returns
	 * this object itself and throws for any other interface.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}

	public Object unwrap(Class iface) throws SQLException {
		if (!isWrapperFor(iface))
			throw new SQLException();
		return this;
	}

	/**
	 * This and every update, insert, delete and refresh method below throw
	 * SQLFeatureNotSupportedException, so the table's rows cannot change through this result set.
	 */
	public void cancelRowUpdates() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Types with no getter here, such as arrays, streams, large objects and bytes, throw
	 * SQLFeatureNotSupportedException rather than converting the stored value.
	 */
	public java.sql.Array getArray(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Array getArray(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getAsciiStream(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getAsciiStream(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The scaled BigDecimal getters throw; getBigDecimal without a scale reads the value.
	 */
	public java.math.BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.math.BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getBinaryStream(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getBinaryStream(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Blob getBlob(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Blob getBlob(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte getByte(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte getByte(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getCharacterStream(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getCharacterStream(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Clob getClob(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Clob getClob(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Date getters that take a Calendar throw; the forms without one read dates through the
	 * formatter.
	 */
	public java.sql.Date getDate(String arg0, java.util.Calendar arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Date getDate(int arg0, java.util.Calendar arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Holdability is not reported.
	 */
	public int getHoldability() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getNCharacterStream(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getNCharacterStream(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.NClob getNClob(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.NClob getNClob(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getNString(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getNString(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The typed and mapped getObject forms throw; getObject with a column alone returns the stored
	 * object.
	 */
	public Object getObject(String arg0, Class arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(String arg0, java.util.Map arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(int arg0, Class arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(int arg0, java.util.Map arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Ref getRef(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Ref getRef(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.RowId getRowId(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.RowId getRowId(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML getSQLXML(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML getSQLXML(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * getShort and getByte throw; getInt reads such values instead.
	 */
	public short getShort(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public short getShort(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Time values have no getter; getTimestamp gives the date and time together.
	 */
	public java.sql.Time getTime(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Time getTime(String arg0, java.util.Calendar arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Time getTime(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Time getTime(int arg0, java.util.Calendar arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Timestamp getTimestamp(String arg0, java.util.Calendar arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Timestamp getTimestamp(int arg0, java.util.Calendar arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.net.URL getURL(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.net.URL getURL(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getUnicodeStream(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getUnicodeStream(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Row insertion, the insert row and refreshing a row are not supported.
	 */
	public void insertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToCurrentRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToInsertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void refreshRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowDeleted() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowInserted() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowUpdated() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Setting the fetch direction or size throws even though the getters answer.
	 */
	public void setFetchDirection(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFetchSize(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateArray(String arg0, java.sql.Array arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateArray(int arg0, java.sql.Array arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(String arg0, java.math.BigDecimal arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(int arg0, java.math.BigDecimal arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String arg0, java.sql.Blob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int arg0, java.sql.Blob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(String arg0, boolean arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(int arg0, boolean arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(String arg0, byte arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(int arg0, byte arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBytes(String arg0, byte[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBytes(int arg0, byte[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String arg0, java.sql.Clob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int arg0, java.sql.Clob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(String arg0, java.sql.Date arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(int arg0, java.sql.Date arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(String arg0, double arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(int arg0, double arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(String arg0, float arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(int arg0, float arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(String arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(int arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(String arg0, long arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(int arg0, long arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String arg0, java.sql.NClob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int arg0, java.sql.NClob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(String arg0, String arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(int arg0, String arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String arg0, Object arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String arg0, Object arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int arg0, Object arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int arg0, Object arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(String arg0, java.sql.Ref arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(int arg0, java.sql.Ref arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(String arg0, java.sql.RowId arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(int arg0, java.sql.RowId arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Like each update method here, updateRow throws, so the rows are never written back to the
	 * table.
	 */
	public void updateRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(String arg0, short arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(int arg0, short arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(String arg0, String arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(int arg0, String arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(String arg0, java.sql.Time arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(int arg0, java.sql.Time arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTimestamp(String arg0, java.sql.Timestamp arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The last of the update methods; each of them leaves the rows as they are.
	 */
	public void updateTimestamp(int arg0, java.sql.Timestamp arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/** the column count, names, labels, SQL types and class names of the rows */
	private class MetaData implements ResultSetMetaData {
		/**
		 * Counts the columns of the table at the time of the call.
		 */
		public int getColumnCount() {
			return table.getColumns().size();
		}

		/**
		 * Converts JDBC's 1-based column to the table's 0-based list: column 1 is get(0).
		 */
		public String getColumnName(int column) {
			return table.getColumns().get(column - 1).getName();
		}

		/**
		 * No separate labels are kept, so a label is the column name.
		 */
		public String getColumnLabel(int column) {
			return getColumnName(column);
		}

		/**
		 * The column's kind is turned into a java.sql.Types code by Column.getSQLTypeFromKind,
		 * passing null as its second argument.
		 */
		public int getColumnType(int column) {
			return Column.getSQLTypeFromKind(table.getColumns().get(column - 1).getKind(), null);
		}

		/**
		 * Looks the kind up in KIND_CLASSES and falls back to index 6, Object, for kinds beyond
		 * the array.
		 */
		public String getColumnClassName(int column) {
			int kind = table.getColumns().get(column - 1).getKind();
			return KIND_CLASSES[kind < KIND_CLASSES.length ? kind : 6].getName();
		}

		/**
		 * Catalog, schema, table name, display size, type name, precision and scale are not
		 * tracked, so these methods throw.
		 */
		public String getCatalogName(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public int getColumnDisplaySize(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public String getColumnTypeName(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public int getPrecision(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public int getScale(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public String getSchemaName(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public String getTableName(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		/**
		 * Column properties such as auto-increment, case sensitivity, nullability and writability
		 * are not reported either.
		 */
		public boolean isAutoIncrement(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public boolean isCaseSensitive(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public boolean isCurrency(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public boolean isDefinitelyWritable(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public int isNullable(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public boolean isReadOnly(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public boolean isSearchable(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public boolean isSigned(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		/**
		 * Unlike the result set's own isWrapperFor, this one throws instead of answering.
		 */
		public boolean isWrapperFor(Class arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		public boolean isWritable(int arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}

		/**
		 * unwrap throws as well, so the metadata cannot be unwrapped.
		 */
		public Object unwrap(Class arg0) throws SQLException {
			throw new SQLFeatureNotSupportedException();
		}
	}
}
