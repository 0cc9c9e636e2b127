/*
 * Builds 2D chart shapes from a list of parts. setBounds stores or updates the bounds, clears the
 * parts and calls the subclass's initShape to rebuild them. draw then takes the given mapper and
 * projects every part in place, mapping each point through the mapper and then the projector. It
 * paints each part's primitive with ShapePainter: lines as outlines, flat shapes as a line at
 * least one unit long, and everything else filled and then outlined. getShape returns one
 * primitive or the union of the parts' bounds, and transform moves the parts relative to the
 * bounds origin.
 */
package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;
import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundRectangle2D;

/**
 * Every 2D shape implementation must have boundaries and the location.
 * 
 * <u><strong>Boundaries :</strong></u><br />
 * Boundaries are limits of the painted shape before projection.
 * 
 */
public abstract class Shape2D implements Serializable {

	private static final long serialVersionUID = 6843484973311623869L;

	/**
	 * Parts rebuilt by initShape; setBounds clears the list first, so it holds only the parts for
	 * the latest bounds.
	 */
	protected ArrayList<ProjectableShape> shapeList = new ArrayList<>();
	protected Rectangle2D bounds;
	/**
	 * Maps data coordinates before projection; draw replaces it with the mapper passed in.
	 */
	private PlaneMapper mapper = new PlaneMapper2D();
	/**
	 * Scratch objects reused across calls to avoid allocation; their contents change on each use.
	 */
	private Rectangle2D tempRect2D;
	private Line2D tempLine;

	public Shape2D() {}

	/**
	 * @return cached object <code>Rectangle2D</code> or new one for other object
	 *         types
	 */
	private Rectangle2D getReusedShapeBounds(Primitive shape) {
		// Only Rectangle2D shapes reuse tempRect2D, and the returned object is overwritten on the
		// next call, so a caller that keeps it must copy it.
		if (shape instanceof Rectangle2D) {
			if (tempRect2D == null) {
				tempRect2D = shape.getBounds2D();
			} else {
				tempRect2D.setFrame((Rectangle2D) shape);
			}
			return tempRect2D;
		}
		return shape.getBounds2D();
	}

	/**
	 * Method to paint all internals of shape.
	 * 
	 * @param objectIndex
	 *          Selected object index.
	 */
	public void draw(int objectIndex, AbstractGraphics g, Projector p, PlaneMapper m, Style s, PaintMode mode) {
		draw(objectIndex, g, p, m, s, SeriesPaintTags.DEFAULT, mode);
	}

	/**
	 * Method to paint all internals of shape.
	 * 
	 * @param objectIndex
	 *          Selected object index.
	 */
	public void draw(int objectIndex, AbstractGraphics g, Projector p, PlaneMapper m, Style s, AbstractPaintTags t,
			PaintMode mode) {
		// Projection writes into the parts' own points, so each call projects whatever coordinates
		// are there; setBounds rebuilds them from bounds.
		mapper = m;
		projectShape(p);
		int n = shapeList.size();
		for (int i = 0; i < n; i++) {
			Primitive shape = shapeList.get(i).getShapeRef();
			boolean paintOutline = true;
			// Lines get only an outline; other primitives are filled and then outlined unless they
			// are flat.
			if (shape instanceof Line2D) {
				paintOutline = true;
			} else {
				Rectangle2D r = getReusedShapeBounds(shape);
				// A flat shape has nothing to fill, so it is drawn as an outline line at least one
				// unit long: bounds (5,10,0,30) give a line from (5,10) to (5,39).
				if (r.getWidth() == 0.0 || r.getHeight() == 0.0) {
					paintOutline = true;
					double width = Math.max(1, r.getWidth());
					double height = Math.max(1, r.getHeight());
					double x1 = r.getX();
					double y1 = r.getY();
					if (tempLine == null) {
						tempLine = new Line2D(x1, y1, x1 + width - 1, y1 + height - 1);
					} else {
						tempLine.setLine(x1, y1, x1 + width - 1, y1 + height - 1);
					}
					ShapePainter.paintOutline(g, t, tempLine, s, objectIndex);
					continue;
				} else {
					paintOutline = false;
				}
			}

			if (paintOutline) {
				ShapePainter.paintOutline(g, t, shape, s, objectIndex);
			} else {
				ShapePainter.paintFill(g, t, mode, shape, s, objectIndex);
				ShapePainter.paintOutline(g, t, shape, s, objectIndex);
			}
		}
	}

