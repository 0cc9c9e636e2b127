/*
 * Holds a 4x4 affine matrix and applies it to points about a chosen origin. The matrix comes from
 * the identity, from scale, rotation and translation values, or from a caller's array.
 * transformInplace does the arithmetic, and both transform overloads run it on a new point.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;

public class Transformation3D {
	
	private double xRotation = 0;
	private double yRotation = 0;
	private double zRotation = 0;
	
	private double xScale = 1;
	private double yScale = 1;
	private double zScale = 1;
	
	/**
	 * Row-major: row i with the point gives output coordinate i, column 3 holds the translation,
	 * and row 3 is never read by transformInplace.
	 */
	private double [][] matrix;
	
	/**
	 * Identity matrix; rotation and scale getters return their defaults of 0 and 1.
	 */
	public Transformation3D() {
		matrix = new double[4][4];
		
		matrix[0][0] = 1;
		matrix[1][0] = 0;
		matrix[2][0] = 0;
		matrix[3][0] = 0;
			
		matrix[0][1] = 0;
		matrix[1][1] = 1;
		matrix[2][1] = 0;
		matrix[3][1] = 0;
			
		matrix[0][2] = 0;
		matrix[1][2] = 0;
		matrix[2][2] = 1;
		matrix[3][2] = 0;
			
		matrix[0][3] = 0;
		matrix[1][3] = 0;
		matrix[2][3] = 0;
		matrix[3][3] = 1;
	}
	
	/**
	 * Angles are taken in degrees and stored in radians; the matrix becomes Rz·Ry·Rx·S, so scaling
	 * applies first, then rotation about x, y and z in that order, then translation.
	 */
	public Transformation3D(double xScale, double yScale, double zScale, double translationX, double translationY, double translationZ, double xRotation, double yRotation, double zRotation) {
		matrix = new double[4][4];
		
		this.xRotation = Math.toRadians(xRotation);
		this.yRotation = Math.toRadians(yRotation);
		this.zRotation = Math.toRadians(zRotation);
		
		this.xScale = xScale;
		this.yScale = yScale;
		this.zScale = zScale;
		
		matrix[0][0] = xScale;
		matrix[1][0] = 0;
		matrix[2][0] = 0;
		matrix[3][0] = 0;
			
		matrix[0][1] = 0;
		matrix[1][1] = yScale;
		matrix[2][1] = 0;
		matrix[3][1] = 0;
			
		matrix[0][2] = 0;
		matrix[1][2] = 0;
		matrix[2][2] = zScale;
		matrix[3][2] = 0;
			
		matrix[0][3] = 0;
		matrix[1][3] = 0;
		matrix[2][3] = 0;
		matrix[3][3] = 1;
			
		// Left-multiplies by a rotation about x by mixing rows 1 and 2; row 0 is untouched, and a
		// zero angle skips the step.
		if(xRotation != 0.0) {
			double c = StrictMath.cos(this.xRotation);
			double s = StrictMath.sin(this.xRotation);
			
			double v0 = matrix[1][0] * c - matrix[2][0] * s;
			double v1 = matrix[1][1] * c - matrix[2][1] * s;
			double v2 = matrix[1][2] * c - matrix[2][2] * s;
			double v3 = matrix[1][3] * c - matrix[2][3] * s;
			
			double vv0 = matrix[1][0] * s + matrix[2][0] * c;
			double vv1 = matrix[1][1] * s + matrix[2][1] * c;
			double vv2 = matrix[1][2] * s + matrix[2][2] * c;
			double vv3 = matrix[1][3] * s + matrix[2][3] * c;
			
			matrix[1][0] = v0;
			matrix[1][1] = v1;
			matrix[1][2] = v2;
			matrix[1][3] = v3;
			
			matrix[2][0] = vv0;
			matrix[2][1] = vv1;
			matrix[2][2] = vv2;
			matrix[2][3] = vv3;
		}
		
		// Rotation about y mixes rows 0 and 2; the sine signs are swapped relative to the x and z
		// steps, as the standard y rotation matrix requires.
		if(yRotation != 0.0) {
			double c = StrictMath.cos(this.yRotation);
			double s = StrictMath.sin(this.yRotation);
			
			double v0 = matrix[0][0] * c + matrix[2][0] * s;
			double v1 = matrix[0][1] * c + matrix[2][1] * s;
			double v2 = matrix[0][2] * c + matrix[2][2] * s;
			double v3 = matrix[0][3] * c + matrix[2][3] * s;
			
			double vv0 = matrix[0][0] * -s + matrix[2][0] * c;
			double vv1 = matrix[0][1] * -s + matrix[2][1] * c;
			double vv2 = matrix[0][2] * -s + matrix[2][2] * c;
			double vv3 = matrix[0][3] * -s + matrix[2][3] * c;
			
			matrix[0][0] = v0;
			matrix[0][1] = v1;
			matrix[0][2] = v2;
			matrix[0][3] = v3;
			
			matrix[2][0] = vv0;
			matrix[2][1] = vv1;
			matrix[2][2] = vv2;
			matrix[2][3] = vv3;
		}
		
		// Rotation about z mixes rows 0 and 1 in the same pattern as the x step.
		if(zRotation != 0.0) {
			double c = StrictMath.cos(this.zRotation);
			double s = StrictMath.sin(this.zRotation);
			
			double v0 = matrix[0][0] * c - matrix[1][0] * s;
			double v1 = matrix[0][1] * c - matrix[1][1] * s;
			double v2 = matrix[0][2] * c - matrix[1][2] * s;
			double v3 = matrix[0][3] * c - matrix[1][3] * s;
			
			double vv0 = matrix[0][0] * s + matrix[1][0] * c;
			double vv1 = matrix[0][1] * s + matrix[1][1] * c;
			double vv2 = matrix[0][2] * s + matrix[1][2] * c;
			double vv3 = matrix[0][3] * s + matrix[1][3] * c;
			
			matrix[0][0] = v0;
			matrix[0][1] = v1;
			matrix[0][2] = v2;
			matrix[0][3] = v3;
			
			matrix[1][0] = vv0;
			matrix[1][1] = vv1;
			matrix[1][2] = vv2;
			matrix[1][3] = vv3;
		}
		// Translation is written last so it is not rotated or scaled; column 3 was zero until
		// here, so the rotation steps only put zeros there.
		matrix[0][3] = translationX;
		matrix[1][3] = translationY;
		matrix[2][3] = translationZ;
		matrix[3][3] = 1;
	}
	
	/**
	 * Keeps the caller's array itself, so later edits to it change this transform; the scale and
	 * rotation getters still return 0 and 1, and transformInplace needs at least three rows of
	 * four entries.
	 */
	public Transformation3D(double [][] matrix) {
		this.matrix = matrix;
	}
	
	public double getXRotation() {
		return xRotation;
	}
	public double getXScale() {
		return xScale;
	}
	public double getYRotation() {
		return yRotation;
	}
	public double getYScale() {
		return yScale;
	}
	public double getZRotation() {
		return zRotation;
	}
	public double getZScale() {
		return zScale;
	}
	
	/**
	 * The result goes into a new Point3D built from input, which transformInplace then overwrites.
	 */
	public Point3D transform(Point3D input, double xOrigin, double yOrigin, double zOrigin) {
		Point3D p = new Point3D(input);
		transformInplace(p, xOrigin, yOrigin, zOrigin);
		return p;
	}
	
	public Point3D transform(Point3D input, Point3D origin) {
		return transform(input, origin.x, origin.y, origin.z);
	}
	
	/**
	 * Moves the point so the origin sits at zero, applies the matrix, then moves it back; with an
	 * x scale of 2 about origin x=1, the point x=3 gives 2·2+1 = 5.
	 */
	public void transformInplace(Point3D point, double xOrigin, double yOrigin, double zOrigin) {
		double x = point.x - xOrigin;
		double y = point.y - yOrigin;
		double z = point.z - zOrigin;
		
		double xx = matrix[0][0] * x + matrix[0][1] * y + matrix[0][2] * z + matrix[0][3] + xOrigin;
		double yy = matrix[1][0] * x + matrix[1][1] * y + matrix[1][2] * z + matrix[1][3] + yOrigin;
		double zz = matrix[2][0] * x + matrix[2][1] * y + matrix[2][2] * z + matrix[2][3] + zOrigin;
		
		point.set(xx, yy, zz);
	}	
}
