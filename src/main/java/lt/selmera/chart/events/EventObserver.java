/*
 * Passes each chart event on to an ordered list of listeners, calling every registered one in the
 * order it was added. A listener added twice gets each event twice, and removeListener drops only
 * its first entry.
 */
package lt.selmera.chart.events;

import java.util.ArrayList;

/**
 * The Class EventObserver.
 */
public class EventObserver implements ChartEventListener, EventListenerSupport {

	/** The observers. */
	private ArrayList<ChartEventListener> observers;

	/**
	 * Instantiates a new event observer.
	 */
	public EventObserver() {
		observers = new ArrayList<ChartEventListener>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListener(ChartEventListener listener) {
		observers.add(listener);
	}

	/**
	 * Dispose all registered observers.
	 */
	public void dispose() {
		observers.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fireEvent(AbstractEvent event) {
		for (int i = 0, n = observers.size(); i < n; ++i)
			observers.get(i).fireEvent(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeAllListeners() {
		observers.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeListener(ChartEventListener listener) {
		// indexOf matches by equals; a listener that was never added is ignored.
		int index = observers.indexOf(listener);
		if (index >= 0)
			observers.remove(index);
	}
}
