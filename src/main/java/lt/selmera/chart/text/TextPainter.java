/*
 * Lays out and draws multi-line text inside a rectangle. setText splits input into the text array,
 * converting HTML to plain text first. wrapped can then re-break those lines at spaces to fit a
 * width, and findBounds, getMinimumHeight and paint measure or draw that result, while
 * getMinimumSize uses the unwrapped lines. Margins are kept in units of 1/120 of the font height
 * and converted by getMarginInPixels.
 */
package lt.selmera.chart.text;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Default implementation of a text painting engine.
 */
public class TextPainter implements Serializable, AbstractTextPainter {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -6621425807230542711L;

	private StringBuilder stringBuilder;

	protected String[] text;

	/**
	 * findBounds resizes and returns this same object, so the next call overwrites what an earlier
	 * caller received.
	 */
	protected Rectangle2D boundingBox = new Rectangle2D();
	protected Alignment hAlignment = Alignment.LEFT;
	protected Alignment vAlignment = Alignment.TOP;
	/**
	 * Margins in units of 1/120 of the font height, so 20 is one sixth of a line.
	 */
	protected int xMargin = 20;
	protected int yMargin = 20;

	private boolean wrappingEnabled = false;

	/**
	 * Constructor for TextPainter
	 */
	public TextPainter() {
	}

	/**
	 * Constructor for TextPainter
	 * 
	 * @param text
	 *            Text to draw
	 */
	public TextPainter(String text) {
		setText(text);
	}

	/**
	 * Constructor for TextPainter
	 * 
	 * @param text
	 *            Text to draw
	 * @param hAlignment
	 *            Horizontal alignment
	 * @param vAlignment
	 *            Vertical alignment
	 */
	public TextPainter(String text, Alignment hAlignment, Alignment vAlignment) {
		this(text);

		// set alignments
		this.hAlignment = hAlignment;
		this.vAlignment = vAlignment;
	}

	/**
	 * Constructor for TextPainter
	 * 
	 * @param text
	 *            Text lines
	 */
	public TextPainter(String[] text) {
		setText(text);
	}

	/**
	 * Returns the index of the last character whose prefix still fits within width, or -1 when
	 * even the first character is too wide.
	 */
	private int getLastFitCharIndex(String str, int width, FontMetrics fm) {
		int ret = -1;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (fm.stringWidth(str.substring(0, i + 1)) > width) {
				break;
			}

			ret = i;
		}

