/*
 * Draws a small bar icon that looks three-dimensional inside the 2D bounds. initShape scales seven
 * stored corner points to fixed fractions of those bounds. It then adds one outline polygon and
 * nine edge lines to shapeList. The polygon receives the point objects once, in the constructor.
 * Later calls to initShape only reset the coordinates of those same objects and reuse the line
 * objects, so no new points or lines are created after the first call.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.math.geom.Point2D;

/**
 * Marker for 3D bars
 *
 */
public class Bar3DSymbol extends Shape2D {
	private static final long serialVersionUID = 2472239996470620663L;
	/**
	 * Indices 0–3 are the front face's top-left, top-right, bottom-right and bottom-left corners.
	 * Indices 4–6 are the back face's top-left, top-right and bottom-right corners. The back
	 * bottom-left corner is never used, so it is not stored.
	 */
	private Point2D[] symbPts = new Point2D[7];
	private Polygon polygon;							// outline of the whole bar
	private Line line1, line2, line3, line4, line5;
	private Line line6, line7, line8, line9;

	public Bar3DSymbol() {
		symbPts[0] = new Point2D();
		symbPts[1] = new Point2D();
		symbPts[2] = new Point2D();
		symbPts[3] = new Point2D();
		symbPts[4] = new Point2D();
		symbPts[5] = new Point2D();
		symbPts[6] = new Point2D();

		// The order 0,4,5,6,2,3,0 traces the silhouette and closes on the start point. Point 1
		// lies inside the outline, so it is left out.
		polygon = new Polygon();
		polygon.addPoint(symbPts[0]);
		polygon.addPoint(symbPts[4]);
		polygon.addPoint(symbPts[5]);
		polygon.addPoint(symbPts[6]);
		polygon.addPoint(symbPts[2]);
		polygon.addPoint(symbPts[3]);
		polygon.addPoint(symbPts[0]);
	}

	@Override
	protected void initShape() {
		double x = bounds.getX();
		double y = bounds.getY();
		double w = bounds.getWidth();
		double h = bounds.getHeight();

		//front
		symbPts[0].set(x + (w * 0.042), y + (h * 0.254));
		symbPts[1].set(x + (w * 0.814), y + (h * 0.254));
		symbPts[2].set(x + (w * 0.814), y + (h * 0.998));
		symbPts[3].set(x + (w * 0.042), y + (h * 0.998));

		//back
		symbPts[4].set(x + (w * 0.184), y + (h * 0.004));
		symbPts[5].set(x + (w * 0.957), y + (h * 0.004));
		symbPts[6].set(x + (w * 0.957), y + (h * 0.748));

		shapeList.add(polygon);

		// Each line is created on the first call only; later calls move it with setLine.
		if (line1 == null) {
			line1 = new Line(symbPts[0].x, symbPts[0].y,
					symbPts[1].x, symbPts[1].y);
		} else {
			line1.setLine(symbPts[0].x, symbPts[0].y,
					symbPts[1].x, symbPts[1].y);
		}

		if (line2 == null) {
			line2 = new Line(symbPts[1].x, symbPts[1].y,
					symbPts[2].x, symbPts[2].y);
		} else {
			line2.setLine(symbPts[1].x, symbPts[1].y,
					symbPts[2].x, symbPts[2].y);
		}

		if (line3 == null) {
			line3 = new Line(symbPts[2].x, symbPts[2].y,
					symbPts[3].x, symbPts[3].y);
		} else {
			line3.setLine(symbPts[2].x, symbPts[2].y,
					symbPts[3].x, symbPts[3].y);
		}

		if (line4 == null) {
			line4 = new Line(symbPts[3].x, symbPts[3].y,
					symbPts[0].x, symbPts[0].y);
		} else {
			line4.setLine(symbPts[3].x, symbPts[3].y,
					symbPts[0].x, symbPts[0].y);
		}

		if (line5 == null) {
			line5 = new Line(symbPts[0].x, symbPts[0].y,
					symbPts[4].x, symbPts[4].y);
		} else {
			line5.setLine(symbPts[0].x, symbPts[0].y,
					symbPts[4].x, symbPts[4].y);
		}

		if (line6 == null) {
			line6 = new Line(symbPts[4].x, symbPts[4].y,
					symbPts[5].x, symbPts[5].y);
		} else {
			line6.setLine(symbPts[4].x, symbPts[4].y,
					symbPts[5].x, symbPts[5].y);
		}

		if (line7 == null) {
			line7 = new Line(symbPts[5].x, symbPts[5].y,
					symbPts[6].x, symbPts[6].y);
		} else {
			line7.setLine(symbPts[5].x, symbPts[5].y,
					symbPts[6].x, symbPts[6].y);
		}

		if (line8 == null) {
			line8 = new Line(symbPts[1].x, symbPts[1].y,
					symbPts[5].x, symbPts[5].y);
		} else {
			line8.setLine(symbPts[1].x, symbPts[1].y,
					symbPts[5].x, symbPts[5].y);
		}

		if (line9 == null) {
			line9 = new Line(symbPts[2].x, symbPts[2].y,
					symbPts[6].x, symbPts[6].y);
		} else {
			line9.setLine(symbPts[2].x, symbPts[2].y,
					symbPts[6].x, symbPts[6].y);
		}

		shapeList.add(line1);
		shapeList.add(line2);
		shapeList.add(line3);
		shapeList.add(line4);
		shapeList.add(line5);
		shapeList.add(line6);
		shapeList.add(line7);
		shapeList.add(line8);
		shapeList.add(line9);
	}

}
