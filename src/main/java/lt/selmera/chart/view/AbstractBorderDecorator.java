/*
 * Wraps a single view and keeps margins of top, left, right and bottom pixels around it. The
 * constructor adds the wrapped view as a child, so it joins the composite's listeners and style
 * tree. Bounds given to the decorator reach the wrapped view shrunk by the margins, preferred size
 * grows the wrapped view's size by them, and expandability is taken from the wrapped view.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractBorderDecorator<E extends AbstractPaintTags> extends CompositeView<E> implements ExpandableDecoration {

    private static final long serialVersionUID = -2979499247262637190L;

    protected int top;

    protected int left;

    protected int right;

    protected int bottom;

    protected View view;

    public AbstractBorderDecorator(View view) {
        this.view = view;
        addView(view);
    }

    /**
     * Lays out first so the wrapped view's bounds reflect the current margins; for example, a
     * 100x50 view with every margin 5 yields 110x60.
     */
    public Dimension getPreferredSize(AbstractGraphics graphics) {
        layout(graphics);
        final Dimension dim = view.getPreferredSize(graphics);
        dim.height += top + bottom;
        dim.width += right + left;
        return dim;
    }

    public boolean isHorizontallyExpandable() {
        if (view instanceof ExpandableDecoration)
            return ((ExpandableDecoration) view).isHorizontallyExpandable();
        else
            return false;
    }

    public boolean isVerticallyExpandable() {
        if (view instanceof ExpandableDecoration)
            return ((ExpandableDecoration) view).isVerticallyExpandable();
        else
            return false;
    }

    protected void layout(AbstractGraphics graphics) {
        Rectangle2D r = getBounds();
        r.x += left;
        r.y += top;
        r.width -= (left + right);
        r.height -= (top + bottom);
        view.setBounds(r);
    }

    /**
     * The wrapped view gets the inset area, while the decorator itself keeps the full bounds.
     */
    public void setBounds(Rectangle2D bounds) {
        double x = bounds.x + left;
        double y = bounds.y + top;
        double w = bounds.width - left - right;
        double h = bounds.height - top - bottom;
        view.setBounds(x, y, w, h);
        super.setBounds(bounds);
    }

}
