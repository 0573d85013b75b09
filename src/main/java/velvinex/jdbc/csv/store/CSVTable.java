package velvinex.jdbc.csv.store;

import com.syroZo.Column;
import com.syroZo.Value;

import java.util.Date;

import velvinex.database.StoreFieldIF;
import velvinex.jdbc.csv.CsvSettings;
import velvinex.jdbc.csv.schema.CSVTableDescr;
import velvinex.utils.DateFormatter;
import velvinex.utils.StringUtils;

/**
 * One CSV file of a connection's folder, read by CSVTableReader and written
 * by CSVTableWriter with the connection's settings. A table has no
 * description: its columns are named by its header line.
 */
public class CSVTable {

	private String name;
	private DateFormatter dateFormat;

	CSVStorage directory;
	CSVStorage storage;
	String fileName;
	String charset;
	String commentPrefix;
	String nullString;
	boolean suppressHeaders;
	boolean fixedWidth = false;
	boolean trimValues;
	boolean emptyAsNull;
	boolean multiLine;
	boolean checkLineEnd;
	boolean quoteValues;
	int defaultSqlType;
	char columnDelimiter;
	char separator;
	char fillChar;
	String rowDelimiter;
	String lineSeparator;
	/**
	 * This is the character that StringUtils.duplicateQuotes doubles.
	 */
	String quoteString = "\"";
	CSVTableDescr tableDescr = null;
	CSVTableDescr schema = null;

	public CSVTable(String name, CSVStorage storage, String fileName, CsvSettings settings) {
		this.name = name;
		// Both fields refer to the same storage object.
		this.directory = this.storage = storage;
		this.fileName = fileName;
		dateFormat = settings.dateFormat;
		charset = settings.charset;
		commentPrefix = settings.commentPrefix;
		nullString = settings.nullString;
		suppressHeaders = settings.suppressHeaders;
		trimValues = settings.trimValues;
		emptyAsNull = settings.emptyAsNull;
		multiLine = settings.multiLine;
		checkLineEnd = settings.checkLastEol;
		quoteValues = settings.quoteValues;
		defaultSqlType = settings.defaultSqlType;
		// Reading and writing both use the one separator setting.
		columnDelimiter = separator = settings.separator;
		fillChar = settings.paddingChar;
		// A null setting means the platform's line separator, used both to read rows and to write
		// them.
		rowDelimiter = lineSeparator = settings.rowDelimiter != null ? settings.rowDelimiter : System.lineSeparator();
	}

	public String getName() {
		return name;
	}

	/** the cell's text as a value of the field's type; a null cell is null */
	Object convertValue(StoreFieldIF field, String raw) throws Exception {
		if (raw == null)
			return null;
		Value value = new Value(raw);
		// The field's SQL type is mapped to an engine kind, and dates are parsed with the
		// connection's date format.
		value.convertType(Column.getKindFromSQLType(field.getSQLType()), dateFormat);
		return value.getObject();
	}

	/** the value as the text of a cell; text between quotes when quote is set, null as an empty cell */
	String formatValue(StoreFieldIF field, Object value, boolean quote, String quoteString) {
		if (value == null)
			return "";
		if (value instanceof Date)
			return dateFormat.getFirstDateFormat().format((Date) value);
		if (quote && value instanceof String)
			return quoteString + StringUtils.duplicateQuotes((String) value) + quoteString;
		// Numbers and unquoted text are written by toString.
		return value.toString();
	}
}
