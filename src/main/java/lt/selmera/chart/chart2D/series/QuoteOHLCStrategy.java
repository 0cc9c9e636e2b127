/*
 * Reuses the HLC drawing loop but replaces createLines, so each row gets three lines: the vertical
 * EXTENT to VALUE line, a left tick at EXTRA and a right tick at EXTRA2.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.math.geom.Line2D;

/**
 * Draws stock quotes with OHLC bars.
 * 
 */
public class QuoteOHLCStrategy extends QuoteHLCStrategy<Projector2D> {

	private static final long serialVersionUID = -8709648955654195555L;

	@Override
	protected Line2D[] createLines(double size, double key, double extent,
			double value, double extra, double extra2) {
		double halfSize = size / 2;
		projectPoint(projector, np, p1, key, extent);
		projectPoint(projector, np, p2, key, value);
		double x1 = Math.floor(p1.x);
		double y1 = Math.floor(p1.y);
		double y2 = Math.floor(p2.y);
		projectPoint(projector, np, p1, key - halfSize, extra);
		double x2 = Math.floor(p1.x);
		double y3 = Math.floor(p1.y);
		// Each tick is forced at least one pixel away from the vertical line on its own side; with
		// x1 100 and a projected x2 of 100, x2 becomes 99.
		if (x2 - x1 > -1) {
			x2 = x1 - 1;
		}
		projectPoint(projector, np, p2, key + halfSize, extra2);
		double x3 = Math.floor(p2.x);
		double y4 = Math.floor(p2.y);
		if (x3 - x1 < 1) {
			x3 = x1 + 1;
		}
		Line2D line1 = new Line2D(x1, y1, x1, y2);
		Line2D line2 = new Line2D(x2, y3, x1, y3);
		Line2D line3 = new Line2D(x1, y4, x3, y4);
		return new Line2D[] { line1, line2, line3 };
	}

}
