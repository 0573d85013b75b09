/*
 * Reads each connection setting once from Properties into final fields, falling back to the
 * CsvDriver default for any absent key. Strings pass through as given, booleans go through
 * Boolean.valueOf, the separator and padding character keep only their first character, and the
 * column type and date format become a JDBC type number and a DateFormatter.
 */
package velvinex.jdbc.csv;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Properties;

import velvinex.utils.DateFormatter;

/**
 * The settings of a connection, read from its Properties by the CsvDriver
 * keys; a setting not given takes the CsvDriver default.
 */
public class CsvSettings {

	public final char separator;
	public final boolean suppressHeaders;
	public final String commentPrefix;
	public final String nullString;
	public final String rowDelimiter;
	public final String charset;
	public final boolean trimValues;
	public final boolean emptyAsNull;
	public final boolean multiLine;
	public final boolean checkLastEol;
	public final boolean quoteValues;
	public final char paddingChar;
	public final int defaultSqlType;
	public final DateFormatter dateFormat;

	CsvSettings(Properties props) {
		// Only the first character counts, so "||" gives '|'; an empty value makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		separator = get(props, CsvDriver.SEPARATOR, String.valueOf(CsvDriver.DEFAULT_SEPARATOR)).charAt(0);
		suppressHeaders = get(props, CsvDriver.SUPPRESS_HEADERS, CsvDriver.DEFAULT_SUPPRESS);
		commentPrefix = get(props, CsvDriver.COMMENT_LINE, CsvDriver.DEFAULT_COMMENT_LINE);
		nullString = get(props, CsvDriver.NULL_STRING, CsvDriver.DEFAULT_NULL_STRING);
		rowDelimiter = get(props, CsvDriver.ROW_DELIMITER, CsvDriver.DEFAULT_ROW_DELIMITER);
		charset = get(props, CsvDriver.CHARSET, CsvDriver.DEFAULT_CHARSET);
		trimValues = get(props, CsvDriver.TRIM_BLANKS, CsvDriver.DEFAULT_TRIM_BLANKS);
		emptyAsNull = get(props, CsvDriver.EMPTY_STRING_AS_NULL, CsvDriver.DEFAULT_EMPTY_STRING_AS_NULL);
		multiLine = get(props, CsvDriver.ESCAPE_EOL_IN_QUOTES, CsvDriver.DEFAULT_ESCAPE_EOL_IN_QUOTES);
		checkLastEol = get(props, CsvDriver.CHECK_LAST_EOL, CsvDriver.DEFAULT_CHECK_LAST_EOL);
		quoteValues = get(props, CsvDriver.QUOTE_STRING, CsvDriver.DEFAULT_QUOTE_STRING);
		paddingChar = get(props, CsvDriver.PADDING_CHAR, String.valueOf(CsvDriver.DEFAULT_PADDING_CHAR)).charAt(0);
		String columnType = get(props, CsvDriver.DEFAULT_COLUMN_TYPE, CsvDriver.DEFAULT_DEFAULT_COLUMN_TYPE);
		// A name is upper-cased and looked up in JDBCType, so "integer" becomes Types.INTEGER,
		// which is 4; a name JDBCType lacks throws IllegalArgumentException, and only a null
		// default with the key absent gives VARCHAR.
		defaultSqlType = columnType == null ? Types.VARCHAR : JDBCType.valueOf(columnType.toUpperCase()).getVendorTypeNumber().intValue();
		dateFormat = new DateFormatter(get(props, CsvDriver.DATE_FORMAT, CsvDriver.DEFAULT_DATE_FORMAT));
	}

	private static String get(Properties props, String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	private static boolean get(Properties props, String key, boolean defaultValue) {
		// Only text equal to "true", ignoring case, gives true; "yes" or "1" gives false.
		return Boolean.valueOf(get(props, key, String.valueOf(defaultValue))).booleanValue();
	}
}
