/*
 * Join kinds as int codes: inner 0, left outer 1, right outer 2, full outer 3.
 */
package com.syroZo;

/**
 * The kinds of join.
 */
public class JoinType {

	public static final int INNER_JOIN = 0;
	public static final int LEFT_OUTER_JOIN = 1;
	public static final int RIGHT_OUTER_JOIN = 2;
	public static final int FULL_OUTER_JOIN = 3;
}
