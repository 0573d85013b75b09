/*
 * Hands out CSV connections: each getConnection call builds a new CsvDataConnection from the
 * folder path cut from the URL and the one Properties object this source holds. The log writer and
 * login timeout are only stored and returned, and unwrapping answers for this object alone.
 */
package velvinex.jdbc.csv;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A DataSource for a folder of CSV files, named by its URL as CsvDriver reads it.
 */
public class CsvDataSource implements DataSource {

	protected String url = "";
	private Properties properties = new Properties();
	private PrintWriter logWriter = null;
	private int loginTimeout = 0;

	public CsvDataSource() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** the folder path of the URL */
	public String getPath() {
		// Drops as many leading characters as CsvDriver.URL_PREFIX has, without checking that the
		// URL starts with it; a URL shorter than the prefix makes substring throw
		// StringIndexOutOfBoundsException.
		return url.substring(CsvDriver.URL_PREFIX.length());
	}

	public Properties getProperties() throws SQLException {
		// Returns the held object itself, so settings put into it reach every later connection
		// from this source.
		return properties;
	}

	public Connection getConnection() throws SQLException {
		return new CsvDataConnection(getPath(), getProperties());
	}

	/** the user name and password are ignored */
	public Connection getConnection(String user, String password) throws SQLException {
		return getConnection();
	}

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		loginTimeout = seconds;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}

	public Object unwrap(Class iface) throws SQLException {
		if (!isWrapperFor(iface))
			throw new SQLException();
		return this;
	}
}
