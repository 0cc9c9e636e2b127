/*
 * Lets the user drag a triangular marker along one chart axis to pick a value, and reports each
 * new position to registered listeners. A first-button press starts a drag: on the marker itself,
 * or, when onlyFollowDrag is false, anywhere in the marker's band across the axis. Each drag event
 * turns the pointer into an axis value in mousePt, recomputes the screen location, notifies
 * listeners and repaints the axis. Release leaves draft mode. paint seeds the start value on its
 * first call, then places and draws the marker and the optional marker line. activate must run
 * first, because it registers the mouse listeners.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.marker.PolygonMarker;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.listener.DefaultListenerList;

public class MarkerValuePlugin extends AbstractChartPlugin<Chart2D>
        implements
        MouseMotionListener,
        MouseListener {
    private static final long serialVersionUID = -6156104862092423277L;

    /**
     * Optional line whose level follows the marker; the plugin draws it only when the chart does
     * not already contain it.
     */
    private MarkerLine markerLine;
    /**
     * True from an accepted press until release; it gates drag handling and switches the marker to
     * the focus paint style.
     */
    private boolean isShapeMoving;
    /**
     * Screen point of the marker, derived from mousePt; it lies outside the projection area when
     * the value is outside the view range, and paint then draws nothing.
     */
    private Point2D locationPt;
    /**
     * Selected value in axis data units, kept in x for top/bottom axes and in y for left/right
     * axes; null until the first paint or drag, which is how paint detects its first call.
     */
    private Point2D mousePt;
    /**
     * Radians, applied about locationPt when the marker is drawn.
     */
    private double rotationAngle = Math.toRadians(0.0);
    private final DefaultListenerList<ValueChangeListener> listeners = new DefaultListenerList<ValueChangeListener>(
            new ValueChangeListener[0]);

    private Axis2D axis;
    /**
     * Start value in axis units used on the first paint; when null a fresh Point2D is used
     * instead.
     */
    private Point2D initialMousePt;
    /**
     * When true a press must hit the marker bounds; when false a press anywhere in the marker's
     * band across the axis is accepted.
     */
    private boolean onlyFollowDrag;
    private Marker marker;
    public interface ValueChangeListener {
        public void valueChanged(MarkerValuePlugin m, double value);
    }

    /**
     * No preset start value, and dragging only from the marker itself.
     */
    public MarkerValuePlugin(Axis2D axis) {
        this(axis, null, true);
    }

    public MarkerValuePlugin(Axis2D axis, Point2D initialMousePt,
            boolean onlyFollowDrag) {
        this.axis = axis;
        this.initialMousePt = initialMousePt;
        this.onlyFollowDrag = onlyFollowDrag;

        // Default marker is a three-point polygon of size 10; the casts hold only for this freshly
        // built instance, not after setMarker.
        marker = new PolygonMarker();
        ((PolygonMarker) marker).setMarkerSize(10.0);
        ((PolygonMarker) marker).setPointsCount(3);
    }

    /**
     * Maps the value in mousePt linearly across the projection area, e.g. r.x=50, width=400, view
     * range 0..100 and mousePt.x=25 give x=50+400*25/100=150. Returns null if mousePt, axis or
     * marker is missing; for an alignment other than the four sides it returns an unset point.
     */
    private Point2D calculateLocationPoint() {
        if (mousePt != null && axis != null && marker != null) {

            Rectangle2D r = axis.getProjector().getProjectionAreaReference();
            Alignment axisPlacement = axis.getAxisAlignment();

            Rectangle2D ab = axis.getBounds();
            Rectangle2D mb = marker.getBounds();

            Point2D ret = new Point2D();

            if (Alignment.TOP.equals(axisPlacement)) {
                ret.x = r.x
                        + r.width
                        * (mousePt.x - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue())
                        / (axis.getMapper().getViewRange().getMaximum()
                                .doubleValue() - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue());

                // Top axis: the marker sits one marker height above the axis bounds.
                ret.y = ab.y - mb.height;
            } else if (Alignment.BOTTOM.equals(axisPlacement)) {
                ret.x = r.x
                        + r.width
                        * (mousePt.x - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue())
                        / (axis.getMapper().getViewRange().getMaximum()
                                .doubleValue() - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue());

                // Bottom axis: the marker sits one marker height below the top of the axis bounds.
                ret.y = ab.y + mb.height;
            } else if (Alignment.LEFT.equals(axisPlacement)) {
                // Left axis: the marker sits one marker width in from the axis bounds' right edge.
                ret.x = ab.x + ab.width - mb.width;
                // Screen y grows downward, so the fraction is taken up from the bottom edge:
                // r.y=20, height=300 and value 25 of 0..100 give 20+300-75=245.
                ret.y = r.y
                        + r.height
                        - r.height
                        * (mousePt.y - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue())
                        / (axis.getMapper().getViewRange().getMaximum()
                                .doubleValue() - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue());
            } else if (Alignment.RIGHT.equals(axisPlacement)) {
                // Right axis: the marker sits one marker width right of the axis bounds' left
                // edge.
                ret.x = ab.x + mb.width;
                ret.y = r.y
                        + r.height
                        - r.height
                        * (mousePt.y - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue())
                        / (axis.getMapper().getViewRange().getMaximum()
                                .doubleValue() - axis.getMapper().getViewRange()
                                .getMinimum().doubleValue());
            }
            return ret;
        }
        return null;
    }

    /**
     * Inverts a screen point into fractions of the projection area, with y flipped: pr.y=20,
     * height=300 and point.y=245 give (320-245)/300=0.25. When a viewable area exists, the
     * fraction is rescaled into its coordinates.
     */
    private Point2D projectBack(Projector2D p, Point2D point) {
        Point2D ret = new Point2D();
        Rectangle2D pr = p.getProjectionAreaReference();
        Rectangle2D viewable = p.getViewableArea();

        ret.x = (point.x - pr.x) / pr.width;
        ret.y = (pr.y + pr.height - point.y) / pr.height;

        if (viewable != null) {
            ret.x = ret.x * viewable.width + viewable.x;
            ret.y = ret.y * viewable.height + viewable.y;
        }
        return ret;
    }

    private void setChartObjectPositions() {

        locationPt = calculateLocationPoint();

        if (locationPt == null || axis == null) {
            return;
        }

        Projector2D projector = getChart().getProjector();

        // The location comes from the axis projector but is projected back through the chart
        // projector, because the marker and the line are placed on the chart.
        Point2D ret = projectBack(projector, locationPt);

        // Clamped to 0..1 so the marker and the line stop at the chart edge; only this local copy
        // is clamped, and locationPt stays as computed.
        if (ret.x < 0) {
            ret.x = 0.0;
        }
        if (ret.x > 1) {
            ret.x = 1.0;
        }

        if (ret.y < 0) {
            ret.y = 0.0;
        }
        if (ret.y > 1) {
            ret.y = 1.0;
        }

        if (marker != null) {
            marker.setLocation(projector, ret);
        }
        if (markerLine != null) {

            // The line level comes from the coordinate along the axis, mapped back through the
            // axis mapper.
            if (Alignment.BOTTOM.equals(axis.getAxisAlignment())
                    || Alignment.TOP.equals(axis.getAxisAlignment())) {
                markerLine.setLevel(axis.getMapper().mapBack(ret.x));
            } else {
                markerLine.setLevel(axis.getMapper().mapBack(ret.y));
            }
        }
    }

    @Override
    public void activate() {
        getChart().getContainer().addMouseMotionListener(this);
        getChart().getContainer().addMouseListener(this);

        // Attaches the line only when it has no chart yet, so a line owned by another chart keeps
        // its owner.
        if (markerLine != null && markerLine.getChart() == null) {
            markerLine.setChart(getChart());
        }
    }

    public void addListener(ValueChangeListener l) {
        listeners.addListener(l);
    }

    @Override
    public void deactivate() {
        getChart().getContainer().removeMouseMotionListener(this);
        getChart().getContainer().removeMouseListener(this);
    }

    protected void fireMarkerPositionChanged(double position) {
        ValueChangeListener[] ll = listeners.getListeners();
        for (ValueChangeListener l : ll) {
            l.valueChanged(this, position);
        }
    }

    public Marker getMarker() {
        return marker;
    }

    public MarkerLine getMarkerLine() {
        return markerLine;
    }

    public double getRotationAngle() {
        return rotationAngle;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (isShapeMoving && axis != null) {
            Point ptAWT = e.getPoint();
            Point2D pt2D = new Point2D(ptAWT.x, ptAWT.y);

            Projector2D p = axis.getProjector();
            // The axis projector yields the pointer as a fraction of its area.
            mousePt = p.projectBack(pt2D);

            if (Alignment.BOTTOM.equals(axis.getAxisAlignment())
                    || Alignment.TOP.equals(axis.getAxisAlignment())) {
                // Clamping pins the value to the range ends when the pointer passes the axis ends;
                // then, for view range 0..100, a fraction of 0.3 becomes 30.
                if (mousePt.x < 0) {
                    mousePt.x = 0.0;
                } else if (mousePt.x > 1) {
                    mousePt.x = 1.0;
                }
                mousePt.x = axis.getMapper().getViewRange().getMinimum()
                        .doubleValue()
                        + mousePt.x
                        * (axis.getMapper().getViewRange().getMaximum()
                                .doubleValue() - axis.getMapper()
                                .getViewRange().getMinimum().doubleValue());
            } else if (Alignment.LEFT.equals(axis.getAxisAlignment())
                    || Alignment.RIGHT.equals(axis.getAxisAlignment())) {
                if (mousePt.y < 0) {
                    mousePt.y = 0.0;
                } else if (mousePt.y > 1) {
                    mousePt.y = 1.0;
                }

                mousePt.y = axis.getMapper().getViewRange().getMinimum()
                        .doubleValue()
                        + mousePt.y
                        * (axis.getMapper().getViewRange().getMaximum()
                                .doubleValue() - axis.getMapper()
                                .getViewRange().getMinimum().doubleValue());
            }

            // Listeners get the new location projected back through the chart projector, not the
            // axis value held in mousePt.
            locationPt = calculateLocationPoint();
            Point2D ret = projectBack(getChart().getProjector(), locationPt);
            if (Alignment.BOTTOM.equals(axis.getAxisAlignment())
                    || Alignment.TOP.equals(axis.getAxisAlignment())) {
                fireMarkerPositionChanged(ret.x);
            } else if (Alignment.LEFT.equals(axis.getAxisAlignment())
                    || Alignment.RIGHT.equals(axis.getAxisAlignment())) {
                fireMarkerPositionChanged(ret.y);
            }
            // Only the axis repaints while dragging; the whole container repaints on release.
            axis.repaint();

            e.consume();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {

        boolean afterModip = false;
        // 0x400: first mouse button held down
        if ((e.getModifiersEx() & 0x400) == 0x400) {
            if (onlyFollowDrag) {
                Rectangle2D r = marker.getBounds();
                Point point = e.getPoint();
                Point2D p = new Point2D(point.x, point.y);
                afterModip = r.contains(p);
            } else {
                // The press only has to fall in the strip the marker covers across the axis: for a
                // horizontal axis y is tested against the marker's vertical extent, and for a
                // vertical axis x against its horizontal extent.
                Rectangle2D mb = marker.getBounds();
                Point currentPoint = e.getPoint();
                Point2D currentPoint2D = new Point2D(currentPoint.x, currentPoint.y);

                Alignment axisPlacement = axis.getAxisAlignment();
                if (Alignment.TOP.equals(axisPlacement) || Alignment.BOTTOM.equals(axisPlacement)) {
                    if (mb.getY() <= currentPoint2D.y && mb.getY() + mb.getHeight() > currentPoint2D.y) {
                        afterModip = true;
                    }
                } else {
                    if (mb.getX() <= currentPoint2D.x && mb.getX() + mb.getWidth() > currentPoint2D.x) {
                        afterModip = true;
                    }
                }
            }
        }

        // Draft mode is on for the drag, and calling mouseDragged at once makes the marker jump to
        // the press point.
        if (afterModip) {
            getChart().setDraftMode(true);
            isShapeMoving = true;
            mouseDragged(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Only a press that started a drag leaves draft mode and repaints the container;
        // isShapeMoving is cleared in every case.
        if (mousePt != null && isShapeMoving) {
            getChart().setDraftMode(false);
            getChart().getContainer().repaint(null);
            e.consume();
        }
        isShapeMoving = false;
    }

    public void paint(AbstractGraphics g2d) {
        if (axis != null) {
            if (mousePt == null) {
                // First paint: seeds the value, positions the objects and reports the start
                // position to listeners once.
                mousePt = initialMousePt == null ? new Point2D()
                        : initialMousePt;
                setChartObjectPositions();
                Point2D ret = projectBack(getChart().getProjector(), locationPt);
                if (Alignment.BOTTOM.equals(axis.getAxisAlignment())
                        || Alignment.TOP.equals(axis.getAxisAlignment())) {
                    fireMarkerPositionChanged(ret.x);
                } else if (Alignment.LEFT.equals(axis.getAxisAlignment())
                        || Alignment.RIGHT.equals(axis.getAxisAlignment())) {
                    fireMarkerPositionChanged(ret.y);
                }
            } else {
                setChartObjectPositions();
            }

            if (locationPt != null) {
                Point2D ret = projectBack(getChart().getProjector(), locationPt);
                // A value outside the view range leaves the marker and the line undrawn.
                if ((Alignment.BOTTOM.equals(axis.getAxisAlignment()) || Alignment.TOP
                        .equals(axis.getAxisAlignment()))
                        && (ret.x < 0 || ret.x > 1)) {
                    return;
                }
                if ((Alignment.LEFT.equals(axis.getAxisAlignment()) || Alignment.RIGHT
                        .equals(axis.getAxisAlignment())) && (ret.y < 0 || ret.y > 1)) {
                    return;
                }

                if (marker != null) {
                    // Rotates about the marker location and restores the saved transform, so later
                    // drawing is unaffected.
                    AffineTransform oldAFT = g2d.getTransform();
                    g2d.transform(AffineTransform.getRotateInstance(rotationAngle,
                            locationPt.x, locationPt.y));
                    if (isShapeMoving) {
                        marker.draw(g2d, SeriesPaintTags.FOCUS);
                    } else {
                        marker.draw(g2d, SeriesPaintTags.DEFAULT);
                    }
                    g2d.setTransform(oldAFT);
                }

                if (markerLine != null) {
                    // Skipped when the chart draws the line itself, so it is not drawn twice.
                    if (!getChart().getContainingObjects().contains(markerLine)) {
                        markerLine.draw(g2d);
                    }
                }
            }
        }
    }

    public void removeListener(ValueChangeListener l) {
        listeners.removeListener(l);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setMarkerLine(MarkerLine markerLine) {
        this.markerLine = markerLine;
    }

    public void setRotationAngle(double rotationAngle) {
        this.rotationAngle = rotationAngle;
    }
}
