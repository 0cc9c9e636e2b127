/*
 * Lays out and paints one bar series in plane coordinates, where the visible range spans 0 to 1
 * along each axis (isBarInvisible tests against those limits). draw refreshes the projection area,
 * bar width and category count, then calls drawPrimitive for each point. drawPrimitive sends
 * points with a missing key or value to drawNoData. Otherwise getBarBoundaries places the shared
 * shape between getBarBottom and getBarTop, shifts it sideways for this series' slot in the group,
 * and turns it for horizontal bars. The shape is then painted and registered for hit testing. The
 * size and zoomMultiplier fields are set by getBarWidth() and are read by most other methods, so
 * getBarWidth() must run first.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.NoDataPainter;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.NumberUtil;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class BarStrategy extends AbstractBarStrategy {

    /**
     * Created lazily on the first horizontal layout and shared by every instance of the class.
     */
    private static Transformation rotate90Deg;
    private static final long serialVersionUID = -8729340600217114459L;
    /**
     * Cached pure translation that is reused while its shift stays the same. Both
     * getBarTransformation and getTransformation overwrite it, so an object returned earlier may
     * be replaced by a later call.
     */
    private Transformation lastTransformation;
    protected Rectangle2D projectionArea;
    /**
     * Number of categories along the category axis, assigned by getBarWidth(); getTransformation
     * and isBarInvisible reject values of zero or less.
     */
    protected int size;
    /**
     * Scratch rectangle shared by drawNoData and getShapeBounds, so a rectangle returned by
     * getShapeBounds is overwritten by the next call to either method.
     */
    private Rectangle2D tempRectangle;
    /**
     * Buffer holding one point's column values for formula-based widths; it is reallocated only
     * when the number of values per point changes.
     */
    private Double[] tempValuesArray;

    protected static Transformation get90DegRotation() {
        if (rotate90Deg == null) {
            // Converts -90 degrees to radians, giving -π/2, about -1.5708.
            rotate90Deg = new Transformation(-90.0f * Math.PI / 180);
        }
        return rotate90Deg;
    }

    public BarStrategy() {
    }

    @Override
    public void draw(AbstractGraphics surface, Projector projector, PlaneMapper mapper, HotSpotMap hotSpot, boolean live, Style style, int zoomLevel, int zoomIndex, Object baseColumnValue, float zOffset, float zAdjustment, AbstractBarSeries series, IndexedClipList indexedClipList, ColorMapper colorMapper) {
        super.draw(surface, projector, mapper, hotSpot, live, style, zoomLevel, zoomIndex, baseColumnValue, zOffset, zAdjustment, series, indexedClipList, colorMapper);
        // Refreshed on every draw so that drawPrimitive clips against the projector's current
        // area. getBarWidth() also updates size and zoomMultiplier for the current axis view.
        projectionArea = projector.getProjectionAreaReference();
        barWidth = getBarWidth();
        for (int i = 0; i < model.getPointCount(); i++) {
            drawPrimitive(surface, i, projector, hotSpot, live, baseColumnValue, series);
        }
    }

    /**
     * Draws a placeholder only in live mode and only when exactly one of key and value is null; a
     * point with both null, or both present, draws nothing. The strip spans the whole plane across
     * the other axis. For example, value mapped to 0.4 with width 0.1 gives the frame (0, 0.35, 1,
     * 0.1). Thickness uses the per-point width, while the series shift uses the series-wide
     * barWidth.
     */
    protected void drawNoData(AbstractGraphics g, int index, Projector projector, boolean live, Object key, Object value, HotSpotMap hotSpot) {
        double cBarWidth = getBarWidth(index);
        if (live) {
            NoDataPainter painter = new NoDataPainter(orientation, hotSpot);
            // Per-point style, hint and label metadata, when present, are cast to AbstractStyles
            // and String and passed to the painter.
            Object ds = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);
            if (ds != null) {
                painter.setStyle(((AbstractStyles) ds).getStyle());
            }
            Object dh = SeriesHelper.getMetaData(metaModel, model, DataColumnType.HINT, index);
            if (dh != null) {
                painter.setDescription((String) dh);
            }
            Object dl = SeriesHelper.getMetaData(metaModel, model, DataColumnType.LABEL, index);
            if (dl != null) {
                painter.setText((String) dl);
            }
            if (tempRectangle == null) {
                tempRectangle = new Rectangle2D();
            }
            if ((key == null) && (value != null)) {
                final double vMap = yMapper.map(value);
                // Strips whose whole category window lies outside 0..1 are skipped before any
                // painting.
                if (isBarInvisible(size, vMap)) {
                    return;
                }
                tempRectangle.setFrame(0.0, vMap - (cBarWidth / 2.0), 1.0, cBarWidth);
            } else if ((key != null) && (value == null)) {
                final double cXPos = xMapper.map(key);
                if (isBarInvisible(size, cXPos)) {
                    return;
                }
                tempRectangle.setFrame(cXPos - (cBarWidth / 2.0), 0.0, cBarWidth, 1.0);
            } else {
                return;
            }
            getTransformation(orientation, barWidth).transformInplace(tempRectangle);
            painter.draw(g, tempRectangle, projector);
        }
    }

    @Override
    public void drawPrimitive(AbstractGraphics surface, int i, Projector projector, HotSpotMap hotSpot, boolean live, Object origin, AbstractBarSeries series) {
        Object key = model.getValueAt(DataColumnType.KEY, i);
        Object value = model.getValueAt(DataColumnType.VALUE, i);
        // A point needs both a key and a value to become a bar; any other point goes to
        // drawNoData.
        boolean valid = (key != null) && (value != null);
        if (!valid) {
            drawNoData(surface, i, projector, live, key, value, hotSpot);
            return;
        }
        // Null bounds mean the bar is clipped. A zero length along the value direction (height
        // when vertical, width otherwise) is also treated as nothing to draw.
        Rectangle2D shapeBounds = getBarBoundaries(i, origin);
        valid = shapeBounds != null;
        if (valid) {
            if (orientation == Orientation.VERTICAL) {
                valid = shapeBounds.height != 0.0;
            } else {
                valid = shapeBounds.width != 0.0;
            }
        }
        if (valid) {
            Object metaStyle = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
            // A per-point style replaces the series style. Without one, callStyle is the series
            // style object itself.
            Style callStyle = metaStyle != null ? ((AbstractStyles) metaStyle).getStyle() : style;
            // The color mapper applies only when the point has no style of its own. The background
            // is set temporarily and then restored, so the mapped color does not stay on the
            // shared series style for later bars.
            if ((colorMapper != null) && (metaStyle == null)) {
                Color tempColor = callStyle.getBackground();
                callStyle.setBackground(colorMapper.getColor(model.getValueAt(colorMapper.getValueType(), i)));
                shape.draw(i, surface, projector, mapper, callStyle, series.getPaintMode());
                callStyle.setBackground(tempColor);
            } else {
                // Paint mode comes from the point's paint style when it has one, otherwise from
                // the series.
                shape.draw(i, surface, projector, mapper, callStyle, metaStyle != null ? ((AbstractStyles) metaStyle).getPaintStyle().getPaintMode() : series.getPaintMode());
            }
            Primitive clipLine = shape.getShape();
            Rectangle2D pa = projectionArea;
            // Hot spots and chart-object tags are recorded only for bars whose shape intersects
            // the projection area. A NullHotSpotMap receives no entity. Focused points are tagged
            // as both DEFAULT and FOCUS.
            if (pa != null) {
                if (clipLine.intersects(pa)) {
                    if (!(hotSpot instanceof NullHotSpotMap)) {
                        hotSpot.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), clipLine);
                    }
                    ChartObjectsMap com = series.getChart().container().getChartObjectsMap();
                    com.mapChartObject(series, SeriesPaintTags.DEFAULT, clipLine);
                    if (StyleUtils.isFocused(i, callStyle)) {
                        com.mapChartObject(series, SeriesPaintTags.FOCUS, clipLine);
                    }
                }
            }
        }
    }

    @Override
    public double getBarBottom(int index, Object origin) {
        // The index must be within 0..pointCount-1. A non-numeric origin skips the finiteness
        // check and goes straight to the mapper.
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Index must be positive or " + "zero.");
        }
        if (origin == null) {
            throw new IllegalArgumentException("Base value can't be null.");
        }
        if (origin instanceof Number) {
            if (Double.isInfinite(((Number) origin).doubleValue()) || Double.isNaN(((Number) origin).doubleValue()) || (Math.abs(((Number) origin).doubleValue()) == Double.MAX_VALUE)) {
                throw new IllegalArgumentException("Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
            }
        }
        double bP = 0;
        AxisMapper pMapper;
        // Non-vertical orientations measure along the x mapper using the KEY column, and vertical
        // ones along the y mapper using the VALUE column.
        switch (orientation) {
            default: {
                bP = getBottomBarTop(index, DataColumnType.KEY, xMapper, origin) + xMapper.map(origin);
                pMapper = xMapper;
                break;
            }
            case VERTICAL:
                bP = getBottomBarTop(index, DataColumnType.VALUE, yMapper, origin) + yMapper.map(origin);
                pMapper = yMapper;
        }
        // Both terms above carry the axis zero offset, so one copy is removed. Example: math axis
        // with zero mapped to 0.2, origin 0, stacked bottom mapped to 0.5 gives 0.5 + 0.2 - 0.2 =
        // 0.5; an unstacked model gives 0.2.
        bP -= getZeroValue(pMapper);
        return bP;
    }

    /**
     * @param index  Zero or positive integer value, representing given bar.
     * @param origin Base value of the bar
     * @return Rectangle object, or null, if bar is clipped.
     */
    @Override
    protected Rectangle2D getBarBoundaries(int index, Object origin) {
        // The centre along the category axis comes from KEY when vertical and from VALUE when
        // horizontal. When avoidLayoutingInvisible is false, a clipped bar is still laid out, so
        // min/max tracking includes it, but null is still returned.
        double _barWidth = getBarWidth(index);
        double pos = 0;
        boolean clipped = false;
        if (orientation == Orientation.VERTICAL) {
            pos = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
            clipped = isBarInvisible(size, pos);
        } else if (orientation == Orientation.HORIZONTAL) {
            pos = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
            clipped = isBarInvisible(size, pos);
        }
        if (avoidLayoutingInvisible && clipped) {
            return null;
        }
        // Side shift for this series within its category group; it throws if size is not positive.
        Transformation transformation = getBarTransformation(size, _barWidth);
        double top;
        double bottom;
        Rectangle2D result = null;
        switch (orientation) {
            case VERTICAL:
                bottom = getBarBottom(index, origin);
                top = getBarTop(index);
                // Rectangle from bottom to top, centred on pos. Its height is negative when top
                // maps below bottom.
                shape.setBounds(pos - (_barWidth / 2.0), bottom, _barWidth, top - bottom);
                shape.transform(transformation);
                result = getShapeBounds();
                // Extends the tracked key and value extents with the laid-out bar's corners.
                minMaxValues.get(DataColumnType.KEY).setMinMax(result.x);
                minMaxValues.get(DataColumnType.KEY).setMinMax(result.x + result.width);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y + result.height);
                break;
            case HORIZONTAL:
                bottom = getBarBottom(index, origin);
                top = getBarTop(index);
                // Laid out with axes swapped, then turned by the shared -90 degree rotation. The
                // series shift is applied before the rotation, so after turning it runs along the
                // category direction.
                shape.setBounds(bottom, pos + (_barWidth / 2.0), _barWidth, top - bottom);
                shape.transform(transformation);
                shape.transform(get90DegRotation());
                result = getShapeBounds();
                minMaxValues.get(DataColumnType.KEY).setMinMax(result.x);
                minMaxValues.get(DataColumnType.KEY).setMinMax(result.x + result.width);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(result.y + result.height);
        }
        return clipped ? null : result;
    }

    @Override
    public double getBarPosition(int index) {
        double _barWidth = getBarWidth(index);
        Transformation transformation = getTransformation(orientation, _barWidth);
        double pos;
        switch (orientation) {
            default:
                pos = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
                Point2D p = new Point2D(0, pos);
                transformation.transformWithoutTranslateInplace(p);
                return p.y;
            case VERTICAL:
                pos = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
                Point2D p2 = new Point2D(pos, 0);
                transformation.transformWithoutTranslateInplace(p2);
                return p2.x;
        }
    }

    @Override
    public double getBarTop(int index) {
        // Top is the mapped value plus the mapped baseValue, minus one zero offset. Example: zero
        // mapped to 0.2, value mapped to 0.7, baseValue 0 gives 0.7 + 0.2 - 0.2 = 0.7.
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Index must be positive or zero.");
        }
        double bT = 0;
        AxisMapper pMapper = null;
        switch (orientation) {
            default:
                bT = xMapper.map(model.getValueAt(DataColumnType.KEY, index)) + xMapper.map(baseValue);
                pMapper = xMapper;
                break;
            case VERTICAL:
                bT = yMapper.map(model.getValueAt(DataColumnType.VALUE, index)) + yMapper.map(baseValue);
                pMapper = yMapper;
        }
        bT -= getZeroValue(pMapper);
        return bT;
    }

    /**
     * A width of zero passes the checks and is then raised to the smallest zoom step.
     */
    protected Transformation getBarTransformation(int sizeLocal, double barWidth) {
        if (sizeLocal <= 0) {
            throw new IllegalArgumentException("Bar count can't be negative " + "or zero.");
        }
        if ((Double.isNaN(barWidth)) || (Double.isInfinite(barWidth)) || (barWidth < 0) || (barWidth == Double.MAX_VALUE)) {
            throw new IllegalArgumentException("Bar width must be positive, finite number. Was " + String.valueOf(barWidth));
        }
        barWidth = Math.max(NumberUtil.getSmallestZoomStep(), barWidth);
        // Centres the group of series on the category. Example: 3 series, width 0.1, no spacing
        // gives shifts -0.1, 0 and 0.1 for indexes 0, 1 and 2. The spacing term multiplies its gap
        // by -1, 0 and +1 for the same indexes.
        double xCenter = +((-seriesCount + 1) * barWidth * 0.5) + seriesIndex * barWidth + ((seriesSpacing * zoomMultiplier / seriesCount / sizeLocal) * (seriesIndex - seriesCount * 0.5 + 0.5));
        // Reuses the cached translation while the shift is unchanged, avoiding a new object for
        // each bar.
        if ((lastTransformation == null) || (lastTransformation.getXShift() != xCenter) || (lastTransformation.getYShift() != 0.0)) {
            lastTransformation = new Transformation(1.0, 0.0, 0.0, 1.0, xCenter, 0.0);
        }
        return lastTransformation;
    }

    @Override
    protected double getBarWidth() {
        AxisMapper axisMapper = null;
        switch (orientation) {
            default:
                size = getLabelCount(yMapper);
                axisMapper = yMapper;
                break;
            case VERTICAL:
                size = getLabelCount(xMapper);
                axisMapper = xMapper;
        }
        zoomMultiplier = getZoomMultiplier(axisMapper);
        return ((Math.max(0, 1.0 - barSpacing - seriesSpacing)) / size * zoomMultiplier / seriesCount);
    }

    /**
     * Per-point override of the series width. A String is evaluated as a formula over the point's
     * column values and is not scaled by zoom; if evaluation fails, the series width is kept. A
     * Number is scaled by zoomMultiplier.
     */
    public double getBarWidth(int index) {
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Bar index must be positive " + "number. Was " + String.valueOf(index) + " of " + String.valueOf(model.getPointCount()));
        }
        double cBarWidth = barWidth;
        Object metaWidth = SeriesHelper.getMetaData(metaModel, model, DataColumnType.BAR_WIDTH, index);
        if (metaWidth != null) {
            if (metaWidth instanceof String) {
                int values = model.getValuesInPoint();
                if ((tempValuesArray == null) || (tempValuesArray.length != values)) {
                    tempValuesArray = new Double[values];
                }
                Object val;
                for (int i = 0; i < values; i++) {
                    try {
                        val = model.getValueAt(DataColumnType.getByIndex(i), index);
                        // Columns that are missing, non-numeric or that throw when read become
                        // null in the formula input.
                        if (val == null) {
                            tempValuesArray[i] = null;
                        } else if (val instanceof Double) {
                            tempValuesArray[i] = (Double) val;
                        } else if (val instanceof Number) {
                            tempValuesArray[i] = ((Number) val).doubleValue();
                        } else {
                            tempValuesArray[i] = null;
                        }
                    } catch (Exception ex) {
                        tempValuesArray[i] = null;
                    }
                }
                try {
                    FormulaParser parser = new FormulaParser(metaWidth.toString());
                    parser.setDataModel(model);
                    cBarWidth = parser.eval(tempValuesArray);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                cBarWidth = ((Number) metaWidth).doubleValue() * zoomMultiplier;
            }
        }
        return cBarWidth;
    }

    /**
     * Unstacked models and stacked models without a bottom model start at the axis zero value;
     * otherwise the bar starts at the mapped value of the stack below.
     */
    protected double getBottomBarTop(int index, DataColumnType type, AxisMapper pMapper, Object baseValue) {
        if (!(model instanceof StackedDataModel)) {
            return getZeroValue(pMapper);
        } else if (model instanceof StackedDataModel) {
            if (((StackedDataModel) model).getBottomModel() != null) {
                return pMapper.map(((StackedDataModel) model).getBottomValueAt(type, index));
            }
        }
        return getZeroValue(pMapper);
    }

    @Override
    public Shape2D getDefaultShape() {
        return Shapes.BAR_SHAPE.getShape();
    }

    /**
     * A non-countable mapper uses the point count, so an empty model gives 0 and draw's loop then
     * runs no iterations.
     */
    protected int getLabelCount(AxisMapper mapper) {
        if (mapper instanceof CountableAxisMapper) {
            return ((CountableAxisMapper) mapper).getLabelCount();
        } else {
            return model.getPointCount();
        }
    }

    /**
     * Copies the shape's bounds into tempRectangle, using the primitive directly when it is
     * already a rectangle.
     */
    protected Rectangle2D getShapeBounds() {
        Primitive p = shape.getShape();
        Rectangle2D result;
        if (p instanceof Rectangle2D) {
            result = (Rectangle2D) p;
        } else {
            result = p.getBounds2D();
        }
        if (tempRectangle == null) {
            tempRectangle = new Rectangle2D(result);
        } else {
            tempRectangle.setFrame(result);
        }
        return tempRectangle;
    }

    /**
     * The shift d equals the xCenter formula in getBarTransformation. Vertical bars move along x;
     * other orientations move along y by -d. The check uses the size field, not a parameter.
     */
    protected Transformation getTransformation(Orientation orientation, double barWidth) {
        if (size <= 0) {
            throw new IllegalArgumentException("Bar count can't be negative or zero.");
        }
        if ((Double.isNaN(barWidth)) || (Double.isInfinite(barWidth)) || (barWidth < 0) || (barWidth == Double.MAX_VALUE)) {
            throw new IllegalArgumentException("Bar width must be positive, finite number. Was " + String.valueOf(barWidth));
        }
        double d = +(-seriesCount + 1) * barWidth / 2.0 + seriesIndex * barWidth + (seriesSpacing * zoomMultiplier / seriesCount / size) * (seriesIndex - seriesCount / 2.0) + (seriesSpacing * zoomMultiplier / seriesCount / size) / 2.0;
        double dx;
        double dy;
        if (orientation == Orientation.VERTICAL) {
            dx = d;
            dy = 0;
            if ((lastTransformation == null) || (lastTransformation.getXShift() != dx) || (lastTransformation.getYShift() != 0.0)) {
                lastTransformation = new Transformation(1.0, 0.0, 0.0, 1.0, dx, 0.0);
            }
        } else {
            dx = 0;
            dy = -d;
            if ((lastTransformation == null) || (lastTransformation.getXShift() != dx) || (lastTransformation.getYShift() != dy)) {
                lastTransformation = new Transformation(1.0, 0.0, 0.0, 1.0, dx, dy);
            }
        }
        return lastTransformation;
    }

    protected double getZeroValue(AxisMapper pMapper) {
        // Only math and log mappers report an offset for zero; other mappers count from 0.
        if ((pMapper instanceof MathAxisMapper) || (pMapper instanceof LogAxisMapper)) {
            return pMapper.map(0.0);
        }
        return 0;
    }

    protected double getZoomMultiplier(AxisMapper pMapper) {
        // Reciprocal of the visible range width: a view of 0..1 gives 1, and a view of 0.25..0.75
        // gives 2.
        return 1.0 / (pMapper.getViewRange().getMaximum().doubleValue() - pMapper.getViewRange().getMinimum().doubleValue());
    }

    protected boolean isBarInvisible(int sizeVal, final double val) {
        if (Double.isNaN(sizeVal) || Double.isInfinite(sizeVal) || (sizeVal <= 0.0)) {
            throw new IllegalArgumentException("Size value should be  > 0");
        }
        if (Double.isNaN(val) || Double.isInfinite(val)) {
            throw new IllegalArgumentException("val argument should be number");
        }
        // A bar is invisible when its whole category window, val ± zoomMultiplier/size, lies below
        // 0 or above 1. Example: size 10, zoom 1, val -0.15 gives -0.05 and -0.25, so it is
        // invisible; val -0.05 reaches 0.05, so it is visible.
        return (((1.0 * zoomMultiplier / sizeVal) + val < 0.0) && ((val - 1.0 * zoomMultiplier / sizeVal) < 0)) || (((1.0 * zoomMultiplier / sizeVal) + val > 1.0) && ((val - 1.0 * zoomMultiplier / sizeVal) > 1.0));
    }
}
