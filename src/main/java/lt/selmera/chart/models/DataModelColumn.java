/*
 * Holds per-point override values for one data model column and falls back to a shared default
 * when no override is stored. Array lookups use a flat map keyed by point index. Matrix lookups
 * use a two-level map keyed by point index, then by value index. The matrix setter creates the
 * inner map for a point on its first write.
 */
package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A column, that might be used while parsing data for a {@link DataModel}.
 * Columns might be defined in {@link DataColumnType}.
 */
public class DataModelColumn implements Serializable {

	private static final long serialVersionUID = 7657067708687748593L;
	protected Object defaultValue = null;
	protected HashMap<Integer, Object> constantValues = new HashMap<Integer, Object>();
	protected HashMap<Integer, HashMap<Integer, Object>> matrixValues = new HashMap<Integer, HashMap<Integer, Object>>();

	public DataModelColumn() {
	}
	
	public DataModelColumn(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Returns the default unless both the point key and the value index have an entry. For
	 * example, after setValue(2, 1, v), getValue(2, 1, m) yields v, while getValue(2, 0, m) yields
	 * defaultValue.
	 */
	public Object getValue(int key, int valueIndex, MatrixDataModel model) {
		if (matrixValues.containsKey(key) && matrixValues.get(key).containsKey(valueIndex)) {
			return matrixValues.get(key).get(valueIndex);
		} else {
			return defaultValue;
		}
	}
	
	public Object getValue(int key, ArrayDataModel model) {
		if (constantValues.containsKey(key)) {
			return constantValues.get(key);
		} else {
			return defaultValue;
		}
	}
	
	public void setValue(int key, int valueIndex, Object value) {
		if (matrixValues.containsKey(key)) {
			matrixValues.get(key).put(valueIndex, value);
		} else {
			HashMap<Integer, Object> valueSet = new HashMap<Integer, Object>();
			valueSet.put(valueIndex, value);
			matrixValues.put(key, valueSet);
		}
	}

	/**
	 * Array overrides live apart from matrixValues, so this never changes what matrix lookups
	 * return.
	 */
	public void setValue(int key, Object object) {
		constantValues.put(key, object);
	}
	
}
