package lt.selmera.chart.models;

public class DataModelChangeEvent {

	/**
	 * Describes what were done and event created.
	 */
	public static enum DataModelEvent {
		ADDED, DELETED, CHANGED
	};

	/**
	 * An actual data model change action, that was done.
	 */
	protected final DataModelEvent action;

	/**
	 * The old values that was before some data model change.
	 */
	protected Object[] olddValues;

	/**
	 * The source data model, that was changed.
	 */
	protected DataModel source;
	
	/**
	 * Creates a default event about chart data model change.
	 */
	public DataModelChangeEvent(DataModel source) {
		// The action and old values are null.
		this(source, null, null);
	}

	/**
	 * Creates a event about chart data model change.
	 * @param action DataModelEvents event. i.e. DataModelEvent.ADDED,
	 * DataModelEvent.CHANGED, DataModelEvent.DELETED The action that was done.
	 */
	public DataModelChangeEvent(DataModel source, DataModelEvent action) {
		this(source, action, null);
	}

	/**
	 * Creates a event about chart data model change.
	 * 
	 * @param action
	 *            DataModelEvents event. i.e. DataModelEvent.ADDED,
	 *            DataModelEvent.CHANGED, DataModelEvent.DELETED The action that
	 *            was done.
	 * @param oldValues
	 *            Old values that was before change.
	 */
	public DataModelChangeEvent(DataModel source, DataModelEvent action, Object[] oldValues) {
		this.source = source;
		this.action = action;
		// The array is stored as given. All listeners get this same event, so a change one
		// listener makes to it is seen by the later ones.
		this.olddValues = oldValues;
	}

	public DataModelEvent getAction() {
		return action;
	}

	public Object[] getOldValues() {
		// This may be null.
		return olddValues;
	}

	public DataModel getSource() {
		return source;
	}

}
