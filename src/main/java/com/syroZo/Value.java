/*
 * Holds one SQL value as an object, an integer type code and a Class, and converts it in place
 * between codes. The convertTo methods rewrite all three fields to a target type, while a null
 * marker stays null. convertType picks one of them from a code or from a Column's kind. execInstr
 * widens two operands to a shared type, then applies arithmetic. compareTo, compareWithOperator
 * and compareSupportNull give SQL comparisons, where a null side yields a null Boolean. Class
 * objects come lazily from loadClass and a static string table filled in the static initializer,
 * and are cached in static fields.
 */
package com.syroZo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import velvinex.utils.DateFormatter;

/**
 * A typed value handled by the SQL engine.
 * Type codes: 0 string, 1 float, 2 integer, 3 date, 4 long, 5 double,
 * 7 big decimal, 11 object.
 */
public class Value {

    
  /**
   * Shared by every instance. When true, hashCode and compareTo upper-case String objects, so
   * values that differ only in case hash alike and compare as equal.
   */
  private static boolean ignoreCase=false;

  public static boolean isIgnoreCase() {
    return ignoreCase;
  }

  public static void setIgnoreCase(boolean newVal) {
    ignoreCase=newVal;
  }
  
        
  /**
   * Starts as the null marker, so a Value built from null or from a Class reports isNull until
   * setObject stores something else.
   */
  Object object = NullValue.getNullValue();
  int type = 11;
  /**
   * Field initializers run before any constructor body, so valueClass holds the cached objectClass
   * unless a constructor replaces it.
   */
  Class valueClass = objectClass == null ? (objectClass = loadClass(texts[12])) : objectClass;

  /**
   * Stores the code and class as given, but setValueClass still swaps primitive classes for their
   * cached counterparts.
   */
  public Value(Object o, int t, Class vClass) {
    setObject(o);
    setType(t);
    setValueClass(vClass);
  }

  /**
   * The class comes from the code through classForType. A null o becomes the null marker, which is
   * how createNullValue builds typed nulls.
   */
  public Value(Object o, int t) {
    setObject(o);
    setType(t);
    setValueClass(classForType(t));
  }

  /**
   * On null it returns before any setter, keeping the defaults: null marker, type 11 and the
   * default class. Otherwise typeOfObject picks the code, so a Boolean gets 11 and keeps its own
   * class.
   */
  public Value(Object o) {
    if (o == null) return;
    setObject(o);
    setType(typeOfObject(o));
    setValueClass(o.getClass());
  }

  /**
   * Null is swapped for the marker so getObject never returns null, and toString, hashCode and
   * isNull can call methods on it.
   */
  public void setObject(Object o) {
    if (o == null)
    {
	    object = NullValue.getNullValue();
    }
    else
    {
	    object = o;
    }
  }

  public void setType(int t) {
    type = t;
  }

  /**
   * Builds a typed null: only the code and class are set. typeOfClass accepts primitive classes
   * too, so int.class gives code 2.
   */
  public Value(Class vClass) {
    setType(typeOfClass(vClass));
    setValueClass(vClass);
  }

  /**
   * Primitive constructors box the argument and defer to a constructor that picks the code from
   * the boxed type.
   */
  public Value(float f) {
    this( new Float(f));
  }

  public Value(int i) {
    this( new Integer(i));
  }

  public Value(String s) {
    this( s, 0, classForType(0));
  }

  public Value(Date d) {
    this( d, 3, classForType(3));
  }

  public Value(Float f) {
    this( f, 1, classForType(1));
  }

  public Value(double d) {
    this( new Double(d));
  }

  public Value(Double d) {
    this( d, 5, classForType(5));
  }

  public Value(BigDecimal bd) {
    this( bd, 7, classForType(7));
  }

  /**
   * short and byte widen to int, so they are stored as code 2 with an Integer object.
   */
  public Value(short s) {
    this((int) s);
  }

  public Value(Short s) {
    this(s.intValue());
  }

  public Value(byte b) {
    this((int) b);
  }

  public Value(Byte b) {
    this(b.intValue());
  }

  public Value(long l) {
    this(new Long(l));
  }

  public Value(Long l) {
    this( l, 4, classForType(4));
  }

  public Value(Integer i) {
    this( i, 2, classForType(2));
  }

  public Object getObject() {
    return object;
  }

