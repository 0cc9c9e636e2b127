/*
 * Builds a smooth curve through points as one cubic Bezier segment per neighbouring pair, with
 * inner control points offset by the neighbours' difference divided by alpha. The constructor
 * checks input and precomputes the Bernstein weight table. interpolate must run before the getters
 * hold any points, and it samples short segments with fewer steps, relative to scale.
 */
package lt.selmera.math;

import java.util.ArrayList;

import lt.selmera.chart.util.DoubleComparator;

public class CardinalSpline {
	private int ptCount;
	private double[] xa;
	private double[] ya;

	private double alpha;
	private int interpolationFrequency;
	private double scale;
	private ArrayList<Double> xW;
	private ArrayList<Double> yW;
	private ArrayList<ArrayList<Double>> xP; //partial x
	private ArrayList<ArrayList<Double>> yP; //partial y
	
	private double[] B0, B1, B2, B3;
	
	public CardinalSpline(double[] xPoints, double[] yPoints,
			int pointCount, double alpha, int interpolationFrequency, double scale) {
		
		if (pointCount < 2) {
			throw new IllegalArgumentException("Invalid spline data");
		}
		
		this.ptCount = pointCount;
		
		if (interpolationFrequency < 1) {
			throw new IllegalArgumentException("Illegal interpolation frequency");
		}

		this.alpha = alpha;
		this.interpolationFrequency = interpolationFrequency;
		
		if (scale < 0) {
			throw new IllegalArgumentException("Illegal spline data");
		}
		
		this.scale = scale;
		
		// Two extra slots hold phantom end points at index 0 and pointCount + 1, filled by
		// interpolate so every segment has a neighbour on both sides.
		xa = new double[pointCount + 2];
		ya = new double[pointCount + 2];
		xW = new ArrayList<Double>();
		yW = new ArrayList<Double>();
		xP = new ArrayList<ArrayList<Double>>();
		yP = new ArrayList<ArrayList<Double>>();
		
		/* move data from xPoints and yPoints to xa and ya with left offset of 1 */
		for (int i = 0; i < pointCount; i++) {
			xa[i+1] = xPoints[i];
			ya[i+1] = yPoints[i];
		}
		
		B0 = new double[this.interpolationFrequency];
		B1 = new double[this.interpolationFrequency];
		B2 = new double[this.interpolationFrequency];
		B3 = new double[this.interpolationFrequency];
		// Cubic Bernstein weights at u = i / interpolationFrequency, so the entries cover u from 0
		// up to but not including 1, and each row of weights sums to 1.
		double u = 0;
		for (int i = 0; i < this.interpolationFrequency; i++) {
			B0[i] = (1 - u) * ((1 - u) * (1 - u));
			B1[i] = u * 3 * ((1 - u) * (1 - u));
			B2[i] = 3 * (u * u) * (1 - u);
			B3[i] = (u * u) * u;
			u += 1.0 / this.interpolationFrequency;
		}
	}
	
	/**
	 * Returns the live lists, while the whole-curve getters copy into new arrays.
	 */
	public ArrayList<ArrayList<Double>> getPartialSplinePointsX() {
		return xP;
	}
	
	public ArrayList<ArrayList<Double>> getPartialSplinePointsY() {
		return yP;
	}
	
	public Double[] getWholeSplinePointsX() {
		return xW.toArray(new Double[xW.size()]);
	}
	
	public Double[] getWholeSplinePointsY() {
		return yW.toArray(new Double[yW.size()]);
	}
	
	public void interpolate() {
		// Equal first and last points mean a closed curve, so the phantoms wrap to the points
		// beside the seam; otherwise each end is mirrored, so x 0 then 1 gives a phantom at -1.
		if (DoubleComparator.equals(xa[1], xa[ptCount]) && DoubleComparator.equals(ya[1], ya[ptCount])) {
			xa[0] = xa[ptCount - 1];
			ya[0] = ya[ptCount - 1];
			xa[ptCount + 1] = xa[2];
			ya[ptCount + 1] = ya[2];
		} else {
			xa[0] = xa[1] - (xa[2] - xa[1]);
			ya[0] = ya[1] - (ya[2] - ya[1]);
			xa[ptCount + 1] = xa[ptCount] + (xa[ptCount] - xa[ptCount - 1]);
			ya[ptCount + 1] = ya[ptCount] + (ya[ptCount] - ya[ptCount - 1]);
		}
		
		for (int i = 1; i < ptCount; i++) {
			double distance = Math.sqrt((xa[i+1] - xa[i]) * (xa[i+1] - xa[i]) + (ya[i+1] - ya[i]) * (ya[i+1] - ya[i]));
			int steps = interpolationFrequency;
			// Short segments get about frequency * distance / (6 * scale) steps, truncated.
			// Example: frequency 30, scale 10, distance 5 gives 7.5 / 3, so 2 steps at table
			// entries 0 and 15. Scale 0 never takes this branch, and distance 0 gives 0 steps,
			// raised to 1.
			if (distance < (2 * scale)) {
				steps = (int)((interpolationFrequency/(2 * scale / distance)) / 3);
			}
			if (steps == 0) {
				steps = 1;
			}
			ArrayList<Double> xPP = new ArrayList<Double>();
			ArrayList<Double> yPP = new ArrayList<Double>();
			for (int j = 0; j < steps; j++) {
				int k = j * interpolationFrequency / steps;
				double xBezier = xa[i] * B0[k]
						+ (xa[i] + (xa[i+1] - xa[i-1])/alpha) * B1[k]
								+ (xa[i+1] - (xa[i+2] - xa[i])/alpha) * B2[k]
										+ xa[i+1] * B3[k];
				double yBezier = ya[i] * B0[k]
						+ (ya[i] + (ya[i+1] - ya[i-1])/alpha) * B1[k]
								+ (ya[i+1] - (ya[i+2] - ya[i])/alpha) * B2[k]
										+ ya[i+1] * B3[k];
				// Points accumulate across calls, since these lists are created only in the
				// constructor.
				xW.add(xBezier);
				yW.add(yBezier);
				xPP.add(xBezier);
				yPP.add(yBezier);
			}
			xP.add(xPP);
			yP.add(yPP);
		}
		// No segment emits u = 1, so the last input point is appended here to the whole list and
		// the final segment's list.
		xW.add(xa[ptCount]);
		yW.add(ya[ptCount]);
		xP.get(xP.size() - 1).add(xa[ptCount]);
		yP.get(yP.size() - 1).add(ya[ptCount]);
	}
}
