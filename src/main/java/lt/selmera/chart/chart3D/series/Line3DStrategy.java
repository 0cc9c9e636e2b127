/*
 * Draws a 3D line series as a ribbon running from each data point down to a baseline, or down to
 * the stacked layer below it, with optional thickness along z. buildSeriesPolygons turns the
 * model's points into runs of top and bottom edges, starting a new run at gaps. drawLine turns
 * each run into strip, roof, back and cap surfaces, projects them, and passes them to
 * drawLinePolygons for painting and hit-area registration. initDrawing must allocate the shared
 * polygon arrays before each build, and draw must have created pseudoModel before any point
 * lookup. A second drawing pass rebuilds only the parts that run through null cells, using
 * pseudoModel's substitute values.
 */
package lt.selmera.chart.chart3D.series;

import java.util.List;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart3D.PseudoArrayDataModel3D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

public class Line3DStrategy extends AbstractLine3DStrategy
{

	private static final long serialVersionUID = -8629984341125659769L;
	/**
	 * Lower edge of each run, index-aligned with polygon: both get exactly one point per accepted
	 * data point, so the sizes always match.
	 */
	protected Polygon3D[] bottomPolygon;

	/**
	 * Top edge of each run in mapped coordinates. initDrawing sizes it to the point count and
	 * buildSeriesPolygons fills it from slot 0 upward.
	 */
	protected Polygon3D[] polygon;
	/**
	 * firstX is only ever reset to 0 in this class. lastX receives a run's mapped x when the point
	 * closes the loop or when the entry at i + 1 has any non-null coordinate.
	 */
	protected double[] firstX, lastX;
	protected boolean isSortedSeries;
	/**
	 * Built once in draw from the model and the three mappers. getPointPosition,
	 * getDataValueMappingHeight and buildSeriesPolygons dereference it, so they must run after
	 * draw.
	 */
	protected PseudoArrayDataModel3D pseudoModel;
	/**
	 * 0 draws a flat ribbon. Any other value gives the line depth along z, and setLineWidth only
	 * accepts values strictly between 0 and 1.
	 */
	protected double lineWidth = 0;

	public Line3DStrategy()
	{
		isConnected = true;
	}

	/**
	 * shape holds interleaved point pairs, such as bottom/top or back/front. Each pair joins the
	 * next pair as the quad j, j+1, j+3, j+2, which keeps the outline from crossing itself. With 6
	 * points, j takes 0 and 2, giving two quads. Fewer than 4 points add nothing.
	 */
	protected void appendSeriesRectangles(Line3DSeries series, 
			Polygon3D shape, Area area)
	{
		double dx = series.getChart().getX();
		double dy = series.getChart().getY();

		int size = shape.size();
		double[] xpoints = shape.getXpoints();
		double[] ypoints = shape.getYpoints();
		for (int j = 0; j < size - 3; j += 2)
		{
			Polygon2D rect = new Polygon2D();
			rect.addPoint(xpoints[j] + dx, ypoints[j] + dy);
			rect.addPoint(xpoints[j + 1] + dx, ypoints[j + 1] + dy);
			rect.addPoint(xpoints[j + 3] + dx, ypoints[j + 3] + dy);
			rect.addPoint(xpoints[j + 2] + dx, ypoints[j + 2] + dy);
			rect.close();
			area.add(new Area(rect));
		}
	}

