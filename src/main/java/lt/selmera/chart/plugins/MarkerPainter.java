/*
 * Paints the markers of the registered series in two passes over a flattened array of per-marker
 * constraint arrays. The first pass asks each series for its marker constraints, lets text markers
 * apply them, and stores them in tempMarkerConstraints in series-then-marker order. An optional
 * LabelLayouter then adjusts the whole array at once. The second pass walks the same order and
 * hands each entry back to its series to draw. Both passes index by one running counter, so they
 * must visit series and markers in the same order.
 */
package lt.selmera.chart.plugins;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.marker.AbstractTextMarker;
import lt.selmera.chart.marker.LabelLayouter;

public class MarkerPainter extends
		AbstractChartPlugin<AbstractChart<?, ?>> {

	private static final long serialVersionUID = 2178986303751786120L;
	protected List<MarkerDecorableSeries<?, ?>> markerDecoratedSeries;

	protected LabelLayouter layouter;
	/**
	 * Reused across paints and holds one slot per marker of every series; for example, series A
	 * with 2 markers and B with 1 give slots 0 and 1 to A and slot 2 to B.
	 */
	private MarkerConstraints[][] tempMarkerConstraints;

	public MarkerPainter() {
		this.markerDecoratedSeries = new ArrayList<MarkerDecorableSeries<?, ?>>();
		this.layouter = null;
	}

	@Override
	public void activate() {
		/* nothing to do */
	}

	public void addMarkerDecorableSeries(final MarkerDecorableSeries<?, ?> series) {
		if (series != null)
			markerDecoratedSeries.add(series);
	}

	@Override
	public void deactivate() {
		/* nothing to do */
	}

	protected void draw(final AbstractGraphics graphics) {

		Projector projector = getChart().projector();

		// Clipping to the projection area happens only for 2D projectors.
		if (projector instanceof Projector2D)
			graphics.clip(projector.getProjectionAreaReference());

		int numMarkerDecorableSeries = markerDecoratedSeries.size();
		int length = 0;

		for (int i = 0; i < numMarkerDecorableSeries; i++)
			length += markerDecoratedSeries.get(i).getMarkers().size();

		// Reallocated only when the total marker count changes; otherwise the slots from the last
		// paint are reused.
		if (tempMarkerConstraints == null
				|| tempMarkerConstraints.length != length) {
			tempMarkerConstraints = new MarkerConstraints[length][];
		}

		int counter = 0;
		for (int m = 0; m < numMarkerDecorableSeries; m++) {
			MarkerDecorableSeries<?, ?> series = markerDecoratedSeries.get(m);

			List<MarkerEntry> markers = series.getMarkers();
			int numMarkers = markers.size();

			ArrayList<ArrayList<MarkerConstraints>> markerConstraints = getMarkerConstraints(series);

			for (int pm = 0; pm < numMarkers; pm++) {
				// Expects the series to return at least one constraint list per marker, in marker
				// order.
				ArrayList<MarkerConstraints> elements = markerConstraints
						.get(pm);

				if (tempMarkerConstraints[counter] == null
						|| tempMarkerConstraints[counter].length != elements
								.size()) {
					tempMarkerConstraints[counter] = new MarkerConstraints[elements
							.size()];
				}

				// Given an array of exactly the list's size, toArray fills and returns that same
				// array, so the slot is reused rather than reallocated.
				MarkerConstraints[] constraints = elements
						.toArray(tempMarkerConstraints[counter]);

				Marker marker = markers.get(pm).getMarker();
				if (marker instanceof AbstractTextMarker) {
					AbstractTextMarker atm = (AbstractTextMarker) marker;
					atm.applyConstraints(constraints, graphics, projector);
				}
				tempMarkerConstraints[counter] = constraints;
				counter++;
			}
		}

		/* layout text labels */
		if (layouter != null)
			layouter.layout(getChart(), tempMarkerConstraints);

		// Reset so the drawing pass reads the slots in the order the first pass wrote them.
		counter = 0;

		/* draw the markers */

		for (int m = 0; m < numMarkerDecorableSeries; m++) {
			MarkerDecorableSeries<?, ?> series = markerDecoratedSeries.get(m);

			List<MarkerEntry> markers = series.getMarkers();
			int numMarkers = markers.size();

			for (int pm = 0; pm < numMarkers; pm++) {
				Marker markerHelper = markers.get(pm).getMarker();

				series.drawMarkers(graphics, markerHelper,
						tempMarkerConstraints[counter++]);
			}
		}
	}

	/**
	 * Hook that lets subclasses supply constraints other than the series' own.
	 */
	protected ArrayList<ArrayList<MarkerConstraints>> getMarkerConstraints(
			MarkerDecorableSeries<?, ?> series) {
		return series.getMarkerConstraints();
	}

	public List<MarkerDecorableSeries<?, ?>> getMarkerDecorableSeriesList() {
		return markerDecoratedSeries;
	}

	@Override
	public void paint(final AbstractGraphics g) {
		draw(g);
	}

	public boolean removeMarkerDecorableSeries(
			final MarkerDecorableSeries<?, ?> series) {
		return markerDecoratedSeries.remove(series);
	}

	public void setLabelLayouter(final LabelLayouter layouter) {
		this.layouter = layouter;
	}
}
