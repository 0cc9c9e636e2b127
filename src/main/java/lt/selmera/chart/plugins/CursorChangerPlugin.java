/*
 * Swaps the chart component's cursor while a mouse button is held down with the configured scroll
 * or zoom modifiers, and puts the old cursor back on release. mousePressed saves the current
 * cursor in tmpCursor and sets handlingMosuePress. mouseReleased restores tmpCursor and clears the
 * flag, so the two handlers work as a pair. activate and deactivate add and remove this listener
 * on the chart container.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Cursor;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.math.geom.Point2D;

public class CursorChangerPlugin extends AbstractChartPlugin<AbstractChart<?, ?>> implements
		MouseListener {

	private static final long serialVersionUID = 8738998088459187976L;

	/**
	 * Shown while scrolling; it is also what getDefaultSelectionCursor returns and what
	 * setDefaultScrollMask replaces.
	 */
	private Cursor defaultScrollMask = new Cursor(12);
	/**
	 * Shown for a zoom press, and it replaces the scroll cursor when both apply.
	 */
	private Cursor defaultZoomMask = new Cursor(1);

	/**
	 * True between a handled press and its release; it keeps releases of presses this plugin
	 * ignored from touching the cursor.
	 */
	private boolean handlingMosuePress;

	private Cursor tmpCursor;

	@Override
	public void activate() {
		getChart().getContainer().addMouseListener(this);
	}

	@Override
	public void deactivate() {
		getChart().getContainer().removeMouseListener(this);
	}

	public Cursor getDefaultSelectionCursor() {
		return defaultScrollMask;
	}

	@Override
	public void mouseClicked(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseEntered(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mouseExited(final MouseEvent e) { /* default implementation */
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		Point p = e.getPoint();
		int modifier = getChart().getStyle().getFlag(".", "scrollModifiers");
		// Every bit of the style mask must be held, so a mask of 0 matches any press.
		boolean scroll = (e.getModifiersEx() & modifier) == modifier;
		int modifierZoom = getChart().getStyle().getFlag(".", "zoomModifiers");
		boolean zoom = (e.getModifiersEx() & modifierZoom) == modifierZoom;
		// Scroll applies only to presses that no other listener consumed, and zoom only to
		// consumed ones.
		if ((!e.isConsumed() && scroll) || (e.isConsumed() && zoom)) {
			// A consumed zoom press outside the projection area is ignored and leaves the flag
			// false, so the matching release restores nothing.
			if (e.isConsumed()
					&& !getChart().projector().getProjectionAreaReference()
							.contains(new Point2D(p.x, p.y)))
				return;
			tmpCursor = this.getChart().getContainer().getComponent()
					.getCursor();
			if (scroll)
				this.getChart().getContainer().getComponent()
						.setCursor(defaultScrollMask);
			// Set after the scroll cursor, so on a consumed press the zoom cursor wins when both
			// modifier sets match.
			if (e.isConsumed() && zoom)
				this.getChart().getContainer().getComponent()
						.setCursor(defaultZoomMask);
			handlingMosuePress = true;
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		if (handlingMosuePress) {
			this.getChart().getContainer().getComponent().setCursor(tmpCursor);
			handlingMosuePress = false;
		}
	}

	public void setDefaultScrollMask(final Cursor defaultScrollMask) {
		if (defaultScrollMask == null)
			throw new IllegalArgumentException("Cursor cannot be null");
		this.defaultScrollMask = defaultScrollMask;
	}
}
