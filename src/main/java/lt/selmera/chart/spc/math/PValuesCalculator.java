/*
 * Computes p-chart values from rows holding a sample count in column 0 and a defect count in
 * column 1. The pooled fraction defective across all rows is the center line, and the plotted line
 * is each row's own defects divided by its samples. The 3-sigma limits are computed per row
 * because they depend on that row's sample count, so they can step from point to point instead of
 * staying constant. Every public method validates first, and the two-argument forms clear the
 * supplied output model before adding KEY/VALUE points.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class PValuesCalculator extends ControlValuesCalculator {

	/**
	 * Works in two passes: the first totals samples across all rows, the second adds each row's
	 * defects divided by that total, which equals total defects over total samples; rows (100, 5)
	 * and (200, 8) give 5/300 + 8/300 ≈ 0.0433.
	 */
	protected double getAvgP(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		int n = dataModel.getPointCount();

		double defectsCount = 0;
		double samplesCount = 0;

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			Object samplesColumn = samples.get(0);
			samplesCount += ((Number) samplesColumn).doubleValue();
		}

		double p = 0;

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			Object defectsColumn = samples.get(1);
			p += ((Number) defectsColumn).doubleValue() / samplesCount;
		}

		return p;
	}

	@Override
	public ChartDataModel getCenter(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		double pAvg = getAvgP(dataModel);

		return fillConstant(pAvg, dataModel);

	}

	@Override
	public void getCenter(ChartDataModel data, ChartDataModel output) throws DataFormatException {

		validateDataModel(data);

		double pAvg = getAvgP(data);

		output.removeAll();
		fillConstant(pAvg, data, output);

	}

	/**
	 * Each point keeps the row's KEY and plots defects / samples, so rows (100, 5) and (200, 8)
	 * plot 0.05 and 0.04.
	 */
	@Override
	public ChartDataModel getChartLine(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		ChartDataModel result = new ChartDataModel();

		int n = dataModel.getPointCount();

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			Object samplesColumn = samples.get(0);
			Object defectsColumn = samples.get(1);
			double defects = ((Number) defectsColumn).doubleValue();
			double samplesCount = ((Number) samplesColumn).doubleValue();
			double p = defects / samplesCount;
			result.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { dataModel.getValueAt(DataColumnType.KEY, i), p });
		}

		return result;
	}

	@Override
	public void getChartLine(ChartDataModel dataModel, ChartDataModel output) throws DataFormatException {

		validateDataModel(dataModel);

		output.removeAll();

		int n = dataModel.getPointCount();

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			Object samplesColumn = samples.get(0);
			Object defectsColumn = samples.get(1);
			double defects = ((Number) defectsColumn).doubleValue();
			double samplesCount = ((Number) samplesColumn).doubleValue();
			double p = defects / samplesCount;
			output.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { dataModel.getValueAt(DataColumnType.KEY, i), p });
		}
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		ChartDataModel result = new ChartDataModel();

		double pAvg = getAvgP(dataModel);
		int n = dataModel.getPointCount();

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			Object samplesColumn = samples.get(0);
			double samplesCount = ((Number) samplesColumn).doubleValue();
			// The standard error shrinks as the row's sample count grows: with pAvg ≈ 0.0433 and
			// 100 samples it is sqrt(0.0433*0.9567/100) ≈ 0.0204, so 0.0433 - 0.061 is negative
			// and Math.max clamps the limit to 0.
			double value = Math.max(0, pAvg - Math.sqrt((pAvg * (1 - pAvg)) / samplesCount) * 3);

			result.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { dataModel.getValueAt(DataColumnType.KEY, i), value });
		}

		return result;
	}

	@Override
	public void getLCL(ChartDataModel data, ChartDataModel output) throws DataFormatException {

		validateDataModel(data);

		double pAvg = getAvgP(data);

		// Cleared before the loop so only the freshly computed limits remain; pAvg is computed
		// once above and shared by every row.
		output.removeAll();

		int n = data.getPointCount();

		for (int i = 0; i < n; i++) {
			List<Object> samples = data.getValueAt(DataColumnType.VALUE, i);
			Object samplesColumn = samples.get(0);
			double samplesCount = ((Number) samplesColumn).doubleValue();
			// Same per-row formula as the returning variant above.
			double value = Math.max(0, pAvg - Math.sqrt((pAvg * (1 - pAvg)) / samplesCount) * 3);

			output.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { data.getValueAt(DataColumnType.KEY, i), value });
		}
	}

	@Override
	public ChartDataModel getUCL(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel(dataModel);

		ChartDataModel result = new ChartDataModel();

		double pAvg = getAvgP(dataModel);
		int n = dataModel.getPointCount();

		for (int i = 0; i < n; i++) {
			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);
			Object samplesColumn = samples.get(0);
			double samplesCount = ((Number) samplesColumn).doubleValue();
			// Mirrors the lower limit without clamping; the 100-sample row gets about 0.0433 +
			// 0.061 ≈ 0.104, while the 200-sample row gets the narrower 0.0865.
			double ucl = pAvg + Math.sqrt((pAvg * (1 - pAvg)) / samplesCount) * 3;

			result.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { dataModel.getValueAt(DataColumnType.KEY, i), ucl });
		}

		return result;
	}

	@Override
	public void getUCL(ChartDataModel data, ChartDataModel output) throws DataFormatException {

		validateDataModel(data);

		double pAvg = getAvgP(data);

		output.removeAll();

		int n = data.getPointCount();

		for (int i = 0; i < n; i++) {
			List<Object> samples = data.getValueAt(DataColumnType.VALUE, i);
			Object samplesColumn = samples.get(0);
			double samplesCount = ((Number) samplesColumn).doubleValue();
			double ucl = pAvg + Math.sqrt((pAvg * (1 - pAvg)) / samplesCount) * 3;

			output.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE },
					new Object[] { data.getValueAt(DataColumnType.KEY, i), ucl });
		}
	}

	/**
	 * Requires both values in every row to be present, a sample count above 0.0001, and no more
	 * defects than samples; every public method and getAvgP call this before casting columns to
	 * Number or dividing by a sample count.
	 */
	@Override
	protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {

		validateDataModel("p-chart ", dataModel, 2, 2, 1, null);

		int n = dataModel.getPointCount();

		for (int i = 0; i < n; i++) {

			List<Object> samples = dataModel.getValueAt(DataColumnType.VALUE, i);

			if (!isEmpty(samples.get(0)) && !isEmpty(samples.get(1))) {

				double nSamples = getDouble(samples.get(0));
				double nDefects = getDouble(samples.get(1));

				if (nSamples <= 0.0001) {
					throw new DataFormatException("Samples count has to be positive greater than zero number");
				}
				if (nDefects > nSamples) {
					throw new DataFormatException("There can not be more defects than samples");
				}
			} else {
				throw new DataFormatException("p-chart data should not contain empty values");
			}
		}
	}
}
