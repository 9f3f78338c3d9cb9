package de.sollenix.st.cyclone.util.math;

/**
 * An immutable vector of two doubles.
 */
public class Vector2D {

	private final double x;
	private final double y;

	public Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public Vector2D plus(Vector2D v) {
		return new Vector2D(x + v.x, y + v.y);
	}

	public Vector2D minus(Vector2D v) {
		return new Vector2D(x - v.x, y - v.y);
	}

	public Vector2D multiply(double factor) {
		return new Vector2D(x * factor, y * factor);
	}

	/**
	 * The vector of length 1 in the same direction; the zero vector stays as it is.
	 */
	public Vector2D normalize() {
		double length = Math.hypot(x, y);
		return length == 0 ? this : multiply(1 / length);
	}

	/**
	 * Rotated counter-clockwise by the given angle in radians.
	 */
	public Vector2D rotate(double radians) {
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		return new Vector2D(x * cos - y * sin, x * sin + y * cos);
	}
}
