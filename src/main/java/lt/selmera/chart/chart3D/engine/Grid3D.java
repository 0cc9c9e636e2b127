/*
 * Draws one face of a 3D chart's unit cube as a grid. The face corners, one line per axis mark
 * from each of two axis mappers, and an optional outline are projected through the chart's
 * projector into a single polygon. That polygon is filled with the style, and its 2D outline is
 * registered in the chart's object map. draw picks the face from the orientation given to the
 * constructor and does nothing unless the chart's projector is a Projector3D. When clipSeries is
 * on and the target is a Graphics3D, the face is also added to the graphics' clip planes, and for
 * XY and YZ so is the opposite face.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GridPolygon3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

public class Grid3D extends AbstractChartObject<GridPaintTags> {
	/**
	 * XY draws the face at z=1, XZ the face at y=0, and YZ the face at x=0.
	 */
	public enum GridOrientation {
		XY,
		XZ,
		YZ
	}
	
	private static final long serialVersionUID = -7036946016228141856L;
	
	/**
	 * Mapper 0 supplies marks along the face's first axis and mapper 1 along its second; which
	 * cube axes those are depends on the orientation. Either may be null, and then its set of
	 * lines is skipped.
	 */
	private AxisMapper[] mappers = null; //0 - horizontal, 1 - vertical
	private GridOrientation orientation;
	/**
	 * Reassigned from the DEFAULT foreground at the start of each draw method. It is the colour a
	 * mark line gets when the HORIZONTAL or VERTICAL foreground is null.
	 */
	private Color lineColor = Color.BLACK;	
	/**
	 * The corners are stored in the order (0,0), (1,0), (0,1), (1,1). Each draw method maps the
	 * two values onto its own pair of cube axes, and the clip planes pick corners by these
	 * indices.
	 */
	private double[][] quad = new double[4][2];
	private boolean clipSeries = false;

	public Grid3D(AxisMapper horizMap, AxisMapper vertMap, GridOrientation orientation) {
		style.setTag("chart3D.grid");
		this.mappers = new AxisMapper[2];
		this.mappers[0] = horizMap;
		this.mappers[1] = vertMap;
		this.orientation = orientation;
		
		// unit square corners in plane coordinates
		quad[0][0] = 0.0; quad[0][1] = 0.0;
		quad[1][0] = 1.0; quad[1][1] = 0.0;
		quad[2][0] = 0.0; quad[2][1] = 1.0;
		quad[3][0] = 1.0; quad[3][1] = 1.0;	
	}

	
	/**
	 * Builds the face at z=1. It is the only orientation that sets an explicit normal, taken from
	 * the projected direction (0,0,-1).
	 */
	private void drawXYGrid(AbstractGraphics g, Projector proj) {
		ChartObjectsMap objmap = this.getChart().container().getChartObjectsMap();
		GridPolygon3D gridPoly = new GridPolygon3D();
		
		Point3D p = new Point3D();
		for (int i = 0; i < quad.length; i++) {
			p.set(quad[i][0], quad[i][1], 1.0);
			proj.project(p, p);
			gridPoly.addPoint(p.x, p.y, p.z);
		}
		
		//backside normal
		p.set(0, 0, -1);
		proj.project(p, p);
		gridPoly.setNormal(new Vector3d(p.x, p.y, p.z));

		lineColor = paintStyle.getForeground(GridPaintTags.DEFAULT);
		AxisMapper horizMap = mappers[0];
		if (horizMap != null) {
			AxisScale scale = horizMap.getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			// mapMark(i) is used directly as the x coordinate on the unit face, so a mark mapped
			// to 0.5 gives a line from (0.5,0,1) to (0.5,1,1) before projection.
			for (int i = 0, cnt = scale.getMarkCount(); i < cnt; i++) {
				double x = scale.mapMark(i);
				
				p1.set(x, 0, 1.0);
				p2.set(x, 1.0, 1.0);
				proj.project(p1, p1);
				proj.project(p2, p2);
				
				Line3D line = new Line3D(p1, p2);
				// The HORIZONTAL foreground wins when set, otherwise the DEFAULT foreground read
				// above is used; the same precedence holds for VERTICAL below.
				line.setColor(paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null ? paintStyle.getForeground(GridPaintTags.HORIZONTAL) : lineColor);
				gridPoly.addLine3D(line);
			}
		}
		
		AxisMapper vertMap = mappers[1];
		if (vertMap != null) {
			AxisScale scale = vertMap.getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			for (int i = 0, cnt = scale.getMarkCount(); i < cnt; i++) {
				double y = scale.mapMark(i);
				
				p1.set(0, y, 1.0);
				p2.set(1.0, y, 1.0);
				proj.project(p1, p1);
				proj.project(p2, p2);
				
				Line3D line = new Line3D(p1, p2);
				line.setColor(paintStyle.getForeground(GridPaintTags.VERTICAL) != null ? paintStyle.getForeground(GridPaintTags.VERTICAL) : lineColor);
				gridPoly.addLine3D(line);
			}
		}
		
		// The four corners are projected separately from the grid polygon's own points so they can
		// serve as endpoints of the outline lines.
		Point3D zero = new Point3D(0, 0, 1);
		proj.project(zero, zero);
		
		Point3D top0 = new Point3D(0, 1, 1);
		proj.project(top0, top0);
		
		Point3D top1 = new Point3D(1, 1, 1);
		proj.project(top1, top1);
		
		Point3D zero1 = new Point3D(1, 0, 1);
		proj.project(zero1, zero1);
		
		Polygon3D poly = new Polygon3D();
		poly.addPoint(zero);
		poly.addPoint(top0);
		poly.addPoint(top1);
		poly.addPoint(zero1);
		poly.close();
		
		Color outlineColor = paintStyle.getForeground(GridPaintTags.OUTLINE);
		// The outline lines are added only when the style gives an OUTLINE foreground, so with no
		// outline colour the face is drawn without a border.
		if (outlineColor != null) {
			Line3D l0 = new Line3D(zero, top0);
			l0.setColor(outlineColor);
			gridPoly.addLine3D(l0);
			
			Line3D l1 = new Line3D(zero1, top1);
			l1.setColor(outlineColor);
			gridPoly.addLine3D(l1);
			
			Line3D l2 = new Line3D(zero, zero1);
			l2.setColor(outlineColor);
			gridPoly.addLine3D(l2);
			
			Line3D l3 = new Line3D(top0, top1);
			l3.setColor(outlineColor);
			gridPoly.addLine3D(l3);
		}
		
		//find center
		Point3D center = new Point3D(0.5, 0.5, 0.5);
		// This projects the centre of the whole cube, not the centre of this face, and passes it
		// to the polygon.
		proj.project(center, center);
		gridPoly.setChartCenter(center);
		
		// The fill and every added line are painted in one call through the grid polygon.
		ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT, gridPoly, this.style);
		
		// The same 2D polygon, built with the chart's X and Y position, is registered under both
		// the DEFAULT and OUTLINE tags, so both tags map to the same screen area.
		Polygon2D p2d = gridPoly.transformTo2D(getChart().getX(), getChart().getY());
		objmap.mapChartObject(this, GridPaintTags.DEFAULT, p2d);
		objmap.mapChartObject(this, GridPaintTags.OUTLINE, p2d);
		
		// Each draw with this enabled appends new planes to the Graphics3D list, and nothing here
		// removes them.
		if (g instanceof Graphics3D && clipSeries) {
			Graphics3D g3d = (Graphics3D) g;
			 
			//back plane
			g3d.getClipPlanes().add(new Plane(gridPoly, 0 ,1 ,2));
			
			//front plane
			gridPoly = new GridPolygon3D();
			for (int i = 0; i < quad.length; i++) {
				p.set(quad[i][0], quad[i][1], 0.0);
				proj.project(p, p);
				gridPoly.addPoint(p.x, p.y, p.z);
			}
			// The front plane lies at z=0 and is built from corners 3, 1 and 2, that is (1,1),
			// (1,0) and (0,1), instead of the back plane's 0, 1 and 2.
			g3d.getClipPlanes().add(new Plane(gridPoly, 3 ,1 ,2));
		}
	}
	
	/**
	 * Builds the floor face at y=0, with quad's first value as x and its second as z. No normal is
	 * set, and with clipping on only this plane is added.
	 */
	private void drawXZGrid(AbstractGraphics g, Projector proj) {
		ChartObjectsMap objmap = this.getChart().container().getChartObjectsMap();
		GridPolygon3D gridPoly = new GridPolygon3D();
		
		Point3D p = new Point3D();
		for (int i = 0; i < quad.length; i++) {
			p.set(quad[i][0], 0.0, quad[i][1]);
			proj.project(p, p);
			gridPoly.addPoint(p.x, p.y, p.z);
		}

		lineColor = paintStyle.getForeground(GridPaintTags.DEFAULT);
		AxisMapper horizMap = mappers[0];
		if (horizMap != null) {
			AxisScale scale = horizMap.getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			for (int i = 0, cnt = scale.getMarkCount(); i < cnt; i++) {
				// A mark mapped to 0.25 gives a line from (0.25,0,0) to (0.25,0,1), running along
				// z.
				double x = scale.mapMark(i);
				
				p1.set(x, 0, 0);
				p2.set(x, 0, 1.0);
				proj.project(p1, p1);
				proj.project(p2, p2);
				
				Line3D line = new Line3D(p1, p2);
				line.setColor(paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null ? paintStyle.getForeground(GridPaintTags.HORIZONTAL) : lineColor);
				gridPoly.addLine3D(line);
			}
		}
		
		AxisMapper vertMap = mappers[1];
		if (vertMap != null) {
			AxisScale scale = vertMap.getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			for (int i = 0, cnt = scale.getMarkCount(); i < cnt; i++) {
				// Vertical-mapper marks are z values, each giving a line parallel to the x axis
				// across the floor.
				double z = scale.mapMark(i);
				
				p1.set(0, 0, z);
				p2.set(1.0, 0, z);
				proj.project(p1, p1);
				proj.project(p2, p2);
				
				Line3D line = new Line3D(p1, p2);
				line.setColor(paintStyle.getForeground(GridPaintTags.VERTICAL) != null ? paintStyle.getForeground(GridPaintTags.VERTICAL) : lineColor);
				gridPoly.addLine3D(line);
			}
		}
		
		Point3D zero = new Point3D(0, 0, 0);
		proj.project(zero, zero);
		
		Point3D x = new Point3D(1, 0, 0);
		proj.project(x, x);
		
		Point3D z = new Point3D(0, 0, 1);
		proj.project(z, z);
		
		Point3D xz = new Point3D(1, 0, 1);
		proj.project(xz, xz);
		
		Polygon3D poly = new Polygon3D();
		poly.addPoint(zero);
		poly.addPoint(x);
		poly.addPoint(xz);
		poly.addPoint(z);
		poly.close();
		
		Color outlineColor = paintStyle.getForeground(GridPaintTags.OUTLINE);
		if (outlineColor != null) {
			Line3D l0 = new Line3D(zero, x);
			l0.setColor(outlineColor);
			gridPoly.addLine3D(l0);
			
			Line3D l1 = new Line3D(z, xz);
			l1.setColor(outlineColor);
			gridPoly.addLine3D(l1);
			
			Line3D l2 = new Line3D(zero, z);
			l2.setColor(outlineColor);
			gridPoly.addLine3D(l2);
			
			Line3D l3 = new Line3D(x, xz);
			l3.setColor(outlineColor);
			gridPoly.addLine3D(l3);
		}
		
		Point3D center = new Point3D(0.5, 0.5, 0.5);
		proj.project(center, center);
		gridPoly.setChartCenter(center);
		
		ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT, gridPoly, this.style);
		
		Polygon2D p2d = gridPoly.transformTo2D(getChart().getX(), getChart().getY());
		objmap.mapChartObject(this, GridPaintTags.DEFAULT, p2d);
		objmap.mapChartObject(this, GridPaintTags.OUTLINE, p2d);
		
		if (g instanceof Graphics3D && clipSeries) {
			Graphics3D g3d = (Graphics3D) g;
			 
			//back plane
			g3d.getClipPlanes().add(new Plane(gridPoly, 0 ,1 ,2));
		}
	}
	
	/**
	 * Builds the side face at x=0, with quad's first value as z and its second as y. The
	 * horizontal mapper's marks become y lines running along z, and the vertical mapper's marks
	 * become z lines running along y.
	 */
	private void drawYZGrid(AbstractGraphics g, Projector proj) {
		ChartObjectsMap objmap = this.getChart().container().getChartObjectsMap();
		GridPolygon3D gridPoly = new GridPolygon3D();
		
		Point3D p = new Point3D();
		for (int i = 0; i < quad.length; i++) {
			p.set(0.0, quad[i][1], quad[i][0]);
			proj.project(p, p);
			gridPoly.addPoint(p.x, p.y, p.z);
		}

		lineColor = paintStyle.getForeground(GridPaintTags.DEFAULT);
		AxisMapper horizMap = mappers[0];
		if (horizMap != null) {
			AxisScale scale = horizMap.getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			for (int i = 0, cnt = scale.getMarkCount(); i < cnt; i++) {
				double y = scale.mapMark(i);
				
				p1.set(0, y, 0);
				p2.set(0, y, 1.0);
				proj.project(p1, p1);
				proj.project(p2, p2);
				
				Line3D line = new Line3D(p1, p2);
				line.setColor(paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null ? paintStyle.getForeground(GridPaintTags.HORIZONTAL) : lineColor);
				gridPoly.addLine3D(line);
			}
		}
		
		AxisMapper vertMap = mappers[1];
		if (vertMap != null) {
			AxisScale scale = vertMap.getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			for (int i = 0, cnt = scale.getMarkCount(); i < cnt; i++) {
				double z = scale.mapMark(i);
				
				p1.set(0, 0, z);
				p2.set(0, 1.0, z);
				proj.project(p1, p1);
				proj.project(p2, p2);
				
				Line3D line = new Line3D(p1, p2);
				line.setColor(paintStyle.getForeground(GridPaintTags.VERTICAL) != null ? paintStyle.getForeground(GridPaintTags.VERTICAL) : lineColor);
				gridPoly.addLine3D(line);
			}
		}
		
		Point3D zero = new Point3D(0, 0, 0);
		proj.project(zero, zero);
		
		Point3D z = new Point3D(0, 0, 1);
		proj.project(z, z);
		
		Point3D y = new Point3D(0, 1, 0);
		proj.project(y, y);
		
		Point3D yz = new Point3D(0, 1, 1);
		proj.project(yz, yz);
		
		Polygon3D poly = new Polygon3D();
		poly.addPoint(zero);
		poly.addPoint(z);
		poly.addPoint(yz);
		poly.addPoint(y);
		poly.close();
		
		Color outlineColor = paintStyle.getForeground(GridPaintTags.OUTLINE);
		if (outlineColor != null) {
			Line3D l0 = new Line3D(zero, z);
			l0.setColor(outlineColor);
			gridPoly.addLine3D(l0);
			
			Line3D l1 = new Line3D(y, yz);
			l1.setColor(outlineColor);
			gridPoly.addLine3D(l1);
			
			Line3D l2 = new Line3D(zero, y);
			l2.setColor(outlineColor);
			gridPoly.addLine3D(l2);
			
			Line3D l3 = new Line3D(z, yz);
			l3.setColor(outlineColor);
			gridPoly.addLine3D(l3);
		}
		
		Point3D center = new Point3D(0.5, 0.5, 0.5);
		proj.project(center, center);
		gridPoly.setChartCenter(center);
		
		ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT, gridPoly, this.style);
		
		Polygon2D p2d = gridPoly.transformTo2D(getChart().getX(), getChart().getY());
		objmap.mapChartObject(this, GridPaintTags.DEFAULT, p2d);
		objmap.mapChartObject(this, GridPaintTags.OUTLINE, p2d);
		
		if (g instanceof Graphics3D && clipSeries) {
			Graphics3D g3d = (Graphics3D) g;
			 
			//back plane
			g3d.getClipPlanes().add(new Plane(gridPoly, 0 ,1 ,2));
			
			//front plane
			gridPoly = new GridPolygon3D();
			for (int i = 0; i < quad.length; i++) {
				// The front plane is the opposite side face at x=1, using the same corner indices
				// as in the XY case.
				p.set(1.0, quad[i][1], quad[i][0]);
				proj.project(p, p);
				gridPoly.addPoint(p.x, p.y, p.z);
			}
			g3d.getClipPlanes().add(new Plane(gridPoly, 3 ,1 ,2));
		}
	}

	@Override
	public void draw(AbstractGraphics g) {
		// Any other projector type leaves this object undrawn and unregistered in the object map.
		if (getChart().projector() instanceof Projector3D) {
			Projector proj = getChart().projector();
			// Every draw method overwrites this with the DEFAULT foreground before the mark lines
			// use it.
			lineColor = style.getForeground("grid.outline");
			
			// A null orientation makes this switch throw NullPointerException; the break and the
			// returns end draw in the same way.
			switch (orientation) {
				case XY:
					drawXYGrid(g, proj);
					break;
					
				case XZ:
					drawXZGrid(g, proj);
					return;
					
				case YZ:
					drawYZGrid(g, proj);
					return;
			}
			
		}
	}

	public boolean isClipSeries() {
		return clipSeries;
	}

	/**
	 * The change takes effect on the next draw.
	 */
	public void setClipSeries(boolean clipSeries) {
		this.clipSeries = clipSeries;
	}
}
