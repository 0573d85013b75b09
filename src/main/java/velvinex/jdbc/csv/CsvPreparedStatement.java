/*
 * Prepared statement for the CSV driver that keeps typed parameter values and passes the built SQL
 * text and parameter table to the owning CsvStatement for queries, updates and batches; setObject
 * converts each non-null value to the engine kind for the given SQL type.
 */
package velvinex.jdbc.csv;

import com.syroZo.Column;
import com.syroZo.SQLEngineException;
import com.syroZo.Value;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import velvinex.jdbc.common.CommonPreparedStatement2;

class CsvPreparedStatement 
extends 
	CommonPreparedStatement2
{
	public CsvPreparedStatement(CsvStatement stmt, String sql) throws SQLException {
		super(stmt, strings[0], sql);
	}	
	public void setObject(int parameterIndex,Object object, int sqlType) throws SQLException {
		if(object==null) 
			setNullValue(parameterIndex);
		else {
			Value value = new Value(object);
			try {
				// The conversion uses the date format from the connection's settings, and an
				// engine failure surfaces as an SQLException without the engine's message.
				value.convertType(Column.getKindFromSQLType(sqlType),((CsvDataConnection)statement.getConnection()).settings.dateFormat);
			} catch (SQLEngineException e) {
				throw new SQLException(strings[1]);
			}
			setParameter(parameterIndex,value);
		}
	}
	public ResultSet executeQuery() throws SQLException {
		checkParameters();
		return ((CsvStatement)statement).executeQuery(buildSql(), getParams());		
	}
	public int executeUpdate() throws SQLException {
		checkParameters();
		return ((CsvStatement)statement).executeUpdate(buildSql(), getParams());		
	}
	/**
	 * A clone of the parameter table is batched, so parameters set afterwards for the next entry
	 * leave this one unchanged.
	 */
	public void addBatch() throws SQLException {
		((CsvStatement)statement).addBatch(buildSql(),(Hashtable)getParams().clone());		
	}
	
	
	private static String[] strings = new String[]{
		"".intern()
		,"".intern()
	};
	
}
