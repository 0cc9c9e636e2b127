package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This class is responsible for painting attached markers and labels for it. The
 * class also keeps connection line between label and marker.
 * 
 */
public class LabeledMarker extends AbstractTextMarker {
	private static final long serialVersionUID = 7434295174726849810L;

	private Rectangle2D cachedFullBounds;

	private Color connectionColor;

	private Line2D tempLine;

	private Point2D tempPoint2;

	private Point2D tempPoint2D;

	private Point2D tempPoint3;

	private Rectangle2D tempRec;


	/**
	 * Rectangle with information of the marker label dimensions and it's position
	 * on screen. Constraints applied to this marker may replace it.
	 */
	protected Rectangle2D labelBounds = new Rectangle2D();

	/**
	 * Marker offset in X axis. This offset determines distance from marker
	 * projected position on screen.
	 */
	protected int offsetX = 0;

	/**
	 * Marker offset in y axis. This offset determines distance from marker
	 * projected position on screen.
	 */
	protected int offsetY = -6;

	/**
	 * Adjust marker label x position using marker label alignment. This parameter
	 * works only in pair with offset. If this parameter is set to
	 * <code>false</code> the label will be placed centered on screen location and
	 * then adjusted by offset.
	 * 
	 * @see LabeledMarker#horizontalLabelAlignment
	 */
	protected boolean useLabelAlignWithOffset = false;

	/**
	 * Marker label vertical alignment.
	 */
	protected Alignment verticalLabelAlignment = Alignment.TOP;

	/**
	 * Marker label horizontal alignment.
	 */
	protected Alignment horizontalLabelAlignment = Alignment.CENTER;

	/**
	 * Marker drawn together with the label.
	 */
	protected Marker nestedMarker;


	/**
	 * Construct new empty label marker with nested marker and meta model.
	 * 
	 * @param nestedMarker
	 *          nested marker.
	 * @param metaModel
	 *          meta model of the marker.
	 */
	public LabeledMarker(Marker nestedMarker, MetaDataModel metaModel) {
		this.nestedMarker = nestedMarker;
		// The painter centres text inside labelBounds; where labelBounds sits relative to the
		// point is decided by prepare.
		this.painter = new TextPainter(null, Alignment.CENTER, Alignment.CENTER);
		this.metaModel = metaModel;
	}

	/**
	 * Construct new empty label marker with {@link NullMarker} and meta model.
	 * 
	 * @param metaModel
	 *          meta model of the marker.
	 */
	public LabeledMarker(MetaDataModel metaModel) {
		this(new NullMarker(), metaModel);
	}