		return ret;
	}

	private StringBuilder getStringBuilder() {
		if (stringBuilder == null) {
			stringBuilder = new StringBuilder();
		} else {
			// reset the buffer
			stringBuilder.setLength(0);
		}

		return stringBuilder;
	}

	private static boolean isHtmlText(String[] lines) {
		if (lines != null && lines.length > 0 && lines[0] != null
				&& lines[0].length() > 0) {
			// Only the first line decides, matching "<html" case-insensitively after trimming.
			if (lines[0].trim().regionMatches(true, 0, "<html", 0, 5)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Greedy word wrap: words are appended to the current line while it fits, and the line is
	 * flushed when the next word overflows. A word too wide for an empty line is cut at its last
	 * fitting character, or after one character if none fits, so the loop always consumes input.
	 * Empty input lines yield nothing. For example, with a width that fits "ab cd" but not "ab cd
	 * ef", that line becomes "ab cd" and "ef".
	 */
	private String[] wrapped(String[] lines, double width, FontMetrics fm) {
		if (!wrappingEnabled) {
			return lines;
		}

		List<String> list = new ArrayList<String>(lines.length);

		for (String line : lines) {
			String currentLine = "";

			while (line.length() != 0) {
				int index = line.indexOf(' ');

				// A leading space stays part of the following word instead of producing an empty
				// word.
				if (index == 0) {
					index = line.indexOf(' ', 1);
				}

				if (index == -1) {
					index = line.length();
				}

				String current = line.substring(0, index);

				// test length of current string
				String newLine = currentLine
						+ (currentLine.length() == 0 ? "" : " ") + current;
				if (fm.stringWidth(newLine) <= width) {
					currentLine = newLine;

					if (index == line.length()) {
						line = "";
					} else {
						// Drops only the one separating space, so further spaces lead the next
						// word.
						line = line.substring(index + 1);
					}
				} else if (currentLine.length() == 0) {
					// String is larger than possible width, just split to last
					// fit char
					int charLen = this.getLastFitCharIndex(current, (int) width, fm);
					charLen = charLen >= 0 ? charLen : 0;

					newLine = current.substring(0, charLen + 1);
					currentLine = newLine;

					line = line.substring(charLen + 1);
				} else {
					// line is left unchanged, so the same word is retried on a fresh line in the
					// next pass.
					list.add(currentLine);
					currentLine = "";
				}
			}

			if (currentLine.length() != 0) {
				list.add(currentLine);
			}
		}

		return list.toArray(new String[list.size()]);
	}

	@Override
	public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D bounds) {
		FontMetrics fm = g.getFontMetrics();

		Rectangle2D ret = getBounds();

		// A null bounds gives a zero-width frame, and with wrapping on, that width puts every
		// character on its own line.
		if (bounds != null) {
			ret.setFrame(bounds);
		} else {
			ret.setFrame(0, 0, 0, 0);
		}

		if (this.text == null) {
			return ret;
		}

		String[] lines = this.wrapped(this.text, ret.width, fm);

		int w = 0;
		for (String line : lines) {
			w = Math.max(w, fm.stringWidth(line));
		}

		// Keeps the origin but sets the size to the widest wrapped line by one font height per
		// line.
		ret.setSize(w, fm.getHeight() * lines.length);

		return ret;
	}

	@Override
	public Rectangle2D getBounds() {
		if (boundingBox == null) {
			boundingBox = new Rectangle2D();
		}

		return boundingBox;
	}

	@Override
	public Alignment getHorizontalAlignment() {
		return hAlignment;
	}

	@Override
	public int getHorizontalMargin() {
		return xMargin;
	}

	/**
	 * Gets margin bounds in pixels
	 * 
	 * @param fm
	 *            Font metrics
	 * @param margin
	 *            Margin value
	 * @return Margin in pixels
	 */
	protected int getMarginInPixels(FontMetrics fm, int margin) {
		// Integer arithmetic: an 18-pixel font with margin 20 gives 18*20/120 = 3 pixels.
		return (int) ((fm.getHeight() * margin / 120));
	}

	@Override
	public int getMinimumHeight(FontMetrics fm, int width) {
		int hMargin = this.getMarginInPixels(fm, this.yMargin);

		String[] lines = wrapped(this.text, width, fm);

		// The last line's leading is dropped, and only the vertical margin is added on both sides.
		return lines.length * fm.getHeight() - fm.getLeading() + (hMargin * 2);
	}

	@Override
	public Dimension getMinimumSize(FontMetrics fm) {
		int w = 0;
		for (String line : text) {
			w = Math.max(w, fm.stringWidth(line));
		}

		int hMargin = this.getMarginInPixels(fm, this.xMargin);
		int vMargin = this.getMarginInPixels(fm, this.yMargin);

		Dimension d = new Dimension((hMargin * 2) + w, this.text.length
				* fm.getHeight() - fm.getLeading() + (vMargin * 2));
		// Collapses to zero when the text adds nothing beyond the margins; with no lines this also
		// needs zero leading.
		if (d.height == vMargin * 2 && d.width == hMargin * 2) {
			d = new Dimension(0, 0);
		}

		return d;
	}

	/**
	 * Dispatches to getMinimumSize(FontMetrics), which subclasses override instead.
	 */
	@Override
	public final Dimension getMinimumSize(AbstractGraphics g) {
		// try to get the minimum size here
		FontMetrics fm = g.getFontMetrics();

		return getMinimumSize(fm);
	}

	/**
	 * Gets text to draw
	 * 
	 * @return Text to draw
	 */
	public String getText() {
		// Joins lines with '\n', which setText(String) splits apart again.
		if (this.text == null || this.text.length == 0) {
			return "";
		}
		if (this.text.length == 1) {
			return this.text[0];
		}

		StringBuilder buffer = getStringBuilder();

		int len = this.text.length;
		for (int i = 0; i < len; i++) {
			buffer.append(this.text[i]);

			if (i < len - 1) {
				buffer.append('\n');
			}
		}

		String ret = buffer.toString();
		buffer.setLength(0);

		return ret;
	}

	@Override
	public Alignment getVerticalAlignment() {
		return vAlignment;
	}

	@Override
	public int getVerticalMargin() {
		return yMargin;
	}

	@Override
	public boolean getWrappingEnabled() {
		return this.wrappingEnabled;
	}

	@Override
	public void paint(AbstractGraphics g, Rectangle2D bounds) {
		FontMetrics fm = g.getFontMetrics();

		int hMargin = this.getMarginInPixels(fm, this.xMargin);
		int vMargin = this.getMarginInPixels(fm, this.yMargin);

		String[] txt = this.wrapped(this.text, bounds.width, fm);
		// Block height as in getMinimumHeight. ySpace is what remains of the bounds height after
		// it, margins included.
		int height = txt.length * fm.getHeight() - fm.getLeading() + (vMargin * 2);

		double ySpace = bounds.height - height;

		double startLoc = bounds.y;

		switch (vAlignment) {
		case TOP:
		case RIGHT: {
			startLoc += vMargin;
		}
			break;
		// BOTTOM and LEFT put the block flush with the bottom margin. With bounds height 100, two
		// lines of font height 12, leading 2 and 2-pixel margins, the block is 26 high and CENTER
		// starts at 37+2 = 39.
		case BOTTOM:
		case LEFT: {
			startLoc += (ySpace + vMargin);
		}
			break;
		case CENTER: {
			ySpace = (ySpace / 2);

			startLoc += (ySpace + vMargin);
		}
			break;
		}

		for (int i = 0; i < txt.length; i++) {
			// Baseline of line i: one font height per earlier line plus the ascent.
			double charStartLoc = startLoc + (i * fm.getHeight()) + fm.getAscent() - 0;

			// Empty lines draw nothing but still take their row.
			if (txt[i] != null && txt[i].length() > 0) {
				switch (hAlignment) {
				// TOP and RIGHT right-align inside hMargin. CENTER centres on the full width and
				// ignores the margin.
				case TOP:
				case RIGHT: {
					g.drawString(
							txt[i],
							(int) (bounds.x + bounds.width
									- fm.stringWidth(txt[i]) - hMargin),
							(int) charStartLoc);
				}
					break;
				case BOTTOM:
				case LEFT: {
					g.drawString(txt[i], (int) (bounds.x + hMargin),
							(int) charStartLoc);
				}
					break;
				case CENTER: {
					g.drawString(txt[i], (int) (bounds.x + (bounds.width / 2.0)
							- (fm.stringWidth(txt[i]) / 2.0)),
							(int) charStartLoc);
				}
					break;
				}
			}
		}
	}

	@Override
	public void setHorizontalAlignment(Alignment hAlignment) {
		this.hAlignment = hAlignment;
	}

	@Override
	public void setHorizontalMargin(int xMargin) {
		this.xMargin = xMargin;
	}

	@Override
	public void setMargin(int margin) {
		this.xMargin = margin;
		this.yMargin = margin;
	}

	/**
	 * Sets text to paint
	 * 
	 * @param text
	 *            Text to paint
	 */
	@Override
	public void setText(final String text) {
		// Null over an already empty array keeps that array. Otherwise null leaves a zero-line
		// text.
		if (text == null && this.text != null && this.text.length == 0) {
			return;
		}

		if (text == null) {
			this.text = new String[0];
			return;
		}

		if (this.text == null || this.text.length != 1) {
			this.text = new String[1];
		}

		this.text[0] = text;
		String source = text;

		if (isHtmlText(this.text)) {
			// HTML is converted before splitting, so newlines produced by the conversion also
			// split lines.
			Spanned spanned = Html.fromHtml(this.text[0]);
			this.text[0] = spanned.toString();
			source = this.text[0];
		}

		int len = source.length();
		int lines = 1;
		// Lines are newlines plus one. Single-line text returns as is, so a '\r' is only stripped
		// from multi-line text.
		for (int i = 0; i < len; i++) {
			if (source.charAt(i) == '\n') {
				lines++;
			}
		}

		if (lines == 1) {
			return; // one line text
		}

		if (this.text == null || this.text.length != lines) {
			this.text = new String[lines];
		}

		for (int i = 0; i < lines; i++) {
			this.text[i] = "";
		}

		StringBuilder line = new StringBuilder(len);
		int lineLen = len;

		// k indexes the line being filled. '\r' is dropped and each '\n' stores the finished line,
		// so "a\r\nb" yields {"a", "b"}. The unterminated last line is stored after the loop.
		for (int i = 0, k = 0; i < len; i++) {
			switch (source.charAt(i)) {
			case '\r':
				// skip carriage returns
				break;
			case '\n':
				this.text[k] = line.toString();
				lineLen -= this.text[k].length();
				// The capacity hint shrinks to the characters not yet assigned to a line.
				line = new StringBuilder(lineLen);
				k++;
				break;
			default:
				line.append(source.charAt(i));
				break;
			}
		}
		this.text[lines - 1] = line.toString();
	}

	/**
	 * Sets text to display
	 * 
	 * @param txt
	 *            Text to display
	 */
	public void setText(String[] txt) {
		// Keeps the given array itself and does not split on newlines. Only when the first line
		// looks like HTML is every line converted into a new array.
		this.text = txt;

		if (isHtmlText(this.text)) {
			String[] lines = new String[txt.length];
			final int len = txt.length;
			for (int i = 0; i < len; i++) {
				Spanned spanned = Html.fromHtml(txt[i]);
				lines[i] = spanned.toString();
			}

			this.text = lines;
		}
	}

	@Override
	public void setVerticalAlignment(Alignment vAlignment) {
		this.vAlignment = vAlignment;
	}

	@Override
	public void setVerticalMargin(int height) {
		this.yMargin = height;
	}

	@Override
	public void setWrappingEnabled(boolean wrapping) {
		this.wrappingEnabled = wrapping;
	}
}
