/*
 * Greets through util.Strings and sums only the positive values.
 */
package app;

import util.Strings;

public class Main {

	public static void main(String[] args) {
		// Strings.empty replaces the local blank check with the same test.
		String name = args.length > 0 && !Strings.empty(args[0]) ? args[0] : "world";
		System.out.println(Strings.join("Hello", name));
	}

	static int total(int[] values) {
		int sum = 0;
		for (int i = 0; i < values.length; i++) {
			// Zero and negative values are skipped, so total({3, -2, 0}) is 3.
			if (values[i] > 0)
				sum += values[i];
		}
		return sum;
	}
}
