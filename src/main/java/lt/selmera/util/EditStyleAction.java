/*
 * Records one style value before it changes, so that undo() can write it back later. Each public
 * constructor stores its target style, the optional paint tags or key, and the kind of change. It
 * then reads the current value into value through the matching log method, so the object must be
 * built before the change is applied. undo() dispatches on the same kind to the matching undo
 * method. That method writes value back through the same tagged or untagged setter its log method
 * read from.
 */
package lt.selmera.util;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;

public class EditStyleAction {
	/**
	 * Each constructor sets only the fields it needs and leaves the others null; the null checks
	 * in the undo methods depend on that.
	 */
	private PaintStyle paintStyle = null;
	private TextStyle textStyle = null;
	private Style style = null;
	private Key styleKey = null;
	private AbstractPaintTags paintTags = null;
	private EditStyleActionType action;
	/**
	 * Holds the value captured at construction: a Color, Font, PaintMode or any style object,
	 * depending on action. It may itself be null, and undo then writes null back.
	 */
	private Object value;

	/**
	 * Leaves action as None, so undo() on such an instance reaches only the default branch and
	 * prints the message.
	 */
	protected EditStyleAction() {
		super();
		action = EditStyleActionType.None;
		value = null;
	}

	/**
	 * Captures only background, foreground and paint-mode values; any other action prints a
	 * message and leaves value null.
	 */
	public EditStyleAction(PaintStyle<?> paintStyle, AbstractPaintTags paintTags, EditStyleActionType action) {
		super();
		this.paintStyle = paintStyle;
		this.paintTags = paintTags;

		this.action = action;
		value = null;

		switch (this.action) {
		case BackgroundChange: {
			logChangeBackground();
			break;
		}

		case ForegroundChange: {
			logChangeForeground();
			break;
		}

		case PaintModeChange: {
			logChangePaintMode();
			break;
		}

		default: {
			System.err.println("Unknown action");
		}
		}
	}

	/**
	 * Captures the object stored under the key's tag and attribute, or under the attribute alone
	 * when the key has no tag; undoObjectChange writes it back the same way.
	 */
	public EditStyleAction(Style style, Key styleKey) {
		super();
		this.style = style;
		this.styleKey = styleKey;

		action = EditStyleActionType.ObjectChange;
		value = null;

		logChangeObject();
	}

	/**
	 * Captures only colour and font values; any other action prints a message and leaves value
	 * null.
	 */
	public EditStyleAction(TextStyle<?> textStyle, AbstractPaintTags paintTags, EditStyleActionType action) {
		super();
		this.textStyle = textStyle;
		this.paintTags = paintTags;

		this.action = action;
		value = null;

		switch (this.action) {
		case ColorChange: {
			logChangeColor();
			break;
		}

		case FontChange: {
			logChangeFont();
			break;
		}

		default: {
			System.err.println("Unknown action");
		}
		}
	}

	/**
	 * Reads the tagged background when paint tags were given, otherwise the style-wide one.
	 */
	private void logChangeBackground() {
		if (paintTags != null) {
			value = paintStyle.getBackground(paintTags);
		} else {
			value = paintStyle.getBackground();
		}
	}

	private void logChangeColor() {
		if (textStyle != null) {
			// The DEFAULT tags of labeled charts and marker text count as no tag, so the colour is
			// read through the untagged getter. undoColorChange uses the same test, so the value
			// goes back where it came from.
			if (paintTags != null && paintTags != LabeledChartPaintTags.DEFAULT && paintTags != MarkerTextPaintTags.DEFAULT) {
				value = textStyle.getColor(paintTags);
			} else {
				value = textStyle.getColor();
			}
		}
	}

	private void logChangeFont() {
		if (textStyle != null) {
			if (paintTags != null) {
				value = textStyle.getFont(paintTags);
			} else {
				value = textStyle.getFont();
			}
		}
	}

	private void logChangeForeground() {
		if (paintTags != null) {
			value = paintStyle.getForeground(paintTags);
		} else {
			value = paintStyle.getForeground();
		}
	}

	private void logChangeObject() {
		if (style != null && styleKey != null) {
			if (styleKey.getTag() != null) {
				value = style.getObject(styleKey.getTag(), styleKey.getAttribute());
			} else {
				value = style.getObject(styleKey.getAttribute());
			}
		}
	}

	private void logChangePaintMode() {
		if (paintTags != null) {
			value = paintStyle.getPaintMode(paintTags);
		} else {
			value = paintStyle.getPaintMode();
		}
	}

	private void undoBackgroundChange() {
		if (paintStyle != null && paintTags != null) {
			paintStyle.setBackground(paintTags, (Color) value);
		} else if (paintStyle != null) {
			paintStyle.setBackground((Color) value);
		}
	}

	private void undoColorChange() {
		if (textStyle != null) {
			if (paintTags != null && paintTags != LabeledChartPaintTags.DEFAULT && paintTags != MarkerTextPaintTags.DEFAULT) {
				textStyle.setColor(paintTags, (Color) value);
			} else {
				textStyle.setColor((Color) value);
			}
		}
	}

	private void undoFontChange() {
		if (textStyle != null) {
			if (paintTags != null) {
				textStyle.setFont(paintTags, (Font) value);
			} else {
				textStyle.setFont((Font) value);
			}
		}
	}

	private void undoForegroundChange() {
		if (paintStyle != null && paintTags != null) {
			paintStyle.setForeground(paintTags, (Color) value);
		} else if (paintStyle != null) {
			paintStyle.setForeground((Color) value);
		}
	}

	private void undoObjectChange() {
		if (style != null && styleKey != null) {
			if (styleKey.getTag() != null) {
				style.setObject(styleKey.getTag(), styleKey.getAttribute(), value);
			} else {
				style.setObject(styleKey.getAttribute(), value);
			}
		}
	}

	private void undoPaintModeChange() {
		if (paintStyle != null && paintTags != null) {
			paintStyle.setPaintMode(paintTags, (PaintMode) value);
		} else if (paintStyle != null) {
			paintStyle.setPaintMode((PaintMode) value);
		}
	}

	/**
	 * Restores the value captured for the action chosen at construction; value is never refreshed,
	 * so calling this twice writes the same value twice.
	 */
	public void undo() {
		switch (action) {
		case BackgroundChange: {
			undoBackgroundChange();
			break;
		}

		case ForegroundChange: {
			undoForegroundChange();
			break;
		}

		case PaintModeChange: {
			undoPaintModeChange();
			break;
		}

		case ColorChange: {
			undoColorChange();
			break;
		}

		case FontChange: {
			undoFontChange();
			break;
		}

		case ObjectChange: {
			undoObjectChange();
			break;
		}

		default: {
			System.err.println("Unknown action");
		}
		}
	}
}
