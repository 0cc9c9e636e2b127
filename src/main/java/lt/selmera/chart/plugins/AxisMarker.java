package lt.selmera.chart.plugins;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.AxisLabelPaint;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Axes markers that are applied whenever user presses mouse button.
 * 
 */
public class AxisMarker extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener, MouseMotionListener {

    private static final long serialVersionUID = 4795757831370445101L;

    /**
     * A non-null value means the markers are shown. paint() draws only while it is set, and
     * mouseReleased clears it.
     */
    private Point mousePosition = null;
    private Locale locale = null;

    private Axis2D axisX;
    private Axis2D axisY;
    private Color markerColor;
    private Color labelColor;
    private int size;
    private AxisLabelPaint xAxisLabelPainterMode;
    private AxisLabelPaint yAxisLabelPainterMode;
    private int numbersPrecision;

    /**
     * Constructs axis marker plugin with default parameters:
     * <ul>
     * <li>markerColor - black</li>
     * <li>labelColor - blue</li>
     * <li>size - 5</li>
     * <li>X axis label mode - {@link AxisLabelPaint#HORIZONTAL_TEXT}</li>
     * <li>Y axis label mode - {@link AxisLabelPaint#VERTICAL_TEXT}</li>
     * <li>numbersPrecision - 2</li>
     * </ul>
     * 
     * @param axisX
     *            applied to
     * @param axisY
     *            applied to
     */
    public AxisMarker(Axis2D axisX, Axis2D axisY) {
        this(axisX, axisY, Color.black, Color.blue, 5, AxisLabelPaint.HORIZONTAL_TEXT, AxisLabelPaint.VERTICAL_TEXT, 2);
    }

    /**
     * Constructs axis marker plugin.
     * 
     * @param axisX
     *            applied to
     * @param axisY
     *            applied to
     * @param markerColor
     * @param labelColor
     * @param size
     *            marker size in pixels
     * @param xAxisLabelPainterMode
     * @param yAxisLabelPainterMode
     * @param numbersPrecision
     */
    public AxisMarker(Axis2D axisX, Axis2D axisY, Color markerColor, Color labelColor, int size, AxisLabelPaint xAxisLabelPainterMode, AxisLabelPaint yAxisLabelPainterMode, int numbersPrecision) {
        this.axisX = axisX;
        this.axisY = axisY;
        this.markerColor = markerColor;
        this.labelColor = labelColor;
        this.size = size;
        this.xAxisLabelPainterMode = xAxisLabelPainterMode;
        this.yAxisLabelPainterMode = yAxisLabelPainterMode;
        this.numbersPrecision = numbersPrecision;
    }

    /**
     * Draws a filled triangle on the X axis under the mouse, with its label below it. The tip sits
     * on the top edge of the axis bounds and the base lies size pixels lower. Example with size 5,
     * x 100 and y 200: the points are (100,200), (95,205) and (105,205).
     */
    private void drawXMarker(AbstractGraphics g, Point2D mouse, Point2D coords) {
        double size = this.size;
        double x = mouse.x;
        double y = this.axisX.getBounds().y;
        double[] xPoints = { x, x - size, x + size };
        double[] yPoints = { y, y + size, y + size };

        g.setColor(this.markerColor);
        Polygon2D p = new Polygon2D(xPoints, yPoints, 3);
        p.close();
        g.fill(p);

        Object labelValue = this.axisX.getMapper().mapBack(coords.x);
        String label = null;
        // The locale is taken from the chart on the first draw and kept, so later changes to the
        // chart locale have no effect. setLocale overrides it at any time.
        if (this.locale == null) {
            this.locale = this.getChart().getLocale();
        }

        if (labelValue instanceof Number) {
            // Numbers are rounded with round() first, so the label shows at most numbersPrecision
            // decimals.
            label = ((DecimalFormat) NumberFormat.getNumberInstance(this.locale)).format(round(((Number) labelValue).doubleValue()));
        } else if (labelValue instanceof Date) {
            // Dates use a short date and a medium time in the cached locale. Any other value type
            // falls back to toString().
            label = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, this.locale).format((Date) labelValue);
        } else {
            label = labelValue.toString();
        }

