/*
 * Builds a "label, value" line through Strings.join, plus header and footer lines.
 */
package app;

import util.*;

public class Report {

	public static String line(String label, int value) {
		return Strings.join(label, String.valueOf(Numbers.max(value, 0)));
	}

	/**
	 * header and footer differ only in the prefix they append.
	 */
	static String header(String title) {
		StringBuilder sb = new StringBuilder();
		sb.append("== ");
		sb.append(title);
		return sb.toString();
	}

	/**
	 * Returns "-- " and the title, so footer("x") gives "-- x".
	 */
	static String footer(String title) {
		StringBuilder sb = new StringBuilder();
		sb.append("-- ");
		sb.append(title);
		return sb.toString();
	}
}
