/*
 * Base for three-dimensional chart markers, parallel to the 2D marker base. It builds an unnamed
 * Style tagged "marker", keeps its paint style for fill and transparency, and skips drawing when
 * invisible; otherwise it hands off to the style-taking draw that subclasses supply. setLocation
 * does not project anything: it keeps the point and the Projector for later use. Each marker also
 * carries a selection id, -1 by default, that subclasses can pass when recording primitives in the
 * ChartObjectsMap.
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
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractMarker3D implements Marker, Serializable {

	private static final long serialVersionUID = 4188882194916038453L;

	/**
	 * Starts true and is cleared by dispose, so finalize calls dispose at most once for a marker
	 * that was never disposed.
	 */
	protected boolean dirty = true;
	protected MetaDataModel metaModel;
	public final Style style; 
	protected PaintStyle<AbstractPaintTags> paintStyle;
	/**
	 * Holds the point given to setLocation as it was passed, not a projected copy of it.
	 */
	protected Point3D projectedLocation;
	protected ChartObjectsMap map;
	
	/**
	 * Saved by setLocation together with the point; this class never calls it itself.
	 */
	protected Projector projector;
	private boolean visible;
	
	/**
	 * Stays -1 until setSelectionId is called. mapChartObject takes its own id argument, so
	 * subclasses decide whether to pass this one.
	 */
	private int selectionId;
	
	public AbstractMarker3D() {
		metaModel = new MetaDataModel();
		style = new Style();
		
		style.setTag("marker");
		
		paintStyle = style.getPaintStyle();
		projectedLocation = new Point3D();
		visible = true;
		selectionId = -1;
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
		// Returns null, whereas the 2D marker base returns itself.
		return null;
	}
	
	public int getSelectionId() {
		return selectionId;
	}
	
	@Override
	public AbstractStyle getStyle(StyleType type) {
		if (type == StyleType.PAINT) {
			return paintStyle;
		}
	  
		// The derived styles need a non-null paint style, while PAINT returns the field even when
		// it is null; any other type falls through to null.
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
			// An alpha of 0.25 gives 63 because the cast truncates. A composite with no alpha
			// counts as 255, fully opaque.
			return (int) (a * 255f);
		} else
			return 255;
	}
		
	public boolean isVisible() {
		return visible;
	}

	protected void mapChartObject(AbstractPaintTags paintTag, Primitive p, int selectionId) {
		// With no map registered, nothing is recorded and the selection id is dropped.
		if (map != null) {
			map.mapChartObject(this, paintTag, p, selectionId);
		}
	}

	public void prepare(AbstractGraphics g) {
		
	}

	public void reset() {
		
	}

	public void setChartObjectsMap(ChartObjectsMap map) {
		// A null argument is ignored, so a map that has been set can't be removed here.
		if (map != null) {
			this.map = map;
		}
	}

	public void setEntity(ChartEntity entity) {
		
	}

	public void setLocation(Projector projector, GeneralPoint p) {
		// p must be a Point3D, or the cast throws ClassCastException. The caller's object itself
		// is kept, so later changes to it also move the marker.
		projectedLocation = (Point3D) p;
		this.projector = projector;
	}

	public void setMetaModel(MetaDataModel metaModel) {
		this.metaModel = metaModel;
	}
	
	public void setSelectionId(int selectionId) {
		this.selectionId = selectionId;
	}

	public void setTextAlignment(Alignment horizontal, Alignment vertical) {
		
	}
	
	public void setTransparencyValue(int transparency) {
		// Clamped to 0..255, so 256 becomes 255 (alpha 1.0) and a negative value becomes 0.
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
