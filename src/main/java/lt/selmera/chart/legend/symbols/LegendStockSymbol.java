/*
 * Draws a small legend sample of a quote series inside a given box. The marks depend on the object
 * stored under "strategy" in the style, tested by four separate if blocks (HL, HLC, OHLC, candle),
 * so an object that is an instance of more than one of those classes gets every matching set
 * drawn. The orientation chooses a pair of up and down samples, only an up sample, or only a down
 * sample. The OHLC block draws only the open ticks, so the bars and close ticks appear only when
 * the strategy is also a QuoteHLCStrategy.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.chart2D.series.QuoteCandleStrategy;
import lt.selmera.chart.chart2D.series.QuoteHLCStrategy;
import lt.selmera.chart.chart2D.series.QuoteHLStrategy;
import lt.selmera.chart.chart2D.series.QuoteOHLCStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend symbol that exposes quotes painting.
 */
public class LegendStockSymbol extends LegendSymbol {
	private static final long serialVersionUID = 5169499862198568490L;

	/** The Constant ORIENTATION_UP_DOWN. */
	public static final int ORIENTATION_UP_DOWN = 0;

	/** The Constant ORIENTATION_UP. */
	public static final int ORIENTATION_UP = 1;

	/** The Constant ORIENTATION_DOWN. */
	public static final int ORIENTATION_DOWN = 2;

	/** The style. */
	private Style style;

	/** The orientation. */
	private int orientation = 0;

	/**
	 * The Constructor.
	 * 
	 * @param stylePrefix
	 *            stylePrefix for sub style
	 * @param boxStyle
	 *            the parent style
	 * @param orientation
	 *            the orientation
	 */
	public LegendStockSymbol(String stylePrefix, Style boxStyle, int orientation) {
		// Starts from the parent style, and a non-null prefix swaps in its sub style; a null
		// prefix keeps the parent.
		style = boxStyle;
		if (stylePrefix != null) {
			style = boxStyle.getSubStyle(stylePrefix);
		}
		// Values other than the three constants make the HLC, OHLC and candle blocks draw nothing,
		// while the HL line, which ignores orientation, is still drawn.
		this.orientation = orientation;
	}

