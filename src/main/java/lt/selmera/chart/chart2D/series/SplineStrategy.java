/*
 * Draws a line series as smooth curves. calculatePoints walks the model and splits its points into
 * runs, with a new run wherever null values break the line. Each run with at least two points goes
 * to an AbstractSpline. The interpolated points are then projected by addPoint into one
 * SplinePolygon per run. drawLine builds these runs for the series and, when stacked, for the
 * bottom model using the separate bottomSpline. drawLineAndFill closes each run into a fill
 * contour, paints it and registers it in the chart objects map.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.AbstractSpline;
import lt.selmera.math.CubicSplineReal;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

@SuppressWarnings("javadoc")
public class SplineStrategy<ChartProjector extends Projector> extends LineStrategy<ChartProjector> {

	private static final long serialVersionUID = -6277097204571977832L;

	/**
	 * Spline for the series' own line; calculatePoints feeds it data, and the getLinePointByX and
	 * getYValue(s) queries interpolate with it.
	 */
	@SuppressWarnings("rawtypes")
	protected AbstractSpline		splineStrategy;

	/**
	 * Clone of splineStrategy used only for the stacked bottom model, so setData is never called
	 * on splineStrategy for bottom values; null if cloning throws.
	 */
	@SuppressWarnings("rawtypes")
	private AbstractSpline			bottomSpline;

	/**
	 * Passed to setData as its fourth argument for every run.
	 */
	protected int					step	= 20;

	/**
	 * First and last interpolated coordinate along the line direction for the run being built.
	 * calculatePoints resets them per run, and addPoint updates them.
	 */
	protected Double				start	= null;
	protected Double				end		= 0D;

	public SplineStrategy() {
		setSplineStrategy(new CubicSplineReal());
	}

	/**
	 * Records the unprojected position in the min/max trackers, then maps and projects it and
	 * appends it to the polygon. start keeps the first value seen while end is overwritten on
	 * every call; for vertical lines both track y, otherwise x.
	 */
	protected void addPoint(Projector projector, GeneralPoint tempPoint, Point2D point,
	                        Polygon2D linePolygon, double xPosition, double yPosition) {
		minMaxValues.get(DataColumnType.KEY).setMinMax(xPosition);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(yPosition);
		// determine the graphical point at this position and add it
		tempPoint = mapper.map(xPosition, yPosition, tempPoint);
		projector.project(tempPoint, point);
		linePolygon.addPoint(point.x, point.y);

		if (lineOrientation == Orientation.VERTICAL) {
			if (start == null) {
				start = yPosition;
			}
			end = yPosition;
		} else {
			if (start == null) {
				start = xPosition;
			}
			end = xPosition;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List<SplinePolygon> calculatePoints(AbstractGraphics graphics, AbstractSpline spline, ArrayDataModel model,
	                                              PseudoArrayDataModel pseudoModel) {

		tempPoint = mapper.map(0, 0, tempPoint);

		List<ArrayList<Double>> x_Array = new ArrayList<>();
		List<ArrayList<Double>> y_Array = new ArrayList<>();

		List<SplinePolygon> result = new ArrayList<>();

		int counter = -1;
		// Widens the visible index range by 10 points on each side, clamped to the model, so the
		// curve near the edges is shaped by neighbouring points; e.g. visible 3..50 of 100 points
		// gives 0..60.
		int startIndex = Math.max(0, getStartIndex() - 10);
		int endIndex = Math.min(model.getPointCount(), getEndIndex() + 10);
		int index = startIndex;

		// Each pass starts a new run. A pass is left via continue segments when a null line ends,
		// and break ends the whole scan.
		segments: while (true) {
			boolean newLine = true;
			boolean drawNull = false;

			while (index < endIndex) {

				if (newLine) {
					x_Array.add(new ArrayList<Double>());
					y_Array.add(new ArrayList<Double>());
					counter++;

					// A run is registered even if it ends with fewer than two points; its polygon
					// then stays null and drawLineAndFill skips it.
					result.add(new SplinePolygon(drawNull));
					newLine = false;
				}

				if ((!pseudoModel.containsNulls(DataColumnType.KEY, index)) //
				        && (!pseudoModel.containsNulls(DataColumnType.VALUE, index))) {

					x_Array.get(counter).add(xMapper.map(model.getValueAt(DataColumnType.KEY, index)));
					y_Array.get(counter).add(yMapper.map(model.getValueAt(DataColumnType.VALUE, index)));

				} else if (showNullValues) {
					//
					// Start a null value line from the previous point
					//
					if (!drawNull && !x_Array.get(counter).isEmpty()) {
						// Steps back so the last valid point also opens the null line. With points
						// 0,1 valid, 2 null and 3,4 valid, the regular run gets 0,1; the null run
						// gets 1,3; and a new regular run starts at 3. Without showNullValues,
						// nulls are just left out and the curve bridges the gap.
						index--;
						newLine = true;
						drawNull = true;
						continue;
					}
					index++;
					continue;
				}

				index++;

				// the null value line ends at the first point after the nulls,
				// a regular line starts again from that point
				if ((drawNull) && (!pseudoModel.containsNulls(DataColumnType.KEY, index))
				        && (!pseudoModel.containsNulls(DataColumnType.VALUE, index)) && (index < endIndex)) {
					// Steps back so the point that ended the null line also starts the next
					// regular run.
					index--;
					continue segments;
				}
			}
			break;
		}

		// Build a spline polygon for each collected line.
		for (int k = 0; k < x_Array.size(); k++) {

			// Reset per run so addPoint captures this run's first interpolated point as start.
			start = null;
			end = null;

			// With a null spline, for instance bottomSpline after a failed clone, drawing stops
			// here with this exception.
			if (spline == null) {
				throw new IllegalArgumentException(
				        "You haven't set an appropriate Spline strategy in the constructor.");
			}

			ArrayList<Double> arr_x = x_Array.get(k);

			double[] x_points = new double[arr_x.size()];
			for (int i = 0; i < x_points.length; i++) {
				x_points[i] = arr_x.get(i);
			}

			ArrayList<Double> arr_y = y_Array.get(k);

			double[] y_points = new double[arr_y.size()];
			for (int i = 0; i < y_points.length; i++) {
				y_points[i] = arr_y.get(i);
			}

			// A single point cannot define a curve, so such runs keep no polygon.
			if (x_points.length >= 2) {
				spline.setData(x_points, y_points, x_points.length, step);

				Polygon2D linePolygon = new Polygon2D();
				// add the interpolated spline points to the line polygon

				for (Point2D point : spline.getLines()) {
					double xPosition = point.x;
					double yPosition = point.y;
					addPoint(projector, tempPoint, planePoint, linePolygon, xPosition, yPosition);
				}

				if (cachingEnabled) {
					// now that we calculated the point positions and filled the
					// polygons, we can cache them
					int pointCount = linePolygon.size();
					if (pointCount > 0) {
						linePolygon = cacheLines(linePolygon.getXpoints(), linePolygon.getYpoints(), pointCount);
					}
				}

				result.get(k).setEnd(end);
				result.get(k).setStart(start);
				result.get(k).setPolygon(linePolygon);

			}

		}

		x_Array.clear();
		y_Array.clear();

		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void drawLine(AbstractGraphics graphics, AbstractLineSeries<ChartProjector> series) {
		determineLineDirection();

		List<SplinePolygon> linePolygon = calculatePoints(graphics, splineStrategy, model, pseudoModel);
		List<SplinePolygon> stackedPolygon = null;

		// The i-th bottom run is paired with the i-th top run when filling.
		if (isStacked()) {
			ArrayDataModel bottomModel = ((StackedDataModel) model).getBottomModel();
			stackedPolygon = calculatePoints(graphics, bottomSpline, bottomModel, pseudoModel.getBottomPseudoModel());
		}
		if (linePolygon != null) {

			int size = linePolygon.size();
			for (int i = 0; i < size; i++) {
				SplinePolygon selectedPolygon = linePolygon.get(i);
				drawLineAndFill(graphics, //
				        projector, //
				        selectedPolygon, //
				        (stackedPolygon == null) ? null : stackedPolygon.get(i), //
				        series);
			}
		}

	}

	@SuppressWarnings("unchecked")
	protected void drawLineAndFill(AbstractGraphics graphics, Projector projector, SplinePolygon selectedPolygon,
	                               SplinePolygon bottomPolygon, AbstractLineSeries<ChartProjector> series) {

		tempPoint = mapper.map(0, 0, tempPoint);

		// Skips runs with no polygon or only one point.
		if ((selectedPolygon.polygon != null) && (selectedPolygon.polygon.size() > 1)) {
			// copy the line polygon to form the fill contour
			Polygon2D filledPolygon =
			        new Polygon2D(selectedPolygon.polygon.getXpoints(), selectedPolygon.polygon.getYpoints(),
			                selectedPolygon.polygon.size());

			// Without stacking, the contour is closed at the base value, clamped to [0,1]. It goes
			// from end back to start, so the points trace the line forward and the base back; e.g.
			// a base mapping to -0.3 is drawn at 0.
			if (!isStacked()) {
				if (lineOrientation == Orientation.VERTICAL) {
					double baseValueX = xMapper.map(baseValue);
					baseValueX = Math.max(Math.min(baseValueX, 1), 0);

					minMaxValues.get(DataColumnType.KEY).setMinMax(baseValueX);

					projector.project(mapper.map(baseValueX, selectedPolygon.end, tempPoint), planePoint);
					filledPolygon.addPoint(planePoint.x, planePoint.y);

					projector.project(mapper.map(baseValueX, selectedPolygon.start, tempPoint), planePoint);
					filledPolygon.addPoint(planePoint.x, planePoint.y);
				} else {
					double baseValueY = yMapper.map(baseValue);
					baseValueY = Math.max(Math.min(baseValueY, 1), 0);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(baseValueY);

					projector.project(mapper.map(selectedPolygon.end, baseValueY, tempPoint), planePoint);
					filledPolygon.addPoint(planePoint.x, planePoint.y);

					projector.project(mapper.map(selectedPolygon.start, baseValueY, tempPoint), planePoint);
					filledPolygon.addPoint(planePoint.x, planePoint.y);
				}
			} else {
				// Appends the bottom run in reverse so the contour goes forward along the top and
				// back along the bottom.
				Point2D bPoint = new Point2D();
				for (int i = bottomPolygon.polygon.size() - 1; i >= 0; i--) {
					bottomPolygon.polygon.getPoint(i, bPoint);
					filledPolygon.addPoint(bPoint);
				}
			}
			filledPolygon.close();
			// Null-value runs are painted and mapped with the NULL tag.
			SeriesPaintTags tag = !selectedPolygon.isNull ? SeriesPaintTags.DEFAULT : SeriesPaintTags.NULL;
			// paint the line fill and outline
			boolean isFilled = ShapePainter.paintFill(graphics, tag, paintMode, filledPolygon, style, -1);
			ShapePainter.paintOutline(graphics, tag, selectedPolygon.polygon, style, -1);

			ChartObjectsMap chartObjects = series.getChart().container().getChartObjectsMap();

			// A filled area is mapped for hit-testing as-is; otherwise a selection shape is
			// computed around the outline only.
			if (isFilled) {
				chartObjects.mapChartObject(series, tag, filledPolygon);
			} else {
				chartObjects.mapChartObject(series, tag, ShapePainter.calculateSelection(selectedPolygon.polygon));
			}

			// add a "special" object to the map during search highlighting
			if (style.getFlag("selection") == 1) {
				chartObjects.mapChartObject(series, SeriesPaintTags.FOCUS, filledPolygon);
			}

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Point2D getLinePointByX(double x) {
		// return null when the spline yields no value at x
		double[] linePoint = splineStrategy.interpolateYAt(x);
		if(linePoint.length>0) {
			return new Point2D(x, linePoint[0]);
		} else {
			return null;
		}
	}

	public AbstractSpline getSplineStrategy() {
		return splineStrategy;
	}

	public int getStep() {
		return step;
	}

	@SuppressWarnings("unchecked")
	public Object getYValue(Object _xCoord) {
		// Maps the key into plane space, interpolates there and maps the result back to a data
		// value, or returns null when the spline yields nothing.
		double key = xMapper.map(_xCoord);
		double[] linePoint = splineStrategy.interpolateYAt(key);
		if(linePoint.length>0) {
			return yMapper.mapBack(linePoint[0]);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Object[] getYValues(Object _xCoord) {
		// Like getYValue but maps back every value the spline returns at this key.
		double key = xMapper.map(_xCoord);
		double[] linePoints = splineStrategy.interpolateYAt(key);
		if(linePoints.length>0) {
			int size = linePoints.length;
			Object[] result = new Object[size];
			for (int i = 0; i < size; i++) {
				result[i] = yMapper.mapBack(linePoints[i]);
			}
			return result;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void setSplineStrategy(AbstractSpline splineStrategy) {
		this.splineStrategy = splineStrategy;
		try {
			// Cloning happens whenever a spline is set, so the bottom spline always matches the
			// current strategy's type.
			bottomSpline = (AbstractSpline) splineStrategy.clone();
		} catch (Exception e) {
			bottomSpline = null;
		}
	}

	public void setStep(int step) {
		this.step = step;
	}

	@Override
	protected boolean showNullPoints() {
		return false;
	}

	/**
	 * Result of one run: its projected polygon, its start and end along the line direction, and
	 * whether it is a null-value line.
	 */
	protected static class SplinePolygon {
		protected Polygon2D	polygon;
		protected double	start;
		protected double	end;

		protected boolean	isNull = false;

		public SplinePolygon(boolean isNull) {
			super();
			this.isNull = isNull;
		}

		/**
		 * Clears the polygon's points; finalize calls this too.
		 */
		public void dispose() {
			if (polygon != null) {
				polygon.clear();
			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			dispose();
		}

		public void setEnd(double end) {
			this.end = end;
		}

		public void setPolygon(Polygon2D polygon) {
			this.polygon = polygon;
		}

		public void setStart(double start) {
			this.start = start;
		}
	}

}
