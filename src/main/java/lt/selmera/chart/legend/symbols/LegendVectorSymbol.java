package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.series.VectorStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend symbol that visually represents vector series
 */
public class LegendVectorSymbol extends LegendSymbol {
	private static final long serialVersionUID = 6271068233294021780L;

	/** The style. */
	private Style style;

	/** The arrow head length. */
	private int arrowHeadLength = 10;

	/**
	 * Instantiates a new legend vector symbol.
	 * 
	 * @param style
	 *            the Style
	 */
	public LegendVectorSymbol(Style style) {
		this.style = style;
	}

	/**
	 * Calculates the new position (x;y) of one of the points of arrow polygon.
	 * 
	 * @param xStart
	 *            the x start point
	 * @param yStart
	 *            the y start point
	 * @param xEnd
	 *            the x end point
	 * @param yEnd
	 *            the y end point
	 * @param angleDeg
	 *            the angle in degrees
	 * 
	 * @return the arrow point
	 */
	private Point2D calculateArrowPosition(double xStart, double yStart, double xEnd, double yEnd, double angleDeg) {
		Point2D point = new Point2D();
		double xEndTmp = xEnd - xStart;
		double yEndTmp = yEnd - yStart;
		// A zero-length vector makes this 0, and the divisions below then give NaN coordinates.
		double vectorLength = Math.sqrt(StrictMath.pow(xEndTmp, 2) + StrictMath.pow(yEndTmp, 2));
		// Rotates the unit direction by angleDeg and steps arrowHeadLength back from the tip. For
		// a horizontal rightward line and 30 degrees this gives xEnd-8.66 and yEnd-5; -30 degrees
		// gives yEnd+5.
		point.x = xEnd
				- arrowHeadLength
				* (StrictMath.cos(Math.toRadians(angleDeg)) * xEndTmp / vectorLength - StrictMath.sin(Math
						.toRadians(angleDeg))
						* yEndTmp / vectorLength);
		point.y = yEnd
				- arrowHeadLength
				* (StrictMath.sin(Math.toRadians(angleDeg)) * xEndTmp / vectorLength + StrictMath.cos(Math
						.toRadians(angleDeg))
						* yEndTmp / vectorLength);
		return point;
	}

	/**
	 * Prepare arrow head polygon.
	 * 
	 * @param xEnd
	 *            the x end the point which is also the tip of arrow
	 * @param yEnd
	 *            the y end the point which is also the tip of arrow
	 * @param point
	 *            the point
	 * @param point2
	 *            the point2
	 * @param normalizedInnerAngle
	 *            the inner arrow head position, weight between the tip and the middle of the base
	 * 
	 * @return the arrow head polygon
	 */
	private Polygon2D calculatePolygon(double xEnd, double yEnd, Point2D point, Point2D point2,
			double normalizedInnerAngle) {
		double midX = (point.x + point2.x) / 2.0;
		double midY = (point.y + point2.y) / 2.0;
		Polygon2D polygon = new Polygon2D();
		polygon.addPoint(point.x, point.y);
		polygon.addPoint(xEnd, yEnd);
		polygon.addPoint(point2.x, point2.y);
		// The fourth point lies between the tip and the base midpoint: 1 puts it on the midpoint,
		// giving a plain triangle, and 0.5 halfway, giving a notched head.
		polygon.addPoint((1 - normalizedInnerAngle) * xEnd + normalizedInnerAngle * midX, (1 - normalizedInnerAngle) * yEnd
				+ normalizedInnerAngle * midY);
		polygon.close();
		return polygon;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(AbstractGraphics g2d, Style baseStyle, Rectangle2D symbolBBox, PaintMode paintMode) {
		Color color = style.getForeground();
		// Without a foreground color nothing is drawn, and the graphics color has not been changed
		// yet.
		if (color == null) {
			return;
		}
		// The previous color is restored at the end so the symbol color does not carry over into
		// later painting.
		Color oldColor = g2d.getColor();
		g2d.setColor(color);
		double xEnd = symbolBBox.x + symbolBBox.width;
		double halfHeight = symbolBBox.y + symbolBBox.height / 2;
		Line2D line = new Line2D(symbolBBox.x, symbolBBox.y + symbolBBox.height / 2, xEnd, halfHeight);
		ShapePainter.paintOutline(g2d, SeriesPaintTags.DEFAULT, line, style);
		Object o = style.getObject("strategy");
		// The arrow head is added only for a VectorStrategy; otherwise the symbol is a plain line.
		if (o != null && o instanceof VectorStrategy) {
			VectorStrategy vectorStrategy = (VectorStrategy) o;
			double degrees = vectorStrategy.getArrowAngle();
			double diff = vectorStrategy.getInnerArrowHeadPosition();
			Point2D point = calculateArrowPosition(symbolBBox.x, symbolBBox.y + symbolBBox.height / 2, xEnd, halfHeight,
					degrees);
			Point2D point2 = calculateArrowPosition(symbolBBox.x, symbolBBox.y + symbolBBox.height / 2, xEnd,
					halfHeight, -degrees);
			Polygon2D arrowPolygon = calculatePolygon(xEnd, halfHeight, point, point2, diff);
			ShapePainter.paintFill(g2d, SeriesPaintTags.DEFAULT, paintMode, arrowPolygon, style);
			ShapePainter.paintOutline(g2d, SeriesPaintTags.DEFAULT, arrowPolygon, style);
		}

		g2d.setColor(oldColor);
	}

	@Override
	public int getPreferredHeight(AbstractGraphics g2d) {
		return g2d.getFontMetrics().getHeight() * 3 / 4;
	}

	@Override
	public int getPreferredWidth(AbstractGraphics g2d) {
		// Width is fixed while height follows the font.
		return 15;
	}
}
