/*
 * Tests the SQL engine against a Catalog rebuilt before each test, holding an emp table of four
 * rows and a dept table of two. Helpers build an SQLTable from column names, kinds and rows, and
 * turn any result into strings of values joined by |, so expectations compare as plain lists. The
 * tests cover selects, aggregates, joins of every type, subqueries, data changes, bind variables,
 * prepared statements, name and null rules, a hash index kept in step with its table, and a table
 * loaded through JDBC.
 */
package com.syroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Catalog catalog;

	/**
	 * Adds one Column per name with the kind at the same position, then inserts each row in order,
	 * so kinds must be at least as long as names.
	 */
	static SQLTable table(String[] names, int[] kinds, Object[][] rows) throws Exception {
		Columns columns = new Columns();
		for (int i = 0; i < names.length; i++)
			columns.add(new Column(names[i], kinds[i]));
		SQLTable table = new SQLTable(columns);
		for (Object[] row : rows)
			table.insert(row);
		return table;
	}

	/** each row as its values joined by | */
	static List<String> rows(SQLTable table) throws Exception {
		// A null value ends up as the text null in the joined row, which is how the expectations
		// below write missing values.
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < table.getRowCount(); r++) {
			Record rec = table.getRecord(r);
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < rec.getValueCount(); c++)
				row.append(c > 0 ? "|" : "").append(rec.getString(c));
			rows.add(row.toString());
		}
		return rows;
	}

	private List<String> query(String sql) throws Exception {
		return rows(catalog.executeQuery(sql));
	}

	/**
	 * Passes only if execute throws. The AssertionError from fail is an Error, not an Exception,
	 * so the catch does not swallow it.
	 */
	private void assertFails(String sql) {
		try {
			catalog.execute(sql);
			fail(sql);
		} catch (Exception expected) {
		}
	}

	@Before
	public void setUp() throws Exception {
		catalog = new Catalog();
		// Cy has no salary, dept B has no dept row and dept C has no employee; the join, aggregate
		// and null checks below rely on these gaps. Budgets are stored as strings.
		catalog.registerTable(table(new String[] { "ID", "NAME", "DEPT", "SALARY" }, new int[] { 2, 0, 0, 2 },
				new Object[][] { { 1, "Ann", "A", 100 }, { 2, "Bob", "B", 200 }, { 3, "Cy", "A", null }, { 4, "Dee", "B", 50 } }),
				"emp");
		catalog.registerTable(table(new String[] { "CODE", "TITLE", "BUDGET" }, new int[] { 0, 0, 0 },
				new Object[][] { { "A", "Alpha", "10" }, { "C", "Gamma", "2.5" } }), "dept");
	}

	@Test
	public void selectFiltersComputesAndOrders() throws Exception {
		// Salary > 60 keeps Ann (100) and Bob (200), giving 100*2+1 = 201 and 200*2+1 = 401. DESC
		// on name puts Bob first.
		SQLTable result = catalog.executeQuery("SELECT name, salary * 2 + 1 AS dbl FROM emp WHERE salary > 60 ORDER BY name DESC");
		assertEquals(Arrays.asList("Bob|401", "Ann|201"), rows(result));
		assertEquals("DBL", result.getColumns().get(1).getName());
		assertEquals(Arrays.asList("A", "B"), query("select distinct DEPT from EMP order by dept"));
		assertEquals(Arrays.asList("Dee|4", "Cy|3", "Bob|2"), query("SELECT TOP 3 name, id FROM emp ORDER BY id DESC"));
		// TOP 50 PERCENT of four rows yields two.
		assertEquals(Arrays.asList("1|Ann", "2|Bob"), query("SELECT TOP 50 PERCENT id, name FROM emp ORDER BY id ASC"));
		// The inner query keeps the two highest ids, 4 and 3, and the outer one keeps that order.
		assertEquals(Arrays.asList("Dee", "Cy"), query("SELECT name FROM (SELECT TOP 50 PERCENT name, id FROM emp ORDER BY id DESC)"));
		// '%e%' matches Dee and 'A_n' matches Ann.
		assertEquals(Arrays.asList("Ann", "Dee"), query("SELECT e.name FROM emp e WHERE name LIKE '%e%' OR e.name LIKE 'A_n' ORDER BY e.name"));
		assertEquals(Arrays.asList("Bob"), query("SELECT name FROM emp WHERE id IN (2, 5) AND NOT (dept <> 'B')"));
	}

	@Test
	public void groupsAndAggregates() throws Exception {
		// Dept A has Ann at 100 and Cy with null, so COUNT(*) is 2, COUNT(salary) is 1 and AVG is
		// 100.0. Dept B sums 200 + 50 = 250 and averages 125.0.
		assertEquals(Arrays.asList("A|2|1|100|Ann|100|100.0", "B|2|2|250|Bob|200|125.0"),
				query("SELECT dept, COUNT(*), COUNT(salary), SUM(salary), MIN(name), MAX(salary), AVG(salary) FROM emp GROUP BY dept ORDER BY dept"));
		assertEquals(Arrays.asList("B|250"), query("SELECT dept, SUM(salary) FROM emp GROUP BY dept HAVING SUM(salary) > 150"));
		assertEquals(Arrays.asList("4|350"), query("SELECT COUNT(*), SUM(salary) FROM emp"));
		// With no matching row there is still one result row, with 0 for COUNT(*) and null for
		// MAX.
		assertEquals(Arrays.asList("0|null"), query("SELECT COUNT(*), MAX(salary) FROM emp WHERE id > 9"));
		// Budgets stored as the strings 10 and 2.5 still sum to 12.5 and average 6.25.
		assertEquals(Arrays.asList("12.5|6.25"), query("SELECT SUM(budget), AVG(budget) FROM dept"));
		// A plain column beside an aggregate without GROUP BY must be rejected.
		assertFails("SELECT name, COUNT(*) FROM emp");
	}

	@Test
	public void joinsOfEachType() throws Exception {
		String select = "SELECT e.name, d.title FROM emp e ";
		// Only dept A has a dept row, so Bob and Dee drop out of the inner join.
		assertEquals(Arrays.asList("Ann|Alpha", "Cy|Alpha"), query(select + "JOIN dept d ON e.dept = d.code"));
		assertEquals(Arrays.asList("Ann|Alpha", "Cy|Alpha", "Bob|null", "Dee|null"),
				query(select + "LEFT OUTER JOIN dept d ON e.dept = d.code"));
		assertEquals(Arrays.asList("Ann|Alpha", "Cy|Alpha", "null|Gamma"), query(select + "RIGHT JOIN dept d ON d.code = e.dept"));
		// Four employees plus the unmatched Gamma row make five rows.
		assertEquals(5, query(select + "FULL JOIN dept d ON e.dept = d.code").size());
		// The WHERE filter runs after the outer join, so Dee is kept with a null title.
		assertEquals(Arrays.asList("Cy|Alpha", "Dee|null"), query(select + "LEFT JOIN dept d ON e.dept = d.code WHERE e.id > 2"));
		assertEquals(Arrays.asList("null|Gamma"), query(select + "RIGHT JOIN dept d ON e.dept = d.code WHERE d.title = 'Gamma'"));
		assertEquals(Arrays.asList("Cy|Alpha"), query(select + "INNER JOIN dept d ON e.dept = d.code WHERE d.code = 'A' AND e.id = 3"));
	}

	@Test
	public void subqueries() throws Exception {
		assertEquals(Arrays.asList("Ann", "Cy"), query("SELECT name FROM emp WHERE dept IN (SELECT code FROM dept)"));
		assertEquals(Arrays.asList("Bob", "Dee"), query("SELECT name FROM emp WHERE dept NOT IN (SELECT code FROM dept)"));
		// Cy's null salary makes NOT IN unknown for every id, so no row qualifies.
		assertEquals(0, query("SELECT name FROM emp WHERE id NOT IN (SELECT salary FROM emp)").size());
		assertEquals(Arrays.asList("Alpha"), query("SELECT title FROM dept WHERE code = (SELECT MIN(dept) FROM emp)"));
		assertEquals(Arrays.asList("Ann", "Bob"), query("SELECT x.name FROM (SELECT name, salary FROM emp WHERE salary > 60) x ORDER BY x.name"));
		assertEquals(Arrays.asList("Ann", "Dee"), query("SELECT name FROM emp WHERE salary < (SELECT MAX(salary) FROM emp)"));
		assertEquals(Arrays.asList("Ann", "Bob"), query("SELECT e.name FROM emp e WHERE e.id IN (SELECT id FROM emp WHERE salary > 60)"));
		// MAX(salary) is 200, so Ann and Dee are set to 0; Cy's null fails the comparison. The
		// DELETE then removes those two rows.
		assertEquals(2, catalog.executeUpdate("UPDATE emp SET salary = 0 WHERE salary < (SELECT MAX(salary) FROM emp)"));
		assertEquals(2, catalog.executeUpdate("DELETE FROM emp WHERE id IN (SELECT id FROM emp WHERE salary = 0)"));
	}

	@Test
	public void statementsChangeTables() throws Exception {
		assertEquals(1, catalog.executeUpdate("INSERT INTO emp (id, name) VALUES (5, 'Eve')"));
		assertEquals(1, catalog.executeUpdate("INSERT INTO emp VALUES (6, 'Fay', 'C', 70 - 10)"));
		// Columns left out of the column list come back null, and 70 - 10 is computed before the
		// insert.
		assertEquals(Arrays.asList("5|Eve|null|null", "6|Fay|C|60"), query("SELECT * FROM emp WHERE id > 4"));
		// Bob (salary 200) and Fay (id 6) give two new dept rows.
		assertEquals(2, catalog.executeUpdate("INSERT INTO dept (code, title) SELECT dept, name FROM emp WHERE salary > 100 OR id = 6"));
		// Ann, Bob, Dee and Fay have salaries; Cy and Eve do not, so the later DELETE of null
		// salaries removes two rows and leaves four.
		assertEquals(4, catalog.executeUpdate("UPDATE emp SET salary = salary + 1, dept = 'Z' WHERE salary IS NOT NULL"));
		assertEquals(Arrays.asList("Ann|101", "Dee|51"), query("SELECT name, salary FROM emp WHERE dept = 'Z' AND salary < 150 AND id < 5"));
		assertEquals(2, catalog.executeUpdate("DELETE FROM emp WHERE salary IS NULL"));
		assertEquals(4, catalog.executeUpdate("DELETE FROM emp"));
		assertEquals(0, catalog.executeUpdate("CREATE TABLE t2 (a INT, b VARCHAR(10), c DECIMAL(5,2))"));
		// The string '7' is stored as the Integer 7 in the INT column.
		catalog.executeUpdate("INSERT INTO t2 VALUES ('7', 8, '1.5')");
		assertEquals(Arrays.asList(2, 0, 7), Arrays.asList(catalog.getTable("T2").getColumns().get(0).getKind(),
				catalog.getTable("T2").getColumns().get(1).getKind(), catalog.getTable("T2").getColumns().get(2).getKind()));
		assertEquals(Integer.valueOf(7), catalog.getTable("t2").getRecord(0).getObject(0));
		catalog.executeUpdate("DROP TABLE t2");
		// getTable finds the table by T2 or t2, and after the drop it returns null.
		assertNull(catalog.getTable("t2"));
		assertFails("DROP TABLE t2");
		assertFails("CREATE TABLE emp (x INT)");
		assertFails("INSERT INTO emp (id, nope) VALUES (1, 2)");
	}

	@Test
	public void bindVariables() throws Exception {
		Hashtable binds = new Hashtable();
		// Binds are keyed by 1-based position and may be Value objects or plain strings.
		binds.put(Integer.valueOf(1), new Value(60));
		binds.put(Integer.valueOf(2), "B");
		assertEquals(Arrays.asList("Bob"), rows(catalog.executeQuery("SELECT name FROM emp WHERE salary > ? AND dept = ?", binds)));
		binds.put(Integer.valueOf(1), "Zed");
		binds.put(Integer.valueOf(2), new Value(60));
		// Only Dee earns under 60, so only one row is renamed.
		assertEquals(1, catalog.executeUpdate("UPDATE emp SET name = ? WHERE salary < ?", binds));
		assertEquals(Arrays.asList("Zed"), query("SELECT name FROM emp WHERE id = 4"));
		try {
			// A placeholder with no bind must make the query fail.
			catalog.executeQuery("SELECT name FROM emp WHERE id = ?");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void catalogRunsPreparedStatements() throws Exception {
		assertEquals(Arrays.asList("4"), rows(catalog.execute("SELECT COUNT(*) FROM emp")));
		// execute returns a table for a query and null for an update.
		assertNull(catalog.execute("DELETE FROM emp WHERE id = 4"));
		SQL query = Catalog.prepareQuery("SELECT name FROM emp WHERE dept IN (SELECT code FROM dept)");
		assertEquals(Arrays.asList("Ann", "Cy"), rows(catalog.executeQuery(query)));
		assertEquals(1, catalog.executeUpdate(Catalog.prepareUpdate("UPDATE dept SET code = 'B' WHERE code = 'C'")));
		// The same prepared query runs again after dept C became B, so Bob now matches; Dee is
		// gone after the earlier DELETE.
		assertEquals(Arrays.asList("Ann", "Bob", "Cy"), rows(catalog.executeQuery(query)));
		catalog.checkSyntax("SELECT a FROM b");
		for (String bad : new String[] { "SELECT FROM emp", "SELECT a FROM b WHERE", "UPDATE emp", "SELECT 'a FROM b", "SELECT a, FROM b" }) {
			try {
				catalog.checkSyntax(bad);
				fail(bad);
			} catch (Exception expected) {
			}
		}
		try {
			// prepareQuery throws SQLEngineException for a statement that is not a query.
			Catalog.prepareQuery("DELETE FROM emp");
			fail();
		} catch (SQLEngineException expected) {
		}
	}

	@Test
	public void namesAndNullsFollowTheRules() throws Exception {
		assertFails("SELECT nope FROM emp");
		assertFails("SELECT name FROM nope");
		// An unqualified column that both aliases of emp supply is ambiguous and must fail; the
		// qualified form on the next line works.
		assertFails("SELECT name FROM emp a JOIN emp b ON a.id = b.id");
		assertEquals(Arrays.asList("Ann", "Bob", "Cy", "Dee"), query("SELECT a.name FROM emp a JOIN emp b ON a.id = b.id"));
		// Comparisons with NULL are unknown, and NOT of unknown stays unknown, so neither branch
		// matches any row.
		assertEquals(0, query("SELECT name FROM emp WHERE salary = NULL OR NOT (salary = NULL)").size());
		assertEquals(Arrays.asList("Cy"), query("SELECT name FROM emp WHERE salary IS NULL"));
		// The third record is Cy, and looking SALARY up by Column gives a real null.
		assertNull(catalog.getTable("emp").getRecord(2).getObject(new Column("SALARY")));
		Value one = new Value(1.0);
		// Equality holds across an integer Value and a double Value.
		assertTrue(new Value(1).equals(one));
		assertEquals(5, one.getType());
		assertEquals(Arrays.asList("Alpha"), query("SELECT title FROM dept WHERE budget > 9.5"));
		// Only Gamma's 2.5 is under 3.0, and the product is shown with two decimals.
		assertEquals(Arrays.asList("Gamma|5.00"), query("SELECT title, budget * 2.0 FROM dept WHERE budget < 3.0"));
	}

	@Test
	public void hashIndexFollowsTheTable() throws Exception {
		SQLTable emp = catalog.getTable("emp");
		Columns key = new Columns();
		key.add(new Column("DEPT"));
		// The index over DEPT is registered as byDept and queried like a table with the key value
		// as its argument.
		catalog.registerHashIndex(new HashIndex(emp, key), "byDept");
		final List<String> events = new ArrayList<String>();
		catalog.addSQLTableListener("emp", new SQLTableListener() {
			public void recordChanged(RecordEvent e) {
				// Logs I, U or D, then the new record's value count, then the old record's count
				// when one is given.
				events.add((e.isInserted() ? "I" : e.isUpdated() ? "U" : "D") + e.getRec().getValueCount()
						+ (e.getOldRec() == null ? "" : e.getOldRec().getValueCount()));
			}
		});
		assertEquals(Arrays.asList("Ann", "Cy"), query("SELECT name FROM byDept('A')"));
		catalog.executeUpdate("INSERT INTO emp VALUES (5, 'Eve', 'A', 1)");
		catalog.executeUpdate("UPDATE emp SET dept = 'C' WHERE id = 1");
		catalog.executeUpdate("DELETE FROM emp WHERE id = 3");
		// The index reflects the insert of Eve, Ann's move to C and the deletion of Cy.
		assertEquals(Arrays.asList("Eve"), query("SELECT name FROM byDept('A')"));
		assertEquals(Arrays.asList("Ann"), query("SELECT name FROM byDept('C')"));
		assertEquals(Arrays.asList("I4", "U44", "D4"), events);
	}

	@Test
	public void tableFromJdbcResultSet() throws Exception {
		File data = folder.newFolder();
		// Writes a tab-separated file with a header line into a fresh folder, whose path then
		// serves as the connection URL.
		Files.write(new File(data, "cities").toPath(), "code\tcity\nO\tOslo\nR\tRome\n".getBytes());
		Class.forName("velvinex.jdbc.csv.CsvDriver");
		try (Connection connection = DriverManager.getConnection(data.getPath())) {
			// An SQLTable can be loaded from a connection plus a query, or from a ResultSet;
			// column names come back upper case.
			SQLTable table = new SQLTable(connection, "SELECT city, code FROM cities ORDER BY code DESC");
			assertEquals(Arrays.asList("Rome|R", "Oslo|O"), rows(table));
			assertEquals("CITY", table.getColumns().get(0).getName());
			table = new SQLTable(connection.createStatement().executeQuery("SELECT * FROM cities"));
			catalog.registerTable(table, "cities");
			assertEquals(Arrays.asList("Oslo"), query("SELECT city FROM cities WHERE code = 'O'"));
		}
	}
}
