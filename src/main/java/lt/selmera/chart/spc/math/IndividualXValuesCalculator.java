/*
 * Computes individuals chart data from rows that each hold one value. The chart line is those
 * values, the center is their average, and the limits are the average plus or minus three process
 * sigmas. Process sigma comes from the inherited moving range divided by getd2(2). Each method
 * pair either returns a new model or clears and refills one passed in, and each validates first.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * Helper class for creating individual X chart data.
 */
public class IndividualXValuesCalculator extends IMRValuesCalculator {

    /**
     * Returns average value for data.
     */
    @Override
    public double getAverage(ChartDataModel data)
            throws DataFormatException {
        // getData reads the first value of each row as a double, so this is the mean of all
        // individual values.
        return Statistics.average(getData(data));
    }

    /**
     * Returns center for individual x chart.
     */
    @Override
    public ChartDataModel getCenter(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        // The median is used only when isNormalDistribution returns false; the inherited version
        // returns true.
        double lcl = isNormalDistribution(data) ? getAverage(data)
                   : Statistics.median(getData(data));
        return fillConstant(lcl, data);
    }

    @Override
    public void getCenter(ChartDataModel data, ChartDataModel chartcenter)
            throws DataFormatException {
        validateDataModel(data);
        chartcenter.removeAll();
        Number lcl = isNormalDistribution(data) ? getAverage(data)
                   : Statistics.median(getData(data));
        fillConstant(lcl, data, chartcenter);
    }

    @Override
    public ChartDataModel getChartLine(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        int m = data.getPointCount();
        double y[] = new double[m];
        List<Object> x = getData(data);
        for (int i = 0; i < m; i++) {
            // Copies the values one to one, so the line matches the input.
            y[i] = ((Number)x.get(i)).doubleValue();
        }
        return fill(y, data);
    }

    @Override
    public void getChartLine(ChartDataModel data, ChartDataModel chartLine)
            throws DataFormatException {
        validateDataModel(data);
        int m = data.getPointCount();
        double y[] = new double[m];
        List<Object> x = getData(data);
        for (int i = 0; i < m; i++) {
            y[i] = ((Number)x.get(i)).doubleValue();
        }
        chartLine.removeAll();
        fill(y, data, chartLine);
    }

    /**
     * Returns 3 sigma below average.
     */
    @Override
    public ChartDataModel getLCL(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        // For values 1, 3 and 2 the average is 2 and the moving ranges are 2 and 1. Their mean,
        // 1.5, divided by getd2(2) gives the sigma, and the limit is 2 minus three such sigmas.
        return fillConstant(Double.valueOf(getAverage(data) - processSigma(data)
                * 3), data);
    }

    @Override
    public void getLCL(ChartDataModel data, ChartDataModel lcl)
            throws DataFormatException {
        validateDataModel(data);
        // Cleared before filling so the limit holds only this run's points.
        lcl.removeAll();
        fillConstant(Double.valueOf(getAverage(data) - processSigma(data) * 3),
                data, lcl);
    }

    /**
     * Returns 3 sigma above average as UCL.
     */
    @Override
    public ChartDataModel getUCL(ChartDataModel data)
            throws DataFormatException {
        validateDataModel(data);
        return fillConstant(Double.valueOf(getAverage(data) + 3
                * processSigma(data)), data);
    }

    @Override
    public void getUCL(ChartDataModel data, ChartDataModel ucl)
            throws DataFormatException {
        validateDataModel(data);
        ucl.removeAll();
        fillConstant(Double.valueOf(getAverage(data) + 3 * processSigma(data)),
                data, ucl);
    }

    @Override
    protected void validateDataModel(ChartDataModel data)
            throws DataFormatException {
        // Generic checks run first under the chart name. Then each row must hold exactly one
        // non-empty value; otherwise a DataFormatException reports either empty values or a wrong
        // column count.
        validateDataModel("Individual X chart ", data, null, null, null, null);
        int m = data.getPointCount();
        for (int i = 0; i < m; i++) {
            List<Object> vec = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            if (vec.size() != 1 || isEmpty(vec.get(0)) || isEmpty(vec.get(0))) {
                if (vec.isEmpty() || isEmpty(vec.get(0)) || isEmpty(vec.get(1))) {
                    throw new DataFormatException(
                            "Individual X chart data should not contain empty values");
                }
                throw new DataFormatException(
                        "Individual X chart data row should contain 1 column");
            }
        }
    }
}
