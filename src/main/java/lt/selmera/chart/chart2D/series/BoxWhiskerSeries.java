/*
 * Draws box-and-whisker whiskers: for each point of the top and bottom whisker models it strokes a
 * line from the value to the extent, then places a line marker at one end and a whisker marker at
 * the other. draw runs the steps in a fixed order. updateChildSeries first maps the raw data into
 * the cached topWhisker/bottomWhisker arrays of normalized coordinates. draw then fetches the
 * projector, sizes both markers from the box width and paints each whisker array. Orientation
 * decides which axis mapper handles keys and which handles values and extents, and it also swaps x
 * and y when points are built.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;

public class BoxWhiskerSeries extends AbstractChartSeries<SeriesPaintTags, Projector2D> {

	private static final long serialVersionUID = -1651413830364289051L;

	/**
	 * Box data is only read for its point count, which drives marker width and the fallback label
	 * count; the boxes themselves are not drawn here.
	 */
	private ChartDataModel bottomWhiskerData;
	private ChartDataModel topWhiskerData;
	private ChartDataModel boxData;

	/**
	 * Assigned at the start of each draw; drawLines and setMarkersWidth rely on it being set
	 * before they run.
	 */
	private Projector2D projector;

	/**
	 * Upper pixel caps for the two marker sizes; setMarkersWidth never sets a size above them.
	 */
	private double markerMaxSize_line = 15.0;
	private double markerMaxSize_whisker = 15.0;

	private double[][] topWhisker;// [key, value, extent] per point
	private double[][] bottomWhisker;// [key, value, extent] per point

	private Line2D line = new Line2D();

	private Point2D tmp1 = new Point2D();

	private Point2D tmp2 = new Point2D();

	private AbstractMarker whiskerMarker;

	private Orientation orientation = Orientation.VERTICAL;

	private LineMarker lineMarker;

	public BoxWhiskerSeries(ChartDataModel boxData, ChartDataModel topWhiskerData, ChartDataModel bottomWhiskerData, AxisMapper xMapper, AxisMapper yMapper) {
		super();
		this.bottomWhiskerData = bottomWhiskerData;
		this.topWhiskerData = topWhiskerData;
		this.boxData = boxData;
		this.xMapper = xMapper;
		this.yMapper = yMapper;

		// Both markers start at 15 px to match the caps, and the line marker shares the series
		// orientation so setOrientation must keep it in sync.
		this.lineMarker = new LineMarker();
		this.lineMarker.setMarkerSize(15.0);
		this.lineMarker.setOrientation(orientation);
		Simple90CrossMarker crossMarker = new Simple90CrossMarker();
		this.whiskerMarker = crossMarker;
		crossMarker.setMarkerSize(15.0);
		// The whisker lines are stroked with this marker's paint style, so the 2 px stroke applies
		// to every whisker line.
		this.lineMarker.getPaintStyle().setStroke(new BasicStroke(2.0f));
	}

	/**
	 * Normalized width of one box along the category axis, which is x when vertical and y when
	 * horizontal. With one point, bar spacing is dropped so the box can take the full slot. For
	 * example, bar spacing 0.2, series spacing 0.1, 4 labels and a view range of 0..1 give max(0,
	 * 0.7) / 4 * 1 = 0.175.
	 */
	private double calculateBarWidth(boolean singlePoint) {
		int labelCount;
		double zoomFactor;
		float barSpacing;
		AxisMapper mapper;
		switch (orientation) {
			case VERTICAL :
				labelCount = getLabelCount(xMapper);
				zoomFactor = getZoomMultiplier(xMapper);
				barSpacing = xMapper.getBarSpacing();
				mapper = xMapper;
				break;
			default :
				labelCount = getLabelCount(yMapper);
				zoomFactor = getZoomMultiplier(yMapper);
				barSpacing = yMapper.getBarSpacing();
				mapper = yMapper;
		}
		float boxSpacing = 0;
		if (singlePoint) {
			boxSpacing = 0;
		} else {
			boxSpacing = barSpacing;
		}
		double spacings = boxSpacing + mapper.getSeriesSpacing();
		double newWidth = Math.max(0.0, 1.0 - spacings) / labelCount;
		// Scaling by 1 / (view max - view min) keeps the box width steady in view units, so a view
		// range of 0..0.5 doubles it.
		newWidth = newWidth * zoomFactor;
		return newWidth;
	}

	/**
	 * The top whisker (fb true) gets the line marker at the value end and the whisker marker at
	 * the extent end; the bottom whisker swaps them.
	 */
	private void drawLines(AbstractGraphics g, double[][] whisker, boolean fb) {
		Point2D firstPoint;
		Point2D secondPoint;
		for (int i = 0; i < whisker.length; i++) {
			if (orientation.equals(Orientation.VERTICAL)) {
				tmp1.set(whisker[i][0], whisker[i][1]);
				// Projection is done in place, so tmp1 and tmp2 hold pixel coordinates only until
				// they are reset below.
				projector.project(tmp1, tmp1);
				tmp2.set(whisker[i][0], whisker[i][2]);
			} else {
				tmp1.set(whisker[i][1], whisker[i][0]);
				projector.project(tmp1, tmp1);
				tmp2.set(whisker[i][2], whisker[i][0]);
			}
			projector.project(tmp2, tmp2);
			this.line.setLine(tmp1, tmp2);

			ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, line, lineMarker.style);

			// The markers take normalized points and project them themselves, so the
			// pre-projection coordinates are rebuilt here.
			if (orientation.equals(Orientation.VERTICAL)) {
				tmp1.set(whisker[i][0], whisker[i][1]);
				tmp2.set(whisker[i][0], whisker[i][2]);
			} else {
				tmp1.set(whisker[i][1], whisker[i][0]);
				tmp2.set(whisker[i][2], whisker[i][0]);
			}
			if (fb) {
				firstPoint = tmp1;
				secondPoint = tmp2;
				lineMarker.setFb(true);
			} else {
				firstPoint = tmp2;
				secondPoint = tmp1;
				lineMarker.setFb(false);
			}
			lineMarker.setLocation(projector, firstPoint);
			lineMarker.draw(g, SeriesPaintTags.DEFAULT);

			whiskerMarker.setLocation(projector, secondPoint);
			whiskerMarker.draw(g, SeriesPaintTags.DEFAULT);
		}
	}

	/**
	 * A countable mapper supplies its label count; any other mapper falls back to the number of
	 * box points.
	 */
	private int getLabelCount(AxisMapper mapper) {
		if (mapper instanceof CountableAxisMapper) {
			return ((CountableAxisMapper)mapper).getLabelCount();
		} else {
			return boxData.getPointCount();
		}
	}

	/**
	 * Fills the given array in place, row by row, for as many rows as the array has; the caller
	 * must size it to the model's point count. The key goes through the category-axis mapper, and
	 * the value and extent go through the other mapper.
	 */
	private void getWhisker(ArrayDataModel dataArray, double[][] whiskerArray) {
		if (orientation.equals(Orientation.VERTICAL)) {
			for (int i = 0; i < whiskerArray.length; i++) {
				whiskerArray[i][0] = xMapper.map(dataArray.getValueAt(DataColumnType.KEY, i));
				whiskerArray[i][1] = yMapper.map(dataArray.getValueAt(DataColumnType.VALUE, i));
				Object extentValue = dataArray.getValueAt(DataColumnType.EXTENT, i);
				whiskerArray[i][2] = yMapper.map(extentValue);
			}
		} else {
			for (int i = 0; i < whiskerArray.length; i++) {
				whiskerArray[i][0] = yMapper.map(dataArray.getValueAt(DataColumnType.KEY, i));
				whiskerArray[i][1] = xMapper.map(dataArray.getValueAt(DataColumnType.VALUE, i));
				whiskerArray[i][2] = xMapper.map(dataArray.getValueAt(DataColumnType.EXTENT, i));
			}
		}
	}

	private double getZoomMultiplier(AxisMapper mapper) {
		double diff = mapper.getViewRange().getMaximum().doubleValue() - mapper.getViewRange().getMinimum().doubleValue();
		return 1.0 / diff;
	}

	/**
	 * Projects 0 and the normalized width and uses the rounded distance as a pixel width. Each
	 * cachable marker is capped at its max size. Nothing changes when there are no box points.
	 */
	private void setMarkersWidth() {
		if (boxData.getPointCount() > 0) {
			// A single box drops bar spacing in calculateBarWidth.
			boolean b = (boxData.getPointCount() == 1);
			double newWidth = calculateBarWidth(b);
			double w1;
			double w2;
			if (orientation.equals(Orientation.VERTICAL)) {
				// The projected origin is subtracted so that only the scale, not the offset,
				// enters the width. For example, 0.175 over a 400 px wide area gives 70 px, which
				// the cap then turns into 15.
				Point2D point2d = new Point2D();
				point2d.set(0.0, 0.0);
				projector.project(point2d, point2d);
				w1 = point2d.x;
				point2d.set(newWidth, 0.0);
				projector.project(point2d, point2d);
				w2 = point2d.x;
			} else {
				Point2D point2d = new Point2D();
				point2d.set(0.0, 0.0);
				projector.project(point2d, point2d);
				w1 = point2d.y;
				point2d.set(0.0, newWidth);
				projector.project(point2d, point2d);
				w2 = point2d.y;
			}
			double width = Math.round(Math.abs(w1 - w2));
			if (lineMarker instanceof SimpleCachableMarker) {
				if (width < markerMaxSize_line) {
					((SimpleCachableMarker)lineMarker).setMarkerSize(width);
				} else {
					((SimpleCachableMarker)lineMarker).setMarkerSize(markerMaxSize_line);
				}
			}
			if (whiskerMarker instanceof SimpleCachableMarker) {
				if (width < markerMaxSize_whisker) {
					((SimpleCachableMarker)whiskerMarker).setMarkerSize(width);
				} else {
					((SimpleCachableMarker)whiskerMarker).setMarkerSize(markerMaxSize_whisker);
				}
			}
		}
	}

	@Override
	public void draw(AbstractGraphics g) {
		// The arrays must be filled and the projector fetched before marker sizing and painting,
		// since both read them.
		updateChildSeries();
		projector = getProjector();
		setMarkersWidth();
		drawLines(g, topWhisker, true);
		drawLines(g, bottomWhisker, false);
	}

	public double[][] getBottomWhisker() {
		return bottomWhisker;
	}

	@Override
	public Object getMaxValue(DataColumnType key) {
		return null;
	}

	@Override
	public Object getMinValue(DataColumnType key) {
		return null;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public PaintStyle<AbstractPaintTags> getWhiskerLineStyle() {
		return lineMarker.getPaintStyle();
	}

	public AbstractMarker getWhiskerMarker() {
		return whiskerMarker;
	}

	/**
	 * A replaced array is reallocated on the next draw if its length differs from the model's
	 * point count, and overwritten with mapped data otherwise.
	 */
	public void setBottomWhisker(double[][] bottomWhisker) {
		this.bottomWhisker = bottomWhisker;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		this.lineMarker.setOrientation(orientation);
	}

	/**
	 * A cachable marker's current size becomes the new whisker cap; the line cap stays at its
	 * initial 15.
	 */
	public void setWhiskerMarker(AbstractMarker marker) {
		this.whiskerMarker = marker;
		if (marker instanceof SimpleCachableMarker) {
			markerMaxSize_whisker = ((SimpleCachableMarker)marker).getMarkerSize();
		}
	}

	/**
	 * The arrays are reallocated only when a point count changes and are otherwise reused, then
	 * every row is remapped from the models.
	 */
	public void updateChildSeries() {
		int bwSize = bottomWhiskerData.getPointCount();
		if (bottomWhisker == null || bottomWhisker.length != bwSize) {
			bottomWhisker = new double[bwSize][3];
		}
		int twSize = topWhiskerData.getPointCount();
		if (topWhisker == null || topWhisker.length != twSize) {
			topWhisker = new double[twSize][3];
		}
		getWhisker(bottomWhiskerData, bottomWhisker);
		getWhisker(topWhiskerData, topWhisker);
	}

}
