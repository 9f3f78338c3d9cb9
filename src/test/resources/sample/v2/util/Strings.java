/*
 * Joins strings with ", ", sums word lengths and tests for null or blank text.
 */
package util;

public class Strings {

	public static String join(String a, String b) {
		return a + ", " + b;
	}

	public static int length(String[] words) {
		int sum = 0;
		for (int i = 0; i < words.length; i++) {
			sum += words[i].length();
		}
		return sum;
	}

	/**
	 * Whitespace-only text counts as empty, so empty("  ") is true.
	 */
	public static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
