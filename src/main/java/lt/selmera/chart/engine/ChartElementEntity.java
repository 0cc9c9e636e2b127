/*
 * Holds a parent object, its bounds and its paint and text styles so a style editor can look them
 * up by style type. One instance can be reused by calling refreshEntity with new values.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This class is used for entity style editor
 * 
 *
 */
public class ChartElementEntity implements StyleEditorEntity, Serializable {
  private static final long serialVersionUID = 6774860334380049325L;
  private Rectangle2D bounds;
  private PaintStyle<?> paintStyle;
  private Object parentEntity;
  private TextStyle<?> textStyle;

  /**
   * Leaves every field null, so getStyle returns null for each type until refreshEntity is called.
   */
  public ChartElementEntity() {
  }

  /**
   * Passes a null text style, so TEXT lookups on this entity return null.
   */
  public ChartElementEntity(Object entity, Rectangle2D bounds, PaintStyle<?> pStyle) {
    super();
    refreshEntity(entity, bounds, pStyle, null);
  }

  public ChartElementEntity(Object entity, Rectangle2D bounds, PaintStyle<?> pStyle, TextStyle<?> tStyle) {
    super();
    refreshEntity(entity, bounds, pStyle, tStyle);
  }

  public Rectangle2D getChartObjectBounds() {
    return bounds;
  }

  /**
   * Gets parent object
   * 
   * @return parent object
   */
  public Object getParent() {
    return parentEntity;
  }

  /**
   * TEXT and PAINT return the stored styles directly; background image, gradient and hatch are
   * read from the paint style and are null when it is absent; any other type yields null.
   */
  @Override
  public AbstractStyle getStyle(StyleType type) {
    if (type == StyleType.TEXT) {
      return textStyle;
    } else if (type == StyleType.PAINT) {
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

  /**
   * Refreshes entity with new values
   * 
   * @param entity
   *          parent entity
   * @param bounds
   *          bounds of entity
   * @param pStyle
   *          paint style of entity
   * @param tStyle
   *          text style of entity
   */
  public void refreshEntity(Object entity, Rectangle2D bounds, PaintStyle<?> pStyle, TextStyle<?> tStyle) {
    // All four fields are replaced together rather than merged, and null is stored as given.
    parentEntity = entity;
    this.bounds = bounds;
    paintStyle = pStyle;
    textStyle = tStyle;
  }
}
