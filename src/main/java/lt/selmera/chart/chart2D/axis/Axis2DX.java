/*
 * Lays out and paints a horizontal chart axis: its line, its tick marks, its labels over one or
 * more scale levels, and its titles. prepare measures the labels against the whole chart bounds,
 * using a cloned label layouter and collecting labels without ticks, and stores the heights and
 * insets that getHeight and getPreferredInsets later report. At paint time drawTicksLabels walks
 * the scale chain from the coarsest scale through getSubScale, collects tick lines into a reusable
 * pool and stores the labels in visibleLabels. drawLabels returns early until that field is
 * filled, and drawTitle places titles beyond the label band using the heights from prepare. One
 * scratch point is reused by nearly every projection, so each value read from it is copied out
 * before the next project call.
 */
package lt.selmera.chart.chart2D.axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.axis.layouters.MultiLevelLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AnalogAxisScale;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Axis2DX extends Axis2D {
	private static final long serialVersionUID = -6104596181663271223L;
	/**
	 * Height of the tallest single label level as measured in prepare; ticks drawn over labels are
	 * lengthened by this amount.
	 */
	protected double maxLabelHeigth;
	/**
	 * Computed in prepare from the label band, label offset, outside ticks and titles, and
	 * reported by getHeight.
	 */
	protected double preferredHeight;
	private Axis2DX stackBaseAxis;
	/**
	 * Height of the whole label band, which for a multi-level layouter covers every level;
	 * drawTitle uses it to push non-inline titles past the labels.
	 */
	protected double totalLabelHeigth;
	/**
	 * Number of tickShapes entries filled in the current pass. Entries beyond it are kept for
	 * reuse, and it is never larger than the list size.
	 */
	private int usedTickShapes;
	protected AbstractAxisLabel[] visibleLabels;
	/**
	 * Half the layouter's preferred label width, rounded up in prepare, so a label centred on an
	 * end tick has room to overhang.
	 */
	protected double rightInset = 0;
	/**
	 * Shared scratch point that project writes into in place.
	 */
	private Point2D tempPoint = new Point2D(0.0, 0.0);
	private Line2D tempLineShape = new Line2D();
	/**
	 * Pool of tick lines reused from one paint to the next; resetTickShapes rewinds it instead of
	 * clearing it.
	 */
	private ArrayList<Line2D> tickShapes = new ArrayList<Line2D>(20);

	public Axis2DX(AxisMapper mapper) {
		this(mapper, null, null);
	}

	public Axis2DX(AxisMapper mapper, MetaDataModel metaDataModel, DataModel dataModel) {
		super(mapper, Orientation.HORIZONTAL, metaDataModel, dataModel);

		// Starts from the mapper's current view range. Both listeners get the unit vector (1, 0),
		// the horizontal direction of this axis.
		range = mapper.getViewRange();
		mouseListener = new MouseListenerImpl(new Point2D(1.0, 0.0), axisOrientation);
		mouseMotionListener = new MouseMotionListenerImpl(new Point2D(1.0, 0.0), axisOrientation);
	}

	/**
	 * Adds one vertical tick at posX and grows it down (y increasing) or up depending on alignment
	 * and layout. Example: a BOTTOM axis with OUTSIDE ticks, axisY 100, offset 2 and size 5 gives
	 * a line from y 102 to 108. Any alignment other than TOP or BOTTOM adds nothing.
	 */
	private void addTick(AbstractGraphics gr, TickLayout tickLayout, double tickOffset, double tickSize, double posX, double axisY) {
		if ((axisAlign == Alignment.TOP && tickLayout == TickLayout.INSIDE)
		    || (axisAlign == Alignment.BOTTOM && tickLayout == TickLayout.OUTSIDE)) {
			Line2D tickLine = addTickShape();
			tickLine.x1 = posX;
			tickLine.y1 = axisY + tickOffset;
			tickLine.x2 = posX;
			tickLine.y2 = tickLine.y1 + tickSize + 1;
		}
		else if ((axisAlign == Alignment.TOP && tickLayout == TickLayout.OUTSIDE)
		    || (axisAlign == Alignment.BOTTOM && tickLayout == TickLayout.INSIDE)) {
			Line2D tickLine = addTickShape();
			tickLine.x1 = posX;
			tickLine.y1 = axisY - tickOffset;
			tickLine.x2 = posX;
			tickLine.y2 = tickLine.y1 - tickSize - 1;
		}
	}

	/**
	 * Hands out the next pooled line and allocates one only when every pooled line is already in
	 * use, so a steady tick count allocates nothing after the first pass.
	 */
	private Line2D addTickShape() {
		if (tickShapes.size() > usedTickShapes) {
			return tickShapes.get(usedTickShapes++);
		}
		else {
			Line2D line2d = new Line2D();
			tickShapes.add(line2d);
			usedTickShapes++;
			return line2d;
		}
	}

	// ret: 1 - ok, -1 - skip all next labels
	private int collectGroupedTicks(AbstractGraphics gr, AxisScale axisLine, Projector projector,
	    TickLayout tickLayout, double tickOffset, int level, int mapperIndex, double axisY, double tickSize, boolean paintTicks) {
		// Projecting 0 and 1 gives the screen x range of the axis. A mark with no sub-ticks is
		// treated as one tick at 0.0. Ticks right of the end are skipped, but any tick at or
		// before the end clears skipRest. Ticks left of the start, and ticks under the arrow
		// polygon while the arrow is drawn, add no line. With paintTicks false the method only
		// reports the result.
		double start = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).x;
		double end = ((Point2D) projector.project(tempPoint.set(1, 1), tempPoint)).x;

		boolean skipRest = true;
		double[] ticks = axisLine.mapMarkTicks(mapperIndex);
		if (ticks.length == 0) {
			ticks = new double[] { 0.0 };
		}

		int i = 0;
		for (int nxtTick = ticks.length; i < nxtTick; i++) {
			tempPoint.x = ticks[i];
			projector.project(tempPoint, tempPoint);
			double px = tempPoint.x;
			boolean skipTick = false;
			if (px > end) {
				skipTick = true;

			}
			else {
				skipRest = false;

				if (px < start) {
					skipTick = true;
				}
				else if (getArrowPolygon() != null) {
					Rectangle2D polyRect = getArrowPolygon().getBounds2D();
					if (arrowSettings.isDrawArrow() && polyRect.x <= px && (polyRect.x + polyRect.width >= px)) {
						skipTick = true;
					}
				}
				if (!skipTick) {

					if (paintTicks) {
						// The length is floored to a whole number before the line is built.
						addTick(gr, tickLayout, tickOffset, Math.floor(tickSize), px, axisY);
					}
				}
			}
		}
		return skipRest ? -1 : 1;
	}

	// returns the number of collected ticks
	private int collectScaleTickLabels(AbstractGraphics gr, AxisScale axisLine, Font keyFont, Font labelFont,
	    Projector projector, int level, boolean paintTicks, Rectangle2D labelsRect, boolean isFinestScale, boolean isFinerLevel,
	    List<AbstractAxisLabel> labels) {

		// A bottom-aligned axis starts its ticks at the top edge of the labels rectangle, a
		// top-aligned one at its bottom edge.
		Locale locale = getChart().getLocale();
		TickLayout tickLayout = tickSettings.getTickLayout();
		double tickY = axisAlign == Alignment.BOTTOM ? labelsRect.y : labelsRect.y + labelsRect.height - 1.0d;

		boolean highlight3thTick = tickSettings.getHighlightMiddleSubtick();
		int subscaleTickCount = tickSettings.getSubscaleTickCount();
		double minTickSpacing = tickSettings.getMinTickSpacing();
		double tickOffset = tickSettings.getTickOffset();
		double labelOffset = labelSettings.getLabelOffset();
		double labelAngle = labelSettings.getRotationAngle(level);

		Color labelPaint = textStyle.getColor(AxisTextPaintTags.LABEL);
		double tickSize = tickSettings.getTickLength();
		boolean tickOverLabel = tickSettings.isTickOverLabel();
		float labelPos = labelSettings.getRelativeLabelPosition();
		int tickLen = getTickLength();
		// Finer levels get half-length ticks and never use the key font.
		if (isFinerLevel) {
			tickSize = tickSize * 0.5;
			isFinestScale = false;
		}

		// Ticks are at least one unit long, even after halving.
		if (tickSize < 1.0) {
			tickSize = 1.0;
		}

		tickSize += tickOverLabel ? maxLabelHeigth : 0.0;

		double prevXPos = Double.NEGATIVE_INFINITY;

		Font labelFontToUse = isFinestScale ? keyFont : labelFont;
		gr.setFont(labelFontToUse);
		FontMetrics fm = gr.getFontMetrics();
		int tickNo = 0;
		int n = axisLine.getMarkCount();

		for (int i = 0; i < n; i++) {
			tempPoint.y = 0.0;
			tempPoint.x = axisLine.mapMark(i);
			projector.project(tempPoint, tempPoint);

			// A mark closer than minTickSpacing to the last kept mark is skipped, label and ticks
			// both. Example: spacing 5 and marks at 10, 13 and 16 keeps 10 and 16, because |13 -
			// 10| = 3 but |16 - 10| = 6.
			if (Math.abs(tempPoint.x - prevXPos) < minTickSpacing) {
				continue;
			}
			prevXPos = tempPoint.x;

			String labelText;

			// Labels are made only when a label colour is set and the scale gives text for this
			// mark.
			if (labelPaint != null && (labelText = axisLine.getLabelAt(i, locale)) != null) {
				labels.add(createAxisLabel(labelText, labelsRect, labelFontToUse, prevXPos,
				    labelPos, tickLen, labelOffset, labelAngle, fm, level, i,
				    isFinestScale, Orientation.HORIZONTAL));

			}

			double maxSize = tickSize;
			// Below level 1 the middle subtick of each group is three times as long. Example: with
			// 10 subticks, marks 5, 15, 25 and so on qualify.
			if (highlight3thTick && level > 1 && i % (subscaleTickCount) == (int) (subscaleTickCount / 2)) {
				maxSize *= 3;
			}
			int res = collectGroupedTicks(gr, axisLine, projector, tickLayout, tickOffset,
			    level, i, tickY, maxSize, paintTicks);
			// The label of a mark that lies wholly past the right end is already added before this
			// break stops the scan.
			if (res > 0) {
				tickNo++;
			}
			else if (res < 0) {
				break;
			}
		}

		return tickNo;
	}

	/**
	 * Walks the scale levels from coarse to fine and gathers every level's labels into one array.
	 * Non-countable axes stop at the first level whose average spacing, width / (marks + 1), is at
	 * most minTickSpacing. Example: width 400 and 39 marks give 10, so a spacing limit of 10 stops
	 * the walk. As a side effect this sets finestVisibleScale and pushes the subtick count into
	 * analog scales, even when prepare calls it.
	 */
	private AxisLabel[] collectTickLabels(AbstractGraphics gr, LinearLabelLayouter labelLayouter,
	    Projector projector, Rectangle2D labelsRect, boolean paintTicks) {
		
		List<AbstractAxisLabel> labels = new ArrayList<AbstractAxisLabel>(50);
		int level = 1;
		int prevTickLen = 0;
		
		int minTickSpacing = tickSettings.getMinTickSpacing();
		int subscaleTickCount = tickSettings.getSubscaleTickCount();
		
		// create common font settings
		Font labelFont = getFont(AxisTextPaintTags.LABEL);
		// The key font is used for levels flagged isFinestScale until some level yields more than
		// 11 ticks.
		Font keyFont = getFont(AxisTextPaintTags.KEY_LABEL);
		
		boolean isMultiLevelLlayout = labelLayouter instanceof MultiLevelLabelLayouter;
		boolean isCountableAxis = mapper instanceof CountableAxisMapper;

		double startX = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).x;
		double endX = ((Point2D) projector.project(tempPoint.set(1, 1), tempPoint)).x;
		boolean isFinestScale = true;

		AxisScale currLevel = mapper.getScale();
		boolean isFinerLevel = false;
		while (currLevel != null) {
			// Analog scales need the configured subtick count before their marks are read.
			if (currLevel instanceof AnalogAxisScale) {
				((AnalogAxisScale) currLevel).setSubscaleTickCount(subscaleTickCount);
			}

			double width = endX - startX;
			double minTick = width / (currLevel.getMarkCount() + 1);

			if (!isCountableAxis && minTick <= minTickSpacing) {
				break;
			}
			else {
				// A level counts as finer when it has more than 11 marks above the previous tick
				// count; once set, the flag stays on here.
				isFinerLevel = (prevTickLen != 0 && currLevel.getMarkCount() > prevTickLen + 11) || isFinerLevel;
			}

			// Once false, this flag stays false. It stays true only while a subscale exists, that
			// subscale either has no marks or labels its first mark, and its average spacing is
			// above minTickSpacing.
			if (isFinestScale) {
				isFinestScale = currLevel.getSubScale() == null
				    || currLevel.getSubScale().getMarkCount() > 0
				    && currLevel.getSubScale().getLabelAt(0, getChart().getLocale()) == null
				    || (width / (currLevel.getSubScale().getMarkCount() + 1)) <= minTickSpacing ? false : true;
			}

			int labelsBefore = labels.size();
			int res = collectScaleTickLabels(gr, currLevel, keyFont, labelFont, projector, level,
			    paintTicks, labelsRect, isFinestScale, isFinerLevel, labels);

			if (res > 11) {
				keyFont = labelFont;
			}

			// Without a multi-level layouter, the walk ends after the first level deeper than
			// getMaxLevel, whose labels are still kept.
			if (level > labelLayouter.getMaxLevel() && !isMultiLevelLlayout) {
				break;
			}

			else if (prevTickLen > 0 && res > 0 && prevTickLen > res) {
				// This level produced fewer ticks than the one above it, so the labels it added
				// are dropped and the walk ends without marking this scale as finestVisibleScale.
				int newIndex = labelsBefore;
				if (newIndex > labels.size()) {
					newIndex = labels.size();
				}
				labels = labels.subList(0, newIndex);
				break;
			}
			else {
				finestVisibleScale = currLevel;
			}

			// The next level is flagged finer only when this level produced more ticks than the
			// one before, and, for the first level, more than one.
			isFinerLevel = res > prevTickLen && (prevTickLen == 0 ? res > 1 : true);
			currLevel = currLevel.getSubScale();
			++level;
			prevTickLen = res;
		}

		return labels.toArray(new AxisLabel[labels.size()]);
	}

	/**
	 * Draws ticks that reach across the label rows a multi-level layouter has already placed, so
	 * it must run after layout. It uses the same spacing cutoff as label collection but has no
	 * exception for countable axes. It paints all pooled ticks at the end.
	 */
	private void drawMultiLevelTicks(AbstractGraphics gr, MultiLevelLabelLayouter labelLayouter,
	    Projector projector, Rectangle2D labelsRect) {

		resetTickShapes();

		double minTickSpacing = tickSettings.getMinTickSpacing();
		double tickOffset = tickSettings.getTickOffset();
		double labelOffset = labelSettings.getLabelOffset();

		boolean tickOverLabel = tickSettings.isTickOverLabel();
		TickLayout tickLayout = tickSettings.getTickLayout();
		double tickY = axisAlign == Alignment.BOTTOM ? labelsRect.y : labelsRect.y + labelsRect.height - 1.0d;

		double startX = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).x;
		double endX = ((Point2D) projector.project(tempPoint.set(1, 1), tempPoint)).x;

		AxisScale axisLine = mapper.getScale();
		Locale locale = getChart().getLocale();

		int level = 1;
		while (axisLine != null) {
			int nxtTick = axisLine.getMarkCount();
			double width = endX - startX;
			double minTick = width / (nxtTick + 1);

			if (minTick <= minTickSpacing) {
				break;
			}

			int startLabelPos = labelLayouter.getTopPos(level);
			int endLabelPos = labelLayouter.getBottomPos(level);

			for (int i = 0; i < nxtTick; i++) {
				if (axisLine.getLabelAt(i, locale) == null) {
					continue;
				}

				// -1 from the layouter means this level has no row position, so its marks get no
				// tick.
				if (startLabelPos == -1 || endLabelPos == -1) {
					continue;
				}

				double[] ticks = axisLine.mapMarkTicks(i);
				if (ticks.length == 0) {
					ticks = new double[] { 0.0 };
				}
				int j = 0;
				boolean skipTick = true;
				for (int nxtTick1 = ticks.length; j < nxtTick1; j++) {
					tempPoint.x = ticks[j];
					projector.project(tempPoint, tempPoint);
					double px = tempPoint.x;

					if (px > endX) {
						continue;
					}
					skipTick = false;

					if (px < startX) {
						continue;
					}

					double tickSize = 0.0;
					if (axisAlign == Alignment.BOTTOM) {
						// Tick length runs from the labels edge to the far or near side of this
						// level's row. Example: BOTTOM, labelsRect.y 200, row from 215 to 230,
						// tickOffset 2 and labelOffset 3 give 215 - 200 - 5 = 10, or 25 when ticks
						// go over labels.
						tickSize = tickOverLabel ? endLabelPos - labelsRect.y : startLabelPos - labelsRect.y;
					}
					else {
						tickSize = tickY - (tickOverLabel ? startLabelPos : endLabelPos);
					}

					tickSize = tickSize - tickOffset - labelOffset;
					if (tickSize < 0) {
						tickSize = 0;
					}
					addTick(gr, tickLayout, tickOffset, Math.floor(tickSize), px, tickY);
				}

				// When every tick of a mark lies past the right end, the rest of this level is
				// skipped.
				if (skipTick) {
					break;
				}
			}
			axisLine = axisLine.getSubScale();
			++level;
		}
		ShapePainter.paintOutlines(gr, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);
	}

	/**
	 * An inline title shares its space with the labels, so only the part taller than labels plus
	 * label offset adds height. Example: a title of 30 over labels of 20 with offset 4 adds 6. If
	 * labels plus offset is negative, the full title height is used.
	 */
	private double getTitleExtraHeight(AbstractGraphics gr, AxisTitle atitle) {
		TitleSettings tsettings = atitle.getTitleSettings();
		double titleHeight = getTitleHeight(gr, atitle);
		if (tsettings.getPosition() == TitlePosition.INLINE) {
			if (totalLabelHeigth + labelSettings.getLabelOffset() >= 0) {
				titleHeight = Math.max(0, titleHeight - totalLabelHeigth - labelSettings.getLabelOffset());
			}
			else {
				titleHeight = Math.max(0, titleHeight);
			}
		}

		return titleHeight;
	}

	/**
	 * Gives twice the title offset plus the height of the text bounds or of the image. An empty
	 * text title gives 0, offsets included. In image mode a missing formula image gives only the
	 * offsets. The method also sets the font and rendering hints on gr and configures the shared
	 * title painter.
	 */
	private int getTitleHeight(AbstractGraphics gr, AxisTitle atitle) {
		String title = atitle.getTitle();

		TitleSettings tsettings = atitle.getTitleSettings();
		RotatedLabelPainter titlePainter = tsettings.getTextPaintMode().getPainter();
		int resultH = 2 * (tsettings.getOffset());

		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
			if (title == null || title.length() == 0) {
				return 0;
			}

			Graphics2DFallback.strategy.setHints(gr, paintStyle.getRenderingHints());
			titlePainter.setText(title);
			titlePainter.setHorizontalAlignment(tsettings.getHorizontalAlignment());
			titlePainter.setVerticalAlignment(tsettings.getVerticalAlignment());
			titlePainter.setRotationAngle(tsettings.getRotationAngle());
			Point2D rotationPoint = titlePainter.getRotationPoint();
			if (rotationPoint == null) {
				rotationPoint = new Point2D();
			}
			// With the rotation point at the origin, only the size of the bounds matters here.
			titlePainter.setRotationPoint(rotationPoint.set(0, 0));
			gr.setFont(getFont(AxisTextPaintTags.TITLE));

			Rectangle2D titleRect = titlePainter.getPreferredBounds(gr.getFontMetrics(getFont(AxisTextPaintTags.TITLE)));
			resultH += titleRect.height;
		}
		else {
			Image img = null;
			if (getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
				img = getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
				if (img == null) {
					return resultH;
				}
			}
			else {
				if (title == null) {
					return 0;
				}
				img = FormulaPainter.getImage(title, tsettings.getRotationAngle(), paintStyle.getForeground(AxisPaintTags.TITLE),
				    getFont(AxisTextPaintTags.TITLE).getSize());
				if (img == null) {
					return resultH;
				}
			}
			resultH += img.getHeight(null);
		}

		return resultH;
	}

	/**
	 * Fills in the alignments that were not set: inline titles go right, others centre, and the
	 * vertical alignment is centre. The settings are changed in place, so later measuring and
	 * drawing see these values.
	 */
	private void prepareTitle(AbstractGraphics gr, AxisTitle atitle) {
		TitleSettings tsettings = atitle.getTitleSettings();
		// Do some layouting with title placement if values not set
		if (tsettings.getHorizontalAlignment() == null) {
			tsettings.setHorizontalAlignment(tsettings.getPosition() == TitlePosition.INLINE ? Alignment.RIGHT : Alignment.CENTER);
		}

		if (tsettings.getVerticalAlignment() == null) {
			tsettings.setVerticalAlignment(Alignment.CENTER);
		}
	}

	private void resetTickShapes() {
		usedTickShapes = 0;
	}

	/**
	 * A top-aligned axis draws its line along the bottom edge of its bounds; otherwise the line
	 * sits at the mapped value coordinate. In both cases it spans the projected x of 0 to 1. The
	 * bounds are then recorded in the chart's object map under the axis tag.
	 */
	@Override
	protected void drawAxis(AbstractGraphics gr) {
		Rectangle2D bounds = getBounds();

		Projector projector = getProjector();
		tempPoint.set(0, 0);
		double x1 = ((Point2D) projector.project(tempPoint, tempPoint)).x;
		tempPoint.set(1, 1);
		double x2 = ((Point2D) projector.project(tempPoint, tempPoint)).x;
		double axisY = getMappedValueCoord();

		if (axisAlign == Alignment.TOP) {
			tempLineShape.setLine(x1, bounds.height + axisY - 1, x2, axisY + bounds.height - 1);
		}

		else {
			tempLineShape.setLine(x1, axisY, x2, axisY);
		}

		ShapePainter.paintOutline(gr, AxisPaintTags.AXIS, tempLineShape, style);

		getChart().container().getChartObjectsMap().mapChartObject(this, AxisPaintTags.AXIS, bounds);
	}

	/**
	 * Limits the layouter to the axis's x range. A multi-level layouter also gets the axis
	 * orientation and alignment, and its spanning ticks are drawn after layout because they read
	 * its row positions.
	 */
	@Override
	protected void drawLabels(AbstractGraphics gr, LinearLabelLayouter labelLayouter) {

		if (visibleLabels == null) {
			return;
		}

		Rectangle2D labelsRect = getBounds();

		if (labelLayouter != null) {
			labelLayouter.setVisibleRange(labelsRect.x, labelsRect.x + labelsRect.width);

			if (labelLayouter instanceof MultiLevelLabelLayouter) {
				MultiLevelLabelLayouter mlLayouter = (MultiLevelLabelLayouter) labelLayouter;

				mlLayouter.setAxisParams(axisOrientation, axisAlign);
				mlLayouter.layout(visibleLabels);
				drawMultiLevelTicks(gr, mlLayouter, getProjector(), labelsRect);
			}
			else {
				labelLayouter.layout(visibleLabels);
			}
		}

		drawLabels(gr, visibleLabels);
	}

	/**
	 * The pool is rewound before collecting, so ticks from the previous paint are not drawn again.
	 * All collected ticks are then painted in one call.
	 */
	@Override
	protected void drawTicksLabels(AbstractGraphics gr, LinearLabelLayouter labelLayouter) {
		Projector2D projector = getProjector();
		Rectangle2D labelsRect = getBounds();
		resetTickShapes();
		visibleLabels = collectTickLabels(gr, labelLayouter, projector, labelsRect, true);

		ShapePainter.paintOutlines(gr, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);
	}

	/**
	 * Places the title rectangle beyond the ticks (inline) or beyond the whole label band (other
	 * positions), across the projected x range of the axis. Example: BOTTOM, mappedValueCoord 300,
	 * labels 20, label offset 4, an outside tick of 5 and a title offset of 3 give a non-inline y
	 * of 300 + 29 + 3 = 332.
	 */
	@Override
	protected void drawTitle(AbstractGraphics gr, LinearLabelLayouter labelLayouter, AxisTitle atitle) {
		String title = atitle.getTitle();
		if (title == null || title.length() == 0) {
			return;
		}

		atitle.setParent(this);

		TitleSettings tsettings = atitle.getTitleSettings();
		RotatedLabelPainter titlePainter = tsettings.getTextPaintMode().getPainter();

		titlePainter.setText(title);
		titlePainter.setHorizontalAlignment(tsettings.getHorizontalAlignment());
		titlePainter.setVerticalAlignment(tsettings.getVerticalAlignment());
		titlePainter.setRotationAngle(tsettings.getRotationAngle());
		Point2D rotationPoint = titlePainter.getRotationPoint();
		if (rotationPoint == null) {
			rotationPoint = new Point2D();
		}
		titlePainter.setRotationPoint(rotationPoint.set(0, 0));

		double titleHeight = getTitleHeight(gr, atitle);
		int offs = tsettings.getOffset();
		double labelsHeight = (totalLabelHeigth + labelSettings.getLabelOffset());
		double labelsY = 0;

		if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
			labelsHeight += getTickLength();
		}

		// A negative label band leaves labelsY at 0, so the title is not pulled back over the
		// axis.
		if (labelsHeight >= 0) {
			labelsY = labelsHeight;
		}

		Rectangle2D labelsRect = getBounds();
		labelsRect.height = titleHeight - offs;

		Font titleFont = atitle.getFont(AxisTextPaintTags.TITLE);
		gr.setFont(titleFont);
		gr.setColor(atitle.textStyle.getColor(AxisTextPaintTags.TITLE));

		double tickLen = 0;
		if (tsettings.getPosition() == TitlePosition.INLINE) {
			if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
				tickLen = getTickLength();
			}

			if (axisAlign != Alignment.TOP) {
				labelsRect.y = mappedValueCoord + tickLen + offs;
			}
			else {
				labelsRect.y = mappedValueCoord - tickLen + getHeight() - titleHeight - 1;
			}
		}
		else {
			if (axisAlign != Alignment.TOP) {
				labelsRect.y = mappedValueCoord + labelsY + offs;
			}
			else {
				labelsRect.y = mappedValueCoord + getHeight() - labelsY - titleHeight - 1;
			}
		}

		Projector projector = getProjector();
		tempPoint.set(0, 0);
		double x1 = ((Point2D) projector.project(tempPoint, tempPoint)).x;
		tempPoint.set(1, 1);
		double x2 = ((Point2D) projector.project(tempPoint, tempPoint)).x;

		ChartObjectsMap chartObjMap = getChart().container().getChartObjectsMap();
		boolean hasChartObjMap = !(chartObjMap instanceof NullChartObjectsMap);

		PaintStyle style0 = (PaintStyle) atitle.getStyle(StyleType.PAINT);
		if (style0.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
			if (title == null) {
				return;
			}

			if ((titlePainter != null)) {
				labelsRect.x = x1;
				labelsRect.width = x2 - x1;

				rotationPoint = titlePainter.getRotationPoint();
				if (rotationPoint == null) {
					rotationPoint = new Point2D();
				}
				titlePainter.setRotationPoint(rotationPoint.set(labelsRect.x, labelsRect.y));

				Rectangle2D bounds = titlePainter.findBounds(gr, labelsRect);
				// LEFT and RIGHT override the x the painter found; any other alignment keeps it.
				if (tsettings.getHorizontalAlignment() == Alignment.LEFT) {
					bounds.x = x1;
				}
				else if (tsettings.getHorizontalAlignment() == Alignment.RIGHT) {
					bounds.x = x2 - bounds.width;
				}

				Area area = ((RotatedLabelPainter) titlePainter).getFullArea(gr.getFontMetrics());
				// The layouter receives the title's area and a vertical range that starts one
				// title height down, presumably so labels can avoid the title.
				labelLayouter.setTitleArea(area);

				labelLayouter.setVisibleRange(labelsRect.y + bounds.height, labelsRect.y + labelsRect.height);
				ShapePainter.paint(gr, AxisTextPaintTags.TITLE, style0.getPaintMode(AxisPaintTags.TITLE), area,
				    atitle.getFullStyle());

				((RotatedLabelPainter) titlePainter).paint(gr, bounds);

				if (hasChartObjMap) {
					chartObjMap.mapChartObject(atitle, AxisPaintTags.TITLE, bounds);
					chartObjMap.mapChartObject(atitle, AxisTextPaintTags.TITLE, bounds);
				}
			}
		}
		else {
			Image img = null;
			if (style0.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
				// A background image fills the whole title rectangle instead of the text.
				ShapePainter.paint(gr, AxisPaintTags.TITLE, style0.getPaintMode(AxisPaintTags.TITLE), labelsRect, atitle.getFullStyle());
				if (hasChartObjMap) {
					chartObjMap.mapChartObject(atitle, AxisPaintTags.TITLE, labelsRect);
				}
			}
			else {
				if (title == null) {
					return;
				}
			
				img = FormulaPainter.getImage(title, tsettings.getRotationAngle(), paintStyle.getForeground(AxisPaintTags.TITLE),
				    titleFont.getSize());
				if (img != null) {
					Rectangle2D bounds = new Rectangle2D(labelsRect);
					bounds.width = img.getWidth(null);
					if (tsettings.getHorizontalAlignment() == Alignment.LEFT) {
						bounds.x = x1;
					}
					else if (tsettings.getHorizontalAlignment() == Alignment.RIGHT) {
						bounds.x = x2 - bounds.width;
					}
					else {
						// Formula images are centred unless aligned left or right.
						bounds.x = bounds.x + ((labelsRect.width / 2.0) - (bounds.width / 2.0));
					}

					labelLayouter.setTitleArea(new Area(bounds));
					labelLayouter.setVisibleRange(labelsRect.y + bounds.height, labelsRect.y + labelsRect.height);

					gr.drawImage(img, bounds.x, bounds.y, null);
					if (hasChartObjMap) {
						chartObjMap.mapChartObject(atitle, AxisPaintTags.TITLE, bounds);
						chartObjMap.mapChartObject(atitle, AxisTextPaintTags.TITLE, bounds);
					}
				}
				else {
					System.err.println("You don't have JMathTeX library to paint formulas.");
				}
			}
		}
	}

	/**
	 * Projects (0, 1) and (1, 0) through the chart projector and spans the rectangle between them,
	 * with its height extended by this axis's preferred height.
	 */
	@Override
	protected Rectangle2D getActiveArea() {
		Projector projector = getChart().projector();
		tempPoint.set(0, 1);
		projector.project(tempPoint, tempPoint);
		double x0 = tempPoint.x;
		double y0 = tempPoint.y;
		tempPoint.set(1, 0);
		projector.project(tempPoint, tempPoint);
		double x1 = tempPoint.x;
		double y1 = tempPoint.y;
		return new Rectangle2D(x0, y0, x1 - x0, y1 - y0 + getHeight());
	}

	public double getHeight() {
		return (double) preferredHeight;
	}

	/**
	 * Uses rightInset for three of the Insets arguments and 0 for the third.
	 */
	@Override
	public Insets getPreferredInsets() {
		return new Insets((int) rightInset, (int) rightInset, 0, (int) rightInset);
	}

	public Axis2DX getStackAxis2DX() {
		return stackBaseAxis;
	}

	/**
	 * Largest height over all titles, or 0 when there are none.
	 */
	public int getTitleHeight(AbstractGraphics gr) {
		List<AxisTitle> titles = getTitles();
		int i = 0, resultHeight = 0, size = titles.size();
		for (; i < size; ++i) {
			resultHeight = Math.max(resultHeight, getTitleHeight(gr, titles.get(i)));
		}

		return resultHeight;
	}

	@Override
	public AbstractAxisLabel[] getVisibleLabels() {
		return visibleLabels;
	}

	/**
	 * Only horizontal axes of this chart with zooming enabled are returned; without a chart the
	 * result is an empty array.
	 */
	@Override
	protected Axis2D[] getZoomableAxes() {
		ArrayList<Axis2D> zoomable = new ArrayList<Axis2D>();
		if (getChart() == null) {
		    return new Axis2D[0];
		}
		Axis2D[] axes = ((Chart2D) getChart()).getXAxes();
		for (Axis2D axis : axes) {
		    if (axis instanceof Axis2DX && axis.isZoomingEnabled()) {
		        zoomable.add(axis);
		    }
		}
		return zoomable.toArray(new Axis2D[zoomable.size()]);
	}

	/**
	 * Measures against the whole chart bounds with a fresh projector. The layouter is cloned so
	 * that this pass leaves the configured one unchanged, and labels are collected without
	 * painting ticks. Example: labels 18 high, label offset 3 and an outside tick of 5 give 18 + 6
	 * + 5 = 29, before any title height is added.
	 */
	@Override
	public void prepare(AbstractGraphics g) {
		if (getChart() == null) {
			return;
		}
		Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());

		Rectangle2D bounds = getChart().getBounds();
		SimpleProjector2D projector = new SimpleProjector2D();
		projector.setProjectionArea(bounds);

		Color labelPaint = textStyle.getColor(AxisTextPaintTags.LABEL);
		if (labelPaint != null) {
			LinearLabelLayouter cloned = (LinearLabelLayouter) labelSettings.getLabelLayouter().clone();
			if (cloned != null) {
				cloned.setVisibleRange(bounds.x, bounds.x + bounds.width);

				if (cloned instanceof MultiLevelLabelLayouter) {
					MultiLevelLabelLayouter mlLayouter = (MultiLevelLabelLayouter) cloned;

					mlLayouter.setAxisParams(axisOrientation, axisAlign);
					mlLayouter.prepare(collectTickLabels(g, cloned, projector, bounds, false));

					// A multi-level layouter reports the full band and the largest single level
					// separately; a single-level layouter uses one value for both.
					totalLabelHeigth = mlLayouter.getPreferredHeight();
					maxLabelHeigth = mlLayouter.getMaxLevelLabelSize();
				}
				else {
					cloned.prepare(collectTickLabels(g, cloned, projector, bounds, false));
					maxLabelHeigth = cloned.getPreferredHeight();
					totalLabelHeigth = maxLabelHeigth;
				}

				rightInset = cloned.getPreferredWidth() * 0.5;
				rightInset = Math.ceil(rightInset);
			}
			else {
				totalLabelHeigth = 0;
				maxLabelHeigth = 0;
				rightInset = 0;
			}

			// The label offset is counted on both sides of the labels, and a negative total is
			// raised to 0.
			preferredHeight = totalLabelHeigth + labelSettings.getLabelOffset() * 2;
			if (preferredHeight < 0) {
				preferredHeight = 0;
			}

			if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
				preferredHeight += getTickLength();
			}
		}
		else {
			// With no label colour, only outside ticks take up height.
			preferredHeight = tickSettings.getTickLayout() == TickLayout.OUTSIDE ? getTickLength() : 0;
		}

		List<AxisTitle> titles = getTitles();
		int i = 0, size = titles.size();

		for (; i < size; ++i) {
			// Default alignments must be set before the titles are measured below.
			prepareTitle(g, titles.get(i));
		}

		double extraTitleHeight = 0;
		i = 0;
		for (; i < size; ++i) {
			extraTitleHeight = Math.max(extraTitleHeight, getTitleExtraHeight(g, titles.get(i)));
		}

		// The tallest title extra is added once, not summed over all titles.
		preferredHeight += extraTitleHeight;
	}

	public void setStackAxis2DX(Axis2DX stackBase) {
		stackBaseAxis = stackBase;
	}
}
