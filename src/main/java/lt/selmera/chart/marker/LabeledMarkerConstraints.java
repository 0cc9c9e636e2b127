/*
 * Hands its label rectangle to a LabeledMarker or BaloonLabelMarker after the base constraint
 * runs. LabeledMarker.applyConstraints then fills that rectangle through prepare and stores it
 * back here.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Rectangle2D;

public class LabeledMarkerConstraints extends MarkerConstraints {
	private Rectangle2D labelBounds = new Rectangle2D();

	public LabeledMarkerConstraints() {
		super();
	}

	@Override
	public void applyTo(Marker marker, Projector p2d) {
		super.applyTo(marker, p2d);
		// The marker gets this same rectangle object, so its next prepare writes straight into it.
		if (marker instanceof LabeledMarker) {
			((LabeledMarker) marker).labelBounds = labelBounds; // Update Label Bounds
		}
		else if (marker instanceof BaloonLabelMarker) {
			((BaloonLabelMarker) marker).tipBounds = labelBounds;
		}
	}

	public Rectangle2D getLabelBounds() {
		return labelBounds;
	}

	public void setLabelBounds(Rectangle2D labelBounds) {
		this.labelBounds = labelBounds;
	}
}
