/*
 * Holds a 4x4 double matrix for homogeneous 3D transforms. Static factories build the identity,
 * translation, scale, axis rotations, an arbitrary-axis rotation and a y flip, and there are
 * products, a determinant and an inverse. Entries are stored row by row and points are treated as
 * column vectors, so translation sits in column 3 and mul(A, B) applied to a point applies B
 * first. Factories and mul return new matrices, while both mulInplace overloads overwrite their
 * second argument. inverse chains adjointMatrix and determinant, both built on determinant3x3,
 * then divides with scaled.
 */
package lt.selmera.chart.chart3D.engine.vecmath;

import java.io.Serializable;

import lt.selmera.math.geom.Point3D;

public class Matrix4x4 implements Serializable {

    private static final long serialVersionUID = 9011567975491639260L;

    /**
     * Indexed m[row][column]; the array is allocated here for each instance and setMatrix only
     * copies values into it.
     */
    private double[][] m = new double[4][4];

    /**
     * Leaves every entry at Java's default 0.0, which is the zero matrix, not the identity; start
     * from unitMatrix when building a transform.
     */
    public Matrix4x4() {
    }

    public Matrix4x4(Matrix4x4 matrix4x4) {
        // The field initializer has already allocated a fresh array before this runs, so the
        // sixteen values are copied and later changes to either matrix don't reach the other.
        setMatrix(matrix4x4.m);
    }

    /**
     * Builds the adjugate: entry [r][c] is the signed 3x3 minor of this matrix with row c and
     * column r removed, that is the transposed cofactor matrix. Each determinant3x3 call gets the
     * three remaining columns one after another, top to bottom, and the sign is + when r+c is
     * even. For diag(2,2,2,1) this yields diag(4,4,4,8).
     */
    private Matrix4x4 adjointMatrix() {
        double d = m[0][0];
        double d2 = m[0][1];
        double d3 = m[0][2];
        double d4 = m[0][3];
        double d5 = m[1][0];
        double d6 = m[1][1];
        double d7 = m[1][2];
        double d8 = m[1][3];
        double d9 = m[2][0];
        double d10 = m[2][1];
        double d11 = m[2][2];
        double d12 = m[2][3];
        double d13 = m[3][0];
        double d14 = m[3][1];
        double d15 = m[3][2];
        double d16 = m[3][3];
        Matrix4x4 matrix4x4 = new Matrix4x4();
        matrix4x4.setMatrix(new double[][]{
                {determinant3x3(d6, d10, d14, d7, d11, d15, d8, d12, d16), -determinant3x3(d2, d10, d14, d3, d11, d15, d4, d12, d16), determinant3x3(d2, d6, d14, d3, d7, d15, d4, d8, d16), -determinant3x3(d2, d6, d10, d3, d7, d11, d4, d8, d12)},
                {-determinant3x3(d5, d9, d13, d7, d11, d15, d8, d12, d16), determinant3x3(d, d9, d13, d3, d11, d15, d4, d12, d16), -determinant3x3(d, d5, d13, d3, d7, d15, d4, d8, d16), determinant3x3(d, d5, d9, d3, d7, d11, d4, d8, d12)},
                {determinant3x3(d5, d9, d13, d6, d10, d14, d8, d12, d16), -determinant3x3(d, d9, d13, d2, d10, d14, d4, d12, d16), determinant3x3(d, d5, d13, d2, d6, d14, d4, d8, d16), -determinant3x3(d, d5, d9, d2, d6, d10, d4, d8, d12)},
                {-determinant3x3(d5, d9, d13, d6, d10, d14, d7, d11, d15), determinant3x3(d, d9, d13, d2, d10, d14, d3, d11, d15), -determinant3x3(d, d5, d13, d2, d6, d14, d3, d7, d15), determinant3x3(d, d5, d9, d2, d6, d10, d3, d7, d11)}
        });
        return matrix4x4;
    }

