package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of useful utility methods for data models.
 * 
 * @see AbstractDataModel
 */
public abstract class DataModelUtil {

	/**
	 * Converts a collection of rows (arrays or collections) to a list of column lists.
	 * 
	 * @param source a collection of collections
	 * @return a list of column lists
	 */
	@SuppressWarnings({ "rawtypes" })
	public static ArrayList<?> convert(Collection<?> source) {
		if (source == null || source.isEmpty()) {
			throw new IllegalArgumentException("The list can't be converted since it is 0 size.");
		}

		// The first row fixes the column count. Later rows that are longer are truncated, and
		// shorter ones throw ArrayIndexOutOfBoundsException. Any row that is not an Object[] is
		// cast to Collection.
		Object one = source.iterator().next();
		int size;
		if (one instanceof Object[]) {
			size = ((Object[]) one).length;
		} else if (one instanceof Collection) {
			size = ((Collection) one).size();
		} else {
			throw new IllegalArgumentException(
					"The nested objects in the collection are not arrays nor collections.");
		}

		ArrayList[] cols = new ArrayList[size];
		for (int i = 0; i < size; i++) {
			cols[i] = new ArrayList();
		}

		Object[] colsc;
		for (@SuppressWarnings("unchecked")
		Iterator<Object> i = (Iterator<Object>) source.iterator(); i.hasNext();) {
			Object row = (Object) i.next();
			if (row instanceof Object[]) {
				colsc = (Object[]) row;
			} else {
				colsc = ((Collection<?>) row).toArray();
			}
			for (int m = 0; m < size; m++) {
				cols[m].add(colsc[m]);
			}
		}

		ArrayList<Object> temp = new ArrayList<Object>();
		// The list holds the column lists themselves, not copies of them.
		temp.addAll(Arrays.asList(cols));

		// VALIDATION ACTION

		DataModelValidator dmValidator = new DataModelValidator(new ChartDataModel(temp));
		// Types are checked column by column on the converted data before it is returned.
		int values = dmValidator.model.getValuesInPoint();
		for (int i = 0; i < values; i++) {
			dmValidator.validateTypes(DataColumnType.getByIndex(i));
		}

		// END OF VALIDATION ACTION

		return temp;
	}

	/**
	 * Converts an array of data arrays (one for every point's data) to an array of data arrays (one for every data column).
	 * 
	 * @param source an array of data arrays (one for every point's data)
	 * @return an array of data arrays (one for every data column)
	 */
	public static Object[][] convert(Object[][] source) {
		if (source == null || source.length == 0) {
			throw new IllegalArgumentException("The list can't be converted since it is 0 size.");
		}

		Object[][] temp;
		// The first row fixes the column count. For example, 3 points of 2 values become 2 arrays
		// of 3 values. Shorter later rows throw ArrayIndexOutOfBoundsException, and longer ones
		// are truncated.
		int size = source[0].length;
		temp = new Object[size][];
		for (int i = 0; i < size; i++) {
			temp[i] = new Object[source.length];
		}

		for (int i = 0; i < source.length; i++) {
			for (int n = 0; n < size; n++) {
				Object k = source[i][n];
				temp[n][i] = k;
			}
		}

		// VALIDATION ACTION

		DataModelValidator dmValidator = new DataModelValidator(new ChartDataModel(temp));
		int values = dmValidator.model.getValuesInPoint();
		for (int i = 0; i < values; i++) {
			dmValidator.validateTypes(DataColumnType.getByIndex(i));
		}

		// END OF VALIDATION ACTION

		return temp;
	}

