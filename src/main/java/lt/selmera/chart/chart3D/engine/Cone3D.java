/*
 * Builds a wireframe cone. Its rim is an ellipse in the bottom y plane, centred on the x/z
 * midpoint of the bounds, and its apex sits above that centre at the top y. setBounds stores new
 * bounds and rebuilds the shape. setPointsCount and setDrawBottom only store their values, which
 * take effect at the next initShape.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle3D;

/**
 * Cone approximated by pointsCount segments around its base,
 * with the apex at the top center of the bounds.
 *
 */
public class Cone3D extends Shape3D<Projector3D> {
	private static final long serialVersionUID = -1934900773911471883L;
	private int pointsCount = 6;
	private boolean drawBottom = true;

    public int getPointsCount() {
		return pointsCount;
	}

	@Override
	protected void initShape() {
		shapeList.clear();

		Point3D bottomAxis, topAxis;
		double cx, cz;
		double stepAngle;
		double xRadius, zRadius;
		double pX, pY, pZ;
		Shape3D.Line line;
		Polygon topPolygon = new Polygon();
		Polygon bottomPolygon = new Polygon();
		Point3D point3D1 = new Point3D(0, 0, 0);
		Point3D point3D2 = new Point3D(0, 0, 0);

		cx = (bounds.x + bounds.x2) / 2;
		cz = (bounds.z + bounds.z2) / 2;
		bottomAxis = new Point3D(cx, bounds.y, cz);
		topAxis = new Point3D(cx, bounds.y2, cz);

		stepAngle = 360.0 / pointsCount;
		// Math.abs keeps the radii positive even when the second corner is smaller than the first.
		xRadius = Math.abs(bounds.x2 - bounds.x) / 2;
		zRadius = Math.abs(bounds.z2 - bounds.z) / 2;

		// The loop runs pointsCount+1 times, so the last rim point repeats the first and closes
		// the ring. With 6 points, the step is 60°, and the angles run 0, 60, …, 360.
		for (int i = 0; i <= pointsCount; i++) {
			pX = bottomAxis.x + StrictMath.cos(Math.toRadians(i * stepAngle)) * xRadius;
			pY = bottomAxis.y;
			pZ = bottomAxis.z + StrictMath.sin(Math.toRadians(i * stepAngle)) * zRadius;
			line = new Shape3D.Line(pX, pY, pZ,
					topAxis.x, topAxis.y, topAxis.z);
			shapeList.add(line);
			// point3D1 takes the previous rim point. On the first pass there is no previous point,
			// so no rim segment is added.
			point3D1.set(point3D2);
			point3D2.set(pX, pY, pZ);
			if (i != 0) {
				shapeList.add(new Shape3D.Line(point3D1, point3D2));
			}
			// topPolygon alternates between the apex and each rim point, and bottomPolygon
			// alternates between each rim point and the base centre.
			topPolygon.addPoint(topAxis);
			topPolygon.addPoint(new Point3D(pX, pY, pZ));
			if (drawBottom) {
				bottomPolygon.addPoint(new Point3D(pX, pY, pZ));
				bottomPolygon.addPoint(bottomAxis);
				// bottomPolygon is added to the list once, on the first pass, and still receives
				// points on later passes.
				if (i == 0) {
					shapeList.add(bottomPolygon);
				}
			}
		}
		shapeList.add(topPolygon);
	}

	public boolean isDrawBottom() {
		return drawBottom;
	}

	@Override
	public void setBounds(double x1, double y1, double  z1,
			double x2, double y2, double z2) {
		bounds = new Rectangle3D(x1, y1, z1, x2, y2, z2);
		initShape();
	}

	public void setDrawBottom(boolean drawBottom) {
		this.drawBottom = drawBottom;
	}

	public void setPointsCount(int pointsCount) {
		this.pointsCount = pointsCount;
	}
}
