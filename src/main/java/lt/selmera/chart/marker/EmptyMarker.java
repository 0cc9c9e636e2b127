/*
 * Marker that paints nothing and maps nothing, yet still reports a square bound of side
 * markerSize, default 6, centred on its projected location.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class EmptyMarker extends AbstractMarker implements SymetricMarker {

	private static final long serialVersionUID = 8253003049771551684L;

	protected double markerSize;
	Point2D pt = new Point2D();

	public EmptyMarker() {
		markerSize = 6;
	}

	/**
	 * The int size is stored as a double, so getMarkerSize and setMarkerSize work in doubles.
	 */
	public EmptyMarker(int size) {
		this.markerSize = size;
	}

	public void dispose() {
		super.dispose();
		pt = null;
	}

	public void draw(AbstractGraphics graphics, SeriesPaintTags tags, Style style) {
	}

	public Rectangle2D getBounds() {
		// A square of side markerSize centred on the projected location, e.g. size 6 at (10,10)
		// spans 7 to 13.
		Point2D pl = projectedLocation;
		return new Rectangle2D(pl.x - markerSize / 2, pl.y - markerSize / 2, markerSize, markerSize);
	}

	public double getMarkerSize() {
		return markerSize;
	}

	public void setMarkerSize(double size) {
		this.markerSize = size;
	}
}