	/**
	 * Calculate point where line that is crossing two given points intersects with
	 * rectangular border.
	 * 
	 * @param sourcePoint
	 *          source point.
	 * @param rect
	 *          rectangle that represents border.
	 * @return Point2D border intersection point.
	 */
	private Point2D getIntersectionPoint(Point2D sourcePoint, Rectangle2D rect) {
		// The connection line is aimed from the source point at the label's centre, recomputed on
		// every call.
		Point2D sp = tempPoint2;
		if (sp == null) {
			sp = tempPoint2 = new Point2D(rect.x + rect.width / 2.0, rect.y + rect.height / 2.0);
		}
		else {
			sp.set(rect.x + rect.width / 2.0, rect.y + rect.height / 2.0);
		}

		Point2D sourGeneralPoint = sp;
		Point2D retPoint = null;
		if (tempPoint3 == null) {
			tempPoint3 = new Point2D();
		}

		// Edges are tested in the order left, top, right, bottom. A later edge wins only if the
		// source's distance to its line is smaller beyond DoubleComparator's tolerance, so on a
		// tie the earlier edge is kept. The result is null when no edge is hit, for example when
		// the source point is the centre itself.
		double minDistance = Double.MAX_VALUE;
		double distance;

		Point2D tmpPoint = getLinesIntersectionPoint(sourcePoint.x, sourcePoint.y, sourGeneralPoint.x,
				sourGeneralPoint.y, rect.x, rect.y, rect.x, rect.y + rect.height);
		if (tmpPoint != null) {
			// The next edge test overwrites the shared point, so it is copied into tempPoint3. The
			// returned point is reused as well, so callers must use it before the next call.
			tempPoint3.set(tmpPoint);
			retPoint = tempPoint3;
			minDistance = Line2D.getPointDistanceToLine(rect.x, rect.y, rect.x, rect.y + rect.height,
					sourcePoint.x, sourcePoint.y);
		}

		tmpPoint = getLinesIntersectionPoint(sourcePoint.x, sourcePoint.y, sourGeneralPoint.x,
				sourGeneralPoint.y, rect.x, rect.y, rect.x + rect.width, rect.y);

		if (tmpPoint != null) {
			distance = Line2D.getPointDistanceToLine(rect.x, rect.y, rect.x + rect.width, rect.y,
					sourcePoint.x, sourcePoint.y);

			if (!DoubleComparator.equals(Math.min(minDistance, distance), minDistance)) {
				minDistance = distance;
				tempPoint3.set(tmpPoint);
				retPoint = tempPoint3;
			}
		}

		tmpPoint = getLinesIntersectionPoint(sourcePoint.x, sourcePoint.y, sourGeneralPoint.x,
				sourGeneralPoint.y, rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);

		if (tmpPoint != null) {
			distance = Line2D.getPointDistanceToLine(rect.x + rect.width, rect.y,
					rect.x + rect.width, rect.y + rect.height, sourcePoint.x, sourcePoint.y);

			if (!DoubleComparator.equals(Math.min(minDistance, distance), minDistance)) {
				minDistance = distance;
				tempPoint3.set(tmpPoint);
				retPoint = tempPoint3;
			}
		}

		tmpPoint = getLinesIntersectionPoint(sourcePoint.x, sourcePoint.y, sourGeneralPoint.x,
				sourGeneralPoint.y, rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);

		if (tmpPoint != null) {
			distance = Line2D.getPointDistanceToLine(rect.x, rect.y + rect.height, rect.x + rect.width,
					rect.y + rect.height, sourcePoint.x, sourcePoint.y);

			if (!DoubleComparator.equals(Math.min(minDistance, distance), minDistance)) {
				tempPoint3.set(tmpPoint);
				retPoint = tempPoint3;
			}
		}
		return retPoint;

	}

	/**
	 * The first line, through (x1,y1) and (x2,y2), is treated as unbounded; only the second is
	 * clipped to its segment's bounding box. denom is the cross product of the two directions. It
	 * is zero for parallel lines and also when the first two points coincide, so null is returned
	 * then.
	 */
	private Point2D getLinesIntersectionPoint(double x1, double y1, double x2, double y2,
			double x3, double y3, double x4, double y4) {
		double dy = y4 - y3;
		double dx = x2 - x1;
		double dy1 = y2 - y1;
		double dx1 = x4 - x3;

		double denom = dy * dx - dx1 * dy1;

		// if denom = 0 lines are parallel
		if (denom == 0) {
			return null;
		}
		// mu is the position along the first line: 0 at (x1,y1) and 1 at (x2,y2). Example: the
		// line (0,0)->(10,0) and the segment x=5 from y=-1 to 1 give denom = 2*10 = 20, mu = (0 -
		// 2*(0-5))/20 = 0.5, point (5,0).
		double mu = (dx1 * (y1 - y3) - dy * (x1 - x3)) / denom;
		double x = x1 + mu * dx;
		double y = y1 + mu * dy1;

		// Rejects points outside the second segment's box, checked on each axis whichever way its
		// endpoints are ordered.
		if (x3 <= x4 && (x < x3 || x > x4) || x4 <= x3 && (x < x4 || x > x3) || y3 <= y4 && (y < y3 || y > y4)
				|| y4 <= y3 && (y < y4 || y > y3)) {
			return null;
		}

		// The result lives in the shared tempPoint2D and is overwritten by the next call.
		Point2D point = tempPoint2D;

		if (point == null) {
			point = tempPoint2D = new Point2D(x, y);
		}
		else {
			point.set(x, y);
		}
		return point;
	}

