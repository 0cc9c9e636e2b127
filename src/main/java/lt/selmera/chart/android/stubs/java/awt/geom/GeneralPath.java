/*
 * Android Path that also tracks the current point, the subpath start and whether any segment has
 * been drawn, which it uses for bounds. Hit tests go through getArea, which builds an Area from a
 * region of the path once and caches it. Every moveTo, lineTo, curveTo or closePath drops that
 * cache. isOnlyStraight starts true and is cleared by any curve or any segment that changes both x
 * and y.
 */
package lt.selmera.chart.android.stubs.java.awt.geom;

import android.graphics.Path;
import android.graphics.RectF;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;
import lt.selmera.math.geom.Point2D;

public class GeneralPath extends Path implements Cloneable {
	public static final int WIND_EVEN_ODD = 1;
	public static final int WIND_NON_ZERO = 0;

	private Area cachedArea;
	private float lastX;
	private float lastY;
	/**
	 * lineTo from (0,0) to (5,0) keeps this true, while lineTo from (0,0) to (5,3) clears it.
	 */
	private boolean isOnlyStraight = true;
	private boolean isWithContent;
	private float startX;
	private float startY;

	public GeneralPath() {
		super();
	}

	/**
	 * Both winding-rule arguments are ignored, so the path keeps the default fill behaviour.
	 */
	public GeneralPath(final int rule, final int ruleFallbacks) {
		this();
	}
	
	@Override
	public Object clone() {
		final GeneralPath clone = new GeneralPath();
		clone.set(this);
		clone.lastX = lastX;
		clone.lastY = lastY;
		clone.isOnlyStraight = isOnlyStraight;
		clone.isWithContent = isWithContent;
		clone.startX = startX;
		clone.startY = startY;
		// The clone starts without a cached area, so it builds its own from its copied geometry.
		clone.cachedArea = null;
		return clone;
	}

	public void closePath() {
		cachedArea = null;
		if (lastX != startX && lastY != startY)
			isOnlyStraight = false;
		lastX = startX;
		lastY = startY;
		super.close();
	}
	
	public boolean contains(final double x, final double y) {
		return getArea().contains(new Point2D(x, y));
	}

	public boolean contains(final double x, final double y, final double w, final double h) {
		return getArea().contains(new lt.selmera.math.geom.Rectangle2D(x, y, w, h));
	}

	public void curveTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
		cachedArea = null;
		isOnlyStraight = false;
		isWithContent = true;
		cubicTo(x1, y1, x2, y2, x3, y3);
	}

	public Area getArea() {
		if (cachedArea == null)
			cachedArea = new Area(AndroidGraphicsUtils.createRegion(this));
		return cachedArea;
	}

	/**
	 * When only moveTo has been called, returns a zero-size rectangle at the last point instead of
	 * the Path's computed bounds.
	 */
	public Rectangle2D getBounds2D() {
		if (isWithContent) {
			final RectF rect = new RectF();
			computeBounds(rect, false);
			return new Rectangle2D.Double(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
		}
		return new Rectangle2D.Double(lastX, lastY, 0, 0);
	}

	public boolean intersects(final double x, final double y, final double w, final double h) {
		return getArea().intersects(new lt.selmera.math.geom.Rectangle2D(x, y, w, h));
	}

	public boolean isOnlyStraight() {
		return isOnlyStraight;
	}

	@Override
	public void lineTo(final float x, final float y) {
		cachedArea = null;
		if (lastX != x && lastY != y)
			isOnlyStraight = false;
		lastX = x;
		lastY = y;
		isWithContent = true;
		super.lineTo(x, y);
	}

	@Override
	public void moveTo(final float x, final float y) {
		cachedArea = null;
		// Compares the previous current point with the previous subpath start; all four fields
		// start at 0, so the first moveTo never clears the flag.
		if (lastX != startX && lastY != startY)
			isOnlyStraight = false;
		startX = x;
		startY = y;
		lastX = x;
		lastY = y;
		super.moveTo(x, y);
	}
}
