package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.models.DataModelChangeEvent.DataModelEvent;

public class ChartDataModel extends AbstractDataModel {

	private static final long serialVersionUID = 5734688049398536401L;

	/**
	 * Creates empty chart data model with an empty column for every data column type.
	 */
	public ChartDataModel() {
		// One slot per column type; a type's ordinal is its slot index.
		int n = DataColumnType.values().length;
		data = new ArrayList[n];
		for (int i = 0; i < n; i++) {
			data[i] = new ArrayList<Object>();
		}
	}

	/**
	 * <b>DEPRECATED, specified size is ignored.</b>
	 * 
	 * @param size
	 *            Ignored.
	 */
	@Deprecated
	public ChartDataModel(int size) {
		this();
	}
	
	/**
	 * Creates data model, where n-th element of the collection becomes the n-th column.
	 * Each element must be an array or a collection.
	 * @param collection
	 */
	public ChartDataModel(Collection<?> collection) {
		this();
		// The collection must not have more elements than there are column types, or addValues
		// indexes past the slots.
		validate(collection.size());

		Object[] values = collection.toArray();

		for (int i = 0; i < values.length; i++) {
			addValues(i, values[i]);
		}
		determineDimensions();
	}

	/**
	 * Creates data model, where each collection becomes a column.
	 * @param collectionArray
	 */
	public ChartDataModel(Collection<?>[] collectionArray) {
		this();
		// The slot array is replaced. Its length is collectionArray.length, so types whose ordinal
		// is at or beyond it have no slot.
		data = new ArrayList[collectionArray.length];

		for (int i = 0; i < collectionArray.length; i++) {
			data[i] = new ArrayList<Object>();
			data[i].addAll(collectionArray[i]);
		}
		determineDimensions();

	}

	/**
	 * Creates chart data model, where i-th element of the collection
	 * becomes the column of valTypes[i].
	 * @param valTypes - The data types in order they present in the collection.
	 * Size of valTypes must be less or equal to the collection size.
	 * @param collection 
	 */
	public ChartDataModel(DataColumnType[] valTypes, Collection<?> collection) {
		this();
		// Collection elements beyond valTypes.length are ignored.
		validate(valTypes, collection.size());

		Object[] valArr = collection.toArray();

		for (int i = 0; i < valTypes.length; i++) {
			// If a type repeats in valTypes, the later element replaces the earlier one.
			addValues(valTypes[i].ordinal(), valArr[i]);
		}
		determineDimensions();
	}

	/**
	 * Creates chart data model, where i-th collection becomes the column
	 * of valTypes[i].
	 * @param valTypes
	 *            - The data types in order they present in collectionArray.
	 *            Size of valTypes must be less or equal to collectionArray length.
	 * @param collectionArray
	 *            Collection array containing column data.
	 */
	public ChartDataModel(DataColumnType[] valTypes, Collection<?>[] collectionArray) {
		this();
		validate(valTypes, collectionArray.length);

		for (int i = 0; i < valTypes.length; i++) {
			// A repeated type is overwritten by its later collection.
			data[valTypes[i].ordinal()] = new ArrayList<Object>();
			data[valTypes[i].ordinal()].addAll(collectionArray[i]);
		}
		determineDimensions();
	}

	/**
	 * Creates chart data model, adding each row of dataArr as a data point
	 * with values of valTypes.
	 * @param valTypes - The data types in order they present in the rows.
	 * Size of valTypes must be less or equal to dataArr length.
	 * @param dataArr 
	 */
	public ChartDataModel(DataColumnType[] valTypes, Object[][] dataArr) {
		this();
		// The check compares valTypes with the number of rows. Each row must not be longer than
		// valTypes.
		validate(valTypes, dataArr.length);

		for (Object[] objects : dataArr) {
			// No listener can be registered yet, so the events fired by add reach no one.
			add(valTypes, objects);
		}
		determineDimensions();

	}

