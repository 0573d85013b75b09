package velvinex.jdbc.csv;

import com.syroZo.Catalog;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import velvinex.utils.DateFormatter;
import velvinex.utils.DecimalFormatter;
import velvinex.utils.swap.SwapManager;

/**
 * JDBC driver for CSV files. The driver registers itself with the
 * DriverManager when the class is loaded; it is also possible to instantiate
 * it directly and call the connect method.
 * <p>
 * @see java.sql.DriverManager#getConnection
 * @see java.sql.Driver#connect 
 */
public class CsvDriver implements Driver {

    public final static String PRODUCT_NAME = decode(toCharsXor(""));

    public final static String PRODUCT_VERSION = decode(toCharsXor(""));

    public final static int MINOR_VERSION = 1;

    public final static int MAJOR_VERSION = 4;

    public final static boolean debugEnabled = true;

    public final static String URL_PREFIX = decode(toCharsXor(""));
    
    public final static String FILE_EXTENSION = decode(toCharsXor(""));
    
    public final static char DEFAULT_SEPARATOR = '\u0009';
    
    public final static String SEPARATOR = decode(toCharsXor(""));

    public final static boolean DEFAULT_SUPPRESS = false;
    
    public final static String SUPPRESS_HEADERS = decode(toCharsXor(""));
    
    public final static String DEFAULT_COMMENT_LINE = null,
    COMMENT_LINE = decode(toCharsXor(""));
    
    public final static boolean DEFAULT_CACHING = true;
    
    public final static String CACHING = decode(toCharsXor(""));

    public final static String DEFAULT_NULL_STRING = decode(toCharsXor("")),
	    NULL_STRING = decode(toCharsXor(""));

    public final static String DEFAULT_ROW_DELIMITER = System
	    .getProperties().getProperty(decode(toCharsXor(""))),
	    ROW_DELIMITER = decode(toCharsXor(""));

    public final static int DEFAULT_MAX_SWAP_STRING_SIZE = 50;

    public final static String MAX_SWAP_STRING_SIZE = decode(toCharsXor(""));

    public final static int DEFAULT_MAX_RECORDS_IN_MEMORY = 5000;

    public final static String MAX_RECORDS_IN_MEMORY = decode(toCharsXor(""));

    public final static String DEFAULT_TEMP_PATH = SwapManager.DEFAULT_TEMP_PATH,
	    TEMP_PATH = decode(toCharsXor(""));

    public final static String DEFAULT_DATE_FORMAT = DateFormatter.DEFAULT_FORMAT_STRING,
	    DATE_FORMAT = decode(toCharsXor(""));

    public final static boolean DEFAULT_CHECK_LAST_EOL = true;
	
    public final static String CHECK_LAST_EOL = decode(toCharsXor(""));
	
    public final static boolean DEFAULT_ESCAPE_EOL_IN_QUOTES = false;
	
    public final static String ESCAPE_EOL_IN_QUOTES = decode(toCharsXor(""));
	
    public final static String USE_SCHEMA_META = decode(toCharsXor(""));

    public final static String DEFAULT_SCHEMA = decode(toCharsXor("")),
	    LOG_PATH = decode(toCharsXor("")), SCHEMA = decode(toCharsXor(""));
    
	public final static String FUNCTION_PREFIX = decode(toCharsXor(""));

    final public static String DEFAULT_USE_WEB_PARAM = null,
	    USE_WEB_PARAM = decode(toCharsXor(""));
    
    final public static String DEFAULT_CHARSET = null,
	CHARSET = decode(toCharsXor(""));

    public final static boolean DEFAULT_QUOTE_STRING = true;

    public final static String QUOTE_STRING = decode(toCharsXor(""));

    public final static char DEFAULT_PADDING_CHAR = ' ';

    public final static String PADDING_CHAR = decode(toCharsXor(""));

    private Properties properties = null;

    public final static String DEFAULT_DEFAULT_COLUMN_TYPE = null,
    DEFAULT_COLUMN_TYPE = decode(toCharsXor(""));

    public final static boolean DEFAULT_READ_ONLY_SUB_MODE = true;

    public final static String DEFAULT_EXTENSION = decode(toCharsXor(""));

    public final static String READ_ONLY_SUB_MODE = decode(toCharsXor(""));

    public final static String TRIM_BLANKS = decode(toCharsXor(""));

    public final static boolean DEFAULT_TRIM_BLANKS = true;

    public final static String EMPTY_STRING_AS_NULL = decode(toCharsXor(""));

    public final static boolean DEFAULT_EMPTY_STRING_AS_NULL = true;

    static int setupLevel = 5;

    public final static String DECIMAL_FORMAT_INPUT = decode(toCharsXor("")),
	    DECIMAL_FORMAT_OUTPUT = decode(toCharsXor(""));

    public final static DecimalFormatter DEFAULT_DECIMAL_FORMAT_INPUT = null;

    public final static String DEFAULT_DECIMAL_FORMAT_OUTPUT = null;

    public final static String LOCALE = decode(toCharsXor(""));

