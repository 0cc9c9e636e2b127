/*
 * Draws a triangle polygon from three points: corners at (x, y) and (x plus width, y), and an apex
 * at the horizontal centre on y plus height.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

public class Pyramid2D extends Shape2D {

	private static final long serialVersionUID = -3884012872898579954L;

	private Point2D point1 = null;
	private Point2D point2 = null;
	private Point2D point3 = null;
	private Polygon polygon = null;

	public Pyramid2D() {

	}

	protected void initShape() {

		if (point1 == null) {
			point1 = new Point2D(bounds.x, bounds.y);
		} else {
			point1.x = bounds.x;
			point1.y = bounds.y;
		}

		if (point2 == null) {
			point2 = new Point2D(bounds.x + bounds.width / 2.0, bounds.y + bounds.height);
		} else {
			point2.x = bounds.x + bounds.width / 2.0;
			point2.y = bounds.y + bounds.height;
		}

		if (point3 == null) {
			point3 = new Point2D(bounds.x + bounds.width, bounds.y);
		} else {
			point3.x = bounds.x + bounds.width;
			point3.y = bounds.y;
		}

		// The polygon is built once around the three point objects, so updating their coordinates
		// above reshapes it; bounds (0,0,10,20) give (0,0), (5,20) and (10,0).
		if (polygon == null) {
			polygon = new Polygon();
			polygon.addPoint(point1);
			polygon.addPoint(point2);
			polygon.addPoint(point3);
		}
		shapeList.add(polygon);
	}

}
