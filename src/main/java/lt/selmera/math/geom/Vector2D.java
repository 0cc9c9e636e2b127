package lt.selmera.math.geom;

import lt.selmera.chart.util.DoubleComparator;

/**
 * Two dimensional vector
 * 
 * 
 */
public class Vector2D {
	public double x1, x2, y1, y2;

	/**
	 * Constructor for a vector starting at the origin
	 * 
	 * @param x2
	 *            end point X
	 * @param y2
	 *            end point Y
	 */
	public Vector2D(double x2, double y2) {
		this.x1 = 0.0d;
		this.x2 = x2;
		this.y1 = 0.0d;
		this.y2 = y2;
	}

	/**
	 * Constructor
	 * 
	 * @param x1
	 *            p1 X
	 * @param y1
	 *            p1 Y
	 * @param x2
	 *            p2 X
	 * @param y2
	 *            p2 Y
	 */
	public Vector2D(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}

	/**
	 * Approximiate a 2D unit vector perpendicular to the given one. The given
	 * vector is normalized in place.
	 * 
	 * @param v
	 *            vector
	 */
	public static Point2D getPerpendicular(Point2D v) {
		Point2D p = new Point2D();
		double fA, fB;
		fA = Math.abs(v.x);
		fB = Math.abs(v.y);
		double fLength = Math.sqrt(v.x * v.x + v.y * v.y);
		v.x /= fLength;
		v.y /= fLength;
		if (fA == 0.0) {
			p.x = 1;
			p.y = 0;
		} else if (fB == 0.0) {
			p.x = 0;
			p.y = 1;
		} else {
			if (fA < fB) {
				double fK = -v.x / v.y;
				p.x = 1.0 / Math.sqrt(fK * fK + 1.0);
				p.y = fK * p.x;
			} else {
				double fK = -v.y / v.x;
				p.y = 1.0 / Math.sqrt(fK * fK + 1.0);
				p.x = fK * p.y;
			}
		}
		return p;
	}

	/**
	 * Method to calculate whether point C is on the left side of AB, on AB, or
	 * on the right side of AB (ccw triangles are on the left)
	 */
	public static double side(Point2D a, Point2D b, Point2D c) {
		return ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x));
	}

	/**
	 * Returns angle of this vector to specified one
	 * 
	 * @param v
	 *            the Second vector
	 * @return The angle in degrees
	 */
	public double angleWithVector(Vector2D v) {
		// The cosine from the dot product over the product of the lengths. A zero-length vector on
		// either side gives NaN.
		double angle = (((this.x2 - this.x1) * (v.x2 - v.x1) + (this.y2 - this.y1)
				* (v.y2 - v.y1)) / (this.length() * v.length()));
		return Math.toDegrees(StrictMath.acos(angle));
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Vector2D)) {
			return false;
		}
		Vector2D v = (Vector2D) obj;
		return (DoubleComparator.equals(v.x1, this.x1)
				&& DoubleComparator.equals(v.x2, this.x2)
				&& DoubleComparator.equals(v.y1, this.y1) && DoubleComparator
				.equals(v.y2, this.y2));
	}

	/**
	 * Get midpoint
	 * 
	 * @return midpoint
	 */
	public Point2D getMidPoint() {
		return new Point2D((this.x1 + this.x2) / 2, (this.y1 + this.y2) / 2);
	}

	/**
	 * @return the x1
	 */
	public double getX1() {
		return x1;
	}

	/**
	 * @return the x2
	 */
	public double getX2() {
		return x2;
	}

	/**
	 * @return the y1
	 */
	public double getY1() {
		return y1;
	}

	/**
	 * @return the y2
	 */
	public double getY2() {
		return y2;
	}

	public int hashCode() {
		// Adds the fields in the order x1, y1, x2, y2 with distinct multipliers, then folds the 64
		// bits into 32.
		long bits = Double.doubleToLongBits(this.x1);
		bits += Double.doubleToLongBits(this.y1) * 37;
		bits += Double.doubleToLongBits(this.x2) * 43;
		bits += Double.doubleToLongBits(this.y2) * 47;
		return (((int) bits) ^ ((int) (bits >> 32)));
	}

	/**
	 * Vector length
	 * 
	 * @return The length
	 */
	public double length() {
		return Math.sqrt(StrictMath.pow(this.x2 - this.x1, 2)
				+ StrictMath.pow(this.y2 - this.y1, 2));
	}
}
