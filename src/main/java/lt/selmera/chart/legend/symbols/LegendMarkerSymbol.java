package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend symbol wrapper around existing {@link AbstractMarker} object.
 * 
 * @see AbstractMarker
 */
public class LegendMarkerSymbol extends LegendSymbol {
	private static final long serialVersionUID = -3263480303231419103L;

	protected AbstractMarker marker;

	/**
	 * Default constructor.
	 */
	public LegendMarkerSymbol() {
	}

	/**
	 * Constructor with {@link AbstractMarker} symbol to wrap.
	 * 
	 * @param marker
	 *            The marker object that defines symbol paint. {@link LabeledMarker} with
	 *            {@link AbstractMarker} will also be accepted.
	 */
	public LegendMarkerSymbol(AbstractMarker marker) {
		this.marker = marker;
	}

	/**
	 * accepts AbstractMarker objects held inside {@link LabeledMarker}
	 */
	@Override
	public void draw(AbstractGraphics g2d, Style baseStyle, Rectangle2D symbolBBox, PaintMode paintMode) {
		// A LabeledMarker is replaced by its nested marker on the first draw, so the field keeps
		// the unwrapped marker afterwards. If the nested marker is not an AbstractMarker the field
		// becomes null and this and every later draw paint nothing.
		if (marker instanceof LabeledMarker) {
			marker = (((LabeledMarker) marker).getNestedMarker() instanceof AbstractMarker) ? (AbstractMarker) ((LabeledMarker) marker)
					.getNestedMarker()
					: null;
		}

		if (marker != null) {
			// The marker is centered in the box, e.g. x 0 and width 10 put it at x 5. Each draw
			// runs the whole locate, prepare, draw, reset cycle because the same marker is
			// repositioned on every call.
			marker.setLocation(DirectProjector.instance, new Point2D(symbolBBox.x + symbolBBox.width / 2, symbolBBox.y
					+ symbolBBox.height / 2));
			marker.prepare(g2d);
			marker.draw(g2d, SeriesPaintTags.DEFAULT);
			marker.reset();
		}
	}

	@Override
	public int getPreferredHeight(AbstractGraphics g2d) {
		// Fixed 10 by 10 size, independent of the font.
		return 10;
	}

	@Override
	public int getPreferredWidth(AbstractGraphics g2d) {
		return 10;
	}
}
