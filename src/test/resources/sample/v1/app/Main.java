/*
 * Prints a greeting through util.Text.join and holds total, a summing loop built like Text.length.
 */
package app;

import util.Text;

public class Main {

	public static void main(String[] args) {
		// The first argument is used when one is given, and "world" otherwise.
		String name = args.length > 0 ? args[0] : "world";
		System.out.println(Text.join("Hello", name));
	}

	static int total(int[] values) {
		int sum = 0;
		// The sum is an int, so it wraps on overflow.
		for (int i = 0; i < values.length; i++) {
			sum = sum + values[i];
		}
		return sum;
	}
}
