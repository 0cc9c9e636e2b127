/*
 * Places marker labels around their markers. In a fixed layout, each label is shifted towards the
 * chosen side by step plus half its size and then clamped into the chart. In AUTOMATIC layout,
 * labels are handled in series-then-marker order. Each label walks square rings of growing size
 * around its start point until it finds a position that lies within the projection area and
 * overlaps no earlier label. A label that finds no such position has its constraints entry
 * replaced by null.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Prosty layouter etykiet markerow. Domyslnie etykiety umieszczane sa nad
 * markerem (TOP).
 * 
 */
public class SimpleLabelLayouter implements LabelLayouter, Serializable {

	private static final long serialVersionUID = -8386766324155767035L;

	private LabelLayouts layoutType = LabelLayouts.TOP;

	/**
	 * This is the distance moved per candidate position, and the base of every fixed-layout shift.
	 * setStep never lets it become 0.
	 */
	private int step = 2;

	/**
	 * The default of -1 leaves the automatic search unbounded until a limit is set.
	 */
	private int maxDistance = -1;

	private void autoLayout(Chart<Projector> chart,
			MarkerConstraints[][] markerConstraints) {
		Projector projector = chart.projector();
		// Labels are kept within the projector's area when there is a projector, and within the
		// whole chart bounds otherwise.
		Rectangle2D projectionArea = projector != null ? projector
				.getProjectionAreaReference() : chart.getBounds();
		for (int s = 0; s < markerConstraints.length; s++)
			for (int m = 0; m < markerConstraints[s].length; m++) {
				if (!(markerConstraints[s][m] instanceof LabeledMarkerConstraints))
					continue;
				LabeledMarkerConstraints constraints = (LabeledMarkerConstraints) markerConstraints[s][m];
				Rectangle2D labelBounds = constraints.getLabelBounds();
				if (labelBounds.width == 0 || labelBounds.height == 0)
					continue;
				// Shifts the label left and up by half its size plus one step. The first ring walk
				// starts from this corner.
				labelBounds.x -= labelBounds.width / 2 + step;
				labelBounds.y -= labelBounds.height / 2 + step;
				// podstawowe informacje o markerze i jego miejscu we wspolrze-
				// dnych
				boolean labelLayouted = false;
				int invalidCount = -1;
				int currentSize = 0;
				// Each pass tries one ring of 4 * currentSize positions. The search ends when a
				// position is accepted, or when every position of the latest ring fell outside the
				// area, so that invalidCount equals 4 * currentSize. Starting invalidCount at -1
				// lets the first test pass.
				while (invalidCount != currentSize * 4 && !labelLayouted) {
					currentSize += 2;
					// srodkowe kroki boku, na ktorych etykieta przeskakuje o
					// polowe swojej wielkosci
					int a = currentSize / 2;
					// a and b are the two middle steps of each side, where the label also jumps
					// half its size. One side therefore moves currentSize * step plus a whole
					// width or height. In the first ring, currentSize = 2, a = 1 and b = 0, so
					// both steps add step + width / 2.
					int b = a - 1;
					invalidCount = 0;
					// Breaking here leaves labelLayouted false, so the entry is cleared below.
					// With step 2 and maxDistance 5, the rings with a = 1 and a = 2 run, but a = 3
					// gives 6 > 5 and stops.
					if (maxDistance >= 0 && a * step > maxDistance) {
						invalidCount = 0;
						break;
					}
					// The first side moves in +x. Positions outside the area are only counted. A
					// position inside the area is taken as soon as it overlaps no earlier label.
					for (int i = 0; i < currentSize; i++) {
						labelBounds.x += step;
						if (i == b || i == a)
							labelBounds.x += labelBounds.width / 2;
						if (isOutOfBounds(projectionArea, labelBounds))
							invalidCount++;
						else {
							if (intersectsLayoutedLabels(markerConstraints,
									labelBounds, s, m)) {
								constraints.setLabelBounds(labelBounds);
								labelLayouted = true;
								break;
							}
						}
					}
					// dokonujemy przemieszczen wspolrzednych X/Y w ramach bie-
					// zacego kola
					if (!labelLayouted) {
						// The second side moves in +y. Here the half-height jump comes before the
						// step.
						for (int i = 0; i < currentSize; i++) {
							if (i == b || i == a)
								labelBounds.y += labelBounds.height / 2;
							labelBounds.y += step;
							if (isOutOfBounds(projectionArea, labelBounds))
								invalidCount++;
							else {
								if (intersectsLayoutedLabels(markerConstraints,
										labelBounds, s, m)) {
									constraints.setLabelBounds(labelBounds);
									labelLayouted = true;
									break;
								}
							}
						}
					}
					if (!labelLayouted) {
						// The third and fourth sides undo the first two by the same amounts, so
						// after four sides the label is back at the ring's start corner.
						for (int i = 0; i < currentSize; i++) {
							labelBounds.x -= step;
							if (i == b || i == a)
								labelBounds.x -= labelBounds.width / 2;
							if (isOutOfBounds(projectionArea, labelBounds))
								invalidCount++;
							else {
								if (intersectsLayoutedLabels(markerConstraints,
										labelBounds, s, m)) {
									constraints.setLabelBounds(labelBounds);
									labelLayouted = true;
									break;
								}
							}
						}
					}
					if (!labelLayouted) {
						for (int i = 0; i < currentSize; i++) {
							labelBounds.y -= step;
							if (i == b || i == a)
								labelBounds.y -= labelBounds.height / 2;
							if (isOutOfBounds(projectionArea, labelBounds))
								invalidCount++;
							else {
								if (intersectsLayoutedLabels(markerConstraints,
										labelBounds, s, m)) {
									constraints.setLabelBounds(labelBounds);
									labelLayouted = true;
									break;
								}
							}
						}
					}
					// nie powiodlo sie nam znalezienie wolnego miejsca,
					// przemieszczamy etykiete o krok
					if (!labelLayouted) {
						// Moving the start corner one step out diagonally, while the next ring
						// grows by two steps per side, keeps the new ring one step further out on
						// every side.
						labelBounds.x -= step;
						labelBounds.y -= step;
					}
				}
				// Nulling the entry in the caller's array makes later overlap checks skip this
				// marker.
				if (invalidCount == currentSize * 4 || !labelLayouted)
					markerConstraints[s][m] = null;
			}
	}

