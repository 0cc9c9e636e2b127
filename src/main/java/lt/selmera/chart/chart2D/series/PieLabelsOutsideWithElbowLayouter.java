/*
 * Extends the outside layouter with a two-segment leader line from each slice to its label. layout
 * places the rectangles, circular for CIRCULAR alignment and left-right for every other alignment,
 * separates them with corectLabel, and only then builds the lines, so each line reaches the
 * label's final position.
 */
package lt.selmera.chart.chart2D.series;

import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * @exclude
 */
public class PieLabelsOutsideWithElbowLayouter extends PieLabelsOutsideLayouter {

	private static final long serialVersionUID = -1462233462871082336L;

	/**
	 * Each line is stored on its entry as two segments: a vertical one from the slice edge to the
	 * label's middle height, then a horizontal one to the label's near edge.
	 */
	private void calculateLineWithElbow(Projector pd) {

		boolean isPieDifficult = isPieDifficult();

		int length = pieLabelList.size();
		for (int i = 0; i < length; i++) {
			PieSliceLabelEntry pieLabelEntry = pieLabelList.get(i);
			double testAngle = pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle();

			while (testAngle >= 360) {
				testAngle -= 360;
			}

			Rectangle2D labelPostition = pieLabelEntry.getLabelPosition();
			Point2D p1 = null;

			// When isPieDifficult holds, the line starts on the outer edge plus explode. Otherwise
			// it starts 5% of the ring thickness inside the edge: radius 0.3 with inner 0 gives
			// 0.285.
			if (isPieDifficult) {

				p1 = calculateLabelPosition(pieLabelEntry.getRadius() +
						pieLabelEntry.getExplodeRadius(),
						pieLabelEntry.getStartAngle() + pieLabelEntry.getHalfAngle(),
						pieLabelEntry.getCenter());
				pd.project(p1, p1); 

			} else {

				p1 = calculateLabelPosition(((pieLabelEntry.getRadius() -
						((pieLabelEntry.getRadius() - pieLabelEntry.getInner()) * 0.05)) +
						pieLabelEntry.getExplodeRadius()), pieLabelEntry.getStartAngle() +
						pieLabelEntry.getHalfAngle(), pieLabelEntry.getCenter());
				pd.project(p1, p1); 
			}

			// The elbow keeps the start's x and takes the y of the label's vertical middle, so the
			// first segment is vertical.
			double x2 = p1.x;
			double y2 = labelPostition.y + labelPostition.height * 0.5;

			double x3 = 0;
			// For a centre angle in (90, 270) the line ends at the label's right edge.
			if (testAngle > 90 && testAngle < 270) {
				x3 = labelPostition.x + labelPostition.width;
			} else {
				// Labels on the right side are reached at their left edge.
				x3 = labelPostition.x;
			}
			double y3 = labelPostition.y + labelPostition.height * 0.5;
			pieLabelEntry.setLines(new Line2D[]{new Line2D(p1.x, p1.y, x2, y2),
					new Line2D(x2, y2, x3, y3)});

		}

	}

	@Override
	public void layout(List<PieSliceLabelEntry> pieLabels,  Projector projector) {
		this.pieLabelList = pieLabels;
		if (labelAlignment == PieLabelAlignment.CIRCULAR) {
			layoutCircular(projector);
		} else {
			layoutLeftRight(projector);
		}
		corectLabel();

		calculateLineWithElbow(projector);

	}
}
