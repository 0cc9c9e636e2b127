/*
 * Places labels outside the pie and then pulls overlapping ones apart. layout stores the list in
 * the inherited pieLabelList and builds each rectangle with layoutLeftRight for LEFT_RIGHT
 * alignment or with layoutCircular otherwise. It then runs corectLabel, which moves rectangles
 * only vertically. Labels whose wrapped mid angle lies in (90, 270) are placed to the left of
 * their anchor, and all others to the right. Subclasses reuse these protected steps in their own
 * order.
 */
package lt.selmera.chart.chart2D.series;

import java.util.List;
import java.util.ListIterator;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * @exclude
 */
public class PieLabelsOutsideLayouter extends AbstractPieLabelsLayouter {

	private static final long serialVersionUID = -8826197138765823895L;

	/**
	 * Walks the list repeatedly, comparing each label with the previous one on the same side of
	 * the pie, and moves one of the pair vertically when they overlap. Label rectangles are
	 * changed in place through getLabelPosition.
	 */
	protected void corectLabel() {
		ListIterator<PieSliceLabelEntry> li = pieLabelList.listIterator();

		PieSliceLabelEntry previosEntry = new PieSliceLabelEntry();
		Rectangle2D tempLabelPosition = new Rectangle2D();
		int counter = 0;

		// Each tracker holds the limit set by the previous label on one side. A value of zero or
		// below means there is no previous label, and visiting the other side resets the tracker
		// to -1.
		double maxLeftY = -1;
		double minRigtY = -1;

		while (true) {
			// keep cycling over the labels until the iteration limit is reached
			if (!li.hasNext()) {
				li = pieLabelList.listIterator();
				if (!li.hasNext()) {
					break;
				}
			}
			int index = li.nextIndex();
			PieSliceLabelEntry currentEntry = li.next();

			// The walk ends after 3 * size + 1 visits, for example 7 visits for two labels,
			// whether or not overlaps remain. An empty list ends at once.
			int temp = pieLabelList.size() * 3;

			if (counter > temp) {
				break;
			}

			double centerAngle = currentEntry.getStartAngle() + currentEntry.getHalfAngle();

			if (centerAngle >= 360) {
				centerAngle -= 360;
			}

			counter++;

			// Labels centred from 90 to 270 degrees, both ends included, are pushed so that each
			// starts no higher in y than the previous label's y plus its height.
			if (centerAngle >= 90 && centerAngle <= 270) {

				// An exploded label is moved only if its rectangle intersects another label;
				// otherwise it is skipped and does not become the previous entry.
				if (currentEntry.getExplodeRadius() != 0) {
					boolean isIntersect = false;

					for (int cur = 0; cur < pieLabelList.size(); cur++) {
						if (cur != index && pieLabelList.get(cur) != null) {
							if (currentEntry.getLabelPosition().intersects(
									pieLabelList.get(cur)
											.getLabelPosition())) {
								isIntersect = true;
							}
						}
					}
					if (!isIntersect) {
						maxLeftY = -1;
						continue;
					}
				}

				if (minRigtY > 0) {
					if (currentEntry.getLabelPosition().y
							< minRigtY) {
						tempLabelPosition.y = currentEntry.getLabelPosition().y
								- previosEntry.getLabelPosition().height;

						if (tempLabelPosition.y > minRigtY) {
							previosEntry.getLabelPosition().y = tempLabelPosition.y;
							minRigtY = tempLabelPosition.y
									+ previosEntry.getLabelPosition().height;

						} else {
							// Example: the previous label has y 100 and height 20, so the limit is
							// 120. The current label has y 110 and height 20, so its y becomes 120
							// and the limit becomes 140.
							tempLabelPosition.y = previosEntry.getLabelPosition().y
									+ currentEntry.getLabelPosition().height;
							if (tempLabelPosition.y < minRigtY) {
								tempLabelPosition.y = minRigtY;
							}

							currentEntry.getLabelPosition().y = tempLabelPosition.y;
							minRigtY = tempLabelPosition.y
									+ currentEntry.getLabelPosition().height;
						}
					} else {
						minRigtY = currentEntry.getLabelPosition().y
								+ currentEntry.getLabelPosition().height;
					}
				} else {
					minRigtY = currentEntry.getLabelPosition().y
							+ currentEntry.getLabelPosition().height;
				}

				maxLeftY = -1;
				previosEntry = currentEntry;

			} else {

				if (currentEntry.getExplodeRadius() != 0) {
					boolean isIntersect = false;

					for (int cur = 0; cur < pieLabelList.size(); cur++) {
						if (cur != index && pieLabelList.get(cur) != null) {
							if (currentEntry.getLabelPosition().intersects(
									pieLabelList.get(cur).getLabelPosition())) {
								isIntersect = true;
							}
						}
					}
					if (!isIntersect) {
						minRigtY = -1;
						continue;
					}
				}

				// On the other side the label's bottom must stay at or below the previous label's
				// y. Example: the limit is 200 and the current label has y 190 and height 20, so
				// its bottom is 210. Its y becomes 200 - 20 = 180, and the limit becomes 180.
				if (maxLeftY > 0) {
					if (currentEntry.getLabelPosition().y
							+ currentEntry.getLabelPosition().height
							> maxLeftY) {
						tempLabelPosition.y =
								currentEntry.getLabelPosition().y
										+ currentEntry.getLabelPosition().height;

						if (tempLabelPosition.y + previosEntry.getLabelPosition().height < maxLeftY) {
							previosEntry.getLabelPosition().y = tempLabelPosition.y;
							maxLeftY = tempLabelPosition.y;
						} else {
							tempLabelPosition.y = previosEntry.getLabelPosition().y
									- currentEntry.getLabelPosition().height;

							if (tempLabelPosition.y > maxLeftY) {
								tempLabelPosition.y = maxLeftY - currentEntry.getLabelPosition().height;
							}
							currentEntry.getLabelPosition().y = tempLabelPosition.y;

							maxLeftY = tempLabelPosition.y;
						}
					} else {
						maxLeftY = currentEntry.getLabelPosition().y;
					}

				} else {
					maxLeftY = currentEntry.getLabelPosition().y;
				}

				minRigtY = -1;
				previosEntry = currentEntry;
			}
		}
	}

