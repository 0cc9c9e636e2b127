package lt.selmera.math;

import lt.selmera.math.geom.Point2D;

/**
 * Natural Cubic Spline interpolation.
 *
 */
public class NaturalCubicSpline {

  private Point2D[] xy;

  /**
   * n is the number of segments, so x needs at least n+1 values and n must be at least 1. One
   * cubic is returned per segment.
   */
  Cubic[] calcNaturalCubic(int n, double[] x) {
    double[] gamma = new double[n + 1];
    double[] delta = new double[n + 1];
    double[] D = new double[n + 1];
    int i;
    /*
     * We solve the equation [2 1 ] [D1] [3(x1 - x0) ] |1 4 1 | |D2| |3(x2 - x0) | |1 4 1 | | . | = | . | |1 4 1| | . | |3(xn - xn-2)| [ 1 2] [Dn] [3(xn -
     * xn-1)]
     * 
     * by using row operations to convert the matrix to upper triangular and then back sustitution. The D[i] are the derivatives at the knots.
     */

    gamma[0] = 1.0f / 2.0f;
    for (i = 1; i < n; i++) {
      // Forward elimination of the tridiagonal system; for n=1, gamma[0]=0.5 and
      // gamma[1]=1/(2-0.5)=2/3.
      gamma[i] = 1 / (4 - gamma[i - 1]);
    }
    gamma[n] = 1 / (2 - gamma[n - 1]);

    delta[0] = 3 * (x[1] - x[0]) * gamma[0];
    for (i = 1; i < n; i++) {
      delta[i] = (3 * (x[i + 1] - x[i - 1]) - delta[i - 1]) * gamma[i];
    }
    delta[n] = (3 * (x[n] - x[n - 1]) - delta[n - 1]) * gamma[n];

    D[n] = delta[n];
    for (i = n - 1; i >= 0; i--) {
      D[i] = delta[i] - gamma[i] * D[i + 1];
    }

    /*
     * now compute the coefficients of the cubics
     */
    Cubic[] cubics = new Cubic[n];
    for (i = 0; i < n; i++) {
      cubics[i] = new Cubic(x[i], D[i], 3 * (x[i + 1] - x[i]) - 2 * D[i] - D[i + 1], 2 * (x[i] - x[i + 1]) + D[i] + D[i + 1]);
    }
    return cubics;
  }

  public Point2D[] getLines() {
    return xy;
  }

  public void setData(double[] x, double[] y, int numOfPts, int numOfPtViz) {

    int preLineNumOfPoints = numOfPtViz;

    // With fewer than two points, xy keeps its previous value.
    if (numOfPts >= 2) {
      // x and y are splined separately against the point index, so the curve is parametric and x
      // need not increase.
      Cubic xCubic[] = calcNaturalCubic(numOfPts - 1, x);
      Cubic yCubic[] = calcNaturalCubic(numOfPts - 1, y);

      // Segment ends are shared, so 3 points with 10 per segment give 2*10+1=21 points.
      xy = new Point2D[(numOfPts - 1) * preLineNumOfPoints + 1];
      int j = 1;
      xy[0] = new Point2D(xCubic[0].eval(0), yCubic[0].eval(0));
      for (int i = 0; i < xCubic.length; i++) {
        for (j = 1; j <= preLineNumOfPoints; j++) {
          xy[i * preLineNumOfPoints + j] = new Point2D(xCubic[i].eval((double) j / (double) preLineNumOfPoints), yCubic[i].eval((double) j
              / (double) preLineNumOfPoints));
        }
      }

    }

  }

}
