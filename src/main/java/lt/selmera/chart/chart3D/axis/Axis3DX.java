/*
 * Draws the x axis of a 3D chart along the cube edge from (0,0,0) to (1,0,0). drawAxis projects
 * that edge and walks the scale marks to build a tick, plus a label when asked, for each mark. It
 * then adds the title, lets DefaultLabelLayouter3D arrange the text, registers hit polygons and
 * finally draws the assembled AxisLine3D in one call. Nothing is built or drawn unless the chart's
 * projector is a Projector3D.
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

public class Axis3DX extends Axis3D {

	private static final long serialVersionUID = 1598655666983720258L;

	public Axis3DX(AxisMapper mapper) {
        super(mapper);
    }

	/**
	 * In draft mode only the labels are dropped; ticks, title and axis line are still built and
	 * drawn.
	 */
	@Override
	public void draw(AbstractGraphics g) {
		drawAxis(g, !getChart().isDraftMode());
	}

	/**
	 * Everything goes into one AxisLine3D before a single g.draw, in this order: geometry and
	 * text, then layout, then hit polygons, then drawing.
	 */
	@Override
	protected void drawAxis(AbstractGraphics g, boolean drawLabels) {
		String title = getTitle();
		
		ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
		boolean isNullObjectsMap = chartObjectsMap instanceof NullChartObjectsMap;

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		Projector projector = getChart().projector();
		// Returns before any geometry is built when the chart is not projected in 3D, though the
		// rendering hints have already been set on g.
		if (!(projector instanceof Projector3D)) {
			return;
		}

        Point3D p0 = new Point3D(+0, 0, 0);
        projector.project(p0, p0);
        Point3D p1 = new Point3D(+1, 0, 0);
        projector.project(p1, p1);
        Point3D p2 = new Point3D();
        Point3D p3 = new Point3D();
        AxisLine3D axisLine = new AxisLine3D(p0, p1);
        AxisScale scale = mapper.getScale();
        // Style value used as the multiplier on perp; the product diff is the screen offset from
        // each tick's base to its end.
        final double tickSize = style.getFlag("tick", "length");
        
        Point3D flip = findFlipPoint(p0, p1);

        Point2D perp = findPerpendicular(p0, p1, flip);
        Point2D diff = new Point2D(perp.x * tickSize, perp.y * tickSize);

        Color tickColor = getPaintStyle().getForeground(AxisPaintTags.TICKS);
        Font labelFont = getTextStyle().getFont(AxisTextPaintTags.LABEL);
        Color labelColor = getTextStyle().getColor(AxisTextPaintTags.LABEL);
        
        // mapMark gives each mark's position along the edge in cube coordinates. For example d=0.5
        // is projected from (0.5,0,0), the middle of the axis; the tick end p3 is that screen
        // point shifted by diff with its z kept.
        for (int i = 0, count = scale.getMarkCount(); i < count; ++i) {
            String text = scale.getLabelAt(i, this.getChart().getLocale());
            double d = scale.mapMark(i);
            p2.set(d, 0, 0);

            projector.project(p2, p2);
            
            p3.set(p2.getX() + diff.getX(), p2.getY() + diff.getY(), p2.getZ());
            if (drawLabels) {
                // The label is given a new Point3D built from p2, because p2 is reused and
                // overwritten by the next mark.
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
        	Point3D p;
            Text3D t;
            // BELOW, and any position other than INLINE, anchors the title at the projected
            // midpoint (0.5,0,0); INLINE anchors it at the far end (1,0,0).
            switch (getTitlePositoin()) {
                case BELOW:
                	p = new Point3D(0.5, 0, 0);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                case INLINE:
                	p = new Point3D(1, 0, 0);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                default:
                	p = new Point3D(0.5, 0, 0);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
            }
            t.setFont(getTextStyle().getFont(AxisTextPaintTags.TITLE));
            t.setColor(getTextStyle().getColor(AxisTextPaintTags.TITLE));
            axisLine.setTitle(t);
        }

        // Layout runs before the hit polygons are computed, so the polygons use whatever positions
        // it gives the labels and title.
        DefaultLabelLayouter3D svgToPngLabelLayout = new DefaultLabelLayouter3D();
        svgToPngLabelLayout.layout(axisLine, tickSize, perp, getLabelType(), getTitleType(), getTitlePositoin(), flip);

        Graphics2DFallback.strategy.setStroke(g, getPaintStyle().getStroke());

        g.setColor(getPaintStyle().getForeground(AxisPaintTags.AXIS));

		// Hit areas are computed only when a real objects map is present. The axis area is the
		// strip swept by the ticks, shifted by the chart origin. For example p0=(10,100),
		// p1=(110,100), diff=(0,5) with the chart at (20,30) give (30,130), (130,130), (130,135),
		// (30,135).
		if (!isNullObjectsMap) {
            Polygon2D axisRect = new Polygon2D();
            axisRect.addPoint(p0.getX() + getChart().getX(), p0.getY() + getChart().getY());
            axisRect.addPoint(p1.getX() + getChart().getX(), p1.getY() + getChart().getY());
            axisRect.addPoint(p1.getX() + diff.getX() + getChart().getX(), p1.getY() + diff.getY() + getChart().getY());
            axisRect.addPoint(p0.getX() + diff.getX() + getChart().getX(), p0.getY() + diff.getY() + getChart().getY());
            axisRect.close();
            chartObjectsMap.mapChartObject(this, AxisPaintTags.AXIS, axisRect);

            // Each label and the title are mapped with the polygon their text covers on g, offset
            // by the same chart origin.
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
	 * Left empty because drawAxis builds the title itself.
	 */
	@Override
	protected void drawTitle(AbstractGraphics g, int i) {
	}

    /**
     * Returns 0, so this axis asks for no extra margin.
     */
    @Override
    protected int getPreferedMargin(AbstractGraphics g) {
        return 0;
	}
}