    /**
     * Takes the nine values column by column: (d,d2,d3) is the first column, (d4,d5,d6) the
     * second, (d7,d8,d9) the third, and expands along the top row. A transpose has the same
     * determinant, so passing them row by row gives the same value. Example: columns (1,0,0),
     * (0,2,0), (0,0,3) give 1*(6-0) - 0 + 0 = 6.
     */
    private static double determinant3x3(double d, double d2, double d3, double d4, double d5, double d6, double d7, double d8, double d9) {
        return ((d * (d5 * d9 - d6 * d8)) - (d4 * (d2 * d9 - d3 * d8))) + ((d2 * d6 - d3 * d5) * d7);
    }

    /**
     * Negates only the y coordinate of a transformed point: (1,2,3) becomes (1,-2,3).
     */
    public static Matrix4x4 flipAboutY() {
        Matrix4x4 unitMatrix = unitMatrix();
        unitMatrix.m[1][1] = -1.0d;
        return unitMatrix;
    }

    public static Matrix4x4 getCopy(Matrix4x4 matrix4x4) {
        Matrix4x4 matrix4x42 = new Matrix4x4();
        matrix4x42.setMatrix(matrix4x4.m);
        return matrix4x42;
    }

    /**
     * Standard product, result[i][j] = sum over k of a[i][k]*b[k][j], with both operands only
     * read. Because points are column vectors, mul(translationMatrix(t), scaleMatrix(s)) maps p to
     * s*p + t, so the right-hand matrix acts first.
     */
    public static Matrix4x4 mul(Matrix4x4 matrix4x4, Matrix4x4 matrix4x42) {
        Matrix4x4 matrix4x43 = new Matrix4x4();
        for (int i = 0; i < 4; i++) {
            matrix4x43.m[i][0] = (matrix4x4.m[i][0] * matrix4x42.m[0][0]) + (matrix4x4.m[i][1] * matrix4x42.m[1][0]) + (matrix4x4.m[i][2] * matrix4x42.m[2][0]) + (matrix4x4.m[i][3] * matrix4x42.m[3][0]);
            matrix4x43.m[i][1] = (matrix4x4.m[i][0] * matrix4x42.m[0][1]) + (matrix4x4.m[i][1] * matrix4x42.m[1][1]) + (matrix4x4.m[i][2] * matrix4x42.m[2][1]) + (matrix4x4.m[i][3] * matrix4x42.m[3][1]);
            matrix4x43.m[i][2] = (matrix4x4.m[i][0] * matrix4x42.m[0][2]) + (matrix4x4.m[i][1] * matrix4x42.m[1][2]) + (matrix4x4.m[i][2] * matrix4x42.m[2][2]) + (matrix4x4.m[i][3] * matrix4x42.m[3][2]);
            matrix4x43.m[i][3] = (matrix4x4.m[i][0] * matrix4x42.m[0][3]) + (matrix4x4.m[i][1] * matrix4x42.m[1][3]) + (matrix4x4.m[i][2] * matrix4x42.m[2][3]) + (matrix4x4.m[i][3] * matrix4x42.m[3][3]);
        }
        return matrix4x43;
    }

    /**
     * Runs mulInplace on a new Point3D constructed from the argument, so the passed point object
     * is not the one written.
     */
    public static Point3D mul(Matrix4x4 matrix4x4, Point3D point3D) {
        Point3D point3D2 = new Point3D(point3D);
        mulInplace(matrix4x4, point3D2);
        return point3D2;
    }

