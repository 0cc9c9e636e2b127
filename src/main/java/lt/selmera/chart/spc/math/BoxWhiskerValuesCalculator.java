/*
 * Turns a model whose rows hold a key and a list of numbers into the four series of a
 * box-and-whisker chart. getModels walks the source rows and, for each non-empty list, calls
 * quartiles three times; that call sorts the list in place, so the minimum and maximum are then
 * read from its ends. Each such row adds one entry under its key to the box, median and both
 * whisker models.
 */
package lt.selmera.chart.spc.math;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class BoxWhiskerValuesCalculator extends ValuesCalculator {
	private DataColumnType[] dataColumnType;
	/**
	 * A null on either side, or a value that getDouble rejects, makes the first argument count as
	 * the smaller one.
	 */
	private final static class NumberComparator implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			if (arg0 == null || arg1 == null) return -1;
			try {
				return Double.compare(getDouble(arg0), getDouble(arg1));
			} catch (DataFormatException e) {
				return -1;
			}
		}
	}
	
	public BoxWhiskerValuesCalculator() {
		dataColumnType = new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.EXTENT};
	}
	
	/**
	 * Returns the quantile for p, interpolating between the sorted values
	 * at rank p * (n + 1). Sorts the given list in place.
	 * */
	private double quartiles(List<Object> list, double p) {
		if (p < 0 || p > 1)  throw new IllegalArgumentException("p must be 0..1.");
		if (list.size() == 0) throw new IllegalArgumentException("List size cant be 0.");
		Collections.sort(list, new NumberComparator());
		if (list.size() == 1) return ((Number) list.get(0)).doubleValue();
		if (list.size() == 2) return p < 0.5 ? ((Number) list.get(0)).doubleValue() : ((Number) list.get(1)).doubleValue();
		// Rank is 1-based: for sorted values 1 to 5 and p = 0.25, r = 1.5, so the result is
		// halfway between list[0] and list[1], giving 1.5; p = 0.5 gives r = 3 and exactly
		// list[2].
		double r = p * (list.size() + 1);
		int rounded = (int) r;
		double rem = r - rounded;
		// With three values and p = 0.75, r = 3.0 equals the size, so the last value is used
		// instead of reading past the end.
		if (rounded >= list.size()) return ((Number) list.get(list.size() - 1)).doubleValue(); //cant exede last element
		return (1 - rem) * ((Number) list.get(rounded - 1)).doubleValue() + rem * ((Number) list.get(rounded)).doubleValue();
	}
	
	/** Makes box, median, and whiskers data models based on source data model.
	 * @param labels labels for each stats portion
	 * @param box portion
	 * @param median portion
	 * @param bottomWhisker portion
	 * @param topWhisker portion
	 * @param source Data model used to make single stats
	 * */
	public void getModels(List<String> labels, ChartDataModel box, ChartDataModel median, ChartDataModel bottomWhisker, ChartDataModel topWhisker, ChartDataModel source) throws DataFormatException {
		if (labels == null) {
			throw new DataFormatException("labels can not be null");
		}
		if (box == null) {
			throw new DataFormatException("box model can not be null");
		}
		if (median == null) {
			throw new DataFormatException("median model can not be null");
		}
		if (bottomWhisker == null) {
			throw new DataFormatException("bottom whisker model can not be null");
		}
		if (topWhisker == null) {
			throw new DataFormatException("top whisker model can not be null");
		}
		if (source == null) {
			throw new DataFormatException("source model can not be null");
		}
		// Every source row gets a label, even rows skipped below for a missing or empty list, so
		// labels can outnumber the rows added to the models.
		for (int i = 0;i < source.getPointCount();i++) {
			labels.add((String)source.getValueAt(DataColumnType.KEY, i));
		}
		double maxV = Double.MIN_VALUE;
		double minV = Double.MAX_VALUE;
		for (int i = 0;i < source.getPointCount();i++) {
			List list = (List)source.getValueAt(DataColumnType.VALUE, i);
			if (list == null || list.size() <= 0) continue;
			double lowQ = quartiles(list, 0.25);
			double med = quartiles(list, 0.5);
			double hiQ = quartiles(list, 0.75);
			double min = ((Number)list.get(0)).doubleValue();
			double max = ((Number)list.get(list.size() - 1)).doubleValue();
			if (max > maxV) maxV = max;
			if (min < minV) minV = min;
			Object seriesKey = source.getValueAt(DataColumnType.KEY, i);
			// The box spans the lower to upper quartile, the whiskers run from the minimum to the
			// lower quartile and from the upper quartile to the maximum, and the median row
			// carries only the key and one value.
			box.add(dataColumnType, new Object[]{seriesKey, new Double(lowQ), new Double(hiQ)});
			median.add(dataColumnType, new Object[]{seriesKey, new Double(med)});
			topWhisker.add(dataColumnType, new Object[]{seriesKey, new Double(hiQ), new Double(max)});
			bottomWhisker.add(dataColumnType, new Object[]{seriesKey, new Double(min), new Double(lowQ)});
		}
	}

	@Override
	protected void validateDataModel(ChartDataModel samples) throws DataFormatException {
	}

}
