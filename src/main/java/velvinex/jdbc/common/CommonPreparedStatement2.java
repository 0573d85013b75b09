/*
 * Collects the parameters of a prepared statement and leaves running it to a subclass, which works
 * through the wrapped Statement. The constructor counts the ? placeholders outside quoted text,
 * and each setter stores its argument as a Value under a 1-based index within that count. A
 * subclass reads buildSql, getParams and checkParameters when it runs, and execute picks a query
 * or an update from the first word. Result, batch, warning and close calls go straight to the
 * wrapped statement, while the other setters and many other calls throw
 * SQLFeatureNotSupportedException.
 */
package velvinex.jdbc.common;

import com.syroZo.Value;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * The base of a prepared statement: it keeps the parameters as Values keyed
 * by their 1-based position and hands the SQL and the parameters to the
 * statement it wraps.
 */
public abstract class CommonPreparedStatement2 implements PreparedStatement {

	/**
	 * The statement the subclass runs on; the result, batch, warning and close calls below pass to
	 * it.
	 */
	protected Statement statement;
	private String sql;
	/**
	 * Number of ? placeholders outside quotes, fixed by the constructor; setParameter and
	 * checkParameters accept 1 through this count.
	 */
	private int parameterCount = 0;
	/**
	 * Maps an Integer index to its Value; setting an index twice keeps the last value, and
	 * clearParameters empties the map.
	 */
	private Hashtable params = new Hashtable();

