/*
 * Builds and paints a 3D surface from a matrix data model, plus its markers, optional solid walls
 * and legend rows. A subclass fills a grid of points. Each grid cell becomes two triangles,
 * colored from the series palette by their average y scaled between min and max. draw allocates
 * the grid and calls asemblePoints, preDraw and assemblePolygons in that order, then projects and
 * paints the triangles. drawMarkers and drawSolid read the points and mappers kept from the latest
 * draw, so they need draw to have run first. createLegendEntries and updateLegendStyle build and
 * recolor legend rows that split the value range across the palette.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.util.ColorUtil;

/**
 * Surface 3D strategy abstract class.
 */
public abstract class AbstractSurface3DStrategy implements Serializable {

	private static final long serialVersionUID = 9195609389236018141L;
	protected AxisMapper xMapper;
	protected AxisMapper yMapper;
	protected AxisMapper zMapper;
	/**
	 * Range of mapped data values. It starts inverted so that the first finite value sets both
	 * ends. In the shown code only calculateMinMax changes it, and it only ever widens it.
	 */
	protected double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
	protected MatrixDataModel data;
	/**
	 * Grid size, copied from the data model at the start of each draw.
	 */
	protected int rows, columns;
	/**
	 * Indexed like triangles: the average mapped y of each triangle, used to pick its palette
	 * color.
	 */
	protected double[] colorsValue;
	protected Polygon3D[] triangles;
	/**
	 * Parallel to triangles: the grid row and column of the cell each triangle came from, used for
	 * per-cell style lookups.
	 */
	protected int[] rowList;
	protected int[] columnList;
	protected Hashtable<DataColumnType, MinMaxValues> minMaxValues = new Hashtable<DataColumnType, MinMaxValues>();
	/**
	 * Indexed as points[row][column]. A null entry drops both triangles of every cell that touches
	 * it.
	 */
	protected Point3D[][] points;
	protected ArrayList<Polygon3D> wall_fill_polygons;
	protected ArrayList<Polygon3D> wall_outline_polygons;

	/**
	 * Must fill points, which draw has just allocated as rows by columns.
	 */
	protected abstract void asemblePoints();

	protected void assemblePolygons() {
		// Two triangles per grid cell, so 3 rows and 4 columns give 2 * 3 * 2 = 12 slots. Arrays
		// already of that length are reused.
		int size = 2 * (columns - 1) * (rows - 1);
		if (triangles == null || triangles.length != size) {
			triangles = new Polygon3D[size];
		}
		if (colorsValue == null || colorsValue.length != size) {
			colorsValue = new double[size];
		}
		if (columnList == null || columnList.length != size) {
			columnList = new int[size];
		}
		if (rowList == null || rowList.length != size) {
			rowList = new int[size];
		}
		// Starts at -1 so the pre-increments write slot 0 first. Each cell writes exactly two
		// slots, so cell k in row-major order owns slots 2k and 2k+1.
		int count = -1;
		for (int i = 0, iSize = points.length - 1; i < iSize; i++) {
			for (int j = 0, jSize = points[i].length - 1; j < jSize; j++) {
				Point3D t1 = points[i][j];
				Point3D t2 = points[i][j + 1];
				Point3D t3 = points[i + 1][j + 1];
				Point3D t4 = points[i + 1][j];

				// Both triangles share the diagonal t1 to t3. Their color value is the mean of
				// their three y values.
				if (t1 != null && t2 != null && t3 != null && t4 != null) {
					Polygon3D polygon = new Polygon3D();
					polygon.addPoint(t1);
					polygon.addPoint(t2);
					polygon.addPoint(t3);
					triangles[++count] = polygon;
					colorsValue[count] = (t1.y + t2.y + t3.y) * (1.0 / 3);
					rowList[count] = i;
					columnList[count] = j;
					Polygon3D polygon2 = new Polygon3D();
					polygon2.addPoint(t1);
					polygon2.addPoint(t4);
					polygon2.addPoint(t3);
					triangles[++count] = polygon2;
					colorsValue[count] = (t1.y + t4.y + t3.y) * (1.0 / 3);
					rowList[count] = i;
					columnList[count] = j;
				} else {
					// Null placeholders keep the two slots per cell, so later cells still line up
					// with rowList and columnList.
					triangles[++count] = null;
					rowList[count] = i;
					columnList[count] = j;
					triangles[++count] = null;
					rowList[count] = i;
					columnList[count] = j;
				}
			}
		}

	}

