/*
 * Projects polar points onto a square screen area. project turns radius and angle into unit
 * coordinates centred at 0.5, optionally rescales them to a viewable area, then maps them into the
 * projection area with y flipped and optionally rounds them. setProjectionArea must be called
 * first, because project reads area without a null check. The rectangle overload projects each
 * corner and joins the results into a closed polygon.
 */
package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;

import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class PolarProjector implements Projector2D, Serializable {

	private static final long serialVersionUID = 4770293820454441087L;

	private Rectangle2D area;
	private Rectangle2D viewableArea = null;
	private boolean rounding = true;

	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the copy shares area and viewableArea with
			// this projector; null is returned if cloning throws.
			PolarProjector p = (PolarProjector) super.clone();
			if (area != null) {
				p.area = area;
			}
			if (viewableArea != null) {
				p.viewableArea = viewableArea;
			}
			return p;
		} catch (CloneNotSupportedException ex) {
			// This should never happen
		}
		return null;
	};

	public Rectangle2D getProjectionArea() {
		if (area == null) {
			return null;
		}
		return new Rectangle2D(area);
	}

	public Rectangle2D getProjectionAreaReference() {
		return area;
	}

	public Rectangle2D getViewableArea() {
		return viewableArea;
	}

	public void prepare() {}

	public GeneralPoint project(GeneralPoint p) {
		return project(p, new Point2D());
	}

	public GeneralPoint project(GeneralPoint p, GeneralPoint result) {
		// Input that is not a PolarPoint fails this cast. For example, radius 0.5 and angle 0 give
		// x 0.5 and y 1.0, which in area (0,0,100,100) land at (50,0).
		PolarPoint polar = (PolarPoint) p;
		double r = polar.getRadius();
		double a = polar.getAngle();
		double x = StrictMath.sin(a) * r + 0.5;
		double y = StrictMath.cos(a) * r + 0.5;
		if (viewableArea != null) {
			x = (x - viewableArea.x) / viewableArea.width;
			y = (y - viewableArea.y) / viewableArea.height;
		}
		x = area.width * x + area.x;
		y = (area.height - area.height * y) + area.y;
		if (rounding) {
			x = Math.round(x);
			y = Math.round(y);
		}
		result.setX(x);
		result.setY(y);
		return result;
	}

	public Polygon2D project(Rectangle2D bounds) {
		Polygon2D pol = new Polygon2D();
		Point2D point = new Point2D();
		point.set(bounds.x, bounds.y);
		// Each corner's x and y are passed to the PolarPoint constructor, and the projected result
		// is written back into the reused point.
		pol.addPoint((Point2D) project(new PolarPoint(point.x, point.y), point));
		point.set(bounds.x, bounds.y + bounds.height);
		pol.addPoint((Point2D) project(new PolarPoint(point.x, point.y), point));
		point.set(bounds.x + bounds.width, bounds.y + bounds.height);
		pol.addPoint((Point2D) project(new PolarPoint(point.x, point.y), point));
		point.set(bounds.x + bounds.width, bounds.y);
		pol.addPoint((Point2D) project(new PolarPoint(point.x, point.y), point));
		pol.close();
		return pol;
	}

	public Point2D projectBack(Point2D projected) {
		return null;
		// TODO une polar inverse transformation
	}

	public Point2D projectBack(Point2D projected, Point2D result) {
		return null;
		// TODO une polar inverse transformation
	}

	public void setProjectionArea(Rectangle2D area) {
		// Shrinks the longer side so the area is a square, keeping it centred: (0,0,200,100) has
		// dif 100 and becomes (50,0,100,100).
		double dif = area.width - area.height;
		if (dif < 0) {
			this.area = new Rectangle2D(area.x, area.y - dif / 2, area.width, area.height + dif);
		} else {
			this.area = new Rectangle2D(area.x + dif / 2, area.y, area.width - dif, area.height);
		}
	}

	public void setRoundingEnabled(boolean enabled) {
		rounding = enabled;
	}

	public void setViewableArea(Rectangle2D viewableArea) {
		this.viewableArea = viewableArea;
	}

}