  /**
   * The typed getters cast without converting, so the matching convertTo call must come first. A
   * mismatched object throws ClassCastException.
   */
  public int getInt() {
    return ((Integer)getObject()).intValue();
  }

  public float getFloat() {
    return ((Float) getObject()).floatValue();
  }

  public long getLong() {
    return ((Long)getObject()).longValue();
  }

  public double getDouble() {
    return ((Double)getObject()).doubleValue();
  }

  public BigDecimal getBigDecimal() {
    return (BigDecimal) getObject();
  }

  public Boolean getBoolean() {
    return (Boolean) getObject();
  }

  /**
   * Works for any stored object, including the null marker.
   */
  public String getString() {
    return getObject().toString();
  }

  public Date getDateTime() {
    return (Date) getObject();
  } 

  public int getType() { return type; }

  public boolean isObject() {
    return getType() == 11;
  }

  /**
   * Joins the object's text, a separator from the string table and the numeric code.
   */
  public String toString() {
    return getObject().toString()+texts[9]
        + getType();
  }


  /**
   * Primitive classes are replaced by the class cached in the matching static field, so valueClass
   * can be compared with == against classForType results. Any other class is stored unchanged.
   */
  public void setValueClass(Class vc) {
    if (vc == float.class) {
      vc = floatClass == null ? (floatClass = loadClass(texts[5])) : floatClass;
    } else if (vc == int.class) {
      vc = intClass ==null ? (intClass = loadClass(texts[8])) : intClass;
    } else if (vc == long.class) {
      vc = longClass == null ? (longClass = loadClass(texts[7])) : longClass;
    } else if (vc == double.class) {
      vc = doubleClass == null ? (doubleClass = loadClass(texts[6])) : doubleClass;
    }
    valueClass = vc;
  }

  public Class getValueClass() {
    return valueClass;
  }

  /**
   * The copy shares the same object reference. equals relies on this copy so that compareTo's
   * in-place conversion never touches the caller's value.
   */
  public Object clone() {
    return new Value(getObject(), getType(), getValueClass());
  }

