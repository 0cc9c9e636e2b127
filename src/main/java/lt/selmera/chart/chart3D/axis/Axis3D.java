/*
 * Shared base for the three axes of a 3D chart. It keeps the label orientation, title orientation
 * and title position that each subclass passes to DefaultLabelLayouter3D. It also supplies the
 * tick-direction geometry: subclasses call findFlipPoint with the projected axis ends, then pass
 * its result to findPerpendicular and scale that vector by the tick length.
 */
package lt.selmera.chart.chart3D.axis;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Vector2D;

public abstract class Axis3D extends Axis {

    private static final long serialVersionUID = 2202948887760014087L;

    protected TextOrientation titleType = TextOrientation.PARALLEL;

    protected TextOrientation labelType = TextOrientation.HORIZONTAL;

    protected TitlePosition titlePosition = TitlePosition.BELOW;

    public Axis3D(AxisMapper mapper) {
        super(mapper);
    }

	protected abstract void drawAxis(AbstractGraphics g, boolean drawLabels);


	protected abstract void drawTitle(AbstractGraphics g, int j);

	/**
	 * Returns a projected reference point. When both ends have the same projected x, the point is
	 * the projected cube centre (0.5, 0.5, 0.5). Otherwise its cube y grows from 0 to 0.25 with
	 * the angle between the segment and the projected z direction.
	 */
	protected Point3D findFlipPoint(Point3D start, Point3D end) {
        double dx = end.getX() - start.getX();
        double dy = end.getZ() - start.getZ();
        if (dx == 0) {
        	Point3D p = new Point3D(0.5, 0.5, 0.5);
            getChart().projector().project(p, p);
        	return p;
        }
        
        double angle = StrictMath.acos(dy / Math.sqrt(dx * dx + dy * dy));
        // The fold maps opposite directions to one value. dx=3, dz=-3 gives acos(-0.707)=3π/4,
        // folded to π/4, so y=0.125; dz=0 gives π/2 and y=0.25.
        if (angle > Math.PI / 2) {
            angle = Math.PI - angle;
        }
        Point3D p = new Point3D(0.5, angle / Math.PI * 0.5, 0.5);
        getChart().projector().project(p, p);
		return p;
	}

    /**
     * Negates the perpendicular when Vector2D.side gives the same nonzero sign for flip and for
     * the probe p0+perp, so the result points away from flip. A zero sign leaves it as returned.
     */
    protected Point2D findPerpendicular(Point3D p0, Point3D p1, Point2D flip) {
        Point2D p2d = new Point2D(p1.getX() - p0.getX(), p1.getY() - p0.getY());
        Point2D perp = Vector2D.getPerpendicular(p2d);
        
        double side = Vector2D.side(p0, p1, flip);
        
        Point2D probe = new Point2D(p0.getX() + perp.x, p0.getY() + perp.y);
        
        double side2 = Vector2D.side(p0, p1, probe);
        
        if (side > 0 && side2 > 0) {
            perp.x = -perp.x;
            perp.y = -perp.y;
        } else if (side < 0 && side2 < 0) {
            perp.x = -perp.x;
            perp.y = -perp.y;
        }
        
        return perp;
    }

	public TextOrientation getLabelType() {
		return labelType;
	}

    protected abstract int getPreferedMargin(AbstractGraphics g);

	public TitlePosition getTitlePositoin() {
		return titlePosition ;
	}

	public TextOrientation getTitleType() {
		return titleType;
	}
	
	public void setLabelType(TextOrientation labelOrientation) {
		this.labelType = labelOrientation;
	}

	public void setTitlePosition(TitlePosition titlePosition) {
		this.titlePosition = titlePosition;
	}

	public void setTitleType(TextOrientation titleOrientation) {
		this.titleType = titleOrientation;
	}
}
