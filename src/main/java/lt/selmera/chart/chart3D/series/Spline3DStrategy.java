package lt.selmera.chart.chart3D.series;

import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.math.CubicSpline;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

/**
 * This strategy will be used for drawing spline lines for the 3D chart.
 * 
 *
 */
public class Spline3DStrategy extends Line3DStrategy {

	private static final long serialVersionUID = -2415779791076407895L;

	private double[] tempXArray;
	private double[] tempYArray;
	private double[] tempZArray;

	/**
	 * Numbers of points between original points on X axix. Default value is 10,
	 * it devides each segment in to 10 parts. This value is used for spline
	 * drawing. Example: given 2 x values: 1 , 2 - spline drawing algorithm will
	 * try to draw curve that contains those 2 points and calculates points
	 * between them, if step is 10 then 10 points will be calculated between
	 * those 2 existing and connected with these 2 old points.
	 */
	protected int step = 10;

	/**
	 *
	 * 
	 * Calculates spline points.
	 * 
	 * @param source a {@link Polygon3D} object
	 * @return a {@link Polygon3D} object
	 */
	protected Polygon3D calculateSpline(Polygon3D source) {
		Polygon3D originalPolygon = source;
		// With a non-zero line width, the spline runs through a copy whose z values are moved back
		// by half the width; source itself is not changed. Example: lineWidth 4 moves z 10 to 8.
		if (lineWidth != 0) {
			originalPolygon = new Polygon3D();
			int size = source.size();
			double[] xPoints = source.getXpoints();
			double[] yPoints = source.getYpoints();
			double[] zPoints = source.getZpoints();
			for (int i = 0; i < size; i++) {
				originalPolygon.addPoint(xPoints[i], yPoints[i], zPoints[i] - lineWidth / 2);
			}
		}
		Polygon3D splinePolygon = originalPolygon;
		int originalPolygonSize = originalPolygon.size();
		// Polygons with two or fewer points are returned without spline points, as the possibly
		// shifted copy.
		if (originalPolygonSize > 2) {
			double[] xPoints = originalPolygon.getXpoints();
			double[] yPoints = originalPolygon.getYpoints();
			double[] zPoints = originalPolygon.getZpoints();
			int size = originalPolygon.size();
			// The scratch arrays are kept between calls and are reallocated together only when the
			// point count changes.
			if (tempXArray == null || tempXArray.length != size) {
				tempXArray = new double[size];
				tempYArray = new double[size];
				tempZArray = new double[size];
			}
			// The loop is bounded by the scratch array length, which equals the polygon size at
			// this point.
			for (int i = 0; i < tempXArray.length; i++) {
				tempXArray[i] = xPoints[i];
				tempYArray[i] = yPoints[i];
				tempZArray[i] = zPoints[i];
			}
			Point3D[] points = calculateSplinePoints(tempXArray, tempYArray, tempZArray, originalPolygonSize);
			splinePolygon = new Polygon3D();
			for (int i = 0; i < points.length; i++) {
				splinePolygon.addPoint(points[i]);
			}
		}
		return splinePolygon;
	}
	
	/**
	 * Calculates spline points.
	 * 
	 *
	 * @param xPoints a {@link double} object
	 * @param yPoints a {@link double} object
	 * @param zPoints a {@link double} object
	 * @param pointCount a {@link int} object
	 * @return a {@link Point3D} array
	 */
	protected Point3D[] calculateSplinePoints(double[] xPoints, double[] yPoints, double[] zPoints, int pointCount) {
		// Both splines use x as the independent variable: one gives y over x, the other gives z
		// over x. Their results are merged point by point into 3D points.
		CubicSpline xSpline = new CubicSpline();
		CubicSpline ySpline = new CubicSpline();
		xSpline.setData(xPoints, yPoints, pointCount, step);
		ySpline.setData(xPoints, zPoints, pointCount, step);
		Point2D[] xPoly = xSpline.getLines();
		Point2D[] yPoly = ySpline.getLines();
		// If the two splines return different counts, the extra points of the longer one are
		// dropped.
		int minCount = Math.min(xPoly.length, yPoly.length);
		Point3D[] dataPoints = new Point3D[minCount];
		for (int i = 0; i < dataPoints.length; i++) {
			dataPoints[i] = new Point3D(xPoly[i].x, xPoly[i].y, yPoly[i].y);
		}
		return dataPoints;
	}