	@Override
	public void layout(List<PieSliceLabelEntry> pieLabels,  Projector projector) {
		this.pieLabelList = pieLabels;

		if (labelAlignment == PieLabelAlignment.LEFT_RIGHT) {
			layoutLeftRight(projector);
		} else {
			layoutCircular(projector);
		}

		corectLabel();
	}

	/**
	 * Anchors each label at the slice radius plus the explode radius plus half the pie margin
	 * along its mid angle, then projects the anchor. The anchor becomes the rectangle's
	 * bottom-right corner on the left half and its bottom-left corner on the right half.
	 */
	protected void layoutCircular(Projector pd) {
		int length = pieLabelList.size();
		for (int i = 0; i < length; i++) {
			PieSliceLabelEntry pieLabelEntry = pieLabelList.get(i);

			double angle = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();

			if (angle >= 360) {
				angle -= 360;
			}

			Point2D labelPoint = calculateLabelPosition(pieLabelEntry
					.getRadius() +
					pieLabelEntry.getExplodeRadius() + pieLabelEntry.getPieMargin() * 0.5,
					pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle(),
					pieLabelEntry.getCenter());

			pd.project(labelPoint, labelPoint); 
			
			Dimension size = pieLabelEntry.getFullSize();

			double labelHeight = size.getHeight();
			double labelWidth = size.getWidth();

			if (angle > 90 && angle < 270) {
				pieLabelEntry.setLabelPosition(new Rectangle2D(labelPoint.x - labelWidth, labelPoint.y
						- labelHeight, labelWidth, labelHeight));
			} else {
				pieLabelEntry.setLabelPosition(new Rectangle2D(labelPoint.x, labelPoint.y
						- labelHeight, labelWidth, labelHeight));
			}

			pieLabelEntry.setOutsideLabel(true);
		}
	}

