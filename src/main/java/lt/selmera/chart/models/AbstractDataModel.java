package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.util.listener.DefaultListenerList;

/**
 * The model implements both access interfaces. The dimensions field decides which cast succeeds.
 */
public abstract class AbstractDataModel implements ArrayDataModel, MatrixDataModel, Serializable {

	private static final long serialVersionUID = -7572171651621104564L;

	protected DataModelDimensions dimensions = DataModelDimensions.ARRAY;
	
	/**
	 * The map is keyed by enum, so each column type has at most one column, and addColumn replaces
	 * an earlier one.
	 */
	protected Map<DataColumnType, DataModelColumn> columns = 
		new EnumMap<DataColumnType, DataModelColumn>(DataColumnType.class);
	
	/**
	 * Property which checks whether events should be fired notifying that data has been changed
	 * or deleted..
	 */
	protected boolean suspended = false;

	/**
	 * Listeners list used to notify the listener about the data changes.
	 */
	protected final DefaultListenerList<ChartDataModelListener> dataListeners = new DefaultListenerList<ChartDataModelListener>(
			new ChartDataModelListener[0]);

	/**
	 * Data array, where data of model is stored.
	 */
	protected ArrayList<Object>[] data;

	@Override
	public void addColumn(DataColumnType key, DataModelColumn column) {
		columns.put(key, column);
	}

	@Override
	public void addListener(ChartDataModelListener l) {
		// Null listeners are ignored on add and on remove.
		if (l != null) {
			dataListeners.addListener(l);
		}
	}

	@Override
	public ArrayDataModel castToArray() {
		// A mismatched dimension returns null instead of throwing, so callers must check the
		// result.
		if (dimensions == DataModelDimensions.ARRAY) {
			return this;
		}
		return null;
	}

	@Override
	public MatrixDataModel castToMatrix() {
		if (dimensions == DataModelDimensions.MATRIX) {
			return this;
		}
		return null;
	}

	//removes all listeners and clears the data model
	public void dispose() {
		// Afterwards every column slot is null.
		dataListeners.removeAllListeners();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				data[i].clear();
			}
			data[i] = null;
		}
	}

	//listeners are not notified while suspended
	public void fireDataChanged(DataModelChangeEvent event) {
		// Events raised while suspended are dropped, not queued.
		if (suspended) {
			return;
		}
		for (ChartDataModelListener l : dataListeners.getListeners()) {
			l.modelChanged(event);
		}
	}

	@Override
	public DataModelDimensions getAddressDimensions() {
		return dimensions;
	}

	public Map<DataColumnType, DataModelColumn> getColumns() {
		return columns;
	}

	@Override
	public int getValuesInPoint() {
		if (data != null) {
			// This counts slots, including empty ones. A freshly built ChartDataModel reports one
			// per column type here, while getValuesInPointEx reports 0.
			return data.length;
		}
		return 0;
	}

	int getValuesInPointEx() {
		if (data != null) {
			int result = 0;
			for (ArrayList<Object> o : data) {
				if (o != null && o.size() > 0) {
					result++;
				}
			}
			return result;
		} else
			return 0;
	}

	@Override
	public void removeListener(ChartDataModelListener l) {
		if (l != null) {
			dataListeners.removeListener(l);
		}
	}

	//cancels data model listener suspension.
	public void resumeListeners() {
		// Resuming fires nothing for changes made while suspended.
		suspended = false;
	}

	public void setColumns(Map<DataColumnType, DataModelColumn> columns) {
		// The map is stored as given, not copied.
		this.columns = columns;
	}

	//suspends data model listeners, so no change events are fired
	//while data is changing.
	public void suspendListeners() {
		suspended = true;
	}

}
