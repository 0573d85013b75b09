package velvinex.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class OtherUtils {

	/** Appends every element of the source to the destination. */
	public static void copyList(List destination, List source) {
		// The destination changes in place; duplicates are kept.
		destination.addAll(source);
	}

	/** The values of the first list followed by those of the second. */
	public static ArrayList createCommonList(ArrayList first, ArrayList second) {
		// A new list is returned, and neither argument changes. The two lists' elements are
		// shared, not copied.
		ArrayList result = new ArrayList(first);
		result.addAll(second);
		return result;
	}
}