	/**
	 * Copies data from one ChartDataModel to another. Quite memory expensive for large data sets.
	 * 
	 * @param source the source ChartDataModel to be copied
	 * @param target the target ChartDataModel
	 */
	public static void copy(ChartDataModel source, ChartDataModel target) {
		// Listeners are suspended across the clear and refill so that a single ADDED event is
		// fired at the end, instead of one per change.
		target.suspendListeners();
		target.removeAll();
		DataColumnType[] dct = DataColumnType.values();
		switch (source.getAddressDimensions()) {
		case ARRAY:
			int pointCount = source.castToArray().getPointCount();
			for (int i = 0; i < pointCount; i++) {
				target.add(dct, getData(source, i, dct));
			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}
		target.resumeListeners();
		target.fireDataChanged(new DataModelChangeEvent(target, DataModelChangeEvent.DataModelEvent.ADDED));
	}

	/**
	 * Copies meta data from one MetaDataModel to another. Quite memory expensive for large data sets. Use it with care.
	 * 
	 * @param source the source MetaDataModel to be copied
	 * @param target the target MetaDataModel
	 * @param dm the ChartDataModel for which meta data is to be copied
	 */
	public static void copy(MetaDataModel source, MetaDataModel target, ChartDataModel dm) {
		MetaDataType[] mdt = MetaDataType.values();
		switch (dm.getAddressDimensions()) {
		case ARRAY:
			int pointCount = dm.castToArray().getPointCount();
			for (MetaDataType type : mdt) {
				for (int i = 0; i < pointCount; i++) {
					Object obj = source.getData(type, i, dm);
					if (obj != null) {
						target.setData(type, i, obj);
					}
				}
			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Copies data defined by a list of indexes from one ChartDataModel to another.
	 * 
	 * @param source the source ChartDataModel to be copied
	 * @param target the target ChartDataModel
	 * @param indxs the ordered list of indexes to be copied
	 */
	public static void copyIndexed(ChartDataModel source, ChartDataModel target, List<Integer> indxs) {
		// Points are appended in list order, so target index k holds source index indxs.get(k).
		// Duplicate indexes copy the same point again.
		target.suspendListeners();
		target.removeAll();
		DataColumnType[] dct = DataColumnType.values();
		switch (source.getAddressDimensions()) {
		case ARRAY:
			for (Integer i : indxs) {
				target.add(dct, getData(source, i, dct));
			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}
		target.resumeListeners();
		target.fireDataChanged(new DataModelChangeEvent(target, DataModelChangeEvent.DataModelEvent.ADDED));
	}

	/**
	 * Copies meta data defined by a list of indexes from one MetaDataModel to another. Quite memory expensive for large data sets.
	 * Use it with care.
	 * 
	 * @param source the source MetaDataModel to be copied
	 * @param target the target MetaDataModel
	 * @param dm the ChartDataModel for which meta data is to be copied
	 * @param indxs the ordered list of indexes to be copied
	 */
	public static void copyIndexed(MetaDataModel source, MetaDataModel target, ChartDataModel dm, List<Integer> indxs) {
		MetaDataType[] mdt = MetaDataType.values();
		switch (dm.getAddressDimensions()) {
		case ARRAY:
			for (MetaDataType type : mdt) {
				int i = 0;
				for (Integer indx : indxs) {
					Object obj = source.getData(type, indx, dm);
					if (obj != null) {
						// Target indexes are renumbered 0..n-1 in list order, matching the order
						// in which copyIndexed appends data points. The counter advances even when
						// no meta data is set, so positions stay aligned.
						target.setData(type, i, obj);
					}
					i++;
				}
			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Generates data for the given columns with a given starting point of sequence (startValue), an arithmetic step value between
	 * points (step value can be positive or negative, but not zero), and a desired number of values (valuesCount).
	 * 
	 * @param columns the columns for which data is to be generated
	 * @param startValue the starting point value of the sequence
	 * @param step the arithmetic step value between points (positive or negative, but not zero). A negative step value together
	 *            with a negative number of values is not allowed
	 * @param valuesCount the desired number of values. A negative number of values together with a negative step value is not
	 *            allowed
	 * @param dm the ChartDataModel in which generated data is to be inserted
	 */
	public static void generateSequenceData(DataColumnType[] columns, double startValue, double step, int valuesCount, ChartDataModel dm) {
		if (step < 0 && valuesCount < 0) {
			throw new IllegalArgumentException("Sequence step and sequence count cannot be negative values together");
		}
		if (step >= 0) {
			// The number of points comes from the floating-point bound, not directly from
			// valuesCount. For example, start 0, step 0.5 and count 4 give 0, 0.5, 1.0, 1.5. A
			// step of 0 yields no points, because the bound equals startValue. Every listed column
			// gets the same value for a point.
			for (double i = startValue; i < valuesCount * step + startValue; i += step) {
				Object[] temp = new Object[columns.length];
				for (int ii = 0; ii < temp.length; ii++) {
					temp[ii] = i;
				}
				dm.add(columns, temp);
			}
		} else {
			// For example, start 10, step -2 and count 3 give 10, 8, 6, stopping at the bound of
			// 4.
			for (double i = startValue; i > valuesCount * step + startValue; i += step) {
				Object[] temp = new Object[columns.length];
				for (int ii = 0; ii < temp.length; ii++) {
					temp[ii] = i;
				}
				dm.add(columns, temp);
			}
		}
	}

	/**
	 * Returns a List of objects of a specified data column from the given data model.
	 * 
	 * @param which the data column (specified as a DataColumnType) to be retrieved from the given data model
	 * @param target the data model from which the given data column is to be retrieved
	 * @return List of objects of the specified data column
	 */
	public static List<Object> getColumnData(DataColumnType which, AbstractDataModel target) {
		// This is the model's own column list, so changes made through it go straight into the
		// model.
		return target.data[which.ordinal()];
	}

	private static Object[] getData(ChartDataModel source, int i, DataColumnType[] dct) {
		Object[] temp;
		switch (source.getAddressDimensions()) {
		case ARRAY:
			// One value per entry of dct, in the same order, so the array lines up with the column
			// array passed to add.
			temp = new Object[dct.length];
			for (int a = 0; a < temp.length; a++) {
				temp[a] = source.getValueAt(dct[a], i);
			}
			break;
		case MATRIX:
			throw new UnsupportedOperationException();
		default:
			return null;
		}
		return temp;
	}

	/**
	 * <p>
	 * Returns a set of values of a types {@link DataColumnType#KEY} (for indexed models) or {@link DataColumnType#VALUE} (for
	 * <i>pre-indexed</i> models) grouped by objects of of type {@link DataColumnType#KEY}. In case of indexed models count of
	 * occurrences of objects grouped by values of type {@link DataColumnType#KEY} are returned, in case of <i>pre-indexed</i> models
	 * sum of {@link DataColumnType#VALUE}'s grouped by {@link DataColumnType#KEY}'s are returned.
	 * </p>
	 * 
	 * @param base the data model for which {@link DataColumnType#KEY} grouped values are to be calculated
	 * @return a Hashtable of values grouped by {@link DataColumnType#KEY} types
	 * @see IndexedDataModel
	 * @see PreIndexedDataModel
	 * @see DataColumnType#KEY
	 * @see DataColumnType#VALUE
	 */
	public static Hashtable<Object, Number> getIndexedData(AbstractDataModel base) {
		// With at least two values per point, VALUEs are summed per KEY; otherwise KEY occurrences
		// are counted. Hashtable rejects null, so a null KEY, or a null first VALUE for a key,
		// throws NullPointerException.
		if (base.getValuesInPointEx() >= 2) {
			// sums the values of each key
			DataColumnType valueType = DataColumnType.VALUE;
			Hashtable<Object, Number> groupMap = new Hashtable<Object, Number>();
			for (int i = 0; i < base.getPointCount(); i++) {
				Object k = base.data[DataColumnType.KEY.ordinal()].get(i);
				Number tmp = groupMap.get(k);
				if (tmp == null) {
					// The first value for a key is stored as the original Number. Only repeated
					// keys become Double sums. For example, keys A, B, A with values 1, 2, 3 give
					// A=4.0 and B=2.
					tmp = (Number) base.data[valueType.ordinal()].get(i);
				} else {
					tmp = tmp.doubleValue()
							+ ((Number) base.data[valueType.ordinal()].get(i)).doubleValue();
				}
				groupMap.put(k, tmp);
			}
			return groupMap;
		} else {
			// counts the occurrences of each key
			Hashtable<Object, Number> groupMap = new Hashtable<Object, Number>();
			for (Object k : base.data[DataColumnType.KEY.ordinal()]) {
				if (groupMap.get(k) == null) {
					// Frequency is computed once per distinct key, which is still a full scan of
					// the column for each key.
					groupMap.put(k, Collections.frequency(base.data[DataColumnType.KEY.ordinal()], k));
				}
			}
			return groupMap;
		}
	}

	/**
	 * Replaces values in the specified data model by the natural logarithm of the value plus the given base. For array models
	 * every column except the first one is transformed, for matrix models the {@link DataColumnType#KEY} values are.
	 * 
	 * @param base value added before taking the logarithm
	 * @param dm data model
	 */
	public static void logBase(double base, DataModel dm) {
		int pointCount, valuesInPoint;
		switch (dm.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel adm = dm.castToArray();
			pointCount = adm.getPointCount();
			valuesInPoint = adm.getValuesInPoint();
			for (int i = 0; i < pointCount; i++) {
				// Column 0 is skipped. For example, value 0 with base 1 becomes log(1) = 0. A
				// failure on a cell skips only that cell.
				for (int a = 1; a < valuesInPoint; a++) {
					try {
						Object o = adm.getValueAt(DataColumnType.getByIndex(a), i);
						if (o != null) {
							adm.setValueAt(DataColumnType.getByIndex(a), i, StrictMath.log(((Number) o).doubleValue() + base));
						}
					} catch (Exception e) {
						// no such entry, ignoring
					}
				}
			}
			break;
		case MATRIX:
			MatrixDataModel mdm = dm.castToMatrix();
			int rows = mdm.getPointCount(MatrixDimensions.ROWS);
			int columns = mdm.getPointCount(MatrixDimensions.COLUMNS);
			for (int c = 0; c < columns; c++) {
				for (int r = 0; r < rows; r++) {
					// Only KEY values are transformed in a matrix, and errors are not caught here.
					Object o = mdm.getValueAt(DataColumnType.KEY, r, c);
					if (o != null) {
						mdm.setValueAt(DataColumnType.KEY, r, c, StrictMath.log(((Number) o).doubleValue() + base));
					}
				}
			}

		}
	}

	/**
	 * Normalizes the data in the given data model and given data column to a [0, 1] range.
	 * 
	 * Normalized value is calculated by the formula: <b>NEW_VALUE</b> = (<b>OLD_VALUE</b> - <b>MIN</b>) / (<b>MAX</b> - <b>MIN</b>),
	 * where <b>MIN</b> is the minimum value in the given data model and given data column, and <b>MAX</b> the maximum value.
	 * 
	 * @param dm the data model
	 * @param column the data column
	 * @param min the minimum value of given data model and given data column
	 * @param max the maximum value of given data model and given data column
	 */
	public static void normalize(DataModel dm, DataColumnType column, double min, double max) {
		// When min equals max, the division yields NaN or an infinity. Values outside [min, max]
		// land outside [0, 1]. For example, min 2 and max 6 map 4 to 0.5.
		double range = max - min;
		int pointCount;
		switch (dm.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel adm = dm.castToArray();
			pointCount = adm.getPointCount();
			for (int i = 0; i < pointCount; i++) {
				Object oldValue = adm.getValueAt(column, i);
				if (oldValue != null) {
					Number newNr = (Number) oldValue;
					// NaN cells are left as they are.
					if (!Double.isNaN(newNr.doubleValue())) {
						adm.setValueAt(column, i, (newNr.doubleValue() - min) / range);
					}
				}
			}
			break;
		case MATRIX:
			MatrixDataModel mdm = dm.castToMatrix();
			int rows = mdm.getPointCount(MatrixDimensions.ROWS);
			int columns = mdm.getPointCount(MatrixDimensions.COLUMNS);
			for (int c = 0; c < columns; c++) {
				for (int r = 0; r < rows; r++) {
					Object oldValue = mdm.getValueAt(column, r, c);
					if (oldValue != null) {
						Number newNr = (Number) oldValue;
						if (!Double.isNaN(newNr.doubleValue())) {
							mdm.setValueAt(column, r, c, (newNr.doubleValue() - min) / range);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Normalizes the data found in the given data model: for array models every column except the first one, for matrix models
	 * the {@link DataColumnType#KEY} values.
	 * 
	 * @param mdm a matrix data model
	 */
	public static void normalize(MatrixDataModel mdm) {
		double max, min;
		int pointCount;
		switch (mdm.getAddressDimensions()) {
		case ARRAY:
			ArrayDataModel adm = mdm.castToArray();
			// Each column from index 1 up is scaled by its own minimum and maximum. Column 0 is
			// never changed.
			for (int a = 1; a < mdm.getValuesInPoint(); a++) {
				pointCount = adm.getPointCount();

				max = -Double.MAX_VALUE;
				min = Double.MAX_VALUE;

				/* Calculates min/max values for a given data column and passes it for normalization. */
				try {
					for (int i = 0; i < pointCount; i++) {
						Object o = adm.getValueAt(DataColumnType.getByIndex(a), i);
						if (o != null) {
							if (!Double.isNaN(((Number) o).doubleValue())) {
								double k = ((Number) o).doubleValue();
								// Infinite values are left out of the minimum and maximum but are
								// still passed to the scaling.
								if (k > max && !Double.isInfinite(k)) {
									max = k;
								}
								if (k < min && !Double.isInfinite(k)) {
									min = k;
								}
							}
						}
					}

					// A failure in one column skips only that column.
					normalize(adm, DataColumnType.getByIndex(a), min, max);
				} catch (Exception e) {
					// ignoring columns that cannot be normalized
				}
			}
			break;
		case MATRIX:
			MatrixDataModel mdm1 = mdm.castToMatrix();
			int rows = mdm1.getPointCount(MatrixDimensions.ROWS);
			int columns = mdm1.getPointCount(MatrixDimensions.COLUMNS);
			// A matrix is scaled by one minimum and maximum taken over the whole KEY grid.
			max = -Double.MAX_VALUE;
			min = Double.MAX_VALUE;
			for (int c = 0; c < columns; c++) {
				for (int r = 0; r < rows; r++) {
					Object o = mdm1.getValueAt(DataColumnType.KEY, r, c);
					if (o != null) {
						if (!Double.isNaN(((Number) o).doubleValue())) {
							double k = ((Number) o).doubleValue();
							if (k > max && !Double.isInfinite(k)) {
								max = k;
							}
							if (k < min && !Double.isInfinite(k)) {
								min = k;
							}
						}
					}
				}
			}
			normalize(mdm1, DataColumnType.KEY, min, max);
		}
	}

	/**
	 * Slices a ChartDataModel by the values of the DataColumnType {@link DataColumnType#KEY} or {@link DataColumnType#EXTENT}
	 * equal to the given {@link Object}.
	 * 
	 * @param dm a data model to be sliced
	 * @param flag if true the points whose {@link DataColumnType#KEY} equals obj are taken (with KEY and EXTENT swapped), if false
	 *            the points whose {@link DataColumnType#EXTENT} equals obj are taken
	 * @param obj the object by which the given data model will be sliced
	 * @return the sliced data model
	 * 
	 * @see DataColumnType#EXTENT
	 * @see ChartDataModel
	 */
	public static ChartDataModel sliceArrayDataModel(ChartDataModel dm, boolean flag, Object obj) {
		if (dm.getAddressDimensions() == DataModelDimensions.MATRIX) {
			throw new UnsupportedOperationException();
		}
		int pointCount = dm.getPointCount();
		DataColumnType[] dct = DataColumnType.values();
		ChartDataModel returnModel = new ChartDataModel();
		for (int i = 0; i < pointCount; i++) {

			if (flag) { // if true, slice by KEY's

				// Matching uses equals, so a null KEY throws NullPointerException, and values of
				// different Number classes never match.
				if (dm.getValueAt(DataColumnType.KEY, i).equals(obj)) {

					Object[] temp = getData(dm, i, dct);
					// In a KEY slice, KEY and EXTENT are swapped, so the former EXTENT becomes the
					// key of the result.
					Object k = temp[DataColumnType.EXTENT.ordinal()];
					temp[DataColumnType.EXTENT.ordinal()] = temp[DataColumnType.KEY.ordinal()];
					temp[DataColumnType.KEY.ordinal()] = k;
					returnModel.add(dct, temp);
				}

			} else { // if false, slice by EXTENT's

				if (dm.getValueAt(DataColumnType.EXTENT, i).equals(obj)) {
					returnModel.add(dct, getData(dm, i, dct));
				}
			}
		}

		return returnModel;
	}

	/**
	 * Slices a MetaDataModel using the same algorithm as described for the method
	 * {@link DataModelUtil#sliceArrayDataModel(ChartDataModel, boolean, Object)}.
	 * 
	 * @param mdm meta data model to be sliced
	 * @param dm base data model for which the meta data model is to be sliced
	 * @param flag if true the meta data of points whose {@link DataColumnType#KEY} equals obj are taken, if false the meta data of
	 *            points whose {@link DataColumnType#EXTENT} equals obj are taken
	 * @param obj the object by which the given base data model and meta data model will be sliced
	 * @return the sliced meta data model
	 * 
	 * @see DataModelUtil#sliceArrayDataModel(ChartDataModel, boolean, Object)
	 * @see DataColumnType#EXTENT
	 */
	public static MetaDataModel sliceArrayMetaModel(MetaDataModel mdm, ChartDataModel dm, boolean flag, Object obj) {
		if (dm.getAddressDimensions() == DataModelDimensions.MATRIX) {
			throw new UnsupportedOperationException();
		}
		int pointCount = dm.getPointCount();
		MetaDataType[] dct = MetaDataType.values();
		MetaDataModel returnModel = new MetaDataModel();
		for (MetaDataType type : dct) {
			// j is restarted for every meta data type and counts matching points in model order.
			// This gives the same positions that sliceArrayDataModel assigns to the sliced points.
			// It advances even for null meta data.
			int j = 0;
			for (int i = 0; i < pointCount; i++) {
				if (flag) { // if true, slice by KEY's

					if (dm.getValueAt(DataColumnType.KEY, i).equals(obj)) {

						Object o = mdm.getData(type, i, dm);
						if (o != null) {
							returnModel.setData(type, j, o);
						}
						j++;
					}

				} else { // if false, slice by EXTENT's

					if (dm.getValueAt(DataColumnType.EXTENT, i).equals(obj)) {

						Object o = mdm.getData(type, i, dm);
						if (o != null) {
							returnModel.setData(type, j, o);
						}

						j++;
					}
				}
			}
		}
		return returnModel;
	}

	/**
	 * Returns data corresponding to a specified dimension index (row index or column index) in the given matrix data model. If
	 * flag=true then data corresponding to a specified <i>row index</i> will be returned, if flag=false then data corresponding to a
	 * specified <i>column index</i> will be returned.
	 * 
	 * @param dm data model
	 * @param flag if true then data corresponding to a specified <i>row index</i> will be returned, if flag=false then data
	 *            corresponding to a specified <i>column index</i> will be returned
	 * @param rowcol specified row/column index
	 * @return 2-dimensional ChartDataModel, with coordinates (relative to position [i;j] in the matrix) for X axis and matrix data
	 *         specified by [i;j] for Y axis
	 */
	public static ChartDataModel sliceMatrixDataModel(ChartDataModel dm, boolean flag, int rowcol) {
		if (dm.getAddressDimensions() == DataModelDimensions.ARRAY) {
			throw new UnsupportedOperationException();
		}
		int rows = dm.getPointCount(MatrixDimensions.ROWS);
		int cols = dm.getPointCount(MatrixDimensions.COLUMNS);

		// flag selects which dimension rowcol must fit: rows when true, columns when false.
		if (rowcol < 0 || (flag && rows <= rowcol) || (!flag && cols <= rowcol)) {
			throw new IndexOutOfBoundsException();
		}

		ChartDataModel returnModel = new ChartDataModel();
		if (flag) {// by rows
			for (int i = 0; i < cols; i++) {
				// X runs over [0, 1) in steps of 1/cols. For example, with 4 columns X is 0, 0.25,
				// 0.5, 0.75.
				returnModel.add(new Object[] { new Double((double) i / (double) cols), dm.getValueAt(DataColumnType.KEY, rowcol, i) });
			}
		} else {// by columns
			for (int i = 0; i < rows; i++) {
				returnModel.add(new Object[] { new Double((double) i / (double) rows), dm.getValueAt(DataColumnType.KEY, i, rowcol) });
			}
		}
		return returnModel;
	}

	/**
	 * Smoothens the 2-D surface in the given matrix data model using a 3x3 (3 rows * 3 columns) kernel.
	 * 
	 * @param mdm3D a matrix data model
	 */
	public static void soften3x3(MatrixDataModel mdm3D) {
		final int pntCount = mdm3D.getPointCount(MatrixDimensions.ROWS);
		final int pCountPlusOne = mdm3D.getPointCount(MatrixDimensions.COLUMNS);
		final int extPntCount = pCountPlusOne + 2;
		double[][] source = new double[pntCount + 2][extPntCount]; // padded copy of the original values
		// row-wise invocation;
		for (int i = 0; i < pntCount; i++) {
			// copy old data to new
			for (int j = 0; j < pCountPlusOne; j++) {
				Object o = mdm3D.getValueAt(DataColumnType.KEY, i, j);
				if (o == null) { // preserve NaN's
					source[i + 1][j + 1] = Double.NaN;
				} else {
					source[i + 1][j + 1] = ((Number) o).doubleValue();
				}
			}

			// Replicating each edge value into a one-cell border lets edge cells use the same
			// kernel without bounds checks.
			source[i + 1][0] = source[i + 1][1];
			source[i + 1][pCountPlusOne + 1] = source[i + 1][pCountPlusOne];
		}

		// This runs after the side padding, so the copied top and bottom rows also fill the
		// corners.
		System.arraycopy(source[1], 0, source[0], 0, extPntCount);
		System.arraycopy(source[pntCount], 0, source[pntCount + 1], 0, extPntCount);

		// column-wise invocation
		for (int j = 0; j < pCountPlusOne; j++) {
			for (int i = 0; i < pntCount; i++) {
				// The kernel weights are 1-2-1 / 2-3-2 / 1-2-1 and sum to 15, so a flat area keeps
				// its value. Output cell (i, j) is centred on padded cell (i+1, j+1). Reads come
				// only from the padded copy, so cells already smoothed never feed their
				// neighbours. A NaN anywhere in the 3x3 neighbourhood makes the result NaN.
				mdm3D.setValueAt(
						DataColumnType.KEY,
						i,
						j,
						(source[i][j] * 1
								+ source[i + 1][j] * 2
								+ source[i + 2][j] * 1
								+ source[i][j + 1] * 2 + source[i + 1][j + 1] * 3 + source[i + 2][j + 1] * 2
								+ source[i][j + 2] * 1 + source[i + 1][j + 2] * 2 + source[i + 2][j + 2] * 1) / 15);
			}
		}
	}

	/**
	 * Smoothens the 2-D surface in the given matrix data model using a 5x5 (5 rows * 5 columns) kernel.
	 * 
	 * @param mdm3D a matrix data model
	 */
	public static void soften5x5(MatrixDataModel mdm3D) {
		final int pCount = mdm3D.getPointCount(MatrixDimensions.ROWS);
		final int pCountPlusOne = mdm3D.getPointCount(MatrixDimensions.COLUMNS);
		final int extPntCount = pCountPlusOne + 4;
		double[][] source = new double[pCount + 4][extPntCount]; // padded copy of the original values
		// row-wise invocation;
		for (int i = 0; i < pCount; i++) {
			// copy old data to new
			for (int j = 0; j < pCountPlusOne; j++) {
				Object o = mdm3D.getValueAt(DataColumnType.KEY, i, j);
				if (o == null) { // preserve NaN's
					source[i + 2][j + 2] = Double.NaN;
				} else {
					source[i + 2][j + 2] = ((Number) o).doubleValue();
				}
			}
			// Assignment is right-associative, so both left pad cells receive the first real
			// value. Likewise, both right pad cells receive the last real value, at pCountPlusOne
			// + 1.
			source[i + 2][0] = source[i + 2][1] = source[i + 2][2];
			source[i + 2][pCountPlusOne + 2] = source[i + 2][pCountPlusOne + 3] = source[i + 2][pCountPlusOne + 1];
		}

		// The top two pad rows copy the first real row and the bottom two copy the last one. Whole
		// padded rows are copied, so the corner pads are filled too.
		System.arraycopy(source[2], 0, source[0], 0, extPntCount);
		System.arraycopy(source[2], 0, source[1], 0, extPntCount);
		System.arraycopy(source[pCount + 1], 0, source[pCount + 2], 0, extPntCount);
		System.arraycopy(source[pCount + 1], 0, source[pCount + 3], 0, extPntCount);
		// column-wise invocation
		for (int j = 0; j < pCountPlusOne; j++) {
			for (int i = 0; i < pCount; i++) {
				// The kernel has zero corners and row sums of 4, 9, 14, 9 and 4, which total the
				// divisor 40, so flat areas are kept. Output cell (i, j) is centred on padded cell
				// (i+2, j+2). A NaN in any weighted neighbour makes the result NaN.
				mdm3D.setValueAt(DataColumnType.KEY, i, j,
						(source[i][j] * 0 //
								+ source[i + 1][j] * 1 //
								+ source[i + 2][j] * 2 //
								+ source[i + 3][j] * 1 //
								+ source[i + 4][j] * 0 //
								+//
								source[i][j + 1] * 1 //
								+ source[i + 1][j + 1] * 2 //
								+ source[i + 2][j + 1] * 3 //
								+ source[i + 3][j + 1] * 2 //
								+ source[i + 4][j + 1] * 1 //
								+//
								source[i][j + 2] * 2 //
								+ source[i + 1][j + 2] * 3 //
								+ source[i + 2][j + 2] * 4 //
								+ source[i + 3][j + 2] * 3 //
								+ source[i + 4][j + 2] * 2 //
								+//
								source[i][j + 3] * 1 //
								+ source[i + 1][j + 3] * 2 //
								+ source[i + 2][j + 3] * 3 //
								+ source[i + 3][j + 3] * 2 //
								+ source[i + 4][j + 3] * 1 //
								+//
								source[i][j + 4] * 0 //
								+ source[i + 1][j + 4] * 1 //
								+ source[i + 2][j + 4] * 2 //
								+ source[i + 3][j + 4] * 1 //
								+ source[i + 4][j + 4] * 0) //
								/ 40
						);
			}
		}
	}

	/**
	 * Swaps two columns of type {@link Object} in a given {@link AbstractDataModel}.
	 * 
	 * @param dc1 1st {@link DataColumnType} to be swapped
	 * @param dc2 2nd {@link DataColumnType} to be swapped
	 * @param model the {@link AbstractDataModel} for which columns are to be swapped
	 */
	@SuppressWarnings("unchecked")
	public static void swapDataColumns(DataColumnType dc1, DataColumnType dc2, AbstractDataModel model) {
		// Only the list references are exchanged, so no data is copied and the cost does not
		// depend on the number of points.
		final ArrayList<Object> tmp = model.data[dc1.ordinal()];
		model.data[dc1.ordinal()] = model.data[dc2.ordinal()];
		model.data[dc2.ordinal()] = tmp;
	}

}