  /**
   * Type and class are switched before the null check, so a null value still becomes a
   * string-typed null.
   */
  public void convertToStringValue() throws SQLEngineException {
    Object o = getObject();
    if (getType() == 0) return;
    try {
      setType(0);
      setValueClass(classForType(0));
      if (isNull()) return;
      setObject(o.toString());
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[25]);
    }
  }

  /**
   * The old type and class are saved first, because setType and setValueClass overwrite them
   * before the switch reads them. Numbers truncate through intValue: Double 3.9 gives 3 and -3.9
   * gives -3, and a Long outside int range keeps only its low 32 bits. Text is trimmed and parsed,
   * so " 42 " gives 42, while "4.5" throws NumberFormatException, which is rethrown as
   * SQLEngineException. If the parse throws, type and class have already been switched while the
   * old object remains.
   */
  public void convertToIntValue() throws SQLEngineException {
    Object o = getObject();
    int t = getType();
    Class vClass = getValueClass();
    if (getType() == 2) return;
    try {
      setType(2);
      setValueClass(classForType(2));
      if (isNull()) return;
      switch (t) {
        case 7 :
          BigDecimal bd = (BigDecimal) o;
          setObject(new Integer(bd.intValue()));
          break;
        case 5 :
          Double d = (Double) o;
          setObject(new Integer(d.intValue()));
          break;
        case 4 :
          Long lo = (Long) o;
          setObject(new Integer(lo.intValue()));
          break;
        case 1 :
          Float f = (Float) o;
          setObject(new Integer(f.intValue()));
          break;
        case 11 :
          // A code-11 value whose class is the cached booleanClass maps true to 1 and false to 0.
          // Any other object is parsed from its trimmed text.
          if (vClass == (booleanClass ==null ? (booleanClass = loadClass(texts[3])) : booleanClass)) {
            if (((Boolean) o).booleanValue())
              setObject(new Integer(1));
            else
              setObject(new Integer(0));
          } else
            setObject(new Integer(o.toString().trim()));
          break;
        default :
          setObject(new Integer(o.toString().trim()));
      }
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[24]);
    }
  }

  /**
   * Same pattern as the int conversion, with the saved old code choosing the path; Float 2.7
   * becomes 2 through longValue.
   */
  public void convertToLongValue() throws SQLEngineException {
    Object o = getObject();
    int t = getType();
    Class vClass = getValueClass();
    if (getType() == 4) return;
    try {
      setType(4);
      setValueClass(classForType(4));
      if (isNull()) return;
      switch (t) {
        case 7 :
          BigDecimal bd = (BigDecimal) o;
          setObject(new Long(bd.longValue()));
          break;
        case 5 :
          Double d = (Double) o;
          setObject(new Long(d.longValue()));
          break;
        case 2 :
          Integer i = (Integer) o;
          setObject(new Long(i.longValue()));
          break;
        case 1 :
          Float f = (Float) o;
          setObject(new Long(f.longValue()));
          break;
        case 11 :
          if (vClass == (booleanClass ==null ? (booleanClass = loadClass(texts[3])) : booleanClass)) {
            if (((Boolean) o).booleanValue())
              setObject(new Long(1));
            else
              setObject(new Long(0));
          } else
            setObject(new Long(o.toString().trim()));
          break;
        default :
          setObject(new Long(o.toString().trim()));
      }
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[19]);
    }
  }

  /**
   * Integers, longs and decimals widen through doubleValue. Text, including a string "1e3", is
   * parsed by the Double constructor.
   */
  public void convertToDoubleValue() throws SQLEngineException {
    Object o = getObject();
    int t = getType();
    Class vClass = getValueClass();
    if (getType() == 5) return;
    try {
      setType(5);
      setValueClass(classForType(5));
      if (isNull()) return;
      switch (t) {
        case 7 :
          BigDecimal bd = (BigDecimal) o;
          setObject(new Double(bd.doubleValue()));
          break;
        case 4 :
          Long l = (Long) o;
          setObject(new Double(l.doubleValue()));
          break;
        case 2 :
          Integer i = (Integer) o;
          setObject(new Double(i.doubleValue()));
          break;
        // For example, 0.1f widened directly gives 0.10000000149011612, but through its text it
        // gives 0.1.
        case 1 :
          // parsed from the text form so the decimal digits of the float are kept
          setObject(Double.valueOf(((Float)o).toString()));
          break;
        case 11 :
          if (vClass == (booleanClass ==null ? (booleanClass = loadClass(texts[3])) : booleanClass)) {
            if (((Boolean) o).booleanValue())
              setObject(new Double(1.0));
            else
              setObject(new Double(0.0));
          } else
            setObject(new Double(o.toString().trim()));
          break;
        default :
          setObject(new Double(o.toString().trim()));
      }
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[13]);
    }
  }

  /**
   * There is no BigDecimal case, so a decimal reaches the default path and is parsed from its
   * text; "1.25" gives 1.25f. Narrowing a Double or a large Long can lose digits.
   */
  public void convertToFloatValue() throws SQLEngineException {
    Object o = getObject();
    int t = getType();
    Class vClass = getValueClass();
    if (getType() == 1) return;
    try {
      setType(1);
      setValueClass(classForType(1));
      if (isNull()) return;
      switch (t) {
        case 5 :
          Double d = (Double) o;
          setObject(new Float(d.floatValue()));
          break;
        case 4 :
          Long l = (Long) o;
          setObject(new Float(l.floatValue()));
          break;
        case 2 :
          Integer i = (Integer) o;
          setObject(new Float(i.floatValue()));
          break;
        case 11 :
          if (vClass == (booleanClass ==null ? (booleanClass = loadClass(texts[3])) : booleanClass)) {
            if (((Boolean) o).booleanValue())
              setObject(new Float(1.0F));
            else
              setObject(new Float(0.0F));
          } else
            setObject(new Float(o.toString().trim()));
          break;
        default :
          setObject(new Float(o.toString().trim()));
      }
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[18]);
    }
  }

  /**
   * Double and Float go through their text, so Double 0.1 becomes exactly 0.1 instead of the
   * longer binary expansion that new BigDecimal(double) would give.
   */
  public void convertToBigDecimalValue() throws SQLEngineException {
    Object o = getObject();
    int t = getType();
    Class vClass = getValueClass();
    if (getType() == 7) return;
    try {
      setType(7);
      setValueClass(classForType(7));
      if (isNull()) return;
      switch (t) {
        case 4 :
          setObject(BigDecimal.valueOf(((Long)o).longValue()));
          break;
        case 2 :
          setObject(BigDecimal.valueOf(((Integer)o).intValue()));
          break;
        case 5 :
          Double d = (Double) o;
          setObject(new BigDecimal(d.toString()));
          break;
        case 1 :
          Float f = (Float) o;
          setObject(new BigDecimal(f.toString()));
          break;
        case 11 :
          if (vClass == (booleanClass ==null ? (booleanClass = loadClass(texts[3])) : booleanClass)) {
            if (((Boolean) o).booleanValue())
              setObject(new BigDecimal(1.0));
            else
              setObject(new BigDecimal(0.0));
          } else
            setObject(new BigDecimal(o.toString().trim()));
          break;
        default :
          setObject(new BigDecimal(o.toString().trim()));
      }
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[13]);
    }
  }

  /**
   * A new SimpleDateFormat is built from the pattern on each call. Both an unparseable value and
   * an invalid pattern end in the catch and become SQLEngineException.
   */
  public void convertToDateValue(String format) throws SQLEngineException {
    Object o = getObject();
    if (getType() == 3) return;
    try {
      setType(3);
      setValueClass(classForType(3));
      if (isNull()) return;
      setObject(new SimpleDateFormat(format).parse(o.toString()));
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[0]);
    }
  }

  /** Convert this value to a Date object using a default DateFormatter.
   */
  public void convertToDateValue() throws SQLEngineException {
    convertToDateValue(new DateFormatter());
  }

  /** Convert this value to a Date object.  The contents
   * of this Value must be parseable by the given DateFormatter.
   */
  public void convertToDateValue(DateFormatter df) throws SQLEngineException {
    // Any exception from df.parseDate is wrapped in SQLEngineException carrying the original text.
    Object o = getObject();
    if (getType() == 3) return;
    try {
      setType(3);
      setValueClass(classForType(3));
      if (isNull()) return;
      setObject(df.parseDate(o.toString()));
    } catch (Exception e) {
      throw new SQLEngineException(texts[1]+o.toString()+texts[0]);
    }
  }

  /**
   * A code-11 value whose class already equals the column class is left as is. A boolean column
   * goes through convertToBooleanValue. Otherwise only the code and class are relabelled, and the
   * object itself is not changed. A value whose class is unrelated to the column class throws.
   */
  public void convertToObjectValue(Column c) throws SQLEngineException {
    int t = getType();
    Class vClass = getValueClass();
    if (t == 11 && vClass == c.getColumnClass()) return;
    if (c.getColumnClass() == (booleanClass ==null ? (booleanClass = loadClass(texts[3])) : booleanClass))
      convertToBooleanValue();
    else if (isAssignable(vClass, c.getColumnClass())) {
      setType(11);
      setValueClass(c.getColumnClass());
    } else
      throw new SQLEngineException(texts[14]+vClass+texts[15]+c.getColumnClass());
  }

  /**
   * Walks only the superclass chain up to null, so an interface that the class implements never
   * counts as a match.
   */
  private static boolean isAssignable(Class subClass, Class superClass) {
    if (subClass == superClass) return true;
    Class c = subClass.getSuperclass();
    while (c != null) {
      if (c == superClass) return true;
      c = c.getSuperclass();
    }
    return false;
  }

  /** Convert the object in this Value to the given type code,
   * parsing dates with a default DateFormatter.
   */
  public void convertType(int type) throws SQLEngineException {
    convertType(type, new DateFormatter());
  }

  /** Convert the object in this Value to the given type code.
   * Date values are parsed with the given DateFormatter.
   * Any other type code raises an SQLEngineException.
   */
  public void convertType(int type, DateFormatter df) throws SQLEngineException {
    // Code 11 has no case here; object columns are handled by convertType(Column), which routes
    // them to convertToObjectValue.
    switch (type) {
      case 0 :
        convertToStringValue();
        break;
      case 2 :
        convertToIntValue();
        break;
      case 4 :
        convertToLongValue();
        break;
      case 1 :
        convertToFloatValue();
        break;
      case 5 :
        convertToDoubleValue();
        break;
      case 3 :
        convertToDateValue(df);
        break;
      case 7 :
        convertToBigDecimalValue();
        break;
      default:
	throw new SQLEngineException(texts[16]);
    }
  }

  /**
   * Relabels the value as code 11 with the cached boolean class before the null check, so a null
   * stays null but typed. An existing Boolean is kept. Any other object is matched by its text
   * against the listed constants, giving true on a match and false otherwise, so text that is not
   * recognised never throws.
   */
  public void convertToBooleanValue() throws SQLEngineException {
    int t = getType();
    Class vClass = getValueClass();
    Class boolClass = (booleanClass ==null ? (booleanClass = loadClass(texts[3])) : booleanClass);
    if (t == 11 && vClass == boolClass) return;
    setType(11);
    setValueClass(boolClass);
    if (isNull()) return;
    Object ob=getObject();
    if (ob instanceof Boolean) 
	    return;
    String o = ob.toString();
    if (o.equals("") || o.equals(texts[4])
    		|| o.equalsIgnoreCase(texts[2])
    		|| o.equalsIgnoreCase(""))
      setObject(new Boolean(true));
    else
      setObject(new Boolean(false));
  }

  /**
   * Uses a fresh default DateFormatter for date columns.
   */
  public void convertType(Column c) throws SQLEngineException {
    convertType(c, new DateFormatter());
  }

  public void convertType(Column c, DateFormatter df) throws SQLEngineException {
    // Kind 11 means an object column, which needs the column class; every other kind is a plain
    // type code.
    if (c.getKind() != 11)
      convertType(c.getKind(), df);
    else
      convertToObjectValue(c);
  }

  /**
   * Null is represented only by the NullValue marker, never by a Java null.
   */
  public boolean isNull() {
    if (getObject() instanceof NullValue)
      return true;
    return false;
  }

  /**
   * Starts from the cached objectClass, so any code without a case, such as 11, maps to it. Each
   * case loads its class once and then reuses the static field.
   */
  static Class classForType(int t) {
    Class c = objectClass == null ? (objectClass = loadClass(texts[12])) : objectClass;
	switch (t) {
	case 7 :
	  c = bigDecimalClass == null ? (bigDecimalClass = loadClass(texts[21])) : bigDecimalClass;
	  break;
	case 3 :
	  c = dateClass == null ? (dateClass = loadClass(texts[22])) : dateClass;
	  break;
	case 5 :
	  c = doubleClass == null ? (doubleClass = loadClass(texts[6])) : doubleClass;
	break;
	case 1 :
	  c = floatClass == null ? (floatClass = loadClass(texts[5])) : floatClass;
	  break;
	case 2 :
	  c = intClass == null ? (intClass = loadClass(texts[8])) : intClass;
	  break;
	case 4 :
	  c = longClass == null ? (longClass = loadClass(texts[7])) : longClass;
	  break;
	case 0 :
	  c = stringClass == null ? (stringClass = loadClass(texts[23])) : stringClass;
	  break;
	}
	return c;
  }

  /**
   * Any object not matched by these checks, for example a Boolean, falls back to code 11.
   */
  static int typeOfObject(Object value) {
    int t = 11;
    if (value instanceof Integer)
      t = 2;
    else if (value instanceof Float)
      t = 1;
    else if (value instanceof Long)
      t = 4;
    else if (value instanceof Double)
      t = 5;
    else if (value instanceof BigDecimal)
      t = 7;
    else if (value instanceof String)
      t = 0;
    else if (value instanceof Date)
      t = 3;
    else if (value instanceof java.sql.Date)
      t = 3;
    return t;
  }

  /**
   * Each level checks both the cached class and the primitive class, so Double and double.class
   * both give 5. Any class that is not matched, including a boolean class, stays 11.
   */
  static int typeOfClass(Class v) {
    int t = 11;
    Class cls=floatClass == null ? (floatClass = loadClass(texts[5])) : floatClass;
    if ((v != cls && v != float.class)) {
	    cls=intClass == null ? (intClass = loadClass(texts[8])) : intClass;
	    if ((v != intClass && v != int.class)) {
		    cls=longClass == null ? (longClass = loadClass(texts[7])) : longClass;
		    if (v != cls && v != long.class) {
			    cls=doubleClass == null ? (doubleClass = loadClass(texts[6])) : doubleClass;
			    if (v != cls && v != double.class) {
				    cls=bigDecimalClass == null ? (bigDecimalClass = loadClass(texts[21])) : bigDecimalClass;
				    if (v == cls)
				    	t = 7;
				    else {
				    	cls=stringClass == null ? (stringClass = loadClass(texts[23])) : stringClass;
				    	if (v == cls)
				    		t = 0;
				    	else {
				    		cls=dateClass == null ? (dateClass = loadClass(texts[22])) : dateClass;
				    		if (v == cls || v == (cls=sqlDateClass == null ? (sqlDateClass = loadClass(texts[20])) : sqlDateClass))
				    			t = 3;
				    	}
				    }
			    } else
				    t = 5;
		    } else
			    t = 4;
	    } else
		    t = 2;
    } else
	    t = 1;
    return t;
  }

  /** Create a NULL value with the given type */
  public static Value createNullValue(int t) {
    return new Value(null, t);
  }

  /** Applies the arithmetic operation code (2 add, 3 subtract, 4 multiply, 5 divide). */
  public static Value execInstr(Value a, Value b, int instr)
      throws Exception {
    Value v = null;
    if (a.isNull())
      return createNullValue(a.getType());
    if (b.isNull())
      return createNullValue(a.getType());
    if (a.getType() == 2
	&& (b.getType() == 4 || b.getType() == 1 
	    || b.getType() == 5 || b.getType()==7))
	a.convertType(b.getType());
    else if (a.getType() == 4 && b.getType() == 1) {
	a.convertType(5);
	b.convertType(5);
    }    
    else if (a.getType() == 4 && 
    		(b.getType() == 5 || b.getType() == 7))
	a.convertType(b.getType());
    else if (a.getType() == 1 &&
    		(b.getType() == 5 || b.getType() == 7))
	a.convertType(b.getType());
    else if (a.getType() == 5 && b.getType()== 7)
	a.convertType(b.getType());
    else
	b.convertType(a.getType());
    switch (a.getType()) {
    case 7 :
    	BigDecimal ab=a.getBigDecimal();
    	BigDecimal bb=b.getBigDecimal();
    	// divide(bb, 3) is the BigDecimal overload whose int argument is a rounding mode, so the
    	// quotient keeps ab's scale. A zero divisor throws ArithmeticException.
    	if (instr == 2) ab = ab.add(bb);
    	else if (instr == 3) ab = ab.subtract(bb);
    	else if (instr == 4) ab = ab.multiply(bb);
    	else if (instr == 5) ab = ab.divide(bb,3);
    	v = new Value(ab);
      break;
    case 5 :
      double ad = a.getDouble();
      double bd = b.getDouble();
      // Double and float division by zero yield Infinity or NaN instead of throwing.
      if (instr == 2) ad += bd;
      else if (instr == 3) ad -= bd;
      else if (instr == 4) ad *= bd;
      else if (instr == 5) ad /= bd;
      v = new Value(ad);
      break;
    case 1 :
      float af = a.getFloat();
      float bf = b.getFloat();
      if (instr == 2) af += bf;
      else if (instr == 3) af -= bf;
      else if (instr == 4) af *= bf;
      else if (instr == 5) af /= bf;
      v = new Value(af);
      break;
    case 4 :
      long al = a.getLong();
      long bl = b.getLong();
      // Long and int results wrap on overflow, division truncates toward zero, and a zero divisor
      // throws ArithmeticException.
      if (instr == 2) al += bl;
      else if (instr == 3) al -= bl;
      else if (instr == 4) al *= bl;
      else if (instr == 5) al /= bl;
      v = new Value(al);
      break;
    case 2 :
      int ai = a.getInt();
      int bi = b.getInt();
      if (instr == 2) ai += bi;
      else if (instr == 3) ai -= bi;
      else if (instr == 4) ai *= bi;
      else if (instr == 5) ai /= bi;
      v = new Value(ai);
      break;
    case 0 :
      String as = a.getString();
      String bs = b.getString();
      // Only code 2 concatenates; any other code returns a's text unchanged.
      if (instr == 2) as = new StringBuffer(as).append(bs).toString();
      v = new Value(as);
      break;
    default :
      // Dates and code-11 objects reach this branch, so arithmetic on them throws.
      throw new Exception(texts[26]);
    }
    return v;
  }

  /**
   * Upper-casing under ignoreCase keeps hashCode consistent with compareTo. Null values hash
   * through the marker object.
   */
  public int hashCode() {
    if (object instanceof String && ignoreCase)
	    return ((String)object).toUpperCase().hashCode();
    return object.hashCode();
  }

  /**
   * A non-Value argument throws ClassCastException. Two nulls count as equal here, unlike in
   * compareSupportNull. The argument is converted to this value's type, so the result can depend
   * on order: Value("01") against Value(1) compares texts "01" and "1" and is false, while
   * Value(1) against Value("01") parses the text to 1 and is true.
   */
  public boolean equals(Object b) {
    if (b == null) return false;
    Value bv = (Value) b;
    if (isNull() && bv.isNull()) return true;
    Boolean cmp = null;
    try {
      cmp = compareSupportNull(this, (Value) bv.clone(), 0);
    } catch (Exception e) {
      return false;
    }
    if (cmp != null && cmp.booleanValue()) return true;
    return false;
  }

  /**
   * Compares this value with another one, converting the other value
   * to this value's type first.
   */
  int compareTo(Value b) throws Exception {
    int t1 = getType();
    int t2 = b.getType();
    if (t1 != t2)
      b.convertType(t1);
    Object o1 = getObject();
    Object o2 = b.getObject();
    if (o1 instanceof Boolean && o2 instanceof Boolean) {
      boolean b1 = ((Boolean)o1).booleanValue();
      boolean b2 = ((Boolean)o2).booleanValue();
      if (b1 == b2)
        return 0;
      else if (b1)
        return 1;
      else
        return -1;
    }
    if (o1 instanceof String && o2 instanceof String && ignoreCase)
	    return ((String)o1).toUpperCase().compareTo(((String)o2).toUpperCase());
    try {
      return ((Comparable)o1).compareTo((Comparable) o2);
    } catch (Exception e) {
      throw new SQLEngineException(texts[11]+o1.getClass().getName()+texts[10]);
    }
  }

  /**
   * Gives three-valued logic: null when either side is null, otherwise TRUE or FALSE.
   */
  public static Boolean compareSupportNull(Value a, Value b, int comparison) throws Exception {
    if (a.isNull() || b.isNull()) return null;
    return compareWithOperator(a, b, comparison)
                     ? Boolean.TRUE : Boolean.FALSE;
  }

  /** Comparison codes: 0 equal, 1 greater or equal, 2 less or equal, 3 greater, 4 less, 5 not equal. */
  static boolean compareWithOperator(Value a, Value b, int comparison) throws Exception {
    boolean cmp = false;
    switch (comparison) {
      case 0:
        cmp = a.compareTo(b) == 0;
        break;
      case 1:
        cmp = a.compareTo(b) >= 0;
        break;
      case 2:
        cmp = a.compareTo(b) <= 0;
        break;
      case 3:
        cmp = a.compareTo(b) > 0;
        break;
      case 4:
        cmp = a.compareTo(b) < 0;
        break;
      case 5:
        cmp = a.compareTo(b) != 0;
        break;
      default:
        throw new Exception(texts[17]);
    }
    return cmp;
  }

