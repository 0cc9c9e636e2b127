package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;

/**
 * General text {@link Primitive3D} primitive
 * 
 */
public class Text3D implements Primitive3D, Primitive2D {
	private static final long serialVersionUID = 3421105570028228830L;

	/**
	 * Color
	 */
	private Color color;

	/**
	 * Is being used internally when detecting user clicks on the chart
	 */
	private int selectionId = -1;

	/**
	 * Anchor point
	 */
	private Point2D anchorPoint = new Point2D(0, 0);

	/**
	 * Text String
	 */
	public String text;

	/**
	 * Coordinates of the text
	 */
	public Point3D position;

	/**
	 * Current font
	 */
	private Font font;

	/**
	 * Font rotation
	 */
	private double rotation;

	/**
	 * Constructor
	 * 
	 * @param text
	 * @param point
	 */
	public Text3D(String text, Point3D point) {
		this.text = text;
		this.position = point;
	}

	/**
	 * Rotates (x, y) by rotation radians about the text origin, then shifts it by position and the
	 * given offsets. For example, rotation π/2 maps (10, 0) to (0, 10) before the shift.
	 */
	private Point2D calculatePoint2D(double x, double y, double hType,
			double vType) {
		double x1 = StrictMath.cos(rotation) * x
				+ (-StrictMath.sin(rotation) * y) + position.x + hType;
		double y1 = StrictMath.sin(rotation) * x
				+ StrictMath.cos(rotation) * y + position.y + vType;
		return new Point2D(x1, y1);
	}

	/**
	 * The font must be set first, because it is put on g2d and used for measuring. Sizes are cut
	 * to whole units.
	 */
	public Polygon2D compute2DPolygon(Graphics2D g2d, double horizontal,
			double vertical) {
		/*
		 * This method computes a Polygon that represents the bounds of this
		 * String.
		 */
		g2d.setFont(font);
		FontRenderContext frc = g2d.getFontRenderContext();
		int outlineWidth = (int) (font.getStringBounds(text, frc).getWidth());
		int outlineHeight = (int) (font.getLineMetrics(text, frc).getAscent());
		int outlineDecent = (int) (font.getLineMetrics(text, frc).getDescent());
		Polygon2D _spp_contour = new Polygon2D();
		// Negative y is above the baseline by the ascent. Positive y is below it by the descent.
		// The four corners go clockwise from the top left.
		_spp_contour.addPoint(calculatePoint2D(0D, (double) -outlineHeight,
				horizontal, vertical));
		_spp_contour.addPoint(calculatePoint2D((double) outlineWidth, (double) -outlineHeight,
				horizontal, vertical));
		_spp_contour.addPoint(calculatePoint2D((double) outlineWidth, (double) outlineDecent,
				horizontal, vertical));
		_spp_contour.addPoint(calculatePoint2D(0D, (double) outlineDecent,
				horizontal, vertical));
		_spp_contour.close();
		return _spp_contour;
	}

	/**
	 * Text has no area as a Primitive2D. Its screen outline comes only from compute2DPolygon.
	 */
	public boolean contains(Point2D p) {
		return false;
	}

	public boolean contains(Rectangle2D r) {
		return false;
	}

	public List<Point2D> get2DPoints() {
		List<Point2D> points = new ArrayList<Point2D>();
		points.add(new Point2D(position.x, position.y));
		return points;
	}

	public List<Point3D> get3DPoints() {
		List<Point3D> points = new ArrayList<Point3D>();
		points.add(new Point3D(position.x, position.y, position.z));
		return points;
	}

	public double[] get3DPointsArray() {
		double[] points = new double[3];
		int at = 0;
		points[at++] = position.x;
		points[at++] = position.y;
		points[at++] = position.z;
		return points;
	}

	public Point2D getAnchorPoint() {
		return this.anchorPoint;
	}

	public Rectangle2D getBounds2D() {
		return new Rectangle2D(0, 0, 0, 0);
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * @return the rotation
	 */
	public double getRotation() {
		return rotation;
	}

	public int getSelectionId() {
		return selectionId;
	}

	public boolean intersects(Rectangle2D r) {
		return false;
	}

	/**
	 * @param anchorPoint
	 *            the anchorPoint to set
	 */
	public void setAnchorPoint(Point2D anchorPoint) {
		// Stores the given point itself, not a copy.
		this.anchorPoint = anchorPoint;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @param font
	 *            the font to set
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * @param rotation
	 *            the rotation to set
	 */
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public void setSelectionId(int selectionId) {
		this.selectionId = selectionId;
	}

	public String toString() {
		// Uses Object's identity string followed by the text.
		return super.toString() + '=' + text;
	}

}
