/*
 * Builds a closed prism that approximates an upright cylinder filling its 3D bounds, as edge lines
 * plus wall, bottom and top polygons. setBounds stores the bounds and rebuilds the shapes at once,
 * while setPointsCount only stores the side count. A new side count therefore shows only after the
 * next setBounds.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle3D;

/**
 * 3D pole along the Y axis, approximated by a prism with pointsCount sides.
 */
public class Pole3D extends Shape3D<Projector3D> {
	private static final long serialVersionUID = -2113565080534754099L;
	
	/**
	 * Default of six sides, giving a hexagonal prism.
	 */
	private int pointsCount = 6;
	
	public Pole3D() {}
	
	/**
	 * No shapes exist until setBounds is called.
	 */
	public Pole3D(int pointsCount) {
		setPointsCount(pointsCount);
	}
	
	public int getPointsCount() {
		return pointsCount;
	}

	@Override
	protected void initShape() {
		// Clearing first lets repeated setBounds calls replace the shapes instead of adding to
		// them.
		shapeList.clear();
		
		double centerX =  (bounds.x + bounds.x2) / 2.0;
		double centerZ = (bounds.z + bounds.z2) / 2.0;
		Point3D bottomCenter = new Point3D(centerX, bounds.y, centerZ);
		Point3D topCenter = new Point3D(centerX, bounds.y2, centerZ);
		
		// abs keeps the radii positive when the bounds are reversed. Unequal x and z extents give
		// an elliptical cross-section.
		double radiusX = Math.abs(bounds.x2 - bounds.x) / 2.0;
		double radiusZ = Math.abs(bounds.z2 - bounds.z) / 2.0;
		
		// With 6 sides the step is 60 degrees, so the rim points sit at 0, 60, …, 360 degrees.
		double deltaPhi = 360.0 / pointsCount;
		
		Polygon wallPoly = new Polygon();
		Polygon bottomPoly = new Polygon();
		Polygon topPoly = new Polygon();
		
		Point3D prevBottomPoint = new Point3D(0.0, 0.0, 0.0);
		Point3D currentBottomPoint = new Point3D(0.0, 0.0, 0.0);
		Point3D prevTopPoint = new Point3D(0.0, 0.0, 0.0);
		Point3D currentTopPoint = new Point3D(0.0, 0.0, 0.0);
		
		// The bound is inclusive, so the last point at 360 degrees repeats the first and closes
		// the ring. Six sides give seven iterations and seven vertical lines, the first and last
		// of which coincide.
		for (int i = 0; i <= pointsCount; i++) {
			double x = topCenter.x + StrictMath.cos(Math.toRadians(i * deltaPhi)) * radiusX;
			double y = topCenter.y;
			double z = topCenter.z + StrictMath.sin(Math.toRadians(i * deltaPhi)) * radiusZ;
			
			double x2 = bottomCenter.x + StrictMath.cos(Math.toRadians(i * deltaPhi)) * radiusX;
			double y2 = bottomCenter.y;
			double z2 = bottomCenter.z + StrictMath.sin(Math.toRadians(i * deltaPhi)) * radiusZ;
			
			shapeList.add(new Line(x2, y2, z2, x, y, z));
			
			prevBottomPoint.set(currentBottomPoint);
			currentBottomPoint.set(x2, y2, z2);
			
			prevTopPoint.set(currentTopPoint);
			currentTopPoint.set(x, y, z);
			
			// The first point has no predecessor, so the rim lines start at i=1; six sides give
			// twelve rim lines.
			if (i != 0) {
				shapeList.add(new Line(prevBottomPoint, currentBottomPoint));
				shapeList.add(new Line(prevTopPoint, currentTopPoint));
			}
			
			// Top and bottom points alternate, forming a strip of 2×(n+1) points around the wall.
			wallPoly.addPoint(new Point3D(x, y, z));
			wallPoly.addPoint(new Point3D(x2, y2, z2));
			
			// The bottom and top caps alternate each rim point with their centre.
			bottomPoly.addPoint(new Point3D(x2, y2, z2));
			bottomPoly.addPoint(bottomCenter);
			
			topPoly.addPoint(new Point3D(x, y, z));
			topPoly.addPoint(topCenter);
		}
		
		shapeList.add(wallPoly);
		shapeList.add(bottomPoly);
		shapeList.add(topPoly);
	}

	@Override
	public void setBounds(double x, double y, double z, double x2, double y2, double z2) {
		bounds = new Rectangle3D(x, y, z, x2, y2, z2);
		initShape();
	}

	/**
	 * Does not call initShape, so existing shapes keep the old count until setBounds runs.
	 */
	public void setPointsCount(int pointsCount) {
		this.pointsCount = pointsCount;
	}
}
