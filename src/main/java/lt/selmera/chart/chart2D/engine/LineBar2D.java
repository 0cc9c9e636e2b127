/*
 * Draws a bar as a two-point polygon running vertically through the horizontal centre of the
 * bounds, from y to y plus height.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

public class LineBar2D extends Shape2D {

	private static final long serialVersionUID = -644850289140778280L;

	private Point2D point1 = null;
	private Point2D point2 = null;
	private Polygon polygon = null;

	public LineBar2D() {
		super();
	}

	protected void initShape() {
		if (point1 == null) {
			point1 = new Point2D(bounds.x + bounds.width / 2.0, bounds.y);
		} else {
			point1.x = bounds.x + bounds.width / 2.0;
			point1.y = bounds.y;
		}

		if (point2 == null) {
			point2 = new Point2D(bounds.x + bounds.width / 2.0, bounds.y + bounds.height);
		} else {
			point2.x = bounds.x + bounds.width / 2.0;
			point2.y = bounds.y + bounds.height;
		}

		// The polygon is built once and holds point1 and point2 themselves, so rewriting their
		// coordinates above moves it without re-adding them.
		if (polygon == null) {
			polygon = new Polygon();
			polygon.addPoint(point1);
			polygon.addPoint(point2);
		}
		shapeList.add(polygon);
	}

}