	@Override
	public void applyConstraints(MarkerConstraints[] constraints, AbstractGraphics g, Projector p2d) {
		// For each constraint, the marker is moved, its offsets are zeroed and its bounds are
		// recomputed. LabeledMarkerConstraints.applyTo has already made labelBounds the
		// constraint's own rectangle, so prepare writes into it. reset then clears text, chart and
		// cached bounds, so after the loop the marker holds no text.
		for (MarkerConstraints constr : constraints) {
			constr.applyTo(this, p2d); // constraints should apply marker location
			// Offsets stay zero afterwards; earlier values are not restored.
			setOffset(0, 0);
			prepare(g);
			if (constr instanceof LabeledMarkerConstraints) {
				((LabeledMarkerConstraints) constr).setLabelBounds(getLabelBounds());
			}
			reset();
		}
	}

	/**
	 * Disposes marker and releases all used resources. The marker cannot be used
	 * after this function is called.
	 */
	@Override
	public void dispose() {
		super.dispose();
		labelBounds = null;
		nestedMarker = null;
		this.connectionColor = null;
	}

	/**
	 * Draws marker and labeled information.
	 * 
	 * @param g
	 *          inplace graphics.
	 * @param pt
	 *          paint tag.
	 * @param style
	 *          chart style.
	 */
	@Override
	public void draw(AbstractGraphics g, SeriesPaintTags pt, Style style) {
		if (!isVisible()) {
			return;
		}
		Rectangle2D bounds = getBounds();
		// Nothing is painted unless the full bounds, label plus nested marker, meet the clip. The
		// order leaves the connection line beneath the nested marker and the label.
		if (g.getClipBounds().intersects(bounds)) {
			drawConnectionLine(g);
			drawNestedMarker(g, pt, style);

			if (style.getPaintStyle().getBackground() != null) {
				Rectangle2D rec = tempRec;
				if (rec == null) {
					tempRec = new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
				}
				else {
					rec.setFrame(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
				}
				ShapePainter.paintFill(g, MarkerTextPaintTags.DEFAULT, PaintMode.FILL_PAINT, tempRec, style);
			}

			// One pixel smaller than labelBounds; the same rectangle is outlined and registered
			// with mapChartObject.
			Rectangle2D rect = new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width - 1,
					labelBounds.height - 1);

			AbstractPaintTags tags;
			// In focus painting the focus tag is used both for the outline and for the
			// chart-object map.
			if (pt == SeriesPaintTags.FOCUS) {
				ShapePainter.paintOutline(g, SeriesPaintTags.FOCUS, rect, style);
				tags = SeriesPaintTags.FOCUS;
			}
			else {
				ShapePainter.paintOutline(g, MarkerTextPaintTags.DEFAULT, rect, style);
				tags = MarkerTextPaintTags.DEFAULT;
			}

			mapChartObject(tags, rect);
			drawMarkerText(g, style);
		}
	}

	/**
	 * Draws a connection line between marker's nested marker and label border.
	 * 
	 * @param g
	 *          inplace graphics
	 */
	protected void drawConnectionLine(AbstractGraphics g) {
		// No line is drawn without a chart ancestor, which setEntity finds and reset clears, or
		// without a connection colour. Nothing is drawn either when no label edge is hit.
		if (chart == null || connectionColor == null) {
			return;
		}

		Point2D p = getIntersectionPoint(this.projectedLocation, labelBounds);
		if (p != null) {
			// The previous colour is restored so later painting keeps its own colour.
			Color colorOld = g.getColor();
			g.setColor(this.connectionColor);
			Line2D line = tempLine;
			if (line == null) {
				line = tempLine = new Line2D(p.x, p.y, projectedLocation.x, projectedLocation.y);
			}
			else {
				line.setLine(p.x, p.y, projectedLocation.x, projectedLocation.y);
			}
			g.draw(line);
			g.setColor(colorOld);
		}
	}

