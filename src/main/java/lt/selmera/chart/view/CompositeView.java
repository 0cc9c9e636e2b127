package lt.selmera.chart.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.engine.ViewListener;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * <p>Class CompositeView is responsible for Views composition. It is a special view consisting
 * from Views list. It implements <code>ViewListener</code> to be able to track internal views
 * state changes. If some internal View is invalidated, CompositeView invalidates itself. You
 * have to add/remove Views manually invoking <code>addView(View)</code>, or
 * <code>removeView(View)</code> methods.</p>
 * <p>Composite views render their internal component views onto their own plane. Such view can
 * overlay background views, but is overlapped by views renderw after it.</p>
 */
public abstract class CompositeView<E extends AbstractPaintTags> extends AbstractView<E> implements ViewListener {

    private static final long serialVersionUID = -5127670052850857524L;

    /**
     * List of internal views
     */

    protected ArrayList<View> views;

    /**
     * <p>Constucts new CompositeView with default internal capacity.</p>
     */

    public CompositeView() {
        // Views are kept in insertion order, which is also paint and validate order.
        views = new ArrayList<View>();
    }

    /**
     * <p>Constructs CompositeView with specified internal capacity. Capacity increases
     * automaticlly by adding Views to this CompositeView.</p>
     *
     * @param capacity internal capacity.
     */

    protected CompositeView(int capacity) {
        views = new ArrayList<View>(capacity);
    }

    /**
     * <p>Adds specified view.</p>
     *
     * @param view view to add.
     */

    public void addView(View view) {
        if (view == null) {
            return;
        }

        // The listener makes child invalidation bubble up through viewInvalidated. Null views are
        // ignored.
        views.add(view);
        view.addViewListener(this);
        view.setContainer(getContainer());

        style.addChild(view.getStyle());
    }

    public void dispose() {
        // Always takes the first entry, because removeView shrinks the list. The view is detached
        // before it is disposed.
        while (views.size() > 0) {
            View view = views.get(0);
            removeView(view);
            view.dispose();
        }

        super.dispose();
    }

    public List<View> getContainingObjects() {
        // Returns the live list, not a copy.
        return views;
    }

    /**
     * Retrieves type of graphics engine used by this view
     *
     * @return type of graphics used
     */
    public GraphicsManager.GraphicsType getGraphicsType() {
        // The first Chart2D or Chart3D in list order decides. Without either, the inherited type
        // is used.
        Enumeration<View> enumeration = getViews();
        while (enumeration.hasMoreElements()) {
            View view = enumeration.nextElement();
            if (view instanceof Chart2D) {
                return GraphicsManager.GraphicsType.JAVA;
            }

            if (view instanceof Chart3D) {
                return GraphicsManager.GraphicsType.GRAPHICS3D;
            }
        }
        return super.getGraphicsType();
    }

    /**
     * <p>Returns number of contained views.</p>
     *
     * @return number of views.
     */

    public int getViewCount() {
        return views.size();
    }

    /**
     * <p>Returns the contained Views.</p>
     *
     * @return enumeration of internal views.
     */

    public Enumeration<View> getViews() {
        return Collections.enumeration(views);
    }

    /**
     * <p>Method paint is responsible for rendering composite view (fill rectangle plane),
     * and all its component views.</p>
     * The main outline is painted in this order:
     * <ul>
     * <li>bounding rectangle with background and outline color</li>
     * <li>all available objects are delegated the render operation by means
     * of the render method, again in this very order of methods</li>
     * </ul>
     *
     * @param graphics instance of object representing graphics object.
     */

    protected void paint(AbstractGraphics graphics) {
        Rectangle2D bounds = getBounds();
        if (bounds != null) {
            // Shrinks by one pixel so the outline drawn on the right and bottom edges stays inside
            // the bounds.
            bounds.width -= 1;
            bounds.height -= 1;
            ShapePainter.paint(graphics, LabeledChartPaintTags.DEFAULT, getPaintMode(), bounds, style);
        }

        final int size = views.size();
        for (int i = 0; i < size; i++) {
            final View view = views.get(i);
            if (view != null) {
                // Each child renders on its own derived graphics, disposed afterwards, so its
                // state changes do not leak to siblings.
                final AbstractGraphics g = GraphicsManager.getInstance().getGraphics(graphics.getGraphics2D(), view).create();
                view.render(g);
                g.dispose();
            }
        }
        double width, height;
        // The scene is sized to the hosting component when there is one, otherwise to this view.
        if (getContainer() != null && getContainer().getComponent() != null) {
            width = getContainer().getComponent().getWidth();
            height = getContainer().getComponent().getHeight();
        } else {
            width = getWidth();
            height = getHeight();
        }
        graphics.renderScene(width, height);
    }

    /**
     * <p>Removes specified view.</p>
     *
     * @param view view to remove.
     */

    public void removeView(View view) {
        if (view == null) {
            return;
        }

        // Mirrors addView in reverse: container, listener, style, then the list entry.
        view.setContainer(null);
        view.removeViewListener(this);
        style.removeChild(view.getStyle());
        views.remove(view);
    }

    /**
     * {@inheritDoc}
     * Also sets the <code>ViewContainer</code> for each of its own internal
     * <code>View</code> components.
     */

    public void setContainer(ViewContainer container) {
        // Children always get the same container as this view.
        super.setContainer(container);

        final int size = views.size();
        for (int i = 0; i < size; i++) {
            final View view = views.get(i);
            if (view != null) {
                view.setContainer(container);
            }
        }
    }

    /**
     * <p>Sets specified View to specified index, replacing the old View. Internal Views
     * array capacity is not increased. The old View is detached from this view's
     * container, listener and style, unless it is the View being set.</p>
     *
     * @param index specified index.
     * @param view  some View.
     */

    protected void setView(int index, View view) {
        // set() throws IndexOutOfBoundsException for an index outside the current size; it never
        // grows the list.
        final View oldView = views.set(index, view);
        if (oldView == view) {
            return;
        }
        if (view != null) {
            view.addViewListener(this);
            view.setContainer(getContainer());

            style.addChild(view.getStyle());
        }

        if (oldView != null) {
            oldView.setContainer(null);
            oldView.removeViewListener(this);

            style.removeChild(oldView.getStyle());
        }
    }

    /**
     * <p>Validates all internal components plus its own state.</p>
     *
     * @param graphics instance of object representing graphics area.
     */
    public void validate(final AbstractGraphics graphics) {
        // Own state is validated before the children, each on its own disposable graphics.
        super.validate(graphics);
        final int size = views.size();
        for (int i = 0; i < size; i++) {
            final View view = views.get(i);
            if (view != null) {
                final AbstractGraphics g = GraphicsManager.getInstance().getGraphics(graphics.getGraphics2D(), view).create();
                view.validate(g);
                g.dispose();
            }
        }
    }

    public void viewActivated(View view) {
    }

    public void viewDeactivated(View view) {
    }

    /**
     * <p>Method invokes <code>CompositeView.invalidate()</code> call when some internal
     * View sends <i>INVALIDATED</i> message.</p>
     *
     * @param view View that sent message.
     */

    public void viewInvalidated(View view) {
        // Any child invalidation invalidates the whole composite.
        invalidate();
    }
}
