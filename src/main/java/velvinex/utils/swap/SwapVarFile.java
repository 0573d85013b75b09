/*
 * Stores records in a swap file where string and NUMERIC columns vary in length and other columns
 * take a fixed size. A row is written field by field through writeField, and writeString stores
 * text as its charset bytes followed by the one-byte separator 0x03. nextRecord reads the fields
 * back in the same column order through a separate input stream on the same file. Rows cannot be
 * updated or removed in place, and main is a small timing demo.
 */
package velvinex.utils.swap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.utils.FileUtils;

public class SwapVarFile extends SwapFile {

  /**
   * This byte ends every variable-length value. A stored value that contains it would be split
   * there when read back.
   */
  private final static byte[] valueSeparator = new byte[]{(byte) 0x03};
  /**
   * Index 0 and index 6 are exception messages, and the other entries are used by main.
   */
  private static String[] messages = new String[]{
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray()),
      xorToString("".toCharArray())
  };

  /**
   * The output stream opens first, so the file exists before the input stream opens it: it is
   * created, or truncated when append is false. FileInputStream fails on a missing file.
   */
  public SwapVarFile(String filename, StoreFieldIF[] columnArr, boolean append) throws Exception {
    this.filename = filename;
    fields = columnArr;
    outputStream = new BufferedOutputStream(
        new FileOutputStream(filename, append), bufferSize);
    inputStream = new BufferedInputStream(
        new FileInputStream(filename), bufferSize);
  }

  /**
   * One value is written per field, in field order, so row needs at least fields.length entries.
   */
  protected void writeValues(Object[] row) throws Exception {
    for (int i = 0; i < fields.length; i++) {
      writeField(outputStream, fields[i], row[i]);
    }
  }

  /**
   * A null string writes only the separator, so null and empty strings both read back as null.
   */
  protected void writeString(OutputStream os, String s, int len) throws Exception {
    if (s != null) {
      os.write(s.getBytes(charset));
    }
    os.write(valueSeparator);
  }

  /**
   * Returns null at the end of the data, including when the stream ends part-way through a record.
   */
  public StoreRecordIF nextRecord() throws Exception {
    int bytesRead = 0;
    byte[] data = null;
    Object[] values = new Object[fields.length];
    for (int i = 0; i < fields.length; i++) {
      // These types are read up to the separator. NUMERIC text is decoded with the default charset
      // and parsed as a BigDecimal; for example, the bytes of 12.50 followed by 0x03 give 12.50.
      if (fields[i].getSQLType() == Types.VARCHAR ||
          fields[i].getSQLType() == Types.LONGVARCHAR ||
          fields[i].getSQLType() == Types.NUMERIC) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] chunk = new byte[valueSeparator.length];
        // chunk holds one byte, so each read takes a single byte to compare with the separator.
        while ((bytesRead = inputStream.read(chunk)) != -1) {
          if (Arrays.equals(chunk, valueSeparator)) {
            // An empty value leaves values[i] null.
            if (baos.size() != 0) {
              if (fields[i].getSQLType() == Types.NUMERIC) {
                values[i] = new BigDecimal(new String(baos.toByteArray()));
              } else {
                values[i] = new String(baos.toByteArray(), charset);
              }
            }
            break;
          }
          baos.write(chunk);
        }
        // If the stream ends before a separator, no complete record can be returned.
        if (bytesRead == -1) return null;
      } else {
        // Other types take the fixed byte count from getFieldSize and are decoded by readValue.
        int recordSize = getFieldSize(fields[i]);
        data = new byte[recordSize];
        if (inputStream.read(data) == -1) {
          return null;
        }
        values[i] = readValue(fields[i], data);
      }
    }
    return new DefaultStoreRecord(fields, values);
  }

  /**
   * The copy is opened in append mode, so further writes follow the copied records; the charset is
   * carried over.
   */
  public SwapFile cloneSwap(String backupFilename) throws Exception {
    FileUtils.copyFile(new File(filename), new File(backupFilename), bufferSize);
    SwapFile swap = new SwapVarFile(backupFilename, fields, true);
    swap.setCharset(charset);
    return swap;
  }

  /**
   * Always throws, because rows here vary in length and one cannot be rewritten in place.
   */
  public void updateRecord(int row, Object[] values) throws Exception {
    throw new Exception(messages[0]);
  }

  /**
   * Always throws, for the same reason as updateRecord.
   */
  public void removeRecord(int line) throws Exception {
    throw new Exception(messages[6]);
  }

  /**
   * Writes 500 pairs of a filled row and an all-null row, flushes, reads 499 records back, and
   * prints the time taken by each phase and then the last record read.
   */
  public static void main(String[] args) throws Throwable {
    try {
      StoreFieldIF[] testFields = new StoreFieldIF[]{
          new DefaultStoreField("", Types.INTEGER),
          new DefaultStoreField("", Types.VARCHAR),
          new DefaultStoreField("", Types.BIGINT),
          new DefaultStoreField("", Types.FLOAT),
          new DefaultStoreField("", Types.DOUBLE),
          new DefaultStoreField("", Types.TIMESTAMP)
      };
      SwapVarFile swap = new SwapVarFile(messages[4], testFields, false);
      Vector vList = new Vector();
      vList.add(new Integer(12345));
      vList.add(messages[2]);
      vList.add(new Long(-111232255L));
      vList.add(new Float(5.789));
      vList.add(new Double(-1.2345678907E09));
      vList.add(new Date());
      Vector vList2 = new Vector();
      vList2.add(null);
      vList2.add(null);
      vList2.add(null);
      vList2.add(null);
      vList2.add(null);
      vList2.add(null);
      long start = System.currentTimeMillis();
      for (int i = 0; i < 500; i++) {
        swap.addRecord(vList.toArray());
        swap.addRecord(vList2.toArray());
      }
      swap.flush();
      System.out.println(messages[1] + (System.currentTimeMillis() - start) + messages[5]);
      start = System.currentTimeMillis();
      StoreRecordIF record = null;
      for (int i = 0; i < 499; i++) {
        record = swap.nextRecord();
      }
      System.out.println(messages[3] + (System.currentTimeMillis() - start) + messages[5]);
      System.out.println(Arrays.asList(record.getObjects()));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Each char is XOR-ed in place with a key chosen by its position modulo 5, and the result is
   * interned.
   */
  private static String xorToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      chars[i] ^= (i % 5) == 0 ? 59
          : (i % 5) == 1 ? 49
          : (i % 5) == 2 ? 17
          : (i % 5) == 3 ? 2 : 38;
    }
    return new String(chars).intern();
  }
}
