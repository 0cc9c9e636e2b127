/*
 * Base for mappers over continuous ranges that estimate how much room the axis labels need.
 * Preferred width formats the range minimum and maximum with each format from getFormats and keeps
 * the widest measured text. Decimal formats are measured with the fraction padded to its maximum
 * digit count, and exponent formats get the value as a long. Preferred height measures only the
 * range maximum and never returns less than the painter's current text height. Each measurement
 * replaces the painter's text, so the painter keeps the last string measured.
 */
package lt.selmera.chart.mapper;

import java.text.DecimalFormat;
import java.text.Format;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public abstract class AnalogAxisMapper<AnalogAxisRange extends Range<?>> extends AbstractAxisMapper {
	private static final long serialVersionUID = -7546301047455221988L;

	/**
	 * Only the integer part is formatted and the fraction is filled with zeros. Example: value
	 * 12.7 with at most 2 fraction digits formats 12 as "12", which has no separator, so the
	 * measured text is "12" + separator + "00". If the format already printed one fraction digit
	 * ("12.0"), one more zero is added.
	 */
	private static double getDecimalWidth(AbstractGraphics graphics, AbstractTextPainter pen, DecimalFormat dform, Number value) {
		final char comma = dform.getDecimalFormatSymbols().getDecimalSeparator();
		final int decimalsCount = dform.getMaximumFractionDigits();
		final String str = dform.format(value.longValue());
		int pos = str.indexOf(comma);
		// trupmenine dalis papildoma nuliais iki didziausio skaitmenu skaiciaus
		final String result = pos >= 0 ? str + repeat('0', decimalsCount - (str.length() - pos - 1)) : str + comma + repeat('0', decimalsCount);

		pen.setText(result);

		return pen.findBounds(graphics, null).width;
	}

	/**
	 * Returns count copies of chr. A count of zero or less gives an empty string.
	 */
	private static String repeat(char chr, int count) {
		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < count; i++) {
			result.append(chr);
		}
		return result.toString();
	}

	public AnalogAxisMapper() {
		super();
	}

	protected abstract Format[] getFormats();

	public double getPreferredHeight(AbstractGraphics graphics, AbstractTextPainter pen) {
		Object startPosition = getRange().getMaximum();
		// Seeded with the height of whatever text the painter already holds.
		double result = pen.findBounds(graphics, null).height;

		for (Format format : getFormats()) {
			if (format != null) {
				String s;
				// Exponent formats take a long, so any fraction of the maximum is dropped.
				if (format instanceof LogAxisScale.ExponentFormat) {
					s = ((LogAxisScale.ExponentFormat) format).format(((Number) startPosition).longValue());
				} else {
					s = format.format(startPosition);
				}
				pen.setText(s);
				result = Math.max(pen.findBounds(graphics, null).height, result);
			}
		}

		return result;
	}

	/**
	 * Paskaiciuoja didziausia labelio ploti.
	 * 
	 * @return didziausias labeliu plotis, ivertinant visu formatu pradine ir
	 *         pabaigos reiksmes
	 */
	public double getPreferredWidth(AbstractGraphics graphics, AbstractTextPainter pen) {
		Object startPosition = getRange().getMinimum(), endPosition = getRange().getMaximum();
		double result = 0d;

		for (Format format : getFormats()) {
			result = Math.max(getTextWidth(graphics, pen, startPosition, endPosition, format), result);
		}

		return result;
	}

	public abstract AnalogAxisRange getRange();

	public abstract AnalogAxisRange getVisibleRange();

	/**
	 * A null format contributes width 0. For decimal and exponent formats, start and stop must be
	 * Numbers or the cast fails.
	 */
	private double getTextWidth(AbstractGraphics graphics, AbstractTextPainter pen, Object start, Object stop, Format format) {
		if (format != null) {
			if (format instanceof DecimalFormat) {
				final DecimalFormat dform = (DecimalFormat) format;
				return Math.max(getDecimalWidth(graphics, pen, dform, (Number) start), getDecimalWidth(graphics, pen, dform, (Number) stop));
			} else {
				if (format instanceof LogAxisScale.ExponentFormat) {
					final LogAxisScale.ExponentFormat exform = ((LogAxisScale.ExponentFormat) format);
					pen.setText(exform.format(((Number) start).longValue()));
					double w1 = pen.findBounds(graphics, null).width;
					pen.setText(exform.format(((Number) stop).longValue()));
					double w2 = pen.findBounds(graphics, null).width;

					return Math.max(w1, w2);
				} else {
					pen.setText(format.format(start));
					final double t1 = pen.findBounds(graphics, null).width;
					pen.setText(format.format(stop));
					final double t2 = pen.findBounds(graphics, null).width;
					return Math.max(t1, t2);
				}
			}
		} else {
			return 0d;
		}
	}
}
