package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The Class LegendBoxSymbol.
 */
public class LegendBoxSymbol extends LegendSymbol {
	private static final long serialVersionUID = -4675476079491439955L;

	/** The paint mode. */
	protected PaintMode paintMode = PaintMode.FILL_PAINT;

	/** The style. */
	protected Style style;

	/**
	 * Instantiates a new legend box symbol.
	 * 
	 * @param color
	 *            the color
	 */
	public LegendBoxSymbol(Color color) {
		// The style is named after the runtime class, so a subclass gets its own style name; the
		// given color becomes its background.
		style = new Style(getClass().getName());
		paintStyle = style.getPaintStyle();
		paintStyle.setBackground(color);
	}

	/**
	 * Instantiates a new legend box symbol.
	 * 
	 * @param style
	 *            the style
	 */
	public LegendBoxSymbol(Style style) {
		this.style = style;
		paintStyle = this.style.getPaintStyle();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(AbstractGraphics g2d, Style baseStyle, Rectangle2D symbolBBox, PaintMode paintMode) {
		// Painting uses this symbol's own style rather than baseStyle.
		ShapePainter.paint(g2d, SeriesPaintTags.DEFAULT, paintMode, symbolBBox, style);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPreferredHeight(AbstractGraphics g2d) {
		// Square symbol at three quarters of the font line height, e.g. height 16 gives 12 and 15
		// gives 11 under integer division.
		return g2d.getFontMetrics().getHeight() * 3 / 4;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPreferredWidth(AbstractGraphics g2d) {
		return g2d.getFontMetrics().getHeight() * 3 / 4;
	}
	
	/**
	 * Gets the style.
	 * 
	 * @return the style
	 */
	public Style getStyle() {
		return style;
	}
}
