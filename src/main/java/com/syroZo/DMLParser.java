/*
 * Turns SQL text into a token list, then parses it by recursive descent into SQL and DML objects.
 * tokenize() runs first and fills tokens; every parse method shares the cursor pos and moves it
 * through peek, next, accept and expect, throwing SQLEngineException on a mismatch. Conditions
 * parse as OR over AND over NOT over predicates, and expressions as + and - over * and / over
 * factors, so * binds tighter than +. paramCount numbers each ? in the order it is parsed, so bind
 * variables are keyed 1, 2 and so on in text order.
 */
package com.syroZo;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Parses one SQL statement into a query (statement type 0) or a DML (type 1).
 * Keywords are taken in any case, identifiers are upper-cased unless written
 * in double quotes, and each ? is the next bind variable, keyed by its
 * 1-based position. An empty statement is a DML that changes nothing.
 */
public class DMLParser {

	/**
	 * Words parseAlias will not take as a bare alias, so a clause keyword after a table or
	 * expression is not swallowed as its name.
	 */
	private static final List RESERVED = Arrays.asList(new String[] { "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "JOIN",
			"INNER", "LEFT", "RIGHT", "FULL", "OUTER", "ON", "AS", "AND", "OR", "NOT", "IS", "IN", "LIKE", "ASC", "DESC" });

	/**
	 * Order matters: the index plus 1 is the AggregateFunction code, COUNT 1 through MAX 5.
	 */
	private static final List AGGREGATES = Arrays.asList(new String[] { "COUNT", "SUM", "AVG", "MIN", "MAX" });

	/**
	 * The index in this list is the comparison code handed to Condition.
	 */
	private static final List OPERATORS = Arrays.asList(new String[] { "=", ">=", "<=", ">", "<", "<>", "!=" });

	/** a token: its kind (i identifier, q quoted identifier, s string, n number, p parameter, o symbol) and place */
	private static class Token {
		char kind;
		/**
		 * For a quoted token, the text without its quotes and with doubled quotes collapsed; for
		 * the others, the source text.
		 */
		String text;
		/**
		 * Offsets into sql, end exclusive, used to copy an expression's source text as its default
		 * alias.
		 */
		int start, end;
	}

	private String sql;
	private Hashtable bindVariables;
	private ArrayList tokens = new ArrayList();
	/**
	 * Index of the next unread token; parsePredicate rewinds it to backtrack.
	 */
	private int pos = 0;
	/**
	 * Count of ? consumed so far; the next one takes bind variable paramCount + 1.
	 */
	private int paramCount = 0;
	/**
	 * Stays 1 (DML) unless the statement starts with SELECT.
	 */
	private int statementType = 1;
	private SQL query = null;
	private DML update = null;

	public DMLParser(String sql) {
		this(sql, null);
	}

	public DMLParser(String sql, Hashtable bindVariables) {
		this.sql = sql;
		this.bindVariables = bindVariables;
	}

	/** a syntax error throws */
	public void parse() throws Exception {
		tokenize();
		if (isKeyword("SELECT")) {
			statementType = 0;
			query = parseSelect();
		} else
			update = tokens.isEmpty() ? new DML() : parseUpdate();
		// One trailing semicolon is allowed; any other leftover token is an error.
		acceptSymbol(";");
		if (pos < tokens.size())
			throw new SQLEngineException();
	}

	public int getStatementType() {
		return statementType;
	}

	public SQL getQuery() {
		return query;
	}

	public DML getUpdate() {
		return update;
	}

