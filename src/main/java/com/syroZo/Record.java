package com.syroZo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import velvinex.utils.DateFormatter;

public class Record {
    private Columns columns = null;
    ArrayList values = new ArrayList(); //arrayList of row objects

    Record() {}

      public ArrayList getArrayListRow()
      {
       return values;
      }



    /**
     * Creates Record using specified columns.
     *
     * @param cols information about columns
     */
    public Record(Columns cols) {
        this(cols, new Object[cols.size()]);
    }

    /**
     * Creates Record using columns and values.
     *
     * @param cols information about columns
     * @param vals values
     */
    public Record(Columns cols, ArrayList vals) {
      columns = cols;
      values=vals;
    }

    public Record(Columns cols, Object[] vals) {
      columns = cols;
      for (int i = 0; i < vals.length; i++){
          if (vals[i] == null) {
              values.add(NullValue.getNullValue());
          } else {
            values.add(vals[i]);
          }
      }
    }

    /**
     * Make a copy of row.
     *
     * @return a copy of row
     */
    public Object clone() {
      ArrayList v=(ArrayList)values.clone();
        return new Record((Columns)this.columns.clone(), v);
    }

    /**
     * Make a copy of a row, but use the same instance of columns.
     *
     * @return a copy of a row
     */
    public Record cloneByValues() {
      ArrayList v=(ArrayList)values.clone();
      return new Record(this.columns, v);
    }

    /**
     * Return the column.
     *
     * @param i column number (the first is 0)
     * @return the column
     */
    public Column getColumn(int i) throws SQLEngineException {
        if (i < 0 || i >= values.size()) {
            throw new SQLEngineException(messages[0]+i);
        }
        return columns.get(i);
    }


    /**
     * Return the columns.
     *
     * @return the columns
     */
    public Columns getRecordColumns() {
        return columns;
    }

    /**
     * Return the objects of row.
     *
     * @return array of objects
     */
    public Object[] getRecordObjects() {
        Object[] objects = new Object[values.size()];
        for (int i = 0; i < objects.length; i++) {
             objects[i] = values.get(i);
        }
       return objects;
    }

    /**
     * Return  values of row.
     *
     * @return array of values
     * @throws SQLEngineException
     */
    public Value[] getRecordValues() throws SQLEngineException {
        Value[] objects = new Value[values.size()];
         for (int i = 0; i < objects.length; i++) {
             objects[i] = getValue(i);
         }
        return objects;
    }

    /**
     * Compares all values of rows.
     *
     * @param obj other row
     * @return true - rows are the same
     */
    boolean rowEquals(Record obj) throws Exception {
      return values.equals(obj.values);
    }

    /**
     * Return the value.
     *
     * @param i column number (the first is 0)
     * @return the value
     */
    Value getValue(int i) throws SQLEngineException {
      Object o = getObject(i);
      Column col=columns.get(i);
      return new Value(o, col.getKind(),col.getColumnClass());
    }

    /**
     * Return the object of row.
     *
     * @param i column number (the first is 0)
     * @return the object
      */
    public Object getObject(int i) throws SQLEngineException {
        if (i < 0 || i >= values.size()) {
            throw new SQLEngineException(messages[0]+i);
        }
        return (values.get(i) instanceof NullValue) ? null : values.get(i);
    }

    /**
     * Return the object of row.
     *
     * @param name column name
     * @return the object
      */
    public Object getObject(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getObject(i);
    }

