/*
 * Draws a speech-balloon label: a text box with a pointed tail reaching back to the marker's
 * projected location, under a shadow offset down and to the right. setEntity takes the entity's
 * description as the text and finds the enclosing Chart by walking up the parent entities. prepare
 * must run before draw: it measures the text, places tipBounds relative to projectedLocation and
 * the chart's edges, and computes bounds, and draw then reads tipBounds. Empty text is found by
 * comparing the measured width with that of an always-empty painter, and in that case neither
 * method draws anything.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class BaloonLabelMarker extends AbstractTextMarker
{
    private static final long serialVersionUID = -8617112425536118762L;
    /**
     * Vertical gap between the point and the balloon, also used to size the base of the tail.
     */
    private int arrowOffset = 12;
    private Rectangle2D bounds;
    /**
     * Same alignment and margin as painter but always empty text, so its minimum width is the
     * margins alone; an equal width from painter means there is no visible text.
     */
    private AbstractTextPainter emptyPainter;
    /**
     * Pixels the shadow polygon is shifted right and down; bounds grows by the same amount.
     */
    private int shadowOffset = 3;
    protected Rectangle2D tipBounds;
    /**
     * Minimum distance kept between the balloon and the chart's top, left and right edges.
     */
    private int tipAreaMargin = 5;

    public BaloonLabelMarker()
    {
        painter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);
        emptyPainter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);
        emptyPainter.setMargin(10);
        painter.setMargin(10);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        bounds = null;
        emptyPainter = null;
        tipBounds = null;
    }

    public void draw(AbstractGraphics g, SeriesPaintTags tags, Style style)
    {
        if (!isVisible())
            return;

        TextStyle ts = style.getTextStyle();
        
      
        Dimension minimumEmptySize = emptyPainter.getMinimumSize(g.getFontMetrics(ts.getFont()));
        Dimension minimumTextSize = painter.getMinimumSize(g.getFontMetrics(ts.getFont()));
        // Equal widths mean the text adds nothing, so nothing is drawn.
        if (minimumTextSize.width == minimumEmptySize.width)
            return;

        Rectangle2D tb = tipBounds;
        Point2D link = projectedLocation;
        // Seven-point outline: index 0 is the tail tip at the point, and 1 and 6 are where the
        // tail meets the box edge, with the box corners in between.
        double[] x = new double[7];
        double[] y = new double[7];

        // The tail base lies on the side of the point nearer the balloon's centre; with
        // arrowOffset 12 and the point left of centre, the base spans link.x + 6 to link.x + 16.
        if ((link.x < tb.x + tb.width / 2.0))
        {
            x[0] = link.x;
            x[1] = link.x + arrowOffset / 2.0;
            x[2] = tb.x;
            x[3] = tb.x;
            x[4] = tb.x + tb.width - 1.0;
            x[5] = tb.x + tb.width - 1.0;
            x[6] = link.x + (double) arrowOffset * 4.0 / 3.0;
        }
        else
        {
            x[0] = link.x;
            x[1] = link.x - arrowOffset / 2;
            x[2] = tb.x + tb.width - 1.0;
            x[3] = tb.x + tb.width - 1.0;
            x[4] = tb.x;
            x[5] = tb.x;
            x[6] = link.x - (double) arrowOffset * 4.0 / 3.0;
        }

        // A point above the box attaches the tail to the top edge, and the outline runs around
        // through the bottom corners; otherwise the tail uses the bottom edge.
        if ((link.y < tb.y))
        {
            y[0] = link.y;
            y[1] = tb.y;
            y[2] = tb.y;
            y[3] = tb.y + tb.height - 1.0;
            y[4] = tb.y + tb.height - 1.0;
            y[5] = tb.y;
            y[6] = tb.y;
        }
        else
        {
            y[0] = link.y;
            y[1] = tb.y + tb.height - 1.0;
            y[2] = tb.y + tb.height - 1.0;
            y[3] = tb.y;
            y[4] = tb.y;
            y[5] = tb.y + tb.height - 1.0;
            y[6] = tb.y + tb.height - 1.0;
        }

        // A point level with the box overrides both branches above and attaches the tail to the
        // left edge; e.g. tb.y 100, height 20, link.y 105 is in the upper half, so the base runs
        // from y 107 to 113.
        if (link.y >= tb.y && link.y <= tb.y + tb.height - 1.0)
        {
            x[0] = link.x;
            x[1] = tb.x;
            x[2] = tb.x;
            x[3] = tb.x + tb.width - 1.0;
            x[4] = tb.x + tb.width - 1.0;
            x[5] = tb.x;
            x[6] = tb.x;
            y[0] = link.y;
            y[1] = link.y + (double) (link.y < tb.y + tb.height / 2.0 ? 2 : -8);
            y[2] = tb.y;
            y[3] = tb.y;
            y[4] = tb.y + tb.height - 1.0;
            y[5] = tb.y + tb.height - 1.0;
            y[6] = link.y + (double) (link.y < tb.y + tb.height / 2.0 ? 8 : -2);
        }

        // Index 0 is not shifted, so the shadow and the balloon share the same tail tip.
        for (int i = 1; i <= 6; i++)
        {
            x[i] += shadowOffset;
            y[i] += shadowOffset;
        }

        Style s = chart.getStyle();
        Font prevFont = g.getFont();
        // The shadow uses the chart style's "shadow" composite and colour; the composite is
        // cleared again before the balloon itself is painted.
        Graphics2DFallback.strategy.setComposite(g, s.getComposite("shadow"));
        g.setFont(ts.getFont());
        g.setColor(s.getColor("shadow"));
        Polygon2D p = new Polygon2D(x, y, 7);
        p.close();
        g.fill(p);
        // Each of the shadow, fill and outline polygons is registered through mapChartObject.
        mapChartObject(tags, p);

        Graphics2DFallback.strategy.setComposite(g, null);

        // Undoing the shift gives the balloon body at its true position.
        for (int i = 1; i <= 6; i++)
        {
            x[i] -= shadowOffset;
            y[i] -= shadowOffset;
        }

        g.setColor(paintStyle.getBackground());
        p = new Polygon2D(x, y, 7);
        p.close();
        g.fill(p);
        mapChartObject(tags, p);

        g.setColor(paintStyle.getForeground());
        p = new Polygon2D(x, y, 7);
        p.close();
        g.draw(p);
        mapChartObject(tags, p);
        
        g.setColor(ts.getColor());
        // Text is painted inside tipBounds, and the caller's font is restored afterwards.
        painter.paint(g, tipBounds);
        g.setFont(prevFont);
    }

    public Rectangle2D getBounds()
    {
        // Returns a new rectangle built from bounds rather than the field itself.
        return new Rectangle2D(bounds);
    }

    public void prepare(AbstractGraphics g)
    {
        FontMetrics fm = g.getFontMetrics(textStyle.getFont());
        Dimension size = painter.getMinimumSize(fm);
        Dimension emptySize = emptyPainter.getMinimumSize(fm);
        // Zero-size rectangles stand for an empty label.
        if (size.width == emptySize.width)
        {
            bounds = tipBounds = new Rectangle2D(0, 0, 0, 0);
            return;
        }

        // Width is at least 20, and each side gets 2 more; e.g. a measured width of 14 becomes 22.
        size.width = size.width >= 20 ? size.width : 20;
        size.width += 2;
        size.height += 2;

        Rectangle2D tb;
        // By default the box sits above the point: 50 for the point's y, with height 22 and
        // arrowOffset 12, gives a top of 16.
        tb = new Rectangle2D(projectedLocation.x, projectedLocation.y - size.height - arrowOffset, size.width,
                size.height);
        if (tb.y < chart.getY() + tipAreaMargin)
        {
            // Too close to the chart top, so the box flips below the point: its top becomes the
            // point's y plus arrowOffset.
            tb.y += size.height + arrowOffset * 2;
        }

        if (tb.x < chart.getX() + tipAreaMargin)
        {
            tb.x = chart.getX() + tipAreaMargin;
        }

        // This clamp runs after the left one, so a balloon wider than the chart ends up aligned to
        // the right margin.
        if (tb.x + tb.width > chart.getX() + chart.getWidth() - tipAreaMargin)
        {
            tb.x = chart.getX() + chart.getWidth() - tb.width - tipAreaMargin;
        }

        tipBounds = tb;
        // bounds covers both the box and the point, widened by the shadow and by one pixel on each
        // side.
        bounds = new Rectangle2D(tipBounds);
        bounds.add(projectedLocation);
        bounds.width  += shadowOffset + 1;
        bounds.height += shadowOffset + 1;
        bounds.x -= 1;
        bounds.y -= 1;

    }

    public void reset()
    {
        // Empty text makes prepare and draw treat the label as empty.
        painter.setText("");
    }

    public void setEntity(ChartEntity e)
    {
        // A null or empty description leaves the text and chart unchanged.
        String text = e.getDescription() == null ? "" : e.getDescription();
        if (text == null || text.length() == 0)
            return;
        painter.setText(text);

        // The text is already set before this search, so it stays changed even when the exception
        // below is thrown.
        chart = null;
        for (; e != null; e = e.getParentEntity())
        {
            if (e instanceof Chart)
            {
                chart = (Chart) e;
                break;
            }
        }

        if (chart == null)
            throw new IllegalArgumentException("Chart entity does not have a chart parent");

    }

    public void setTextAlignment(Alignment horizontal, Alignment vertical)
    {
        // Both painters are replaced so they keep matching alignment; the text is reset to empty,
        // so setEntity has to supply it again.
        painter = new TextPainter("", horizontal, vertical);
        emptyPainter = new TextPainter("", horizontal, vertical);
        emptyPainter.setMargin(10);
        painter.setMargin(10);
    }
}