	/**
	 * Returns the number of slots used, which is the last slot index plus one; the last slot may
	 * be empty. Pass 0 breaks runs at null points, or drops them if nulls are hidden. Pass 1 keeps
	 * only null points with substitutes plus the regular points on either side of them. Example
	 * with 5 points where point 2 is null: pass 0 gives runs {0,1} and {3,4}. Pass 1 skips 0,
	 * keeps 1, 2 and 3 in slot 0, then moves to an empty slot 1 at point 4, and returns 2.
	 */
	protected int buildSeriesPolygons(Polygon3D[] _polygon,
			double[] _firstX, double[] _lastX, Polygon3D[] _bottomPolygon,
			boolean buildForNullValues)
	{

		int n = model.getPointCount() - 1;
		// Walking backwards when the mapped keys descend makes every run grow in ascending screen
		// x.
		boolean dataIsInverted = isDataInverted();
		int total_polygons = 0;

		// start
		_polygon[total_polygons] = new Polygon3D();
		// Slot 0 is prepared up front so the first accepted point has a target. Later slots are
		// created only by formNewPolygon.
		_bottomPolygon[total_polygons] = new Polygon3D();
		_firstX[total_polygons] = 0; // not interested
		_lastX[total_polygons] = 0; // not interested

		boolean isFirst = true;

		for (int i = 0, l = model.getPointCount(); i < l; i++)
		{
			int index;
			if (dataIsInverted)
			{
				index = n - i;
			}
			else
			{
				index = i;
			}

			Object x = getX(index);
			Object y = getY(index);
			Object z = getZ(index);

			// Null pass, and this point has at least one null cell: its gaps are filled from
			// pseudoModel.
			if (buildForNullValues
					&& (pseudoModel.containsNulls(DataColumnType.KEY, index)
					|| pseudoModel.containsNulls(DataColumnType.VALUE,
					index) || pseudoModel.containsNulls(DataColumnType.EXTENT, index)))
			{
				if (pseudoModel.isValueNull(index))
				{ // do not display null points
					continue;
				}

				if (pseudoModel.containsNulls(DataColumnType.KEY, index))
				{
					x = pseudoModel.getValueAt(DataColumnType.KEY, index);
				}

				if (pseudoModel.containsNulls(DataColumnType.VALUE, index))
				{
					y = pseudoModel.getValueAt(DataColumnType.VALUE, index);
				}

				if (pseudoModel.containsNulls(DataColumnType.EXTENT, index))
				{
					z = pseudoModel.getValueAt(DataColumnType.EXTENT, index);
				}

				// A column whose substitute is also null cannot be placed, so the point is
				// dropped.
				if (x == null || y == null || z == null)
				{
					continue;
				}

				// A cleared isFirst means the walk is inside a null stretch, so the next regular
				// point, which ends the stretch, will be kept.
				if (isFirst)
				{
					isFirst = false;
				}
			}
			else if (buildForNullValues && x != null && y != null && z != null)
			{
				int prevIndex;
				// only regular points bordering on a null area are kept
				if (dataIsInverted)
				{
					prevIndex = index + 1;
				}
				else
				{
					prevIndex = index - 1;
				}

				int nextIndex;

				if (dataIsInverted)
				{
					nextIndex = index - 1;
				}
				else
				{
					nextIndex = index + 1;
				}

				// Kept when outside a null stretch and the following point has nulls (entering
				// one), or when inside one and the preceding point has nulls (leaving it).
				if (isFirst
						&& (nextIndex >= 0 && nextIndex < l)
						&& (pseudoModel.containsNulls(DataColumnType.KEY, nextIndex)
						|| pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex)
						|| pseudoModel.containsNulls(DataColumnType.EXTENT, nextIndex))
						|| !isFirst
						&& (prevIndex >= 0
						&& prevIndex < l
						&& (pseudoModel.containsNulls(DataColumnType.KEY, prevIndex)
						|| pseudoModel.containsNulls(DataColumnType.VALUE, prevIndex) || pseudoModel.containsNulls(
						DataColumnType.EXTENT, prevIndex))))
				{

					// Entering a null stretch starts a fresh run, so the bridge is not joined to
					// regular points kept earlier.
					if (isFirst)
					{
						total_polygons = formNewPolygon(_polygon, _firstX,
								_lastX, _bottomPolygon, total_polygons);
					}

					// A regular point squeezed between two null stretches leaves isFirst cleared,
					// so it both ends one bridge and starts the next.
					if (!isFirst
							&& nextIndex >= 0
							&& nextIndex < l
							&& (pseudoModel
							.containsNulls(DataColumnType.KEY,
									nextIndex)
							|| pseudoModel
							.containsNulls(
									DataColumnType.VALUE,
									nextIndex) || pseudoModel
							.containsNulls(
									DataColumnType.EXTENT,
									nextIndex)))
					{
						// do nothing
					}
					else
					{
						// Flips the state: the entry point switches to inside and the exit point
						// switches back to outside.
						isFirst = !isFirst;
					}
				}
				else
				{
					// skip regular points away from null areas
					total_polygons = formNewPolygon(_polygon, _firstX,
							_lastX, _bottomPolygon, total_polygons);
					// Closes any open bridge run, so later bridges stay separate.
					continue;
				}
			}
			else if (!buildForNullValues
					&& (pseudoModel.containsNulls(DataColumnType.KEY, index)
					|| pseudoModel.containsNulls(DataColumnType.VALUE, index) || pseudoModel
					.containsNulls(DataColumnType.EXTENT, index)))
			{
				// When nulls are not shown, the point is simply omitted and its neighbours join
				// directly. Otherwise the run is broken at the gap.
				if (!showNullValues)
				{
					continue;
				}
				else
				{
					total_polygons = formNewPolygon(_polygon, _firstX,
							_lastX, _bottomPolygon, total_polygons);
					continue;
				}
			}

			// x is mapped from the local value, which may be a substitute, while y and z come from
			// getPointPosition.
			double xx = xMapper.map(x);
			Point3D point = getPointPosition(index);
			double yy = point.y;
			double zz = point.z;
			double dataValueMappingYY = getDataValueMappingHeight(y, index);

			_polygon[total_polygons].addPoint(xx, yy, zz);

			// Stacked series hang down by their own data height, which reaches the top of the
			// layer below. Other series drop to the mapped baseValue.
			if (isStacked())
			{
				_bottomPolygon[total_polygons].addPoint(xx, yy
						- dataValueMappingYY, zz);
			}
			else
			{
				_bottomPolygon[total_polygons].addPoint(xx, yMapper
						.map(baseValue), zz);
			}

			if (i == l - 1 // the last point
					|| null != getX(i + 1) || null != getY(i + 1)
					|| null != getZ(i + 1))
			{ // or the next point is not entirely null
				_lastX[total_polygons] = xx;
			}
		}

