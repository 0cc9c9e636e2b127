/*
 * Fits a natural cubic spline, with zero second derivative at both ends, and samples it into the
 * polyline that getLines returns. setData stores the arrays, solves for the second derivative at
 * each knot, then calls interpolateYAt at evenly spaced x. With vertical orientation the arrays
 * swap roles, so the curve is fitted as x in terms of y and each output point is swapped back.
 */
package lt.selmera.math;

import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point2D;

/**
 * Cubic spline interpolation.
 */
public class CubicSpline implements AbstractSpline {
	private static final long serialVersionUID = -632543079743888295L;

	protected Point2D[] xy = null;
	protected Orientation orientation = Orientation.HORIZONTAL;
	/**
	 * y2 holds the second derivative at each knot, and xa and ya are the caller's arrays, stored
	 * without copying.
	 */
	protected double[] ya, xa, y2;
	private double[] tempDoubleArray;
	private int dataCount;

	@Override
	public AbstractSpline clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares xa, ya, y2 and the point array but gets its own result
		// buffer.
		CubicSpline o = new CubicSpline();
		
		o.orientation = orientation;
		o.xa = xa;
		o.ya = ya;
		o.xy = xy;
		o.y2 = y2;
		o.dataCount = dataCount;
		
		return o;
	}

	@Override
	public Point2D[] getLines() {
		return xy;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	@Override
	public double[] interpolateYAt(double x) {
		double xlo, xhi, ylo, yhi, sub, sup, yd, h;
		// Binary search for lower and upper with xd[lower] <= x < xd[upper], which needs ascending
		// x; x outside the range extrapolates from the first or last interval.
		int size = y2.length;

		double[] xd = xa;
		double[] yd1 = ya;

		int lower = 0;
		int upper = size - 1;
		while (upper - lower > 1) {
			int k = (upper + lower) / 2;
			if (xd[k] > x) {
				upper = k;
			} else {
				lower = k;
			}
		}
		
		xlo = xd[lower];
		xhi = xd[upper];
		
		h = xhi - xlo;
		if (h == 0) {
			throw new IllegalArgumentException("Invalid spline data");
		}

		ylo = yd1[lower];
		yhi = yd1[upper];
		sub = (xhi - x)/h;
		sup = (x - xlo)/h;
		
		yd = sub * ylo + sup * yhi + 
				((sub * sub * sub - sub) * y2[lower]
				+ (sup * sup * sup - sup) * y2[upper]) * 
				(h * h) / 6.0;
		
		// The same one-element array comes back from every call, so the next call overwrites an
		// earlier result.
		if (tempDoubleArray == null) {
			tempDoubleArray = new double[1];
		}
		
		tempDoubleArray[0] = yd;
		
		return tempDoubleArray;
	}
	
	/**
	 * In vertical orientation xa holds the values passed as yPoints, so this tests those.
	 */
	public boolean isXValueInRange(double x) {
		if (xa != null && xa.length > 0) {
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			
			for (int a = 0; a < Math.min(dataCount, xa.length); a++) {
				min = Math.min(xa[a], min);
				max = Math.max(xa[a], max);
			}
			
			if (x >= min && x <= max) {
				return true;
			}
		}
		
		return false;
	}

	public boolean isYValueInRange(double y) {
		if (ya != null && ya.length > 0) {
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			
			for (int a = 0; a < Math.min(dataCount, ya.length); a++) {
				min = Math.min(ya[a], min);
				max = Math.max(ya[a], max);
			}
			
			if (y >= min && y <= max) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void setData(double[] xPoints, double[] yPoints, int pointCount,
			int granularity) {
		double[] u;

		if (pointCount < 1) {
			throw new IllegalArgumentException("Invalid spline data");
		}

		if (xPoints == null || xPoints.length < pointCount || yPoints == null
				|| yPoints.length < pointCount) {
			throw new IllegalArgumentException("Invalid array length. "
					+ "Array is shorter than expected length.");
		}

		if (this.orientation.equals(Orientation.HORIZONTAL)) {
			this.xa = xPoints;
			this.ya = yPoints;
		} else {
			this.xa = yPoints;
			this.ya = xPoints;
		}
		this.dataCount = pointCount;

		/* only 1 point */
		if (pointCount == 1) {
			xy = new Point2D[1];
			xy[0] = new Point2D(xa[0], ya[0]);
			return;
		}

		/* initialize buffers */
		u = new double[pointCount];
		this.y2 = new double[pointCount];

		/* calculate derivatives */
		for (int i = 1; i < pointCount - 1; i++) {
			// A repeated x between neighbours would divide by zero in the slope terms below.
			if (DoubleComparator.equals(xa[i], xa[i - 1])) {
				throw new IllegalArgumentException("Invalid spline data");
			}
			// Forward sweep of the tridiagonal system, in which y2[0] and u[0] stay 0 for the
			// natural start condition.
			double invSlope = (xa[i] - xa[i - 1]) / (xa[i + 1] - xa[i - 1]);
			y2[i] = invSlope - 1.0;
			double p = invSlope * y2[i - 1] + 2.0;
			y2[i] /= p;
			u[i] = (ya[i + 1] - ya[i]) / (xa[i + 1] - xa[i]) - (ya[i] - ya[i
					- 1])
					/ (xa[i] - xa[i - 1]);
			u[i] = (6.0 * u[i] / (xa[i + 1] - xa[i - 1]) - invSlope * u[i - 1])
					/ p;
		}

		/* Back substitution */
		for (int i = pointCount - 2; i >= 0; i--) {
			// Starts from y2[pointCount - 1], still 0 from allocation, the natural end condition.
			y2[i] = y2[i] * y2[i + 1] + u[i];
		}

		// Sample positions run evenly from the first to the last x. Example: 3 points at x 0, 2
		// and 4 with granularity 4 give 9 samples at 0, 0.5 ... 4.
		int steps = (pointCount - 1) * granularity;
		this.xy = new Point2D[steps + 1];

		for (int i = 0; i <= steps; i++) {
			double x = xa[0] + (xa[pointCount - 1] - xa[0]) * i / steps;

			// Clamps rounding drift so the sample stays inside the data range.
			if (x < xa[0]) {
				x = xa[0];
			}

			if (x > xa[pointCount - 1]) {
				x = xa[pointCount - 1];
			}

			double y = interpolateYAt(x)[0];
			if (this.orientation.equals(Orientation.HORIZONTAL)) {
				this.xy[i] = new Point2D(x, y);
			} else {
				this.xy[i] = new Point2D(y, x);
			}

		}
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
}
