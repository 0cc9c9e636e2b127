/*
 * Places a label on one point of a line series, shifted vertically by the distance between that
 * point and a screen position taken from the series' stacked data. setEntity picks up the series
 * and point index, setLocation keeps the projector, and prepare combines them into labelBounds for
 * the inherited draw. While series is null or index is negative, for example after reset or a
 * failed setEntity, prepare and draw do nothing.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.PercentageAreaLineStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class MiddleLineMarker extends LabeledMarker {
	private static final long serialVersionUID = -4427738307358982760L;

	private int index;

	private LineSeries series;

	/**
	 * Kept by setLocation for prepare's projection, so setLocation has to run before prepare.
	 */
	private Projector projector;

	public MiddleLineMarker() {
		this(new NullMarker(), null);
	}

	public MiddleLineMarker(Marker nestedMarker, MetaDataModel metaModel) {
		super(nestedMarker, metaModel);
		this.verticalLabelAlignment = Alignment.CENTER;
		this.horizontalLabelAlignment = Alignment.CENTER;

		if (this.metaModel == null) {
			this.metaModel = new MetaDataModel();
			this.metaModel.setData(MetaDataType.LABEL, new DataModelColumn());
		}
	}

	public MiddleLineMarker(MetaDataModel metaModel) {
		this(new NullMarker(), metaModel);
	}

	@Override
	public void draw(AbstractGraphics g, SeriesPaintTags pt, Style style) {
		if (!isVisible()) {
			return;
		}
		if (series == null || index < 0) {
			return;
		}
		super.draw(g, pt, style);
	}

	/**
	 * Prepares marker for painting.
	 * 
	 * @param g
	 *          inplace graphics.
	 */
	@Override
	public void prepare(AbstractGraphics g) {
		if (series == null || index < 0) {
			return;
		}
		// Only y is ever filled in. Both coordinates stay 0 unless the model is stacked and has a
		// bottom model.
		Point2D valPointSource = new Point2D(0, 0);
		Point2D valPoint = new Point2D(0, 0);

		ArrayDataModel model = (ArrayDataModel) series.getDataModel();

		if (model instanceof StackedDataModel) {
			StackedDataModel sdm = (StackedDataModel) model;

			if (sdm.getBottomModel() != null) {
				DataColumnType type = DataColumnType.VALUE;
				StackedDataModel bmodel = sdm.getBottomModel();
				// With a percentage strategy the value is a fraction: the bottom model's value
				// divided by the value of the last model reached by following getTopModel.
				if (series.getStrategy() instanceof PercentageAreaLineStrategy) {
					bmodel = (StackedDataModel) bmodel;
					StackedDataModel top = bmodel.getTopModel();
					while (top.getTopModel() != null) {
						top = top.getTopModel();
					}
					valPoint.y = ((Number) bmodel.getValueAt(type, index)).doubleValue()
							/ ((Number) top.getValueAt(type, index)).doubleValue();
				}
				else {
					valPoint.y = series.getYMapper().map(bmodel.getValueAt(type, index));
				}

			}
		}

		// Only the y of the projected point is used below.
		projector.project(valPoint, valPointSource);

		FontMetrics fm = g.getFontMetrics(textStyle.getFont(MarkerTextPaintTags.LABEL));
		Dimension d = painter.getMinimumSize(fm);

		// Calculate x position of label bounds considering alignment and offset.
		if (useLabelAlignWithOffset) {
			switch (horizontalLabelAlignment) {
			case LEFT:
				labelBounds.x = projectedLocation.x - d.width + offsetX;
				break;
			case RIGHT:
				labelBounds.x = projectedLocation.x + offsetX;
				break;
			default:
			case CENTER:
				labelBounds.x = projectedLocation.x - d.width / 2 + offsetX;
				break;
			}
		}
		else {
			labelBounds.x = projectedLocation.x - d.width / 2;
			if (offsetX < 0) {
				labelBounds.x += (offsetX - d.width / 2);
			}
			if (offsetX > 0) {
				labelBounds.x = labelBounds.x + offsetX + d.width / 2;
			}
		}

		// Calculate y position of label bounds considering alignment and offset.
		if (useLabelAlignWithOffset) {
			switch (verticalLabelAlignment) {
			case BOTTOM: {
				// projectedLocation.y plus the absolute difference is the larger of the two y
				// values. The label's bottom edge therefore sits on the lower screen point,
				// shifted by offsetY.
				labelBounds.y = projectedLocation.y - d.height + Math.abs(valPointSource.y - projectedLocation.y) + offsetY;
				break;
			}
			case TOP: {
				// TOP ignores the data point and places the label's top half its height below the
				// projected location.
				labelBounds.y = projectedLocation.y + d.height / 2 + offsetY;
			}
				break;
			default:
			case CENTER:
				labelBounds.y = projectedLocation.y + d.height / 2
						+ (Math.abs(valPointSource.y - projectedLocation.y) / 2) + offsetY;
				break;
			}
		}
		else {
			// Example: projected y 100, source y 160, label height 20 and the default offsetY of
			// -6 give 100 + 10 + 30 = 140, then 140 + (-6 - 10) = 124.
			labelBounds.y = projectedLocation.y + d.height / 2
					+ Math.abs(valPointSource.y - projectedLocation.y) / 2;
			if (offsetY < 0) {
				labelBounds.y += (offsetY - d.height / 2);
			}
			if (offsetY > 0) {
				labelBounds.y = labelBounds.y + offsetY + d.height / 2;
			}
		}
		// Setting width and height to label bounds. Now marker is
		// ready for drawing.
		labelBounds.width = d.width;
		labelBounds.height = d.height;

		// The first and last points shift the label half its width inward. With a single point
		// both shifts apply and cancel out.
		if (index == 0) {
			labelBounds.x += d.width / 2;
		}
		if (index == ((ArrayDataModel) series.getDataModel()).getPointCount() - 1) {
			labelBounds.x -= d.width / 2;
		}

		nestedMarker.prepare(g);
	}

	@Override
	public void reset() {
		super.reset();
		series = null;
		index = -1;
	}

	@Override
	public void setEntity(ChartEntity entity) {
		// The entity must be an IndexedChartElementEntity whose parent is a LineSeries. Any
		// exception leaves the marker inert, and super.setEntity still sets the text.
		try {
			series = (LineSeries) ((IndexedChartElementEntity) entity).getParentEntity();
			index = ((IndexedChartElementEntity) entity).getIndex();
		}
		catch (Exception e) {
			System.err.println("Middle marker can be used with line series only.");
			series = null;
			index = -1;
		}
		super.setEntity(entity);
	}

	@Override
	public void setLocation(Projector projector, GeneralPoint value) {
		this.projector = projector;
		super.setLocation(projector, value);
	}
}
