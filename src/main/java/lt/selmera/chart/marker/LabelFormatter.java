/*
 * Turns label templates into text for one data point of the given model. A Number or Date is
 * formatted directly. A String is scanned for $...$ placeholders, which become the point's index,
 * row or column, a column value, or a formula result; $$ yields a literal dollar sign. The array
 * overload reads the point by index and the matrix overload by row and column. Both first fill one
 * reused Double array, which formulas evaluate against. Dates and numbers use lazily created
 * formats whose patterns the setters can replace.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import lt.selmera.chart.android.stubs.javax.swing.text.NumberFormatter;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.FormulaUtil;

public class LabelFormatter implements Serializable {

	private static final long serialVersionUID = -8027090867736479348L;

	private SimpleDateFormat dateFormat;
	private NumberFormatter numberFormat;
	private DataModel model;
	private Double[] tempDoubleArray;

	public LabelFormatter(DataModel model) {
		this.model = model;
	}

	private String formatString(Object value, Double[] values, int index, int row, int col) {
		if (value == null) {
			return null;
		}
		if ((value instanceof Number) || (value instanceof Date)) {
			return formatValue(value);
		}
		// Delimiters are returned as tokens, so text and "$" alternate; e.g. "Row $row$" with row
		// 3 gives "Row 3".
		StringTokenizer t = new StringTokenizer((String) value, "$", true);
		StringBuffer b = new StringBuffer();
		String fl = "";
		while (t.hasMoreTokens()) {
			String ss = t.nextToken();
			// An opening "$" only sets the flag; a second "$" straight after it appends one
			// literal "$".
			if (ss.equals("$") && !fl.equals("$")) {
				fl = "$";
				continue;
			} else if (ss.equals("$") && fl.equals("$")) {
				b.append(ss);
				fl = "";
				continue;
			} else if (!ss.equals("$") && fl.equals("$")) {
				if (ss.equalsIgnoreCase("index")) { // NON-NLS
					b.append(index);
				} else if (ss.equalsIgnoreCase("row")) { // NON-NLS
					b.append(row);
				} else if (ss.equalsIgnoreCase("column")) { // NON-NLS
					b.append(col);
				} else if (FormulaUtil.isVariable(ss)) {
					int cindex = Integer.parseInt(ss.substring(1));
					DataColumnType type = DataColumnType.getByIndex(cindex);
					b.append(formatValue(model.castToArray().getValueAt(type, index)));

				} else {//try to format expression
					try {
						FormulaParser parser = new FormulaParser(ss);
						parser.setDataModel(model);
						b.append(formatValue(parser.eval(values)));
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException("Error while trying to calculate label expression."); // NON-NLS
					}
				}

			} else if (!ss.equals("$") && !fl.equals("$")) {
				b.append(ss);
				fl = "";
				continue;
			}
			// After a placeholder the next token can only be the closing "$", so it is consumed
			// without checking.
			if (t.hasMoreTokens()) {
				ss = t.nextToken();
				fl = "";
				continue;
			}
			// Reached only when a placeholder has no closing "$", e.g. "$row".
			throw new IllegalArgumentException("Couldn't find the closing symbol \"$\" in the expression"); // NON-NLS
		}
		return b.toString();
	}

	/**
	 * Any other non-null value falls back to toString; formatter errors are rethrown as
	 * RuntimeException.
	 */
	private String formatValue(Object value) {
		try {
			if (value instanceof Date) {
				return getDateFormat().format((Date) value);
			} else if (value instanceof Number) {
				return getNumberFormat().valueToString(value);
			} else {
				return value.toString();
			}
		} catch (Exception e) {
			throw new RuntimeException("Error while formating date or number."); // NON-NLS
		}
	}

	/**
	 * One slot per column up to getValuesInPoint; a slot whose value is not a Number keeps its
	 * previous content, null in a new array.
	 */
	private Double[] getArrayData(int index) {
		int cnt = model.getValuesInPoint();
		// The array is reallocated only when the column count changes, so each format call
		// overwrites the values returned by the previous one.
		if (tempDoubleArray == null || tempDoubleArray.length != cnt) {
			tempDoubleArray = new Double[cnt];
		}
		for (int i = 0; i < cnt; i++) {
			DataColumnType type = DataColumnType.getByIndex(i);
			Object v = ((ArrayDataModel) model).getValueAt(type, index);
			if (v instanceof Number) {
				if (v instanceof Double) {
					tempDoubleArray[i] = (Double) v;
				} else {
					tempDoubleArray[i] = ((Number) v).doubleValue();
				}
			}
		}
		return tempDoubleArray;
	}

	private SimpleDateFormat getDateFormat() {
		if (dateFormat == null) {
			// HH is the 24-hour clock.
			dateFormat = new SimpleDateFormat("yyyy.MM.dd HH.mm");
		}
		return dateFormat;
	}

	/**
	 * Same as getArrayData, but reads by row and column from a matrix model.
	 */
	private Double[] getMatrixData(int row, int col) {
		int cnt = model.getValuesInPoint();
		if (tempDoubleArray == null || tempDoubleArray.length != cnt) {
			tempDoubleArray = new Double[cnt];
		}
		for (int i = 0; i < cnt; i++) {
			DataColumnType type = DataColumnType.getByIndex(i);
			Object v = ((MatrixDataModel) model).getValueAt(type, row, col);
			if (v instanceof Number) {
				if (v instanceof Double) {
					tempDoubleArray[i] = (Double) v;
				} else {
					tempDoubleArray[i] = ((Number) v).doubleValue();
				}
			}
		}
		return tempDoubleArray;
	}

	private NumberFormatter getNumberFormat() {
		if (numberFormat == null) {
			// Always two decimals with no forced integer digit: 3.14159 gives "3.14" and 0.5 gives
			// ".50".
			numberFormat = new NumberFormatter(new DecimalFormat("#.00"));
		}
		return numberFormat;
	}

	public String format(Object value, int index) {
		Double[] values = getArrayData(index);
		return formatString(value, values, index, 0, 0);
	}

	public String format(String value, int row, int col) {
		Double[] values = getMatrixData(row, col);
		return formatString(value, values, 0, row, col);
	}

	/**
	 * A null pattern is ignored; otherwise the cached date format is changed for all later labels.
	 */
	public void setDateFormat(String format) {
		if (format != null) {
			getDateFormat().applyPattern(format);
		}
	}

	/**
	 * A null pattern is ignored; otherwise it replaces "#.00" on the cached DecimalFormat.
	 */
	public void setNumberFormat(String format) {
		if (format != null) {
			DecimalFormat f = (DecimalFormat) getNumberFormat().getFormat();
			f.applyPattern(format);
		}
	}
}