/**
 * Filled on first use by the ternary lookups and shared by all instances; the fields are only
 * assigned when null.
 */
static Class booleanClass,floatClass,intClass,longClass,doubleClass,objectClass,stringClass,bigDecimalClass,dateClass,
sqlDateClass;

/**
 * An empty name yields null. A missing class becomes an unchecked NoClassDefFoundError with the
 * same message.
 */
static Class loadClass(String className)
{
	try
	{
		return(className.length() == 0 ? null : Class.forName(className));
	}
	catch (ClassNotFoundException e)
	{
		throw new NoClassDefFoundError(e.getMessage());
	}
}
/**
 * Filled once in the static initializer and read by position, so reordering its entries would
 * change every lookup.
 */
private static String[] texts;

        /** XORs every character with a repeating five-value key. */
        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int key;
                switch (n % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 59;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[n] = (char) (chars[n] ^ key);
            }
            return new String(chars).intern();
        }

        static { 
  // Each entry passes through decode in order, so texts[n] corresponds to encoded[n].
  String[] encoded=new String[]{
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
          "", 
  };
  texts=new String[encoded.length];
  for (int n = 0; n < encoded.length; n++)
    texts[n] = decode(encoded[n]);
  // Resets the flag when the class loads; later calls to setIgnoreCase change it for every Value.
  ignoreCase=false;
        }
}
