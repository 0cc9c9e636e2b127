/*
 * Base for mappers over a discrete set of keys. Subclasses provide the label count and registered
 * keys, and the helpers measure the size of a single label.
 */
package lt.selmera.chart.mapper;

import java.text.Format;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public abstract class CountableAxisMapper extends AbstractAxisMapper {
	private static final long serialVersionUID = 6140955275585870256L;

	public CountableAxisMapper() {
	}

	public abstract int getLabelCount();

	public abstract Object[] getRegisteredKeys();

	protected double getTextHeigh(AbstractGraphics graphics, AbstractTextPainter pen, Object val, Format format) {
		// Without a format, toString is used, so val must then be non-null. Either way, the
		// painter's text is replaced.
		pen.setText(format != null ? format.format(val) : val.toString());
		return pen.findBounds(graphics, null).height;
	}

	protected double getTextWidth(AbstractGraphics graphics, AbstractTextPainter pen, Object val, Format format) {
		pen.setText(format != null ? format.format(val) : val.toString());
		return pen.findBounds(graphics, null).width;
	}
}
