/*
 * Models one pie slice with all angles in degrees. The slice's value divided by the entire value
 * gives its share of overallAngle, starting at startAngle. draw projects the centre and both radii
 * through the Projector into a PieSlice2D, which ShapePainter fills and outlines. calculateAngles
 * recomputes the derived angles and percentage and is rerun by draw, calculateHalfSlicePoint and
 * getSliceHalfAngle, so value, entire value, overall angle and start angle must be set before
 * those calls. Exploding moves the centre along the mid-angle ray, and the label and GUI entries
 * are created once per slice and refreshed on each request.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Holds info about pie slice. All slice angles are in degrees.
 * 
 */
public class PieChartSlice implements Serializable {

	private static final long serialVersionUID = -1722687822245576843L;

	/**
	 * These four are derived by calculateAngles, so their getters return what the last draw,
	 * calculateHalfSlicePoint or getSliceHalfAngle call computed, not what later setters would
	 * give.
	 */
	protected double endAngle;
	protected double entireValues;
	protected double percents;
	protected double sliceAngle;

	/** GUI element */
	private ChartElementEntity sliceEntity;

	protected double sliceHalfAngle;

	protected PieSliceLabelEntry sliceLabelEntry;

	protected double startAngle;
	protected double value;

	/**
	 * Degrees shared out among the slices: slices whose values add up to the entire value together
	 * span exactly this angle, so 360 gives a full circle.
	 */
	protected double overallAngle = 360;
	private PieSlice2D slice = null;

	/**
	 * Both radii are in the same coordinates as centerSlice and become pixel lengths only inside
	 * draw.
	 */
	protected double sliceRadius = 0.3;
	protected double innerRadius = 0;

	private Point2D centerSlice = new Point2D(0.5, 0.5);
	private Point2D centreSliceConstant = new Point2D(0.5, 0.5);
	private transient Point2D explodedCenter = null;

	protected double explodeRadius = 0;

	protected boolean isCloseOutside = false;

	/**
	 * Example: overallAngle 360, value 25, entire value 100 and start 30 give sliceAngle 90, half
	 * angle 45, percents 25 and endAngle 120. An entire value of zero makes these results infinite
	 * or NaN under double arithmetic.
	 */
	protected void calculateAngles() {
		sliceAngle = overallAngle * this.value / entireValues;

		sliceHalfAngle = sliceAngle / 2;

		percents = (100 * this.value / entireValues);

		endAngle = startAngle + sliceAngle;
	}

	/**
	 * Returns the point at distance radius from the current centre along the slice's mid-angle
	 * ray. For example, start 0 and sliceAngle 90 put it at 45 degrees, so x and y each grow by
	 * about 0.707 * radius.
	 */
	public Point2D calculateHalfSlicePoint(double radius) {

		calculateAngles();

		double x = centerSlice.getX()
				+ (StrictMath.cos(Math.toRadians((startAngle + sliceHalfAngle))))
				* radius;

		double y = centerSlice.getY()
				+ (StrictMath.sin(Math.toRadians((startAngle + sliceHalfAngle))))
				* radius;

		return new Point2D(x, y);
	}