	/**
	 * Lines labels up in two columns, one on each side. A label's y follows its own anchor, as in
	 * circular placement, but its x is snapped to the column for its side. Null entries are
	 * skipped.
	 */
	protected void layoutLeftRight(Projector pd) {

		if (pieLabelList.size() < 1) {
			return;
		}

		int length = pieLabelList.size();
		// First pass: the largest explode radius on each side pushes that side's column out far
		// enough to clear every exploded slice on it.
		double maxLeftExplodeRadius = 0;
		double maxRightExplodeRadius = 0;
		PieSliceLabelEntry pieLabelEntry = null;

		for (int i = 0; i < length; i++) {
			pieLabelEntry = pieLabelList.get(i);

			if (pieLabelEntry == null) {
				continue;
			}

			double angle = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();

			if (angle >= 360) {
				angle -= 360;
			}

			if (angle > 90 && angle < 270) {
				if (pieLabelEntry.getExplodeRadius() > maxLeftExplodeRadius) {
					maxLeftExplodeRadius = pieLabelEntry.getExplodeRadius();
				}
			} else {
				if (pieLabelEntry.getExplodeRadius() > maxRightExplodeRadius) {
					maxRightExplodeRadius = pieLabelEntry.getExplodeRadius();
				}
			}
		}

		// The first non-null entry supplies the radius, pie margin and centre for both columns; if
		// every entry is null, nothing is placed.
		for (int i = 0; i < length; i++) {
			pieLabelEntry = pieLabelList.get(i);

			if (pieLabelEntry != null) {
				break;
			}
		}

		if (pieLabelEntry == null) {
			return;
		}

		// The columns use the full pie margin while the anchors use half of it. For example,
		// radius 0.3, margin 0.1 and right explode 0.05 put the right column 0.45 from the centre
		// at 0 degrees before projection.
		Point2D rightLabelPoint = calculateLabelPosition(pieLabelEntry
				.getRadius() +
				maxRightExplodeRadius + pieLabelEntry.getPieMargin(), 0,
				pieLabelEntry.getCenter());
		pd.project(rightLabelPoint, rightLabelPoint); 
		Point2D leftLabelPoint = calculateLabelPosition(pieLabelEntry
				.getRadius() + 
				maxLeftExplodeRadius + pieLabelEntry.getPieMargin(), 180,
				pieLabelEntry.getCenter());
		pd.project(leftLabelPoint, leftLabelPoint); 
		for (int i = 0; i < length; i++) {
			pieLabelEntry = pieLabelList.get(i);

			if (pieLabelEntry == null) {
				continue;
			}

			double angle = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();

			if (angle >= 360) {
				angle -= 360;
			}

			Point2D labelPoint = calculateLabelPosition(pieLabelEntry
					.getRadius() +
					pieLabelEntry.getExplodeRadius() + pieLabelEntry.getPieMargin() * 0.5,
					pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle(),
					pieLabelEntry.getCenter());

			pd.project(labelPoint, labelPoint); 
			Dimension size = pieLabelEntry.getFullSize();

			double labelHeight = size.getHeight();
			double labelWidth = size.getWidth();

			// Left labels end at the left column and right labels start at the right column, with
			// the bottom edge at the anchor's y.
			if (angle > 90 && angle < 270) {
				pieLabelEntry.setLabelPosition(new Rectangle2D(leftLabelPoint.x - labelWidth, labelPoint.y
						- labelHeight, labelWidth, labelHeight));
			} else {
				pieLabelEntry.setLabelPosition(new Rectangle2D(rightLabelPoint.x, labelPoint.y
						- labelHeight, labelWidth, labelHeight));
			}

			pieLabelEntry.setOutsideLabel(true);
		}

	}
}