	/**
	 * Instantiates a new legend stock symbol.
	 * 
	 * @param boxStyle
	 *            parent style
	 * @param orientation
	 *            orientation
	 */
	public LegendStockSymbol(Style boxStyle, int orientation) {
		// Same as above but always uses the given style directly, with no sub-style lookup.
		style = boxStyle;
		this.orientation = orientation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(AbstractGraphics g2d, Style baseStyle, Rectangle2D symbolBBox, PaintMode paintMode) {

		// Both shapes are reused: each paint call uses the current coordinates before the next
		// setLine or setFrame overwrites them.
		Line2D line = new Line2D();
		Rectangle2D rect = new Rectangle2D();

		
		/* HL */
		if (style.getObject("strategy") instanceof QuoteHLStrategy) {
			// One vertical line spanning the full box height near the horizontal center, e.g.
			// width 11 puts it at x + 6.
			ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DEFAULT, new Line2D(symbolBBox.x
					+ (symbolBBox.width + 1) / 2, symbolBBox.y, symbolBBox.x
					+ (symbolBBox.width + 1) / 2, symbolBBox.y + symbolBBox.height), style);
		}
		
		
		/* HLC */
		if (style.getObject("strategy") instanceof QuoteHLCStrategy) {

			// With a 12 by 12 box at the origin, the up bar sits at x = 2 and starts one unit
			// above the box, and its close tick at y = 4 runs right to midway between the quarter
			// and half widths.
			if (orientation == ORIENTATION_UP_DOWN) {
				line.setLine(symbolBBox.x + symbolBBox.width / 4 - 1, symbolBBox.y - 1, symbolBBox.x
						+ symbolBBox.width / 4 - 1, symbolBBox.y + symbolBBox.height);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_STOCK, line, style);
				line.setLine(symbolBBox.x + symbolBBox.width / 4 - 1, symbolBBox.y + symbolBBox.height / 3, symbolBBox.x
						+ (symbolBBox.width / 4 + symbolBBox.width / 2) / 2, symbolBBox.y + symbolBBox.height / 3);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_STOCK, line, style);

				// The down bar sits at x = 9 and its close tick at y = 8 runs right to the box
				// edge at x = 12, so the up sample closes high and the down sample closes low.
				line.setLine(symbolBBox.x + symbolBBox.width * 3 / 4, symbolBBox.y - 1, symbolBBox.x + symbolBBox.width
						* 3 / 4, symbolBBox.y + symbolBBox.height);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_STOCK, line, style);
				line.setLine(symbolBBox.x + symbolBBox.width * 3 / 4, symbolBBox.y + symbolBBox.height * 2 / 3,
						symbolBBox.x + symbolBBox.width, symbolBBox.y + symbolBBox.height * 2 / 3);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_STOCK, line, style);
			} else if (orientation == ORIENTATION_UP) {
				// A single bar through the center, with its close tick a quarter of the height
				// from the top, running right to the box edge.
				line.setLine(symbolBBox.x + symbolBBox.width / 2, symbolBBox.y, symbolBBox.x + symbolBBox.width / 2,
						symbolBBox.y + symbolBBox.height);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_STOCK, line, style);
				line.setLine(symbolBBox.x + symbolBBox.width / 2, symbolBBox.y + symbolBBox.height / 4,
						symbolBBox.x + symbolBBox.width, symbolBBox.y + symbolBBox.height / 4);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_STOCK, line, style);

			} else if (orientation == ORIENTATION_DOWN) {
				// Same center bar, but the close tick sits three quarters of the way down.
				line.setLine(symbolBBox.x + symbolBBox.width / 2, symbolBBox.y, symbolBBox.x + symbolBBox.width / 2,
						symbolBBox.y + symbolBBox.height);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_STOCK, line, style);
				line.setLine(symbolBBox.x + symbolBBox.width / 2, symbolBBox.y + symbolBBox.height * 3 / 4,
						symbolBBox.x + symbolBBox.width, symbolBBox.y + symbolBBox.height * 3 / 4);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_STOCK, line, style);
			}

		}

		/* OHLC */
		if (style.getObject("strategy") instanceof QuoteOHLCStrategy) {

			// The open ticks point left and end on the HLC bars: the up tick ends at x + width / 4
			// - 1, the up bar's x, and at 2/3 height it sits below the up close tick.
			if (orientation == ORIENTATION_UP_DOWN) {
				line.setLine(symbolBBox.x - 1, symbolBBox.y + symbolBBox.height * 2 / 3, symbolBBox.x + symbolBBox.width
						/ 4 - 1, symbolBBox.y + symbolBBox.height * 2 / 3);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_STOCK, line, style);

				// The down open tick ends at three quarters of the width, the down bar's x, at 1/3
				// height, above the down close tick at 2/3.
				line.setLine(symbolBBox.x + (symbolBBox.width + 1) / 2, symbolBBox.y + symbolBBox.height / 3, symbolBBox.x
						+ symbolBBox.width * 3 / 4, symbolBBox.y + symbolBBox.height / 3);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_STOCK, line, style);
			} else if (orientation == ORIENTATION_UP) {
				// The up open tick runs from the left edge to the center bar at 3/4 height; the
				// down case below uses 1/4 height.
				line.setLine(symbolBBox.x, symbolBBox.y + symbolBBox.height * 3 / 4, symbolBBox.x + symbolBBox.width / 2,
						symbolBBox.y + symbolBBox.height * 3 / 4);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_STOCK, line, style);
			} else if (orientation == ORIENTATION_DOWN) {
				line.setLine(symbolBBox.x, symbolBBox.y + symbolBBox.height / 4, symbolBBox.x + symbolBBox.width / 2,
						symbolBBox.y + symbolBBox.height / 4);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_STOCK, line, style);
			}
		}

		/* Candle */
		if (style.getObject("strategy") instanceof QuoteCandleStrategy) {
			// Each candle paints its wick, then fills the body, then outlines the body, so the
			// body covers the wick inside it and the outline stays on top.
			if (orientation == ORIENTATION_UP_DOWN) {
				line.setLine(symbolBBox.x + symbolBBox.width / 4 - 2, symbolBBox.y - 1, symbolBBox.x + symbolBBox.width
						/ 4 - 2, symbolBBox.y + symbolBBox.height);
				// The up body covers the left half: for a 12 by 12 box it spans x from -1 to 4 and
				// y from 3 to 9, around the wick at x = 1.
				rect.setFrame(symbolBBox.x - 1, symbolBBox.y + symbolBBox.height / 4, symbolBBox.width / 2 - 1,
						symbolBBox.height / 2);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_CANDLE, line, style);
				// paintMode reaches only the body fills; every line and outline is painted the
				// same way whatever the mode.
				ShapePainter.paintFill(g2d, StockSeriesPaintTags.UP_CANDLE, paintMode, rect, style);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_CANDLE, rect, style);

				line.setLine(symbolBBox.x + symbolBBox.width * 3 / 4, symbolBBox.y - 1, symbolBBox.x
						+ symbolBBox.width * 3 / 4, symbolBBox.y + symbolBBox.height);
				// The down body mirrors it in the right half, around the wick at three quarters of
				// the width.
				rect.setFrame(symbolBBox.x + (symbolBBox.width + 1) / 2, symbolBBox.y + symbolBBox.height / 4,
						symbolBBox.width / 2 - 1, symbolBBox.height / 2);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_CANDLE, line, style);
				ShapePainter.paintFill(g2d, StockSeriesPaintTags.DOWN_CANDLE, paintMode, rect, style);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_CANDLE, rect, style);
			} else if (orientation == ORIENTATION_UP) {
				// One centered candle whose wick runs one unit past the bottom; for a 12 by 12 box
				// the body spans x from 2 to 10 and y from 4 to 10.
				line.setLine(symbolBBox.x + symbolBBox.width / 2, symbolBBox.y, symbolBBox.x + symbolBBox.width / 2,
						symbolBBox.y + symbolBBox.height + 1);
				rect.setFrame(symbolBBox.x + symbolBBox.width / 4 - 1, symbolBBox.y + symbolBBox.height / 4 + 1,
						symbolBBox.width * 3 / 4 - 1, symbolBBox.height / 2);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_CANDLE, line, style);
				ShapePainter.paintFill(g2d, StockSeriesPaintTags.UP_CANDLE, paintMode, rect, style);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.UP_CANDLE, rect, style);
			} else if (orientation == ORIENTATION_DOWN) {
				line.setLine(symbolBBox.x + symbolBBox.width / 2, symbolBBox.y, symbolBBox.x + symbolBBox.width / 2,
						symbolBBox.y + symbolBBox.height + 1);
				rect.setFrame(symbolBBox.x + symbolBBox.width / 4 - 1, symbolBBox.y + symbolBBox.height / 4 + 1,
						symbolBBox.width * 3 / 4 - 1, symbolBBox.height / 2);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_CANDLE, line, style);
				ShapePainter.paintFill(g2d, StockSeriesPaintTags.DOWN_CANDLE, paintMode, rect, style);
				ShapePainter.paintOutline(g2d, StockSeriesPaintTags.DOWN_CANDLE, rect, style);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPreferredHeight(AbstractGraphics g2d) {
		// Three quarters of the font line height with integer truncation, e.g. 16 gives 12 and 15
		// gives 11.
		return g2d.getFontMetrics().getHeight() * 3 / 4;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPreferredWidth(AbstractGraphics g2d) {
		// Same value as the height, so the symbol box is square.
		return g2d.getFontMetrics().getHeight() * 3 / 4;
	}
}