    /**
     * Computes a*b and writes it into the rows of b, leaving a as it was. All sixteen sums are
     * held in locals before any store, because each row of b is read by every output entry;
     * storing early would mix new and old values, also when a and b are the same object.
     */
    public static void mulInplace(Matrix4x4 matrix4x4, Matrix4x4 matrix4x42) {
        double[] dArr = matrix4x4.m[0];
        double[] dArr2 = matrix4x4.m[1];
        double[] dArr3 = matrix4x4.m[2];
        double[] dArr4 = matrix4x4.m[3];
        double[] dArr5 = matrix4x42.m[0];
        double[] dArr6 = matrix4x42.m[1];
        double[] dArr7 = matrix4x42.m[2];
        double[] dArr8 = matrix4x42.m[3];
        double d = (dArr[0] * dArr5[0]) + (dArr[1] * dArr6[0]) + (dArr[2] * dArr7[0]) + (dArr[3] * dArr8[0]);
        double d2 = (dArr[0] * dArr5[1]) + (dArr[1] * dArr6[1]) + (dArr[2] * dArr7[1]) + (dArr[3] * dArr8[1]);
        double d3 = (dArr[0] * dArr5[2]) + (dArr[1] * dArr6[2]) + (dArr[2] * dArr7[2]) + (dArr[3] * dArr8[2]);
        double d4 = (dArr[0] * dArr5[3]) + (dArr[1] * dArr6[3]) + (dArr[2] * dArr7[3]) + (dArr[3] * dArr8[3]);
        double d5 = (dArr2[0] * dArr5[0]) + (dArr2[1] * dArr6[0]) + (dArr2[2] * dArr7[0]) + (dArr2[3] * dArr8[0]);
        double d6 = (dArr2[0] * dArr5[1]) + (dArr2[1] * dArr6[1]) + (dArr2[2] * dArr7[1]) + (dArr2[3] * dArr8[1]);
        double d7 = (dArr2[0] * dArr5[2]) + (dArr2[1] * dArr6[2]) + (dArr2[2] * dArr7[2]) + (dArr2[3] * dArr8[2]);
        double d8 = (dArr2[0] * dArr5[3]) + (dArr2[1] * dArr6[3]) + (dArr2[2] * dArr7[3]) + (dArr2[3] * dArr8[3]);
        double d9 = (dArr3[0] * dArr5[0]) + (dArr3[1] * dArr6[0]) + (dArr3[2] * dArr7[0]) + (dArr3[3] * dArr8[0]);
        double d10 = (dArr3[0] * dArr5[1]) + (dArr3[1] * dArr6[1]) + (dArr3[2] * dArr7[1]) + (dArr3[3] * dArr8[1]);
        double d11 = (dArr3[0] * dArr5[2]) + (dArr3[1] * dArr6[2]) + (dArr3[2] * dArr7[2]) + (dArr3[3] * dArr8[2]);
        double d12 = (dArr3[0] * dArr5[3]) + (dArr3[1] * dArr6[3]) + (dArr3[2] * dArr7[3]) + (dArr3[3] * dArr8[3]);
        double d13 = (dArr4[0] * dArr5[0]) + (dArr4[1] * dArr6[0]) + (dArr4[2] * dArr7[0]) + (dArr4[3] * dArr8[0]);
        double d14 = (dArr4[0] * dArr5[1]) + (dArr4[1] * dArr6[1]) + (dArr4[2] * dArr7[1]) + (dArr4[3] * dArr8[1]);
        double d15 = (dArr4[0] * dArr5[2]) + (dArr4[1] * dArr6[2]) + (dArr4[2] * dArr7[2]) + (dArr4[3] * dArr8[2]);
        double d16 = (dArr4[0] * dArr5[3]) + (dArr4[1] * dArr6[3]) + (dArr4[2] * dArr7[3]) + (dArr4[3] * dArr8[3]);
        dArr5[0] = d;
        dArr5[1] = d2;
        dArr5[2] = d3;
        dArr5[3] = d4;
        dArr6[0] = d5;
        dArr6[1] = d6;
        dArr6[2] = d7;
        dArr6[3] = d8;
        dArr7[0] = d9;
        dArr7[1] = d10;
        dArr7[2] = d11;
        dArr7[3] = d12;
        dArr8[0] = d13;
        dArr8[1] = d14;
        dArr8[2] = d15;
        dArr8[3] = d16;
    }

