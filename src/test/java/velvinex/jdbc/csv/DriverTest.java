/*
 * Tests the CSV driver through the standard java.sql API. Before each test the emp and dept files
 * are rewritten in a temporary folder, so every test starts from four employees and two
 * departments. The tests cover result set navigation and metadata, statements that change the
 * files, prepared statements and batches, plain and pooled data sources, and a static method used
 * as an SQL function.
 */
package velvinex.jdbc.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DriverTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	@Before
	public void files() throws Exception {
		dir = folder.getRoot();
		CsvFilesTest.write(dir, "emp", "id\tname\tdept\tsalary\n1\tAnn\tA\t100\n2\tBob\tB\t200\n3\tCy\tA\t\n4\tDee\tB\t50\n");
		CsvFilesTest.write(dir, "dept", "code\ttitle\nA\tAlpha\nC\tGamma\n");
	}

	/**
	 * Reads the labelled column from every remaining row, leaving the cursor after the last one.
	 */
	private static List<String> column(ResultSet rs, String label) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(label));
		return values;
	}

	/**
	 * Called from SQL as TWICE once CsvDriver.registerFunction has been given this class's name.
	 */
	public static String twice(String text) {
		return text + text;
	}

	@Test
	public void queriesThroughDriverManager() throws Exception {
		try (Connection c = CsvFilesTest.connect(dir)) {
			Statement s = c.createStatement();
			// Bob (200) and Ann (100) pass, giving raised values 201 and 101, with Bob first.
			ResultSet rs = s.executeQuery("SELECT name, salary + 1 AS raised FROM emp WHERE salary > 60 ORDER BY name DESC");
			ResultSetMetaData meta = rs.getMetaData();
			assertEquals(2, meta.getColumnCount());
			assertEquals("RAISED", meta.getColumnLabel(2));
			assertEquals(Types.VARCHAR, meta.getColumnType(1));
			assertEquals(String.class.getName(), meta.getColumnClassName(1));
			assertTrue(rs.next());
			assertEquals("Bob", rs.getString(1));
			assertEquals(201, rs.getInt("raised"));
			assertEquals(201L, rs.getLong(2));
			assertEquals(new BigDecimal(201), rs.getBigDecimal(2));
			assertTrue(rs.isFirst());
			// The result set scrolls: last lands on row 2 (Ann), and previous returns to Bob.
			assertTrue(rs.last());
			assertEquals(2, rs.getRow());
			assertEquals(101.0, rs.getDouble("RAISED"), 0);
			assertTrue(rs.previous());
			assertEquals("Bob", rs.getString("NAME"));
			// Moving 5 rows past row 1 ends after the last row and returns false. absolute(-1) is
			// the last row.
			assertFalse(rs.relative(5));
			assertTrue(rs.isAfterLast());
			assertTrue(rs.absolute(-1));
			assertTrue(rs.isLast());
			rs.beforeFirst();
			assertTrue(rs.isBeforeFirst());
			assertEquals(2, rs.findColumn("raised"));
			rs = s.executeQuery("SELECT dept, COUNT(*) FROM emp GROUP BY dept ORDER BY dept");
			// The second group, B, holds two rows.
			assertTrue(rs.next() && rs.next());
			assertEquals(2, rs.getInt(2));
			rs = s.executeQuery("SELECT e.name, d.title FROM emp e LEFT JOIN dept d ON e.dept = d.code WHERE e.id < 3");
			assertTrue(rs.next() && rs.next());
			assertEquals("Bob", rs.getString(1));
			// Bob's dept B has no match, so the title is null, wasNull is true and getBoolean
			// gives false.
			assertNull(rs.getString(2));
			assertTrue(rs.wasNull());
			assertFalse(rs.getBoolean(2));
			assertNull(rs.getObject("title"));
		}
	}

	@Test
	public void statementsChangeTheFiles() throws Exception {
		try (Connection c = CsvFilesTest.connect(dir)) {
			Statement s = c.createStatement();
			assertEquals(1, s.executeUpdate("INSERT INTO emp VALUES (5, 'Eve', 'C', 10)"));
			assertEquals(2, s.executeUpdate("UPDATE emp SET salary = 0 WHERE dept = 'B'"));
			assertEquals(1, s.executeUpdate("DELETE FROM emp WHERE id = 1"));
			// execute returns false for a statement with no result set, and the update count is
			// then 0.
			assertFalse(s.execute("CREATE TABLE extra (k VARCHAR)"));
			assertEquals(0, s.getUpdateCount());
			s.executeUpdate("DROP TABLE dept");
		}
		// The dropped table's file no longer exists once the connection has closed.
		assertFalse(new File(dir, "dept").exists());
		try (Connection c = CsvFilesTest.connect(dir)) {
			Statement s = c.createStatement();
			// A new connection sees the earlier changes: Bob and Dee now have salary 0, and Eve
			// was inserted.
			assertTrue(s.execute("SELECT name FROM emp WHERE salary = 0 OR id = 5"));
			assertEquals("[Bob, Dee, Eve]", column(s.getResultSet(), "name").toString());
			// Column labels match whatever their case.
			assertEquals("[Cy]", column(s.executeQuery("SELECT name FROM emp WHERE id < 4 AND salary IS NULL"), "NAME").toString());
			assertFalse(s.executeQuery("SELECT * FROM extra").next());
			// A dropped table, a missing FROM and an unknown column must each raise SQLException.
			for (String bad : new String[] { "SELECT * FROM dept", "SELECT name emp", "UPDATE emp SET nope = 1" }) {
				try {
					s.execute(bad);
					fail(bad);
				} catch (SQLException expected) {
				}
			}
			try {
				// executeQuery rejects a DELETE and leaves the rows untouched. Four remain, after
				// Eve was added and Ann removed.
				s.executeQuery("DELETE FROM emp");
				fail();
			} catch (SQLException expected) {
			}
			assertEquals(4, column(s.executeQuery("SELECT name FROM emp"), "name").size());
		}
	}

	@Test
	public void preparedStatementsAndBatches() throws Exception {
		try (Connection c = CsvFilesTest.connect(dir)) {
			PreparedStatement ps = c.prepareStatement("SELECT name FROM emp WHERE salary > ? AND dept = ?");
			ps.setInt(1, 60);
			ps.setString(2, "B");
			assertEquals("[Bob]", column(ps.executeQuery(), "name").toString());
			// The decimal given as a string compares numerically, so salary > 99.5 in dept A
			// leaves only Ann.
			ps.setObject(1, "99.5", Types.DECIMAL);
			ps.setObject(2, "A");
			assertTrue(ps.execute());
			assertEquals("[Ann]", column(ps.getResultSet(), "name").toString());
			// A Short converted to each numeric type gives the same filter, salary > 99.
			for (int type : new int[] { Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL }) {
				ps.setObject(1, Short.valueOf((short) 99), type);
				assertEquals("[Ann]", column(ps.executeQuery(), "name").toString());
			}
			// After clearParameters only the first placeholder is set again, so the query must
			// fail.
			ps.clearParameters();
			ps.setInt(1, 1);
			try {
				ps.executeQuery();
				fail();
			} catch (SQLException expected) {
			}
			ps = c.prepareStatement("UPDATE emp SET dept = ? WHERE id = ?");
			ps.setNull(1, Types.VARCHAR);
			ps.setLong(2, 1);
			assertEquals(1, ps.executeUpdate());
			ps.setString(1, "Q");
			ps.setInt(2, 2);
			// Each addBatch keeps the current parameters, and executeBatch returns one update
			// count per entry.
			ps.addBatch();
			ps.setInt(2, 3);
			ps.addBatch();
			assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
			Statement s = c.createStatement();
			s.addBatch("INSERT INTO dept VALUES ('Q', 'Quebec')");
			s.addBatch("DELETE FROM dept WHERE code = 'C'");
			assertArrayEquals(new int[] { 1, 1 }, s.executeBatch());
			ResultSet rs = s.executeQuery("SELECT e.name, d.title FROM emp e JOIN dept d ON e.dept = d.code");
			// Bob and Cy moved to the new dept Q. Ann's dept is null and Dee's dept B has no row,
			// so they drop out.
			assertEquals("[Bob, Cy]", column(rs, "name").toString());
			assertEquals("[null]", column(s.executeQuery("SELECT dept FROM emp WHERE id = 1"), "dept").toString());
		}
	}

	@Test
	public void dataSourcesAndPooledConnections() throws Exception {
		CsvConnectionPoolDataSource source = new CsvConnectionPoolDataSource();
		source.setUrl(dir.getPath());
		PooledConnection pooled = source.getPooledConnection();
		final List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
		pooled.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) {
				closed.add(event);
			}

			public void connectionErrorOccurred(ConnectionEvent event) {
			}
		});
		Connection logical = pooled.getConnection();
		assertTrue(logical.createStatement().executeQuery("SELECT * FROM dept").next());
		// Closing the logical connection fires one connectionClosed event whose source is the
		// pooled connection. Closing the pooled connection then closes the logical handle and
		// refuses new ones.
		logical.close();
		assertEquals(1, closed.size());
		assertEquals(pooled, closed.get(0).getSource());
		pooled.close();
		assertTrue(logical.isClosed());
		try {
			pooled.getConnection();
			fail();
		} catch (SQLException expected) {
		}
		CsvDataSource plain = new CsvDataSource();
		plain.setUrl(dir.getPath());
		try (Connection c = plain.getConnection()) {
			assertEquals("[Alpha, Gamma]", column(c.createStatement().executeQuery("SELECT title FROM dept"), "title").toString());
		}
	}

	@Test
	public void registeredFunctionInQuery() throws Exception {
		CsvDriver.registerFunction("twice", DriverTest.class.getName());
		try (Connection c = CsvFilesTest.connect(dir)) {
			// The function name matches in upper and lower case, and twice(code) = 'AA' keeps only
			// Alpha.
			ResultSet rs = c.createStatement().executeQuery("SELECT TWICE(title) AS t FROM dept WHERE twice(code) = 'AA'");
			assertEquals("[AlphaAlpha]", column(rs, "t").toString());
		}
	}
}
