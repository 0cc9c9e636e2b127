/*
 * Builds a four-faced pyramid marker inside bounds: the apex at the top center, one base corner at
 * the middle of the far z edge and two at the near x corners, all three on the floor of the box.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;

public class Tetrahedron3D extends Marker3DShape {


	private static final long serialVersionUID = 1L;

	/**
	 * Adds the three side faces meeting at the apex and then the base triangle, appending to
	 * shapeList without clearing it.
	 */
	private void buildTetrahedron() {
		final double scaleX = (bounds.x2 - bounds.x) * 0.5;
		// No y scale is needed because the apex and base use bounds.y2 and bounds.y directly.
		final double scaleZ = (bounds.z2 - bounds.z) * 0.5;

		Point3D top = new Point3D(bounds.x + scaleX, bounds.y2, bounds.z + scaleZ);
		Point3D f1 = new Point3D(bounds.x + scaleX, bounds.y, bounds.z2);
		Point3D f2 = new Point3D(bounds.x, bounds.y, bounds.z);
		Point3D f3 = new Point3D(bounds.x2, bounds.y, bounds.z);

		Polygon poly;

		poly = new Polygon();
		poly.addPoint(top);
		poly.addPoint(f1);
		poly.addPoint(f2);
		shapeList.add(poly);

		poly = new Polygon();
		poly.addPoint(top);
		poly.addPoint(f2);
		poly.addPoint(f3);
		shapeList.add(poly);

		poly = new Polygon();
		poly.addPoint(top);
		poly.addPoint(f3);
		poly.addPoint(f1);
		shapeList.add(poly);

		poly = new Polygon();
		poly.addPoint(f1);
		poly.addPoint(f2);
		poly.addPoint(f3);
		shapeList.add(poly);
	}

	@Override
	protected void initShape() {
		// Clearing first keeps repeated initShape calls from piling up duplicate faces.
		shapeList.clear();
		buildTetrahedron();
	}
}