	/**
	 * Zwraca true, jezeli etykieta nie przecina etykiet wczesniej
	 * rozmieszczonych markerow.
	 */
	private boolean intersectsLayoutedLabels(
			MarkerConstraints[][] markerConstraints, Rectangle2D labelBounds,
			int series, int marker) {
		// Only markers before (series, marker) in series-then-marker order are checked, which are
		// the ones autoLayout has already handled. The method returns true only when none of their
		// labels overlaps the candidate.
		for (int s = 0; s <= series; s++) {
			int m = s < series ? markerConstraints[s].length : marker;
			for (int k = 0; k < m; k++) {
				if (!(markerConstraints[s][k] instanceof LabeledMarkerConstraints))
					continue;
				LabeledMarkerConstraints constraints2 = (LabeledMarkerConstraints) markerConstraints[s][k];
				if (constraints2 != null
						&& constraints2.getLabelBounds().intersects(labelBounds))
					return false;
			}
		}
		return true;
	}

	/**
	 * Zwraca false, gdy etykieta znajduje sie w calosci wewnatrz obszaru
	 * wykresu (lub w calosci go obejmuje).
	 */
	private boolean isOutOfBounds(Rectangle2D projectionArea,
			Rectangle2D labelBounds) {
		// Returns true both for a label that is partly outside the area and for one that does not
		// touch the area at all.
		if (projectionArea.intersects(labelBounds)) {
			Rectangle2D intersection = new Rectangle2D(
					projectionArea.createIntersection(labelBounds));
			if (intersection.equals(projectionArea)
					|| intersection.equals(labelBounds))
				return false;
		}
		return true;
	}

