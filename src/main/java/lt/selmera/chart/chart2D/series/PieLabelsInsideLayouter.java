/*
 * Places labels inside the slices. Each label's anchor lies on its slice's mid-angle ray, halfway
 * across the ring or at half the radius for a solid pie, pushed out by its explode radius. The
 * anchor is projected to pixels and turned into the label rectangle. layout stores the list in the
 * inherited pieLabelList and uses horizontal placement for HORIZONTAL alignment and rotated
 * placement for every other alignment. Every label placed here is marked as not outside.
 */
package lt.selmera.chart.chart2D.series;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * @exclude
 */
public class PieLabelsInsideLayouter extends AbstractPieLabelsLayouter {

	private static final long serialVersionUID = -6600810435379116196L;

	/**
	 * Maps the mid angle to a text rotation within [-90, 90] so labels are never turned upside
	 * down. For example, 45 gives -45, 135 gives 45, 225 gives -45 and 315 gives 45. The sum is
	 * wrapped only once.
	 */
	private double calculateLabelRotateAngle(double angle, double delta) {
		double r = angle + delta;

		if (r >= 360) {
			r = r - 360;
		}

		if ((r >= 0) && (r < 90)) {
			return -r;
		} else if ((r >= 90) && (r < 180)) {
			return 180 - r;
		} else if ((r >= 180) && (r < 270)) {
			return -(90 - (270 - r));
		} else if ((r >= 270) && (r < 360)) {
			return 360 - r;
		} else {
			// Reached only for a negative sum, which is returned unchanged.
			return r;
		}
	}

	private void layouHorizontal(Projector p) {
		int length = pieLabelList.size();
		double r = 0;
		double alpha = 0;
		Point2D center = null;
		for (int i = 0; i < length; i++) {
			PieSliceLabelEntry pieLabelEntry = pieLabelList.get(i);

			if (pieLabelEntry.getInner() != 0) {
				// Anchor radius for a ring is the middle of its thickness plus the explode offset:
				// radius 0.3, inner 0.1 and explode 0.05 give 0.25.
				r = (pieLabelEntry.getRadius() + pieLabelEntry.getInner()) / 2 + pieLabelEntry.getExplodeRadius();
				alpha = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();
				center = pieLabelEntry.getCenter();
			} else {
				// For a solid pie the anchor is at half the radius, for example 0.15 for radius
				// 0.3 with no explode.
				r = pieLabelEntry.getRadius() / 2 + pieLabelEntry.getExplodeRadius();
				alpha = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();
				center = pieLabelEntry.getCenter();
			}

			Point2D labelCenter = calculateLabelPosition(r, alpha, center);

			// The projection is done in place. The rectangle is centred on the projected point by
			// shifting it by half the label size.
			p.project(labelCenter, labelCenter); 

			Dimension size = pieLabelEntry.getFullSize();

			double labelHeight = size.getHeight();
			double labelWidth = size.getWidth();

			pieLabelEntry.setLabelPosition(new Rectangle2D(labelCenter.x - labelWidth * 0.5,
					labelCenter.y - labelHeight * 0.5, labelWidth, labelHeight));

			pieLabelEntry.setOutsideLabel(false);
		}
	}

	private void layoutRotated(Projector p) {
		int length = pieLabelList.size();
		double r = 0;
		double alpha = 0;
		for (int i = 0; i < length; i++) {
			PieSliceLabelEntry pieLabelEntry = pieLabelList
					.get(i);
			Point2D pieLabelCenter = null;

			if (pieLabelEntry.getInner() != 0) {

				r = pieLabelEntry.getRadius() + pieLabelEntry.getInner();
				r = r * (0.5);
				r += pieLabelEntry.getExplodeRadius();
				alpha = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();
				pieLabelCenter = pieLabelEntry.getCenter();
				pieLabelCenter = calculateLabelPosition(r, alpha, pieLabelCenter);
				p.project(pieLabelCenter, pieLabelCenter);
			} else {
				r = pieLabelEntry.getRadius() / 2 + pieLabelEntry.getExplodeRadius();
				alpha = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();
				pieLabelCenter = pieLabelEntry.getCenter();
				pieLabelCenter = calculateLabelPosition(r, alpha, pieLabelCenter);
				p.project(pieLabelCenter, pieLabelCenter);
			}

			Dimension size = pieLabelEntry.getFullSize();

			double labelHeight = size.getHeight();
			double labelWidth = size.getWidth();

			// The rotation is stored on the entry before the rectangle is computed, because the
			// rectangle's origin depends on it.
			double labelRotateAngle = calculateLabelRotateAngle(pieLabelEntry
					.getStartAngle(), pieLabelEntry.getHalfAngle());

			pieLabelEntry.setRotate(labelRotateAngle);

			double labelRotateAngleExpitr = 90 - labelRotateAngle;

			// The origin is the anchor shifted by half the width along the rotated text direction
			// and half the height across it. For a rotation of 0, cos(90) is 0 and sin(90) is 1,
			// so the origin is (x - w/2, y - h/2), the same centring as horizontal placement.
			double x = pieLabelCenter.x
					- (StrictMath.cos(Math.toRadians(labelRotateAngle)) *
					labelWidth * 0.5) + (StrictMath.cos(Math.toRadians
							(labelRotateAngleExpitr)) * labelHeight * 0.5);
			double y = pieLabelCenter.y
					- (StrictMath.sin(Math.toRadians(labelRotateAngle))
							* labelWidth * 0.5)
							- (StrictMath.sin(Math.toRadians(labelRotateAngleExpitr)) *
									labelHeight * 0.5);
			pieLabelEntry.setLabelPosition(new Rectangle2D(x, y, labelWidth, labelHeight));

			pieLabelEntry.setOutsideLabel(false);
		}
	}

	@Override
	public void layout(List<PieSliceLabelEntry> pieLabelList,  Projector projector) {
		this.pieLabelList = pieLabelList;

		// Any alignment other than HORIZONTAL, including null, takes the rotated path.
		if (labelAlignment
				== PieLabelAlignment.HORIZONTAL) {
			layouHorizontal(projector);
		} else {
			layoutRotated(projector);
		}
	}
}
