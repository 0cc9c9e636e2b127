/*
 * In-place radix-2 transform of a complex array held as real parts in x and imaginary parts in y,
 * with no 1/n scaling; sign sets the exponent sign of the twiddle factors. The length must be a
 * power of two, since n=3 reaches index 3 in the first butterfly pass.
 */
package lt.selmera.math;

// Fast Fourier Transform
public class Fourier {
  public static void fft(double[] x, double[] y, double sign) {
    final double PI = 3.14159265358979323846;
    int n = x.length, m;
    for (int i = 0, j = 0; i < n; i++) {
      if (j > i) {
        double temp = x[i];
        x[i] = x[j];
        x[j] = temp;
        temp = y[i];
        y[i] = y[j];
        y[j] = temp;
      }
      // Advances j to the bit-reversed successor of i, so the swaps above order entries by
      // reversed index bits.
      m = n / 2;
      while (m >= 1 && j + 1 > m) {
        j -= m;
        m /= 2;
      }
      j += m;
    }
    for (m = 1; m < n; m *= 2) {
      double theta = sign * PI / (double) m;
      double tr = StrictMath.sin(0.5 * theta);
      // wp1 equals cos θ - 1 and wp2 equals sin θ; the updates below rotate w by θ without calling
      // sin or cos at each step.
      double wp1 = -2.0 * tr * tr;
      double wp2 = StrictMath.sin(theta);
      double w1 = 1.0;
      double w2 = 0.0;
      for (int i = 0; i < m; i++) {
        for (int j = i; j < n; j += 2 * m) {
          int k = j + m;
          double tmp1 = w1 * x[k] - w2 * y[k];
          double tmp2 = w2 * x[k] + w1 * y[k];
          x[k] = x[j] - tmp1;
          y[k] = y[j] - tmp2;
          x[j] += tmp1;
          y[j] += tmp2;
        }
        double wm1 = w1;
        w1 = wm1 * wp1 - w2 * wp2 + w1;
        w2 = w2 * wp1 + wm1 * wp2 + w2;
      }
    }
  }
}