	/**
	 * Method to get the objects boundaries.
	 * 
	 * @return <code>Rectangle2D</code>.
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}

	public Primitive getShape() {
		int n = shapeList.size();
		// A single part returns its own new primitive; otherwise the result is the union of all
		// parts' bounds, and null when the list is empty.
		if (n == 1) {
			return shapeList.get(0).getShape();
		}
		Rectangle2D r = null;
		n = shapeList.size();
		for (int i = 0; i < n; i++) {
			ProjectableShape ps = shapeList.get(i);
			if (r == null) {
				// The first bounds are copied because getReusedShapeBounds may return the shared
				// tempRect2D, which later calls overwrite.
				r = new Rectangle2D(getReusedShapeBounds(ps.getShape()));
			} else {
				Rectangle2D r1 = getReusedShapeBounds(ps.getShapeRef());
				r.add(r1);
			}
		}
		return r;
	}

	/**
	 * Subclasses add parts to shapeList from bounds; setBounds calls this after clearing the list.
	 */
	protected abstract void initShape();

	protected Point2D projectPoint(Point2D p, Projector s) {
		// With no projector, the input point is returned unmapped and unchanged; otherwise a new
		// point is mapped and then projected.
		if (s == null) {
			return p;
		}
		Point2D point = new Point2D();
		mapper.map(p.x, p.y, point);
		s.project(point, point);
		return point;
	}

	protected Point2D projectPointInplace(Point2D p, Projector s) {
		if (s == null) {
			return p;
		}
		// Overwrites p with its mapped and then projected position.
		return (Point2D) s.project(mapper.map(p.x, p.y, p), p);
	}

	protected void projectShape(Projector p) {
		int n = shapeList.size();
		for (int i = 0; i < n; i++) {
			shapeList.get(i).project(p);
		}
	}

	public void setBounds(double x, double y, double w, double h) {
		// The existing bounds object is reused; the parts are then discarded and rebuilt from it.
		if (bounds == null) {
			bounds = new Rectangle2D(x, y, w, h);
		} else {
			bounds.setFrame(x, y, w, h);
		}
		shapeList.clear();
		initShape();
	}

	public void transform(Transformation t) {
		int n = shapeList.size();
		for (int i = 0; i < n; i++) {
			// Each part is transformed relative to the bounds origin; before setBounds the list is
			// empty, so nothing happens.
			shapeList.get(i).transform(t, bounds.x, bounds.y);
		}
	}

	/**
	 * Static, so it cannot reach the outer mapper; project and transform do nothing, so ellipses
	 * are painted at the bounds they were given.
	 */
	protected static class Elipse implements ProjectableShape {

		private static final long serialVersionUID = -7187883899795737067L;

		protected Rectangle2D bounds = null;
		private Ellipse2D tempEllipse;

		public Elipse(Rectangle2D bound) {
			// Copies the rectangle, so later changes to the caller's bounds do not reach it until
			// setElipse is called.
			this.bounds = new Rectangle2D(bound);
		}

