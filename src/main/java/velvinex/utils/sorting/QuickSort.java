package velvinex.utils.sorting;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts the rows of one run in memory.
 */
public final class QuickSort {

	/** Sorts the vector in place with the comparator. */
	public static void sort(Vector vector, Comparator comparator) {
		// Collections.sort is stable, so rows that compare equal keep their order.
		Collections.sort(vector, comparator);
	}
}
