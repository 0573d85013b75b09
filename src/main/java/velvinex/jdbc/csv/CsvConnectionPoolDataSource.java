package velvinex.jdbc.csv;

import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * A ConnectionPoolDataSource for CSV files. It builds a single
 * CsvPooledConnection on first use and returns that same pooled connection
 * on every later call.
 * <p>
 * @see javax.sql.PooledConnection
 * @see velvinex.jdbc.csv.CsvPooledConnection
 * @see velvinex.jdbc.csv.CsvLogicalConnection
 */

public class CsvConnectionPoolDataSource extends CsvDataSource implements
	ConnectionPoolDataSource {

    private PooledConnection pooledConnection = null;

    /**
     * Builds a pooled connection
     * 
     * @return a pooled connection
     * @throws SQLException
     */
    synchronized public PooledConnection getPooledConnection()
	    throws SQLException {
	if (pooledConnection != null) {
	    return pooledConnection;
	} else {
	    pooledConnection = new CsvPooledConnection(this);
	    DriverManager.println(lookupStrings[2]
		    + getProperties() + lookupStrings[0]
		    + url.toString() + lookupStrings[1]
		    + pooledConnection + "");
	    return pooledConnection;
	}
    }

    /**
     * Builds a pooled connection. Returns the pooled connection. The user name
     * and password are ignored
     * 
     * @return a pooled connection
     * @throws SQLException
     */
    public PooledConnection getPooledConnection(String user, String password)
	    throws SQLException {
	return getPooledConnection();
    }

    /**
     * Closes the pooled connection if not null
     */
    protected void finalize() throws Throwable {
	try {
	    if (pooledConnection != null) {
		pooledConnection.close();
	    }
	    pooledConnection = null;
	} catch (Exception ex) {
	}
    }

    private static String[] lookupStrings;

    static {
	String[] strings = new String[3];
	strings[0] = decode("");
	strings[1] = decode("");
	strings[2] = decode("");
	lookupStrings = strings;
    }

    /**
     * XORs every character with a repeating five-value key
     */
    private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	for (int ix = 0; chars.length > ix; ix++) {
	    int xorWith;
	    switch (ix % 5) {
	    case 0:
		xorWith = 110;
		break;
	    case 1:
		xorWith = 95;
		break;
	    case 2:
		xorWith = 58;
		break;
	    case 3:
		xorWith = 114;
		break;
	    default:
		xorWith = 105;
	    }
	    chars[ix] = (char) (chars[ix] ^ xorWith);
	}
	return new String(chars).intern();
    }
}
