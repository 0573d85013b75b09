/*
 * Runs SQL on a folder of CSV files through an in-memory Catalog. Before a statement runs, load
 * reads each table it names from its file into the catalog once, and a TableFile listener on that
 * table gathers later inserts and marks any other change. After each update, writeChanges appends
 * or rewrites changed files, deletes the files of tables the catalog no longer holds and creates
 * files for new tables; queries write nothing. The catalog and the map of loaded files are the
 * state that all statements of this connection share, and close drops both.
 */
package velvinex.jdbc.csv;

import com.syroZo.Catalog;
import com.syroZo.Column;
import com.syroZo.Columns;
import com.syroZo.DML;
import com.syroZo.Record;
import com.syroZo.RecordEvent;
import com.syroZo.RecordFilter;
import com.syroZo.SQL;
import com.syroZo.SQLTable;
import com.syroZo.SQLTableListener;
import com.syroZo.SubqueryFunc;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.jdbc.csv.store.CSVStorage;
import velvinex.jdbc.csv.store.CSVTable;
import velvinex.jdbc.csv.store.CSVTableReader;
import velvinex.jdbc.csv.store.CSVTableWriter;

/**
 * A connection to a folder of CSV files. The table T is the file whose name,
 * ignoring case, is T followed by CsvDriver.FILE_EXTENSION. Each table a
 * statement uses is read into the connection's own Catalog once, and every
 * change a statement makes is written through to the files: the connection
 * is always in auto-commit mode.
 */
public class CsvDataConnection implements Connection {

	/**
	 * Built from the connection properties; each CSVTable receives it, and query results take
	 * their date format from it.
	 */
	CsvSettings settings;
	/**
	 * The url is used as the folder path, exactly as given.
	 */
	private File folder;
	private CSVStorage storage;
	/**
	 * Holds every table this connection has read or created; statements run against it, not
	 * against the files.
	 */
	private Catalog catalog = new Catalog();
	/**
	 * Maps the upper-cased table name to its TableFile, so a name is loaded once whatever its
	 * case; writeChanges also uses it to find the files to delete or create.
	 */
	private Hashtable files = new Hashtable();
	/**
	 * Set only by close; checkOpen refuses new statements once it is true.
	 */
	private boolean closed = false;

	CsvDataConnection(String url, Properties props) {
		folder = new File(url);
		storage = new CSVStorage(folder);
		settings = new CsvSettings(props);
	}

	/**
	 * The file of a table read into the catalog: it gathers the rows that
	 * statements insert, and whether they update or delete any.
	 */
	private class TableFile implements SQLTableListener {

		CSVTable csv;
		File file;
		StoreFieldIF[] fields;
		SQLTable table;
		/**
		 * Rows inserted since the last write, in event order.
		 */
		Vector inserted = new Vector();
		/**
		 * Set by any event that is not an insert; the whole table is then written instead of the
		 * gathered rows.
		 */
		boolean rewrite = false;

		TableFile(CSVTable csv, File file, StoreFieldIF[] fields, SQLTable table) {
			this.csv = csv;
			this.file = file;
			this.fields = fields;
			this.table = table;
			// The listener is attached after load has filled the table, so rows read from the file
			// are not gathered and never written back.
			table.addSQLTableListener(this);
		}

		public void recordChanged(RecordEvent event) {
			// An insert keeps its row; any other event only sets the flag, since the whole table
			// is written out in that case.
			if (event.isInserted())
				inserted.add(event.getRec());
			else
				rewrite = true;
		}