        FontMetrics fm = g.getFontMetrics();
        g.setColor(this.labelColor);

        if (this.xAxisLabelPainterMode == AxisLabelPaint.HORIZONTAL_TEXT) {
            TextPainter tp = new TextPainter(label);
            Dimension d = tp.getMinimumSize(fm);
            // The label is centred on the mouse x and starts just below the triangle base.
            tp.paint(g, new Rectangle2D(x - d.getWidth() / 2, y + this.size, d.width, d.height));
        } else { // vertical text
            Rotated90TextPainter tp = new Rotated90TextPainter(label);
            Dimension d = tp.getMinimumSize(fm);
            // Rotated text gets 3 extra pixels of gap below the base.
            tp.paint(g, new Rectangle2D(x - d.getWidth() / 2, y + this.size + 3, d.width, d.height));
        }
    }

    /**
     * Mirrors drawXMarker for the Y axis. The tip sits on the right edge of the axis bounds and
     * points right, and the base lies size pixels to the left. The label is placed left of the
     * base and centred on the mouse y.
     */
    private void drawYMarker(AbstractGraphics g, Point2D mouse, Point2D coords) {
        double size = this.size;
        Rectangle2D rect = this.axisY.getBounds();
        double x = rect.x + rect.width;
        double y = mouse.y;
        double[] xPoints = { x, x - size, x - size };
        double[] yPoints = { y, y - size, y + size };

        g.setColor(this.markerColor);
        Polygon2D p = new Polygon2D(xPoints, yPoints, 3);
        p.close();
        g.fill(p);

        Object labelValue = this.axisY.getMapper().mapBack(coords.y);
        String label = null;
        if (this.locale == null) {
            this.locale = this.getChart().getLocale();
        }
        if (labelValue instanceof Number) {
            label = ((DecimalFormat) NumberFormat.getNumberInstance(this.locale)).format(round(((Number) labelValue).doubleValue()));
        } else if (labelValue instanceof Date) {
            label = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, this.locale).format((Date) labelValue);
        } else {
            label = labelValue.toString();
        }

        FontMetrics fm = g.getFontMetrics();
        g.setColor(this.labelColor);

        if (this.yAxisLabelPainterMode == AxisLabelPaint.HORIZONTAL_TEXT) {
            TextPainter tp = new TextPainter(label);
            Dimension d = tp.getMinimumSize(fm);
            tp.paint(g, new Rectangle2D(x - this.size - d.width, y - d.getHeight() / 2, d.width, d.height));
        } else { // vertical text
            Rotated90TextPainter tp = new Rotated90TextPainter(label);
            Dimension d = tp.getMinimumSize(fm);
            // Rotated text gets 3 extra pixels of gap left of the base.
            tp.paint(g, new Rectangle2D(x - this.size - d.width - 3, y - d.getHeight() / 2, d.width, d.height));
        }
    }

    /**
     * Rounds to numbersPrecision decimal places before formatting. Example with precision 2:
     * 3.14159 becomes 314.159, rounds to 314, divides back to 3.14. Precision 0 returns the
     * nearest whole number.
     */
    private double round(double value) {
        if (this.numbersPrecision == 0) {
            return Math.round(value);
        }

        // The intermediate rounded value is kept as a long before the division.
        return Math.round(value * StrictMath.pow(10, this.numbersPrecision)) / StrictMath.pow(10, this.numbersPrecision);
    }

    /**
     * @see lt.selmera.chart.plugins.Plugin#activate()
     */
    @Override
    public void activate() {
        // Registers for both press/release and drag events. deactivate() must remove both.
        this.getChart().getContainer().addMouseListener(this);
        this.getChart().getContainer().addMouseMotionListener(this);
    }

    /**
     * @see lt.selmera.chart.plugins.Plugin#deactivate()
     */
    @Override
    public void deactivate() {
        this.getChart().getContainer().removeMouseListener(this);
        this.getChart().getContainer().removeMouseMotionListener(this);
    }

    /**
     * Draw markers for the mouse position.
     * 
     * @param g
     * @param mouse
     *            Mouse position in pixels.
     * 
     */
    public void drawMarkers(AbstractGraphics g, Point2D mouse) {
        Projector2D p = (Projector2D) this.getChart().projector();
        // Both markers read their values from the same back-projected point, so the X and Y labels
        // describe one data position.
        Point2D coords = p.projectBack(mouse);
        this.drawXMarker(g, mouse, coords);
        this.drawYMarker(g, mouse, coords);
    }

    /**
     * Get label color;
     * 
     * @return current color.
     */
    public Color getLabelColor() {
        return this.labelColor;
    }

    /**
     * Get locale.
     * 
     * @return locale
     */
    public Locale getLocale() {
        // Returns null until the first draw or a setLocale call.
        return this.locale;
    }

    /**
     * Get marker color.
     * 
     * @return current color
     */
    public Color getMarkerColor() {
        return this.markerColor;
    }

    /**
     * Get marker size.
     * 
     * @return marker size in pixels
     */
    public int getMarkerSize() {
        return this.size;
    }

    /**
     * Get number precision.
     * 
     * @return precision
     */
    public int getNumberPrecision() {
        return this.numbersPrecision;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Moves the markers while they are shown and the mouse stays inside the
     * projection area; always consumes the event.
     * 
     * @see lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        Point p = e.getPoint();
        // Drags outside the projection area leave the markers at their last position. Drags while
        // the markers are hidden do nothing.
        if (this.mousePosition != null && this.getChart().projector().getProjectionAreaReference().contains(new Point2D(p.x, p.y))) {
            this.mousePosition = e.getPoint();
            this.getChart().repaint();
        }
        e.consume();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Shows the markers when the press carries the 0x1000 modifier mask and
     * lies inside the projection area.
     * 
     * @see lt.selmera.chart.android.stubs.java.awt.event.MouseListener#mousePressed(MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {
        Point p = e.getPoint();

        // Already consumed presses are ignored. The 0x1000 mask must be fully present in the
        // extended modifiers.
        if (!e.isConsumed() && (e.getModifiersEx() & 0x1000) == 0x1000 && this.getChart().projector().getProjectionAreaReference().contains(new Point2D(p.x, p.y))) {
            this.mousePosition = e.getPoint();
            if (this.getChart() != null) {
                this.getChart().repaint();
            }
            // Consuming the press stops later listeners from also acting on it.
            e.consume();
        }
    }

    /**
     * Hides the markers and consumes the mouse event if markers were shown.
     * @see lt.selmera.chart.android.stubs.java.awt.event.MouseListener#mouseReleased(MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (this.mousePosition != null) {
            this.mousePosition = null;
            // Repaints through the container component rather than the chart.
            this.getChart().getContainer().getComponent().repaint();
            e.consume();
        }
    }

    /**
     * @see lt.selmera.chart.plugins.Plugin#paint(lt.selmera.chart.engine.AbstractGraphics)
     */
    @Override
    public void paint(AbstractGraphics g) {
        if (this.mousePosition != null) {
            this.drawMarkers(g, new Point2D(this.mousePosition.x, this.mousePosition.y));
        }
    }

    /**
     * Set label color.
     * 
     * @param labelColor
     */
    public void setLabelColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * Set locale.
     * 
     * @param locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Set marker color.
     * 
     * @param markerColor
     */
    public void setMarkerColor(Color markerColor) {
        this.markerColor = markerColor;
    }

    /**
     * Set marker size in pixels.
     * 
     * @param size
     */
    public void setMarkerSize(int size) {
        this.size = size;
    }

    /**
     * Set number precision.
     * 
     * @param numbersPrecision
     */
    public void setNumberPrecision(int numbersPrecision) {
        this.numbersPrecision = numbersPrecision;
    }

}