    /**
     * Return int.
     *
     * @param i column number (the first is 0)
     * @return int
      */
    public int getInt(int i) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToIntValue();
        return (val.isNull()) ? 0 : val.getInt();
    }

    /**
     * Return int.
     *
     * @param name column name
     * @return the int
      */
    public int getInt(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getInt(i);
    }

    /**
     * Return long.
     *
     * @param i column number (the first is 0)
     * @return long
      */
    public long getLong(int i) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToLongValue();
        return (val.isNull()) ? 0 : val.getLong();
    }

    /**
     * Return long.
     *
     * @param name column name
     * @return long
      */
    public long getLong(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getLong(i);
    }

    /**
     * Return float.
     *
     * @param i column number (the first is 0)
     * @return float
      */
    public float getFloat(int i) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToFloatValue();
        return (val.isNull()) ? 0 : val.getFloat();
    }

    /**
     * Return float.
     *
     * @param name column name
     * @return float
      */
    public float getFloat(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getFloat(i);
    }

    /**
     * Return BigDecimal.
     *
     * @param i column number (the first is 0)
     * @return BigDecimal
      */
    public BigDecimal getBigDecimal(int i) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToBigDecimalValue();
        return (val.isNull()) ? null : val.getBigDecimal();
    }

    /**
     * Return BigDecimal.
     *
     * @param name column name
     * @return BigDecimal
      */
    public BigDecimal getBigDecimal(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getBigDecimal(i);
    }

    /**
     * Return double.
     *
     * @param i column number (the first is 0)
     * @return double
      */
    public double getDouble(int i) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToDoubleValue();
        return (val.isNull()) ? 0 : val.getDouble();
    }

    /**
     * Return double.
     *
     * @param name column name
     * @return double
      */
    public double getDouble(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getDouble(i);
    }

    /**
     * Return Boolean.
     *
     * @param i column number (the first is 0)
     * @return Boolean
      */
    public Boolean getBoolean(int i) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToBooleanValue();
        return (val.isNull()) ? null : val.getBoolean();
    }

    /**
     * Return Boolean.
     *
     * @param name column name
     * @return Boolean
      */
    public Boolean getBoolean(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getBoolean(i);
    }

    /**
     * Return String.
     *
     * @param i column number (the first is 0)
     * @return String
     */
    public String getString(int i) throws SQLEngineException {
        return (getObject(i) == null) ? null : getObject(i).toString();
    }

    /**
     * Return String.
     *
     * @param name column name
     * @return String
     */
    public String getString(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getString(i);
    }

    /**
     * Return Date.
     *
     * @param i column number (the first is 0)
     * @return Date
     */
    public Date getDate(int i) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToDateValue();
        return (val.isNull()) ? null : val.getDateTime();
    }

    /**
     * Return Date.
     *
     * @param name column name
     * @return date
     */
    public Date getDate(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getDate(i);
    }

    /**
     * Return Date.
     *
     * @param i column number (the first is 0)
     * @param datePattern format of date
     * @return Date
     */
    public Date getDate(int i, String datePattern) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToDateValue(datePattern);
        return (val.isNull()) ? null : val.getDateTime();
    }

    /**
     * Return Date.
     *
     * @param name column name
     * @param datePattern datePattern format of date
     * @return date
     */
    public Date getDate(String name, String datePattern) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getDate(i, datePattern);
    }

    /**
     * Return Date.
     *
     * @param i column number (the first is 0)
     * @param formatter DateFormatter
     * @return Date
     */
    public Date getDate(int i, DateFormatter formatter) throws SQLEngineException {
        Value val = getValue(i);
        val.convertToDateValue(formatter);
        return (val.isNull()) ? null : val.getDateTime();
    }

    /**
     * Return Date.
     *
     * @param name column name
     * @param formatter DateFormatter
     * @return Date
     */
    public Date getDate(String name, DateFormatter formatter)
                                                  throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return getDate(i, formatter);
    }

    /**
     * Check if value is null.
     *
     * @param i column number (the first is 0)
     * @return true - value is null
     */
    public boolean isNull(int i) throws SQLEngineException {
        return getObject(i) == null;
    }

    /**
     * Check if value is null.
     *
     * @param name column name
     * @return true - value is null
     */
    public boolean isNull(String name) throws SQLEngineException {
       int i = (getRecordColumns().getColumnPos(name));
       if (i == -1) throw new SQLEngineException(messages[3]+name);
       return isNull(i);
    }

    /**
     * Return the value.
     *
     * @param col column
     * @return the value, or null if the column is not found
     */
    Value getValue(Column col) throws SQLEngineException {
      Value value=null;
      int ind = columns.getColumnPos(col);
      if (ind != -1) {
        Column column = columns.get(ind);
        value = new Value(values.get(ind), column.getKind(),column.getColumnClass());
      }
      return value;
    }

    /**
     * int getValueCount - count of values row.
     * @return int
     */
    public int getValueCount(){
      return values.size();
    }

    /**
     * Return the value.
     *
     * @param name column name
     * @return the value
     */
    Value getValue(String name) throws SQLEngineException {
        return getValue(new Column(name));
    }

    /**
     * Return the object.
     *
     * @param col column
     * @return the object
     */
    public Object getObject(Column col) throws SQLEngineException {
      int i = columns.getColumnPos(col);
      if (i == -1) throw new SQLEngineException(messages[3]+col.getName());
      return getObject(i);
    }

    /**
     * Set the object.
     *
     * @param col column
     * @param o the object
     */
    public void setObject(Column col, Object o) throws Exception {
        setValue(col, new Value(o));
    }

    /**
     * Set the value.
     *
     * @param col column
     * @param v the value
     */
    void setValue(Column col, Value v) throws Exception {
        int ind = columns.getColumnPos(col);
        if (ind == -1) {
            throw new SQLEngineException(messages[1]+col.getName()+messages[2]);
        }
        Column c = columns.get(ind);
        Value val = (Value)v.clone();
        val.convertType(c);
        values.set(ind, val.getObject());
    }

    /**
     * Return String description
     *
     * @return String description
     */
    public String toString(){
      String rowS = messages[4] + getRecordColumns() + messages[5];

       for (int i = 0; i < getValueCount(); i++){
           try {
               rowS += getValue(i).toString() + "\t";
           } catch (SQLEngineException ex) {
           }
       }
     return rowS;
    }

    /////////////////////////////////////////////////////////////////////
    // Messages
    /////////////////////////////////////////////////////////////////////

    // Strings are stored masked with a repeating five-value XOR key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static String[] messages = {

        decode(""), //0
        decode(""),
        decode(""),
        decode(""), //3
        decode(""), //4
        decode(""), //5
    };

}
