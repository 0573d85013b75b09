/*
 * Writes rows of a store table to its CSV file, either as separator-joined text or as fixed-width
 * columns placed by the table's schema. The constructor opens a buffered character stream on the
 * table's file and passes a flag that is true when no field list is given, the case where the file
 * must already exist. When fields are given, it writes a header row unless headers are suppressed.
 * Each insert first runs a line-end check, then writes one line per record. The check runs only
 * while the table's checkLineEnd flag is set and the storage offers random access, and it makes
 * sure the existing file ends in the line separator. Update and delete are refused, and close
 * flushes the stream and then the storage.
 */
package velvinex.jdbc.csv.store;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.Vector;

import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreRecords;
import velvinex.database.StoreTableWriterIF;
import velvinex.jdbc.csv.schema.CSVColumnDescr;
import velvinex.utils.StringUtils;

public class CSVTableWriter implements StoreTableWriterIF
{
    /**
     * Holds the shared settings (separator, charset, schema, fill char, quoting) and the
     * checkLineEnd flag that this writer clears after its first check.
     */
    private CSVTable table = null;
    /**
     * Opened by the constructor and used by every write; lines stay buffered until flush or close.
     */
    private BufferedWriter writer = null;

    private static String[] messages = 
    {
        /*0*/decode(""), /*1*/decode(""),
        /*2*/decode(""), /*3*/decode(""),
        /*4*/decode(""), /*5*/decode("")
    };   

    /**
     * XORs each char with a key picked by its index mod 5 (index 7 uses the key for remainder 2),
     * so running it twice restores the input; the result is interned.
     */
    private static String decode(String s)
    {
        char[] data = s.toCharArray();
        int m;
        for(int i=0; i<data.length; i++)
        {
            switch(i%5)
            {
                case 0: m = 83; break;
                case 1: m = 21; break;
                case 2: m = 71; break;
                case 3: m = 107; break;
                default: m = 58; break;
            }
            data[i] = (char)(data[i] ^ m);
        }
        return new String(data).intern();
    }

    public CSVTableWriter(CSVTable table, StoreFieldIF fields[]) throws StoreException
    {
        this.table = table;
        // Without a field list no header is written, so the rows can only go into a file that
        // already exists.
        if(fields == null && !this.table.storage.exists(this.table.fileName))
            throw new StoreException(messages[2] + this.table.fileName + messages[3]);
        try
        {
            // With no charset set, OutputStreamWriter uses the platform default encoding.
            if(this.table.charset != null)
            {
                writer = new BufferedWriter(new OutputStreamWriter(this.table.storage.getFileManager(this.table.fileName).getOutputStream(fields == null), this.table.charset)); 
            }
            else
            {
                writer = new BufferedWriter(new OutputStreamWriter(this.table.storage.getFileManager(this.table.fileName).getOutputStream(fields == null))); 
            }
            // A header is written only when a field list was given, so opening an existing table
            // adds no second header.
            if(fields != null && !this.table.suppressHeaders)
                writeHeader(fields);
        }
        catch(Exception e)
        {
            // Closes the partly built writer so the file is not left open, then rethrows with the
            // original message.
            try { if(writer != null) writer.close(); } catch(Exception ex) {}
            throw new StoreException(e.getMessage());
        }
    }

    public void insertRecords(StoreRecordIF records[]) throws StoreException
    {
        try
        {
            if(this.table.storage.supportsRandomAccess() && this.table.checkLineEnd)
            {
                // Pushes bytes still buffered by this writer to storage so that the tail read
                // below sees them.
                writer.flush();
                appendLineSeparatorIfNeeded();
            }
            for(int i=0; i<records.length; i++)
                writeRecord(records[i]);
        }
        catch(Exception e)
        {
            throw new StoreException(messages[1] + e.getMessage());
        }
    }
    
    // Starts a new line if the existing file does not already end with the line separator
    private void appendLineSeparatorIfNeeded() throws Exception
    {
        // Reads the last lineSeparator.length() bytes and compares them in order. For example,
        // with a separator of "\r\n" and a 10-byte file, it reads positions 8 and 9, and any
        // mismatch queues a newline.
        String mode = "";
        RandomAccessFile randomAccess = this.table.storage.getFileManager(this.table.fileName).getRandomAccess(mode);
        boolean write = false;
        long fileLength = randomAccess.length();
        if(fileLength >= this.table.lineSeparator.length())
            for(int i=0; i<this.table.lineSeparator.length(); i++)
            {
                randomAccess.seek(fileLength - this.table.lineSeparator.length() + i);
                int d = randomAccess.read();
                if((char)d != this.table.lineSeparator.charAt(i))
                {
                    write = true;
                    break;
                }
            }
        else
            if(fileLength > 0 && fileLength < this.table.lineSeparator.length())
                write = true;
        randomAccess.close();
        if(write)
            writer.newLine();
        // Cleared so later inserts on the same table skip reading the file.
        this.table.checkLineEnd = false;        
    }
    