		return total_polygons + 1;
	}

	/**
	 * Releases references only while dirty is set and then clears the flag, so a repeated call
	 * does nothing.
	 */
	@Override
	public void dispose()
	{
		if (dirty)
		{
			metaModel = null;
			model = null;
			style = null;
			xMapper = null;
			yMapper = null;
			zMapper = null;
			firstX = null;
			lastX = null;
			polygon = null;
			bottomPolygon = null;
			dirty = false;
		}
	}

	@Override
	public void draw(AbstractGraphics g, Projector projector,
			PlaneMapper3D planeMapper, HotSpotMap hotSpotMap,
			boolean buildForNullValues, Style style, Object userObject,
			Line3DSeries series)
	{
		super.draw(g, projector, planeMapper, hotSpotMap, buildForNullValues, 
				style, userObject, series);
		// Created only once, then reused by every later draw.
		if (pseudoModel == null)
		{
			pseudoModel = new PseudoArrayDataModel3D(model, xMapper,
					yMapper, zMapper);
		}

		drawLine(g, series, hotSpotMap);
	}

	/**
	 * With showNullPoints, a second pass draws the null bridges with the NULL paint tag. Each pass
	 * reallocates the arrays, so it cannot overwrite geometry that has already been painted.
	 */
	protected void drawLine(AbstractGraphics g, Line3DSeries series,
			HotSpotMap hotSpotMap)
	{
		if (model.getPointCount() == 0)
		{
			return;
		}

		ChartObjectsMap chartObjects = series
				.getChart().container().getChartObjectsMap();

		int n = 1; // only data points in valid (non-null) area

		if (showNullPoints())
		{
			n = 2; // also draw the null area
		}
		for (int i = 0; i < n; i++) // pass 0: regular values, pass 1: null values
		{
			boolean buildNulls = i > 0; // null or finite lines?
			initDrawing();

			// calculate real position of points
			int totalPoints = buildSeriesPolygons(polygon, firstX, lastX,
					bottomPolygon, buildNulls);

			for (int pIndex = 0; pIndex < totalPoints; pIndex++)
			{
				Polygon3D lPolygon = polygon[pIndex];
				if (lPolygon.isEmpty())
				{
					continue;
				}
				// open line
				if (lineWidth != 0)
				{
					Polygon3D middleSurface = new Polygon3D();
					int size = polygon[pIndex].size();
					double[] xpoints = lPolygon.getXpoints();
					double[] ypoints = lPolygon.getYpoints();
					double[] zpoints = lPolygon.getZpoints();
					for (int j = 0; j < size; j++)
					{
						middleSurface.addPoint(xpoints[j], ypoints[j],
								zpoints[j] - lineWidth / 2);
					}

					Polygon3D newBottomLine = new Polygon3D();
					int bottomSize = bottomPolygon[pIndex].size();
					double[] bxpoints = bottomPolygon[pIndex].getXpoints();
					double[] bypoints = bottomPolygon[pIndex].getYpoints();
					double[] bzpoints = bottomPolygon[pIndex].getZpoints();
					for (int j = 0; j < bottomSize; j++)
					{
						newBottomLine.addPoint(bxpoints[j], bypoints[j],
								bzpoints[j] - lineWidth / 2);
					}
					bottomPolygon[pIndex] = newBottomLine;
					lPolygon = middleSurface;
				}
				// lineSurface is the front strip and rightSurface the roof between the front and
				// back top edges. hiddenSurface is the back top edge, leftSurface the back strip,
				// and leftAreaDownLine the end caps plus the floor.
				Polygon3D lineSurface = new Polygon3D();
				Polygon3D leftSurface = new Polygon3D();
				Polygon3D rightSurface = new Polygon3D();
				Polygon3D hiddenSurface = new Polygon3D();
				Polygon3D leftAreaDownLine = new Polygon3D();
				List<Point3D> bottomLinePoints = bottomPolygon[pIndex].get3DPoints();
				List<Point3D> topLinePoints = lPolygon.get3DPoints();
				int linePoints = bottomPolygon[pIndex].size();
				// Interleaves bottom and top points so appendSeriesRectangles can read consecutive
				// pairs as quads.
				for (int j = 0; j < linePoints; j++)
				{
					lineSurface.addPoint(bottomLinePoints.get(j));
					lineSurface.addPoint(topLinePoints.get(j));
				}
				// close line
				if (lineWidth != 0)
				{
					double[] xpoints = lPolygon.getXpoints();
					double[] ypoints = lPolygon.getYpoints();
					double[] zpoints = lPolygon.getZpoints();
					// Walks backwards, pairing each back point with its front top point, so the
					// roof is stored as quad-ready pairs.
					for (int j = lPolygon.size() - 1; j >= 0; j--)
					{
						rightSurface.addPoint(xpoints[j], ypoints[j],
								zpoints[j] + lineWidth);
						rightSurface.addPoint(topLinePoints.get(j));
					}
					rightSurface = projectPolygon(rightSurface);
					if (style.getBackground() != null)
					{
						int size = lPolygon.size();
						for (int j = 0; j < size; j++)
						{
							hiddenSurface.addPoint(xpoints[j], ypoints[j],
									zpoints[j] + lineWidth);
						}
						hiddenSurface = projectPolygon(hiddenSurface);
						int lSize = lineSurface.size();
						double[] lxpoints = lineSurface.getXpoints();
						double[] lypoints = lineSurface.getYpoints();
						double[] lzpoints = lineSurface.getZpoints();
						for (int j = 0; j < lSize; j++)
						{
							leftSurface.addPoint(lxpoints[j], lypoints[j],
									lzpoints[j] + lineWidth);
						}
						leftSurface = projectPolygon(leftSurface);
						// The end caps need at least two points. For a single point, only the
						// floor pairs are added.
						if (lPolygon.size() > 1)
						{
							leftAreaDownLine.addPoint(xpoints[0], ypoints[0],
									zpoints[0] + lineWidth);
							leftAreaDownLine.addPoint(topLinePoints.get(0));
						}
						Polygon3D poly = bottomPolygon[pIndex];
						int bsize = poly.size();
						double[] bxpts = poly.getXpoints();
						double[] bypts = poly.getYpoints();
						double[] bzpts = poly.getZpoints();
						for (int j = 0; j < bsize; j++)
						{
							leftAreaDownLine.addPoint(bxpts[j], bypts[j],
									bzpts[j] + lineWidth);
							leftAreaDownLine.addPoint(bottomLinePoints.get(j));
						}
						if (lPolygon.size() > 1)
						{
							leftAreaDownLine.addPoint(
									xpoints[lPolygon.size() - 1],
									ypoints[lPolygon.size() - 1],
									zpoints[lPolygon.size() - 1]
											+ lineWidth);
							leftAreaDownLine.addPoint(topLinePoints
									.get(lPolygon.size() - 1));
						}
						leftAreaDownLine = projectPolygon(leftAreaDownLine);
					}
				}

				lineSurface = projectPolygon(lineSurface);
				drawLinePolygons(g, series, projectPolygon(lPolygon), lineSurface, leftSurface, leftAreaDownLine,
						rightSurface, hiddenSurface, hotSpotMap,
						chartObjects, buildNulls);
			}
		}
	}

	protected void drawLinePolygons(AbstractGraphics g, Line3DSeries series,
			Polygon3D corePolygon, Polygon3D lineSurface,
			Polygon3D leftSurface, Polygon3D leftAreaDownLine,
			Polygon3D rightSurface, Polygon3D hiddenSurface,
			HotSpotMap hotSpotMap, ChartObjectsMap chartObjects,
			boolean buildNullValues)
	{
		// Hit areas are collected only when at least one of the maps is not a null implementation.
		// Every surface of this run shares one selection id, so any hit selects the whole run.
		boolean directMapping = !(hotSpotMap instanceof NullHotSpotMap && chartObjects instanceof NullChartObjectsMap);
		Area area = directMapping ? new Area() : null;
		int selectId = chartObjects.generateNextId();

		corePolygon.setSelectionId(selectId);
		lineSurface.setSelectionId(selectId);
		leftSurface.setSelectionId(selectId);
		leftAreaDownLine.setSelectionId(selectId);
		rightSurface.setSelectionId(selectId);
		hiddenSurface.setSelectionId(selectId);

		double dx = series.getChart().getX();
		double dy = series.getChart().getY();

		SeriesPaintTags paintTag;
		
		if (buildNullValues)
		{
			paintTag = SeriesPaintTags.NULL;
			// Both branches do the same work and differ only in paint tag. The outline is painted
			// first, and the fill reports whether anything was filled.
			ShapePainter.paintOutline(g, SeriesPaintTags.NULL, corePolygon, style, -1);
			boolean isFilled = ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, lineSurface, style, -1);
			if (directMapping && isFilled)
			{
				area.add(new Area(lineSurface.transformTo2D(dx, dy)));
			}
			if (lineWidth != 0)
			{
				ShapePainter.paintOutline(g, SeriesPaintTags.NULL, hiddenSurface, style, -1);

				if (style.getBackground() != null)
				{
					ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, rightSurface, style, -1);
					if (directMapping)
					{
						appendSeriesRectangles(series, rightSurface, area);
					}
					ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, leftSurface, style, -1);
					if (directMapping)
					{
						area.add(new Area(leftSurface.transformTo2D(dx, dy)));
					}
					ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, leftAreaDownLine, style, -1);
					if (directMapping)
					{
						appendSeriesRectangles(series, leftAreaDownLine, area);
					}
				}
				else
				{
					// Without a background, the roof is filled with the foreground colour through
					// a temporary style, so the thick line still appears solid.
					Style localStyle = new Style(getClass().getName());
					localStyle.setBackground(style.getForeground());

					ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, rightSurface, localStyle, -1);
					if (directMapping)
					{
						appendSeriesRectangles(series, rightSurface, area);
					}
				}
			}
			else
			{
				// An unfilled flat line has no surface to hit, so its selection area comes from
				// calculateSelection around the projected core line.
				if (directMapping && !isFilled)
				{
					area.add(new Area(ShapePainter.calculateSelection(corePolygon.transformTo2D(dx, dy))));
				}
			}
		}
		else
		{
			paintTag = SeriesPaintTags.DEFAULT;
			ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, corePolygon, style, -1);
			boolean isFilled = ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, lineSurface, style, -1);
			if (directMapping && isFilled)
			{
				area.add(new Area(lineSurface.transformTo2D(dx, dy)));
			}
			if (lineWidth != 0)
			{
				ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, hiddenSurface, style, -1);
				
				if (style.getBackground() != null)
				{
					ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, rightSurface, style, -1);
					if (directMapping)
					{
						appendSeriesRectangles(series, rightSurface, area);
					}
					ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, leftSurface, style, -1);
					if (directMapping)
					{
						area.add(new Area(leftSurface.transformTo2D(dx, dy)));
					}
					ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, leftAreaDownLine, style, -1);
					if (directMapping)
					{
						appendSeriesRectangles(series, leftAreaDownLine, area);
					}
				}
				else
				{
					Style localStyle = new Style(getClass().getName());
					localStyle.setBackground(style.getForeground());
					ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, rightSurface, localStyle, -1);
					if (directMapping)
					{
						appendSeriesRectangles(series, rightSurface, area);
					}
				}
			}
			else
			{
				if (directMapping && !isFilled)
				{
					area.add(new Area(ShapePainter.calculateSelection(corePolygon.transformTo2D(dx, dy))));
				}
			}
		}
		
		// Registers the area only when it is non-empty, using the same id and tag for both maps.
		if (directMapping && !area.isEmpty())
		{
			chartObjects.mapChartObject(series, paintTag, area, selectId);
			hotSpotMap.mapEntity(series, area, selectId);
		}
	}

	/**
	 * The int argument is the current slot index, not a flag. It moves forward and clears a new
	 * slot only when the current slot has points, so consecutive gaps reuse one empty slot.
	 * Returns the slot to use next.
	 */
	protected int formNewPolygon(Polygon3D[] _polygon, double[] _firstX,
			double[] _lastX, Polygon3D[] _bottomPolygon,
			int buildForNullValues)
	{
		if (!_polygon[buildForNullValues].isEmpty()) // polygon can remain
			// empty after series
			// containing null values
		{
			buildForNullValues++;

			_polygon[buildForNullValues] = new Polygon3D();
			_bottomPolygon[buildForNullValues] = new Polygon3D();
			_firstX[buildForNullValues] = 0; // not interested
			_lastX[buildForNullValues] = 0; // not interested
		}

		return buildForNullValues;
	}

	/**
	 * Compares squared distances in the x–z plane of mapped positions and skips points that cannot
	 * be placed. Returns -1 if none remain; on ties the earlier index wins.
	 */
	protected int getClosestIndex(double px, double pz)
	{
		int closestIndex = -1;
		double dist = Double.MAX_VALUE;
		for (int i = 0, l = model.getPointCount(); i < l; i++)
		{
			Point3D p = getPointPosition(i);
			if (p != null)
			{
				double x = p.x;
				double z = p.z;
				double distance = (x - px) * (x - px) + (z - pz)
						* (z - pz);
				if (distance < dist)
				{
					dist = distance;
					closestIndex = i;
				}
			}
		}

		return closestIndex;
	}

	/**
	 * Gives the screen height of value above its reference, which buildSeriesPolygons subtracts to
	 * place the bottom edge. Only log and math mappers use a reference: the layer below when
	 * stacked, otherwise mapped 0. Other mappers return map(value) itself. Example with map
	 * v→2v+10 and value 5: over a stacked base of 3 it gives 20 − 16 = 4, and unstacked 20 − 10 =
	 * 10.
	 */
	protected double getDataValueMappingHeight(Object value, int index)
	{
		double yy = 0;

		if (yMapper instanceof LogAxisMapper
				|| yMapper instanceof MathAxisMapper)
		{
			yy = yMapper.map(0.0);

			// For a null cell the stacked reference comes from the bottom pseudo model. If that is
			// null too, mapped 0 is used instead.
			if (pseudoModel.containsNulls(DataColumnType.VALUE, index))
			{
				if (isStacked())
				{
					Object value_n = pseudoModel
							.getBottomPseudoModel().getValueAt(
									DataColumnType.VALUE, index);
					if (value_n != null)
					{
						yy = yMapper.map(value_n);
					}
				}
			}
			else
			{
				if (isStacked())
				{
					double value_n = yMapper
							.map(((StackedDataModel) model)
									.getBottomValueAt(
											DataColumnType.VALUE,
											index));
					return yMapper.map(value) - value_n;
				}
			}
		}

		return yMapper.map(value) - yy;
	}

	/**
	 * x and y are a position in the x–z plane. The query is projected onto the segment from the
	 * closest point to whichever neighbour lies nearer, and the height is interpolated along it.
	 */
	@Override
	public Point3D getLinePoint(double x, double y)
	{
		int index = getClosestIndex(x, y);
		if (index == -1)
		{
			return null;
		}

		Point3D previous = null, current = getPointPosition(index), next = null;

		boolean hasPrevious = index > 0;
		if (hasPrevious)
		{
			previous = getPointPosition(index - 1);
			if (previous == null)
			{
				hasPrevious = false;
			}
		}

		boolean hasNext = index < model.getPointCount() - 1;
		if (hasNext)
		{
			next = getPointPosition(index + 1);
			if (next != null)
			{
				if (hasPrevious)
				{
					// take min
					if (((next.x - x) * (next.x - x) + (next.z - y)
							* (next.z - y)) < ((previous.x - x)
							* (previous.x - x) + (previous.z - y)
							* (previous.z - y)))
					{
						// The next point is nearer than the previous one, so the segment becomes
						// current to next.
						previous = current;
						current = next;
					}
				}
				else
				{
					previous = current;
					current = next;
				}
			}
			else
			{
				hasNext = false;
			}
		}

		// With no usable neighbour, the closest point's own position is returned.
		if (!hasPrevious && !hasNext)
		{
			return current;
		}
		else
		{
			{
				// The segment lies on the line z = a·x + b, and xx, zz give the foot of the
				// perpendicular from the query. Example: previous (0,10,0), current (4,20,4),
				// query (2,0): a = 1, b = 0, foot (1,1), and the ratio is 4.24/5.66 = 0.75.
				double a = (previous.z - current.z)
						/ (previous.x - current.x);
				double b = current.z - a * current.x;
				double xx = (a * y + x - a * b) / (a * a + 1);
				double zz = (a * a * y + a * x + b) / (a * a + 1);

				double dist2Point = Math
						.sqrt((xx - current.x) * (xx - current.x)
								+ (zz - current.z)
								* (zz - current.z));

				double dist2Edge = Math
						.sqrt((previous.x - current.x)
								* (previous.x - current.x)
								+ (previous.z - current.z)
								* (previous.z - current.z));

				// A zero-length segment gives a ratio of 1, which yields previous.y.
				dist2Point = dist2Edge != 0 ? (dist2Point / dist2Edge)
						: 1d;

				// y value
				double yy = (previous.y - current.y)
						* Math.max(Math.min(dist2Point, 1), 0)
						+ current.y;

				return new Point3D(xx, yy, zz);
			}
		}
	}

	public double getLineWidth()
	{
		return lineWidth;
	}

	/**
	 * Maps each coordinate from pseudoModel's substitute when that column has nulls, and from the
	 * model otherwise. Returns null as soon as any substitute is null.
	 */
	protected Point3D getPointPosition(int index)
	{
		Point3D p = new Point3D();
		if (pseudoModel.containsNulls(DataColumnType.KEY, index))
		{
			Object value = pseudoModel.getValueAt(DataColumnType.KEY,
					index);
			if (value != null)
			{
				p.x = xMapper.map(value);
			}
			else
			{
				return null;
			}
		}
		else
		{
			p.x = xMapper.map(getX(index));
		}

		if (pseudoModel.containsNulls(DataColumnType.VALUE, index))
		{
			Object value = pseudoModel.getValueAt(DataColumnType.VALUE,
					index);
			if (value != null)
			{
				p.y = yMapper.map(value);
			}
			else
			{
				return null;
			}
		}
		else
		{
			p.y = yMapper.map(getY(index));
		}

		if (pseudoModel.containsNulls(DataColumnType.EXTENT, index))
		{
			Object value = pseudoModel.getValueAt(DataColumnType.EXTENT,
					index);
			if (value != null)
			{
				p.z = zMapper.map(value);
			}
			else
			{
				return null;
			}
		}
		else
		{
			p.z = zMapper.map(getZ(index));
		}

		return p;
	}

	/**
	 * Gives one slot per point. An empty model leaves the previous arrays in place.
	 */
	protected void initDrawing()
	{
		int pcount = model.getPointCount();
		if (pcount == 0)
		{
			return;
		}

		polygon = new Polygon3D[pcount];
		firstX = new double[pcount];
		lastX = new double[pcount];
		bottomPolygon = new Polygon3D[pcount];
	}

	/**
	 * Compares the mapped keys of the first and last non-null entries, so mapped values of 300
	 * then 50 report inverted. With all keys null, both stay 0 and the result is false.
	 */
	protected boolean isDataInverted()
	{
		boolean dataIsInverted = false;
		double xxfirst = 0;
		double xxlast = 0;
		int vcount = model.getPointCount();

		if (vcount == 0)
		{
			return dataIsInverted;
		}

		for (int i = 0; i < vcount; i++)
		{
			Object x = getX(i);
			if (x != null)
			{
				xxfirst = xMapper.map(x);
				break;
			}
		}

		for (int i = vcount - 1; i > -1; i--)
		{
			Object x = getX(i);
			if (x != null)
			{
				xxlast = xMapper.map(x);
				break;
			}
		}
		if (xxlast < xxfirst)
		{
			dataIsInverted = true;
		}

		return dataIsInverted;
	}

	/**
	 * A stacked model with no bottom model, the base layer, is drawn like an ordinary series.
	 */
	protected boolean isStacked()
	{
		return model instanceof StackedDataModel
				&& ((StackedDataModel) model).getBottomModel() != null;
	}

	/**
	 * Projects every vertex through the inherited projectPoint, reusing the tempPoint and
	 * planePoint fields as scratch. The result is always a new polygon.
	 */
	protected Polygon3D projectPolygon(Polygon3D polygon)
	{
		Polygon3D projectedPolygon = new Polygon3D();
		int size = polygon.size();
		double[] xpoints = polygon.getXpoints();
		double[] ypoints = polygon.getYpoints();
		double[] zpoints = polygon.getZpoints();
		for (int i = 0; i < size; i++)
		{
			double xMapped = xpoints[i];
			double yMapped = ypoints[i];
			double zMapped = zpoints[i];
			planePoint = projectPoint(projector, tempPoint, planePoint,
					xMapped, yMapped, zMapped);
			projectedPolygon.addPoint(planePoint);
		}
		return projectedPolygon;
	}

	/**
	 * Rejects NaN, infinities and anything outside the open range (0, 1), so a flat line can only
	 * come from the default of 0.
	 */
	public void setLineWidth(double lineWidth)
	{
		if (Double.isNaN(lineWidth) || Double.isInfinite(lineWidth)
				|| lineWidth <= 0 || lineWidth >= 1)
		{
			throw new IllegalArgumentException(
					"Line width value should be from range (0..1).");
		}
		this.lineWidth = lineWidth;
	}

	/**
	 * Null bridges are drawn only when showNullValues is set and the style defines a foreground or
	 * background under the "null" key.
	 */
	protected boolean showNullPoints()
	{
		return (style.getForeground("null") != null || style
				.getBackground("null") != null)
				&& showNullValues;
	}
}