	/**
	 * Creates chart data model without value types, where i-th array
	 * becomes i-th column.<br/>
	 * You should read the data:<br/>
	 * <li> valType[0] ~ KEY</li><br/>
	 * <li> valType[1] ~ VALUE</li><br/> 
	 * <li> valType[2] ~ VALUE2</li> <br/>
	 * <li> valType[N]  ~ VALUEN</li><p/>
	 * 
	 * @param dataArr
	 *            Data array, one object array per column.
	 */
	public ChartDataModel(Object[][] dataArr) {
		this();
		validate(dataArr.length);

		// One slot per inner array, replacing the per-type slots.
		data = new ArrayList[dataArr.length];

		for (int i = 0; i < dataArr.length; i++) {
			data[i] = new ArrayList<Object>();
			Collections.addAll(data[i], dataArr[i]);
		}
		determineDimensions();
	}

	/**
	 * Replaces column m with the elements of an array or collection.
	 * @param m
	 * @param curValues
	 */
	@SuppressWarnings("rawtypes")
	private void addValues(int m, Object curValues) {
		// The slot is reset before the type check, so a rejected value leaves it empty.
		data[m] = new ArrayList<Object>();
		Object[] objects;
		if (curValues instanceof Object[]) {
			objects = (Object[]) curValues;
		} else if (curValues instanceof Collection) {
			objects = ((Collection) curValues).toArray();
		} else {
			throw new IllegalArgumentException(
					"The data type iside the data column colllection wasn't recognized. Use either collection or array.");
		}
		for (Object object : objects) {
			data[m].add(object);
		}
	}

	private void determineDimensions() {
		// Only the first value of slot 0 decides. [[1,2],[3,4]] gives MATRIX, [1,2] gives ARRAY,
		// and an empty slot 0 gives ARRAY.
		if (data != null && data.length > 0 && !data[0].isEmpty()
				&& (data[0].get(0) instanceof Object[] || data[0].get(0) instanceof Collection)) {
			dimensions = DataModelDimensions.MATRIX;
		} else {
			dimensions = DataModelDimensions.ARRAY;
		}
	}

	/**
	 * Validates that the data is not empty.
	 * 
	 * @param m
	 *            Size of data storage structure.
	 */
	private void validate(int m) {

		if (m == 0) {
			throw new IllegalArgumentException(
					"The data model is empty. Use another constructor.");
		}
	}

	/**
	 * @param valTypes
	 * @param m
	 */
	private void validate(DataColumnType[] valTypes, int m) {

		if (valTypes == null || valTypes.length == 0) {
			throw new IllegalArgumentException(
					"The data value types was not defined in valType array.");
		}

		if (valTypes.length > m) {
			throw new IllegalArgumentException(
					"The data value type array is not valid: data model column count is less than data type number.");
		}
	}

	/**
	 * Adds data to data model.
	 * 
	 * @param objects
	 *            Data.
	 */
	public void add(Object[] objects) {
		// objects[i] goes to slot i, so objects must not be longer than the slot array.
		int k = objects.length;
		for (int i = 0; i < k; i++) {
			data[i].add(objects[i]);
		}
		// data[i][j] where i - values in point; and j - point;

		int point = data[0].size() - 1; // XXX: be awere, inconsistency in data
										// values may appear here !

		DataModelChangeEvent ev;

		// This is recomputed after every add, so the first array or collection put in slot 0 turns
		// the model into a matrix.
		determineDimensions();

		switch (dimensions) {
		case ARRAY:
			ev = new ArrayDataModelChangeEvent(this,
					DataModelEvent.ADDED, point, point);
			break;
		case MATRIX:
			ev = new MatrixDataModelChangeEvent(
					this, DataModelEvent.ADDED, point, point);
			break;
		default:
			return;
		}

		fireDataChanged(ev);
	}

	/**
	 * Adds data to data model where values corresponds to x data.
	 * 
	 * @param values
	 *            The values corresponding to the x data.
	 */
	public void add(DataColumnType[] valTypes, Object[] values) {

		int k = values.length;

		// With a single KEY type and array values, every element of values is appended to the KEY
		// slot. The event reports only the last index.
		if (valTypes.length == 1 && valTypes[0] == DataColumnType.KEY
				&& k > 0 && values[0] instanceof Object[]) {
			int i = valTypes[0].ordinal();
			for (Object o : values) {
				data[i].add(o);
			}
		} else {
			// values must not be longer than valTypes.
			for (int i = 0; i < k; i++) {
				data[valTypes[i].ordinal()].add(values[i]);
			}
		}
		// The point index always comes from slot 0, whichever slots were filled.
		int point = data[0].size() - 1;

		determineDimensions();

		DataModelChangeEvent ev;

		switch (dimensions) {
		case ARRAY:
			ev = new ArrayDataModelChangeEvent(this,
					DataModelEvent.ADDED, point, point);
			break;
		case MATRIX:
			ev = new MatrixDataModelChangeEvent(this,
					DataModelEvent.ADDED, point, point);
			break;
		default:
			return;
		}

		fireDataChanged(ev);
	}

