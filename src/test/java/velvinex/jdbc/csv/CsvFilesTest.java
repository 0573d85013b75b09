/*
 * Tests the tab-separated file driver directly. Files written into a temporary folder become
 * tables named after the file, and the folder path serves as the connection URL. The helpers write
 * and read files using the platform default charset. One test checks parsing of quoted, trimmed,
 * multiline and short rows. The other checks what insert, update and create leave in the files,
 * and that a second connection reads the values back.
 */
package velvinex.jdbc.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvFilesTest {

	private static final String NL = System.lineSeparator();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static Connection connect(File dir) throws Exception {
		// Loads the driver class before DriverManager is asked for a connection to the folder
		// path.
		Class.forName("velvinex.jdbc.csv.CsvDriver");
		return DriverManager.getConnection(dir.getPath());
	}

	static void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void readsTabSeparatedFileWithHeader() throws Exception {
		File dir = folder.getRoot();
		// Quoted fields keep tabs and newlines and turn doubled quotes into one. Unquoted Bob is
		// trimmed. Empty or missing fields, including an empty first field, read as null.
		write(dir, "notes", "id\tname\tnote\n1\t\"Ann\tA.\"\t\"say \"\"hi\"\"\"\n2\t  Bob  \t\n3\t\"two\nlines\"\tx\n4\tShort\n\t\"Lone\"\tz\n");
		try (Connection c = connect(dir)) {
			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM NOTES");
			assertEquals("ID", rs.getMetaData().getColumnName(1));
			assertEquals("NOTE", rs.getMetaData().getColumnName(3));
			String[][] expected = { { "1", "Ann\tA.", "say \"hi\"" }, { "2", "Bob", null }, { "3", "two\nlines", "x" },
					{ "4", "Short", null }, { null, "Lone", "z" } };
			for (String[] row : expected) {
				assertTrue(rs.next());
				for (int i = 0; i < row.length; i++)
					assertEquals(row[i], rs.getString(i + 1));
			}
			assertFalse(rs.next());
		}
	}

	@Test
	public void writesAppendsAndRewritesFiles() throws Exception {
		File dir = folder.getRoot();
		write(dir, "people", "id\tname\n1\tAnn");
		try (Connection c = connect(dir)) {
			Statement s = c.createStatement();
			s.executeUpdate("INSERT INTO people VALUES (2, 'Bob')");
			// An insert appends, quoting every value. The new row starts on a fresh line even
			// though the file lacked a final newline.
			assertEquals("id\tname\n1\tAnn" + NL + "\"2\"\t\"Bob\"" + NL, read(dir, "people"));
			s.executeUpdate("UPDATE people SET name = 'A \"1\"' WHERE id = 1");
			// An update rewrites the whole file with upper-case header names and inner quotes
			// doubled.
			assertEquals("ID\tNAME" + NL + "\"1\"\t\"A \"\"1\"\"\"" + NL + "\"2\"\t\"Bob\"" + NL, read(dir, "people"));
			s.executeUpdate("CREATE TABLE fresh (a INTEGER, b VARCHAR)");
			s.executeUpdate("INSERT INTO fresh (a) VALUES (7)");
			// CREATE TABLE writes a file named FRESH. The unset column b is left empty and
			// unquoted.
			assertEquals("A\tB" + NL + "7\t" + NL, read(dir, "FRESH"));
		}
		try (Connection c = connect(dir)) {
			ResultSet rs = c.createStatement().executeQuery("SELECT name FROM people WHERE id = 1");
			assertTrue(rs.next());
			assertEquals("A \"1\"", rs.getString(1));
			rs = c.createStatement().executeQuery("SELECT a, b FROM fresh");
			assertTrue(rs.next());
			assertEquals("7", rs.getString(1));
			assertNull(rs.getString(2));
		}
	}
}