	/**
	 * 
	 * Draws line and fills area if needed.
	 * 
	 * @param g a {@link AbstractGraphics} object
	 * @param source a {@link Polygon3D} object
	 * @param base a {@link Polygon3D} object
	 * @param showNullPoints a boolean
	 * @param series a {@link Line3DSeries} object
	 * @param valuesMap a {@link ChartObjectsMap} object
	 * @param map a {@link HotSpotMap} object
	 * @param seriesIndex a int
	 */
	protected void drawAndFill(AbstractGraphics g, Polygon3D source, Polygon3D base, boolean showNullPoints, Line3DSeries series, ChartObjectsMap valuesMap, HotSpotMap map, int seriesIndex) {
		Polygon3D fillPolygon = new Polygon3D();
		Polygon3D bottomPolygon = new Polygon3D();
		Polygon3D topLine = new Polygon3D();
		Polygon3D topBottom = new Polygon3D();

		Polygon3D connectPolygon = new Polygon3D();
		// sourcePoints holds the points of base, and basePoints holds those of source.
		List<Point3D> sourcePoints = base.get3DPoints();
		List<Point3D> basePoints = source.get3DPoints();
		int minCount = Math.min(sourcePoints.size(), basePoints.size());
		// connectPolygon alternates base and source points pairwise, up to the shorter of the two
		// lists.
		for (int i = 0; i < minCount; i++) {
			connectPolygon.addPoint(sourcePoints.get(i));
			connectPolygon.addPoint(basePoints.get(i));
		}
		if (lineWidth != 0) {
			int sourceSize = source.size();
			double[] xPoints = source.getXpoints();
			double[] yPoints = source.getYpoints();
			double[] zPoints = source.getZpoints();
			// Walks source backwards and pairs each point raised by lineWidth with the same
			// unraised point.
			for (int i = sourceSize - 1; i >= 0; i--) {
				topLine.addPoint(xPoints[i], yPoints[i], zPoints[i] + lineWidth);
				topLine.addPoint(basePoints.get(i));
			}
			topLine = projectPolygon(topLine);
			// The fill, bottom and topBottom polygons are built only when the style has a
			// background. Otherwise they stay empty.
			if (style.getBackground() != null) {
				for (int i = 0; i < sourceSize; i++) {
					topBottom.addPoint(xPoints[i], yPoints[i], zPoints[i] + lineWidth);
				}
				topBottom = projectPolygon(topBottom);
				int connectSize;
				{
					connectSize = connectPolygon.size();
					double[] connectX = connectPolygon.getXpoints();
					double[] connectY = connectPolygon.getYpoints();
					double[] connectZ = connectPolygon.getZpoints();
					for (int i = 0; i < connectSize; i++) {
						fillPolygon.addPoint(connectX[i], connectY[i], connectZ[i] + lineWidth);
					}
				}
				fillPolygon = projectPolygon(fillPolygon);
				int sourceStartIndex = 0;
				// With more than one point, bottomPolygon is closed at both ends by the raised
				// first and last source points paired with their unraised ones.
				if (sourceSize > 1) {
					bottomPolygon.addPoint(xPoints[sourceStartIndex], yPoints[sourceStartIndex], zPoints[sourceStartIndex] + lineWidth);
					bottomPolygon.addPoint(basePoints.get(sourceStartIndex));
				}
				int baseSize;
				{
					baseSize = base.size();
					double[] baseX = base.getXpoints();
					double[] baseY = base.getYpoints();
					double[] baseZ = base.getZpoints();
					for (int i = sourceStartIndex; i < baseSize; i++) {
						bottomPolygon.addPoint(baseX[i], baseY[i], baseZ[i] + lineWidth);
						bottomPolygon.addPoint(sourcePoints.get(i));
					}
				}
				if (sourceSize > 1) {
					bottomPolygon.addPoint(xPoints[source.size() - 1], yPoints[source.size() - 1], zPoints[source.size() - 1] + lineWidth);
					bottomPolygon.addPoint(basePoints.get(source.size() - 1));
				}
				bottomPolygon = projectPolygon(bottomPolygon);
			}
		}
		final Polygon3D cConnect = projectPolygon(connectPolygon);
		final Polygon3D cSource = projectPolygon(source);
		drawLinePolygons(g, series, cSource, cConnect, fillPolygon, bottomPolygon, topLine, topBottom, map, valuesMap, showNullPoints);
	}

	/** {@inheritDoc} */
	protected void drawLine(AbstractGraphics g, Line3DSeries series, HotSpotMap map) {
		// An empty model draws nothing, and no drawing state is initialised.
		if (model.getPointCount() == 0) return;
		ChartObjectsMap chartObjects = series.getChart().container().getChartObjectsMap();
		boolean showNullPoints = showNullPoints();
		initDrawing();
		int polygonsUsed = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, showNullPoints);
		for (int i = 0; i < polygonsUsed; i++) {
			if (!polygon[i].isEmpty()) {
				// The value and bottom polygons are splined independently with the same step.
				Polygon3D useValuePolygon = calculateSpline(polygon[i]);
				Polygon3D useBottomPolygon = calculateSpline(bottomPolygon[i]);
				drawAndFill(g, useValuePolygon, useBottomPolygon, showNullPoints, series, chartObjects, map, i);
			}
		}
	}

	public int getStep() {
		return step;
	}
	
	/**
	 * <p>Setter for the field <code>step</code>.</p>
	 *
	 * @param step a {@link int} object
	 */
	public void setStep(int step) {
		// No range check is made here; the value is passed unchanged to CubicSpline.setData.
		this.step = step;
	}

	/**
	 * Splines never take the null-point branches of polygon building, because this always returns
	 * false.
	 */
	@Override
	protected boolean showNullPoints() {
	   return false;
	}

}
