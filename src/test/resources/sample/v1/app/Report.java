/*
 * Builds a "label, value" line in which a negative value shows as 0.
 */
package app;

import util.*;

public class Report {

	public static String line(String label, int value) {
		return Text.join(label, String.valueOf(Numbers.max(value, 0)));
	}
}