		/** appends the inserted rows, or rewrites the whole file after an update or delete */
		void write() throws Exception {
			// After any non-insert change, all current rows replace the gathered ones, so inserts
			// from the same statement come in through the table.
			Vector rows = inserted;
			if (rewrite) {
				rows = new Vector();
				table.beforeFirst();
				while (table.hasNext())
					rows.add(table.next());
			}
			// A rewrite runs even with no rows left: after DELETE FROM t on three rows, rows is
			// empty but rewrite is true, so the writer still runs with zero records. With no
			// change and no inserts the file is not touched.
			if (rewrite || !rows.isEmpty()) {
				StoreRecordIF[] records = new StoreRecordIF[rows.size()];
				for (int i = 0; i < records.length; i++) {
					Record rec = (Record) rows.get(i);
					// One value per file field, taken by position from the record, so the table's
					// columns must line up with the fields read or created for it.
					Object[] values = new Object[fields.length];
					for (int c = 0; c < values.length; c++)
						values[c] = rec.getObject(c);
					records[i] = new DefaultStoreRecord(fields, values);
				}
				// The fields reach the writer only for a rewrite; plain inserts pass null.
				CSVTableWriter writer = new CSVTableWriter(csv, rewrite ? fields : null);
				writer.insertRecords(records);
				writer.close();
			}
			// Reset after writing so the next statement starts with nothing gathered.
			inserted.clear();
			rewrite = false;
		}
	}

