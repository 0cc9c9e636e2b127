/*
 * Base for the statistical charts: it holds the source data model, grid and axes, and rebuilds the
 * chart whenever a model is set. setDataModel stores the model and calls updateChart, which
 * subclasses override and which does nothing here, so even the constructor triggers a full build.
 * The class also provides min and max helpers for list-valued and number-valued models, a reset
 * for reusable models, and a trim of empty trailing points. setNoData swaps every chart object for
 * a titled empty pie series.
 */
package lt.selmera.chart.spc;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.Statistics;

public abstract class SpcChart extends Chart2D {

	private static final long serialVersionUID = -2313976767424438667L;

	protected ChartDataModel dataModel = null;
	protected Grid grid = null;
	protected Axis2DX bottomAxis = null;
	protected Axis2DY leftAxis = null;
	protected Axis2DY rightAxis = null;

	public SpcChart() {
	}

	/**
	 * Runs the subclass's updateChart during construction through setDataModel.
	 */
	public SpcChart(ChartDataModel model) throws DataFormatException {
		setDataModel(model);
	}

	public Axis2DX getBottomAxis() {
		return bottomAxis;
	}

	public ChartDataModel getDataModel() {
		return dataModel;
	}

	public Grid getGrid() {
		return grid;
	}

	public Axis2DY getLeftAxis() {
		return leftAxis;
	}

	/**
	 * For models whose VALUE cells are lists: returns the largest entry across all lists, or
	 * -Double.MAX_VALUE when there are no points.
	 */
	protected double getMax(ChartDataModel model) throws DataFormatException {
		int pointCount = model.getPointCount();

		double max = -Double.MAX_VALUE;
		double tmp;
		for (int i = 0; i < pointCount; i++) {
			tmp = Statistics.max((List<Double>) model.getValueAt(DataColumnType.VALUE, i));
			if (tmp > max) {
				max = tmp;
			}
		}
		return max;
	}

	/**
	 * For models whose VALUE cells are single numbers: starts from the given max, so the result is
	 * never below it; a null model gives 1 whatever max is.
	 */
	protected double getMax(ChartDataModel model, double max) {
		if (model == null) {
			return 1;
		}

		int pointCount = model.getPointCount();

		double tmp;
		for (int i = 0; i < pointCount; i++) {
			tmp = ((Number)model.getValueAt(DataColumnType.VALUE, i)).doubleValue();
			if (tmp > max) {
				max = tmp;
			}
		}
		return max;
	}

	/**
	 * List-valued counterpart of getMax: Double.MAX_VALUE when there are no points.
	 */
	protected double getMin(ChartDataModel model) throws DataFormatException {
		int pointCount = model.getPointCount();
		double min = Double.MAX_VALUE;
		double tmp;
		for (int i = 0; i < pointCount; i++) {
			tmp = Statistics.min((List<Double>) model.getValueAt(DataColumnType.VALUE, i));
			if (tmp < min) {
				min = tmp;
			}
		}
		return min;
	}

	/**
	 * Starts from the given min, so the result never exceeds it; a null model gives 0.
	 */
	protected double getMin(ChartDataModel model, double min) {
		if (model == null) {
			return 0;
		}

		int pointCount = model.getPointCount();

		double tmp;
		for (int i = 0; i < pointCount; i++) {
			tmp = ((Number)model.getValueAt(DataColumnType.VALUE, i)).doubleValue();
			if (tmp < min) {
				min = tmp;
			}
		}
		return min;
	}

	public Axis2DY getRightAxis() {
		return rightAxis;
	}

	/**
	 * Empties and returns the same instance, so series built on it stay attached; a new model is
	 * made only when none exists yet.
	 */
	protected ChartDataModel resetDataModel(ChartDataModel dataModel) {
		if (dataModel == null)
			return new ChartDataModel();

		dataModel.removeAll();
		return dataModel;
	}

	public void setDataModel(ChartDataModel dataModel) throws DataFormatException {
		this.dataModel = dataModel;
		updateChart();
	}

	/**
	 * Replaces every chart object, so grid, series and markers disappear until the next
	 * updateChart; the message is stored as the title in the "empty" style group.
	 */
	public void setNoData(String title) {
		ChartDataModel model = new ChartDataModel();
		PieSeries series = new PieSeries(model);
		series.style.setObject("empty", "title", title);
		// style 3: bold italic
		series.getTextStyle().setFont(SeriesPaintTags.NULL, new Font("dialog", 3, 12));
		series.getPaintStyle().setBackground(SeriesPaintTags.NULL, null);
		series.getPaintStyle().setForeground(SeriesPaintTags.NULL, null);
		setObjects(new ChartObject[] {
			series
		});
	}

	public void setNoData(DataFormatException e) {
		setNoData(e.getMessage());
	}

	// removes trailing points that have neither key nor value, or only null or empty values
	protected void trim(ChartDataModel model) {
		if (model == null)
			return;
		// Walks backwards and stops at the first point with content, so only a trailing run is
		// removed; a non-list value also stops it. An empty list counts as all null (0 of 0) and
		// is removed.
		for (int i = model.getPointCount() - 1; i >= 0; i--) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			Object value = model.getValueAt(DataColumnType.VALUE, i);
			if (key == null && value == null) {
				model.remove(i);
				continue;
			}
			if (!(value instanceof List)) {
				return;
			}
			List<Double> values = (List<Double>) value;
			int nullCount = 0;
			for (Object o : values) {
				if (o == null || "".equals(o)) {
					nullCount++;
				}
			}
			if (nullCount == values.size()) {
				model.remove(i);
			} else {
				return;
			}
		}
	}

	/**
	 * Subclasses override this to rebuild their objects from dataModel; in this class it draws
	 * nothing.
	 */
	protected void updateChart() throws DataFormatException {
	}
}