    /**
     * Computes x' = m00*x + m01*y + m02*z + m03 and likewise for y and z, treating w as 1; row 3
     * is never read, so there is no perspective division. All three results are computed before
     * set, since assigning x first would feed the new x into y and z. Example:
     * translationMatrix((1,2,3)) moves (0,0,0) to (1,2,3).
     */
    public static void mulInplace(Matrix4x4 matrix4x4, Point3D point3D) {
        double d = (point3D.x * matrix4x4.m[0][0]) + (point3D.y * matrix4x4.m[0][1]) + (point3D.z * matrix4x4.m[0][2]) + matrix4x4.m[0][3];
        double d2 = (point3D.x * matrix4x4.m[1][0]) + (point3D.y * matrix4x4.m[1][1]) + (point3D.z * matrix4x4.m[1][2]) + matrix4x4.m[1][3];
        double d3 = (point3D.x * matrix4x4.m[2][0]) + (point3D.y * matrix4x4.m[2][1]) + (point3D.z * matrix4x4.m[2][2]) + matrix4x4.m[2][3];
        point3D.set(d, d2, d3);
    }

    /**
     * Same as mul for two matrices: returns a new matrix and leaves both operands unchanged.
     */
    public static Matrix4x4 mul_m4_m4(Matrix4x4 m1, Matrix4x4 m2) {
        return mul(m1, m2);
    }

    /**
     * Same as mul for a matrix and a point.
     */
    public static Point3D mul_m4_v3(Matrix4x4 mat, Point3D vec) {
        return mul(mat, vec);
    }

    /**
     * Maps y' = cos*y + sin*z and z' = -sin*y + cos*z and leaves x alone; the angle is in radians
     * as StrictMath.cos expects. With d = pi/2, (0,1,0) goes to (0,0,-1).
     */
    public static Matrix4x4 rotationAboutX(double d) {
        Matrix4x4 unitMatrix = unitMatrix();
        double cos = StrictMath.cos(d);
        double sin = StrictMath.sin(d);
        unitMatrix.m[1][1] = cos;
        unitMatrix.m[2][2] = cos;
        unitMatrix.m[1][2] = sin;
        unitMatrix.m[2][1] = -sin;
        return unitMatrix;
    }

    /**
     * Maps x' = cos*x + sin*z and z' = -sin*x + cos*z and leaves y alone; with d = pi/2, (1,0,0)
     * goes to (0,0,-1).
     */
    public static Matrix4x4 rotationAboutY(double d) {
        Matrix4x4 unitMatrix = unitMatrix();
        double cos = StrictMath.cos(d);
        double sin = StrictMath.sin(d);
        unitMatrix.m[0][0] = cos;
        unitMatrix.m[2][2] = cos;
        unitMatrix.m[0][2] = sin;
        unitMatrix.m[2][0] = -sin;
        return unitMatrix;
    }

    /**
     * Maps x' = cos*x + sin*y and y' = -sin*x + cos*y and leaves z alone; with d = pi/2, (1,0,0)
     * goes to (0,-1,0).
     */
    public static Matrix4x4 rotationAboutZ(double d) {
        Matrix4x4 unitMatrix = unitMatrix();
        double cos = StrictMath.cos(d);
        double sin = StrictMath.sin(d);
        unitMatrix.m[0][0] = cos;
        unitMatrix.m[1][1] = cos;
        unitMatrix.m[0][1] = sin;
        unitMatrix.m[1][0] = -sin;
        return unitMatrix;
    }

