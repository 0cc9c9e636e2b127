/*
 * Draws a plus-shaped marker: one horizontal and one vertical segment crossing at the projected
 * location, each reaching offset = floor(markerSize / 2) to either side. Markers whose bounds miss
 * the clip are skipped. With caching off, both segments are painted straight onto the chart
 * graphics. With caching on, they are painted once into an image and that image is drawn at each
 * location. In both cases the two segments are registered through mapChartObject.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Prosty znacznik w postaci przecinajacych sie pod katem prostym odcinkow.
 * Znacznik moze byc zapamietywany jako awatar graficzny.
 * 
 */
public class SimpleCrossMarker extends SimpleCachableMarker {

	private static final long serialVersionUID = -2100655215123132574L;

	/**
	 * Inicjalizuje marker ustawiajac wielkosc odcinka rysowanego znacznika.
	 */
	public SimpleCrossMarker() {
		// The default size of 5 gives an offset of floor(2.5) = 2, so each arm runs from x - 2 to
		// x + 2.
		markerSize = 5;
	}

	/**
	 * {@inheritDoc}
	 */
	public void draw(final AbstractGraphics ag, final SeriesPaintTags tags,
			final Style symbolStyle) {
		if (!isVisible())
			return;
		Rectangle2D bounds = getBounds();
		if (!ag.getClipBounds().intersects(bounds))
			return;
		Line2D line;
		double x = projectedLocation.x;
		double y = projectedLocation.y;
		double offset = Math.floor(markerSize / 2);
		if (!cachingEnabled) {
			line = new Line2D(x - offset, y, x + offset, y);
			mapChartObject(tags, line);
			ShapePainter.paintOutline(ag, tags, line, symbolStyle);
			line = new Line2D(x, y - offset, x, y + offset);
			mapChartObject(tags, line);
			ShapePainter.paintOutline(ag, tags, line, symbolStyle);
		} else {
			// The image is painted with the tags and style of the call that creates it and is
			// reused until resetCache clears it. For size 5 the side is (int)(2.5 * 2 + 1) = 6 and
			// the centre c is 2.5, so the arms run from 0.5 to 4.5.
			if (cacheImage == null) {
				cacheImage = imageFactory
						.createImage((int) ((markerSize / 2) * 2 + 1),
								(int) ((markerSize / 2) * 2 + 1));
				Graphics2D graphics = cacheImage.getGraphics();
				double c = markerSize / 2;
				ShapePainter.paintOutline(new JavaGraphics(graphics), tags,
						new Line2D(c - offset, c, c + offset, c), symbolStyle);
				ShapePainter.paintOutline(new JavaGraphics(graphics), tags,
						new Line2D(c, c - offset, c, c + offset), symbolStyle);
				graphics.dispose();
			}
			mapChartObject(tags, new Line2D(x - offset, y, x + offset, y));
			mapChartObject(tags, new Line2D(x, y - offset, x, y + offset));
			ag.drawImage(cacheImage, (int) (x - markerSize / 2),
					(int) (y - markerSize / 2), null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Rectangle2D getBounds() {
		// The box is one unit wider and taller than markerSize. For a whole-number size this
		// matches the cached image side, for example 6 for size 5.
		return new Rectangle2D(projectedLocation.x - markerSize / 2,
				projectedLocation.y - markerSize / 2, markerSize + 1,
				markerSize + 1);
	}

}
