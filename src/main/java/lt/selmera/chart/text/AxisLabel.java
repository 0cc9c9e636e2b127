/*
 * Holds one axis label's text, font, bounds and painter, and answers layout queries about it. wrap
 * may swap in line-broken text and narrower bounds, which getText, getBounds and every position
 * query then prefer. The outline area and its bounds are built lazily from the painter and cached
 * until move or wrap clears them. move, wrap and paint need a non-null painter.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class AxisLabel implements AbstractAxisLabel {

	private static final long serialVersionUID = -2624933224418009720L;

	/**
	 * Cached painter outline, null until getLabelArea builds it.
	 */
	protected Area area;

	/**
	 * Cached outline bounds, copied into the caller's rectangle rather than returned itself.
	 */
	private Rectangle2D tempAreaBounds;

	/**
	 * Set by wrap; once present, it replaces bounds in every query.
	 */
	protected Rectangle2D wrappedBounds;

	private String wrappedText;

	protected Rectangle2D bounds;

	private Font font;

	protected FontMetrics fm;

	private int index;

	private RotatedLabelPainter painter;

	private int level;

	protected boolean keyLabel;

	protected Orientation axisOrientation;

	private String text;

	public AxisLabel(int level, Rectangle2D bounds, Font font, String text, RotatedLabelPainter painter, FontMetrics fm,
			Orientation orientation, int index, boolean keyLabel) {
		super();
		this.text = text;
		this.font = font;
		this.index = index;
		this.painter = painter;
		this.bounds = bounds;
		this.level = level;
		this.fm = fm;
		this.axisOrientation = orientation;
		this.keyLabel = keyLabel;
	}

	/**
	 * Replaces the last space with a line break, or returns null if there is none. Repeated calls
	 * break further left, so "a b c" becomes "a b\nc", then "a\nb\nc".
	 */
	private String wrapOnce(String s) {

		int idx = s.lastIndexOf(' ');
		if (idx == -1) {
			return null;
		}

		int k = s.length() + 1;
		StringBuilder buff = new StringBuilder(k);
		buff.append(s, 0, idx).append("\n").append(s, idx + 1, s.length());
		return buff.toString();
	}

	protected void drawText(AbstractGraphics g, Rectangle2D bounds, AbstractTextPainter p) {
		g.setFont(font);
		p.setText(getText());
		p.paint(g, bounds);
	}

	/**
	 * On a vertical axis the end is the top edge (smaller y) and startPos is the bottom edge; on a
	 * horizontal axis they are the right and left edges.
	 */
	@Override
	public double endPos() {
		Rectangle2D b = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return b.y;
		case HORIZONTAL:
			return b.x + b.width;
		}
		return 0.0;
	}

	/**
	 * Edge across the axis: the right edge for vertical, the top edge for horizontal.
	 */
	public double endPosOtherAxis() {
		Rectangle2D b = getBounds();
		switch (this.axisOrientation) {
		case VERTICAL:
			return b.x + b.width;
		case HORIZONTAL:
			return b.y;
		}
		return 0.0;
	}

	public Orientation getAxisOrientation() {
		return axisOrientation;
	}

	@Override
	public Rectangle2D getBounds() {
		if (wrappedBounds != null) {
			return wrappedBounds;
		}
		return bounds;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public Area getLabelArea() {
		if (area == null && painter != null) {
			area = painter.getFullArea(fm);
		}
		return area;
	}

	@Override
	public Rectangle2D getLabelAreaBounds(Rectangle2D out) {
		if (tempAreaBounds == null) {
			tempAreaBounds = new Rectangle2D();
			if (painter != null) {
				painter.getFullAreaBounds(fm, tempAreaBounds);
			} else {
				// With no painter, the area bounds are an empty rectangle at the origin.
				tempAreaBounds.setFrame(0, 0, 0, 0);
			}

		}
		out.setFrame(tempAreaBounds);
		return out;
	}

	public RotatedLabelPainter getPainter() {
		return painter;
	}

	@Override
	public String getText() {
		if (wrappedText != null) {
			return wrappedText;
		}
		return text;
	}

	@Override
	public boolean isKeyLabel() {
		return keyLabel;
	}

	@Override
	public int level() {
		return level;
	}

	/**
	 * Shifts the bounds, the rotation point and any wrapped bounds together so they stay aligned.
	 * It then drops both caches so they are rebuilt at the new place.
	 */
	@Override
	public void move(double distanceX, double distanceY) {
		bounds.y += distanceY;
		bounds.x += distanceX;
		Point2D rotationPoint = painter.getRotationPoint();
		if (rotationPoint != null) {
			rotationPoint.x += distanceX;
			rotationPoint.y += distanceY;
		}
		if (wrappedBounds != null) {
			wrappedBounds.y += distanceY;
			wrappedBounds.x += distanceX;
		}
		area = null;
		tempAreaBounds = null;
	}

	/**
	 * Measures from the visible, possibly wrapped, x, and the same offset also moves the original
	 * bounds.
	 */
	@Override
	public void moveToX(double pos) {
		double startPos = getBounds().x;
		double diff = pos - startPos;
		move(diff, 0);
	}

	@Override
	public void moveToY(double pos) {
		double startPos = getBounds().y;
		double diff = pos - startPos;
		move(0, diff);
	}

	@Override
	public void paint(AbstractGraphics g) {
		drawText(g, getBounds(), painter);
	}

	@Override
	public double position() {
		Rectangle2D b = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return b.y + b.height / 2;
		case HORIZONTAL:
			return b.x + b.width / 2;
		}
		return 0.0;
	}

	@Override
	public double startPos() {
		Rectangle2D b = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return b.y + b.height;
		case HORIZONTAL:
			return b.x;
		}
		return 0.0;
	}

	public double startPosOtherAxis() {
		Rectangle2D b = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return b.x;
		case HORIZONTAL:
			return b.y + b.height;
		}
		return 0.0;
	}

	@Override
	public String toString() {
		Rectangle2D b = getBounds();
		return text + " [x=" + b.x + ",y=" + b.y + ",width=" + b.width + ",height=" + b.height + "]\n";
	}

	public void wrap(double maxWdt) {
		// Labels that already fit keep their original text and bounds.
		if (bounds.width <= maxWdt) {
			return;
		}
		wrappedText = text;
		double wdt = bounds.width;
		// Breaks one more space per pass and remeasures through the painter. It stops when the
		// text fits or no spaces remain, so one long word may stay too wide.
		while (wdt > maxWdt) {

			String r = wrapOnce(wrappedText);

			if (r == null) {
				break;
			}
			wrappedText = r;
			painter.setText(wrappedText);
			wdt = painter.getPreferredBounds(fm).width;
		}

		wrappedBounds = painter.getPreferredBounds(fm);
		// Centres the wrapped block within the original width: a width of 100 shrunk to 60 shifts
		// x by 20, and the rotation point moves with it.
		double xOffset = (bounds.width - wrappedBounds.width) / 2.0;
		wrappedBounds.x += xOffset;
		Point2D rotPoint = painter.getRotationPoint();
		if (rotPoint != null) {
			rotPoint.x += xOffset;
		}
		area = null;
		tempAreaBounds = null;

	}

}
