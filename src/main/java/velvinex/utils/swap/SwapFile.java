/*
 * Base for swap files that append records through writeValues and read them back in order through
 * nextRecord, with subclasses supplying the record layout and string encoding. The shared helpers
 * write and read one field: text-like types go to writeString, while integer, float, double,
 * bigint and date values take the fixed byte count from getFieldSize. The streams are not opened
 * here, yet flush, rewind and close all need them.
 */
package velvinex.utils.swap;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Date;

import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;

/**
 * A file of records that are written at its end and read in sequence.
 * Fixed-size fields are stored as a null flag byte followed by their value.
 */
public abstract class SwapFile {

	protected String filename;
	protected StoreFieldIF[] fields;
	protected OutputStream outputStream;
	protected InputStream inputStream;
	/**
	 * Read once when the object is built, so later changes to SwapManager.bufferSize do not affect
	 * it.
	 */
	protected int bufferSize = SwapManager.bufferSize;
	protected String charset = Charset.defaultCharset().name();

	protected abstract void writeValues(Object[] row) throws Exception;

	protected abstract void writeString(OutputStream os, String s, int len) throws Exception;

	public abstract StoreRecordIF nextRecord() throws Exception;

	public abstract SwapFile cloneSwap(String backupFilename) throws Exception;

	public abstract void updateRecord(int row, Object[] values) throws Exception;

	public abstract void removeRecord(int line) throws Exception;

	public void addRecord(Object[] row) throws Exception {
		writeValues(row);
	}

	public void flush() throws Exception {
		outputStream.flush();
	}

	/** a null charset stands for the platform's default */
	public void setCharset(String charset) {
		this.charset = charset == null ? Charset.defaultCharset().name() : charset;
	}

	/** starts reading again at the first record */
	public void rewind() throws Exception {
		inputStream.close();
		inputStream = new BufferedInputStream(new FileInputStream(filename), bufferSize);
	}

	public void close() throws Exception {
		outputStream.close();
		inputStream.close();
	}

	protected void writeField(OutputStream os, StoreFieldIF field, Object value) throws Exception {
		int type = field.getSQLType();
		if (type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.NUMERIC) {
			writeString(os, value == null ? null : value.toString(), SwapManager.maxStringSize);
			return;
		}
		// The buffer starts zeroed, so a null value is written as a zero flag byte followed by
		// zeros at the full field size, keeping each field the same length.
		ByteBuffer buffer = ByteBuffer.allocate(getFieldSize(field));
		if (value != null) {
			buffer.put((byte) 1);
			// Values are big-endian, ByteBuffer's default: INTEGER 7 becomes 01 00 00 00 07. Any
			// type not named here is stored as epoch milliseconds; types getFieldSize does not
			// list have already thrown IllegalArgumentException.
			if (type == Types.INTEGER)
				buffer.putInt(((Number) value).intValue());
			else if (type == Types.FLOAT)
				buffer.putFloat(((Number) value).floatValue());
			else if (type == Types.DOUBLE)
				buffer.putDouble(((Number) value).doubleValue());
			else if (type == Types.BIGINT)
				buffer.putLong(((Number) value).longValue());
			else
				buffer.putLong(((Date) value).getTime());
		}
		os.write(buffer.array());
	}

	/** byte size of a fixed-size field: the null flag and the value */
	protected int getFieldSize(StoreFieldIF field) {
		switch (field.getSQLType()) {
		case Types.INTEGER:
		case Types.FLOAT:
			// One flag byte plus four bytes of int or float; the 9 below is the flag plus eight
			// bytes of long, double or milliseconds.
			return 5;
		case Types.DOUBLE:
		case Types.BIGINT:
		case Types.TIMESTAMP:
			return 9;
		default:
			throw new IllegalArgumentException(String.valueOf(field.getSQLType()));
		}
	}

	protected Object readValue(StoreFieldIF field, byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// A zero flag byte means null, whatever bytes follow.
		if (buffer.get() == 0)
			return null;
		switch (field.getSQLType()) {
		case Types.INTEGER:
			return new Integer(buffer.getInt());
		case Types.FLOAT:
			return new Float(buffer.getFloat());
		case Types.DOUBLE:
			return new Double(buffer.getDouble());
		case Types.BIGINT:
			return new Long(buffer.getLong());
		default:
			// Mirrors writeField: any type not named above, which given getFieldSize is TIMESTAMP,
			// is read back as a Date from milliseconds.
			return new Date(buffer.getLong());
		}
	}
}
