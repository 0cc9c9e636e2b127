/*
 * Draws the y axis of a 3D chart along the cube edge from (0,0,0) to (0,1,0). drawAxis follows the
 * same steps as the other axes: it projects the edge, creates a tick and an optional label at each
 * scale mark, and places the title. DefaultLabelLayouter3D then arranges the text before hit
 * polygons go to the chart objects map and the AxisLine3D is drawn. With a projector that is not a
 * Projector3D the method returns before drawing anything.
 */
package lt.selmera.chart.chart3D.axis;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Text3D;

public class Axis3DY extends Axis3D {

	private static final long serialVersionUID = -3828452311728936651L;

	public Axis3DY(AxisMapper mapper) {
        super(mapper);
    }

	/**
	 * Labels are built only outside draft mode; the other parts are unaffected.
	 */
	@Override
	public void draw(AbstractGraphics g) {
		drawAxis(g, !getChart().isDraftMode());
	}

	/**
	 * All parts are collected into one AxisLine3D. Layout must come before the hit polygons and
	 * the final g.draw, because both read the label and title positions.
	 */
	@Override
	protected void drawAxis(AbstractGraphics g, boolean drawLabels) {
		String title = getTitle();
		
		ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
		boolean isNullObjectsMap = chartObjectsMap instanceof NullChartObjectsMap;

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		Projector projector = getChart().projector();
		// Returns with nothing drawn when the projector cannot place cube coordinates; hints are
		// already set on g at this point.
		if (!(projector instanceof Projector3D)) {
			return;
		}

        Point3D p0 = new Point3D(0, 0, 0);
        projector.project(p0, p0);
        Point3D p1 = new Point3D(0, +1, 0);
        projector.project(p1, p1);
        Point3D p2 = new Point3D();
        Point3D p3 = new Point3D();
        AxisLine3D axisLine = new AxisLine3D(p0, p1);
        AxisScale scale = mapper.getScale();
        // The tick length scales the perpendicular into diff, which both the tick ends and the hit
        // area use.
        final double tickSize = style.getFlag("tick", "length");
        
        // The flip point from the projected axis ends decides which side of the axis the ticks go
        // to.
        Point3D flip = findFlipPoint(p0, p1);

        Point2D perp = findPerpendicular(p0, p1, flip);
        Point2D diff = new Point2D(perp.x * tickSize, perp.y * tickSize);
        
        Color tickColor = getPaintStyle().getForeground(AxisPaintTags.TICKS);
        Font labelFont = getTextStyle().getFont(AxisTextPaintTags.LABEL);
        Color labelColor = getTextStyle().getColor(AxisTextPaintTags.LABEL);
        
        // Each mark's mapped value d is the cube y coordinate. For example d=0.25 is projected
        // from (0,0.25,0), a quarter of the way up the edge, and p3 extends it by diff on screen.
        for (int i = 0, count = scale.getMarkCount(); i < count; ++i) {
            String text = scale.getLabelAt(i, this.getChart().getLocale());
            double d = scale.mapMark(i);
            p2.set(0, d, 0);

            projector.project(p2, p2);
            
            p3.set(p2.getX() + diff.getX(), p2.getY() + diff.getY(), p2.getZ());
            if (drawLabels) {
                // A new Point3D built from p2 anchors the label at the tick base, since p2 itself
                // changes on the next mark.
                Text3D label = new Text3D(text, new Point3D(p2));
                label.setFont(labelFont);
                label.setColor(labelColor);
                axisLine.getLabels().add(label);
            }
            Line3D tickLine = new Line3D(p2, p3);
            tickLine.setColor(tickColor);
            axisLine.addTickLine(tickLine);
        }
        if (title != null) {
            Text3D t = null;
            // 1f/2 is 0.5, so BELOW and every position other than INLINE put the title at the
            // projected midpoint; INLINE puts it at the top end (0,1,0).
            switch (getTitlePositoin()) {
                case BELOW: {
                	Point3D p = new Point3D(0, 1f / 2, 0);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                }
                case INLINE: {
                	Point3D p = new Point3D(0, 1, 0);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                }
                default: {
                	Point3D p = new Point3D(0, 1f / 2, 0);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                }
            }
            t.setFont(getTextStyle().getFont(AxisTextPaintTags.TITLE));
            t.setColor(getTextStyle().getColor(AxisTextPaintTags.TITLE));
            axisLine.setTitle(t);
        }

        // Layout happens before mapping, so the label and title polygons reflect the positions it
        // gives them.
        DefaultLabelLayouter3D svgToPngLabelLayout = new DefaultLabelLayouter3D();
        svgToPngLabelLayout.layout(axisLine, tickSize, perp, getLabelType(), getTitleType(), getTitlePositoin(), flip);

        Graphics2DFallback.strategy.setStroke(g, getPaintStyle().getStroke());

        g.setColor(getPaintStyle().getForeground(AxisPaintTags.AXIS));

		// The objects map gets polygons only when it is not the null map. The axis polygon runs
		// p0, p1, p1+diff, p0+diff, each shifted by the chart's x and y. For example p0=(50,200),
		// p1=(50,100), diff=(-4,0) with the chart at (0,10) give (50,210), (50,110), (46,110),
		// (46,210).
		if (!isNullObjectsMap) {
            Polygon2D axisRect = new Polygon2D();
            axisRect.addPoint(p0.getX() + getChart().getX(), p0.getY() + getChart().getY());
            axisRect.addPoint(p1.getX() + getChart().getX(), p1.getY() + getChart().getY());
            axisRect.addPoint(p1.getX() + diff.getX() + getChart().getX(), p1.getY() + diff.getY() + getChart().getY());
            axisRect.addPoint(p0.getX() + diff.getX() + getChart().getX(), p0.getY() + diff.getY() + getChart().getY());
            axisRect.close();
            chartObjectsMap.mapChartObject(this, AxisPaintTags.AXIS, axisRect);

            // Labels and the title are mapped with the text polygons computed on g, using the same
            // chart offset.
            List<Text3D> labels = axisLine.getLabels();
            for (int i = 0, labelsSize = labels.size(); i < labelsSize; ++i) {
                Text3D label = labels.get(i);
                chartObjectsMap.mapChartObject(this, AxisPaintTags.LABEL,
                        label.compute2DPolygon(g.getGraphics2D(),
                                getChart().getX(), getChart().getY()));
            }
            if (axisLine.getTitle() != null) {
                chartObjectsMap.mapChartObject(this, AxisPaintTags.TITLE,
                        axisLine.getTitle().compute2DPolygon(g.getGraphics2D(),
                                getChart().getX(), getChart().getY()));
            }
        }

        g.draw(axisLine);
	}

	/**
	 * Empty: the title is created in drawAxis.
	 */
	@Override
	protected void drawTitle(AbstractGraphics g, int i) {
	}

    /**
     * Returns 0, so no margin is requested for this axis.
     */
    @Override
    protected int getPreferedMargin(AbstractGraphics g) {
        return 0;
	}
}