	/**
	 * Draws label text.
	 * 
	 * @param g
	 *          inplace graphics.
	 * @param style
	 *          chart style.
	 */
	protected void drawMarkerText(AbstractGraphics g, Style style) {
		Color c = style.getTextStyle().getColor(MarkerTextPaintTags.LABEL);
		Font labelFont = textStyle.getFont(MarkerTextPaintTags.LABEL);
		// Only the font is saved and restored; the colour set below stays on g.
		Font f = g.getFont();
		g.setColor(c);
		g.setFont(labelFont);
		painter.paint(g, labelBounds);
		g.setFont(f);
	}

	/**
	 * Draws nested marker.
	 * 
	 * @param g
	 *          inplace graphics.
	 * @param pt
	 *          paint tag.
	 * @param style
	 *          chart style.
	 */
	protected void drawNestedMarker(AbstractGraphics g, SeriesPaintTags pt, Style style) {
		nestedMarker.setChartObjectsMap(map);
		nestedMarker.draw(g, pt);
	}

	/**
	 * Get marker full bounding box shape.
	 * 
	 * @return Rectangle2D marker full bounding box.
	 */
	@Override
	public Rectangle2D getBounds() {
		// The cache is cleared only by reset and setLocation, not by prepare, so prepare should
		// run before the first getBounds after either of them.
		if (cachedFullBounds == null) {
			cachedFullBounds = new Rectangle2D(labelBounds);
			Rectangle2D fm = nestedMarker.getBounds();
			// A nested box with zero width and height is left out, so that its position does not
			// stretch the union.
			if (!(fm.width == 0 && fm.height == 0)) {
				cachedFullBounds.add(fm);
			}
		}
		return cachedFullBounds;
	}

	/**
	 * Get marker connection line color.
	 * 
	 * @return Color connection line color or <code>null</code> if none.
	 */
	public Color getConnectionColor() {
		return this.connectionColor;
	}

	/**
	 * Get marker label horizontal alignment.
	 * 
	 * @return Alignment horizontal alignment.
	 */
	public Alignment getHorizontalLabelAlignment() {
		return horizontalLabelAlignment;
	}

	/**
	 * Get marker label bounding box.
	 * 
	 * @return Rectangle2D label bounding box.
	 */
	public Rectangle2D getLabelBounds() {
		return labelBounds;
	}

	/**
	 * Get nested marker.
	 * 
	 * @return Marker nested marker.
	 */
	public Marker getNestedMarker() {
		return nestedMarker;
	}

	/**
	 * Get marker label vertical alignment.
	 * 
	 * @return Alignment vertical alignment.
	 */
	public Alignment getVerticalLabelAlignment() {
		return verticalLabelAlignment;
	}

