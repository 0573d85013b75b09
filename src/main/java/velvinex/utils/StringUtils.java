package velvinex.utils;

import java.util.regex.Pattern;

/**
 * String helpers for patterns and CSV cells.
 */
public class StringUtils {

	/**
	 * Tells whether the value matches the pattern, where multi stands for any
	 * number of characters and single for exactly one.
	 */
	public static boolean isLike(String value, String pattern, char multi, char single) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == multi)
				regex.append(".*");
			else if (c == single)
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		// DOTALL lets wildcards match line breaks, and matches() needs the whole value.
		// isLike("abc", "a%", '%', '_') is true.
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
	}

	/** Doubles each quote character, as a text written between quotes needs. */
	public static String duplicateQuotes(String text) {
		return text.replace("\"", "\"\"");
	}

	/**
	 * Writes the value into the line between the 0-based positions begin and
	 * end, padding the line and the value with the fill character.
	 */
	public static String replace(String line, int begin, int end, String value, char fill) {
		StringBuffer buffer = new StringBuffer(line);
		// The line grows to at least end + 1 characters. replace("ab", 3, 5, "xy", ' ') gives "ab
		// xy ". A value longer than the range is cut.
		while (buffer.length() <= end)
			buffer.append(fill);
		for (int i = begin; i <= end; i++)
			buffer.setCharAt(i, i - begin < value.length() ? value.charAt(i - begin) : fill);
		return buffer.toString();
	}
}
