/*
 * Region-backed 2D area that holds either a GeneralPath or an integer Android Region. ensureRegion
 * builds the region from the path only when an operation needs it. add, intersect and subtract
 * work on the region, then drop the path and the cached bounds, so from then on the region alone
 * describes the area. Queries first reject quickly against the cached bounding rectangle.
 * Coordinates are truncated to int on conversion, so fractions are lost.
 */
package lt.selmera.chart.android.stubs.lt.monarch.math.geom;

import android.graphics.Rect;
import android.graphics.Region;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive2D;
import lt.selmera.math.geom.Rectangle2D;

public class Area implements Primitive2D {
	private static final long serialVersionUID = 5776199767616445049L;

	/**
	 * Stays valid until add, intersect, subtract or reset clears it.
	 */
	private Rectangle2D cachedBounds;
	/**
	 * Scratch Rect shared by getBounds2D and getTempRect; each call overwrites it.
	 */
	private Rect tempRect;

	private Region region;

	private GeneralPath path;

	public Area() {
		super();
	}

	public Area(final Region region) {
		this.path = null;
		this.region = region;
	}

	/**
	 * For an Area, its path object is shared, while its region is copied, so later changes to the
	 * source's region do not leak into this area.
	 */
	public Area(final Primitive primitive) {
		if (primitive instanceof Area) {
			final Area area = (Area) primitive;
			final GeneralPath areaPath = area.getPath();
			if (areaPath != null) {
				this.path = areaPath;
				this.region = null;
			} else {
				this.path = null;
				final Region areaRegion = area.getRegion();
				this.region = areaRegion != null ? new Region(areaRegion)
						: null;
			}
		} else if (primitive instanceof Rectangle2D) {
			final Rectangle2D rectangle = (Rectangle2D) primitive;
			this.path = null;
			// Truncation example: x 1.7, y 2.2, width 3.5, height 0.5 gives Region(1,2,5,2), which
			// has zero height and is therefore empty.
			this.region = new Region((int) rectangle.x, (int) rectangle.y,
					(int) (rectangle.x + rectangle.width), (int) (rectangle.y + rectangle.height));
		} else if (primitive instanceof Polygon2D) {
			final Polygon2D polygon = (Polygon2D) primitive;
			final GeneralPath path = polygon.getPath();
			this.path = path;
			this.region = null;
		} else if (primitive instanceof PieSlice2D) {
			final GeneralPath path = ((PieSlice2D) primitive).getPath();
			this.path = path;
			this.region = null;
		} else {
			this.path = null;
			this.region = AndroidGraphicsUtils.createRegion(primitive);
		}
	}

	public Area(final Rectangle2D rectangle) {
		this(new Region((int) rectangle.x, (int) rectangle.y,
				(int) (rectangle.x + rectangle.width), (int) (rectangle.y + rectangle.height)));
	}

	private void ensureRegion() {
		if (region == null)
			region = path != null ? new Region(path.getArea().getRegion()) : new Region();
	}

	public void add(final Area that) {
		ensureRegion();
		// op with this region as first operand stores the union back into this region.
		region.op(region, that.getRegion(), Region.Op.UNION);
		cachedBounds = null;
		// The path no longer matches the region, so it is dropped.
		path = null;
	}

	@Override
	public boolean contains(final Point2D point) {
		if (!getBounds2D().contains(point))
			return false;
		ensureRegion();
		// The point is truncated, so (2.9, 3.9) is tested as pixel (2,3).
		return region.contains((int) point.x, (int) point.y);
	}

	@Override
	public boolean contains(final Rectangle2D r) {
		if (r.width < 0 || r.height < 0)
			return false;
		// getBounds2D must run before getTempRect, because both write tempRect and the rectangle's
		// values must be written last.
		if (!getBounds2D().contains(r))
			return false;
		ensureRegion();
		// The rectangle counts as contained when no part of its truncated area lies outside the region.
		final Region outside = new Region(getTempRect(r));
		outside.op(region, Region.Op.DIFFERENCE);
		return outside.isEmpty();
	}

	@Override
	public List<Point2D> get2DPoints() {
		return getBounds2D().get2DPoints();
	}

	@Override
	public Rectangle2D getBounds2D() {
		if (cachedBounds != null)
			return cachedBounds;
		if (tempRect == null)
			tempRect = new Rect();
		ensureRegion();
		region.getBounds(tempRect);
		if (cachedBounds == null)
			cachedBounds = new Rectangle2D(tempRect.left, tempRect.top,
					tempRect.right - tempRect.left, tempRect.bottom - tempRect.top);
		else
			cachedBounds.setFrame(tempRect.left, tempRect.top, tempRect.right
					- tempRect.left, tempRect.bottom - tempRect.top);
		return cachedBounds;
	}

	public GeneralPath getPath() {
		return path;
	}

	public Region getRegion() {
		ensureRegion();
		return region;
	}

	/**
	 * The returned Rect is shared scratch, valid only until the next call here or to getBounds2D.
	 */
	public Rect getTempRect(final Rectangle2D r) {
		if (tempRect == null)
			tempRect = new Rect((int) r.x, (int) r.y, (int) (r.x + r.width), (int) (r.y + r.height));
		else
			tempRect.set((int) r.x, (int) r.y, (int) (r.x + r.width), (int) (r.y + r.height));
		return tempRect;
	}

	public void intersect(final Area that) {
		ensureRegion();
		region.op(region, that.getRegion(), Region.Op.INTERSECT);
		cachedBounds = null;
		path = null;
	}

	@Override
	public boolean intersects(final Rectangle2D r) {
		if (r.width < 0 || r.height < 0)
			return false;
		if (!getBounds2D().intersects(r))
			return false;
		// Region.op returns whether the result is non-empty, so true means at least one pixel
		// overlaps.
		ensureRegion();
		// test on a copy so the query leaves this area unchanged
		return new Region(region).op(getTempRect(r), Region.Op.INTERSECT);
	}

	public boolean isEmpty() {
		ensureRegion();
		return region.isEmpty();
	}

	/**
	 * Keeps the same Region object and empties it.
	 */
	public void reset() {
		ensureRegion();
		region.setEmpty();
		cachedBounds = null;
		path = null;
	}

	public void subtract(final Area that) {
		ensureRegion();
		region.op(region, that.getRegion(), Region.Op.DIFFERENCE);
		cachedBounds = null;
		path = null;
	}
}
