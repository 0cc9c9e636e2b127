/*
 * Draws a 3D point marker as a solid shape, an ico-sphere unless another shape is set, fitted to a
 * cube of side markerSize around the projected location. When the chart-objects map is a real one,
 * the shape's returned polygons are flattened to 2D and merged into one area. That area is
 * registered under the marker's selection id.
 */
package lt.selmera.chart.marker;

import java.util.List;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart3D.engine.Marker3DShape;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Sphere3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Rectangle3D;

public class DotMarker3D extends AbstractMarker3D implements SymetricMarker {

	private static final long serialVersionUID = 5180785069337477673L;
	/**
	 * Side length of the bounding cube, in the same units as projectedLocation; 0.05 gives a
	 * half-extent of 0.025 on each axis.
	 */
	protected double markerSize = 0.05;
	protected Marker3DShape shape;

	public DotMarker3D() {
	}

	public void draw(AbstractGraphics graphics, SeriesPaintTags tags, Style style) {
		if (!isVisible()) {
			return;
		}
		// The flag is passed to the shape and also decides whether the hit-area union below runs.
		boolean drawingForRealMap = !(map instanceof NullChartObjectsMap);
		Rectangle3D bounds = getBounds();
		// Created on first draw and then kept, so a shape given through setShape is never
		// replaced.
		if (shape == null) {
			shape = new Sphere3D(Sphere3D.SphereType.ICO_SPHERE);
		}
		int id = getSelectionId();
		// Id and bounds are pushed into the shape before every draw because the bounds follow
		// projectedLocation.
		shape.setSelectionId(id);
		shape.setBounds(bounds.x, bounds.y, bounds.z, bounds.x2, bounds.y2, bounds.z2);
		List<Primitive> polygons = shape.draw(0, graphics, (Projector3D) projector, new PlaneMapper3D(), tags,
				style, PaintMode.FILL_PAINT, drawingForRealMap);
		if (drawingForRealMap && (polygons != null) && (polygons.size() > 0)) {
			Area a = new Area();
			Rectangle2D areaBounds = projector.getProjectionAreaReference();
			int size = polygons.size();
			for (int i = 0; i < size; ++i) {
				Polygon3D poly = (Polygon3D) polygons.get(i);
				// Each polygon is flattened relative to the projection area's origin; the cast
				// expects every returned primitive to be a Polygon3D.
				a.add(new Area(poly.transformTo2D(areaBounds.getX(), areaBounds.getY())));
			}
			if (!a.isEmpty()) {
				mapChartObject(tags, a, id);
			}
		}
	}

	/**
	 * Cube centred on projectedLocation; with size 0.05 at (1,1,1) it spans 0.975 to 1.025 on each
	 * axis.
	 */
	public Rectangle3D getBounds() {
		Point3D p = projectedLocation;
		return new Rectangle3D(p.x - markerSize / 2.0, p.y - markerSize / 2.0, p.z - markerSize / 2.0, p.x + markerSize / 2.0, p.y + markerSize / 2.0, p.z + markerSize / 2.0);
	}

	public double getMarkerSize() {
		return markerSize;
	}

	public Marker3DShape getShape() {
		return shape;
	}

	public void setMarkerSize(double size) {
		markerSize = size;
	}

	public void setShape(Marker3DShape shape) {
		this.shape = shape;
	}
}
