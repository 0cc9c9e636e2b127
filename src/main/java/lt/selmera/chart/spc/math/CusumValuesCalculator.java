/*
 * Builds cumulative-sum chart data: a zero center line, a running sum of each point's deviation
 * from the grand average, point labels, and a sigma of the point averages. Every public
 * calculation except getCount and getLabels first runs validateDataModel. Among its checks, that
 * method needs a non-empty model, at least two non-empty values and no empty value in any row.
 * getGAverage supplies the grand average that sigmaX uses, and that getChartLine uses when the
 * caller passes none.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * cusum chart data calculator.
 */
public class CusumValuesCalculator extends ValuesCalculator {

    /**
     * <code>sigmaX</code> method returns standard deviation of average.
     *
     * @param data a <code>ChartDataModel</code> value
     * @return a <code>double</code> value
     */
    public double sigmaX(ChartDataModel data) {
        // Spread of each point's average around the grand average, divided by m - 1. For example,
        // point averages 1 and 3 give G = 2, sum = 2 and a result of sqrt(2 / 1) ≈ 1.414. If
        // validation fails, an IllegalArgumentException is thrown.
        int m = data.getPointCount();
        double sum = 0.0;
        try {
            validateDataModel(data);
            double G = getGAverage(data);
            for (int j = 0; j < m; j++) {
                double average = Statistics.average((List<Object>) data.getValueAt(DataColumnType.VALUE, j));
                sum += (average - G) * (average - G);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return Math.sqrt(sum / (m - 1));
    }

    /**
     * Grand average is the mean of the point averages, not of all pooled values: rows [1, 2, 3]
     * and [5] give averages 2 and 5 and a result of 3.5, where pooling would give 2.75. It
     * validates again on its own, so a direct call also checks its input.
     */
    private double getGAverage(ChartDataModel data) throws DataFormatException {
        validateDataModel(data);
        int m = data.getPointCount();
        double sum = 0.0;
        for (int i = 0; i < m; i++) {
            List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            sum += Statistics.average(vec);
        }
        return sum / m;
    }

    /**
     * Returns center for cusum chart. Center is a zero line.
     */
    public void getCenter(ChartDataModel data, ChartDataModel center)
            throws DataFormatException {
        validateDataModel(data);
        center.removeAll();
        // The zero line gets one entry per point of data.
        fillConstant(0, data, center);
    }

    public void getChartLine(ChartDataModel data, ChartDataModel chartLine,
                             Double Gverage) throws DataFormatException {
        validateDataModel(data);
        // A null Gverage means the grand average is computed from the data itself; a caller can
        // pass a fixed target instead.
        if (Gverage == null) {
            Gverage = getGAverage(data);
        }
        int m = data.getPointCount();
        double[] y = new double[m];
        // y[0] starts the sum and each later y[i] adds the current deviation to y[i-1]. For
        // averages 1 and 3 with the computed G = 2, y is -1 then 0; with the computed grand
        // average the last value returns to zero up to rounding.
        y[0] = Statistics.average((List<Object>) data.getValueAt(DataColumnType.VALUE, 0)) - Gverage;
        for (int i = 1; i < m; i++) {
            List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            y[i] = Statistics.average(vec) - Gverage + y[i-1];
        }
        // The output is cleared first so the line holds only this run's points.
        chartLine.removeAll();
        fill(y, data, chartLine);
    }

    /**
     * Returns count of non-empty values in data.
     */
    public int getCount(ChartDataModel data) {
        int r = 0;
        int m = data.getPointCount();
        for (int i = 0; i < m; i++) {
            List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            // Counts values, not rows: rows [1, 2] and [3] give 3.
            for (int j = 0; j < vec.size(); j++) {
                if (!isEmpty(vec.get(j))) {
                    r++;
                }
            }
        }
        return r;
    }
    
    public Object[] getLabels(ChartDataModel data) {
    	Object[] r = new Object[data.getPointCount()];
    	for (int i = 0; i < data.getPointCount(); i++) {
    		Object label = data.getValueAt(DataColumnType.KEY, i);
    		if (label != null) {
    			r[i] = label;
    		} else {
    			// A missing key becomes the text "null", so the label array holds no null entries.
    			r[i] = "null";
    		}
    	}
    	return r;
    }

    @Override
    protected void validateDataModel(ChartDataModel data)
            throws DataFormatException {
        if (data == null || data.getPointCount() == 0) {
            throw new DataFormatException("data model can not be empty");
        }
        // Two non-empty values overall are enough, so a single point holding two values passes
        // this check.
        int dataCount = getCount(data);
        if (dataCount <= 1) {
            throw new DataFormatException(
                    "Cumulative sum data should contain at least 2 data values");
        }
        validateDataModel("Cusum chart ", data, 1, null, 2, null);
        int m = data.getPointCount();
        // Any empty value in any row is rejected here, so the averages computed later see only
        // filled values.
        for (int i = 0; i < m; i++) {
            List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            for (Object val : vec) {
                if (isEmpty(val)) {
                    throw new DataFormatException(
                            "Cusum chart data should not contain empty values");
                }
            }
        }
    }

}
