package lt.selmera.chart.chart3D.engine.vecmath;

public final class GeomMath {

    /**
     * 2^-52, about 2.2e-16. It is an absolute tolerance, so for magnitudes above about 1 it is
     * effectively an exact comparison.
     */
    private static final double macheps = 2.0d / StrictMath.pow(2.0d, 53.0d);
    public static double epsilon = 1.0E-3d;

    private GeomMath() {
    }

    /**
     * True when d2 lies within macheps of d on either side, ends included. A NaN in either
     * argument gives false.
     */
    public static boolean aboutEqual(double d, double d2) {
        return inRangeIncluded(d - macheps, macheps + d, d2);
    }

    /**
     * Clamps into 0..255. For example, 300 becomes 255 and -5 becomes 0.
     */
    public static int clampByte(int i) {
        return i < 0 ? 0 : 255 < i ? 255 : i;
    }

    /**
     * Only x and y are used. The four signed areas place each segment's endpoints on the sides of
     * the other segment. All tests are strict, so touching endpoints and collinear overlap give
     * false.
     */
    public static boolean doLinesIntersect2D(Vector3d vector3d, Vector3d vector3d2, Vector3d vector3d3, Vector3d vector3d4) {
        double d = ((vector3d.y - vector3d3.y) * (vector3d4.x - vector3d3.x)) - ((vector3d4.y - vector3d3.y) * (vector3d.x - vector3d3.x));
        double d2 = ((vector3d2.y - vector3d3.y) * (vector3d4.x - vector3d3.x)) - ((vector3d4.y - vector3d3.y) * (vector3d2.x - vector3d3.x));
        double d3 = ((vector3d3.y - vector3d.y) * (vector3d2.x - vector3d.x)) - ((vector3d2.y - vector3d.y) * (vector3d3.x - vector3d.x));
        double d4 = (((vector3d4.y - vector3d.y) * (vector3d2.x - vector3d.x)) - ((vector3d2.y - vector3d.y) * (vector3d4.x - vector3d.x)));
        return (((d < 0.0d && d2 > 0.0d) || (d > 0.0d && d2 < 0.0d)) && ((d3 < 0.0d && d4 > 0.0d) || (d3 > 0.0d && d4 < 0.0d)));
    }

    /**
     * Does NOT assume the first argument to be the smaller one. Simply tests for inclusion between two variables.
     */
    public static boolean inRangeIncluded(double d1, double d2, double d3) {
        return d1 <= d3 && d3 <= d2 || d2 <= d3 && d3 <= d1;
    }

    private static boolean isCCW2D(Vector3d p0, Vector3d p1, Vector3d p2) {
        return ((p1.y - p0.y) * (p2.x - p0.x)) > ((p1.y - p0.y) * (p2.x - p0.x));
    }

    /**
     * Positive when the third point is to the left of the directed line from the first to the
     * second, zero when collinear. For (0,0), (1,0), (0,1) the result is 1.
     */
    public static double lineEquation2D(Vector3d vector3d, Vector3d vector3d2, Vector3d vector3d3) {
        return ((vector3d2.x - vector3d.x) * (vector3d3.y - vector3d.y)) - ((vector3d2.y - vector3d.y) * (vector3d3.x - vector3d.x));
    }

    /**
     * Compares slopes, so a segment with zero length gives NaN and a false result.
     */
    public static boolean linesAreParallel2D(Vector3d vector3d, Vector3d vector3d2, Vector3d vector3d3, Vector3d vector3d4) {
        double s1 = (vector3d2.y - vector3d.y) / (vector3d2.x - vector3d.x);
        double s2 = (vector3d4.y - vector3d3.y) / (vector3d4.x - vector3d3.x);
        return (Double.isInfinite(s1) && Double.isInfinite(s2)) || aboutEqual(s1, s2);
    }

    /**
     * E.g. for a point in the plane: test = 0
     *
     * @param refPointOnPlane A point on the plane.
     * @param normal The orthogonal vector pointing outside of the plane. Must be normalized!
     * @param p A point in space.
     * @return A number indicating whether the point is a) inside the half-space given by refPointOnPlane and normal (normal is on
     * the + side! b) on the plane or c) outside the half-space, that is on the - side.
     */
    public static double planeEquation(Vector3d refPointOnPlane, Vector3d normal, Vector3d p) {
        // The result is n·p - n·ref. With a unit normal it is the signed distance, e.g. ref
        // (0,0,0), normal (0,0,1), p (2,3,5) gives 5.
        return normal.x * p.x + normal.y * p.y + normal.z * p.z + (-normal.x * refPointOnPlane.x - normal.y * refPointOnPlane.y - normal.z * refPointOnPlane.z);
    }

    /**
     * The first three arguments are the triangle corners and the last is the point tested.
     */
    public static boolean pointInTriangle2D(Vector3d vector3d, Vector3d vec2, Vector3d vec3, Vector3d vector3d4) {
        // ensure counter clock wise arrangement
        if (((vec3.x - vector3d.x) * (vec2.y - vector3d.y)) - ((vec3.y - vector3d.y) * (vec2.x - vector3d.x)) > 0.0d) {
            // The swap only rebinds the local parameters, and the caller's arguments stay in their
            // order.
            Vector3d temp = vec2;
            vec2 = vec3;
            vec3 = temp;
        }
        // Strict tests, so a point on an edge or corner, or any point of a degenerate triangle,
        // gives false.
        return ((vec2.x - vector3d.x) * (vector3d4.y - vector3d.y)) - ((vec2.y - vector3d.y) * (vector3d4.x - vector3d.x)) > 0.0d && ((vec3.x - vec2.x) * (vector3d4.y - vec2.y)) - ((vec3.y - vec2.y) * (vector3d4.x - vec2.x)) > 0.0d && ((vector3d.x - vec3.x) * (vector3d4.y - vec3.y)) - ((vector3d.y - vec3.y) * (vector3d4.x - vec3.x)) > 0.0d;
    }
}
