/*
 * Holds a zoom window inside the unit interval as a minimum plus an extent, with the maximum
 * computed as their sum. Each setter clamps its input so the window stays within [0, 1]. A shift
 * event is fired when the position moves and a change event when the width changes. setRange also
 * turns down windows narrower than the smallest zoom step and records this in isMoreZoomAvailable.
 */
package lt.selmera.chart.mapper;

import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.NumberUtil;

public class SimpleAxisMapperRange extends AbstractAxisMapperRange {
	
	private static final long serialVersionUID = 7488479280452809799L;
	
	/**
	 * Set to false by setRange when a requested window is too narrow to apply, and back to true on
	 * the next range that is accepted.
	 */
	private boolean isMoreZoomAvailable = true;

	private double minimum = 0;
	private double extent = 1;
	
	@Override
	public Double getMaximum() {
		return minimum + extent;
	}

	@Override
	public Double getMinimum() {
		return minimum;
	}

	@Override
	public boolean isMoreZoomAvailable() {
		return isMoreZoomAvailable;
	}

	public void setExtent(double zoomExtent) {	
		if (zoomExtent < NumberUtil.getSmallestDoubleStep()) {
			zoomExtent = NumberUtil.getSmallestDoubleStep();
		}
		
		// Trims the extent so the window ends at 1; with minimum 0.7, a request of 0.5 becomes
		// 0.3.
		if ((minimum + zoomExtent) > 1.0) {
			zoomExtent = 1.0 - minimum;
		}
		
		boolean extentChanged = !DoubleComparator.equals(extent, zoomExtent);
		extent = zoomExtent;
		
		if (extentChanged) {
			fireRangeChanged();
		}
		
	}

	public void setMinimum(double minVal) {		
		if (minVal < 0) {
			minVal = 0;
		}
		
		// Moves the window back so it ends at or before 1; with extent 0.4, a minimum of 0.8
		// becomes 0.6. The shift event fires even when the minimum did not change.
		minimum = (minVal + extent > 1.0) ? (1.0 - extent) : minVal;
		
		fireRangeShifted();
	}
	
	@Override
	public void setRange(double min, double max) {
		if (Double.isNaN(min) || Double.isInfinite(min) || Double.isNaN(max) || Double.isInfinite(max)) {
			throw new IllegalArgumentException("Range values can't be infinite or NaN.");
		}
		
		if (max == Double.MAX_VALUE || min == -Double.MAX_VALUE) {
			throw new IllegalStateException("Invalid range minimum or maximum. "
					+ "Range must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
		}
		
		if (min < 0) {
			min = 0;
		}
		
		if (min > 1) {
			min = 1;
		}
		
		if (max > 1) {
			max = 1;
		}
		
		if (max < min) {
			max = min;
		}
		
		double ext = max - min;
		
		// A zero-width window is widened by one smallest step: to the left when that stays above
		// zero, otherwise to the right of min.
		if (ext == 0)/* data range is single value */ {
			double smallestStep = NumberUtil.getSmallestDoubleStep();
			double leftTick = max - smallestStep;
			
			if (leftTick > 0) {
				min = leftTick;
			} else {
				max = min + smallestStep;
			}
			
			ext = max - min;
		}

		// The shift event is sent only for a move that keeps the width; a resize sends just the
		// change event.
		boolean extentEqual = DoubleComparator.equals(this.extent, ext);
		boolean minimumChanged = !DoubleComparator.equals(this.minimum, min)
				&& extentEqual;
		
		// Below the smallest zoom step, the current window stays as it was and no event fires.
		if (ext >= NumberUtil.getSmallestZoomStep()) {
			this.minimum = min;
			this.extent = ext;
			
			if (minimumChanged) {
				fireRangeShifted();
			}
			
			if (!extentEqual) {
				fireRangeChanged();
			}
			
		  isMoreZoomAvailable = true;
		} else {
			isMoreZoomAvailable = false;
		}		
	}
	
	public String toString() {
		return "AxisMapperRange[" + getMinimum() + ", " + getMaximum() + "]";
	}
}
