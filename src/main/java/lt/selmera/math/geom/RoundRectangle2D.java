package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Primitive2D} implementation representing 2d rounded rectangle
 * 
 */
public class RoundRectangle2D implements Primitive2D {
	/**
	 * Tolerance for equals only. hashCode uses the exact bit patterns.
	 */
	private static final double EPSILON = 1e-05;
	
	/** 
	 * the horizontal diameter of the arc at the four corners
	 */
	public double arcwidth,
	/** 
	 * the vertical diameter of the arc at the four corners 
	 */
	archeight,
	/**
	 * the X coordinate of this rectangle
	 */
	x,
	/**
	 * the Y coordinate of this rectangle
	 */
	y,
	/**
	 * Rectangle width
	 */
	width,
	/**
	 * Rectangle height
	 */
	height;
	
	private static final long serialVersionUID = -2696836742043374445L;

	/**
	 * Constructs a new <code>RoundRectangle2D</code>, initialized to location
	 * (0.0,&nbsp;0.0) and size (0.0,&nbsp;0.0) with rounded corners of radius
	 * (0.0,&nbsp;0.0).
	 */
	public RoundRectangle2D() {
		this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Constructs and initializes a <code>RoundRectangle2D</code> from the
	 * specified double coordinates.
	 * @param x the X coordinate of the newly
	 *            constructed <code>RoundRectangle2D</code>
	 * @param y the Y coordinate of the newly
	 *            constructed <code>RoundRectangle2D</code>
	 */
	public RoundRectangle2D(double x, double y) {
		this(x, y, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Constructs and initializes a <code>RoundRectangle2D</code> from the
	 * specified double coordinates.
	 * @param x the X coordinate of the newly
	 *            constructed <code>RoundRectangle2D</code>
	 * @param y the Y coordinate of the newly
	 *            constructed <code>RoundRectangle2D</code>
	 * @param w the width to which to set the newly
	 *            constructed <code>RoundRectangle2D</code>
	 * @param h the height to which to set the newly
	 *            constructed <code>RoundRectangle2D</code>
	 * @param arcw the width to which to set the arc of the newly
	 *            constructed <code>RoundRectangle2D</code>
	 * @param arch the height to which to set the arc of the newly
	 *            constructed <code>RoundRectangle2D</code>
	 */
	public RoundRectangle2D(double x, double y, double w, double h, double arcw,
			double arch) {
		setRoundRect(x, y, w, h, arcw, arch);
	}

	/**
	 * Constructs a new <code>RoundRectangle2D</code> from the specified
	 * {@link Point2D} corners and arc values.
	 * 
	 * @param p1
	 *            the first specified <code>Point2D</code>
	 * @param p2
	 *            the second specified <code>Point2D</code>
	 * @param arcW
	 *            the value to which to set the horizontal diameter of the arc
	 *            at the corners
	 * @param arcH
	 *            the value to which to set the vertical diameter of the arc at
	 *            the corners
	 */
	public RoundRectangle2D(Point2D p1, Point2D p2, double arcW, double arcH) {
		this.setFrame(p1, p2);
		arcwidth = arcW;
		archeight = arcH;
	}

	/**
	 * Constructs a new <code>RoundRectangle2D</code> from the specified
	 * {@link Rectangle2D} bounds and arc values.
	 * 
	 * @param r
	 *            the bounding {@link Rectangle2D} from which to make the new
	 *            <code>RoundRectangle2D</code>
	 * @param arcW
	 *            the value to which to set the horizontal diameter of the arc
	 *            at the corners
	 * @param arcH
	 *            the value to which to set the vertical diameter of the arc at
	 *            the corners
	 */
	public RoundRectangle2D(Rectangle2D r, double arcW, double arcH) {
		this(r.x, r.y, r.width, r.height, arcW, arcH);
	}

	/**
	 * Constructs a new <code>RoundRectangle2D</code> from the specified
	 * {@link RoundRectangle2D} original rectangle
	 * 
	 * @param original
	 *            the original rectangle
	 */
	public RoundRectangle2D(RoundRectangle2D original) {
		this(original.x, original.y, original.width, original.height,
				original.arcwidth, original.archeight);
	}

	/**
	 * Classify the coordinate against the edges of the rectangle and its
	 * curvature: 0 before the left edge, 1 in the left curvature, 2 between
	 * the curvatures, 3 in the right curvature, 4 at or after the right edge
	 * 
	 * @param coord
	 *            the coordinate
	 * @param left
	 *            the left edge of the rectangle
	 * @param right
	 *            the right edge of the rectangle
	 * @param arcwidth
	 *            the width of the rectangle curvature
	 */
	private static int classify(double coord, double left, double right,
			double arcwidth) {
		if (coord < left) {
			return 0;
		} else if (coord < left + arcwidth) {
			return 1;
		} else if (coord < right - arcwidth) {
			return 2;
		} else if (coord < right) {
			return 3;
		}
		return 4;
	}

	/**
	 * Determines whether or not the specified point is inside the boundary of
	 * this <code>RoundRectangle2D</code>.
	 * 
	 * @param px
	 *            the X coordinate of the specified point to be tested
	 * @param py
	 *            the Y coordinate of the specified point to be tested
	 * @return <code>true</code> if the specified point is inside the boundary
	 *         of this <code>RoundRectangle2D</code>; <code>false</code>
	 *         otherwise.
	 */
	private boolean contains(double px, double py) {
		// The left and top edges are inside and the right and bottom edges are outside. A negative
		// size, for example after grow with negative amounts, never contains anything.
		if (width <= 0 || height <= 0) {
			return false;
		}
		double rrx0 = this.x;
		double rry0 = this.y;
		double rrx1 = rrx0 + width;
		double rry1 = rry0 + height;
		// Check for trivial rejection - point is outside bounding rectangle
		if (px < rrx0 || py < rry0 || px >= rrx1 || py >= rry1) {
			return false;
		}
		// Halves the diameter to get the corner radius. Capping at the full size keeps each radius
		// at most half the side, so opposite corner ellipses never overlap. For example, width 10
		// and arcwidth 14 give aw 5. Negative arc values count by their magnitude.
		double aw = Math.min(width, Math.abs(arcwidth)) / 2;
		double ah = Math.min(height, Math.abs(archeight)) / 2;
		// Check which "quadrant" the point is in and work from there.
		// Handling degenerate arcs by falling through the checks 
		// will make the calculations avoid divide by zero NaN issues.
		// Check for points to the left or right of the ellipse wedges
		if (px >= rrx0 + aw && px < rrx1 - aw) {
			return true;
		}
		// Check for points to the top or bottom of the ellipse wedges
		if (py >= rry0 + ah && py < rry1 - ah) {
			return true;
		}
		// Check for point in the corner ellipse of its quadrant
		double x = (px < rrx0 + aw) ? rrx0 + aw : rrx1 - aw;
		double y = (py < rry0 + ah) ? rry0 + ah : rry1 - ah;
		x = (px - x) / aw;
		y = (py - y) / ah;
		return (x * x + y * y <= 1.0);
	}

	/**
	 * Determines whether or not the interior of this
	 * <code>RoundRectangle2D</code> entirely contains the specified set of
	 * rectangular coordinates.
	 * 
	 * @param rx
	 *            the X coordinate of the top-left corner of the specified set
	 *            of rectangular coordinates
	 * @param ry
	 *            the Y coordinate of the top-left corner of the specified set
	 *            of rectangular coordinates
	 * @param rw
	 *            the width of the specified set of rectangular coordinates
	 * @param rh
	 *            the height of the specified set of rectangular coordinates
	 * @return <code>true</code> if this <code>RoundRectangle2D</code> entirely
	 *         contains the specified set of rectangular coordinates;
	 *         <code>false</code> otherwise.
	 */
	private boolean contains(double rx, double ry, double rw, double rh) {
		if (width <= 0 || height <= 0 || rw <= 0 || rh <= 0) {
			return false;
		}
		return (contains(rx, ry) && contains(rx + rw, ry) && contains(rx, ry
				+ rh) && contains(rx + rw, ry + rh));
	}

	/**
	 * Determines whether or not the interior of this
	 * <code>RoundRectangle2D</code> intersects the interior of a specified
	 * set of rectangular coordinates.
	 * 
	 * @param rx
	 *            the X coordinate of the top-left corner of the specified set
	 *            of rectangular coordinates
	 * @param ry
	 *            the Y coordinate of the top-left corner of the specified set
	 *            of rectangular coordinates
	 * @param rw
	 *            the width of the specified set of rectangular coordinates
	 * @param rh
	 *            the height of the specified set of rectangular coordinates
	 * @return <code>true</code> if this <code>RoundRectangle2D</code>
	 *         intersects the interior of a specified set of rectangular
	 *         coordinates; <code>false</code> otherwise.
	 */
	private boolean intersects(double rx, double ry, double rw, double rh) {
		if (width <= 0 || height <= 0 || rw <= 0 || rh <= 0) {
			return false;
		}
		double rrx0 = this.x;
		double rry0 = this.y;
		double rrx1 = rrx0 + width;
		double rry1 = rry0 + height;
		// Check for trivial rejection - bounding rectangles do not intersect
		if (rx + rw <= rrx0 || rx >= rrx1 || ry + rh <= rry0 || ry >= rry1) {
			return false;
		}
		// Same radius rule as contains: half the arc diameter, capped at half the side.
		double aw = Math.min(width, Math.abs(arcwidth)) / 2;
		double ah = Math.min(height, Math.abs(archeight)) / 2;
		int x0class = classify(rx, rrx0, rrx1, aw);
		int x1class = classify(rx + rw, rrx0, rrx1, aw);
		int y0class = classify(ry, rry0, rry1, ah);
		int y1class = classify(ry + rh, rry0, rry1, ah);
		// Trivially accept if any edge lies between the curvatures
		if (x0class == 2 || x1class == 2 || y0class == 2 || y1class == 2) {
			return true;
		}
		// Trivially accept if either dimension spans the whole rectangle
		if ((x0class < 2 && x1class > 2) || (y0class < 2 && y1class > 2)) {
			return true;
		}
		// Test the rectangle corner nearest to the curvature against the
		// corner ellipse
		double x = (x1class == 1) ? (rx + rw - (rrx0 + aw))
				: (rx - (rrx1 - aw));
		double y = (y1class == 1) ? (ry + rh - (rry0 + ah))
				: (ry - (rry1 - ah));
		x = x / aw;
		y = y / ah;
		return (x * x + y * y <= 1.0);
	}

	/**
	 * @see lt.selmera.math.geom.Primitive2D#contains(lt.selmera.math.geom.Point2D)
	 */
	public boolean contains(Point2D p) {
		return this.contains(p.x,  p.y);
	}

	/**
	 * @see lt.selmera.math.geom.Primitive2D#contains(lt.selmera.math.geom.Rectangle2D)
	 */
	public boolean contains(Rectangle2D r) {
		return (contains(r.x, r.y, r.width, r.height));
	}

	/**
	 * Compares location, size and arc sizes within {@link #EPSILON}
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof RoundRectangle2D) {
			RoundRectangle2D rr = (RoundRectangle2D) o;
			return (Math.abs(arcwidth - rr.arcwidth) <= EPSILON && 
					Math.abs(archeight - rr.archeight) <= EPSILON && 
					Math.abs(x - rr.x) <= EPSILON && 
					Math.abs(y - rr.y) <= EPSILON && 
					Math.abs(width - rr.width) <= EPSILON &&
					Math.abs(height - rr.height) <= EPSILON);
		}
		return false;
	}

	/**
	 * @see lt.selmera.math.geom.Primitive2D#get2DPoints()
	 */
	public List<Point2D> get2DPoints() {
		// The last point repeats the first to close the outline.
		List<Point2D> points = new ArrayList<Point2D>();
		points.add(new Point2D(x, y));
		points.add(new Point2D(x + width, y));
		points.add(new Point2D(x + width, y + height));
		points.add(new Point2D(x, y + height));
		points.add(new Point2D(x, y));
		return points;
	}

	/**
	 * @see lt.selmera.math.geom.Primitive2D#getBounds2D()
	 */
	public Rectangle2D getBounds2D() {
		return new Rectangle2D(x, y, width, height);
	}

	/**
	 * Grow the bounds.
	 * 
	 * @param h
	 *            the horizontal amount.
	 * @param v
	 *            the vertical amount.
	 */
	public void grow(double h, double v) {
		// Each side moves out by the amount, so the size grows by twice it. For example, grow(1,
		// 2) turns width 10 into 12 and height 4 into 8.
		x -= h;
		y -= v;
		width += h * 2D;
		height += v * 2D;
	}

	public int hashCode() {
		long val = Double.doubleToLongBits(x);
		val += Double.doubleToLongBits(y) * 37;
		val += Double.doubleToLongBits(width) * 43;
		val += Double.doubleToLongBits(height) * 47;
		val += Double.doubleToLongBits(arcwidth) * 53;
		val += Double.doubleToLongBits(archeight) * 59;
		return (((int) val) ^ ((int) (val >> 32)));
	}

	/**
	 * @see lt.selmera.math.geom.Primitive2D#intersects(lt.selmera.math.geom.Rectangle2D)
	 */
	public boolean intersects(Rectangle2D r) {
		return intersects(r.x, r.y, r.width, r.height);
	}

	/**
	 * Sets the width and height for the corners.
	 * @param w the width for the corners
	 * @param h the height for the corners
	 */
	public void setArcSize(double w, double h) {
		arcwidth = w;
		archeight = h;
	}

	/**
	 * Sets the location and size from two opposite corner points.
	 */
	public void setFrame(Point2D p1, Point2D p2) {
		// Orders the coordinates so that x and y are the minimum corner and width and height are
		// never negative, whatever order the points come in.
		if (p1.x > p2.x) {
			x = p2.x;
			width = p1.x - p2.x;
		} else {
			x = p1.x;
			width = p2.x - p1.x;
		}
		if (p1.y > p2.y) {
			y = p2.y;
			height = p1.y - p2.y;
		} else {
			y = p1.y;
			height = p2.y - p1.y;
		}
	}

	/**
	 * Sets the location to the specified double coordinates.
	 * 
	 * @param x
	 *            the new X coordinate of this <code>RoundRectangle2D</code>
	 * @param y
	 *            the new Y coordinate of this <code>RoundRectangle2D</code>
	 */
	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the location to the specified point.
	 */
	public void setLocation(Point2D p) {
		this.setLocation(p.x, p.y);
	}

	/**
	 * Sets the location, size and corner radii of this
	 * <code>RoundRectangle2D</code> to the specified double values.
	 * @param x the X coordinate to which to set the
	 *            <code>RoundRectangle2D</code>
	 * @param y the Y coordinate to which to set the
	 *            <code>RoundRectangle2D</code>
	 * @param w the width to which to set the
	 *            <code>RoundRectangle2D</code>
	 * @param h the height to which to set the
	 *            <code>RoundRectangle2D</code>
	 * @param arcw the width to which to set the arc of the
	 *            <code>RoundRectangle2D</code>
	 * @param arch the height to which to set the arc of the
	 *            <code>RoundRectangle2D</code>
	 */
	public void setRoundRect(double x, double y, double w, double h,
			double arcw, double arch) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.arcwidth = arcw;
		this.archeight = arch;
	}

	/**
	 * Sets the width and height.
	 */
	public void setSize(double width, double height) {
		this.height = height;
		this.width = width;
	}

	/**
	 * Translate.
	 * 
	 * @param h
	 *            the horizontal amount.
	 * @param v
	 *            the vertical amount.
	 */
	public void translate(double h, double v) {
		this.x += h;
		this.y += v;
	}
}