	public LabelLayouts getLayoutType() {
		return layoutType;
	}

	public int getMaximumDistance() {
		return maxDistance;
	}

	public int getStep() {
		return step;
	}

	/**
	 * A null chart is ignored. The array is changed in place: label bounds are shifted and written
	 * back, and in AUTOMATIC mode entries may be set to null.
	 */
	public void layout(Chart chart, MarkerConstraints[][] markerConstraints) {
		if (chart == null)
			return;
		if (layoutType == LabelLayouts.AUTOMATIC) {
			autoLayout(chart, markerConstraints);
			return;
		}
		for (int s = 0, n = markerConstraints.length; s < n; s++)
			for (MarkerConstraints constraints : markerConstraints[s]) {
				if (!(constraints instanceof LabeledMarkerConstraints))
					continue;
				LabeledMarkerConstraints lc = (LabeledMarkerConstraints) constraints;
				Rectangle2D labelBounds = lc.getLabelBounds();
				switch (layoutType) {
				case TOP:
					// For example, with step 2 and height 10, y decreases by 2 + 10 / 2 = 7.
					labelBounds.y = labelBounds.y - (step + labelBounds.height / 2);
					break;
				case TOP_RIGHT:
					labelBounds.x = labelBounds.x + (step + labelBounds.width / 2);
					labelBounds.y = labelBounds.y - (step + labelBounds.height / 2);
					break;
				case TOP_LEFT:
					labelBounds.x = labelBounds.x - (step + labelBounds.width / 2);
					labelBounds.y = labelBounds.y - (step + labelBounds.height / 2);
					break;
				case LEFT:
					labelBounds.x = labelBounds.x - (step + labelBounds.width / 2);
					break;
				case RIGHT:
					labelBounds.x = labelBounds.x + (step + labelBounds.width / 2);
					break;
				case BOTTOM:
					labelBounds.y = labelBounds.y + (step + labelBounds.height / 2);
					break;
				case BOTTOM_LEFT:
					labelBounds.x = labelBounds.x - (step + labelBounds.width / 2);
					labelBounds.y = labelBounds.y + (step + labelBounds.height / 2);
					break;
				case BOTTOM_RIGHT:
					labelBounds.x = labelBounds.x + (step + labelBounds.width / 2);
					labelBounds.y = labelBounds.y + (step + labelBounds.height / 2);
					break;
				default:
					break;
				}
				// sprawdzamy czy nie przesunelismy etykiety za wykres
				if (labelBounds.x + labelBounds.width > chart.getX()
						+ chart.getWidth())
					labelBounds.x = chart.getX() + chart.getWidth()
							- labelBounds.width;
				// The right clamp runs before the left one, and the bottom clamp before the top
				// one. A label wider or taller than the chart therefore ends up at the chart's
				// left or top edge.
				if (labelBounds.x < chart.getX())
					labelBounds.x = chart.getX();
				if (labelBounds.y + labelBounds.height > chart.getY()
						+ chart.getHeight())
					labelBounds.y = chart.getY() + chart.getHeight()
							- labelBounds.height;
				if (labelBounds.y < chart.getY())
					labelBounds.y = chart.getY();
				lc.setLabelBounds(labelBounds);
			}
	}

	public void setLayoutType(LabelLayouts layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * Ustawia maksymalna odleglosc przesuwania etykiety w ukladzie
	 * automatycznym. Etykieta, dla ktorej nie znaleziono miejsca w tej
	 * odleglosci, jest pomijana. Wartosc ujemna oznacza brak ograniczenia.
	 */
	public void setMaximumDistance(int distance) {
		maxDistance = distance;
	}

	/**
	 * Definiuje co jaka miare etykieta przesuwana jest ze swojej pozycji do np. gory.
	 * Domyslnie krok ustawiony jest na 2.
	 */
	public void setStep(int step) {
		// A step of 0 is ignored and the previous value is kept. Any other value, including a
		// negative one, is stored as given.
		if (step != 0)
			this.step = step;
	}

}
