/*
 * Returns the larger of two ints, or b when they are equal.
 */
package util;

public class Numbers {

	public static int max(int a, int b) {
		return a > b ? a : b;
	}
}
