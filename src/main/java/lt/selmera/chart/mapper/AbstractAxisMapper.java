/*
 * Base axis mapper that holds bar and series spacing, a projection range and a list of mapping
 * listeners. Subclasses call fireMappingChanged to pass this mapper to every registered listener.
 * The setters clamp spacing into fixed intervals. mapBack returns null here, so a subclass needs
 * its own version for reverse mapping to give a value.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.util.listener.DefaultListenerList;

public abstract class AbstractAxisMapper implements AxisMapper, Serializable {
	private static final long serialVersionUID = 6130967513148086860L;

	/**
	 * Defaults to 0.3, which both the constructor and setDefaultBarSpacing assign.
	 */
	private float barSpacing;
	private float seriesSpacing;

	private final DefaultListenerList<AxisMapperListener> model;
	private SimpleAxisMapperRange projectionRange;

	public AbstractAxisMapper() {
		this.barSpacing = 0.3f;
		this.seriesSpacing = 0.2f;
		// The list starts from an empty array. addListener and removeListener drop null listeners
		// before they reach it.
		this.model = new DefaultListenerList<AxisMapperListener>(new AxisMapperListener[0]);
		this.projectionRange = new SimpleAxisMapperRange();
	}

	public void addListener(AxisMapperListener listener) {
		if (listener != null) {
			model.addListener(listener);
		}
	}

	protected void fireMappingChanged() {
		for (AxisMapperListener listener : model.getListeners()) {
			listener.mappingChanged(this);
		}
	}

	public float getBarSpacing() {
		return barSpacing;
	}

	public AxisMapperRange getProjectionRange() {
		return this.projectionRange;
	}

	public float getSeriesSpacing() {
		return seriesSpacing;
	}

	public Object mapBack(double perc) {
		return null;
	}

	public void removeListener(AxisMapperListener listener) {
		if (listener != null) {
			model.removeListener(listener);
		}
	}

	/**
	 * Reiksme apribojama intervalu [0, 1].
	 */
	public void setBarSpacing(float barSpacing) {
		// Clamped to [0, 1]: 1.5 becomes 1, -0.2 becomes 0 and 0.5 is kept.
		if (barSpacing > 1f) {
			barSpacing = 1f;
		}
		this.barSpacing = barSpacing < 0f ? 0f : barSpacing;
	}

	public void setDefaultBarSpacing() {
		barSpacing = 0.3f;
	}

	public void setDefaultSeriesSpacing() {
		seriesSpacing = 0.2f;
	}

	public void setProjectionRange(double min, double max) {
		this.projectionRange.setRange(min, max);
	}

	/**
	 * Reiksme apribojama intervalu [-1, 1].
	 */
	public void setSeriesSpacing(float seriesSpacing) {
		// Unlike bar spacing, this value may be negative: 2 becomes 1, -3 becomes -1 and -0.4 is
		// kept.
		if (seriesSpacing > 1f) {
			seriesSpacing = 1f;
		} else if (seriesSpacing < -1f) {
			seriesSpacing = -1f;
		}

		this.seriesSpacing = seriesSpacing;
	}

}
