package com.syroZo;

/**
 * The TOP limit of a query: a number of rows or, for SQL.MAX_ROWS_BY_PERCENT, a percentage.
 */
public class MaxRowsLimitation {

	/**
	 * Counts rows unless set to SQL.MAX_ROWS_BY_PERCENT.
	 */
	int maxRowsType = SQL.MAX_ROWS_BY_NUMBER;

	/** 0 for no limit */
	int maxRows = 0;
}