	private void tokenize() throws SQLEngineException {
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			Token t = new Token();
			t.start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '\'' || c == '"') {
				StringBuffer text = new StringBuffer();
				// Runs to the closing quote; a doubled quote inside, as in 'it''s', is appended
				// once and its second copy skipped, giving it's.
				for (i++; i < n && (sql.charAt(i) != c || i + 1 < n && sql.charAt(i + 1) == c); i++) {
					text.append(sql.charAt(i));
					if (sql.charAt(i) == c)
						i++;
				}
				// i rests on the closing quote here; reaching the end without one means an
				// unterminated string or identifier.
				if (i++ >= n)
					throw new SQLEngineException();
				t.kind = c == '"' ? 'q' : 's';
				t.text = text.toString();
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
				// Digits and dots are taken greedily, so 1.2.3 becomes one token and fails only
				// later in BigDecimal.
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
				t.kind = 'n';
			} else if (Character.isLetter(c) || c == '_') {
				// $ may continue an identifier but not start one.
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'))
					i++;
				t.kind = 'i';
			} else {
				t.kind = c == '?' ? 'p' : 'o';
				// Two-character operators are checked first, so <= becomes one token rather than <
				// followed by =.
				if (i + 1 < n && Arrays.asList(new String[] { "<>", "!=", "<=", ">=" }).contains(sql.substring(i, i + 2)))
					i++;
				else if ("?=<>+-*/(),.;".indexOf(c) < 0)
					throw new SQLEngineException();
				// Moves past the single character, or past the second character of a two-character
				// operator.
				i++;
			}
			t.end = i;
			if (t.text == null)
				t.text = sql.substring(t.start, i);
			tokens.add(t);
		}
	}

	/**
	 * Looking past the end gives null rather than throwing, so callers can test optional syntax.
	 */
	private Token peek(int ahead) {
		return pos + ahead < tokens.size() ? (Token) tokens.get(pos + ahead) : null;
	}

	private Token next() throws SQLEngineException {
		if (pos >= tokens.size())
			throw new SQLEngineException();
		return (Token) tokens.get(pos++);
	}

	private boolean isKeyword(String keyword) {
		Token t = peek(0);
		return t != null && t.kind == 'i' && t.text.equalsIgnoreCase(keyword);
	}

	private boolean acceptKeyword(String keyword) {
		if (!isKeyword(keyword))
			return false;
		pos++;
		return true;
	}

	private void expectKeyword(String keyword) throws SQLEngineException {
		if (!acceptKeyword(keyword))
			throw new SQLEngineException();
	}

	private boolean isSymbol(int ahead, String symbol) {
		Token t = peek(ahead);
		return t != null && t.kind == 'o' && t.text.equals(symbol);
	}

	private boolean acceptSymbol(String symbol) {
		if (!isSymbol(0, symbol))
			return false;
		pos++;
		return true;
	}

	private void expectSymbol(String symbol) throws SQLEngineException {
		if (!acceptSymbol(symbol))
			throw new SQLEngineException();
	}

	private String identifier() throws SQLEngineException {
		Token t = next();
		if (t.kind == 'q')
			return t.text;
		if (t.kind != 'i')
			throw new SQLEngineException();
		// Quoted identifiers keep their exact text and may be reserved words; bare ones are
		// upper-cased.
		return t.text.toUpperCase();
	}

	/** [table.]column */
	private Column parseColumn() throws SQLEngineException {
		String name = identifier();
		// A dot after the first name makes it the table name: t.c gives table T and column C.
		return acceptSymbol(".") ? new Column(name, identifier()) : new Column(name);
	}

	/** [AS] alias, or null */
	private String parseAlias() throws SQLEngineException {
		Token t = peek(0);
		// After AS any identifier is an alias; without AS only a quoted identifier or a
		// non-reserved word is, so in SELECT a FROM t the FROM is not taken as an alias of a.
		if (acceptKeyword("AS") || t != null && (t.kind == 'q' || t.kind == 'i' && !RESERVED.contains(t.text.toUpperCase())))
			return identifier();
		return null;
	}

	private SQL parseSelect() throws Exception {
		expectKeyword("SELECT");
		SQL q = new SQL();
		q.setDistinct(acceptKeyword("DISTINCT"));
		// TOP reads the next token as an int row count, or as a percentage when PERCENT follows.
		if (acceptKeyword("TOP")) {
			MaxRowsLimitation limit = new MaxRowsLimitation();
			limit.maxRows = Integer.parseInt(next().text);
			if (acceptKeyword("PERCENT"))
				limit.maxRowsType = SQL.MAX_ROWS_BY_PERCENT;
			q.setMaxRowsLimitation(limit);
		}
		Vector columns = new Vector();
		do
			columns.add(parseSelectItem());
		while (acceptSymbol(","));
		q.setSelectColumns(columns);
		expectKeyword("FROM");
		Vector sources = new Vector();
		sources.add(parseSource());
		// Each JOIN adds a source carrying its own JoinFilter, built only from column = column
		// pairs joined by AND.
		for (int joinType; (joinType = parseJoinType()) != -1;) {
			TableSource source = parseSource();
			expectKeyword("ON");
			source.joinFilter = new JoinFilter(joinType);
			do {
				Column first = parseColumn();
				expectSymbol("=");
				source.joinFilter.addPair(first, parseColumn());
			} while (acceptKeyword("AND"));
			sources.add(source);
		}
		q.setFromItems(sources);
		if (acceptKeyword("WHERE"))
			q.setSelectItems(conjuncts(parseCondition(), new Vector()));
		if (acceptKeyword("GROUP")) {
			expectKeyword("BY");
			ArrayList groupBy = new ArrayList();
			do
				groupBy.add(parseColumn());
			while (acceptSymbol(","));
			q.setGroupByColumns(groupBy);
		}
		if (acceptKeyword("HAVING")) {
			Vector having = new Vector();
			// HAVING is kept as one whole condition.
			having.add(parseCondition());
			q.setHavingFilters(having);
		}
		if (acceptKeyword("ORDER")) {
			expectKeyword("BY");
			SortItems orderBy = new SortItems();
			do {
				Column column = parseColumn();
				// ASC is optional and only tried when DESC is absent.
				boolean desc = acceptKeyword("DESC");
				if (!desc)
					acceptKeyword("ASC");
				orderBy.add(column, desc);
			} while (acceptSymbol(","));
			q.setOrderBy(orderBy);
		}
		return q;
	}

	private SQLExpression parseSelectItem() throws Exception {
		// Remembers the first token so the item's source text can become its alias.
		int start = pos;
		if (acceptSymbol("*"))
			return new ColumnListFunction(null);
		// t.* is recognised by looking two tokens ahead before the table name is consumed.
		if (isSymbol(1, ".") && isSymbol(2, "*")) {
			String table = identifier();
			pos += 2;
			return new ColumnListFunction(table);
		}
		SQLExpression e = parseExpression();
		String alias = parseAlias();
		if (alias != null)
			e.alias = alias;
		else if (!(e instanceof ColumnExpression))
			e.alias = sql.substring(((Token) tokens.get(start)).start, ((Token) tokens.get(pos - 1)).end);
		return e;
	}

	/** the join type of a [INNER | LEFT | RIGHT | FULL [OUTER]] JOIN, or -1 */
	private int parseJoinType() throws SQLEngineException {
		int type = acceptKeyword("LEFT") ? JoinType.LEFT_OUTER_JOIN
				: acceptKeyword("RIGHT") ? JoinType.RIGHT_OUTER_JOIN
				: acceptKeyword("FULL") ? JoinType.FULL_OUTER_JOIN : -1;
		// LEFT, RIGHT and FULL may be followed by OUTER; INNER or a bare JOIN gives an inner join;
		// otherwise -1 is returned and nothing is consumed.
		if (type != -1)
			acceptKeyword("OUTER");
		else if (acceptKeyword("INNER") || isKeyword("JOIN"))
			type = JoinType.INNER_JOIN;
		// Every join type must be followed by JOIN, which also consumes the bare JOIN that was
		// only peeked above.
		if (type != -1)
			expectKeyword("JOIN");
		return type;
	}

	private TableSource parseSource() throws Exception {
		TableSource source;
		// A source in parentheses is a subquery; a name followed by ( carries an argument list to
		// its TableSource.
		if (acceptSymbol("(")) {
			source = new TableSource(new SubqueryFunc(parseSelect()));
			expectSymbol(")");
		} else {
			String name = identifier();
			source = new TableSource(name, acceptSymbol("(") ? parseList(new Vector()) : null);
		}
		source.alias = parseAlias();
		return source;
	}

	/** expressions up to the closing parenthesis */
	private Vector parseList(Vector list) throws Exception {
		do
			list.add(parseExpression());
		while (acceptSymbol(","));
		expectSymbol(")");
		return list;
	}

	/** the top-level AND operands of the condition */
	private Vector conjuncts(RecordFilter condition, Vector list) {
		// Recurses through nested ANDs only; any other filter, OR and NOT included, is added
		// whole.
		if (condition instanceof Condition && ((Condition) condition).isAnd())
			for (int i = 0; i < condition.args.length; i++)
				conjuncts(condition.args[i], list);
		else
			list.add(condition);
		return list;
	}

	private RecordFilter parseCondition() throws Exception {
		RecordFilter c = parseAnd();
		// Chains build left-nested nodes, and OR binds loosest: a OR b AND c parses as a OR (b AND
		// c).
		while (acceptKeyword("OR"))
			c = new Condition(Condition.OR, 0, c, parseAnd());
		return c;
	}

	private RecordFilter parseAnd() throws Exception {
		RecordFilter c = parseNot();
		while (acceptKeyword("AND"))
			c = new Condition(Condition.AND, 0, c, parseNot());
		return c;
	}

	private RecordFilter parseNot() throws Exception {
		// NOT recurses, so NOT NOT x nests two NOT conditions.
		if (acceptKeyword("NOT"))
			return new Condition(Condition.NOT, 0, parseNot());
		return parsePredicate();
	}

	private RecordFilter parsePredicate() throws Exception {
		// A ( not followed by SELECT may open a grouped condition or an expression such as (a + b)
		// > 1; it is tried as a condition first.
		if (isSymbol(0, "(") && !(peek(1) != null && peek(1).kind == 'i' && peek(1).text.equalsIgnoreCase("SELECT"))) {
			int start = pos, params = paramCount;
			try {
				pos++;
				RecordFilter c = parseCondition();
				expectSymbol(")");
				Token t = peek(0);
				// An operator, IS, LIKE, IN or NOT after the closing parenthesis shows the group
				// was the left operand of a predicate, so it is parsed again as an expression.
				if (t == null || !(t.kind == 'o' && "=<>!+-*/".indexOf(t.text.charAt(0)) >= 0 || isKeyword("IS")
						|| isKeyword("LIKE") || isKeyword("IN") || isKeyword("NOT")))
					return c;
			} catch (SQLEngineException e) {
				// not a condition in parentheses: an expression
			}
			// Both pos and paramCount are restored, so each ? inside the group gets the same
			// number on the second pass.
			pos = start;
			paramCount = params;
		}
		SQLExpression left = parseExpression();
		RecordFilter c;
		if (acceptKeyword("IS")) {
			boolean not = acceptKeyword("NOT");
			expectKeyword("NULL");
			c = new Condition(Condition.IS_NULL, 0, left);
			return not ? new Condition(Condition.NOT, 0, c) : c;
		}
		// This is the postfix NOT of x NOT LIKE y or x NOT IN (...), which wraps the predicate in
		// a NOT condition.
		boolean not = acceptKeyword("NOT");
		if (acceptKeyword("LIKE"))
			c = new Condition(Condition.LIKE, 0, left, parseExpression());
		else if (acceptKeyword("IN")) {
			expectSymbol("(");
			if (isKeyword("SELECT")) {
				SubqueryFunc subquery = new SubqueryFunc(parseSelect());
				expectSymbol(")");
				c = new InSubqueryCond(left, subquery);
				c.args = new RecordFilter[] { left, subquery };
			} else {
				Vector list = parseList(new Vector());
				// The left operand goes first, so Condition.IN compares argument 0 with each of
				// the rest.
				list.add(0, left);
				c = new Condition(Condition.IN, 0, (RecordFilter[]) list.toArray(new RecordFilter[list.size()]));
			}
		} else if (!not && peek(0) != null && OPERATORS.contains(peek(0).text)) {
			int op = OPERATORS.indexOf(next().text);
			// Math.min folds != (index 6) onto <> (index 5).
			c = new Condition(Condition.COMPARE, Math.min(op, 5), left, parseExpression());
		} else
			throw new SQLEngineException();
		return not ? new Condition(Condition.NOT, 0, c) : c;
	}

	private SQLExpression parseExpression() throws Exception {
		// Left-associative: a - b - c is (a - b) - c; codes 2 and 3 are + and - in
		// ArithmeticExpression.
		SQLExpression e = parseTerm();
		while (true) {
			if (acceptSymbol("+"))
				e = new ArithmeticExpression(2, e, parseTerm());
			else if (acceptSymbol("-"))
				e = new ArithmeticExpression(3, e, parseTerm());
			else
				return e;
		}
	}

	private SQLExpression parseTerm() throws Exception {
		SQLExpression e = parseFactor();
		while (true) {
			if (acceptSymbol("*"))
				e = new ArithmeticExpression(4, e, parseFactor());
			else if (acceptSymbol("/"))
				e = new ArithmeticExpression(5, e, parseFactor());
			else
				return e;
		}
	}

	private SQLExpression parseFactor() throws Exception {
		// Unary minus is rewritten as 0 minus the operand: -5 becomes 0 - 5.
		if (acceptSymbol("-"))
			return new ArithmeticExpression(3, new ConstantExpression(new Value(0)), parseFactor());
		Token t = next();
		if (t.kind == 'n')
			return new ConstantExpression(number(t.text));
		if (t.kind == 's')
			return new ConstantExpression(new Value(t.text));
		if (t.kind == 'p') {
			// Each ? takes the next 1-based key; a variable absent from the table, or no table at
			// all, is an error, and a value that is not already a Value is wrapped in one.
			Object value = bindVariables == null ? null : bindVariables.get(new Integer(++paramCount));
			if (value == null)
				throw new SQLEngineException();
			return new ConstantExpression(value instanceof Value ? (Value) value : new Value(value));
		}
		if (t.kind == 'o' && t.text.equals("(")) {
			// A factor in parentheses is a scalar subquery when SELECT follows, else a grouped
			// expression.
			SQLExpression e = isKeyword("SELECT") ? new SubqueryFunc(parseSelect()) : parseExpression();
			expectSymbol(")");
			return e;
		}
		// Steps back so the identifier is read again, as a function name or by parseColumn.
		pos--;
		// NULL is checked before column names, so a column called NULL needs double quotes.
		if (t.kind == 'i' && t.text.equalsIgnoreCase("NULL")) {
			pos++;
			return new ConstantExpression(new Value((Object) null));
		}
		if (t.kind == 'i' && isSymbol(1, "(")) {
			String name = t.text.toUpperCase();
			pos += 2;
			// COUNT(*) passes a null argument, which selects COUNT_ALL; the * is only accepted
			// after COUNT.
			if (AGGREGATES.contains(name)) {
				int function = AGGREGATES.indexOf(name) + 1;
				SQLExpression argument = function == AggregateFunction.COUNT && acceptSymbol("*") ? null : parseExpression();
				expectSymbol(")");
				return new AggregateFunction(argument == null ? AggregateFunction.COUNT_ALL : function, argument);
			}
			// Any other name followed by ( becomes a FunctionCall, with no arguments for f().
			Vector arguments = acceptSymbol(")") ? new Vector() : parseList(new Vector());
			return new FunctionCall(name, (SQLExpression[]) arguments.toArray(new SQLExpression[arguments.size()]));
		}
		// Anything else is a [table.]column reference.
		return new ColumnExpression(parseColumn());
	}

	private static Value number(String text) {
		// Text with a dot becomes a BigDecimal; integers try int, then long, then BigDecimal, so
		// 3000000000, too large for an int, becomes a long.
		if (text.indexOf('.') >= 0)
			return new Value(new BigDecimal(text));
		try {
			return new Value(Integer.parseInt(text));
		} catch (NumberFormatException e) {
			try {
				return new Value(Long.parseLong(text));
			} catch (NumberFormatException e2) {
				return new Value(new BigDecimal(text));
			}
		}
	}

	private DML parseUpdate() throws Exception {
		DML dml = new DML();
		if (acceptKeyword("INSERT")) {
			expectKeyword("INTO");
			dml.target = identifier();
			// An optional column list names the columns the insert fills.
			if (acceptSymbol("(")) {
				dml.targetColumns = new Columns();
				do
					dml.targetColumns.add(new Column(identifier()));
				while (acceptSymbol(","));
				expectSymbol(")");
			}
			if (acceptKeyword("VALUES")) {
				expectSymbol("(");
				Vector values = parseList(new Vector());
				// INSERT ... VALUES returns an InsertDML at once, with or without the column list;
				// otherwise the rows come from a SELECT.
				return dml.targetColumns == null ? new InsertDML(values, dml.target)
						: new InsertDML(dml.targetColumns, values, dml.target);
			}
			dml.kind = DML.INSERT_SELECT;
			dml.query = parseSelect();
			// The subquery is also put in funcs, the expressions the DML exposes through getFuncs.
			dml.funcs.add(new SubqueryFunc(dml.query));
		} else if (acceptKeyword("UPDATE")) {
			dml.kind = DML.UPDATE;
			dml.target = identifier();
			expectKeyword("SET");
			dml.setClauses = new Vector();
			do {
				Column column = new Column(identifier());
				expectSymbol("=");
				SQLExpression e = parseExpression();
				dml.setClauses.add(new SetClause(column, e));
				// Each SET expression goes both into setClauses and into funcs.
				dml.funcs.add(e);
			} while (acceptSymbol(","));
			parseWhere(dml);
		} else if (acceptKeyword("DELETE")) {
			expectKeyword("FROM");
			dml.kind = DML.DELETE;
			dml.target = identifier();
			parseWhere(dml);
		} else if (acceptKeyword("CREATE")) {
			expectKeyword("TABLE");
			dml.kind = DML.CREATE;
			dml.target = identifier();
			dml.targetColumns = new Columns();
			expectSymbol("(");
			do {
				String name = identifier();
				String type = identifier();
				// A size such as (10) or (10, 2) is read and ignored.
				if (acceptSymbol("(")) {
					do
						next();
					while (acceptSymbol(","));
					expectSymbol(")");
				}
				// The type word must be a java.sql.JDBCType name, with INT taken as INTEGER:
				// VARCHAR gives kind 0 and DECIMAL kind 7, while an unknown name makes valueOf
				// throw IllegalArgumentException.
				int sqlType = JDBCType.valueOf(type.equals("INT") ? "INTEGER" : type).getVendorTypeNumber().intValue();
				dml.targetColumns.add(new Column(name, Column.getKindFromSQLType(sqlType)));
			} while (acceptSymbol(","));
			expectSymbol(")");
		} else if (acceptKeyword("DROP")) {
			expectKeyword("TABLE");
			dml.kind = DML.DROP;
			dml.target = identifier();
		} else
			throw new SQLEngineException();
		return dml;
	}

	private void parseWhere(DML dml) throws Exception {
		if (acceptKeyword("WHERE")) {
			// The WHERE of UPDATE and DELETE is split into AND operands as in a query; without
			// WHERE, filters stays null.
			dml.filters = conjuncts(parseCondition(), new Vector());
			dml.funcs.addAll(dml.filters);
		}
	}
}