    /**
     * Rodrigues' rotation by d radians about the axis in point3D, with zero translation and
     * m[3][3] = 1. The axis should have unit length, otherwise the upper 3x3 block is not a pure
     * rotation. For axis (0,0,1) it sets m[0][1] = -sin d, so it equals rotationAboutZ(-d); with d
     * = pi/2, (1,0,0) goes to (0,1,0).
     */
    public static Matrix4x4 rotationMatrix(Point3D point3D, double d) {
        Matrix4x4 matrix4x4 = new Matrix4x4();
        double cos = StrictMath.cos(d);
        double sin = StrictMath.sin(d);
        double d2 = 1.0d - cos;
        matrix4x4.m[0][0] = (StrictMath.pow(point3D.x, 2.0d) * d2) + cos;
        matrix4x4.m[0][1] = (d2 * point3D.x * point3D.y) - (point3D.z * sin);
        matrix4x4.m[0][2] = (d2 * point3D.x * point3D.z) + (point3D.y * sin);
        matrix4x4.m[0][3] = 0.0d;
        matrix4x4.m[1][0] = (d2 * point3D.x * point3D.y) + (point3D.z * sin);
        matrix4x4.m[1][1] = (StrictMath.pow(point3D.y, 2.0d) * d2) + cos;
        matrix4x4.m[1][2] = (d2 * point3D.y * point3D.z) - (point3D.x * sin);
        matrix4x4.m[1][3] = 0.0d;
        matrix4x4.m[2][0] = (d2 * point3D.x * point3D.z) - (point3D.y * sin);
        matrix4x4.m[2][1] = (point3D.x * sin) + (d2 * point3D.y * point3D.z);
        matrix4x4.m[2][2] = (d2 * StrictMath.pow(point3D.z, 2.0d)) + cos;
        matrix4x4.m[2][3] = 0.0d;
        matrix4x4.m[3][0] = 0.0d;
        matrix4x4.m[3][1] = 0.0d;
        matrix4x4.m[3][2] = 0.0d;
        matrix4x4.m[3][3] = 1.0d;
        return matrix4x4;
    }

    /**
     * Per-axis scale taken from scaleVector with no translation; every entry is written
     * explicitly.
     */
    public static Matrix4x4 scaleMatrix(Point3D scaleVector) {
        Matrix4x4 matrix = new Matrix4x4();
        matrix.m[0][0] = scaleVector.x;
        matrix.m[0][1] = 0.0d;
        matrix.m[0][2] = 0.0d;
        matrix.m[0][3] = 0.0d;
        matrix.m[1][0] = 0.0d;
        matrix.m[1][1] = scaleVector.y;
        matrix.m[1][2] = 0.0d;
        matrix.m[1][3] = 0.0d;
        matrix.m[2][0] = 0.0d;
        matrix.m[2][1] = 0.0d;
        matrix.m[2][2] = scaleVector.z;
        matrix.m[2][3] = 0.0d;
        matrix.m[3][0] = 0.0d;
        matrix.m[3][1] = 0.0d;
        matrix.m[3][2] = 0.0d;
        matrix.m[3][3] = 1.0d;
        return matrix;
    }

    /**
     * Multiplies all sixteen entries, row 3 included, into a new matrix; inverse uses it to divide
     * the adjugate by the determinant.
     */
    public static Matrix4x4 scaled(Matrix4x4 matrix4x4, double d) {
        Matrix4x4 matrix4x42 = new Matrix4x4();
        for (int i = 0; i < 4; i++) {
            matrix4x42.m[i][0] = matrix4x4.m[i][0] * d;
            matrix4x42.m[i][1] = matrix4x4.m[i][1] * d;
            matrix4x42.m[i][2] = matrix4x4.m[i][2] * d;
            matrix4x42.m[i][3] = matrix4x4.m[i][3] * d;
        }
        return matrix4x42;
    }

    /**
     * Copies element by element into the existing array, so the source array is not kept; it must
     * be at least 4x4.
     */
    private void setMatrix(double[][] dArr) {
        this.m[0][0] = dArr[0][0];
        this.m[0][1] = dArr[0][1];
        this.m[0][2] = dArr[0][2];
        this.m[0][3] = dArr[0][3];
        this.m[1][0] = dArr[1][0];
        this.m[1][1] = dArr[1][1];
        this.m[1][2] = dArr[1][2];
        this.m[1][3] = dArr[1][3];
        this.m[2][0] = dArr[2][0];
        this.m[2][1] = dArr[2][1];
        this.m[2][2] = dArr[2][2];
        this.m[2][3] = dArr[2][3];
        this.m[3][0] = dArr[3][0];
        this.m[3][1] = dArr[3][1];
        this.m[3][2] = dArr[3][2];
        this.m[3][3] = dArr[3][3];
    }

