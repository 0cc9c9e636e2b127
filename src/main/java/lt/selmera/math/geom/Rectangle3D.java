package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.util.DoubleComparator;

/**
 * 3D {@link Primitive3D} representation of {@link Rectangle2D}
 * 
 */
public class Rectangle3D extends Rectangle2D implements Primitive3D {
	private static final long serialVersionUID = 2572814098080488554L;

	/**
	 * Is being used internally when detecting user clicks on the chart
	 */
	private int selectionId = -1;

	/** [z] lower left and [z+] upper right Z coordinates */
	public double z, z2;
	/** upper right X coordinate, [x+] */
	public double x2,
			/** upper right Y coordinate, [y+] */
			y2;

	/**
	 * Cunstructor for creating the new 3D rectangle
	 * 
	 * @param x
	 *            double lower left X 2D [x]
	 * @param y
	 *            double lower left Y 2D [y]
	 * @param z
	 *            double lower left Z 3D [z]
	 * @param x2
	 *            double upper right X 2D [x+]
	 * @param y2
	 *            double upper right Y 2D [y+]
	 * @param z2
	 *            double upper right Z 3D [z+]
	 */
	public Rectangle3D(double x, double y, double z, double x2, double y2,
			double z2) {
		// Width and height are derived once from the corners, e.g. x = 1, x2 = 4 gives width 3. x2
		// and y2 are kept as their own fields, so changing one does not change the other.
		super(x, y, x2 - x, y2 - y);
		this.z = z;
		this.z2 = z2;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * Constructor
	 * 
	 * @param start
	 *            lower left 3D point
	 * @param end
	 *            upper right 3D point
	 */
	public Rectangle3D(Point3D start, Point3D end) {
		super(start.x, start.y, end.x - start.x, end.y - start.y);
		this.z = start.z;
		this.z2 = end.z;
		this.x2 = end.x;
		this.y2 = end.y;
	}

	/**
	 * @see lt.selmera.math.geom.Primitive3D#get3DPoints()
	 */
	public List<Point3D> get3DPoints() {
		// Builds a closed outline: the first point is added again at the end. The z test comes
		// first, so a rectangle flat in several axes is treated as flat in z. A rectangle flat in
		// z gives (x,y,z), (x2,y,z), (x2,y2,z2), (x,y2,z2), (x,y,z).
		List<Point3D> points = new ArrayList<Point3D>();
		points.add(new Point3D(x, y, z));
		if (DoubleComparator.equals(z, z2)) {
			Point3D p = new Point3D(x2, y, z);
			points.add(p);
		} else if (DoubleComparator.equals(y, y2)) {
			Point3D p = new Point3D(x2, y, z);
			points.add(p);
		} else if (DoubleComparator.equals(x, x2)) {
			Point3D p = new Point3D(x, y, z2);
			points.add(p);
		}
		points.add(new Point3D(x2, y2, z2));
		if (DoubleComparator.equals(z, z2)) {
			Point3D p = new Point3D(x, y2, z2);
			points.add(p);
		} else if (DoubleComparator.equals(y, y2)) {
			Point3D p = new Point3D(x, y2, z2);
			points.add(p);
		} else if (DoubleComparator.equals(x, x2)) {
			Point3D p = new Point3D(x, y2, z);
			points.add(p);
		}
		points.add(new Point3D(x, y, z));
		return points;
	}

	/**
	 * @see lt.selmera.math.geom.Primitive3D#get3DPointsArray()
	 */
	public double[] get3DPointsArray() {
		// Must emit the same points in the same order as get3DPoints. The two flag sets test the
		// same conditions, so they are always set together.
		int additionalSteps1 = 0;
		int additionalSteps2 = 0;
		int additionalSteps3 = 0;
		if (DoubleComparator.equals(z, z2)) {
			additionalSteps1 = 1;
		} else if (DoubleComparator.equals(y, y2)) {
			additionalSteps2 = 1;
		} else if (DoubleComparator.equals(x, x2)) {
			additionalSteps3 = 1;
		}
		int additionalSteps4 = 0;
		int additionalSteps5 = 0;
		int additionalSteps6 = 0;
		if (DoubleComparator.equals(z, z2)) {
			additionalSteps4 = 1;
		} else if (DoubleComparator.equals(y, y2)) {
			additionalSteps5 = 1;
		} else if (DoubleComparator.equals(x, x2)) {
			additionalSteps6 = 1;
		}
		// Gives 5 points (15 doubles) when one axis is flat, otherwise 3 points (9 doubles).
		int steps = 3 + (additionalSteps1 != 0 || additionalSteps2 != 0
				|| additionalSteps3 != 0 ? 1 : 0)
				+ (additionalSteps4 != 0 || additionalSteps5 != 0
						|| additionalSteps6 != 0 ? 1 : 0);
		double[] points = new double[steps * 3];
		int at = 0;
		points[at++] = x;
		points[at++] = y;
		points[at++] = z;
		if (additionalSteps1 != 0) {
			points[at++] = x2;
			points[at++] = y;
			points[at++] = z;
		} else if (additionalSteps2 != 0) {
			points[at++] = x2;
			points[at++] = y;
			points[at++] = z;
		} else if (additionalSteps3 != 0) {
			points[at++] = x;
			points[at++] = y;
			points[at++] = z2;
		}
		points[at++] = x2;
		points[at++] = y2;
		points[at++] = z2;
		if (additionalSteps4 != 0) {
			points[at++] = x;
			points[at++] = y2;
			points[at++] = z2;
		} else if (additionalSteps5 != 0) {
			points[at++] = x;
			points[at++] = y2;
			points[at++] = z2;
		} else if (additionalSteps6 != 0) {
			points[at++] = x;
			points[at++] = y2;
			points[at++] = z;
		}
		points[at++] = x;
		points[at++] = y;
		points[at++] = z;
		return points;
	}

	/**
	 * @see lt.selmera.math.geom.Primitive3D#getSelectionId()
	 */
	public int getSelectionId() {
		return selectionId;
	}

	/**
	 * @see lt.selmera.math.geom.Primitive3D#setSelectionId(int)
	 */
	public void setSelectionId(int selectionId) {
		this.selectionId = selectionId;
	}
}
