/*
 * Places 3D pie labels inside their slices. layout stores the entry list and picks a pass by
 * labelAlignment: ROTATED turns each label to follow its slice's middle direction, and any other
 * value gives horizontal labels centred on their anchor. Both passes put the anchor halfway across
 * the slice's radial extent and project it. Projected x and z become the label's screen position,
 * and projected y becomes its z position.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

public class Pie3DLabelsInsideLayouter extends AbstractPie3DLabelsLayouter {

	private static final long serialVersionUID = -3347242816906473190L;

	/**
	 * Maps the middle angle to a rotation in degrees that keeps text from reading upside down.
	 * Example: 45 gives -45, 135 gives 45, 200 gives -20 and 300 gives 60. Only one 360 is
	 * subtracted, so a sum of 720 or more, or a negative sum, is returned unchanged.
	 */
	private double calculateLabelRotateAngle(double startAngle, double halfAngle) {
		double calculatedAngle = startAngle + halfAngle;
		if (calculatedAngle >= 360) {
			calculatedAngle -= 360;
		}
		if (calculatedAngle >= 0 && calculatedAngle < 90) {
			return -calculatedAngle;
		} else if (calculatedAngle >= 90 && calculatedAngle < 180) {
			return 180 - calculatedAngle;
		} else if (calculatedAngle >= 180 && calculatedAngle < 270) {
			return 180 - calculatedAngle;
		} else if (calculatedAngle >= 270 && calculatedAngle < 360) {
			return 360 - calculatedAngle;
		}
		return calculatedAngle;
	}

	private void layouHorizontal(Projector projector) {
		final int size = pieLabelList.size();
		for (int i = 0; i < size; i++) {

			Point3D p;
			double r, f, dh;
			final Pie3DSliceLabelEntry entry = pieLabelList.get(i);
			final Dimension d = entry.getFullSize();
			double h = d.getHeight();
			double w = d.getWidth();
			if (entry.getInner() != 0) {
				// Halfway across the ring plus the explode offset: radius 0.4, inner 0.2 and
				// explode 0.05 give 0.35.
				r = entry.getExplodeRadius() + ((entry.getRadius() + entry.getInner()) * 0.5);
				f = entry.getStartAngle() + entry.getHalfAngle();
				p = entry.getCenter();
				// Half the reciprocal of the label height, added to the entry height passed in as
				// the anchor height.
				dh = (1d/h) * 0.5;
				p = calculateLabelPosition(r, f , p, entry.getHeight() + dh);
				projector.project(p, p);
				// The rectangle is centred horizontally on the projected anchor.
				entry.setLabelPosition(new Rectangle2D((p.x - 0.5 * w), p.z, w, h));
				entry.setZPosition(p.y);
				entry.setLine(null);
			} else {
				// Without an inner radius the anchor sits at half the slice radius plus the
				// explode offset.
				r = entry.getExplodeRadius() + (entry.getRadius() *0.5);
				f = entry.getStartAngle() + entry.getHalfAngle();
				p = entry.getCenter();
				dh = (1d/h) * 0.5;
				p = calculateLabelPosition(r, f , p, entry.getHeight() + dh);
				projector.project(p, p);
				entry.setLabelPosition(new Rectangle2D((p.x - 0.5 * w), p.z, w, h));
				entry.setZPosition(p.y);
				entry.setLine(null);
			}
			entry.setOutsideLabel(false);
		}
	}

	private void layoutRotated(Projector projector){
		final int size = pieLabelList.size();
		for (int i = 0; i < size; i++) {

			Point3D p;
			final Pie3DSliceLabelEntry entry = pieLabelList.get(i);
			if (entry.getInner() != 0) {
				p = calculateLabelPosition(
						entry.getExplodeRadius() + ((entry.getRadius() + entry.getInner()) * 0.5),
						entry.getStartAngle() + entry.getHalfAngle(),
						entry.getCenter(),
						entry.getHeight());
				projector.project(p, p);
			} else {
				p = calculateLabelPosition(
						entry.getExplodeRadius() + (entry.getRadius() * 0.5),
						entry.getStartAngle() + entry.getHalfAngle(),
						entry.getCenter(),
						entry.getHeight());
				projector.project(p, p);
			}
			final Dimension d = entry.getFullSize();
			final double h = d.getHeight();
			final double w = d.getWidth();
			// The elevation goes straight into Math.sin, so it is in radians; the projector must
			// be a Projector3D or the cast fails.
			final double angle = ((Projector3D)projector).getElevationAngle();
			final double deg = calculateLabelRotateAngle(entry.getStartAngle(), entry.getHalfAngle());
			double radDeg = deg * (1.0d / 180d ) * Math.PI;
			// Rotation is scaled by sin(elevation): deg -45 with elevation π/6 gives -π/8 radians.
			double rotate = Math.sin(angle) * radDeg;
			entry.setRotate(rotate);
			// Unlike the horizontal pass, the rectangle starts at the anchor instead of being
			// centred on it, and no extra height is added.
			entry.setLabelPosition(new Rectangle2D(p.x, p.z, w, h));
			entry.setZPosition(p.y);
			entry.setLine(null);
			entry.setOutsideLabel(false);
		}

	}

	@Override
	public void layout(
			ArrayList<Pie3DSliceLabelEntry> pieLabelList, Projector projector) {

		// Stored in the field that both layout passes read.
		this.pieLabelList = pieLabelList;
		if(labelAlignment == Pie3DLabelAlignment.ROTATED) {
			layoutRotated(projector);
		} else {
			layouHorizontal(projector);
		}
	}
}