	/**
	 * Copies each vertex into a reused point, projects it in place and appends it to a new
	 * polygon. The arrays of p are only read.
	 */
	protected static Polygon3D projectPolygon(Projector projector, Polygon3D p) {
		Polygon3D result = new Polygon3D();
		int nPoints = p.size();
		double[] xpoints = p.getXpoints();
		double[] ypoints = p.getYpoints();
		double[] zpoints = p.getZpoints();
		Point3D tPoint = new Point3D();
		for (int i = 0; i < nPoints; i++) {
			tPoint.set(xpoints[i], ypoints[i], zpoints[i]);
			projector.project(tPoint, tPoint);
			result.addPoint(tPoint);
		}
		return result;
	}

	/**
	 * Also stores data, which getMatrixData reads. Non-numeric cells come back as NaN and are
	 * skipped, as are infinite ones. If no cell is finite, min and max keep their inverted start
	 * values.
	 */
	protected void calculateMinMax(MatrixDataModel data, AxisMapper map) {
		this.data = data;
		int rr = data.getPointCount(MatrixDimensions.ROWS);
		int cc = data.getPointCount(MatrixDimensions.COLUMNS);
		for (int i = 0; i < rr; i++) {
			for (int j = 0; j < cc; j++) {
				double val = getMatrixData(i, j);
				if (!Double.isNaN(val) && !Double.isInfinite(val)) {
					double mapVal = map.map(val);
					if (mapVal < min) {
						min = mapVal;
					}
					if (mapVal > max) {
						max = mapVal;
					}
				}
			}
		}
	}

