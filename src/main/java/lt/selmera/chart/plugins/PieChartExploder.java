/*
 * Lets the user pull a pie slice out, or push it back, by dragging it with Ctrl and the first
 * mouse button held. A press on a slice records its hot-spot entity, its index and the press
 * point. Each drag event turns the movement since the previous event into a signed distance and
 * adds it to the slice's PIE_EXPLODE metadata, clamped to 0..0.4. It then repaints and fires an
 * "EXPLODE" action. Release clears the press point, which stops the drag. Slices of both PieSeries
 * and Pie3DSeries parents are handled, and activate must be called to register the mouse
 * listeners.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.PieStrategy;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class PieChartExploder extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener,
        MouseMotionListener {

    private static final long serialVersionUID = 2096289419282352093L;
    /**
     * Screen point of the last press or drag event; null means no drag is in progress.
     */
    private Point2D mouseClick = null;
    /**
     * Index of the slice grabbed by the last accepted press.
     */
    private int index = 0;
    private ChartEntity entity;
    private ActionListener actionListener;

    @Override
    public void activate() {
        getChart().getContainer().addMouseListener(this);
        getChart().getContainer().addMouseMotionListener(this);
    }

    /**
     * Null is ignored; listeners are chained through the multicaster.
     */
    public synchronized void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    @Override
    public void deactivate() {
        getChart().getContainer().removeMouseListener(this);
        getChart().getContainer().removeMouseMotionListener(this);
    }

    /**
     * Notifies all registered listeners that have registered interest for
     * notification on this event type.
     */
    protected void fireActionPerformed(String command) {
        if (actionListener != null) {
            ActionEvent e = new ActionEvent(this, 1001,
                    command);
            actionListener.actionPerformed(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Drags count only after an accepted press, on an indexed entity whose index matches the
        // recorded one.
        if (mouseClick != null && entity instanceof IndexedChartElementEntity && index == ((IndexedChartElementEntity) entity).getIndex()) {
            ChartEntity parent = entity.getParentEntity();

            AbstractChartSeries series = null;
            Point2D centerPt = null;
            PieStrategy strategy = null;

            if (parent instanceof PieSeries) {
                series = (PieSeries) parent;
                centerPt = ((PieSeries) series).getCenterPoint();
                strategy = ((PieSeries) series).getStrategy();
            } else if (parent instanceof Pie3DSeries) {
                series = (Pie3DSeries) parent;
                centerPt = ((Pie3DSeries) series).getCenterPoint();
                strategy = ((Pie3DSeries) series).getStrategy();
            }

            if (series != null) {
                Point p = e.getPoint();
                Point2D nClickPt = new Point2D(p.x, p.y);

                Rectangle2D area = series.getProjector().getProjectionAreaReference();
                Point2D projectedCenterPt = new Point2D();
                series.getProjector().project(centerPt, projectedCenterPt);
                // Screen point the strategy gives for the slice; it is projected in place, so the
                // center and this point share screen space.
                Point2D midPoint = strategy.getSliceHalfPoint(index, 0.05);
                series.getProjector().project(midPoint, midPoint);

                // we need to figure out if we got displacement away from
                // segment center or to it

                double value1 = StrictMath.atan2((mouseClick.x - nClickPt.getX()), (mouseClick.y - nClickPt.getY()));
                // value1 is the angle of the reverse drag vector, and value2 that of the vector
                // from the slice point to the center. Both calls take x before y, so the two
                // angles compare consistently. The cosine of their difference is positive when the
                // drag points away from the center, which grows the explode value, and negative
                // when it points toward the center.
                double value2 = StrictMath.atan2((projectedCenterPt.x - midPoint.x), (projectedCenterPt.y - midPoint.y));

                // Movement is measured in fractions of the projection area: a 20 px horizontal
                // drag in a 400 px wide area gives 0.05.
                double dx = ((nClickPt.x - mouseClick.x) / area.width);
                double dy = ((nClickPt.y - mouseClick.y) / area.height);
                double explode = Math.sqrt(StrictMath.pow(dx, 2) + StrictMath.pow(dy, 2));
                explode = explode * Math.signum(StrictMath.cos(value1 - value2));

                // add explode value, if was set previously
                Object prevVal = SeriesHelper.getMetaData(
                        series.getMetaDataModel(), series.getDataModel(),
                        DataColumnType.PIE_EXPLODE,
                        ((IndexedChartElementEntity) entity).getIndex());
                // Adding the stored value makes each event change the offset by its own increment.
                if (prevVal != null) {
                    explode += (Double) prevVal;
                }

                // keep the explode value within [0, 0.4]
                if (explode < 0) {
                    // The sum is clamped, so a stored 0.38 plus 0.05 becomes 0.4, and a negative
                    // total becomes 0.
                    explode = 0;
                }
                explode = (explode > 0.4) ? 0.4 : explode;

                SeriesHelper.setMetaData( 
                        series.getMetaDataModel(),
                        series.getDataModel(),
                        DataColumnType.PIE_EXPLODE,
                        ((IndexedChartElementEntity) entity).getIndex(),
                        Double.valueOf(explode));

                if (getChart() != null) {
                    getChart().repaint();
                }
                fireActionPerformed("EXPLODE");

                // Moving the reference point means the next event measures only its own new
                // movement.
                mouseClick.x = nClickPt.x;
                mouseClick.y = nClickPt.y;
            }
        }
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

    @Override
    public void mousePressed(MouseEvent e) {
        int modify = e.getModifiersEx();

        // 0x480: first mouse button and Ctrl held down together
        if ((modify & 0x480) == 0x480) {
            HotSpotMap hotSpots = ((AbstractChart<?, ?>) getChart()).getContainer().getHotSpotMap();
            Point p = e.getPoint();
            Point2D pt = new Point2D(p.x, p.y);
            // Only an indexed entity starts a drag; pressing elsewhere leaves mouseClick as it
            // was.
            entity = hotSpots.findEntityAt(pt);
            if (entity instanceof IndexedChartElementEntity) {
                index = ((IndexedChartElementEntity) entity).getIndex();
                mouseClick = pt;
                e.consume();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Every release clears the drag and consumes the event, even one the plugin did not start.
        mouseClick = null;
        e.consume();
    }

    public void paint(AbstractGraphics g2D) {
    }

    public synchronized void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }
}
