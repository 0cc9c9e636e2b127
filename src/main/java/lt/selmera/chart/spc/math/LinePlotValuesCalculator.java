/*
 * Groups the numeric values of a model into distinct values with their counts and adds one bar row
 * per distinct value. valueCounts does the grouping on a sorted list, storing each value in the
 * area field of ChartDataInfo and its count in the data count field. getModels gathers the values,
 * fills the caller's list and writes the bars.
 */
package lt.selmera.chart.spc.math;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Class for creating line plot data models.
 */
public class LinePlotValuesCalculator extends ValuesCalculator {

    /**
     * Accepts any model; getModels does its own null checks.
     */
    @Override
	protected void validateDataModel(ChartDataModel data) throws DataFormatException {
	}

	// Sorts the values and collects each distinct value with its occurrence count.
	private LinkedList<ChartDataInfo> valueCounts(List<Double> list,
            LinkedList<ChartDataInfo> empty) {
        // Sorts the caller's list in place so equal values form adjacent runs; the result list is
        // cleared and refilled.
        Collections.sort(list);
        empty.clear();
        boolean isFirst = true;
        double old = Double.NaN;
        int count = 0;
        for (Double cur : list) {
            double dcur = cur;
            // A run continues while the value repeats; on a change the finished run is stored and
            // counting restarts at 1. [3, 1, 3], sorted to [1, 3, 3], gives (1, 1) then (3, 2).
            if (isFirst || dcur == old) {
                count++;
            } else if (count > 0) {
                ChartDataInfo item = new ChartDataInfo();
                item.setArea(old);
                item.setDataCount(count);
                empty.add(item);
                count = 1;
            }
            isFirst = false;
            old = dcur;
        }
        // Stores the last run, which the loop never closes; an empty list adds nothing.
        if (count > 0) {
            ChartDataInfo item = new ChartDataInfo();
            item.setArea(old);
            item.setDataCount(count);
            empty.add(item);
        }
        return empty;
    }

	/**
	 * Puts values to bars model.
	 */
	public int getModels(ChartDataModel bars, ChartDataModel source,
			LinkedList<ChartDataInfo> infos) throws DataFormatException {
		if (bars == null) {
			throw new DataFormatException("bars model can not be null");
		}
        if (source == null) {
            throw new DataFormatException("source model can not be null");
        }
        if (infos == null) {
            throw new DataFormatException("items can not be null");
        }
        LinkedList<Double> data = new LinkedList<Double>();
        int m = source.getPointCount();
        for (int i = 0; i < m; i++) {
            for (Object val : (List<Object>) source.getValueAt(DataColumnType.VALUE, i)) {
            	Double dval = getDouble(val);
            	if (dval != null) {
            		data.add(dval);
            	}
            }
        }
        valueCounts(data, infos);
        for (ChartDataInfo item : infos) {
            // Bar rows are appended to bars without clearing it.
            bars.add(new Object[] { Double.valueOf(item.getArea()),
                    Integer.valueOf(item.getDataCount()) });
        }
        // Returns the number of numeric values, not the number of distinct ones.
        return data.size();
    }
}
