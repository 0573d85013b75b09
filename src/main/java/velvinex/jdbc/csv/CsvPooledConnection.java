package velvinex.jdbc.csv;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * Pooled connection handed out by a {@link CsvConnectionPoolDataSource}.
 * It provides a single {@link CsvLogicalConnection} as its {@link java.sql.Connection Connection}
 * and notifies registered {@link javax.sql.ConnectionEventListener} instances when that
 * connection is closed.
 */
public class CsvPooledConnection implements PooledConnection
{
	private CsvLogicalConnection logicalConnection = null;
	private CsvConnectionPoolDataSource dataSource = null;
	private Vector listeners = new Vector();
	private boolean closed = false;
	
	/**
	 * @param source data source supplying the path and properties for the logical connection
     */
	public CsvPooledConnection(CsvConnectionPoolDataSource source) {
		dataSource = source;
	}
	/**
     * Creates and returns a connection object, which is a handle for the physical (underlying) 
	 * connection that can then be used to communicate with the CSV data source. 
	 * The connection is created on the first call and the same instance is returned
	 * for all subsequent invocations.
	 *  
	 * @return A connection object that is a handle to this PooledConnection object.
	 * @throws SQLException if this pooled connection has been closed or the connection cannot be created
	 * @see javax.sql.PooledConnection#getConnection()
	 * @see java.sql.Connection
     */
	public synchronized Connection getConnection() throws SQLException  {
		if(closed) {
			throw new SQLException(strings[2]);
		}
		if(logicalConnection!=null) {
			return logicalConnection;
		}
		try {
			logicalConnection = new CsvLogicalConnection(this, dataSource.getPath(), dataSource.getProperties());
		} catch(Exception ex) {
			throw new SQLException(ex.getMessage());
		}
		DriverManager.println(strings[1] + toString() + strings[3] + logicalConnection);
		return logicalConnection;
	}
    /**
     * Marks this pooled connection as closed and closes the logical connection, if one is open.
     * @see javax.sql.PooledConnection#close()
     */
	public synchronized void close() throws SQLException {
		closed = true;
		if(logicalConnection!=null) {
			logicalConnection.closeUnderlying();
			logicalConnection=null;
			DriverManager.println(strings[1] + toString() + strings[0]);
		}
	}
    /**
     * Invokes {@link #close}, ignoring any exception.
     */	
	protected void finalize() throws Throwable {
		try {
			close();
		}
		catch (Exception e){/*ignore*/}
	}
    /**
     * Adds a listener designed to intercept api events fired by this PooledConnection object.
     * @param listener instance of the {@link javax.sql.ConnectionEventListener} interface for receiving 
     * 		PooledConnection api events.
     * @see javax.sql.PooledConnection#addConnectionEventListener(ConnectionEventListener)
     */
	public void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.add(listener);
	}
    /**
     * Removes a listener designed to intercept api events fired by the PooledConnection object.
     * @param listener instance of the ConnectionEventListener interface to remove
     * @see javax.sql.PooledConnection#removeConnectionEventListener(ConnectionEventListener)
     */
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		listeners.remove(listener);
	}
    /**
     * Statement events are not fired: statements are not pooled, so the listener is not kept.
     */
	public void addStatementEventListener(javax.sql.StatementEventListener listener) {
	}
    /**
     * Statement event listeners are not kept.
     */
	public void removeStatementEventListener(javax.sql.StatementEventListener listener) {
	}
    /**
     * Calls the {@link ConnectionEventListener#connectionClosed(ConnectionEvent) connectionClosed} method
     * of each registered event listener, passing an event for the current object.
     */
	public void fireClosingEvent() {
		for(int cnt = 0; cnt<listeners.size(); cnt++) {
			((ConnectionEventListener)listeners.get(cnt)).connectionClosed(new ConnectionEvent(this));
		}
	}
	 
	private static String[] strings = new String[]{
		 "".intern()
		,"".intern()
		,"".intern()
		,"".intern()
		};

}
