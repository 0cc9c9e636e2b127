/*
 * Declares interpolation at a 2-D position, with PointSet as a growable list of Points and Point
 * as an immutable x, y, z triple.
 */
package lt.selmera.math;

import java.io.Serializable;

public interface Interpolator2D {
  double interpolateAt(double xp, double yp);

  public static class PointSet {
    private Point[] points;
    private int nPoints;

    public PointSet() {
      this.points = new Point[0];
      this.nPoints = 0;
    }

    /**
     * Keeps the given array itself until addPoint outgrows it.
     */
    public PointSet(Point[] points) {
      this.points = points;
      this.nPoints = points.length;
    }

    /**
     * Copies into an array of newSize, truncating or leaving null slots past the old length.
     */
    protected static Point[] realloc(Point[] points, int newSize) {
      Point[] newPoints = new Point[newSize];
      System.arraycopy(points, 0, newPoints, 0, Math.min(newSize, points.length));
      return newPoints;
    }

    public void addPoint(Point point) {
      // Grows by 50 slots when full.
      if (this.points.length == this.nPoints)
        this.points = realloc(this.points, this.nPoints + 50);
      this.points[this.nPoints++] = point;
    }

    /**
     * Returns a trimmed copy, so callers never see the spare null slots.
     */
    public Point[] getPoints() {
      return realloc(this.points, this.nPoints);
    }
  }

  public static class Point implements Serializable {
    private static final long serialVersionUID = 5317822712879184005L;
    public final double x, y, z;

    public Point(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }

    @Override
    public String toString() {
      return "(" + this.x + ", " + this.y + ")";
    }

  }
}