	/** the second argument is not used */
	protected CommonPreparedStatement2(Statement statement, String unused, String sql) throws SQLException {
		this.statement = statement;
		this.sql = sql;
		// Holds 0 outside quoted text, else the quote character that opened it, so a ' inside
		// "..." text does not end the quote.
		char quote = 0;
		// For SELECT * FROM t WHERE a = '?' AND b = ? the first ? lies inside quotes and only the
		// second counts, so parameterCount is 1. A doubled '' inside a string closes the quote and
		// reopens it at once, so the count is unaffected.
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (quote == 0 && (c == '\'' || c == '"'))
				quote = c;
			else if (c == quote)
				quote = 0;
			else if (quote == 0 && c == '?')
				parameterCount++;
		}
	}

	protected void setParameter(int index, Value value) throws SQLException {
		// Rejects an index below 1 or above parameterCount with a plain SQLException, so a
		// statement without ? accepts no parameter at all.
		if (index < 1 || index > parameterCount)
			throw new SQLException();
		// Each new Integer for the same index is an equal key, since Hashtable compares keys with
		// equals.
		params.put(new Integer(index), value);
	}

	protected void setNullValue(int index) throws SQLException {
		// The cast selects the Value constructor taking an Object, so null is stored as a Value,
		// not left out, and checkParameters counts the index as set.
		setParameter(index, new Value((Object) null));
	}

	/** each parameter must be set */
	protected void checkParameters() throws SQLException {
		// Checks indexes 1 to parameterCount; the first one never set, or removed by
		// clearParameters, fails with a plain SQLException.
		for (int i = 1; i <= parameterCount; i++)
			if (!params.containsKey(new Integer(i)))
				throw new SQLException();
	}

	/**
	 * The SQL still holds its placeholders; the values travel separately through getParams.
	 */
	protected String buildSql() throws SQLException {
		return sql;
	}

	protected Hashtable getParams() throws SQLException {
		return params;
	}

	public void setNull(int index, int sqlType) throws SQLException {
		// The sqlType is ignored; every null is stored the same way.
		setNullValue(index);
	}

	public void setString(int index, String x) throws SQLException {
		// A null string reaches setObject and becomes a null parameter.
		setObject(index, x);
	}

	public void setInt(int index, int x) throws SQLException {
		// Primitive setters cannot receive null, so they store their Value directly.
		setParameter(index, new Value(x));
	}

	public void setLong(int index, long x) throws SQLException {
		setParameter(index, new Value(x));
	}

	public void setDouble(int index, double x) throws SQLException {
		setParameter(index, new Value(x));
	}

	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		// Like setDate and setTimestamp, this passes through setObject, so null gives a null
		// parameter and anything else goes to the Value constructor for Object.
		setObject(index, x);
	}

	public void setDate(int index, java.sql.Date x) throws SQLException {
		setObject(index, x);
	}

	public void setTimestamp(int index, Timestamp x) throws SQLException {
		setObject(index, x);
	}

	public void setObject(int index, Object x) throws SQLException {
		if (x == null)
			setNullValue(index);
		else
			setParameter(index, new Value(x));
	}

	public void clearParameters() throws SQLException {
		// Only the values go; parameterCount stays, so every parameter must be set again before
		// checkParameters passes.
		params.clear();
	}

	/** runs a query when the statement starts with SELECT, else an update */
	public boolean execute() throws SQLException {
		// trim drops leading blanks and regionMatches ignores case, so "  select a from t" runs as
		// a query. A text shorter than six characters, or one starting with another word such as
		// WITH, runs as an update.
		if (buildSql().trim().regionMatches(true, 0, "SELECT", 0, 6)) {
			// The ResultSet it returns is dropped here; getResultSet asks the wrapped statement
			// for a result.
			executeQuery();
			return true;
		}
		// The count it returns is dropped as well; getUpdateCount asks the wrapped statement.
		executeUpdate();
		return false;
	}

	public ResultSet getResultSet() throws SQLException {
		return statement.getResultSet();
	}

	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException {
		return statement.getMoreResults();
	}

	/**
	 * Runs the batches held by the wrapped statement; addBatch(String) on this object throws.
	 */
	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}

	public Connection getConnection() throws SQLException {
		return statement.getConnection();
	}

	public void close() throws SQLException {
		// Closes the wrapped statement; this class keeps no closed flag of its own, so isClosed
		// asks the wrapped statement too.
		statement.close();
	}

	public boolean isClosed() throws SQLException {
		return statement.isClosed();
	}

	public int getMaxRows() throws SQLException {
		return statement.getMaxRows();
	}

	public int getQueryTimeout() throws SQLException {
		return statement.getQueryTimeout();
	}

	public int getFetchSize() throws SQLException {
		return statement.getFetchSize();
	}

	public void setFetchSize(int rows) throws SQLException {
		statement.setFetchSize(rows);
	}

	public int getResultSetType() throws SQLException {
		return statement.getResultSetType();
	}

	public int getResultSetConcurrency() throws SQLException {
		return statement.getResultSetConcurrency();
	}

	public SQLWarning getWarnings() throws SQLException {
		return statement.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		statement.clearWarnings();
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		// True only for types this object itself implements; the wrapped statement is never
		// exposed through unwrap.
		return iface.isInstance(this);
	}

	public Object unwrap(Class iface) throws SQLException {
		// A type this object does not implement gets a plain SQLException.
		if (!isWrapperFor(iface))
			throw new SQLException();
		return this;
	}

	/**
	 * From here to the end each method throws SQLFeatureNotSupportedException.
	 */
	public void addBatch(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void cancel() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void closeOnCompletion() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Running SQL text other than the prepared text is refused in every form.
	 */
	public java.sql.ResultSet executeQuery(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String arg0, String[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String arg0, int[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String arg0, String[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String arg0, int[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The fetch size is passed on, but the fetch direction is not.
	 */
	public int getFetchDirection() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getMaxFieldSize() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Neither result nor parameter metadata is offered before the statement runs.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean getMoreResults(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getResultSetHoldability() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isPoolable() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setArray(int arg0, java.sql.Array arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int arg0, java.io.InputStream arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int arg0, java.sql.Blob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Boolean, byte, short and float have no setter of their own; setObject with a Boolean or
	 * Float wraps it in a Value instead.
	 */
	public void setBoolean(int arg0, boolean arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setByte(int arg0, byte arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBytes(int arg0, byte[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int arg0, java.sql.Clob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCursorName(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Only the calendar form fails; setDate(int, Date) above is accepted.
	 */
	public void setDate(int arg0, java.sql.Date arg1, java.util.Calendar arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setEscapeProcessing(boolean arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFetchDirection(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFloat(int arg0, float arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setMaxFieldSize(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * getMaxRows asks the wrapped statement, but the limit cannot be set through this object.
	 */
	public void setMaxRows(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int arg0, java.io.Reader arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int arg0, java.sql.NClob arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNString(int arg0, String arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNull(int arg0, int arg1, String arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The two-argument setObject above is the only form accepted.
	 */
	public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setPoolable(boolean arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * getQueryTimeout asks the wrapped statement, but the timeout cannot be set here.
	 */
	public void setQueryTimeout(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRef(int arg0, java.sql.Ref arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * A short value can go through setInt instead.
	 */
	public void setShort(int arg0, short arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTime(int arg0, java.sql.Time arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTime(int arg0, java.sql.Time arg1, java.util.Calendar arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Only the calendar form fails; setTimestamp(int, Timestamp) above is accepted.
	 */
	public void setTimestamp(int arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setURL(int arg0, java.net.URL arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Streams of any kind are refused, as with the ASCII, binary and character stream setters
	 * above.
	 */
	public void setUnicodeStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
