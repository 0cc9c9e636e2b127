package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Draws the series as steps. Each new point first gets a horizontal piece at the previous y, then
 * a vertical one to its own y. Points (0.2, 0.5) and (0.6, 0.8) give (0.2, 0.5), (0.6, 0.5), (0.6,
 * 0.8).
 */
@SuppressWarnings("javadoc")
public class SteppedLineStrategy<ChartProjector extends Projector> extends LineStrategy<ChartProjector> {

	private static final long serialVersionUID = 6836238197527347058L;

	public SteppedLineStrategy() {
		super();
		// in order to correctly draw, this needs to be true
		isConnected = true;
	}

	/**
	 * <pre>
	 * Forms polygons data point positions.
	 * </pre>
	 *
	 * @param polygon
	 *            array of polygons to fill with data point positions
	 * @param firstX
	 *            array to store the x-coordinate of the first point in each
	 *            polygon
	 * @param lastX
	 *            array to store the x-coordinate of the last point in each
	 *            polygon
	 * @param bottomPolygon
	 *            array of bottom polygons to fill with data point positions
	 * @param createEmpty
	 *            indicates whether to form the polygons of null value
	 *            segments
	 * @return number of polygons formed
	 */
	private int buildSeriesPolygons(Polygon2D[] polygon, double[] firstX, double[] lastX, Polygon2D[] bottomPolygon,
	        boolean createEmpty) {

		// polygonCount indexes the polygon being filled until the end, where it becomes a count.
		// The arrays need room for every polygon formed.
		int polygonCount = 0;

		int pointCount = model.getPointCount();

		// When true, values are read from the end: with 10 points, i = 2 reads index 7.
		boolean isSorted = isDataInverted();

		// can't iterate regularly as a point's x and y positions depend on the
		// adjacent points, so using indexes
		int startIdx = getStartIndex();
		int endIdx = getEndIndex();

		// initialize the first polygon
		polygon[polygonCount] = new Polygon2D();
		if (isStacked()) {
			bottomPolygon[polygonCount] = new Polygon2D();
		}

		firstX[polygonCount] = 0;
		lastX[polygonCount] = 0;

		boolean isFirstPointInPolygon = true;

		int pointsInPolygon = 0;
		int index = 0;

		double lastMappedY = 0;
		double lastMappedStackedY = 0;

		for (int i = startIdx; i <= endIdx; i++) {

			// the index where we need to take the values from,
			// reversed when the data is inverted
			if (isSorted) {
				index = pointCount - i - 1;
			} else {
				index = i;
			}
			Object xObject = getX(index);
			Object yObject = getY(index);

			if (!createEmpty
			        || (!pseudoModel.containsNulls(DataColumnType.KEY, index)
			                && !pseudoModel.containsNulls(DataColumnType.VALUE, index))) {

				// In the null pass a segment starts at a point whose next neighbour is null and
				// ends at one whose previous neighbour is null.
				if (createEmpty && (xObject != null) && (yObject != null)) {
					// while forming null value segments only the points next to
					// null values are kept
					int indexToLookFor;
					int j;
					if (isSorted) {
						indexToLookFor = index + 1;
						j = index - 1;
					} else {
						indexToLookFor = index - 1;
						j = index + 1;
					}
					boolean nextIsNull = (j >= startIdx) && (j < endIdx)
					        && (pseudoModel.containsNulls(DataColumnType.KEY, j)
					                || pseudoModel.containsNulls(DataColumnType.VALUE, j));
					boolean previousIsNull = (indexToLookFor >= startIdx) && (indexToLookFor < endIdx)
					        && (pseudoModel.containsNulls(DataColumnType.KEY, indexToLookFor)
					                || pseudoModel.containsNulls(DataColumnType.VALUE, indexToLookFor));

					// Points that neither start nor end a null segment close the current polygon
					// and are not drawn.
					if ((!isFirstPointInPolygon || !nextIsNull) && (isFirstPointInPolygon || !previousIsNull)) {
						polygonCount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polygonCount);
						pointsInPolygon = 0;
						continue;
					}
					if (isFirstPointInPolygon) {
						polygonCount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polygonCount);
						pointsInPolygon = 0;
					}
					// A point with nulls on both sides keeps the current null segment open rather
					// than ending it.
					if (isFirstPointInPolygon || !nextIsNull) {
						isFirstPointInPolygon = !isFirstPointInPolygon;
					}
				} else if (!createEmpty && (pseudoModel.containsNulls(DataColumnType.KEY, index)
				        || pseudoModel.containsNulls(DataColumnType.VALUE, index))) {
					// Without showNullValues the null point is skipped and the line continues
					// across it. Otherwise the line breaks here.
					if (!showNullValues) {
						continue;
					}
					polygonCount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polygonCount);
					pointsInPolygon = 0;
					continue;
				}
			} else {
				// In the null pass, missing key or value parts are replaced with the pseudo
				// model's values. isFirstPointInPolygon is cleared so the next valid point ends
				// the segment.
				if (pseudoModel.isValueNull(index)) { // no sense to continue with null
												  // value
					continue;
				}
				if (pseudoModel.containsNulls(DataColumnType.KEY, index)) {
					xObject = pseudoModel.getValueAt(DataColumnType.KEY, index);
				}
				if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
					yObject = pseudoModel.getValueAt(DataColumnType.VALUE, index);
				}
				if ((xObject == null) || (yObject == null)) {
					continue;
				}
				if (isFirstPointInPolygon) {
					isFirstPointInPolygon = false;
				}
			}

			double xPosition = xMapper.map(xObject);
			double yPosition = getPointPosition(index).y;
			// Height of this value in the stack, so its bottom lies at yPosition minus this
			// height.
			double heightOfPointOnGraph = getDataValueMappingHeight(yObject, index);

			// determine the graphical point at this position and add it
			minMaxValues.get(DataColumnType.KEY).setMinMax(xPosition);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(yPosition);
			if ((xPosition >= 0) && (xPosition <= 1) && (polygon[polygonCount].isEmpty())) {
				firstX[polygonCount] = xPosition;

				// Earlier points of this polygon lay off the plot. The line therefore enters at
				// the edge on their side, at their y. A last x of -0.2 gives a start at 0.
				if (pointsInPolygon != 0) {
					firstX[polygonCount] = lastX[polygonCount] <= 0 ? 0 : 1;

					projectPoint(projector, tempPoint, planePoint, firstX[polygonCount], lastMappedY);
					polygon[polygonCount].addPoint(planePoint.x, planePoint.y);
					if (isStacked()) {
						planePoint = projectPoint(projector, tempPoint, planePoint, firstX[polygonCount],
						        lastMappedStackedY);
						bottomPolygon[polygonCount].addPoint(planePoint);
					}
				}
			} else if (((xPosition < 0) || (xPosition > 1)) && (polygon[polygonCount].isEmpty())) {
				// when x position is outside graph, try and form lines that go
				// all the way through the graph
				if ((pointsInPolygon != 0) && (lastX[polygonCount] < 0) && (xPosition > 1)
				        || (lastX[polygonCount] > 1) && (xPosition < 0)) {
					// Previous point beyond one edge and this one beyond the other, so the step
					// crosses the whole plot at the previous y. A last x of -0.5 and an x of 1.3
					// draw from 0 to 1.
					firstX[polygonCount] = lastX[polygonCount] <= 0 ? 0 : 1;
					projectPoint(projector, tempPoint, planePoint, firstX[polygonCount], lastMappedY);
					polygon[polygonCount].addPoint(planePoint.x, planePoint.y);
					if (isStacked()) {
						projectPoint(projector, tempPoint, planePoint, firstX[polygonCount], lastMappedStackedY);
						bottomPolygon[polygonCount].addPoint(planePoint.x, planePoint.y);
					}

					lastX[polygonCount] = xPosition < 0 ? 0 : 1;
					projectPoint(projector, tempPoint, planePoint, lastX[polygonCount], lastMappedY);
					polygon[polygonCount].addPoint(planePoint.x, planePoint.y);
					if (isStacked()) {
						projectPoint(projector, tempPoint, planePoint, lastX[polygonCount], lastMappedStackedY);
						bottomPolygon[polygonCount].addPoint(planePoint.x, planePoint.y);
					}

					polygonCount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polygonCount);
					pointsInPolygon = 0;

					// sorted series detected, abort iteration
					if (isSortedSeries) {
						break;
					}
				}
			} else if (((xPosition < 0) || (xPosition > 1)) && (!polygon[polygonCount].isEmpty())) {

				// Leaving the plot: the horizontal piece is extended to the edge and the polygon
				// is closed. For a sorted series the loop stops, taking the remaining points as
				// outside.
				double filled = xPosition < 0 ? 0 : 1;
				projectPoint(projector, tempPoint, planePoint, filled, lastMappedY);
				polygon[polygonCount].addPoint(planePoint.x, planePoint.y);
				if (isStacked()) {
					planePoint = projectPoint(projector, tempPoint, planePoint, filled, lastMappedStackedY);
					bottomPolygon[polygonCount].addPoint(planePoint);
				}

				lastX[polygonCount] = filled;

				polygonCount = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polygonCount);
				pointsInPolygon = 0;

				// sorted series detected, abort iteration
				if (isSortedSeries) {
					break;
				}
			}

			// 1st (horizontal) segment
			// but only if the x position is within the graph's size
			if ((xPosition >= 0) && (xPosition <= 1)) {

				// Horizontal piece at the previous y; the first point of a polygon has none.
				if (!polygon[polygonCount].isEmpty()) {
					projectPoint(projector, tempPoint, planePoint, xPosition, lastMappedY);
					polygon[polygonCount].addPoint(planePoint.x, planePoint.y);

					if (isStacked()) {
						planePoint = projectPoint(projector, tempPoint, planePoint, xPosition, lastMappedStackedY);
						bottomPolygon[polygonCount].addPoint(planePoint.x, planePoint.y);
					}
				}

				projectPoint(projector, tempPoint, planePoint, xPosition, yPosition);

				lastMappedY = yPosition;
				polygon[polygonCount].addPoint(planePoint.x, planePoint.y);

				if (isStacked()) {
					// The matching bottom point lies one value height below the top point.
					planePoint = projectPoint(projector, tempPoint, planePoint, xPosition,
					        lastMappedY - heightOfPointOnGraph);
					bottomPolygon[polygonCount].addPoint(planePoint.x, planePoint.y);
				}
			} else {
				// Off-plot points still set the y, so a later entry step starts at the right
				// height.
				lastMappedY = yPosition;
			}

			// remember the last x position of this polygon; it is not updated
			// when the next point has neither an x nor a y value
			if (i != pointCount - 1) {
				if ((getX(isSorted ? index - 1 : index + 1) != null) || (getY(isSorted ? index - 1 : index + 1) != null)) {
					lastX[polygonCount] = xPosition;
				}
			} else {
				lastX[polygonCount] = xPosition;
			}
			// Bottom y for the next point's horizontal piece.
			lastMappedStackedY = lastMappedY - heightOfPointOnGraph;

			// increment the number of points added to this polygon
			pointsInPolygon++;

		}

		// Converts the index of the last, possibly empty, polygon into a count.
		polygonCount++;

		return polygonCount;
	}

	@Override
	protected void drawLine(AbstractGraphics graphics, AbstractLineSeries<ChartProjector> series) {

		ChartObjectsMap chartObjects = series.getChart().container().getChartObjectsMap();

		// Empty model: nothing to draw or map.
		if (model.getPointCount() == 0) {
			return;
		}
		Point2D tempPoint2d = new Point2D();
		// the number of runs equals to the number of different line groups
		// (regular line and null value line)
		int runs = showNullPoints() ? 2 : 1;
		for (int run = 0; run < runs; run++) {

			boolean drawNull = false;
			if (run > 0) {
				drawNull = true;
			}

			// Both passes fill the same polygon, firstX, lastX and bottomPolygon fields.
			initDrawing();

			// calculate graphical polygons for this series
			int polygonCount = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, drawNull);

			// iterate the formed polygons
			for (int i = 0; i < polygonCount; i++) {

				// the polygon could be empty when none of the points are within
				// the visible plane
				if (!polygon[i].isEmpty()) {

					// The outline is painted from fillPolygon. Only polygonCopy gets the closing
					// base or bottom points.
					Polygon2D fillPolygon;
					Polygon2D polygonCopy;

					if (cachingEnabled) {
						// we can cache the data to avoid repeated iteration and
						// calculation
						fillPolygon = cacheLines(polygon[i].getXpoints(), polygon[i].getYpoints(), polygon[i].size());
						// we will need a copy of the fill polygon as well
						polygonCopy =
						        new Polygon2D(fillPolygon.getXpoints(), fillPolygon.getYpoints(), fillPolygon.size());
					} else {
						// use the polygon as it is
						fillPolygon = polygon[i];
						polygonCopy = new Polygon2D(fillPolygon.getXpoints(), fillPolygon.getYpoints(), fillPolygon.size());
					}

					// fill in the area between the line and the base value
					// line, or down to the bottom polygon when stacked

					if (!isStacked()) {
						// The base value is mapped on the value axis and clamped to [0, 1]. Adding
						// lastX before firstX walks back along the base line without crossing.
						double baseX = yMapper.map(baseValue);
						baseX = Math.max(Math.min(baseX, 1), 0);
						minMaxValues.get(DataColumnType.VALUE).setMinMax(baseX);

						planePoint = projectPoint(projector, tempPoint, planePoint, lastX[i], baseX);
						polygonCopy.addPoint(planePoint);
						planePoint = projectPoint(projector, tempPoint, planePoint, firstX[i], baseX);
						polygonCopy.addPoint(planePoint);
					} else {
						// Reversed so the contour returns along the bottom of the stack.
						for (int h = bottomPolygon[i].size() - 1; h >= 0; h--) {
							bottomPolygon[i].getPoint(h, tempPoint2d);
							polygonCopy.addPoint(tempPoint2d);
						}
					}

					// close the polygon to make it a contour
					polygonCopy.close();

					if (drawNull) {
						ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, paintMode, polygonCopy, style, -1);
						ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, fillPolygon, style, -1);
						chartObjects.mapChartObject(series, SeriesPaintTags.NULL, polygonCopy);
					} else {
						// Paint the line fill and outline
						boolean isFilled = ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, paintMode, polygonCopy, style, -1);
						ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, fillPolygon, style, -1);

						// The hit region is the filled area when a fill was painted, otherwise a
						// selection shape around the line.
						if (!isFilled) {
							Polygon2D cPolygon = ShapePainter.calculateSelection(fillPolygon);
							chartObjects.mapChartObject(series, SeriesPaintTags.DEFAULT, cPolygon);
						} else {
							chartObjects.mapChartObject(series, SeriesPaintTags.DEFAULT, polygonCopy);
						}
					}
					// add a "special" object to the map during search
					// highlighting
					if (style.getFlag("selection") == 1) {
						chartObjects.mapChartObject(series, SeriesPaintTags.FOCUS, polygonCopy);
					}
				}
			}
		}

	}

	/**
	 * Returns the step's y at x, which is the y of the nearest point at or left of x. Returns null
	 * outside the first to last x.
	 */
	@Override
	public Point2D getLinePointByX(double x) {
		// find the input x in the model
		int startIndex = 0;
		int endIndex = getModel().getPointCount() - 1;
		int tempIndex = 0;
		// Binary search that relies on x values ascending in model order.
		while (endIndex - startIndex > 1) {
			tempIndex = (endIndex + startIndex) / 2;

			if (xMapper.map(getX(tempIndex)) > x) {
				endIndex = tempIndex;

			} else {
				startIndex = tempIndex;
			}
		}

		double xLeft = xMapper.map(getX(startIndex));
		double xRight = xMapper.map(getX(endIndex));

		// With x values 0.1, 0.4 and 0.7, a query of 0.5 ends with indexes 1 and 2 and returns the
		// y at index 1.
		if (DoubleComparator.equals(xRight, x)) {
			// found it on the right end of the line
			return new Point2D(x, yMapper.map(getY(endIndex)));
		} else if ((xLeft <= x) && (xRight > x)) {
			// found it on the line

			return new Point2D(x, yMapper.map(getY(startIndex)));
		}
		return null;
	}
}
