/*
 * Draws text as vertical columns: each line becomes one column of characters stacked downward, and
 * successive lines are placed left to right. paint places the columns horizontally by the vertical
 * alignment and each column vertically by the horizontal alignment, passing each column to
 * drawStackedString. getMinimumSize measures the same layout, and all three create the shared
 * FontUtil lazily.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Rectangle;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.FontUtil;

public class StackedTextPainter extends TextPainter {
	private static final long serialVersionUID = -8002118907265009049L;

	private FontUtil fontUtil;

	public StackedTextPainter() {
	}

	public StackedTextPainter(String text) {
		super(text);
	}

	public StackedTextPainter(String text, Alignment hAlignment,
			Alignment vAlignment) {
		super(text, hAlignment, vAlignment);
	}

	public StackedTextPainter(String[] text) {
		super(text);
	}

	/**
	 * Shifts x right by the width of 'x' to get the column's centre line and centres each
	 * character on it. Baselines start one ascent below y and step down one ascent per character.
	 */
	private void drawStackedString(AbstractGraphics g, String str, int x, int y) {
		FontMetrics fontMetrics = g.getFontMetrics();
		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}
		x += fontUtil.getCharWidth('x', fontMetrics);
		y += fontMetrics.getAscent();

		for (int i = 0; i < str.length(); i++) {
			String ch = str.substring(i, i + 1);
			g.drawString(ch,
					(double) (x - (fontUtil.getCharWidth(str.charAt(i), fontMetrics) / 2)),
					y);
			y += fontMetrics.getAscent();
		}
	}

	@Override
	public Dimension getMinimumSize(FontMetrics fm) {
		int l = 0;
		for (String str : text) {
			l = Math.max(l, str.length());
		}

		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}

		// Axes are swapped: the number of lines times the column pitch gives the width, and the
		// longest line times the ascent gives the height. With two lines, 5 chars, X width 8,
		// leading 2, ascent 10 and 2-pixel margins, the result is 2*11+4+2 = 28 by 5*10+4 = 54.
		int charHeight = fontUtil.getCharWidth('X', fm) + fm.getLeading() + 1;
		int hMargin = getMarginInPixels(fm, this.xMargin);
		int vMargin = getMarginInPixels(fm, this.yMargin);

		return new Dimension(text.length * charHeight + (vMargin * 2) + 2, l
				* fm.getAscent() + (hMargin * 2));
	}

	public void paint(AbstractGraphics g, Rectangle bounds) {
		FontMetrics fm = g.getFontMetrics();

		int hMargin = this.getMarginInPixels(fm, this.xMargin);
		int vMargin = this.getMarginInPixels(fm, this.yMargin);

		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}
		// get height of each character and their total height
		int charHeight = fontUtil.getCharWidth('X', fm) + fm.getLeading();
		// Spare horizontal room after all columns and both margins. BOTTOM and LEFT push the
		// columns against the right margin, and CENTER splits the room evenly.
		int ySpace = bounds.width - (this.text.length * charHeight + (vMargin * 2));

		int startLoc = bounds.x;

		switch (vAlignment) {
		case TOP:
		case RIGHT: {
			startLoc += vMargin;
		}
			break;
		case BOTTOM:
		case LEFT: {
			startLoc += (ySpace - vMargin);
		}
			break;
		case CENTER: {
			startLoc += (ySpace / 2 + vMargin);
		}
			break;
		}

		for (int i = 0; i < text.length; i++) {
			int charStartLoc = startLoc + (i * charHeight);

			if (text[i] != null) {
				switch (hAlignment) {
				case TOP:
				case RIGHT: {
					// TOP and RIGHT bottom-align the column, hMargin above the lower edge. BOTTOM
					// and LEFT start it hMargin below the top.
					this.drawStackedString(g, text[i], charStartLoc,
							bounds.y + bounds.height - (text[i].length() * fm.getAscent()) - hMargin);
				}
					break;
				case BOTTOM:
				case LEFT: {
					this.drawStackedString(g, text[i], charStartLoc, bounds.y
							+ hMargin);
				}
					break;
				case CENTER: {
					this.drawStackedString(g, text[i], charStartLoc, bounds.y
							+ (bounds.height / 2) - (text[i].length() * fm.getAscent() / 2));
				}
					break;
				}
			}
		}
	}
}