		public Primitive getShape() {
			return new Ellipse2D(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		/**
		 * Returns the same Ellipse2D each time, reset to the current bounds.
		 */
		public Primitive getShapeRef() {
			if (tempEllipse == null) {
				tempEllipse = new Ellipse2D(bounds.x, bounds.y, bounds.width, bounds.height);
			} else {
				tempEllipse.setFrame(bounds.x, bounds.y, bounds.width, bounds.height);
			}
			return tempEllipse;
		}

		public void project(Projector s) {}

		public void setElipse(Rectangle2D bound) {
			bounds.setFrame(bound.x, bound.y, bound.width, bound.height);
		}

		public void transform(Transformation t, double offsetX, double offsetY) {}

	}

	/**
	 * Inner class, so project can use the outer projectPointInplace and mapper; it keeps two
	 * corners that are projected and transformed in place.
	 */
	protected class Rectangle implements ProjectableShape {

		private static final long serialVersionUID = -6596688336489083838L;

		private Point2D pt1;
		private Point2D pt2;
		private double arcWidth;
		private double arcHeight;
		private RoundRectangle2D tempRoundRect;
		private Rectangle2D tempRect;

		public Rectangle(Rectangle2D bounds) {
			super();
			pt1 = new Point2D(bounds.x, bounds.y);
			pt2 = new Point2D(bounds.x + bounds.width, bounds.y + bounds.height);
		}

		public Rectangle(Rectangle2D bounds, double arcWidth, double arcHeight) {
			super();
			pt1 = new Point2D(bounds.x, bounds.y);
			pt2 = new Point2D(bounds.x + bounds.width, bounds.y + bounds.height);
			this.arcWidth = arcWidth;
			this.arcHeight = arcHeight;
		}

		public Primitive getShape() {
			// A plain Rectangle2D only when both arcs are zero.
			if (arcWidth == 0 && arcHeight == 0) {
				Rectangle2D rect = new Rectangle2D(pt1, pt2);
				return rect;
			} else {
				RoundRectangle2D rRect = new RoundRectangle2D(pt1, pt2, arcWidth, arcHeight);
				return rRect;
			}
		}

		public Primitive getShapeRef() {
			// Here a plain rectangle is used when either arc is zero.
			if (arcWidth == 0 || arcHeight == 0) {
				if (tempRect == null) {
					tempRect = new Rectangle2D(pt1, pt2);
				} else {
					tempRect.setFrame(pt1, pt2);
				}
				return tempRect;
			}
			if (tempRoundRect == null) {
				tempRoundRect = new RoundRectangle2D(pt1, pt2, arcWidth, arcHeight);
			} else {
				tempRoundRect.setFrame(pt1, pt2);
			}
			return tempRoundRect;
		}

		public void project(Projector s) {
			projectPointInplace(pt1, s);
			projectPointInplace(pt2, s);
		}

		/**
		 * Keeps the arcs; only the corners are reset.
		 */
		public void setRectangle(Rectangle2D bounds) {
			pt1.x = bounds.x;
			pt1.y = bounds.y;
			pt2.x = bounds.x + bounds.width;
			pt2.y = bounds.y + bounds.height;
		}

		public void transform(Transformation t, double offsetX, double offsetY) {
			t.transformInplace(pt1, offsetX, offsetY);
			t.transformInplace(pt2, offsetX, offsetY);
		}
	}

	/**
	 * Holds the caller's point objects rather than copies, so subclasses reshape it by editing
	 * those points.
	 */
	public class Polygon implements ProjectableShape {

		private static final long serialVersionUID = 7357837709686481054L;

		protected ArrayList<Point2D> list = new ArrayList<>();
		private Polygon2D tempPolygon;

		public Polygon() {
			super();
		}

		public void addPoint(Point2D point) {
			list.add(point);
		}

		public Primitive getShape() {
			Polygon2D polygon = new Polygon2D();
			int n = list.size();
			for (int i = 0; i < n; i++) {
				polygon.addPoint(list.get(i));
			}
			polygon.close();
			return polygon;
		}

		public Primitive getShapeRef() {
			// The cached Polygon2D is emptied and refilled from the points on each call, then
			// closed, so it follows any change to them.
			if (tempPolygon == null) {
				tempPolygon = new Polygon2D();
				int n = list.size();
				for (int i = 0; i < n; i++) {
					tempPolygon.addPoint(list.get(i));
				}
			} else {
				tempPolygon.clear();
				int n = list.size();
				for (int i = 0; i < n; i++) {
					tempPolygon.addPoint(list.get(i));
				}
			}
			tempPolygon.close();
			return tempPolygon;
		}

		public void project(Projector s) {
			int n = list.size();
			for (int i = 0; i < n; i++) {
				projectPointInplace(list.get(i), s);
			}
		}

		public void transform(Transformation t, double offsetX, double offsetY) {
			int n = list.size();
			for (int i = 0; i < n; i++) {
				t.transformInplace(list.get(i), offsetX, offsetY);
			}
		}
	}

	/**
	 * Two endpoints, projected and transformed in place in the same way as Rectangle's corners.
	 */
	public class Line implements ProjectableShape {

		private static final long serialVersionUID = -6799926152471007961L;

		protected Point2D pt1;
		protected Point2D pt2;
		private Line2D tempLine2D;

		public Line(double x1, double y1, double x2, double y2) {
			super();
			pt1 = new Point2D(x1, y1);
			pt2 = new Point2D(x2, y2);
		}

		public Primitive getShape() {
			return new Line2D(pt1.x, pt1.y, pt2.x, pt2.y);
		}

		public Primitive getShapeRef() {
			if (tempLine2D == null) {
				tempLine2D = new Line2D(pt1.x, pt1.y, pt2.x, pt2.y);
			} else {
				tempLine2D.setLine(pt1.x, pt1.y, pt2.x, pt2.y);
			}
			return tempLine2D;

		}

		public void project(Projector s) {
			projectPointInplace(pt1, s);
			projectPointInplace(pt2, s);
		}

		public void setLine(double x1, double y1, double x2, double y2) {
			pt1.x = x1;
			pt1.y = y1;
			pt2.x = x2;
			pt2.y = y2;
		}

		public void transform(Transformation t, double offsetX, double offsetY) {
			t.transformInplace(pt1, offsetX, offsetY);
			t.transformInplace(pt2, offsetX, offsetY);
		}

	}

	/**
	 * getShape returns a new primitive on each call; getShapeRef returns one cached instance per
	 * part, which the next call overwrites and which draw uses to avoid allocation.
	 */
	protected interface ProjectableShape extends Serializable {

		public Primitive getShape();

		public Primitive getShapeRef();

		public void project(Projector s);

		public void transform(Transformation t, double offsetX, double offsetY);

	}

}
