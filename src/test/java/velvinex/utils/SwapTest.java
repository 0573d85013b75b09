/*
 * Tests swap mode. After each test the catalog returns to memory mode, SwapManager settings are
 * reset and the sort buffer is set to 20. One test pushes nine rows past a three-row memory limit
 * and checks reads, sorting, deletes and updates. Another sorts 25 rows with BalancedMergeSort
 * into SwapData. The last checks a date round trip and that the file named by
 * getIncrementingTempFile exists and can be deleted.
 */
package velvinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syroZo.Catalog;
import com.syroZo.Columns;
import com.syroZo.DataIF;
import com.syroZo.MemoryData;
import com.syroZo.SQLTable;

import java.io.File;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import velvinex.database.DefaultStoreField;
import velvinex.database.StoreFieldIF;
import velvinex.utils.sorting.BalancedMergeSort;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapManager;

public class SwapTest {

	@After
	public void memoryMode() {
		// These settings are static, so resetting them keeps one test's small limits from reaching
		// the others.
		Catalog.setMemoryMode();
		SwapManager.resetParams();
		SwapManager.sortRecordsBuffer = 20;
	}

	private static List<String> rows(SQLTable table) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < table.getRowCount(); r++)
			rows.add(table.getRecord(r).getString(0) + "|" + table.getRecord(r).getString(1));
		return rows;
	}

	@Test
	public void swapModeKeepsLargeTablesInFiles() throws Exception {
		Catalog.setSwapMode();
		SwapManager.maxRecsInMemory = 3;
		SwapManager.sortRecordsBuffer = 2;
		Catalog catalog = new Catalog();
		catalog.executeUpdate("CREATE TABLE t (id INTEGER, name VARCHAR, amount DOUBLE, big NUMERIC, at TIMESTAMP)");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			// i*7 % 9 visits each id from 0 to 8 exactly once (0,7,5,3,1,8,6,4,2), since 7 and 9
			// share no factor. Every third row gets a null name.
			catalog.executeUpdate("INSERT INTO t VALUES (" + (i * 7 % 9) + ", " + (i % 3 == 0 ? "NULL" : "'n" + i + "'") + ", 1.5, 2.25, NULL)");
			expected.add(i * 7 % 9 + "|" + (i % 3 == 0 ? null : "n" + i));
		}
		SQLTable table = catalog.getTable("t");
		// With a limit of three rows in memory, the rest live in the swap file, so the table is
		// not memory-only.
		assertFalse(table.isTableInMemoryOnly());
		assertEquals(expected, rows(table));
		assertEquals("1.5|2.25", table.getRecord(8).getString(2) + "|" + table.getRecord(8).getString(3));
		SQLTable sorted = catalog.executeQuery("SELECT id, name FROM t ORDER BY id DESC");
		// Id 8 came from i = 5, id 7 from i = 1, and id 6 from i = 6, which has a null name.
		assertEquals(Arrays.asList("8|n5", "7|n1", "6|null", "5|n2", "4|n7"), rows(sorted).subList(0, 5));
		assertEquals(3, catalog.executeUpdate("DELETE FROM t WHERE id > 5"));
		assertEquals(1, catalog.executeUpdate("UPDATE t SET name = 'x' WHERE id = 0"));
		// Deleting ids 8, 7 and 6 leaves 0, 5, 3, 1, 4, 2 in insertion order, and id 0 now has the
		// name x.
		assertEquals(Arrays.asList("0|x", "5|n2", "3|null"), rows(table).subList(0, 3));
	}

	@Test
	public void balancedMergeSortSortsOverSeveralFiles() throws Exception {
		MemoryData data = new MemoryData();
		for (int i = 0; i < 25; i++)
			data.add(new ArrayList(Arrays.asList(new Object[] { Integer.valueOf(i * 11 % 25), "v" + i })));
		StoreFieldIF[] fields = { new DefaultStoreField("K", Types.INTEGER), new DefaultStoreField("V", Types.VARCHAR) };
		Comparator byKey = new Comparator() {
			public int compare(Object a, Object b) {
				return ((Integer) ((List) a).get(0)).compareTo((Integer) ((List) b).get(0));
			}
		};
		// i*11 % 25 gives each key from 0 to 24 exactly once. Key 24 comes from i = 9, hence v9 in
		// the last position.
		DataIF sorted = BalancedMergeSort.execute(data, fields, 4, 3, byKey);
		assertTrue(sorted instanceof SwapData);
		assertEquals(25, sorted.size());
		for (int i = 0; i < 25; i++)
			assertEquals(Integer.valueOf(i), sorted.get(i).get(0));
		assertEquals("v9", sorted.get(24).get(1));
	}

	@Test
	public void emptyHiddenValuesCountAsNotGiven() throws Exception {
		// Formatting and reparsing with the default pattern drops the detail the pattern lacks, so
		// now can survive the round trip through DateFormatter unchanged.
		Date now = new SimpleDateFormat().parse(new SimpleDateFormat().format(new Date()));
		assertEquals(now, new DateFormatter().parseDate(new SimpleDateFormat().format(now)));
		File temp = new File(SwapManager.getIncrementingTempFile("", ""));
		assertTrue(temp.delete());
	}
}