    public final static Locale DEFAULT_LOCALE = Locale.getDefault();

    private static String[] messages = { decode(toCharsXor("")),
	    decode(toCharsXor("")), decode(toCharsXor("")),
	    decode(toCharsXor("")), decode(toCharsXor("")),
	    decode(toCharsXor("")), decode(toCharsXor("")),
	    decode(toCharsXor("")) };

    static {
	// Registers the driver with the DriverManager when the class is loaded
	try {
	    DriverManager.registerDriver(new CsvDriver());
	} catch (SQLException e) {
	    throw new RuntimeException(messages[7]
		    + e.getMessage());
	}
	try {
	    System.out.println(decode(toCharsXor("")));
	    System.out.println(decode(toCharsXor("")));
	    System.out.println(decode(toCharsXor("")));
	    System.out.println(decode(toCharsXor("")));
	} catch (Exception ex) {
	}
    }

    /**
     * This function registers a user function
     * 
     * @param functionName
     *            the name of the function to be registered
     * @param className
     *            the name of the class where the function is implemented
     * @throws Exception
     *             if the function could not be registred.
     */
    public static void registerFunction(final String functionName,
	    final String className) throws Exception {
	try {
	    Catalog.registerFunction(functionName, className);
	} catch (Exception ex) {
	    throw new Exception(messages[4] + functionName
		    + messages[5] + ex.getMessage());
	}
    }

    /**
     * not implemented
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	    throws SQLException {
	return new DriverPropertyInfo[] {};
    }

    /**
     * returns the MAJOR_VERSION i.e. 4
     * 
     * @return the MAJOR_VERSION i.e. 4
     */
    public int getMajorVersion() {
	return MAJOR_VERSION;
    }

    /**
     * returns the MINOR_VERSION i.e. 1
     * 
     * @return the MINOR_VERSION i.e. 1
     */
    public int getMinorVersion() {
	return MINOR_VERSION;
    }

    /**
     * Builds a CsvDataConnection for a URL that starts with URL_PREFIX.
     * Properties given in the URL are added to the passed ones. Returns null
     * for any other URL.
     */
    public Connection connect(String url, Properties propsToSet)
	    throws SQLException {
	DriverManager.println(messages[3] + url);
	Properties props = null;
	if (propsToSet != null)
	    props = propsToSet;
	else
	    props = new Properties();

	if (!url.startsWith(URL_PREFIX)) {
	    return null;
	}
	String property = null;
	String path = null;
	int index = messages[2].length() == 0 ? -1 : url.indexOf(messages[2]);
	if (index != -1) {
	    path = url.substring(URL_PREFIX.length(), index);
	    property = url.substring(index + 2);
	} else {
	    index = "".length() == 0 ? -1 : url.indexOf("");
	    if (index == -1)
		path = url.substring(URL_PREFIX.length());
	    else {
		path = url.substring(URL_PREFIX.length(), index);
		property = url.substring(index + 1);
	    }
	}
	if (index != -1)
	    try {
		final StringTokenizer tokenizer = new StringTokenizer(property,
			"");
		while (tokenizer.hasMoreElements()) {
		    final String nextToken = tokenizer.nextToken();
		    props.put(nextToken.substring(0,
			    nextToken.indexOf("")).trim(),
			    nextToken.substring(nextToken
				    .indexOf("") + 1));
		}
	    } catch (Exception ex) {
		throw new SQLException(messages[1]);
	    }
	DriverManager.println(messages[0] + path);
	try {
	    return new CsvDataConnection(path, props);
	} catch (Exception ex) {
	    throw new SQLException(ex.getMessage());
	}
    }

    /**
     * returns true if the the passed url is accepted 
     */
    public boolean acceptsURL(String url) throws SQLException {
	DriverManager.println(messages[6] + url);
	return url.startsWith(URL_PREFIX);
    }

    /**
     * The driver does not report itself as JDBC compliant
     */
    public boolean jdbcCompliant() {
	return false;
    }

    /**
     * The driver does not log through java.util.logging
     */
    public java.util.logging.Logger getParentLogger()
	    throws java.sql.SQLFeatureNotSupportedException {
	throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
	 * A one-character value is XORed with 92; longer values are returned
	 * unchanged
	 * @param value
	 * @return the characters of the value
	 */
	private static char[] toCharsXor(String value)
	{
		char[] ret = value.toCharArray();
		if (ret.length == 1)
			ret[0] = (char) (ret[0] ^ 92);
	    return ret;	
	}

    /**
     * XORs every character with a repeating five-value key
     */
    private static String decode(char[] chars) {
	for (int ix = 0; chars.length > ix; ix++) {
	    int xorWith;
	    switch (ix % 5) {
	    case 0:
		xorWith = 62;
		break;
	    case 1:
		xorWith = 49;
		break;
	    case 2:
		xorWith = 87;
		break;
	    case 3:
		xorWith = 57;
		break;
	    default:
		xorWith = 92;
	    }
	    chars[ix] = (char) (chars[ix] ^ xorWith);
	}
	return new String(chars).intern();
    }

}