	/**
	 * Rebuilds the PieSlice2D in pixels on every call, so getSlice returns the shape from the most
	 * recent draw.
	 */
	public List<Primitive> draw(AbstractGraphics g, int index, Style style, Projector p, PaintMode mode) {
		calculateAngles();

		Point2D res = new Point2D();

		p.project(centerSlice, res);
		double cx = res.x;
		double cy = res.y;

		// Only the projected x offset is kept, so the pixel radius is the horizontal screen length
		// of sliceRadius. With centre 0.5 and sliceRadius 0.3, the point (0.8, 0.8) is projected
		// and its x minus the projected centre's x becomes the radius.
		res.set(centerSlice.x + sliceRadius, centerSlice.y + sliceRadius);
		p.project(res, res);
		double transRadius = res.x;

		res.set(centerSlice.x + innerRadius, centerSlice.y + innerRadius);
		p.project(res, res);
		double transInnerRadius = res.x;

		slice = new PieSlice2D(cx, cy, transRadius - cx, transInnerRadius - cx, startAngle, sliceAngle);

		// The outline is closed for the focused series index and also whenever outline closing is
		// switched on.
		if (style.getPaintStyle().isFocused(index)) {
			slice.close();
		}
		if (isCloseOutside) {
			slice.close();
		}

		ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, mode, slice, style, index);
		ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, slice, style, index);
		return null;
	}

	public Point2D getCenterPoint() {
		return new Point2D(centerSlice.x, centerSlice.y);
	}

	public double getEndAngle() {
		return endAngle;
	}

	public double getEntireValue() {
		return entireValues;
	}

	public double getExplodeRadius() {
		return explodeRadius;
	}

	public double getInnerRadius() {
		return innerRadius;
	}

	public double getOuterAngle() {
		return sliceAngle;
	}

	public boolean getOutlineClose() {
		return this.isCloseOutside;
	}

	public double getOverallAngle() {
		return overallAngle;
	}

	public double getPercentage() {
		return percents;
	}

	public PieSlice2D getSlice() {
		return slice;
	}

	/**
	 * The entity is created on first use and then reused, so every call returns the same object
	 * refreshed with the given series, bounds and style.
	 */
	public ChartElementEntity getSliceEntity(AbstractChartSeries<?, ?> series, Rectangle2D bounds,  PaintStyle<?> style) {
		if (sliceEntity == null) {
			sliceEntity = new ChartElementEntity();
		}
		sliceEntity.refreshEntity(series, bounds, style, null);
		return sliceEntity;
	}

	/**
	 * Unlike the other angle getters, this one recalculates first, so it reflects the current
	 * value and entire value.
	 */
	public double getSliceHalfAngle() {
		calculateAngles();
		return sliceHalfAngle;
	}

	public PieSliceLabelEntry getSliceLabelEntry(String text, double arcRadius,
			double arcExplodeRadius, double arcStartAngle, double arcAngle,
			double halfAngle, Point2D arcCenter, FontMetrics fontMetrics, double pieMarginFactor,
			Image imageIcon) {
		if (sliceLabelEntry == null) {
			sliceLabelEntry = new PieSliceLabelEntry();
		}
		sliceLabelEntry.refreshSliceLabelEntry(text, arcRadius, arcExplodeRadius, arcStartAngle, arcAngle, halfAngle, arcCenter, fontMetrics, pieMarginFactor, imageIcon);
		return sliceLabelEntry;
	}

	public double getSliceRadius() {
		return sliceRadius;
	}

	public double getStartAngle() {
		return startAngle;
	}

	public double getValue() {
		return value;
	}

	public void setCenterPoint(Point2D centerPoint) {
		centerSlice = centerPoint;
	}

	public void setEntireValue(double value) {
		entireValues = value;
	}

	/**
	 * The radius is clamped to [0, 0.4]: for example, -0.1 becomes 0 and 0.6 becomes 0.4.
	 */
	public void setExplodeRadius(double explodeRadius) {
		if (explodeRadius < 0) {
			this.explodeRadius = 0;
		} else if (explodeRadius > 0.4) {
			this.explodeRadius = 0.4;
		} else {
			this.explodeRadius = explodeRadius;
		}

		double tempRadius = this.explodeRadius;
		// tempPoint is the same object as centreSliceConstant, so the writes below overwrite it. The
		// current centre is stored there unless it is an exploded centre. A nonzero radius then
		// moves the centre to the mid-angle point explodeRadius away from the stored centre. A zero
		// radius makes centerSlice share that stored object.
		Point2D tempPoint = centreSliceConstant;

		if (centerSlice != explodedCenter) {
			tempPoint.x = centerSlice.x;
			tempPoint.y = centerSlice.y;
		}
		if (tempRadius != 0) {
			setCenterPoint(tempPoint);
			// The half-slice point is computed from the unexploded centre set on the line above,
			// so calling this again with a new radius replaces the offset instead of adding to it.
			explodedCenter = calculateHalfSlicePoint(tempRadius);
			setCenterPoint(explodedCenter);
		} else {
			setCenterPoint(tempPoint);
		}

	}

	public void setInnerRadius(double radius) {
		if (Double.isInfinite(radius) || Double.isNaN(radius)) {
			throw new IllegalArgumentException("radius should be [0; 359]");
		}
		this.innerRadius = radius;
	}

	public void setOutlineClose(boolean closeOutline) {
		this.isCloseOutside = closeOutline;
	}

	public void setOverallAngle(double angle) {
		if (Double.isInfinite(angle) || Double.isNaN(angle)) {
			throw new IllegalArgumentException("angle should be [0; 359]");
		}
		this.overallAngle = angle;
	}

	public void setSliceRadius(double radius) {
		if (Double.isInfinite(radius) || Double.isNaN(radius)) {
			throw new IllegalArgumentException("radius should be [0; 359]");
		}
		this.sliceRadius = radius;
	}

	public void setStartAngle(double angle) {
		if (Double.isInfinite(angle) || Double.isNaN(angle)) {
			throw new IllegalArgumentException("angle should be [0; 359]");
		}
		// Only one turn is removed: 400 becomes 40, 720 becomes 360, and negative angles are kept
		// as given.
		this.startAngle = angle < 360 ? angle : angle - 360;
	}

	public void setValue(double value) {
		this.value = value;
	}

}
