/*
 * Draws a filled square with edge markerSize, centred on the projected location, and skips markers
 * whose bounds miss the clip. With caching on, the square is painted once into an image from the
 * shared factory, and that image is drawn at each location. Otherwise the square is painted
 * directly onto the chart graphics. In both cases the square's rectangle is registered through
 * mapChartObject.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Prosty marker kwadratowy dla wykresow.
 * 
 */
public class SquareMarker extends SimpleCachableMarker {

	private static final long serialVersionUID = 5948666328092243555L;

	/**
	 * Inicjalizuje marker ustawiajac domyslnie wielkosc krawedzi kwadratu o
	 * wartosci 7.
	 */
	public SquareMarker() {
		// With size 7, the square spans from x - 3.5 to x + 3.5.
		markerSize = 7;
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
		Rectangle2D square = null;
		double x = projectedLocation.x;
		double y = projectedLocation.y;
		if (cachingEnabled) {
			// The cached square takes its look from the tags and style of the first call and stays
			// until resetCache clears it. Its side is truncated to an int, so a size of 7.5 gives
			// a 7 by 7 image.
			if (cacheImage == null) {
				cacheImage = imageFactory.createImage((int) markerSize,
						(int) markerSize);
				Graphics2D g2d = cacheImage.getGraphics();
				square = new Rectangle2D(0, 0, markerSize, markerSize);
				ShapePainter.paint(new JavaGraphics(g2d), tags,
						PaintMode.FILL_PAINT, square, symbolStyle);
				g2d.dispose();
			}
			// The draw position is truncated towards zero. For example, x = 10 with size 7 gives
			// (int) 6.5 = 6.
			ag.drawImage(cacheImage, (int) (x - markerSize / 2), (int) (y
					- markerSize / 2), null);
			// bounds has the same position and size as the directly painted square, so both paths
			// register the same rectangle.
			mapChartObject(tags, bounds);
		} else {
			square = new Rectangle2D(x - markerSize / 2, y - markerSize / 2,
					markerSize, markerSize);
			ShapePainter.paint(ag, tags, PaintMode.FILL_PAINT, square,
					symbolStyle);
			mapChartObject(tags, square);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Rectangle2D getBounds() {
		return new Rectangle2D(projectedLocation.x - markerSize / 2,
				projectedLocation.y - markerSize / 2, markerSize, markerSize);
	}

}
