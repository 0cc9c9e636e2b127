/*
 * Computes moving range chart data: the line holds the absolute difference between each value and
 * the one before, and the center is the mean of those ranges. The limits are the center plus or
 * minus three times getd3(2) times process sigma, with the lower limit floored at zero. When both
 * historical limits are given, the center comes from them instead of the data. Each method pair
 * either returns a new model or clears and refills one passed in, after validation.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Helper class for creating moving range chart data.
 */
public class MovingRangeValuesCalculator extends IMRValuesCalculator {
	
	public MovingRangeValuesCalculator() {
		// With no historical limits, the ranges come from the data.
		this(null, null);
	}

	public MovingRangeValuesCalculator(Double histLcl, Double histUcl) {
		super(histLcl, histUcl);
	}
    
    /**
     * Returns center line for moving range chart.
     */
    @Override
    public ChartDataModel getCenter(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        // For values 1, 3 and 2 the ranges are 2 and 1, so the center is 1.5.
        return fillConstant(Double.valueOf(movingRange(data)), data);
    }

    @Override
    public void getCenter(ChartDataModel data, ChartDataModel chartcenter)
            throws DataFormatException {
        validateDataModel(data);
        chartcenter.removeAll();
        fillConstant(Double.valueOf(movingRange(data)), data, chartcenter);
    }

    /**
     * Returns chart line for moving range chart.
     */
    @Override
    public ChartDataModel getChartLine(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        ChartDataModel chartLine = new ChartDataModel();
        // Starts at 1 because the first value has no predecessor. The line therefore has one point
        // fewer than the data, and each range is keyed by the later point.
        for (int i = 1; i < data.getPointCount(); i++) {
            chartLine.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] {
                    data.getValueAt(DataColumnType.KEY, i),
                    Double.valueOf(getMovingRange(data, i)) });
        }
        return chartLine;
    }

    @Override
    public void getChartLine(ChartDataModel data, ChartDataModel chartLine)
            throws DataFormatException {
        validateDataModel(data);
        chartLine.removeAll();
        for (int i = 1; i < data.getPointCount(); i++) {
            chartLine.add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] {
                    data.getValueAt(DataColumnType.KEY, i),
                    Double.valueOf(getMovingRange(data, i)) });
        }
    }

    /**
     * Returns 3 sigma below average.
     */
    @Override
    public ChartDataModel getLCL(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        double val = movingRange(data) - getd3(2) * 3 * processSigma(data);
        // A negative limit is replaced by 0, since a range cannot be negative.
        return fillConstant((val > 0) ? Double.valueOf(val) : Double.valueOf(0), data);
    }

    @Override
    public void getLCL(ChartDataModel data, ChartDataModel lcl)
            throws DataFormatException {
        validateDataModel(data);
        double val = movingRange(data) - getd3(2) * 3 * processSigma(data);
        lcl.removeAll();
        fillConstant((val > 0) ? Double.valueOf(val) : Double.valueOf(0), data, lcl);
    }

    /**
     * Returns 3 sigma above average.
     */
    @Override
    public ChartDataModel getUCL(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        // No floor is applied on the upper side.
        return fillConstant(Double.valueOf(movingRange(data) + getd3(2) * 3
                * processSigma(data)), data);
    }

    @Override
    public void getUCL(ChartDataModel data, ChartDataModel ucl)
            throws DataFormatException {
        validateDataModel(data);
        ucl.removeAll();
        fillConstant(Double.valueOf(movingRange(data) + getd3(2) * 3
                * processSigma(data)), data, ucl);
    }

    @Override
	protected double movingRange(ChartDataModel data)
			throws DataFormatException {
		// Both historical limits must be set; with only one, the data is used. The span is scaled
		// by getd2(2) over six: limits 4 and 10 give getd2(2) itself. processSigma divides that by
		// getd2(2), giving 1, which equals (10 - 4) / 6.
		if (histLcl != null && histUcl != null) {
			// Use parameters for historical estimate
			return (histUcl - histLcl) * getd2(2) / 6;
		} else {
			return super.movingRange(data);
		}
	}

	@Override
	protected void validateDataModel(ChartDataModel data)
            throws DataFormatException {
        // Each row must then hold exactly one non-empty value; a wrong count or an empty value
        // raises a DataFormatException.
        validateDataModel("Moving Range chart ", data, Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(2), null);
        int m = data.getPointCount();
        for (int i = 0; i < m; i++) {
            List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            if (vec.size() != 1 || isEmpty(vec.get(0)) || isEmpty(vec.get(0))) {
                if (vec.isEmpty() || isEmpty(vec.get(0)) || isEmpty(vec.get(1))) {
                    throw new DataFormatException(
                            "Moving Range chart data should not contain empty values");
                }
                throw new DataFormatException(
                        "Moving Range chart data row should contain 1 column");
            }
        }
    }

}