	/** reads the tables of these names that have a file and are not read yet */
	private void load(Collection names) throws Exception {
		// Names may repeat or be loaded already; the upper-cased files lookup skips those, and
		// null names are skipped before that.
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			File file = name == null || files.containsKey(name.toUpperCase()) ? null : findFile(name);
			if (file == null)
				continue;
			CSVTable csv = new CSVTable(name, storage, file.getName(), settings);
			CSVTableReader reader = new CSVTableReader(csv);
			StoreFieldIF[] fields = reader.getFields();
			Columns columns = new Columns();
			for (int i = 0; i < fields.length; i++)
				columns.add(new Column(fields[i].getName(), Column.getKindFromSQLType(fields[i].getSQLType())));
			SQLTable table = new SQLTable(columns);
			// A null from nextRecord ends the loop.
			for (StoreRecordIF rec = reader.nextRecord(); rec != null; rec = reader.nextRecord())
				table.insert(rec.getObjects());
			reader.close();
			// Registered under the name as the statement wrote it, while files keys it
			// upper-cased.
			catalog.registerTable(table, name);
			files.put(name.toUpperCase(), new TableFile(csv, file, fields, table));
		}
	}

	private File findFile(String name) {
		// listFiles gives null when the folder cannot be listed, and the method then returns null
		// as for a missing file.
		File[] list = folder.listFiles();
		// The first plain file in listing order whose name matches ignoring case wins: table
		// orders matches ORDERS followed by the extension.
		for (int i = 0; list != null && i < list.length; i++)
			if (list[i].isFile() && list[i].getName().equalsIgnoreCase(name + CsvDriver.FILE_EXTENSION))
				return list[i];
		return null;
	}

	ResultSet executeQuery(SQL query) throws Exception {
		load(query.getUsedTableNames());
		// No file is written after a query; only executeUpdate calls writeChanges.
		SQLTable table = catalog.executeQuery(query);
		table.setDateFormatter(settings.dateFormat);
		return table.getResultSet();
	}

	int executeUpdate(DML dml) throws Exception {
		Vector names = new Vector();
		names.add(dml.getPrimaryTableName());
		for (int i = 0; i < dml.getFuncs().size(); i++) {
			// 14 is the value SubqueryFunc.getFunctionKind returns, so this gathers the subqueries
			// of each filter, and their tables are loaded before the update runs.
			Vector subqueries = ((RecordFilter) dml.getFuncs().get(i)).getFunctions(14);
			for (int s = 0; s < subqueries.size(); s++)
				names.addAll(((SubqueryFunc) subqueries.get(s)).getSubquerySQL().getUsedTableNames());
		}
		load(names);
		// The finally writes whatever the catalog holds even when the update throws, so changes
		// made before the failure still reach the files.
		try {
			return catalog.executeUpdate(dml);
		} finally {
			writeChanges();
		}
	}

	/** writes the changed tables, deletes the files of dropped ones and creates those of new ones */
	private void writeChanges() throws Exception {
		// Iterates over a copy of the keys because the loop removes entries from files.
		for (Enumeration en = new Vector(files.keySet()).elements(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			TableFile file = (TableFile) files.get(key);
			// Compares object identity: when the catalog has no table under this key, or a
			// different table object, the file's table is gone, so its file is deleted and its
			// entry dropped.
			if (catalog.getTable(key) == file.table)
				file.write();
			else {
				files.remove(key);
				file.file.delete();
			}
		}
		// A catalog table still without an entry is new: a writer is opened with its fields and
		// closed with no records, and a TableFile then follows its changes.
		Vector names = catalog.getTables();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			if (files.containsKey(name))
				continue;
			SQLTable table = catalog.getTable(name);
			StoreFieldIF[] fields = DefaultSQLTableAdapter.convertColumns2Fields(table.getColumns());
			// The file is named after the table's own name plus the extension, inside the
			// connection's folder.
			File file = new File(folder, table.getTableName() + CsvDriver.FILE_EXTENSION);
			CSVTable csv = new CSVTable(table.getTableName(), storage, file.getName(), settings);
			new CSVTableWriter(csv, fields).close();
			// Kept under the catalog's name so the first loop of the next call finds it.
			files.put(name, new TableFile(csv, file, fields, table));
		}
	}

	public Statement createStatement() throws SQLException {
		// A closed connection refuses new statements with a plain SQLException.
		checkOpen();
		return new CsvStatement(this);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// Goes through createStatement, so it fails the same way once the connection is closed.
		return new CsvPreparedStatement((CsvStatement) createStatement(), sql);
	}

	/**
	 * Result set type, concurrency and holdability are ignored; every statement is created alike.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return createStatement();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return prepareStatement(sql);
	}

	void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException();
	}

	public void close() throws SQLException {
		// Nothing is written here, because each update has already written its changes; dropping
		// the catalog and files releases the loaded tables.
		closed = true;
		catalog.clear();
		files.clear();
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean isValid(int timeout) throws SQLException {
		// The timeout is ignored; only the closed flag decides.
		return !closed;
	}

	public boolean getAutoCommit() throws SQLException {
		return true;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Only true is accepted, since changes are written after every update and cannot be held
		// back.
		if (!autoCommit)
			throw new SQLFeatureNotSupportedException();
	}

	public boolean isReadOnly() throws SQLException {
		return false;
	}

	public int getTransactionIsolation() throws SQLException {
		// No transactions exist, so there is no isolation level to report.
		return TRANSACTION_NONE;
	}

	public String nativeSQL(String sql) throws SQLException {
		return sql;
	}

	public String getCatalog() throws SQLException {
		return null;
	}

	public String getSchema() throws SQLException {
		return null;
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

	/**
	 * From here to the end each call throws: no transactions, savepoints, LOBs, metadata, client
	 * info, type maps or callable statements.
	 */
	public void abort(java.util.concurrent.Executor arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void commit() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getClientInfo(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.util.Properties getClientInfo() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getHoldability() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.DatabaseMetaData getMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getNetworkTimeout() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.util.Map getTypeMap() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.CallableStatement prepareCall(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void releaseSavepoint(java.sql.Savepoint arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void rollback() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void rollback(java.sql.Savepoint arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCatalog(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The interface lets these setters throw only SQLClientInfoException, so that is thrown
	 * instead.
	 */
	public void setClientInfo(String arg0, String arg1) throws java.sql.SQLClientInfoException {
		throw new java.sql.SQLClientInfoException();
	}

	public void setClientInfo(java.util.Properties arg0) throws java.sql.SQLClientInfoException {
		throw new java.sql.SQLClientInfoException();
	}

	public void setHoldability(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * isReadOnly reports false, and that cannot be changed.
	 */
	public void setReadOnly(boolean arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Savepoint setSavepoint(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSchema(String arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * getTransactionIsolation reports TRANSACTION_NONE, and that cannot be changed.
	 */
	public void setTransactionIsolation(int arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTypeMap(java.util.Map arg0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