	public LegendEntry[] createLegendEntries(Surface3DSeries series, String format) {
		calculateMinMax(series.getDataModel().castToMatrix(), series.getYMapper());
		DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(series.getChart().getLocale());
		if (format != null) {
			nf.applyPattern(format);
		}
		int ccnColors = series.getColorPalette().length;
		// Slot 0 is a title row holding the series name. It stays null when the name is null or
		// empty. Slots 1 to ccnColors hold one row per palette color.
		LegendEntry[] entries = new LegendEntry[ccnColors + 1];
		LegendBoxSymbol symbol;
		if (series.getName() != null && !series.getName().equals("")) {
			entries[0] = new LegendEntry(series.getName(), null);
		}
		MathAxisMapper map = (MathAxisMapper) series.getYMapper();
		// mapBack turns the mapped min and max back into data values, so the labels show data
		// units.
		double diff = ((Number) map.mapBack(max)).doubleValue() - ((Number) map.mapBack(min)).doubleValue();
		double base = ((Number) map.mapBack(min)).doubleValue();
		// When all values are equal, the labels run from 0 up to that value instead. For example,
		// all values 5 and 4 colors give entry i = 1 reading 1.25 to 2.5.
		if (diff == 0) {
			diff = ((Number) map.mapBack(min)).doubleValue();
			base = 0;
		}
		Color backgroundColor;
		for (int i = 0; i < ccnColors; i++) {
			// Wire-frame legends get no fill. Otherwise a series style at palette index i
			// overrides the palette color.
			if (!series.isWireFrame()) {
				Object style = SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, i);
				if (style != null) {
					backgroundColor = ((AbstractStyles) style).getStyle().getBackground();
				} else {
					backgroundColor = series.getColorPalette()[i];
				}
			} else {
				backgroundColor = null;
			}
			symbol = new LegendBoxSymbol(backgroundColor);
			// The labels split the range into equal steps of diff / ccnColors from the data
			// minimum, rounded to two decimals. With minimum 0, diff 10 and 4 colors, entry i = 1
			// reads 2.5 to 5.
			String from = nf.format(Math.round((base + 2 * i * diff / (2.0 * ccnColors)) * 100.0) / 100.0);
			String to = nf.format(Math.round((base + 2 * (i + 1) * diff / (2.0 * ccnColors)) * 100.0) / 100.0);
			LegendEntry entry = new LegendEntry(from, to, symbol);
			// Links the legend row to palette index i of this series.
			entry.setReferencedEntity(new IndexedChartElementEntity(series, null, series.getDataModel(), i));
			entries[i + 1] = entry;
		}
		return entries;
	}

	public void draw(AbstractGraphics graph, MatrixDataModel dataModel, Projector projector, AxisMapper xMap,
			AxisMapper yMap, AxisMapper zMap, PlaneMapper axisMapper, HotSpotMap map, Style style,
			Surface3DSeries series) {
		ChartObjectsMap objectsMap = series.getChart().container().getChartObjectsMap();
		// One selection id is shared by all triangles of this series. Hit mapping is skipped only
		// when both maps are null implementations.
		int id = objectsMap.generateNextId();
		boolean canMapEntity = !(map instanceof NullHotSpotMap) || !(objectsMap instanceof NullChartObjectsMap);
		// Runs before data is replaced below, so it reads the data model kept from an earlier
		// call.
		updateLegendStyle(series);
		// Replaces the KEY, VALUE and EXTENT entries with new MinMaxValues on every draw.
		initMinMaxValues();
		this.xMapper = xMap;
		this.yMapper = yMap;
		this.zMapper = zMap;
		data = dataModel;
		columns = data.getPointCount(MatrixDimensions.COLUMNS);
		rows = data.getPointCount(MatrixDimensions.ROWS);
		points = new Point3D[rows][columns];
		asemblePoints();
		// A false result from this hook skips all painting for this draw.
		if (preDraw()) {
			assemblePolygons();
			// Last palette index. quantifyDepth scales the min to max range onto 0 up to this
			// value.
			int maxColorValue = series.getColorPalette().length - 1;
			int length = triangles.length;
			SurfaceShadingMode shadingMode = series.getShadingMode();
			Color[] colorPalette = series.getColorPalette();
			// Only the first cell's style is checked. If that cell has no style, per-cell styles
			// are never looked up for any triangle. With fewer than two rows or two columns there
			// are no triangles, so no cell is checked.
			boolean styledData = length > 0 && SeriesHelper.getMetaData(dataModel, DataColumnType.STYLE, rowList[0],
					columnList[0]) != null;
			// The series style is checked only at palette index 0. That decides whether
			// per-palette-index styles are looked up.
			boolean styledSeries = (SeriesHelper.getMetaData(series.getMetaDataModel(), dataModel,
					DataColumnType.STYLE, 0) != null);
			int quantifiedDepth;
			Color c;
			ArrayList<Polygon3D> polygons = new ArrayList<Polygon3D>(length);
			ArrayList<Color> colors = new ArrayList<Color>(length);
			Area area = null;
			if (canMapEntity) {
				area = new Area();
			}
			for (int i = 0; i < length; i++) {
				Polygon3D polygon = triangles[i];
				// Skips placeholder slots and triangles with a NaN vertex, whose average is NaN.
				if (polygon == null || Double.isNaN(colorsValue[i])) {
					continue;
				}
				polygon.setSelectionId(id);
				quantifiedDepth = quantifyDepth(colorsValue[i], min, max, maxColorValue);
				// Color priority: the cell's own style, then the series style for the palette
				// index, then the palette color.
				if (styledData) {
					Object metaData = SeriesHelper.getMetaData(dataModel, DataColumnType.STYLE, rowList[i], columnList[i]);
					if (metaData != null) {
						c = ((AbstractStyles) metaData).getStyle().getBackground();
					} else {
						c = colorPalette[quantifiedDepth];
					}
				} else if (styledSeries) {
					Object metaData = SeriesHelper.getMetaData(series.getMetaDataModel(), dataModel,
							DataColumnType.STYLE, quantifiedDepth);
					if (metaData != null) {
						c = ((AbstractStyles) metaData).getStyle().getBackground();
					} else {
						c = colorPalette[quantifiedDepth];
					}
				} else {
					c = colorPalette[quantifiedDepth];
				}
				// colors is filled only for kept triangles, so it stays index-aligned with
				// polygons.
				colors.add(c);
				Polygon3D polygon3d = projectPolygon(projector, polygon);
				if (canMapEntity) {
					// Collects the union of the projected triangles in 2D, offset by the chart
					// position, as the clickable area.
					area.add(new Area(polygon3d.transformTo2D(series.getChart().getX(), series.getChart().getY())));
				}
				// shading
				if (shadingMode == SurfaceShadingMode.SMOOTH) {
					int nPoints = polygon.size();
					int[] colorBuffer = new int[nPoints];
					for (int j = 0; j < nPoints; j++) {
						colorBuffer[j] = colorPalette[quantifyDepth(polygon.getYpoints()[j], min, max, maxColorValue)]
								.getRGB();
					}
					polygon3d.colors = colorBuffer;
				}
				polygons.add(polygon3d);
			}
			// Wire-frame mode skips the fill, but the triangle frame is drawn in both modes.
			if (!series.isWireFrame()) {
				ShapePainter.paintSurface(graph, SeriesPaintTags.DEFAULT, polygons, colors,
						series.getPaintStyle().getPaintMode(), style);
			}
			// draw triangle frame
			ShapePainter.paintSurfaceFrame(graph, SeriesPaintTags.DEFAULT, polygons, style);
			// The series is registered only when at least one triangle added to the area.
			if (canMapEntity && !area.isEmpty()) {
				objectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, area, id);
				map.mapEntity(series, area, id);
			}
		}
	}

	public void drawMarkers(AbstractGraphics graph, Projector projector, ArrayDataModel markersData, Style style,
			Surface3DSeries series) {
		if (markersData == null) {
			return;
		}
		// Each marker row gives a grid row in KEY, a grid column in VALUE and an optional height
		// in EXTENT.
		Marker marker = (Marker) style.getObject("marker");
		Point3D tmpPoint = new Point3D();
		// Data span covered by mapped positions 0 to 1, spread over rows - 1 steps. For example, a
		// span of 100 across 5 rows gives 25 per row.
		double projectionRangeX = (Double) xMapper.mapBack(1.0) - (Double) xMapper.mapBack(0.0);
		double projectionRangeZ = (Double) zMapper.mapBack(1.0) - (Double) zMapper.mapBack(0.0);
		double fullRangeX = projectionRangeX / (rows - 1);
		double fullRangeZ = projectionRangeZ / (columns - 1);
		double offsetX = xMapper.map(xMapper.getProjectionRange().getMinimum());
		double offsetZ = zMapper.map(zMapper.getProjectionRange().getMinimum());
		for (int i = 0, length = markersData.getPointCount(); i < length; i++) {
			int row = ((Number) markersData.getValueAt(DataColumnType.KEY, i)).intValue();
			int column = ((Number) markersData.getValueAt(DataColumnType.VALUE, i)).intValue();
			// Markers outside the grid are skipped.
			if (row >= rows || column >= columns) {
				continue;
			}
			Object extent = markersData.getValueAt(DataColumnType.EXTENT, i);
			double value = extent != null ? ((Number) extent).doubleValue() : Double.NaN;
			// Without a height, the marker sits on the surface point and is skipped where that
			// point is null. With a height, x and z come from the grid position shifted by the
			// mapped minimum of the projection range.
			if (Double.isNaN(value)) {
				Point3D surfacePoint = points[row][column];
				if (surfacePoint == null) {
					continue;
				}
				tmpPoint.set(surfacePoint);
			} else {
				double x = xMapper.map(row * fullRangeX) - offsetX;
				double z = zMapper.map(column * fullRangeZ) - offsetZ;
				double y = yMapper.map(Double.valueOf(value));
				tmpPoint.set(x, y, z);
			}
			marker.setLocation(projector, tmpPoint);
			marker.draw(graph, SeriesPaintTags.DEFAULT);
		}
	}

	/**
	 * Builds the solid base from the current points by dropping surface points to y 0.
	 */
	private void calculateSolidPolygon() {
		wall_fill_polygons = new ArrayList<Polygon3D>();
		wall_outline_polygons = new ArrayList<Polygon3D>();
		Point3D tmp = new Point3D();
		Polygon3D floor = new Polygon3D();
		Polygon3D frontLeft = new Polygon3D();
		Polygon3D frontRightOutline = new Polygon3D();
		Polygon3D frontWall = new Polygon3D();
		Polygon3D frontRight = new Polygon3D();
		// walls along the first and last column
		for (int i = 0; i < rows; i++) {
			tmp.set(points[i][0]);
			tmp.setY(0);
			floor.addPoint(tmp);
			frontWall.addPoint(tmp);
			frontWall.addPoint(points[i][0]);
			frontLeft.addPoint(points[i][0]);
			tmp.set(points[i][columns - 1]);
			tmp.setY(0);
			floor.addPoint(tmp);
			frontRight.addPoint(tmp);
			frontRight.addPoint(points[i][columns - 1]);
			frontRightOutline.addPoint(points[i][columns - 1]);
		}
		Polygon3D backLeft = new Polygon3D();
		Polygon3D backLeftOutline = new Polygon3D();
		Polygon3D backWall = new Polygon3D();
		Polygon3D backUnderLine = new Polygon3D();
		// walls along the first and last row
		for (int i = 0; i < columns; i++) {
			tmp.set(points[0][i]);
			tmp.setY(0);
			backWall.addPoint(tmp);
			backWall.addPoint(points[0][i]);
			backLeft.addPoint(points[0][i]);
			tmp.set(points[rows - 1][i]);
			tmp.setY(0);
			backUnderLine.addPoint(tmp);
			backUnderLine.addPoint(points[rows - 1][i]);
			backLeftOutline.addPoint(points[rows - 1][i]);
		}
		// base rectangle, vertical corner edges and the surface border
		Polygon3D space = new Polygon3D();
		Polygon3D s1 = new Polygon3D();
		Polygon3D s2 = new Polygon3D();
		Polygon3D s3 = new Polygon3D();
		Polygon3D s4 = new Polygon3D();
		// s1 to s4 are vertical edges at the four grid corners, each from the surface point down
		// to y 0. Their base points also trace the closed rectangle that starts space.
		tmp.set(points[0][0]);
		s1.addPoint(tmp);
		tmp.setY(0);
		s1.addPoint(tmp);
		space.addPoint(tmp);
		tmp.set(points[rows - 1][0]);
		s2.addPoint(tmp);
		tmp.setY(0);
		s2.addPoint(tmp);
		space.addPoint(tmp);
		tmp.set(points[rows - 1][columns - 1]);
		s3.addPoint(tmp);
		tmp.setY(0);
		s3.addPoint(tmp);
		space.addPoint(tmp);
		tmp.set(points[0][columns - 1]);
		s4.addPoint(tmp);
		tmp.setY(0);
		s4.addPoint(tmp);
		space.addPoint(tmp);
		tmp.set(points[0][0]);
		tmp.setY(0);
		space.addPoint(tmp);
		int size = frontLeft.size();
		double[] xPoints = frontLeft.getXpoints();
		double[] yPoints = frontLeft.getYpoints();
		double[] zPoints = frontLeft.getZpoints();
		// After the rectangle, space traces the surface border: first column forward, last row
		// forward, last column reversed, then first row reversed.
		for (int i = 0; i < size; i++) {
			space.addPoint(xPoints[i], yPoints[i], zPoints[i]);
		}
		size = backLeftOutline.size();
		xPoints = backLeftOutline.getXpoints();
		yPoints = backLeftOutline.getYpoints();
		zPoints = backLeftOutline.getZpoints();
		for (int i = 0; i < size; i++) {
			space.addPoint(xPoints[i], yPoints[i], zPoints[i]);
		}
		size = frontRightOutline.size();
		xPoints = frontRightOutline.getXpoints();
		yPoints = frontRightOutline.getYpoints();
		zPoints = frontRightOutline.getZpoints();
		for (int i = size - 1; i >= 0; i--) {
			space.addPoint(xPoints[i], yPoints[i], zPoints[i]);
		}
		size = backLeft.size();
		xPoints = backLeft.getXpoints();
		yPoints = backLeft.getYpoints();
		zPoints = backLeft.getZpoints();
		for (int i = size - 1; i >= 0; i--) {
			space.addPoint(xPoints[i], yPoints[i], zPoints[i]);
		}
		wall_outline_polygons.add(space);
		wall_outline_polygons.add(s1);
		wall_outline_polygons.add(s2);
		wall_outline_polygons.add(s3);
		wall_outline_polygons.add(s4);
		// The list order sets the index passed to paintFill: floor 0, backWall 1, frontWall 2,
		// frontRight 3, backUnderLine 4.
		wall_fill_polygons.add(floor);
		wall_fill_polygons.add(backWall);
		wall_fill_polygons.add(frontWall);
		wall_fill_polygons.add(frontRight);
		wall_fill_polygons.add(backUnderLine);
	}

	public void drawSolid(AbstractGraphics graph, Projector projector, HotSpotMap map, Style style,
			Surface3DSeries series) {
		// Nothing is drawn unless the series is solid. Surface3DWithHolesStrategy is also
		// excluded.
		if (!series.isSolid()) {
			return;
		}
		if (series.getStrategy() instanceof Surface3DWithHolesStrategy) {
			return; // don't paint solid
		}
		calculateSolidPolygon();
		Polygon3D tmpPolygon;
		int size = wall_fill_polygons.size();
		for (int i = 0; i < size; i++) {
			tmpPolygon = projectPolygon(projector, wall_fill_polygons.get(i));
			ShapePainter.paintFill(graph, SurfacePaintTags.SOLID, series.getPaintStyle().getPaintMode(), tmpPolygon,
					style, i);
		}
		size = wall_outline_polygons.size();
		for (int i = 0; i < size; i++) {
			tmpPolygon = projectPolygon(projector, wall_outline_polygons.get(i));
			ShapePainter.paintOutline(graph, SurfacePaintTags.SOLID, tmpPolygon, style, i);
		}
	}

	/**
	 * Reads the KEY column of the current data. Any non-Number value becomes NaN.
	 */
	protected double getMatrixData(int i, int j) {
		Object value = data.getValueAt(DataColumnType.KEY, i, j);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Double.NaN;
	}

	protected Hashtable<DataColumnType, MinMaxValues> getMinMaxValues() {
		return minMaxValues;
	}

	protected void initMinMaxValues() {
		minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
		minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
		minMaxValues.put(DataColumnType.EXTENT, new MinMaxValues());
	}

	protected static int quantifyDepth(double value, double min, double max, int maxColorValue) {
		// Equal bounds map everything to index 0, which avoids dividing by zero. Otherwise value
		// 7.5, min 5, max 10 and maxColorValue 4 give round(0.5 * 4) = 2.
		if (DoubleComparator.equals(max, min)) {
			return 0;
		}
		return (int) Math.round((value - min) / (max - min) * maxColorValue);
	}

	protected boolean preDraw() {
		// Default hook that always allows drawing. Subclasses may override it.
		return true;
	}

	protected void updateLegendStyle(Surface3DSeries series) {
		// Recolors the symbols of existing legend rows. Row 0 is the title and is skipped.
		LegendEntry[] entries = series.getLegendEntries();
		Color[] colors = series.getColorPalette();
		if (entries != null && colors.length != 0) {
			int length = entries.length;
			double column = 1.0;
			// Palette step per legend row. The length - 2 gaps lie between the length - 1 color
			// rows.
			if (length > 2) {
				column = (double) (colors.length - 1) / (length - 2);
			}
			for (int i = 1; i < length; i++) {
				LegendEntry entry = entries[i];
				if (entry == null || entry.getSymbol() == null) {
					continue;
				}
				LegendBoxSymbol symbol = (LegendBoxSymbol) entries[i].getSymbol();
				Object style = SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, i - 1);
				Color color;
				Style newStyle;
				if (series.isWireFrame()) {
					newStyle = symbol.getStyle();
					color = null;
				} else {
					if (style != null) {
						newStyle = symbol.getStyle();
						color = ((AbstractStyles) style).getStyle().getBackground();
					} else {
						double idx, rd;
						int columnIndex1, columnIndex2;
						// Example: 5 colors and 3 color rows (length 4) give column 2. Row i = 2
						// has idx 2, columnIndex1 2 and columnIndex2 3, with gradient 0, so the
						// color is colors[2].
						idx = (i - 1) * column;
						rd = Math.round(idx);
						columnIndex1 = (int) rd;
						if (columnIndex1 < colors.length - 2) {
							columnIndex2 = columnIndex1 + 1;
						} else {
							columnIndex2 = columnIndex1;
						}
						double gradient = idx - columnIndex1;
						newStyle = symbol.getStyle();
						color = ColorUtil.interpolateHSB(colors[columnIndex1], colors[columnIndex2], gradient);
					}
				}
				// In wire-frame mode the background is set to null.
				newStyle.setBackground(color);
			}
		}
	}
}
