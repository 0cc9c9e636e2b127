/*
 * Draws the z axis of a 3D chart along the cube edge from (1,0,0) to (1,0,1). drawAxis projects
 * that edge and builds a tick per scale mark, plus a label unless the chart is in draft mode.
 * Unlike the x and y axes, each label sits at the outer end of its tick. After the title is
 * placed, DefaultLabelLayouter3D arranges the text, hit polygons are registered, and the assembled
 * AxisLine3D is drawn in one call. Nothing happens past setting hints unless the projector is a
 * Projector3D.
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

public class Axis3DZ extends Axis3D {

	private static final long serialVersionUID = -5465986863269121404L;

	public Axis3DZ(AxisMapper mapper) {
        super(mapper);
    }

	/**
	 * Draft mode turns off only the labels.
	 */
	@Override
	public void draw(AbstractGraphics g) {
		drawAxis(g, !getChart().isDraftMode());
	}

	/**
	 * Builds one AxisLine3D and draws it last. The layouter must run before the hit polygons are
	 * computed, because those read the laid-out text.
	 */
	@Override
	protected void drawAxis(AbstractGraphics g, boolean drawLabels) {
		String title = getTitle();
		
		ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
		boolean isNullObjectsMap = chartObjectsMap instanceof NullChartObjectsMap;

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		Projector projector = getChart().projector();
		// Returns before drawing when the projector is not 3D.
		if (!(projector instanceof Projector3D)) {
			return;
		}

        Point3D p0 = new Point3D(1, 0, 0);
        projector.project(p0, p0);
        Point3D p1 = new Point3D(1, 0, 1);
        projector.project(p1, p1);
        Point3D p2 = new Point3D();
        Point3D p3 = new Point3D();
        AxisLine3D axisLine = new AxisLine3D(p0, p1);
        AxisScale scale = mapper.getScale();
        // The tick length multiplies perp to give diff, the screen offset used for tick ends,
        // label anchors and the hit area.
        final double tickSize = style.getFlag("tick", "length");

        Point3D flip = findFlipPoint(p0, p1);

        Point2D perp = findPerpendicular(p0, p1, flip);
        Point2D diff = new Point2D(perp.x * tickSize, perp.y * tickSize);
        
        Color tickColor = getPaintStyle().getForeground(AxisPaintTags.TICKS);
        Font labelFont = getTextStyle().getFont(AxisTextPaintTags.LABEL);
        Color labelColor = getTextStyle().getColor(AxisTextPaintTags.LABEL);
        
        // Each mark's mapped value d is the cube z coordinate on the edge x=1, y=0. For example
        // d=0.75 is projected from (1,0,0.75), and p3 is that point shifted by diff with its z
        // kept.
        for (int i = 0, count = scale.getMarkCount(); i < count; ++i) {
            String text = scale.getLabelAt(i, this.getChart().getLocale());
            double d = scale.mapMark(i);
            p2.set(1, 0, d);
            
            projector.project(p2, p2);
            
            p3.set(p2.getX() + diff.getX(), p2.getY() + diff.getY(), p2.getZ());
            if (drawLabels) {
                // The label is anchored at a new Point3D built from p3, the tick's outer end, not
                // from p2. This keeps it clear of the tick and independent of p3, which is
                // overwritten on the next mark.
                Text3D label = new Text3D(text, new Point3D(p3));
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
            // BELOW, and every position other than INLINE, uses the projected midpoint (1,0,0.5);
            // INLINE uses the far end (1,0,1).
            switch (getTitlePositoin()) {
                case BELOW: {
                	Point3D p = new Point3D(1, 0, 1f / 2);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                }
                case INLINE: {
                	Point3D p = new Point3D(1, 0, 1);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                }
                default: {
                	Point3D p = new Point3D(1, 0, 1f / 2);
                    projector.project(p, p);
                    t = new Text3D(title, p);
                    break;
                }
            }
            t.setFont(getTextStyle().getFont(AxisTextPaintTags.TITLE));
            t.setColor(getTextStyle().getColor(AxisTextPaintTags.TITLE));
            axisLine.setTitle(t);
        }

        // Layout comes before mapping, so the polygons below use the final text positions.
        DefaultLabelLayouter3D svgToPngLabelLayout = new DefaultLabelLayouter3D();
        svgToPngLabelLayout.layout(axisLine, tickSize, perp, getLabelType(), getTitleType(), getTitlePositoin(), flip);

        Graphics2DFallback.strategy.setStroke(g, getPaintStyle().getStroke());

        g.setColor(getPaintStyle().getForeground(AxisPaintTags.AXIS));

		// Polygons are computed only for a real objects map. The axis polygon is the tick strip
		// p0, p1, p1+diff, p0+diff, shifted by the chart origin. For example p0=(200,150),
		// p1=(240,120), diff=(3,4) with the chart at (10,10) give (210,160), (250,130), (253,134),
		// (213,164).
		if (!isNullObjectsMap) {
            Polygon2D axisRect = new Polygon2D();
            axisRect.addPoint(p0.getX() + getChart().getX(), p0.getY() + getChart().getY());
            axisRect.addPoint(p1.getX() + getChart().getX(), p1.getY() + getChart().getY());
            axisRect.addPoint(p1.getX() + diff.getX() + getChart().getX(), p1.getY() + diff.getY() + getChart().getY());
            axisRect.addPoint(p0.getX() + diff.getX() + getChart().getX(), p0.getY() + diff.getY() + getChart().getY());
            axisRect.close();
            chartObjectsMap.mapChartObject(this, AxisPaintTags.AXIS, axisRect);

            // Each label and the title are registered with their text polygon on g, shifted by the
            // chart origin.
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
	 * Empty because the title is handled in drawAxis.
	 */
	@Override
	protected void drawTitle(AbstractGraphics g, int i) {
	}

	/**
	 * Returns 0, so no extra margin is requested for this axis.
	 */
	@Override
	protected int getPreferedMargin(AbstractGraphics g) {
        return 0;
	}
}
