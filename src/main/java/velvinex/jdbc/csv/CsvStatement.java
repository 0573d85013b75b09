/*
 * Runs SQL against a CsvDataConnection by parsing it with DMLParser and handing the parsed query
 * or update to the connection. Every execute variant funnels into run, which checks that the
 * statement and connection are open, clears the previous result and stores either a ResultSet or
 * an update count for the getters. A batch is a list of SQL text and parameter pairs replayed as
 * updates. A statement holds at most one result, and many optional JDBC features throw
 * SQLFeatureNotSupportedException.
 */
package velvinex.jdbc.csv;

import com.syroZo.DMLParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A statement of a CsvDataConnection: a query gives a ResultSet, any other
 * statement an update count. Bind variables are Values keyed by their
 * 1-based position.
 */
public class CsvStatement implements Statement {

	private CsvDataConnection connection;
	private ResultSet resultSet = null;
	/**
	 * -1 means no update count, as JDBC uses when the current result is a ResultSet or there is
	 * none.
	 */
	private int updateCount = -1;
	/**
	 * Each element is an Object[] of the SQL text and its parameter table, which may be null.
	 */
	private Vector batch = new Vector();
	private boolean closed = false;

	CsvStatement(CsvDataConnection connection) {
		this.connection = connection;
	}

	/** runs the statement; a query when wanted is 1, an update 0, either -1 */
	private boolean run(String sql, Hashtable params, int wanted) throws SQLException {
		if (closed)
			throw new SQLException();
		connection.checkOpen();
		// Cleared before parsing so a statement that fails leaves no result of an earlier one
		// behind.
		resultSet = null;
		updateCount = -1;
		try {
			DMLParser parser = new DMLParser(sql, params);
			parser.parse();
			// A statement type of 0 is taken as a query; every other type is run as an update.
			boolean query = parser.getStatementType() == 0;
			// With wanted 1 an update, or with wanted 0 a query, is refused before anything runs;
			// for example, executeUpdate on text the parser reports as a query throws here and
			// leaves both results cleared.
			if (wanted != -1 && query != (wanted == 1))
				throw new SQLException();
			if (query)
				resultSet = connection.executeQuery(parser.getQuery());
			else
				updateCount = connection.executeUpdate(parser.getUpdate());
			return query;
		} catch (SQLException e) {
			// SQL errors pass through unchanged; any other failure from the parser or the
			// connection is wrapped with its message and kept as the cause.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public ResultSet executeQuery(String sql, Hashtable params) throws SQLException {
		run(sql, params, 1);
		return resultSet;
	}

	public int executeUpdate(String sql, Hashtable params) throws SQLException {
		run(sql, params, 0);
		return updateCount;
	}

	public boolean execute(String sql, Hashtable params) throws SQLException {
		return run(sql, params, -1);
	}

	public void addBatch(String sql, Hashtable params) throws SQLException {
		// Only queues the pair; the SQL is neither parsed nor checked until executeBatch.
		batch.add(new Object[] { sql, params });
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return executeQuery(sql, null);
	}

	public int executeUpdate(String sql) throws SQLException {
		// The cast picks the Hashtable overload, since a bare null would also fit the String[] and
		// int[] overloads.
		return executeUpdate(sql, (Hashtable) null);
	}

	public boolean execute(String sql) throws SQLException {
		return execute(sql, (Hashtable) null);
	}

	public void addBatch(String sql) throws SQLException {
		addBatch(sql, null);
	}

	public int[] executeBatch() throws SQLException {
		int[] counts = new int[batch.size()];
		for (int i = 0; i < counts.length; i++) {
			Object[] entry = (Object[]) batch.get(i);
			// Each entry runs as an update, so a query in the batch throws; any failure leaves the
			// loop before batch.clear(), keeping all entries queued and discarding the counts
			// gathered so far.
			counts[i] = executeUpdate((String) entry[0], (Hashtable) entry[1]);
		}
		batch.clear();
		return counts;
	}

	public void clearBatch() throws SQLException {
		batch.clear();
	}

	public ResultSet getResultSet() throws SQLException {
		return resultSet;
	}

	public int getUpdateCount() throws SQLException {
		return updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		// Only one result exists per statement, so moving on drops it and reports that no
		// ResultSet follows; getUpdateCount then gives -1.
		resultSet = null;
		updateCount = -1;
		return false;
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public void close() throws SQLException {
		// Only marks the statement: later executions throw SQLException from run, while the last
		// ResultSet is still returned by getResultSet.
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public int getMaxRows() throws SQLException {
		return 0;
	}

	public int getQueryTimeout() throws SQLException {
		return 0;
	}

	public int getFetchSize() throws SQLException {
		return 0;
	}

	public void setFetchSize(int rows) throws SQLException {
	}

	public int getResultSetType() throws SQLException {
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}

	public Object unwrap(Class iface) throws SQLException {
		if (!isWrapperFor(iface))
			throw new SQLException();
		return this;
	}

	public void cancel() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void closeOnCompletion() throws SQLException {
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

	public boolean execute(String arg0, String[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String arg0, int[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getFetchDirection() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getMaxFieldSize() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean getMoreResults(int arg0) throws SQLException {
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

	public void setCursorName(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setEscapeProcessing(boolean arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFetchDirection(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setMaxFieldSize(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setMaxRows(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setPoolable(boolean arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setQueryTimeout(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