    private void writeHeader(StoreFieldIF fields[]) throws Exception
    {
        if(this.table.fixedWidth)
            writeFixedHeader(fields);
        else
            writeDelimitedHeader(fields);        
    }

    private void writeRecord(StoreRecordIF record) throws Exception
    {
        if(this.table.fixedWidth)
            writeFixedRecord(record);
        else
            writeDelimitedRecord(record);        
    }

    private void writeDelimitedHeader(StoreFieldIF fields[]) throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        for(int i=0; i<fields.length; i++)
        {
            String name = fields[i].getName();
            if(name.indexOf("") >= 0)
                name = "" + StringUtils.duplicateQuotes(name) + "";
            // Names are joined by the separator, with none after the last name.
            buffer.append(name);
            if(i < fields.length - 1)
                buffer.append(this.table.separator);
        }
        writer.write(buffer.toString() + this.table.lineSeparator);        
    }
    
    private void writeFixedHeader(StoreFieldIF fields[]) throws Exception
    {
        // Schema positions are 1-based and inclusive, so begin 1 and end 5 fill indexes 0 to 4 of
        // the line, and StringUtils.replace pads any gaps with fillChar.
        Vector columnDescrs = this.table.schema.getDescribedColumns();
        String line = "";
        for(int i=0; i<columnDescrs.size(); i++)
        {
            CSVColumnDescr columnDescr = (CSVColumnDescr)columnDescrs.get(i); 
            int beginPos = columnDescr.getBeginPos();
            int endPos = columnDescr.getEndPos();
            String name = columnDescr.getName();
            int idx = columnDescr.getPos();
            // A column with no name in the schema takes the name of the field at its 1-based
            // position; for example, pos 3 uses fields[2].
            if(name == null)
                name = fields[idx-1].getName();
            line = StringUtils.replace(line, beginPos-1, endPos-1, name, this.table.fillChar); 
        }
        writer.write(line + this.table.lineSeparator);        
    }

    private void writeDelimitedRecord(StoreRecordIF record) throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        for(int i=0; i<record.getSize(); i++)
        {
            // Each value is formatted with the table's quoting settings, and separators go only
            // between values.
            buffer.append(this.table.formatValue(record.getFields()[i], record.getObject(i), this.table.quoteValues, this.table.quoteString));
            if(i < record.getSize()-1)
                buffer.append(this.table.separator);
        }
        writer.write(buffer.toString() + this.table.lineSeparator);        
    }
    
    private void writeFixedRecord(StoreRecordIF record) throws Exception
    {
        Vector columnDescrs = this.table.schema.getDescribedColumns();
        String line = "";
        for(int i=0; i<columnDescrs.size(); i++)
        {
            CSVColumnDescr columnDescr = (CSVColumnDescr)columnDescrs.get(i); 
            int beginPos = columnDescr.getBeginPos();
            int endPos = columnDescr.getEndPos();
            int idx = columnDescr.getPos();
            // Fixed-width values are never quoted; getPos is the 1-based field index.
            String value = this.table.formatValue(record.getFields()[idx-1], record.getObject(idx-1), false, "");
            // Rejects a value wider than its slot: begin 3 and end 7 hold 5 chars, so a 6-char
            // value throws.
            if(value.length() > endPos - beginPos + 1)
                throw new StoreException(messages[5] + value + "");
            line = StringUtils.replace(line, beginPos-1, endPos-1, value, this.table.fillChar); 
        }
        writer.write(line + this.table.lineSeparator);        
    }
    
    public void updateRecords(StoreRecordIF records[]) throws StoreException
    {
        // Only appending is supported by this writer.
        throw new UnsupportedOperationException(messages[0]);
    }

    public void deleteRecords(StoreRecordIF records[]) throws StoreException
    {
        throw new UnsupportedOperationException(messages[4]);
    }

    public void insertRecords(StoreRecords records) throws StoreException
    {
        try
        {
            if(this.table.storage.supportsRandomAccess() && this.table.checkLineEnd)
            {
                writer.flush();
                appendLineSeparatorIfNeeded();
            }
            // Rewinds the cursor so that every record is written, even if it was already read.
            records.beforeFirst();
            while(records.hasNext())
                writeRecord(records.nextRecord());
        }
        catch(Exception e)
        {
            throw new StoreException(messages[1] + e.getMessage());
        }
    }
    
    public void updateRecords(StoreRecords records) throws StoreException
    {
        throw new UnsupportedOperationException(messages[0]);
    }

    public void deleteRecords(StoreRecords records) throws StoreException
    {
        throw new UnsupportedOperationException(messages[4]);
    }
    
    public void close() throws StoreException
    {
        try
        {
            // The writer is closed first so that its buffered lines reach the file before the
            // storage flush.
            writer.close();
            this.table.storage.flush();
        }
        catch(Exception e)
        {
            throw new StoreException(e.getMessage());
        }
    }

}
