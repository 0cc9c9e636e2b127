/*
 * Base for two-dimensional chart markers. It builds a Style tagged "marker", keeps that style's
 * paint style for fill and transparency, and stores the marker's position once a Projector has
 * mapped it into projectedLocation. draw skips invisible markers and otherwise hands off to the
 * style-taking draw that subclasses supply. Primitives a subclass draws are recorded through
 * mapChartObject, but only after a ChartObjectsMap has been set. Several hooks are left empty for
 * subclasses to override.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractMarker implements Marker, Serializable {

	private static final long serialVersionUID = 9003949938593298447L;

	/**
	 * Starts true and is cleared by dispose, so finalize calls dispose only for a marker that has
	 * not been disposed already.
	 */
	protected boolean dirty = true;
	protected MetaDataModel metaModel;
	public final Style style; 
	protected PaintStyle<AbstractPaintTags> paintStyle;
	protected Point2D projectedLocation;
	protected ChartObjectsMap map;
	
	private boolean visible;
	
	public AbstractMarker() {
		metaModel = new MetaDataModel();
		// The style is named after the concrete subclass, so each marker type gets its own style
		// name.
		style = new Style(this.getClass().getName());
		
		style.setTag("marker");
		
		// Kept in a field because getStyle, both transparency methods and subclasses all work
		// through it.
		paintStyle = style.getPaintStyle();
		projectedLocation = new Point2D();
		map = null;
		visible = true;
	}
	
	/**
	 * Does nothing by default.
	 */
	public void clearChartObjectsMap() {
		
	}

	public void dispose() {
		dirty = false;
	}

	public void draw(AbstractGraphics g, SeriesPaintTags paintTag) {
		if (!isVisible()) {
			return;
		}
		
		draw(g, paintTag, style);
	}
	
	protected void finalize() throws Throwable {
		if (dirty) {
			dispose();
			dirty = false;
		}
		super.finalize();
	}

	public Rectangle2D getChartObjectBounds() {
		return getBounds();
	}

	public MetaDataModel getMetaModel() {
		return metaModel;
	}

	public PaintStyle<AbstractPaintTags> getPaintStyle() {
		return paintStyle;
	}

	public Object getParent() {
		return this;
	}
	
	public AbstractStyle getStyle(StyleType type) {
		if (type == StyleType.PAINT) {
			return paintStyle;
		}
	  
		// The derived styles need a paint style. PAINT returns the field even when it is null, and
		// any other case falls through to null.
		if (type == StyleType.BACKGROUNDIMG && paintStyle != null) {
			return paintStyle.getBackgroundImageStyle();
		}

		if (type == StyleType.GRADIENT && paintStyle != null) {
			return paintStyle.getGradientStyle();
		}

		if (type == StyleType.HATCH && paintStyle != null) {
			return paintStyle.getHatchStyle();
		}
		
		return null;
	}

	public int getTransparencyValue() {
		Composite c = paintStyle.getComposite();
		if (c instanceof AlphaComposite) {
			float a = ((AlphaComposite) c).getAlpha();
			// An alpha of 0.5 gives 127 because the cast truncates. A composite with no alpha
			// counts as fully opaque, 255.
			return (int) (a * 255f);
		} else
			return 255;
	}
		
	public boolean isVisible() {
		return visible;
	}

	protected void mapChartObject(AbstractPaintTags paintTag, Primitive p) {
		// With no registered map, the primitive is not recorded.
		if (map != null) {
			map.mapChartObject(this, paintTag, p);
		}
	}

	public void prepare(AbstractGraphics g) {
		
	}

	public void reset() {
		
	}

	public void setChartObjectsMap(ChartObjectsMap map) {
		// A null argument is ignored, so a map that has been registered can't be cleared through
		// this setter.
		if (map != null) {
			this.map = map;
		}
	}

	public void setEntity(ChartEntity entity) {
		
	}

	public void setLocation(Projector projector, GeneralPoint p) {
		// projectedLocation is passed as the target point, so the field keeps the same instance
		// across calls.
		projector.project(p, projectedLocation);
	}

	public void setMetaModel(MetaDataModel metaModel) {
		this.metaModel = metaModel;
	}

	public void setTextAlignment(Alignment horizontal, Alignment vertical) {
		
	}

	public void setTransparencyValue(int transparency) {
		// Out-of-range values are clamped: 300 becomes 255 (alpha 1.0) and -5 becomes 0, fully
		// transparent.
		if (transparency < 0) {
			transparency = 0;
		} else if (transparency > 255) {
			transparency = 255;
		}
		
		// 3 is the source-over composite rule
		paintStyle.setComposite(AlphaComposite.getInstance(3, transparency/255.0f));
	}
	
	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}
}
