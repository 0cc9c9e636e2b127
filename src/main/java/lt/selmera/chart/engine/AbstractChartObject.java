package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Basic chart object.
 *
 */
public abstract class AbstractChartObject<E extends AbstractPaintTags> implements ChartObject, StyleEditorEntity, Serializable {

  /** Axis sorting position */
  public static final int AXIS_SORT_POSITION = 5;
  /** Break line sorting positions */
  public static final int BREAK_LINE_POSITION = 6;
  /** Default sort position */
  public static final int DEFAULT_SORT_POSITION = 3;
  /** Grid sort position */
  public static final int GRID_SORT_POSITION = 0;
  /** Marker sort position */
  public static final int MARKERS_SORT_POSITION = 2;
  /** Marker series sort position */
  public static final int MARKER_SERIES_SORT_POSITION = 4;
  /** Serial sort positions */
  public static final int SERIES_SORT_POSITION = 1;
  /**
   * The object's and the listener's serialVersionUIDs must stay unchanged, or objects serialized
   * earlier can no longer be read.
   */
  private static final long serialVersionUID = 5215785492813139029L;
  /** Current chart */
  private Chart<? extends Projector> chart;
  /** Style information */
  public final Style style = new Style(getClass().getName());
  /**
   * Starts true and is cleared by dispose(), so finalize() disposes only objects that were never
   * disposed explicitly.
   */
  private boolean dirty = true;
  private boolean visible = true;
  /**
   * Serialized with the object, so after deserialization it is the same instance the style holds.
   * The instance registered in the constructor is the one dispose() removes.
   */
  private StylesheetListener stylesheetLlistener = new StylesheetListenerImpl();

  /** Paint style */
  protected PaintStyle<E> paintStyle;
  protected final int sortPosition;

  /**
   * Creates abstract chart object
   */
  public AbstractChartObject() {
    style.addListener(stylesheetLlistener);
    this.paintStyle = style.getPaintStyle();
    // Runs from the constructor, so a subclass override executes before the subclass's own fields
    // are initialized. It must return a value that does not depend on them. The value is fixed for
    // the object's lifetime.
    this.sortPosition = getSortPosition();
  }

  /**
   * Registers current object
   */
  protected void activate() {
    // Requires getChart() to be non-null. setChart calls this only after assigning a non-null
    // chart, so style lookups fall back to the chart's stylesheet.
    style.setParentStylesheet(getChart().getStyle());
  }

  /**
   * Returns associated chart.
   * @return   current chart
   * @deprecated use {@link #getChart()} instead chart()
   */
  @Deprecated
  public Chart chart() {
    return getChart();
  }

    /**
     *
     * @param o other {@link AbstractChartObject}
     */
    public void copy(AbstractChartObject<?> o) {
        this.style.copyStyle(o.style);
    }

  /**
   * Deregisters current object
   */
  protected void deactivate() {
    // Detaches style lookups from the chart by falling back to the default stylesheet.
    style.setParentStylesheet(Stylesheet.defaultStylesheet);
  }

  @Override
  public void dispose() {
    style.removeListener(stylesheetLlistener);
    style.dispose();
    // Marks the object as disposed so the finalizer does not dispose it a second time.
    dirty = false;
  }

  @Override
  protected void finalize() throws Throwable {
    if (dirty) {
      dispose();
    }
    super.finalize();
  }

  @Override
  public Chart<? extends Projector> getChart() {
    return chart;
  }

  @Override
  public Rectangle2D getChartObjectBounds() {
    // No bounds of its own by default.
    return null;
  }

  /**
   * Returns shape painter
   * @return   shape painter
   */
  public PaintStyle<E> getPaintStyle() {
    return paintStyle;
  }

  @Override
  public Object getParent() {
    return this;
  }

  @Override
  public int getSortPosition() {
    return DEFAULT_SORT_POSITION;
  }

  @Override
  public AbstractStyle getStyle(StyleType type) {
    // The background image, gradient and hatch styles come from the paint style and are null when
    // it is null. Unknown types yield null.
    if (type == StyleType.PAINT) {
      return paintStyle;
    } else if (type == StyleType.BACKGROUNDIMG) {
      return paintStyle == null ? null : paintStyle.getBackgroundImageStyle();
    } else if (type == StyleType.GRADIENT) {
      return paintStyle == null ? null : paintStyle.getGradientStyle();
    } else if (type == StyleType.HATCH) {
      return paintStyle == null ? null : paintStyle.getHatchStyle();
    } else {
      return null;
    }
  }

  @Override
  public Style getStyle() {
    return style;
  }

  /**
   * Should repaint chart
   */
  public void invalidate() {
    // Does nothing while the object is not attached to a chart.
    if (getChart() != null) {
      getChart().invalidate();
    }
  }

  /**
   * Returns flag indicating if chart should be visible (true) or not (false)
   * @return true if chart should be visible or false otherwise
   */
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void layout(final AbstractGraphics g) {
    // Dump method
  }

  /**
   * Should repaint chart
   */
  public void repaint() {
    if (getChart() != null) {
      getChart().repaint();
    }
  }

  /**
   * Should repaint chart
   *
   * @param bounds bounds to repaint
   */
  public void repaint(final Rectangle2D bounds) {
    if (getChart() != null) {
      getChart().repaint(bounds);
    }
  }

  /**
   * Sets associated chart
   * @param chart  associated chart
   */
  @Override
  public void setChart(final Chart chart) {
    // The old chart is detached before the field changes, and the new one is attached after,
    // because activate() reads getChart(). Passing the current chart again re-runs both steps.
    // Passing null only detaches.
    if (this.chart != null) {
      deactivate();
    }
    this.chart = chart;
    if (this.chart != null) {
      activate();
    }
  }

  /**
   * Sets flag indicating if chart should be visible (true) or not (false)
   * @param visibe visibility flag
   */
  public void setVisible(final boolean visibe) {
    visible = visibe;
  }

  /**
   * Style sheet listener implementation for chart objects
   */
  class StylesheetListenerImpl extends StylesheetListenerAdapter implements Serializable {
    private static final long serialVersionUID = -4744345578581713553L;

    @Override
    public void stylesheetChanged(final Stylesheet stylesheet) {
      // Any stylesheet change invalidates the owning chart.
      invalidate();
    }
  }
}
