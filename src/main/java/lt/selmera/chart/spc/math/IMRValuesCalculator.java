package lt.selmera.chart.spc.math;

import java.util.Arrays;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Superclass for calculators that use the Individuals and Moving Range origin
 * (Individuals X, Moving Range, and Process Sigma calculations).
 */
public abstract class IMRValuesCalculator extends ControlValuesCalculator {
	
	// If specified, these limits will be used instead of average/sigma calculated
	// from the model
	protected Double histLcl = null;
	protected Double histUcl = null;

	protected IMRValuesCalculator() {
		this(null, null);
	}

	protected IMRValuesCalculator(Double histLcl, Double histUcl) {
		this.histLcl = histLcl;
		this.histUcl = histUcl;
	}

	/**
	 * Takes only the first value of each point. That value must be a Number, otherwise the cast
	 * fails.
	 */
	protected List<Object> getData(ChartDataModel data) {
		final int m = data.getPointCount();
		Object x[] = new Object[m];
		for (int i = 0; i < m; i++) {
			List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
			x[i] = ((Number)vec.get(0)).doubleValue();
		}
		return Arrays.asList(x);
	}

	/**
	 * Absolute difference between the first values of points i and i - 1. For example, 5 then 8
	 * gives 3. i = 0 is rejected because it has no predecessor.
	 */
	protected double getMovingRange(ChartDataModel data, int i)
	throws DataFormatException {
		int m = data.getPointCount();
		if (i < 1 || i > m) {
			throw new DataFormatException(" j must be 1..m");
		}
		List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
		double x_i = ((Number)vec.get(0)).doubleValue();
		vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i - 1);
		double x_j = ((Number)vec.get(0)).doubleValue();
		return Math.abs(x_i - x_j);
	}

	/**
	 * <code>isNormalDistribution</code> method assumes the data distribution
	 * is normal and always returns <code>true</code>.
	 * 
	 * @param data
	 *            a <code>ChartDataModel</code> value
	 * @return a <code>boolean</code> value
	 */
	protected boolean isNormalDistribution(ChartDataModel data) {
		return true;
	}

	/**
	 * Mean of the m - 1 consecutive ranges. For example, 5, 8, 6 give (3 + 2) / 2 = 2.5.
	 */
	protected double movingRange(ChartDataModel data)
	throws DataFormatException {
		int m = data.getPointCount();
		if (m <= 1) {
			throw new DataFormatException("Moving range can not be calculated"
					+ " from 1 or less samples");
		}
		double summ = 0;
		for (int i = 1; i < m; i++) {
			summ += getMovingRange(data, i);
		}
		summ /= (m - 1);
		return summ;
	}

	protected double processSigma(ChartDataModel data)
	throws DataFormatException {
		// Consecutive pairs form the ranges, hence d2 for subgroup size 2. movingRange is virtual,
		// so a subclass override also changes sigma.
		return movingRange(data) / getd2(2);
	}



}
