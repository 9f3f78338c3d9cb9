/*
 * Joins two strings with ", " and adds up word lengths in a loop built like Main.total.
 */
package util;

public class Text {

	public static String join(String a, String b) {
		return a + ", " + b;
	}

	public static int length(String[] words) {
		int sum = 0;
		for (int i = 0; i < words.length; i++) {
			// A null element throws NullPointerException.
			sum = sum + words[i].length();
		}
		return sum;
	}
}
