/*
 * Computes np-chart values from rows that each hold one defect count, using a sample size fixed at
 * construction. Every public method validates the rows first, then derives the average defect
 * count (and from it the average fraction defective) to produce a constant center line or 3-sigma
 * limits, or takes column 0 as the plotted line. Each result comes either as a returned model or
 * written into a caller-supplied output model that is cleared first.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class NPValuesCalculator extends ControlValuesCalculator {

	/**
	 * Kept as a double so the average-p division is floating-point; set only by the constructor,
	 * which rejects zero or negative sizes.
	 */
	private double mSampleSize = 0;

	public NPValuesCalculator(int sampleSize) throws DataFormatException {
		if (sampleSize > 0) {
			this.mSampleSize = sampleSize;
		} else {
			throw new DataFormatException("Samples size has to be positive greater than zero number");
		}
	}

	/**
	 * Averages defect counts over all points; counts 2, 4, 3 give 9 / 3 = 3.
	 */
	private double getAvgNP(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		int n = dataModel.getPointCount();

		double defectsCount = 0;

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			defectsCount += getColumn(0, samples);
		}

		return defectsCount / n;
	}

	/**
	 * Turns the average count into an average fraction: average 3 with sample size 50 gives 0.06.
	 */
	private double getAvgP(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		double npAvg = getAvgNP(dataModel);
		return npAvg / mSampleSize;
	}

	@Override
	public ChartDataModel getCenter(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		double npAvg = getAvgNP(dataModel);

		return fillConstant(npAvg, dataModel);
	}

	@Override
	public void getCenter(ChartDataModel data, ChartDataModel output) throws DataFormatException {

		validateDataModel(data);

		double npAvg = getAvgNP(data);

		output.removeAll();
		fillConstant(npAvg, data, output);
	}

	@Override
	public ChartDataModel getChartLine(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		return fillColumn(dataModel, 0);
	}

	@Override
	public void getChartLine(ChartDataModel data, ChartDataModel output) throws DataFormatException {

		validateDataModel(data);

		output.removeAll();
		fillColumn(data, output, 0);
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		double npAvg = getAvgNP(dataModel);
		double pAvg = getAvgP(dataModel);
		// Subtracts three standard deviations sqrt(np(1-p)); with np = 3 and p = 0.06 this is 3 -
		// 3*1.679 ≈ -2.04, clamped to 0 below because validation keeps defect counts non-negative.
		double lcl = npAvg - Math.sqrt(npAvg * (1 - pAvg)) * 3;
		if (lcl < 0) {
			lcl = 0;
		}

		return fillConstant(lcl, dataModel);
	}

	@Override
	public void getLCL(ChartDataModel data, ChartDataModel output) throws DataFormatException {

		validateDataModel(data);

		double npAvg = getAvgNP(data);
		double pAvg = getAvgP(data);
		double lcl = npAvg - Math.sqrt(npAvg * (1 - pAvg)) * 3;
		if (lcl < 0) {
			lcl = 0;
		}

		output.removeAll();
		fillConstant(lcl, data, output);
	}

	@Override
	public ChartDataModel getUCL(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		double npAvg = getAvgNP(dataModel);
		double pAvg = getAvgP(dataModel);
		// Same spread as the lower limit, but added and not clamped; np = 3, p = 0.06 gives about
		// 8.04.
		double ucl = npAvg + Math.sqrt(npAvg * (1 - pAvg)) * 3;

		return fillConstant(ucl, dataModel);
	}

	@Override
	public void getUCL(ChartDataModel data, ChartDataModel output) throws DataFormatException {

		validateDataModel(data);

		double npAvg = getAvgNP(data);
		double pAvg = getAvgP(data);
		double ucl = npAvg + Math.sqrt(npAvg * (1 - pAvg)) * 3;

		output.removeAll();
		fillConstant(ucl, data, output);
	}

	/**
	 * Rejects a row whose value list is not exactly one column, whose value is empty, or whose
	 * defect count is negative; for a row with the wrong column count, an empty first value
	 * produces the empty-values message rather than the column-count one.
	 */
	@Override
	protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel("np-chart ", dataModel, 1, 1, 1, null);

		int n = dataModel.getPointCount();

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			if (samples.size() == 1) {
				if (!isEmpty(samples.get(0))) {
					double defects = getDouble(samples.get(0));
					if (defects < 0) {
						throw new DataFormatException("Defects count has to be positive number");
					}
				} else {
					throw new DataFormatException("np-chart data should not contain empty values");
				}
			} else {
				if (isEmpty(samples.get(0))) {
					throw new DataFormatException("np-chart data should not contain empty values");
				} else {
					throw new DataFormatException("np-chart data row should contain 1 column (defects)");
				}
			}
		}

	}
}
