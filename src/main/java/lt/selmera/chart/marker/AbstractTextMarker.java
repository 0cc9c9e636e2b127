/*
 * Base for markers that show text. It adds the style's text style, a text painter and a chart
 * reference to the 2D marker base, and sets both background and foreground to one default colour.
 * applyConstraints lets each constraint place the marker and then measures it, so that labeled
 * constraints learn the label's bounds.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;

public abstract class AbstractTextMarker extends AbstractMarker {
	
  private static final long serialVersionUID = 8453835278957885829L;
	
  protected static final Color defaultBackground = new Color(250, 250, 200);
  
  /**
   * chart and painter are not assigned in this class and stay null until something outside it sets
   * them.
   */
  protected Chart<Projector2D> chart;
  protected AbstractTextPainter painter;
  protected TextStyle<MarkerTextPaintTags> textStyle;
  
  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private boolean isAdjustingForNonFittingBars;
  
  public AbstractTextMarker() {
	  super();
	  
	  textStyle = style.getTextStyle();
	  
	  paintStyle.setBackground(defaultBackground);
	  paintStyle.setForeground(defaultBackground);
  }
  
  public void applyConstraints(MarkerConstraints[] constraints,
		  AbstractGraphics g, Projector projector) {		
	  // For each constraint: applyTo places the marker, prepare runs before getBounds so a
	  // subclass can lay itself out with the graphics first, and reset runs before the next
	  // constraint is applied.
	  for (MarkerConstraints mc : constraints) {
		  mc.applyTo(this, projector);
		  
		  prepare(g);
		  if (mc instanceof LabeledMarkerConstraints) {
			  ((LabeledMarkerConstraints) mc).setLabelBounds(getBounds());
		  }
		  reset();
	  }
  }

  public AbstractTextPainter getPainter() {
	  return painter;
  }
  
  public Object getParent() {
	  return this;
  }
  
  public AbstractStyle getStyle(StyleType type) {
	  // TEXT is answered here; every other type goes to the paint-style lookup in AbstractMarker.
	  if (type == StyleType.TEXT) {
		  return textStyle;
	  }
	  
	  return super.getStyle(type);
  }
  
  public TextStyle<MarkerTextPaintTags> getTextStyle() {
	  return textStyle;
  }
  
  public boolean isAdjustingForNonFittingBars() {
	  return this.isAdjustingForNonFittingBars;
  }
  
  public void setAdjustingForNonFittingBars(boolean isAdjustingForNonFittingBars) {
	  this.isAdjustingForNonFittingBars = isAdjustingForNonFittingBars;
  }
  
}
