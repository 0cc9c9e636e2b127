/*
 * Estimates a value at (x, y) from scattered points by inverse-distance weighting.
 */
package lt.selmera.math;

/**
 * Inverse distance weighted interpolation over the given points.
 * 
 */
public class NeighbourInterpolator implements Interpolator2D {

  private Point[] points;
  
  public NeighbourInterpolator(Point[] points) {
    this.points = points;
  }
  
  @Override
  public double interpolateAt(double x, double y) {
    double squaredDistance, weightDivisor;
    double weightsSum = 0.0;
    double weightedValuesSum = 0.0;
    for (int i = points.length - 1; i >= 0; i--) {
      Point pp = points[i];
      double dx = pp.x - x; 
      double dy = pp.y - y;
      // An exact hit returns that point's value, which also avoids dividing by zero.
      if(dx == 0 && dy == 0) return pp.z;
      squaredDistance = dx*dx + dy*dy;
      // Example: z=2 at distance 1 and z=5 at distance 2 give (2+5/16)/(1+1/16) = 37/17, about
      // 2.18.
      weightDivisor = squaredDistance*squaredDistance; // distance to the fourth power
      weightsSum += 1 / weightDivisor;
      weightedValuesSum += (pp.z / weightDivisor);
    }
    return weightedValuesSum / weightsSum;
  }

}
