package velvinex.jdbc.csv.store;

import com.syroZo.Column;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.jdbc.csv.CsvDriver;
import velvinex.jdbc.csv.schema.CSVColumnDescr;

/**
 * Read CSV Files
 * <P>
 * This class reads the rows of a CSV table. Rows are split either by the
 * column delimiter of the table or, for fixed-width tables, by the begin and
 * end positions of the described columns.
 */
public class CSVTableReader implements StoreTableReaderIF {
  
  /**
   * CSVTable descriptor
   */
  private CSVTable table = null;

  /**
   * Table field descriptions - initialized in the constructor
   */
  private StoreFieldIF fields[] = null;

  /** Skip Comment Rows. By default set to false */
  private boolean skipComments = false;

  /**
   *  Buffered Reader
   */
  private BufferedReader reader;

  /**
   *  Column names
   */
  private String columnNames[];

  /**
   *  Current row column values
   */
  private String rowValues[];
  
  /**
   * first data line, read ahead while the headers are suppressed
   */
  private String pendingLine = null;
  
  /**
   * number of lines read so far
   */
  private int lineNumber = 0;

  private static String messages[] = {decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode(""), 
  decode("")};

  /** Default buffer size for reading */
  public static int bufferSize = 8192;

  /**
   * Reverses the XOR masking of a message literal.
   */
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int key;
      switch (n % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 90;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 63;
          break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Create a CSV Reader
   *
   */
  public CSVTableReader(CSVTable table) throws StoreException {
    this.table = table;
    if (table.commentPrefix != null && table.commentPrefix.length() > 0) {
      skipComments = true;
    }
    // throw exception if we don't have a file to read
    if (!table.directory.exists(table.fileName)) {
      throw new StoreException(messages[18]+ 
                              this.table.directory.getPath() + 
                              table.fileName + 
                              messages[17]);
    }

    // Creating reader
    try {
      // use the charset of the table when one is given
      if (table.charset != null) {
        reader = new BufferedReader(new InputStreamReader(
        table.directory.getFileManager(this.table.fileName).getInputStream(), 
        table.charset), bufferSize);
      } else {
        reader = new BufferedReader(
        new InputStreamReader(table.directory.getFileManager(this.table.fileName)
                   .getInputStream()), 
        bufferSize);
      }
      readHeader();
      initFields();
    } catch (Exception e) {
      try { if (reader != null) reader.close(); } catch (IOException ex) {}
      throw new StoreException(e.getMessage());
    }

  }

  /**
   * Initialize the column names, either from the header line or, when the
   * headers are suppressed, from the first data line and the column descriptions.
   */
  private void readHeader() throws Exception {
    // headers suppressed and no column descriptions: keep the first line as data and only count its columns
    if (table.suppressHeaders && table.tableDescr == null) {

      lineNumber++;
      pendingLine = readDataLine();
      columnNames = new String[splitRecord(pendingLine).length];

      // headers suppressed with column descriptions on a delimited table
    } else if (table.suppressHeaders && table.tableDescr != null && !table.fixedWidth) {

      lineNumber++;
      pendingLine = readDataLine();

      // get the number of columns from first line
      columnNames = new String[splitRecord(pendingLine).length];

      // get column definitions
      Vector columnDescrs = table.tableDescr.getDescribedColumns();
      // the column definitions fit into the columns of the first line
      if (columnDescrs.size() <= columnNames.length) {
        for (int i = 0; i < columnDescrs.size(); i++) {
          CSVColumnDescr current = (CSVColumnDescr)columnDescrs.get(i);
          if (current.getPos() == -1) {
            throw new Exception(messages[8] + current.getName());
          } else if (current.getPos() < 1 || 
                      current.getPos() > columnNames.length) {
            throw new Exception(messages[10] + current.getName() + 
                                messages[9] + 
                                current.getPos());
          }
          this.columnNames[current.getPos() - 1] = current.getName();
        }
        // no column definitions
      } else if (columnDescrs.size() == 0) {
        throw new Exception(messages[11] + table.fileName);
        // more column definitions than columns in the first line
      } else {
        // first scan columns to find max position
        int maxPosition = 1;
        for (int i = 0; i < columnDescrs.size(); i++) {
          CSVColumnDescr current = (CSVColumnDescr)columnDescrs.get(i);
          if (current.getPos() == -1) {
            throw new Exception(messages[7] + current.getName());
          } else if (current.getPos() < 1) {
            throw new Exception(messages[12] + current.getName() + 
                                messages[9] + 
                                current.getPos());
          } else if (current.getPos() > maxPosition) {
            maxPosition = current.getPos();
          }
        }
        columnNames = new String[maxPosition];
        // now scan again to assign all columns that are predefined
        for (int i = 0; i < columnDescrs.size(); i++) {
          CSVColumnDescr current = (CSVColumnDescr)columnDescrs.get(i);
          this.columnNames[current.getPos() - 1] = current.getName();
        }
      }

      // headers suppressed on a fixed-width table: names from the column definitions
    } else if (table.suppressHeaders && table.tableDescr != null && table.fixedWidth) {
      // get column definitions
      Vector columnDescrs = table.tableDescr.getDescribedColumns();
      columnNames = new String[columnDescrs.size()];
      for (int i = 0; i < columnDescrs.size(); i++) {
        columnNames[i] = 
            ((CSVColumnDescr)columnDescrs.get(i)).getName();
      }

      // the first line holds the column names
    } else {
      columnNames = this.splitRecord(readDataLine());
    }
  }
  
  /**
   * initialize the fields array
   * <P>
   * @exception Exception - Reader error
   */
  void initFields() throws Exception {
    fields = new StoreFieldIF[this.columnNames.length];
    for (int i = 0; i < this.columnNames.length; i++) {
      String columnName = columnNames[i];
      int columnType = -1;
      int columnSize = -1;
      int sqlType = table.defaultSqlType;
      String sourceTypeName = null;

      // if exist column definitions get type
      if (table.tableDescr != null) {

        CSVColumnDescr columnDescr = null;
        // column name is null
        if (columnName == null) {
          columnDescr = 
              table.tableDescr.findColumnDescrByPos(i + 1);
        } else {
          columnDescr = 
              table.tableDescr.findColumnDescrByName(columnName);
          // if we can't find the column with the name as column name from the file then use column position
          if (columnDescr == null) {
            columnDescr = 
                table.tableDescr.findColumnDescrByPos(i + 1);
          }
        }
        if (columnDescr != null) {
          // found type information for the column
          columnType = columnDescr.getColType();
          sqlType = Column.getSQLTypeFromKind(columnType, null);
          columnSize = columnDescr.getSize();
          sourceTypeName = columnDescr.getSourceTypeName();
        }
      }

      if (columnName == null) {
        columnName = messages[15] + String.valueOf(i + 1);
      }
      DefaultStoreField currentField = 
        new DefaultStoreField(columnName.toUpperCase(), sqlType);
      currentField.setSourceTypeName(sourceTypeName);
      if (columnSize > 0) {      
        currentField.setLength(columnSize);
      }
      fields[i] = currentField;
      
    }
  }

 
  /**
   * Get the complete number of records by reading the file to its end,
   * counting from the lines already read.
   * <P>
   * @exception StoreException - I/O Error
   *
   * @return the numbers of data records
   */
  public int getRecordCount() throws StoreException {
    
    int rows = lineNumber;

    try {
      while (readDataLine() != null) {
        rows++;
      }
    } catch (IOException e) {
      throw new StoreException(messages[14] + rows + messages[13] + this.table.getName() + "");
    }

    return rows;
  }


  /**
   * Read next row.
   * <P>
   * Read next row and initialize the rowValues array and return true.
   * If no more rows then return false.
   * <P>
   * @exception Exception - I/O Error
   */

  boolean readRow() throws Exception {

    rowValues = new String[this.columnNames.length];

    String currentLine = null;

    try {
      if (this.table.suppressHeaders && pendingLine != null) {
        // use the line read ahead with the header
        currentLine = pendingLine;
        pendingLine = null;
      } else {
        lineNumber++;
        currentLine = readDataLine();
      }

      if (currentLine == null) {
        reader.close();
        return false;
      }
    } catch (IOException e) {
      throw new Exception(e.getMessage());

    }

    String columnValues[] = null;
    try {
      columnValues = splitRecord(currentLine);
    } catch (Exception e) {
      throw new Exception(e.getMessage());

    }

    for (int i = 0; 
         i < 
         (columnValues.length > this.columnNames.length ? this.columnNames.length : 
          columnValues.length); i++) {
      rowValues[i] = columnValues[i];
    }

    return true;
  }

  /**
   * Read a line. Read the next line available in the file, skipping
   * comment lines; if multiline this method will return a complete multiline
   * row
   * @return Line read
   */
  private String readDataLine() throws IOException {
    if (this.skipComments) {
      String rawString = readRawLine();
      while (rawString != null && rawString.startsWith(this.table.commentPrefix)) {
        rawString = this.readRawLine();
      }
      return rawString;
    } else {
      return this.readRawLine();
    }
  }

  /**
   * Read a line ended by the row delimiter of the table. A row delimiter
   * inside quotes does not end the line.
   * @return Line read
   */
  private String readDelimitedLine() throws IOException {
    StringBuffer buffer = new StringBuffer();
    boolean done = false;
    boolean inMiddleQuote = false;
    while (!done) {
      int nextRead = reader.read();
      if (nextRead == -1) {
        if (buffer.length() == 0) {
          return null;
        } else {
          done = true;
          break; // we are not getting more to read
        }
      }
      char nextChar = (char)nextRead;
      
      // if it is a row delimiter AND NOT in the middle of a quote
      // we stop this record
      if (!inMiddleQuote && nextChar == table.rowDelimiter.charAt(0)) {
        StringBuffer possibleDelim = new StringBuffer();
        possibleDelim.append(nextChar);
        boolean endOfFile = false;
        int index;
        for(index =1;index < table.rowDelimiter.length();index++) {
          this.reader.mark(1);
          int delimRead = reader.read();
          if (delimRead == -1) {
            buffer.append(possibleDelim);
            endOfFile = true;
            break; // EOF means we are done
          }
          char nextDelimChar = (char)delimRead;
          // if the next char isn't a delim char, then keep what was read as data
          if (nextDelimChar != table.rowDelimiter.charAt(index)) {
            buffer.append(possibleDelim);
            reader.reset();
            break;
          } else {
            possibleDelim.append(nextDelimChar);
          }
        }
        if (!endOfFile && index != table.rowDelimiter.length()) {
          // not a delimiter, the chars read are already in the buffer
          continue;
        }
        done = true;
        break; // we have a delimiter or the end of the file, so break
        
        // if not a delimiter, append nextChar to the output
      } else {
        buffer.append(nextChar);
      }
      // if nextChar is a double quote, have to do some stuff
      if (nextChar == '"') {
        // if not inMiddleQuote, just mark inMiddleQuote = true
        if (!inMiddleQuote) {
          inMiddleQuote = true;
          continue;
        }
        // if it is a "\"\"" (two double quotes in succession),then its an escaped quote
        this.reader.mark(1);
        int nextNextRead = reader.read();
        if (nextNextRead == -1) {
          if (buffer.length() == 0) {
            return null;
          } else {
            done = true;
          }
          continue;
        }
        char nextNextChar = (char)nextNextRead;
        // if the next char is also a " then add it to the string
        if (nextNextChar == '"') { // we have "" so we just read inside the quote   
          buffer.append(nextNextChar);
          continue;
        }
         // otherwise, reset to the previous read to catch
         // the end of the cell
         inMiddleQuote = false;
         reader.reset();
         continue;
      }
      
    }// end of while !done
    return buffer.toString();
  }
  
  /**
   * Read a newline terminated line. Read the next line available in the file
   * if multiline this method will return a complete multiline
   * row
   * @return Line read
   */
  private String readNewlineLine() throws IOException {
    StringBuffer buffer = new StringBuffer();
    boolean done = false;
    boolean inMiddleQuote = false;
    while (!done) {
      int nextRead = reader.read();
      if (nextRead == -1) {
        if (buffer.length() == 0) {
          return null;
        } else {
          break; // we are not getting more to read
        }
      }
      char nextChar = (char)nextRead;
      
      // a CR, optionally followed by LF, ends the record outside of quotes
      if (!inMiddleQuote && nextChar == '\r') {
        this.reader.mark(1);
        int possibleNextRead = reader.read();
        if (possibleNextRead == -1) {
          if (buffer.length() == 0) {
            return null;
          } else {
            break; // we are not getting more to read
          }
        }
        char possibleNextChar = (char)possibleNextRead;
        if (possibleNextChar != '\n') {
          reader.reset();
        }
        break;
        // if it is a new line AND NOT in the middle of a quote
        //we stop this record
      } else if (!inMiddleQuote && nextChar == '\n') {
        break;
        // else append the char to the output string
      } else {
        buffer.append(nextChar);
      }
      // if nextChar is a double quote, have to do some stuff
      if (nextChar == '"') {
        // if not inMiddleQuote, just mark inMiddleQuote = true
        if (!inMiddleQuote) {
          inMiddleQuote = true;
          continue;
        }
        // if it is a "\"\"" (two double quotes in succession),then its an escaped quote
        this.reader.mark(1);
        int nextNextRead = reader.read();
        if (nextNextRead == -1) {
          if (buffer.length() == 0) {
            return null;
          } else {
            break;
          }
        }
        char nextNextChar = (char)nextNextRead;
        // if the next char is also a " then add it to the string
        if (nextNextChar == '"') { // we have "" so we just read inside the quote   
          buffer.append(nextNextChar);
          continue;
        }
         // otherwise, reset to the previous read to catch
         // the end of the cell
         inMiddleQuote = false;
         reader.reset();
         continue;
      }
      
    }// end of while !done
    return buffer.toString().trim();
  }

  /**
   * Read the next raw line, using the row delimiter of the table.
   * @return Line read
   */
  private String readRawLine() throws IOException {
    // for delimited lines we need a totally different approach
    if (!table.rowDelimiter.equals(CsvDriver.DEFAULT_ROW_DELIMITER)) {
      return readDelimitedLine();
    } else if (!table.multiLine) {
      return reader.readLine();
    } else {
      return readNewlineLine();
    }
  }

  /**
   * Split data record into fields. Method call proper method
   * depending on fixed or "columnDelimiter" column delimited file.
   * @param record a data record
   * @return Array containing all fields found in record
   */
  private String[] splitRecord(String record) throws Exception {
    if (this.table.fixedWidth) {
      return splitFixedWidth(record);
    } else {
      return splitDelimited(record);
    }
  }

  /**
   * Split data record into fields with supposing the data is
   * fixed width length. The FIXED WIDTH is configured with using the
   * col definition setting the begin and end position
   *
   * @param record data record
   * @return Array containing all fields found in record
   */
  protected String[] splitFixedWidth(String record) throws Exception {

    Vector retval = new Vector();

    // get column definitions
    Vector columnDescrs = table.tableDescr.getDescribedColumns();
    // Extract information about column layout...
    for (int i = 0; i < columnDescrs.size(); i++) {
      CSVColumnDescr current = (CSVColumnDescr)columnDescrs.get(i);
      int start = current.getBeginPos();
      if (start > -1) {
        int end = current.getEndPos();
        if (end > -1) {
          try {
            String extractedFixedCell = null;

            if (start <= record.length()) {
              if (start > end) {
                throw new Exception(messages[5] + 
                                    current.getName() + 
                                    "");
              }
              if (end <= record.length()) {
                extractedFixedCell = record.substring(start - 1, end);
              } else {
                extractedFixedCell = 
                    record.substring(start - 1, record.length());
              }
            }

            if (extractedFixedCell == null) {
              // this is for setting the column value as NULL
              // if there aren't enough characters to get the first character
              retval.add(null);

            } else {
              if (this.table.trimValues) {
                extractedFixedCell = extractedFixedCell.trim();
              }
              if (this.table.emptyAsNull && extractedFixedCell.trim().length() == 0) {
                retval.add(null);
              } else {
                retval.add(extractedFixedCell);
              }
            }

          } catch (StringIndexOutOfBoundsException e) {
            // this is for reporting other errors and must throw an exception
            throw new Exception(messages[4] + record + 
                                messages[0] + start + 
                                messages[3] + end);
          }

        } else {
          throw new Exception(messages[2] + current.getName() + 
                              messages[6] + 
                              this.table.tableDescr.getTableName() + 
                              "");

        }
      } else {
        throw new Exception(messages[1] + current.getName() + 
                            messages[6] + 
                            this.table.tableDescr.getTableName() + 
                            "");

      }
    } // end of for over the column definitions
    String[] rv = new String[retval.size()];
    retval.copyInto(rv);
    return rv;
  }


  /**
   * Split data record into fields supposing data is "columnDelimiter"
   * column delim format.
   *
   * @param record Data record
   * @return Array containing all fields found in record
   */
  protected String[] splitDelimited(String record) throws Exception {

    Vector retval = new Vector();

    boolean inQuotes = false;
    StringBuffer cell = new StringBuffer();

    String str = record;
    char currentChar;

    // adds a column delim at the end, in case it is a empty last column, otherwise the last column will be ignored
    str += this.table.columnDelimiter; 

    for (int i = 0; i < str.length(); i++) {

      currentChar = str.charAt(i);

      // if the reader read a quote..
      if (currentChar == '"') {

        // and we are not in the quotes..
        if (!inQuotes && cell.toString().trim().length() == 0) {
          inQuotes = true;

          // or we are on a quotes without a quotes (like a weascel")
        } else if (!inQuotes && cell.toString().trim().length() > 0) {
          cell.append(currentChar);

          // or we are on a quotes like "weascel""
        } else {
          i++;
          currentChar = str.charAt(i);

          // and we got another quote
          if (currentChar == '"') {
            cell.append(currentChar);
            // or we read another character
          } else {
            StringBuffer leadingSpace = new StringBuffer();
            while (currentChar != this.table.columnDelimiter) {
              leadingSpace.append(currentChar);
              i++;
              currentChar = str.charAt(i);
            }
            if (leadingSpace.toString().trim().length() != 0) {
              retval.add(('"' + cell.toString() + '"' + 
                         leadingSpace.toString()).trim());
            } else {
              retval.add(cell.toString());
            }
            inQuotes = false;
            cell = new StringBuffer();
          }
        }

        // our delimiter read
      } else if (currentChar == this.table.columnDelimiter) {
        if (inQuotes) {
          cell.append(currentChar);
        } else {
          // if the cell is null or empty
          if (cell.toString().trim().equalsIgnoreCase(this.table.nullString) ||
             cell.toString().trim().length() == 0) {
            retval.add(null);
          } else if (this.table.trimValues) {
            retval.add(cell.toString().trim());
          } else {
            retval.add(cell.toString());
          }
          cell = new StringBuffer();
          inQuotes = false;
        }

        // it is not in quotes...just a value
      } else {

        if (this.table.trimValues && (inQuotes ||
           (cell.toString().trim().length() > 0 || 
            cell.toString().trim().length() == 0 && 
            currentChar != ' '))) {
          cell.append(currentChar);
        } else if (!this.table.trimValues) {
          cell.append(currentChar);
        }
      }

    }

    String[] rv = new String[retval.size()];
    retval.copyInto(rv);
    return rv;
  }

  /**
   * Read next record. Returns either
   * a new StoreRecordIF or null if there is no more records to read
   * @return the next row
   * @exception StoreException - I/O Error
   */
  public StoreRecordIF nextRecord() throws StoreException {
    
    Object objRecords[] = new Object[fields.length];

    try {
      
      if (!readRow()) return null;
    
      for (int i = 0; i < rowValues.length; i++) {
        // convert the raw value to the type of the field
        objRecords[i] = this.table.convertValue(fields[i], rowValues[i]);
      }

    } catch (Exception e) {
      throw new StoreException(messages[16] + e.getMessage());
    }

    return new DefaultStoreRecord(fields, objRecords);
  }

  /**
   * Get the field descriptors describing the columns.
   */
  public StoreFieldIF[] getFields() throws StoreException {
    return fields;
  }

  /**
   * Close the data reader and release resources; errors are ignored
   */
  public void close() throws StoreException {
    try {
      this.reader.close();
      this.pendingLine = null;
    } catch (Exception e) {
    }
  }
}
