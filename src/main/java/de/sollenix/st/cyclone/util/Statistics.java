/*
 * Computes the mean, the median, and the standard deviation about either one for lists of numbers.
 * Every value is treated as a double, and an empty list gives 0.
 */
package de.sollenix.st.cyclone.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Statistics {

	public static double getMean(List<Number> values) {
		double sum = 0;
		for (Number n : values) {
			sum += n.doubleValue();
		}
		return values.size() == 0 ? 0 : (sum / values.size());
	}
	
	
	public static double getMedian(List<Number> values) {
		if (values.size() == 0) {
			return 0;
		}
		// Sorts the caller's list in place, so its order changes after the call.
		Collections.sort(values, new Comparator<Number>() {

			@Override
			public int compare(Number m, Number n) {
				double a = m.doubleValue();
				double b = n.doubleValue();
				return a < b ? -1 : a > b ? 1 : 0;
			}
			
		});
		// An even size averages the two middle values: 1,2,3,4 gives m 2 and (2+3)/2 = 2.5. An odd
		// size takes the middle one.
		int m = values.size() / 2;
		return values.size() % 2 == 0 ? (values.get(m - 1).doubleValue() + values.get(m).doubleValue()) / 2 : values.get(m).doubleValue();
	}
	
	
	public static double getStandardDeviationMean(List<Number> values) {
		return getStandardDeviation(values, getMean(values));
	}
	
	
	public static double getStandardDeviationMedian(List<Number> values) {
		return getStandardDeviation(values, getMedian(values));
	}
	
	
	/**
	 * Population deviation: divides by n, not n-1, around the given centre. An empty list gives 0.
	 */
	private static double getStandardDeviation(List<Number> values, double average) {
		double d = 0;
		for (Number n : values) {
			d += Math.pow(n.doubleValue() - average, 2);
		}
		return values.size() == 0 ? 0 : Math.sqrt(d / values.size());
	}
	
}