    /**
     * Identity with the offset in column 3, which mulInplace adds to x, y and z.
     */
    public static Matrix4x4 translationMatrix(Point3D point3D) {
        Matrix4x4 unitMatrix = unitMatrix();
        unitMatrix.m[0][3] = point3D.x;
        unitMatrix.m[1][3] = point3D.y;
        unitMatrix.m[2][3] = point3D.z;
        return unitMatrix;
    }

    /**
     * Sets all sixteen entries even though a new matrix already starts at zero.
     */
    public static Matrix4x4 unitMatrix() {
        Matrix4x4 matrix4x4 = new Matrix4x4();
        matrix4x4.m[0][0] = 1.0d;
        matrix4x4.m[0][1] = 0.0d;
        matrix4x4.m[0][2] = 0.0d;
        matrix4x4.m[0][3] = 0.0d;
        matrix4x4.m[1][0] = 0.0d;
        matrix4x4.m[1][1] = 1.0d;
        matrix4x4.m[1][2] = 0.0d;
        matrix4x4.m[1][3] = 0.0d;
        matrix4x4.m[2][0] = 0.0d;
        matrix4x4.m[2][1] = 0.0d;
        matrix4x4.m[2][2] = 1.0d;
        matrix4x4.m[2][3] = 0.0d;
        matrix4x4.m[3][0] = 0.0d;
        matrix4x4.m[3][1] = 0.0d;
        matrix4x4.m[3][2] = 0.0d;
        matrix4x4.m[3][3] = 1.0d;
        return matrix4x4;
    }

    /**
     * Cofactor expansion along row 0 with signs + - + -; each minor is passed as the remaining
     * three columns of rows 1 to 3.
     */
    public double determinant() {
        return (((m[0][0] * determinant3x3(m[1][1], m[2][1], m[3][1], m[1][2], m[2][2], m[3][2], m[1][3], m[2][3], m[3][3])) - (m[0][1] * determinant3x3(m[1][0], m[2][0], m[3][0], m[1][2], m[2][2], m[3][2], m[1][3], m[2][3], m[3][3]))) + (m[0][2] * determinant3x3(m[1][0], m[2][0], m[3][0], m[1][1], m[2][1], m[3][1], m[1][3], m[2][3], m[3][3]))) - (m[0][3] * determinant3x3(m[1][0], m[2][0], m[3][0], m[1][1], m[2][1], m[3][1], m[1][2], m[2][2], m[3][2]));
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix.
     */
    public double[][] get() {
        return this.m;
    }

    /**
     * Adjugate divided by the determinant. For diag(2,2,2,1): determinant 8, adjugate
     * diag(4,4,4,8), result diag(0.5,0.5,0.5,1). A determinant of 0 throws nothing: 1.0/0 is
     * infinite, so entries become infinite or NaN.
     */
    public Matrix4x4 inverse() {
        return scaled(adjointMatrix(), 1.0d / determinant());
    }

    /**
     * Row i, column i2; indices outside 0 to 3 throw ArrayIndexOutOfBoundsException.
     */
    public void setValue(int i, int i2, double d) {
        this.m[i][i2] = d;
    }

    @Override
    public String toString() {
        // Rows are separated by ";\n" and entries by ", ".
        StringBuilder sb = new StringBuilder("Matrix4x4(\n");
        sb.append(this.m[0][0]).append(", ").append(this.m[0][1]).append(", ").append(this.m[0][2]).append(", ").append(this.m[0][3]).append(";\n").append(this.m[1][0]).append(", ").append(this.m[1][1]).append(", ").append(this.m[1][2]).append(", ").append(this.m[1][3]).append(";\n").append(this.m[2][0]).append(", ").append(this.m[2][1]).append(", ").append(this.m[2][2]).append(", ").append(this.m[2][3]).append(";\n").append(this.m[3][0]).append(", ").append(this.m[3][1]).append(", ").append(this.m[3][2]).append(", ").append(this.m[3][3]).append(")");
        return sb.toString();
    }
}