	/**
	 * Prepares marker for painting.
	 * 
	 * @param g
	 *          inplace graphics.
	 */
	@Override
	public void prepare(AbstractGraphics g) {
		// Size is measured with the LABEL font, the same font drawMarkerText paints with.
		FontMetrics fm = g.getFontMetrics(textStyle.getFont(MarkerTextPaintTags.LABEL));
		Dimension d = painter.getMinimumSize(fm);

		// Calculate x position of label bounds considering alignment and offset.
		if (useLabelAlignWithOffset) {
			// With alignment on, LEFT puts the label's right edge at location.x + offsetX, RIGHT
			// puts its left edge there, and CENTER centres it there.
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
			// Without alignment the label is centred, and a nonzero offset pushes it wholly to one
			// side. Example: location.x 100, width 40. Offset 0 gives x 80, offset -5 gives x 55
			// (right edge 95), offset 5 gives x 105.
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
			// TOP puts the bottom edge at location.y + offsetY, BOTTOM puts the top edge there,
			// and CENTER centres it there.
			switch (verticalLabelAlignment) {
			case CENTER:
				labelBounds.y = projectedLocation.y - d.height / 2 + offsetY;
				break;
			case BOTTOM:
				labelBounds.y = projectedLocation.y + offsetY;
				break;
			default:
			case TOP:
				labelBounds.y = projectedLocation.y - d.height + offsetY;
				break;
			}
		}
		else {
			// With the default offsetY of -6 and height 12 at y 200: y = 194 - 12 = 182, so the
			// bottom edge is at 194, 6 above the point.
			labelBounds.y = projectedLocation.y - d.height / 2;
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
		nestedMarker.prepare(g);
	}

	/**
	 * Reset marker to use at it's initial state. Function will clear marker text
	 * and reset nested marker.
	 */
	@Override
	public void reset() {
		// Clears text, chart link and bounds cache; labelBounds keeps its last values until the
		// next prepare.
		painter.setText(null);
		nestedMarker.reset();
		chart = null;
		cachedFullBounds = null;
	}

	/**
	 * Set marker connection line color.
	 * 
	 * @param connectionColor
	 *          connection line color or <code>null</code> if marker shouldn't
	 *          have connection to the point.
	 */
	public void setConnectionColor(Color connectionColor) {
		this.connectionColor = connectionColor;
	}

	/**
	 * Associate marker with chart entity. This method extracts entity short
	 * description from the entity and uses it at the label of the marker.
	 * 
	 * @param entity
	 *          entity representing object under the marker.
	 */
	@Override
	public void setEntity(ChartEntity entity) {
		// A null entity gives an empty label and no chart. The chart is the nearest Chart in the
		// entity's parent chain, the entity included; without one no connection line is drawn.
		setText(entity == null ? "" : entity.getShortDescription());
		this.chart = null;
		for (ChartEntity ie = entity; ie != null; ie = ie.getParentEntity()) {
			if (ie instanceof Chart) {
				this.chart = (Chart) ie;
				break;
			}
		}
		this.nestedMarker.setEntity(entity);
	}

	/**
	 * Set label alignment. The label can be aligned relative to marker's
	 * projected position using label alignment and offsets at the same moment
	 * using predefined label alignment.
	 * 
	 * @param horizontalLabelAlignment
	 *          label horizontal alignment
	 * @param verticalLabelAlignment
	 *          label vertical alignment
	 */
	public void setLabelAlignment(Alignment horizontalLabelAlignment,
			Alignment verticalLabelAlignment) {
		this.horizontalLabelAlignment = horizontalLabelAlignment;
		this.verticalLabelAlignment = verticalLabelAlignment;
		// Alignment mode stays on from here; offsets then shift the aligned edge instead of
		// pushing the label clear of the point.
		useLabelAlignWithOffset = true;
	}

	/**
	 * Set location inside series plotting area.
	 * 
	 * @param projector
	 *          series plotting projector.
	 * @param value
	 *          series point value.
	 */
	@Override
	public void setLocation(Projector projector, GeneralPoint value) {
		super.setLocation(projector, value);
		// The nested marker follows the same location, and the bounds cache is cleared because it
		// covers both.
		nestedMarker.setLocation(projector, value);
		cachedFullBounds = null;
	}

	/**
	 * Set marker projected position offset.
	 * 
	 * @param x
	 *          offset in x axis.
	 * @param y
	 *          offset in y axis.
	 */
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Set label text.
	 * 
	 * @param text
	 *          label text.
	 */
	protected void setText(String text) {
		painter.setText(text);
	}

	/**
	 * Set label text alignment.
	 * 
	 * @param horizontalAlignment
	 *          text horizontal alignment.
	 * @param verticalAlignment
	 *          text vertical alignment.
	 */
	@Override
	public void setTextAlignment(Alignment horizontalAlignment, Alignment verticalAlignment) {
		painter.setHorizontalAlignment(horizontalAlignment);
		painter.setVerticalAlignment(verticalAlignment);
	}

}
