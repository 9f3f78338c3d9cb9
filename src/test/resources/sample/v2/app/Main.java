/*
 * Greets through util.Strings and treats a blank first argument like a missing one.
 */
package app;

import util.Strings;

public class Main {

	public static void main(String[] args) {
		// A null or whitespace-only argument falls back to "world".
		String name = args.length > 0 && !blank(args[0]) ? args[0] : "world";
		System.out.println(Strings.join("Hello", name));
	}

	static int total(int[] values) {
		int sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return sum;
	}

	/**
	 * Matches Strings.empty line for line.
	 */
	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
