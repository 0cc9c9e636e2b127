/*
 * Builds histogram data: equal-width bins over the numeric values, a count per bin, and an output
 * model with one row per bin. It also computes the mean, the standard deviation and normal curve
 * samples for an overlay. Bin membership is decided on values floored to hundredths, with the
 * first and last bins stretched to open ends so every value lands in a bin. Validation requires at
 * least two non-empty values across all points.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

/**
 * Helper class for creating histogram data model.
 */
public class HistogramValuesCalculator extends ValuesCalculator {

	/**
	 * Returns count of values in histogram.
	 */
	public int getCount(ChartDataModel histogram) {
		int r = 0;
		int m = histogram.getPointCount();
		for (int i = 0; i < m; i++) {
			List<Object> vec = (List<Object>) histogram.getValueAt(DataColumnType.VALUE, i);
			for (int j = 0; j < vec.size(); j++) {

				// Counts each non-empty value in every row, so rows [1, 2] and [3] give 3.
				if (!isEmpty(vec.get(j))) {
					r++;
				}
			}
		}
		return r;
	}

	public ChartDataInfo getDataModel(ChartDataModel data,
			List<BinCenter> bins, int count, ChartDataModel output)
	throws DataFormatException {
		validateDataModel(data);
		List<Double> dataValues = new ArrayList<Double>();
		final int m = data.getPointCount();
		for (int i = 0; i < m; i++) {
			for (Object val : (List<Object>) data.getValueAt(DataColumnType.VALUE, i)) {
				Double dval = getDouble(val);
				if (dval != null) {
					dataValues.add(dval);
				}
			}
		}
		double max = Collections.max(dataValues);
		double min = Collections.min(dataValues);
		// Widens a zero-width range so the bins have non-zero width: if all values are 5, the bins
		// span -5 to 15.
		if (DoubleComparator.equals(min, max)) {
			min -= 10;
			max += 10;
		}
		// New bins are appended after any already in the list, so the later steps index them from
		// base.
		final int base = bins.size();
		for (int i = 0; i < count; i++) {
			final float stepLength = ((float) (max - min) / count);
			// bin
			double start = min + stepLength * i;
			double finish = min + stepLength * (i + 1);
			BinCenter center = new BinCenter();
			center.setFrom(start);
			center.setTo(finish);
			// Bounds are kept in hundredths: with min 0, max 8 and count 4 the step is 2 and bin 1
			// spans 200 to 400, so 3.999 (399) falls in it.
			center.iFrom = (long) Math.floor(start * 100); // 10^-2
			center.iTo = (long) Math.floor(finish * 100); // 10^-2
			// Fix to allow full coverage of the range. This way a single data point will
			// be placed in the first bar. Otherwise, the end bar covers some range, but
			// the data value will not belong to either bars (e.g. if 'to' is exclusive)
			if (i == 0) {
				center.iFrom = Long.MIN_VALUE;
			}
			if (i == count - 1) {
				center.iTo = Long.MAX_VALUE;
			}
			center.key = (start + finish) / 2;
			center.setCenter(center.key);

			bins.add(center);
		}
		// count values falling into each bin
		for (int i = 0; i < count; i++) {

			BinCenter center = bins.get(base + i);
			for (Double val : dataValues) {
				long ival = (long) Math.floor(val * 100); // 10^-2
				boolean isModel = false;
				// The last bin includes its upper bound and the others exclude it, so a value on a
				// shared edge is counted once.
				if (i == count - 1) {
					isModel = ival >= center.iFrom && ival <= center.iTo;
				} else {
					isModel = ival >= center.iFrom && ival < center.iTo;
				}
				if (isModel) {
					center.count++;
				}
			}
		}

		// create output model
		DataColumnType types[] = { DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.EXTRA3 };
		for (int i = 0; i < count; i++) {
			BinCenter center = bins.get(base + i);
			// One row per bin: the center as key, the count as value, and the bin object itself in
			// EXTRA3.
			output.add(types, new Object[] { center.key, center.count, center });
		}

		ChartDataInfo info = new ChartDataInfo();
		info.setDataCount(dataValues.size());
		// One step: the centre distance over (count - 1). For example, 4 bins over 0..8 have
		// centers 1 and 7, giving 2.
		if (count > 1) {
			info.setBinWidth((bins.get(bins.size() - 1).getCenter() - bins.get(base).getCenter()) / (count - 1));
		} else {
			info.setBinWidth(max - min);
		}
		// Area is the number of values times the bin width, divided by the bin count: 10 values,
		// width 2 and 4 bins give 5.
		info.setArea((dataValues.size()*info.getBinWidth())/count);

		return info;
	}

	/**
	 * Returns average value.
	 */
	public double getMean(ChartDataModel data) throws DataFormatException {
		validateDataModel(data);
		double r = 0;
		int m = data.getPointCount();
		for (int i = 0; i < m; i++) {
			double sum = 0.0;
			int count = 0;
			for (Object val : (List<Object>) data.getValueAt(DataColumnType.VALUE, i)) {
				Double dval = getDouble(val);
				if (dval != null) {
					sum += dval;
					count++;
				}
			}
			if (count != 0) {
				r += sum / count;
			} else {
				// A point without numeric values is left out of the divisor: rows [2, 4], [] and
				// [9] give (3 + 9) / 2 = 6.
				m--;
			}
		}
		return r / m;
	}

	public void getNormalDistributionModel(double min, double max, double step,
			double mean, double sigma, double coef, ChartDataModel model) {

		// Steps from min up to max inclusive, and step must be positive for the loop to end. A
		// zero sigma is replaced by 1, and coef scales each density value.
		for (double x = min; x <= max; x = x + step) {
			double pdf = Statistics.normal(x, mean, sigma != 0 ? sigma : 1)
			* coef;
			model.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] {
					Double.valueOf(x), Double.valueOf(pdf) });
		}
	}

	public double getStdDev(ChartDataModel data) throws DataFormatException {
		validateDataModel(data);
		double sum = 0;

		int count = getCount(data);
		int m = data.getPointCount();

		double mean = getMean(data);
		for (int i = 0; i < m; i++) {
			for (Object val : (List<Object>) data.getValueAt(DataColumnType.VALUE, i)) {
				Double value = getDouble(val);
				if (value != null) {
					// Sums squared deviations from getMean, which is the mean of the point means,
					// each divided by count - 1 with count taken from getCount.
					sum += (value - mean) * (value - mean) / (count - 1);
				}
			}
		}
		return (double) Math.sqrt(sum);
	}

	@Override
	protected void validateDataModel(ChartDataModel data)
	throws DataFormatException {
		if (data == null || data.getPointCount() == 0) {
			throw new DataFormatException("data model can not be empty");
		}

		int dataCount = getCount(data);

		if (dataCount <= 1) {
			throw new DataFormatException(
					"Histogram data should contain at least 2 data values");
		}

	}

}
