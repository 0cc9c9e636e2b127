/*
 * Models one slice of a 3D pie, which becomes a ring slice when innerRadius is above zero. draw
 * first recomputes the angles and then runs calculatePolygons, which samples the rim every step
 * degrees from startAngle to endAngle. Each sample projects a bottom point and the point height
 * above it into the top, bottom and wall polygons and the edge lines, which are then painted; the
 * top outline also becomes hit polygons. The bottom centre drives everything: setCenterPoint,
 * setHeight and setExplodeRadius keep the top centre height above it, and exploding moves the
 * bottom centre out along the slice's middle angle.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.chart2D.series.PieChartSlice;
import lt.selmera.chart.chart2D.series.PieSliceLabelEntry;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;

public class Pie3DChartSlice extends PieChartSlice implements Serializable {

	private static final long serialVersionUID = -7408193516411069937L;
	private double height = 0.1;
	/**
	 * Angular spacing, in degrees, between rim samples.
	 */
	private double step = 2;
	private Point3D centerSliceBottom = new Point3D(0.5,0.5,0.5);
	/**
	 * Unexploded bottom centre, restored when the explode radius goes back to 0.
	 */
	private Point3D centreSliceConstant = new Point3D(0.5,0.5,0.5);
	/**
	 * Centre produced by the last explode; compared by reference in setExplodeRadius.
	 */
	private transient Point3D explodedCenter = null;
	private Point3D centreSliceTop = new Point3D(centerSliceBottom.x, centerSliceBottom.y + height, centerSliceBottom.z);
	private Polygon3D topFill = new Polygon3D();
	private Polygon3D topOutline = new Polygon3D();
	private Polygon3D bottomFill = new Polygon3D();
	private Polygon3D bottomOutline = new Polygon3D();
	private Polygon3D wallFill = new Polygon3D();
	/**
	 * Projected inner rim points, bottom and top, filled only for ring slices and recreated on
	 * each calculatePolygons call.
	 */
	private Polygon3D innerPointListB;
	private Polygon3D innerPointListT;
	private Line3D line1 = new Line3D();
	private Line3D line2 = new Line3D();
	private Line3D line3 = new Line3D();
	/**
	 * Inner vertical edge at the end angle; it stays null until a ring slice has been calculated.
	 */
	private Line3D line4;
	/**
	 * Top face outline from the last draw, in projected coordinates without the chart offset.
	 */
	private ArrayList<Primitive> outlinePolygons = new ArrayList<Primitive>();
	private int selectionId = -1;
	private Chart3D chart;

	public Pie3DChartSlice(Chart3D chart) {
		super();
		this.chart = chart;
	}

	/**
	 * For each sampled angle, the projected outer bottom point goes to the bottom outline and
	 * fill, and its top twin goes to the top ones. The wall gets the bottom and top points in
	 * turn, forming a strip that calculatePolygons closes later. The fills zigzag between the rim
	 * and either the inner rim or the projected centre, so consecutive samples outline quads or
	 * fan triangles. Example: with centre x 0.5, sliceRadius 0.4 and angle 0, o.x is 0.9 before
	 * projection.
	 */
	private void calcPloygonsSteps(double startAngle, double endAngle, Projector projector, boolean inner, Point3D cbs, Point3D cts) {
		Point3D o  = new Point3D();
		Point3D t  = new Point3D();
		Point3D io = new Point3D();
		Point3D it = new Point3D();

		for(double i = startAngle; i <= endAngle; i+=step) {
			if(inner) {
				io.x = centerSliceBottom.getX() + (innerRadius * StrictMath.cos(Math.toRadians(i)));
				io.z = centerSliceBottom.getZ() + (innerRadius * StrictMath.sin(Math.toRadians(i)));
				io.y = centerSliceBottom.getY();
				it.x = io.x;
				it.y = io.y + height;
				it.z = io.z;
				// Projected in place, so io and it hold screen coordinates from here on.
				projector.project(io, io);
				projector.project(it, it);
			}

			o.x = centerSliceBottom.getX() + (sliceRadius * StrictMath.cos(Math.toRadians(i)));
			o.z = centerSliceBottom.getZ() + (sliceRadius * StrictMath.sin(Math.toRadians(i)));
			o.y = centerSliceBottom.getY();
			t.x = o.x;
			t.y = o.y + height;
			t.z = o.z;

			projector.project(o, o);
			projector.project(t, t);
			bottomOutline.addPoint(o);
			bottomFill.addPoint(o);

			topOutline.addPoint(t);
			topFill.addPoint(t);

			if(inner) {
				bottomFill.addPoint(io);
				topFill.addPoint(it);

				innerPointListB.addPoint(io);
				innerPointListT.addPoint(it);
			} else {
				bottomFill.addPoint(cbs);
				topFill.addPoint(cts);
			}

			wallFill.addPoint(o);
			wallFill.addPoint(t);
		}
	}

	private void calculatePolygons(Projector projector) {
		topFill.clear();
		topOutline.clear();
		bottomFill.clear();
		bottomOutline.clear();
		wallFill.clear();

		// Fresh inner lists on each pass, so points from an earlier draw never carry over.
		innerPointListB = new Polygon3D();
		innerPointListT = new Polygon3D();

		boolean inner = false;
		if(innerRadius > 0) {
			inner = true;
		}

		final Point3D cts = (Point3D)projector.project(centreSliceTop);
		final  Point3D cbs = (Point3D)projector.project(centerSliceBottom);

		// A full wedge's outlines start at the centre, so after the arc and the closing point they
		// run centre, arc, centre.
		if(!inner) {
			bottomOutline.addPoint(cbs);
			topOutline.addPoint(cts);
		}

		calcPloygonsSteps(startAngle, endAngle, projector, inner, cbs, cts);
		// The loop stops at the last whole step, so a span that is not a whole number of steps
		// gets endAngle added. Example: 0 to 45 with step 2 samples 0 to 44, c is 22.5, and 45 is
		// added. A span of 0 to 44 gives c 22 and needs nothing extra.
		final double c = (endAngle-startAngle)/step;
		if(!DoubleComparator.equals(Math.floor(c), c)) {
			// add also last point of slice
			calcPloygonsSteps(endAngle, endAngle, projector, inner, cbs, cts);
		}

		final double[] xpoints    = wallFill.getXpoints();
		final double[] ypoints    = wallFill.getYpoints();
		final double[] zpoints    = wallFill.getZpoints();
		final double[] xpointst   = innerPointListB.getXpoints();
		final double[] ypointst   = innerPointListB.getYpoints();
		final double[] zpointst   = innerPointListB.getZpoints();
		final double[] xpointstt  = innerPointListT.getXpoints();
		final double[] ypointstt  = innerPointListT.getYpoints();
		final double[] zpointstt  = innerPointListT.getZpoints();
		final double[] xpointsy   = bottomFill.getXpoints();
		final double[] ypointsy   = bottomFill.getYpoints();
		final double[] zpointsy   = bottomFill.getZpoints();
		final double[] xpoints2y  = topFill.getXpoints();
		final double[] ypoints2y  = topFill.getYpoints();
		final double[] zpoints2y  = topFill.getZpoints();
		// The first two wall points are the outer bottom and top at startAngle, and the last two
		// are those at the final sample, giving the outer vertical edges. This needs at least one
		// sampled angle, so startAngle must not exceed endAngle.
		line2.setLine(xpoints[0], ypoints[0], zpoints[0], xpoints[1], ypoints[1], zpoints[1]);
		line3.setLine(xpoints[wallFill.size() - 1], ypoints[wallFill.size() - 1], zpoints[wallFill.size() - 1],xpoints[wallFill.size() - 2], ypoints[wallFill.size() - 2], zpoints[wallFill.size() - 2]);

		if(inner) {
			line1.setLine(xpointst[0], ypointst[0], zpointst[0],xpointstt[0], ypointstt[0], zpointstt[0]);
			line4 = new Line3D(xpointst[innerPointListB.size() - 1], ypointst[innerPointListB.size() - 1], zpointst[innerPointListB.size() - 1],
									  xpointstt[innerPointListT.size() - 1],ypointstt[innerPointListT.size() - 1], zpointstt[innerPointListT.size() - 1]);

			// Inner points are added in reverse, so the wall and outlines go out along the outer
			// arc and back along the inner one as one closed ring.
			for(int i = innerPointListB.size() - 1; i >= 0 ; i--) {
				wallFill.addPoint(xpointst[i], ypointst[i], zpointst[i]);
				wallFill.addPoint(xpointstt[i], ypointstt[i], zpointstt[i]);

				bottomOutline.addPoint(xpointst[i], ypointst[i], zpointst[i]);
				topOutline.addPoint(xpointstt[i], ypointstt[i], zpointstt[i]);
			}

			// The first bottom and top fill points are the first outer rim points, so the wall
			// ends where it began.
			wallFill.addPoint(xpointsy[0], ypointsy[0], zpointsy[0]);
			wallFill.addPoint(xpoints2y[0], ypoints2y[0], zpoints2y[0]);
		} else {
			// For a wedge the inner vertical edge is the centre line, and the wall closes through
			// the centre back to the first rim points.
			line1.setLine(cts, cbs);

			wallFill.addPoint(cbs);
			wallFill.addPoint(cts);
			wallFill.addPoint(xpointsy[0], ypointsy[0], zpointsy[0]);
			wallFill.addPoint(xpoints2y[0], ypoints2y[0], zpoints2y[0]);
		}
		// Repeats each outline's first point so both outlines are closed.
		bottomOutline.addPoint(bottomOutline.getXpoints()[0], bottomOutline.getYpoints()[0], bottomOutline.getZpoints()[0]);
		topOutline.addPoint(topOutline.getXpoints()[0], topOutline.getYpoints()[0], topOutline.getZpoints()[0]);
	}

	@Override
	public Point3D calculateHalfSlicePoint(double radius) {
		calculateAngles();
		return new Point3D((centerSliceBottom.getX() + StrictMath.cos(Math.toRadians(startAngle + sliceHalfAngle)) * radius),
						centerSliceBottom.y,
						centerSliceBottom.getZ() + StrictMath.sin(Math.toRadians(startAngle + sliceHalfAngle)) * radius);
	}

	@Override
	public List<Primitive> draw(final AbstractGraphics g, final int seriesId,
								final Style style, Projector projector, PaintMode paintMode) {
		calculateAngles();
		calculatePolygons(projector);

		// Every primitive gets the slice's selection id before it is painted.
		bottomFill.setSelectionId(selectionId);
		topFill.setSelectionId(selectionId);
		wallFill.setSelectionId(selectionId);
		bottomOutline.setSelectionId(selectionId);
		topOutline.setSelectionId(selectionId);
		line1.setSelectionId(selectionId);
		line2.setSelectionId(selectionId);
		line3.setSelectionId(selectionId);

		// Fills are painted bottom, top, then wall, and the outlines are drawn over them.
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, paintMode, bottomFill, style, seriesId);
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, paintMode, topFill, style, seriesId);
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, paintMode, wallFill, style, seriesId);

		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, bottomOutline, style, seriesId);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, topOutline, style, seriesId);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, line1, style, seriesId);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, line2, style, seriesId);
		ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, line3, style, seriesId);

		if (line4 != null) {
			line4.setSelectionId(selectionId);
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, line4, style, seriesId);
		}

		// Builds two copies of the top outline, skipping points that already fall inside the
		// polygon built so far. p is shifted by the chart position, truncated to ints and
		// returned. p2Frontd keeps raw projected coordinates and is stored for getOutlines.
		ArrayList<Primitive> pl = new ArrayList<Primitive>();
		outlinePolygons.clear();

		Polygon2D p = new Polygon2D();
		Polygon2D p2Frontd = new Polygon2D();
		List<Point3D> tmpL = topOutline.get3DPoints();
		final int sz = tmpL.size();
		for (int i = 0; i < sz; i++) {
			final Point3D point3D = tmpL.get(i);
			final  int x = (int)point3D.x + (int)chart.getX();
			final  int y = (int)point3D.y + (int)chart.getY();
			if(!p.contains(x, y)) {
				p.addPoint(x, y);
			}

			if(p2Frontd.isEmpty() || !p2Frontd.contains(point3D.x, point3D.y)) {
				p2Frontd.addPoint(point3D.x, point3D.y);
			}
		}
		pl.add(p);
		outlinePolygons.add(p2Frontd);

		return pl;
	}

	@Override
	public Point3D getCenterPoint() {
		return new Point3D(centerSliceBottom.x, centerSliceBottom.y, centerSliceBottom.z);
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Returns the live list, which each draw clears and refills.
	 */
	public ArrayList<Primitive> getOutlines(){
		return outlinePolygons;
	}

	public int getSelectionId() {
		return selectionId;
	}

	@Override
	public PieSliceLabelEntry getSliceLabelEntry(String strLabel, double radius,
			double inner, double startAngle, double halfAngle,
			double explodeRadius, Point2D center, FontMetrics fontMetrics,
			double explodeRadius2, Image image) {
		// center must really be a Point3D or the cast fails; the call is forwarded with angle 0
		// and no outlines.
		return getSliceLabelEntry(strLabel, radius, inner, startAngle, halfAngle,
				explodeRadius, (Point3D) center,
				fontMetrics, explodeRadius2, 0, null, image);
	}

	public Pie3DSliceLabelEntry getSliceLabelEntry(String strLabel, double radius,
			double inner, double startAngle, double halfAngle,
			double explodeRadius, Point3D center, FontMetrics fontMetrics,
			double heightInOwnerBox,double angle, List<Primitive> outlines, Image image) {
		// One label entry is created lazily and refreshed on each call, so all callers get the
		// same object.
		if (sliceLabelEntry == null) {
			sliceLabelEntry = new Pie3DSliceLabelEntry();
		}
		((Pie3DSliceLabelEntry)sliceLabelEntry).refreshSliceLabelEntry(strLabel, radius, inner, startAngle, halfAngle,
				explodeRadius, center, fontMetrics, heightInOwnerBox, angle, outlines, image);
		return (Pie3DSliceLabelEntry)sliceLabelEntry;
	}

	public void setCenterPoint(final Point3D center) {
		// The given object itself becomes the bottom centre, so later changes to it move the
		// slice; the top centre is placed height above it.
		this.centerSliceBottom = center;
		this.centreSliceTop.setX(this.centerSliceBottom.getX());
		this.centreSliceTop.setY(this.centerSliceBottom.getY() + height);
		this.centreSliceTop.setZ(this.centerSliceBottom.getZ());
	}

	@Override
	public void setExplodeRadius(double explodeRadius) {
		// Clamped to the range 0 to 0.4, so -1 becomes 0 and 0.5 becomes 0.4.
		if (explodeRadius < 0) {
			this.explodeRadius = 0;
		} else if (explodeRadius > 0.4) {
			this.explodeRadius = 0.4;
		} else {
			this.explodeRadius = explodeRadius;
		}
		// The current centre is saved, unless it is the exploded one, before moving out along the
		// middle angle, so setting 0 later puts it back.
		if(centerSliceBottom != explodedCenter) {
			centreSliceConstant.x = centerSliceBottom.x;
			centreSliceConstant.y = centerSliceBottom.y;
			centreSliceConstant.z = centerSliceBottom.z;
		}
		if(this.explodeRadius != 0) {
			// Resetting to the saved centre first measures the offset from the unexploded
			// position, so repeated calls do not add up. Example: 0.1 at middle angle 90 from
			// (0.5,0.5,0.5) moves the centre to about (0.5,0.5,0.6).
			setCenterPoint(centreSliceConstant);
			explodedCenter = calculateHalfSlicePoint(this.explodeRadius);
			setCenterPoint(explodedCenter);
		} else {
			setCenterPoint(centreSliceConstant);
		}
	}

	public void setHeight(double height) {
		this.height = height;
		// Only y of the top centre changes, because x and z already follow the bottom centre.
		this.centreSliceTop.setY(this.centerSliceBottom.getY() + height);
	}

	public void setSelectionID(int selectionID) {
		this.selectionId = selectionID;
	}
}
