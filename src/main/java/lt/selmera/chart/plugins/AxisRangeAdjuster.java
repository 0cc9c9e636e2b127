/*
 * Draws three handles along one axis of a 2D chart (a minimum grip, a maximum grip and a bar
 * between them) and lets the user drag them to change that axis mapper's view range. The view
 * range is held in normalized units from 0 to 1, and every change is copied to any related axes.
 * Each paint calls validate() to place the handles in screen pixels from the projected view range,
 * then draws them. A mouse press picks an Operation and stores fromPoint, drags turn pixel
 * movement into normalized steps, and a release clears both.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundRectangle2D;

public class AxisRangeAdjuster extends AbstractChartPlugin<Chart2D>
		implements MouseListener, MouseMotionListener {

	/**
	 * Names the handle being dragged; the operation field holds null while no drag is in progress.
	 */
	protected enum Operation {
		MIN, SHIFT, MAX
	}

	/**
	 * Rectangle with one rounded side, used to draw the min and max range
	 * handles.
	 */
	private class SideRoundedRectangle extends Area {

		private static final long serialVersionUID = -7897004750841283769L;

		/**
		 * Arc sizes are in the same pixel units as the width and height, and the shape is built at
		 * the given origin.
		 */
		public SideRoundedRectangle(int x, int y, int w, int h, int arcw,
				int arch, Alignment rounded_side) {
			// The union of a plain rectangle with the round rectangle squares off the corners the
			// rectangle covers: LEFT squares the left end, RIGHT the right end, TOP the bottom end
			// and BOTTOM the top end. Any other alignment leaves all four corners rounded.
			Area to_round;
			if (rounded_side == Alignment.LEFT) {
				to_round = new Area(new Rectangle2D(x, y, w - arcw, h));
				add(to_round);
			} else if (rounded_side == Alignment.RIGHT) {
				to_round = new Area(new Rectangle2D(x + arcw, y, w - arcw, h));
				add(to_round);
			} else if (rounded_side == Alignment.TOP) {
				to_round = new Area(new Rectangle2D(x, y + arch, w, h - arch));
				add(to_round);
			} else if (rounded_side == Alignment.BOTTOM) {
				to_round = new Area(new Rectangle2D(x, y, w, h - arch));
				add(to_round);
			}
			add(new Area(new RoundRectangle2D(x, y, w, h, arcw, arch)));
		}
	}

	private static final long serialVersionUID = 1908741321969994646L;

	/**
	 * Handle outlines are cached in local coordinates at the origin and are shifted to their
	 * bounds when drawn, so they are rebuilt only after invalidateShape().
	 */
	private Primitive maxShape;

	private Primitive minShape;

	private Point2D tempPoint;

	/**
	 * Lazily created scratch point shared by validate() and the mouse handlers, and overwritten on
	 * each use. Any value that must outlive one call has to be copied out of it.
	 */
	private Point2D getTempPoint() {
		if (this.tempPoint == null) {
			this.tempPoint = new Point2D();
		}
		return tempPoint;
	}

	/**
	 * Range handle width in pixels.
	 */
	protected double width = 15;

	/**
	 * Range handle height in pixels.
	 */
	protected double height = 4;

	/**
	 * Min range handle background color.
	 */
	protected Color minRangeBackgroundColor = Color.WHITE;

	/**
	 * Min range handle foreground color.
	 */
	protected Color minRangeForegroundColor = Color.BLACK;

	/**
	 * Min handle active background color.
	 */
	protected Color minRangeSelectedColor = Color.GRAY;

	/**
	 * Shift range handle background color.
	 */
	protected Color shiftRangeBackgroundColor = Color.LIGHT_GRAY;

	/**
	 * Shift range handle foreground color.
	 */
	protected Color shiftRangeForegroundColor = Color.GRAY;

	/**
	 * Shift range handle active background color.
	 */
	protected Color shiftRangeSelectedColor = Color.GRAY;

	/**
	 * Max range handle background color.
	 */
	protected Color maxRangeBackgroundColor = Color.WHITE;

	/**
	 * Max range handle foreground color.
	 */
	protected Color maxRangeForegroundColor = Color.BLACK;

	/**
	 * Max range active background color.
	 */
	protected Color maxRangeSelectedColor = Color.GRAY;

	/**
	 * Range handle composite (rule 3, fully opaque).
	 */
	private Composite rangeComposite = AlphaComposite.getInstance(3, 1f);

	/**
	 * Current operation on min,max or shift range. Set in mousePressed() if
	 * needed.
	 */
	protected Operation operation = null;

	/**
	 * Current user pressed point. Set mousePressed().
	 */
	private Point2D fromPoint = null;

	/**
	 * Bounding rectangle of min range.
	 */
	protected Rectangle2D minRangeBounds = new Rectangle2D();

	/**
	 * Bounding rectangle of shift range.
	 */
	protected Rectangle2D shiftRangeBounds = new Rectangle2D();

	/**
	 * Bounding rectangle of max range.
	 */
	protected Rectangle2D maxRangeBounds = new Rectangle2D();

	/**
	 * Handle corner radius, as a fraction of the handle width.
	 */
	private double rectangleRoundPercent = 0.5;

	/**
	 * Axis to manipulate if mouse pointer on range handles.
	 */
	protected final Axis2D axis;

	/**
	 * User axis orientation.
	 */
	protected final Orientation axisOrientation;

	/**
	 * Related axis to subject axis. This axis must be synchronized with subject
	 * axis.
	 */
	protected final Axis2D[] relatedAxis;

	/**
	 * With no related axes, relatedAxis stays null and every loop over it is skipped.
	 */
	public AxisRangeAdjuster(final Axis2D axis) {
		this(axis, null);
	}

	public AxisRangeAdjuster(final Axis2D axis, Axis2D[] axes) {
		super();
		this.axis = axis;
		// Only Axis2DX counts as horizontal, so any other axis type, and a null axis, is laid out
		// vertically.
		this.axisOrientation = axis instanceof Axis2DX ? Orientation.HORIZONTAL
				: Orientation.VERTICAL;
		this.relatedAxis = axes;
	}

	/**
	 * Requires the plugin to be attached to a chart already, because getChart() is dereferenced
	 * here.
	 */
	@Override
	public void activate() {
		ViewContainer container = getChart().getContainer();
		container.addMouseListener(this);
		container.addMouseMotionListener(this);
	}

	@Override
	public void deactivate() {
		ViewContainer container = getChart().getContainer();
		container.removeMouseListener(this);
		container.removeMouseMotionListener(this);
	}

	/**
	 * Nothing is drawn unless at least one colour applies. The selected colour counts only while a
	 * MAX drag is active.
	 */
	protected void drawMaxRangeHandle(AbstractGraphics g) {
		if (this.maxRangeBackgroundColor != null
				|| this.maxRangeForegroundColor != null
				|| (this.maxRangeSelectedColor != null && this.operation == Operation.MAX)) {
			// Horizontal max grips sit at the right end, so their left end is squared and their
			// right end keeps its rounding. Vertical max grips use TOP, which keeps the top end
			// rounded.
			if (this.maxShape == null) {
				final Alignment align = (this.axisOrientation == Orientation.HORIZONTAL) ? Alignment.LEFT
						: Alignment.TOP;

				this.maxShape = new SideRoundedRectangle(0, 0,
						(int) this.maxRangeBounds.width,
						(int) this.maxRangeBounds.height, (int) (this.width * this.rectangleRoundPercent),
						(int) (this.width * this.rectangleRoundPercent), align);
			}
			double tx = this.maxRangeBounds.x;
			double ty = this.maxRangeBounds.y;
			// The cached shape lives at the origin, so the graphics are moved to the handle bounds
			// and moved back afterwards. Skipping the reverse translate would shift everything
			// painted later.
			g.translate(tx, ty);

			// During a MAX drag the selected colour replaces the background fill, and a null
			// selected colour leaves the grip unfilled.
			if (this.operation == Operation.MAX) {
				if (this.maxRangeSelectedColor != null) {
					g.setColor(this.maxRangeSelectedColor);
					g.fill(this.maxShape);
				}
			} else if (this.maxRangeBackgroundColor != null) {
				g.setColor(this.maxRangeBackgroundColor);
				g.fill(this.maxShape);
			}
			if (this.maxRangeForegroundColor != null) {
				g.setColor(this.maxRangeForegroundColor);
				g.draw(this.maxShape);
			}
			g.translate(-tx, -ty);
		}
	}

	/**
	 * Mirrors drawMaxRangeHandle. RIGHT and BOTTOM keep the outer end of the min grip rounded and
	 * square the end that meets the shift bar.
	 */
	protected void drawMinRangeHandle(AbstractGraphics g) {
		if (this.minRangeBackgroundColor != null
				|| this.minRangeForegroundColor != null
				|| (this.minRangeSelectedColor != null && this.operation == Operation.MIN)) {
			if (this.minShape == null) {
				Alignment align = (this.axisOrientation == Orientation.HORIZONTAL) ? Alignment.RIGHT
						: Alignment.BOTTOM;
				this.minShape = new SideRoundedRectangle(0, 0,
						(int) this.minRangeBounds.width,
						(int) this.minRangeBounds.height, (int) (this.width * this.rectangleRoundPercent),
						(int) (this.width * this.rectangleRoundPercent), align);
			}
			double tx = this.minRangeBounds.x;
			double ty = this.minRangeBounds.y;
			g.translate(tx, ty);

			if (this.operation == Operation.MIN) {
				if (this.minRangeSelectedColor != null) {
					g.setColor(this.minRangeSelectedColor);
					g.fill(this.minShape);
				}
			} else {
				if (this.minRangeBackgroundColor != null) {
					g.setColor(this.minRangeBackgroundColor);
					g.fill(this.minShape);
				}
			}
			if (this.minRangeForegroundColor != null) {
				g.setColor(this.minRangeForegroundColor);
				g.draw(this.minShape);
			}
			g.translate(-tx, -ty);
		}
	}

	/**
	 * The bar is filled and outlined straight from its bounds, so no cached shape or translation
	 * is needed.
	 */
	protected void drawShiftRange(AbstractGraphics g) {
		if (this.shiftRangeBackgroundColor != null
				|| this.shiftRangeForegroundColor != null
				|| (this.shiftRangeSelectedColor != null && this.operation == Operation.SHIFT)) {

			if (this.operation == Operation.SHIFT) {
				if (this.shiftRangeSelectedColor != null) {
					g.setColor(this.shiftRangeSelectedColor);
					g.fill(this.shiftRangeBounds);
				}
			} else if (this.shiftRangeBackgroundColor != null) {
				g.setColor(this.shiftRangeBackgroundColor);
				g.fill(this.shiftRangeBounds);
			}

			if (this.shiftRangeForegroundColor != null) {
				g.setColor(this.shiftRangeForegroundColor);
				g.draw(this.shiftRangeBounds);
			}
		}
	}

	public double getHeight() {
		return height;
	}

	public Color getMaxRangeBackgroundColor() {
		return maxRangeBackgroundColor;
	}

	public Color getMaxRangeForegroundColor() {
		return maxRangeForegroundColor;
	}

	public Color getMaxRangeSelectedColor() {
		return maxRangeSelectedColor;
	}

	public Color getMinRangeBackgroundColor() {
		return minRangeBackgroundColor;
	}

	public Color getMinRangeForegroundColor() {
		return minRangeForegroundColor;
	}

	public Color getMinRangeSelectedColor() {
		return minRangeSelectedColor;
	}

	public Composite getRangeComposite() {
		return rangeComposite;
	}

	public Color getShiftRangeBackgroundColor() {
		return shiftRangeBackgroundColor;
	}

	public Color getShiftRangeForegroundColor() {
		return shiftRangeForegroundColor;
	}

	public Color getShiftRangeSelectedColor() {
		return shiftRangeSelectedColor;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * Dropping both cached shapes forces the next draw to rebuild them from the current bounds and
	 * width.
	 */
	protected void invalidateShape() {
		this.minShape = null;
		this.maxShape = null;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Another listener that consumed the click has priority.
		if (event.isConsumed()) {
			return;
		}

		// Double clicking on the middle bar resets the view range to the full span 0 to 1 on this
		// axis and on every related axis.
		if (event.getClickCount() == 2) {
			Point p = event.getPoint();
			Point2D pt = getTempPoint();
			pt.set(p.x, p.y);
			if (shiftRangeBounds.contains(pt)) {
				this.axis.getMapper().getViewRange().setRange(0, 1);
				if (this.relatedAxis != null) {
					for (Axis2D ax : this.relatedAxis) {
						ax.getMapper().getViewRange().setRange(0, 1);
					}
				}
				event.consume();
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		// Drags do nothing unless mousePressed() landed on a handle.
		if (this.operation == null || this.fromPoint == null) {
			return;
		}

		Point2D pt = getTempPoint();
		Projector2D projector = getChart().getProjector();

		//Get projector boundaries in screen coordinates
		pt.set(0, 0);
		// Projecting the normalized corners (0,0) and (1,1) gives the pixel extent of the whole
		// axis, which turns pixel movement into normalized steps.
		projector.project(pt, pt);
		final double sx0 = pt.x;
		final double sy0 = pt.y;

		pt.set(1, 1);
		projector.project(pt, pt);
		final double sx1 = pt.x;
		final double sy1 = pt.y;

		// User moved point in pixel coordinates
		Point user_point = event.getPoint();
		pt.set(user_point.x, user_point.y);

		// Current view range
		AxisMapperRange range = this.axis.getMapper().getViewRange();

		// Current view range minimum
		double min = range.getMinimum().doubleValue();
		// Current view range maximum
		double max = range.getMaximum().doubleValue();

		// For example, with sx0=50, sx1=650 and width 15, a 60 px drag gives screenStep 60/600 =
		// 0.1, and screenStepMin = 45/600 = 0.075. That minimum is the smallest span allowed,
		// enough room for three handle widths.
		double screenStep, screenStepMin;

		if (axisOrientation == Orientation.HORIZONTAL) {
			screenStep = (pt.x - this.fromPoint.x) / (sx1 - sx0);
			screenStepMin = this.width * 3 / (sx1 - sx0);
		} else {
			// Screen y usually grows downward, so sy0 exceeds sy1 and dragging upward gives a
			// positive step. The minimum span divides by sy0 - sy1 to stay positive.
			screenStep = (pt.y - this.fromPoint.y) / (sy1 - sy0);
			screenStepMin = this.width * 3 / (sy0 - sy1);
		}

		// Drag minimum
		if (this.operation == Operation.MIN) {

			// The new minimum may not drop below 0 and must stay at least screenStepMin under max.
			// For example, min=0.2, max=0.5 and a step of 0.3 is cut to 0.5 - 0.2 - 0.075 = 0.225,
			// giving a new minimum of 0.425.
			if (min + screenStep < 0) {
				screenStep = -min;
			}

			if (min + screenStep + screenStepMin > max) {
				screenStep = max - min - screenStepMin;
			}

			// Widening is always allowed, narrowing only while more zoom is available
			if (screenStep != 0 && (screenStep < 0 || range.isMoreZoomAvailable())) {
				// fromPoint moves only when a change is applied, so motion that was refused builds
				// up until it can take effect. It is copied because pt is the shared scratch
				// point.
				range.setRange(min + screenStep, max);
				if (this.relatedAxis != null) {
					for (Axis2D ax : this.relatedAxis) {
						ax.getMapper().getViewRange().setRange(min + screenStep, max);
					}
				}

				//Assign
				this.fromPoint = new Point2D(pt);
			}
		}

		// Drag shift
		else if (this.operation == Operation.SHIFT) {

			// Both ends move by the same step, clipped so the range stays inside 0 to 1 and keeps
			// its width. For example, min=0.8, max=0.95 and a step of 0.1 is cut to 0.05, giving
			// 0.85 to 1.0.
			if (min + screenStep < 0) {
				screenStep = -min;
			}

			if (max + screenStep > 1) {
				screenStep = 1 - max;
			}

			if (screenStep != 0) {
				range.setRange(min + screenStep, max + screenStep);
				if (this.relatedAxis != null) {
					for (Axis2D ax : this.relatedAxis) {
						ax.getMapper().getViewRange().setRange(min + screenStep, max + screenStep);
					}
				}
				//Assign
				this.fromPoint = new Point2D(pt);
			}
		}

		// Drag maximum
		else if (this.operation == Operation.MAX) {

			// The new maximum must stay at least screenStepMin above min and may not pass 1.
			if (max - screenStepMin + screenStep < min) {
				screenStep = min - max + screenStepMin;
			}

			if (max + screenStep > 1) {
				screenStep = 1 - max;
			}

			// Widening is always allowed, narrowing only while more zoom is available
			if (screenStep != 0 && (screenStep > 0 || range.isMoreZoomAvailable())) {
				range.setRange(min, max + screenStep);
				if (this.relatedAxis != null) {
					for (Axis2D ax : this.relatedAxis) {
						ax.getMapper().getViewRange().setRange(min, max + screenStep);
					}
				}

				//Assign
				this.fromPoint = new Point2D(pt);
			}
		}

		// The event is consumed even when clamping leaves nothing to apply, so other listeners
		// never see drags that began on a handle.
		event.consume();
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mouseMoved(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
		// Hit testing uses the bounds computed by the last validate(), so handles react only where
		// they were last painted.
		if (event.isConsumed()) {
			return;
		}

		Point p = event.getPoint();
		Point2D pt = getTempPoint();
		pt.set(p.x, p.y);

		// The min grip is tested first, so where bounds overlap on a very short range, the min
		// grip wins over the max grip and the bar.
		if (this.minRangeBounds.contains(pt)) {
			this.operation = Operation.MIN;
		} else if (this.maxRangeBounds.contains(pt)) {
			this.operation = Operation.MAX;
		} else if (this.shiftRangeBounds.contains(pt)) {
			this.operation = Operation.SHIFT;
		}

		if (this.operation != null) {
			// The press point is copied because the scratch point is reused. The repaint shows the
			// selected colour at once.
			this.fromPoint = new Point2D(pt);
			event.consume();
			Chart2D chart = getChart();
			if (chart != null) {
				chart.repaint();
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		// Runs even for consumed events, so a drag always ends and its highlight is removed on
		// release.
		if (this.operation != null) {
			this.operation = null;
			this.fromPoint = null;
			Chart2D chart = getChart();
			if (chart != null) {
				chart.repaint();
			}
		}
	}

	@Override
	public void paint(AbstractGraphics g) {
		// The handle bounds are recomputed before drawing, so they follow zooms or layout changes
		// made elsewhere.
		validate();

		Composite rules = g.getComposite();
		Color oldColor = g.getColor();

		// The bar is drawn first so the grips lie on top of it. The caller's composite and colour
		// are restored afterwards.
		g.setComposite(this.rangeComposite);
		drawShiftRange(g);
		drawMinRangeHandle(g);
		drawMaxRangeHandle(g);

		g.setComposite(rules);
		g.setColor(oldColor);
	}

	/**
	 * Size and colour setters clear the cached shapes so the next paint rebuilds them.
	 */
	public void setHeight(double height) {
		this.height = height;
		invalidateShape();
	}

	public void setMaxRangeBackgroundColor(Color maxRangeBackgroundColor) {
		this.maxRangeBackgroundColor = maxRangeBackgroundColor;
		invalidateShape();
	}

	public void setMaxRangeForegroundColor(Color maxRangeForegroundColor) {
		this.maxRangeForegroundColor = maxRangeForegroundColor;
		invalidateShape();
	}

	/**
	 * Selected colours are read on every draw and do not touch the shape cache.
	 */
	public void setMaxRangeSelectedColor(Color maxRangeSelectedColor) {
		this.maxRangeSelectedColor = maxRangeSelectedColor;
	}

	public void setMinRangeBackgroundColor(Color minRangeBackgroundColor) {
		this.minRangeBackgroundColor = minRangeBackgroundColor;
		invalidateShape();
	}

	public void setMinRangeForegroundColor(Color minRangeForegroundColor) {
		this.minRangeForegroundColor = minRangeForegroundColor;
		invalidateShape();
	}

	public void setMinRangeSelectedColor(Color minRangeSelectedColor) {
		this.minRangeSelectedColor = minRangeSelectedColor;
	}

	public void setRangeComposite(Composite rangeComposite) {
		this.rangeComposite = rangeComposite;
	}

	public void setShiftRangeBackgroundColor(Color shiftRangeBackgroundColor) {
		this.shiftRangeBackgroundColor = shiftRangeBackgroundColor;
		invalidateShape();
	}

	public void setShiftRangeForegroundColor(Color shiftRangeForegroundColor) {
		this.shiftRangeForegroundColor = shiftRangeForegroundColor;
		invalidateShape();
	}

	public void setShiftRangeSelectedColor(Color shiftRangeSelectedColor) {
		this.shiftRangeSelectedColor = shiftRangeSelectedColor;
	}

	public void setWidth(double width) {
		this.width = width;
		invalidateShape();
	}

	/**
	 * The view range's minimum and maximum are projected to pixels, and the handles are laid out
	 * between them with grips at most width long.
	 */
	protected void validate() {
		if (this.axis != null) {
			Chart2D chart = getChart();
			Projector projector = chart.getProjector();
			AxisMapperRange range;
			Point2D pt;

			if (this.axisOrientation == Orientation.HORIZONTAL) {
				range = this.axis.getMapper().getViewRange();
				pt = getTempPoint();

				//Project value to screen
				pt.set(range.getMinimum().doubleValue(), 0);
				projector.project(pt, pt);
				double min = pt.x;

				//Project value to screen
				pt.set(range.getMaximum().doubleValue(), 1);
				projector.project(pt, pt);
				double max = pt.x;

				double value;
				Alignment axisAlignment = this.axis.getAxisAlignment();
				// Horizontal handles sit in a strip height pixels tall that ends 2 pixels above
				// the top of the axis bounds.
				value = this.axis.getBounds().getY() - this.height - 2;

				double rangeLength = this.width;
				double availableRange = max - min;
				// Grips shrink so three of them fit the span. With min=100, max=400 and width 15,
				// the min grip spans 100 to 115, the bar 115 to 385 and the max grip 385 to 400.
				// With max=130 the span is 30 and each part is 10 long.
				if (availableRange < 3 * rangeLength) {
					rangeLength = availableRange / 3;
				}
				this.minRangeBounds.setFrame(min, value, rangeLength, this.height);
				this.shiftRangeBounds.setFrame(min + rangeLength, value, max - min
						- 2 * rangeLength, this.height);
				// The x expression reduces to max - rangeLength, so the max grip ends exactly at
				// the projected maximum.
				this.maxRangeBounds.setFrame(max + min - min - rangeLength, value,
						rangeLength, this.height);

			} else { // Axis is RIGHT/LEFT Alignment.
				range = this.axis.getMapper().getViewRange();
				pt = getTempPoint();

				//Project value to screen
				pt.set(0, range.getMinimum().doubleValue());
				projector.project(pt, pt);
				double min = pt.y;

				//Project value to screen
				pt.set(1, range.getMaximum().doubleValue());
				projector.project(pt, pt);
				double max = pt.y;

				double value;
				// Vertical handles sit just right of the axis bounds for a LEFT-aligned axis, and
				// 2 pixels inside the bounds otherwise.
				if (this.axis.getAxisAlignment() == Alignment.LEFT) {
					value = this.axis.getBounds().getX()
							+ this.axis.getBounds().getWidth() + 1;
				} else {
					value = this.axis.getBounds().getX() + 2;
				}

				double rangeLength = this.width;
				// Taking min - max as the span means the projected minimum is expected to lie
				// lower on screen (larger y) than the maximum.
				double availableRange = min - max;
				if (availableRange < 3 * rangeLength) {
					rangeLength = availableRange / 3;
				}
				// The y expression reduces to min - rangeLength, so the min grip ends at the
				// projected minimum and the max grip starts at the projected maximum.
				this.minRangeBounds.setFrame(value, min + max - max - rangeLength,
						this.height, rangeLength);
				this.shiftRangeBounds.setFrame(value, max + rangeLength, this.height,
						min - max - 2 * rangeLength);
				this.maxRangeBounds.setFrame(value, max, this.height, rangeLength);
			}
		} else {
			// With no axis, all three bounds collapse to zero-size frames at the origin.
			this.minRangeBounds.setFrame(0, 0, 0, 0);
			this.shiftRangeBounds.setFrame(0, 0, 0, 0);
			this.maxRangeBounds.setFrame(0, 0, 0, 0);
		}
	}
}