	/**
	 * Adds new data point.
	 * @param key The data point key.
	 * @param values The corresponding points values.
	 */
	public void addKeyValues(Object key, Object[] values) {
		// The values are copied into a new ArrayList. Later matrix setValueAt calls change that
		// list in place, not the caller's array.
		add(new DataColumnType[] {DataColumnType.KEY, DataColumnType.VALUE}, 
				new Object[] {key, new ArrayList<Object>(Arrays.asList(values))});
	}

	/**
	 * Checks whether the first column of data model contains the key object.
	 * @param dataKey
	 * @return True, if the key is present. False otherwise.
	 */
	public boolean containsKey(Object dataKey) {
		// Only slot 0 is searched.
		if (data.length == 0) {
			return false;
		} else {
			return data[0].contains(dataKey);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Garbage collection of the model clears its slots and listeners through dispose.
		dispose();
		super.finalize();
	}

	/**
	 * The get for number of points
	 */
	@Override
	public int getPointCount() {
		// Only slot 0 is counted; other slots may differ in length.
		if (dimensions != DataModelDimensions.ARRAY)
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is not array data model, it is used only for array data models.");
		if (data != null && data.length > 0 && data[0] != null) {
			return data[0].size();
		} else {
			return 0;
		}
	}

	@Override
	public int getPointCount(MatrixDimensions dimension) {
		// ROWS is allowed for any dimension; COLUMNS only for matrices.
		if (dimension == MatrixDimensions.COLUMNS && dimensions != DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException(
					"Your data model is not a matrix. This is used only for matrix data models.");
		}
		if (data == null || data.length == 0 || data[0] == null) {
			return 0;
		}
		if (dimension == MatrixDimensions.ROWS) {
			return data[0].size();
		} else if (dimension == MatrixDimensions.COLUMNS) {
			// The column count is taken from the first row only.
			Object obj = data[0].get(0);
			if (obj instanceof Collection) {
				return ((Collection<?>) obj).size();
			} else if (obj instanceof Object[]) {
				return ((Object[]) obj).length;
			}
			throw new IllegalArgumentException(
					"Can't access matrix columns. Wrong type, it should be array or collection.");
		}
		return 0;
	}

	@Override
	public Object getValueAt(DataColumnType type, int index) {
		if (dimensions == DataModelDimensions.MATRIX)
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");

		// A registered column takes precedence over stored data.
		DataModelColumn column = columns.get(type);

		if (column != null) {
			return column.getValue(index, this);
		}
		
		int m = type.ordinal();

		if (data.length > m) {
			List<Object> n = data[m];

			// An out-of-range index returns null rather than throwing.
			if (index >= 0 && index < n.size()) {
				return n.get(index);
			}
		}

		return null;
	}

	@Override
	public Object getValueAt(DataColumnType type, int valueIndex, int index) {
		if (dimensions == DataModelDimensions.ARRAY)
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");

		DataModelColumn column = columns.get(type);

		if (column != null) {
			return column.getValue(valueIndex, index, this);
		}
		
		int m = type.ordinal();

		if (data.length > m) {
			ArrayList<Object> n = data[m];
			if (n.size() > 0) {
				// valueIndex selects the row and must be in range. index selects within it.
				Object objs = n.get(valueIndex);

				if (objs instanceof Object[]) {
					return ((Object[]) objs)[index];
				} else if (objs instanceof List) {
					return ((List) objs).get(index);
				} else if (objs instanceof Collection) {
					// Non-list collections are copied to an array on every call, in iterator
					// order.
					return ((Collection) objs).toArray()[index];
				}
				throw new IllegalArgumentException(
						"The data type iside the data column colllection wasn't recognized. Use either collection or array.");
			}
		}

		return null;
	}

	@Override
	public boolean hasColumn(DataColumnType type) {
		final int m = type.ordinal();
		// A type counts as present if its slot is non-empty or a column is registered for it.
		if (data.length > m && data[m] != null && !data[m].isEmpty()) {
			return true;
		} else if (columns.containsKey(type)) {
			return true;
		}

		return false;
	}

	/**
	 * Removes values from each point of data model by specified index. 
	 * @param index Index of a point, which should be removed.
	 */
	public void remove(int index) {
		// Slots shorter than index leave null in oldvalues. Later points shift down by one.
		Object[] oldvalues = new Object[getValuesInPoint()]; 

		int i = 0;
		for (ArrayList<Object> d : data) {
			if (d != null && d.size() > index) {
				oldvalues[i] = d.remove(index);
			}
			i++;
		}
		DataModelChangeEvent ev;
		switch (dimensions) {
		case ARRAY:
			ev = new ArrayDataModelChangeEvent(this, DataModelEvent.DELETED, index, index, oldvalues);
			break;
		case MATRIX:
			ev = new MatrixDataModelChangeEvent(this, DataModelEvent.DELETED, index, index, oldvalues);
			break;
		default:
			return;
		}
		fireDataChanged(ev);
	}

	/**
	 * Removes all values from each point of data model.
	 */
	public void removeAll() {
		// On an empty model the event range is 0..-1.
		int values = getPointCount(MatrixDimensions.ROWS);
		for (ArrayList<Object> d : data) {
			d.clear();
		}
		DataModelChangeEvent ev;
		switch (dimensions) {
		case ARRAY:
			ev = new ArrayDataModelChangeEvent(this, DataModelEvent.DELETED, 0, values - 1);
			break;
		case MATRIX:
			ev = new MatrixDataModelChangeEvent(this, DataModelEvent.DELETED, 0, values - 1);
			break;
		default:
			return;
		}
		fireDataChanged(ev);

	}

	@Override
	public void setValueAt(DataColumnType type, int index, int reference, Object value) {
		if (dimensions == DataModelDimensions.ARRAY)
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");

		int m = type.ordinal();
		// Arrays and lists are changed in place. Any other collection is copied into a new
		// ArrayList that replaces the row.
		Object obj = data[m].get(index);
		if (obj instanceof Object[]) {
			((Object[]) obj)[reference] = value;
		} else if (obj instanceof List) {
			((List<Object>) obj).set(reference, value);
		} else if (obj instanceof Collection) {
			ArrayList<Object> di = new ArrayList<Object>();
			di.addAll((Collection<Object>) obj);
			di.set(reference, value);
			data[m].set(index, di);
		} else {
			throw new IllegalArgumentException(
					"The data type iside the data column colllection wasn't recognized. Use either collection or array.");
		}

		fireDataChanged(new MatrixDataModelChangeEvent(
				this, DataModelEvent.CHANGED, index, index, reference));
	}

	@Override
	public void setValueAt(DataColumnType type, int index, Object value) {
		if (dimensions == DataModelDimensions.MATRIX)
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");

		// With a registered column, stored data is left untouched and no event is fired.
		DataModelColumn column = columns.get(type);

		if (column != null) {
			column.setValue(index, value);
			return;
		}
		
		// All slots at index are captured before the change.
		Object[] oldvalues = new Object[getValuesInPoint()];

		for (int i = 0; i < data.length; i++) {
			if (data[i].size() > index) {
				oldvalues[i] = data[i].get(index);
			}
		}

		int m = type.ordinal();

		if (data[m] == null) {
			data[m] = new ArrayList<Object>();
		}

		ArrayList<Object> n = data[m];
		// The slot is padded with nulls up to index. With size 3 and index 5, nulls go in at 3, 4
		// and 5 before the set. Other slots keep their length.
		if (index >= n.size()) {
			for (int i = n.size(); i <= index; i++) {
				n.add(null);
			}
		}

		n.set(index, value);

		fireDataChanged(new ArrayDataModelChangeEvent(
				this, DataModelEvent.CHANGED,
				index, index,
				oldvalues)
		);
	}

}
