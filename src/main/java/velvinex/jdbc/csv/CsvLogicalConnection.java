package velvinex.jdbc.csv;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 
 * A logical connection handed out by a CsvPooledConnection. Closing it only
 * tells the pooled connection about it; the underlying connection is closed
 * through closeUnderlying.
 * <p>
 * @see java.sql.Connection
 * @see javax.sql.PooledConnection
 * @see velvinex.jdbc.csv.CsvPooledConnection 
 */

public class CsvLogicalConnection extends CsvDataConnection {

    private CsvPooledConnection pooledConnection = null;

    /**
     * Builds a logical connection to a pooled connection
     * 
     * @param url
     *                the url of a connection
     * @param props
     *                any properties needed
     * @param pooledConnection
     * @exception Exception
     *                if any exception is encountered
     */
    CsvLogicalConnection(final CsvPooledConnection pooledConnection,
	    final String url, final Properties props) throws Exception {
	super(url, props);
	this.pooledConnection = pooledConnection;
    }

    /**
     * Closes this connection, after telling pooled connection about it
     */
    public void close() {
	DriverManager.println(messages[1]
		+ toString() + messages[0]);
	pooledConnection.fireClosingEvent();
    }

    /**
     * closes the physical connection instead
     * 
     * @throws SQLException
     */
    void closeUnderlying() throws SQLException {
	super.close();
    }

    protected void finalize() throws Throwable {
	try {
	    if (pooledConnection != null)
		pooledConnection = null;
	} catch (Exception exe) {
	    // Ignore
	}
    }

    private static String[] messages;

    static {
	String[] strings = new String[2];
	char[] currChars = new String("").toCharArray();
	int length = currChars.length;
	char[] currCharBlock = currChars;
	for (int ix = 0; length > ix; ix++) {
	    char currChar = currCharBlock[ix];
	    int xorWith;
	    switch (ix % 5) {
	    case 0:
		xorWith = 77;
		break;
	    case 1:
		xorWith = 119;
		break;
	    case 2:
		xorWith = 116;
		break;
	    case 3:
		xorWith = 35;
		break;
	    default:
		xorWith = 124;
	    }
	    currCharBlock[ix] = (char) (currChar ^ xorWith);
	}
	String str = new String(currCharBlock).intern();
	strings[0] = str;
	currChars = new String("").toCharArray();
	length = currChars.length;
	currCharBlock = currChars;
	for (int ix = 0; length > ix; ix++) {
	    char currChar = currCharBlock[ix];
	    int xorWith;
	    switch (ix % 5) {
	    case 0:
		xorWith = 77;
		break;
	    case 1:
		xorWith = 119;
		break;
	    case 2:
		xorWith = 116;
		break;
	    case 3:
		xorWith = 35;
		break;
	    default:
		xorWith = 124;
	    }
	    currCharBlock[ix] = (char) (currChar ^ xorWith);
	}
	str = new String(currCharBlock).intern();
	strings[1] = str;
	messages = strings;
    }

}
