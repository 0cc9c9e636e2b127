/*
 * Holds six summary statistics of a data set. Anyone can read them, but only subclasses or classes
 * in this package can write them, through the protected setters.
 */
package lt.selmera.math;

/**
 * The class for holding results of statistical calculations.
 * 
 */

public class StatResults {

  private Double max;
  private Double min;
  private Double mean;
  private Double stdev;
  private Double variance;
  private Double median;

  /**
   * Each statistic starts as NaN, so one that is never computed reads as NaN rather than null.
   */
  public StatResults() {
    max = Double.NaN;
    min = Double.NaN;
    mean = Double.NaN;
    stdev = Double.NaN;
    variance = Double.NaN;
    median = Double.NaN;
  }

  public Double getMax() {
    return max;
  }

  public Double getMean() {
    return mean;
  }

  public Double getMedian() {
    return median;
  }

  public Double getMin() {
    return min;
  }

  public Double getStdev() {
    return stdev;
  }

  public Double getVariance() {
    return variance;
  }

  /**
   * The setters take a boxed Double, so a caller may also store null in place of the NaN default.
   */
  protected void setMax(Double max) {
    this.max = max;
  }

  protected void setMean(Double mean) {
    this.mean = mean;
  }

  protected void setMedian(Double median) {
    this.median = median;
  }

  protected void setMin(Double min) {
    this.min = min;
  }

  protected void setStdev(Double stdev) {
    this.stdev = stdev;
  }

  protected void setVariance(Double variance) {
    this.variance = variance;
  }


}
