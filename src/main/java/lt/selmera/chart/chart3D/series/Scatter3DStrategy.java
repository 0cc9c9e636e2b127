/*
 * Draws a 3D series with the inherited line drawing, then, when the style holds no "marker"
 * object, attaches a dot marker sized by scatterSize and coloured from the style. The dot marker
 * is created on the first such draw and reused after that. dispose drops the model, style and
 * mapper references only while the dirty flag is set, and then clears the flag.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.marker.DotMarker3D;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;

/**
 * 
 * Scatter3DStrategy. 
 * Strategy for drawing 3D scatter plot.
 * 
 */

public class Scatter3DStrategy extends AbstractLine3DStrategy {

	private static final long serialVersionUID = 2676574548485138551L;
	
	private DotMarker3D marker;
	/**
	 * Size applied to the dot marker on every draw; it stays 0.03 unless setScatterSize changes
	 * it.
	 */
	private double scatterSize = 0.03d;


	public void dispose() {
		if (dirty) {
			metaModel = null;
			model = null;
			style = null;
			xMapper = null;
			yMapper = null;
			zMapper = null;
			dirty = false;
		}
	}

	public void draw(AbstractGraphics g, Projector projector, PlaneMapper3D mapper, HotSpotMap map, boolean showNullPoints, Style s, Object constraints, Line3DSeries series) {
		super.draw(g, projector, mapper, map, showNullPoints, s, constraints, series);
		// A marker already set in the style takes precedence, so in that case no dot marker is
		// built or added.
		if (s.getObject("marker") != null) return;
		if (marker == null) marker = new DotMarker3D();
		marker.setMarkerSize(scatterSize);
		marker.getPaintStyle().setBackground(s.getBackground());
		marker.getPaintStyle().setForeground(s.getForeground());
		// The colours stored under the NULL tag are copied separately, so null points get their
		// own paint on the marker.
		marker.getPaintStyle().setBackground(SeriesPaintTags.NULL, s.getBackground(SeriesPaintTags.NULL.getTag()));
		marker.getPaintStyle().setForeground(SeriesPaintTags.NULL, s.getForeground(SeriesPaintTags.NULL.getTag()));
		series.addMarker(marker);
	}

	public DotMarker3D getMarker() {
		return marker;
	}

	public double getScatterSize() {
		return scatterSize;
	}

	public void setMarker(DotMarker3D marker) {
		this.marker = marker;
	}

	public void setScatterSize(double scatterSize) {
		this.scatterSize = scatterSize;
	}
	
}
