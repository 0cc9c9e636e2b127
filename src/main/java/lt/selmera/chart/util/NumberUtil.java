package lt.selmera.chart.util;

/**
 * A class for number utility methods.
 */

public final class NumberUtil {

    /**
     * This class cannot be instantiated.
     */

    private NumberUtil() {
    }

    /**
     * Zero marks the step as not yet computed, since the computed step is always positive.
     */
    private static double smallestDoubleStep = 0d;

    /**
     * Returns the smallest possible double step as computed for this
     * combination of JVM and OS. The value is computed once and cached.
     *
     * @return the smallest double step wrt. JVM (not ridiculously small value)
     */

    public static double getSmallestDoubleStep() {
        if (0d == smallestDoubleStep) {
            double eps = 1.0d;
            // Halve until adding eps to 1.0 no longer changes it under DoubleComparator. The last
            // eps that still did is twice the final one.
            do
                eps *= 0.5d;
            while (DoubleComparator.equals(eps + 1.0d, 1.0d) == false);
            smallestDoubleStep = 2d * eps;
        }
        return smallestDoubleStep;
    }

    /**
     * Returns 10 * getSmallestDoubleStep().
     *
     * @return a smallest zoom step wrt. JVM (less ridiculously small value)
     */

    public static double getSmallestZoomStep() {
        // Ten times the double step, so zoom increments stay clearly above rounding noise.
        return (10d * getSmallestDoubleStep());
    }
}
