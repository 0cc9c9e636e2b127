package lt.selmera.chart.marker;

import lt.selmera.math.geom.Polygon2D;

/**
 * StarMarker jest znacznikiem ksztaltu Gwiazdy. istnieje mozliwosc kontrolowania ilosci
 * wierzcholkow gwiazdy oraz kontrola wielkosci promienia wewnetrznego (mierzonego do
 * wierzcholka wewnetrznego wielokata).
 */
public class StarMarker extends PolygonMarker {

	private static final long serialVersionUID = 782542091136286572L;
	/**
	 * Flaga informująca, że inicjalizacja w konstruktorze się zakończyła.
	 */
	private boolean initFinished;

	/**
	 * Promień wewnętrzny gwiazdy (odległość środka od wklęsłych wierzchołków).
	 */
	private double edgeLength = 3;
	
	/**
	 * Tworzy instancję StarMarker'a o początkowym rozmiarze 8.
	 */
	public StarMarker() {
		// initFinished is still false here, so the inner radius keeps its initial 3.
		setMarkerSize(8);
		initFinished = true;
	}
	
	/**
	 * Zwraca promień wewnętrzny.
	 */
	public double getEdgeLength() {
		return edgeLength;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Polygon2D getMarkerPolygon(final double x, final double y) {
		// Each vertex adds an outer point at markerSize and an inner point at edgeLength half a
		// sector later, e.g. 5 points give 72 degree sectors and 10 polygon points.
		double angle = Math.toRadians(360.0 / getPointsCount());
		Polygon2D poly = new Polygon2D();
		// Starts at -90 degrees, so the first tip lies on the negative y side of the centre, then
		// turned by the rotation angle.
		double currAngle = Math.toRadians(-90) + getRotationAngle();
		for (int i = 0; i < getPointsCount(); i++) {
			double x1 = markerSize * StrictMath.cos(currAngle);
			double y1 = markerSize * StrictMath.sin(currAngle);
			double x2 = edgeLength * StrictMath.cos(currAngle + angle / 2);
			double y2 = edgeLength * StrictMath.sin(currAngle + angle / 2);
			poly.addPoint(x + x1, y + y1);
			poly.addPoint(x + x2, y + y2);
			currAngle += angle;
		}
		poly.close();
		return poly;
	}

	/**
	 * Ustawia promień wewnętrzny gwiazdy. Gdy parametrem jest liczba ujemna, długość
	 * ustawiana jest na 1/3 rozmiaru markera, gdy parametr zostanie podany jako
	 * wartość większa niż połowa rozmiaru markera, parametr
	 * zostanie automatycznie ustawiony na 1/2 części ogólnego rozmiaru.
	 */
	public void setEdgeLength(double length) {
		// A negative length is derived from the size, e.g. size 9 gives 3. Zero is kept.
		if (length < 0) {
			length = markerSize / 3;
		} else if (length > markerSize / 2) {
			length = markerSize / 2;
		}
		edgeLength = length;
	}
	
	/**
	 * Definiuje wielkość markera poprzez ustalenie wielkości jednego z promieni.
	 * Jeżeli etap inicjalizacji się zakończył (<code>initFinished == true</code>) 
	 * dodatkowo sprawdzona zostanie długość zadeklarowanej uprzednio krawędzi.
	 * 
	 * @param size zewnętrzny promień
	 */
	@Override
	public void setMarkerSize(double size) {
		super.setMarkerSize(size);
		// Runs after super.setMarkerSize, so setEdgeLength clamps against the new size, e.g. size
		// 4 with inner radius 3 gives 2. Skipped during construction.
		if (initFinished && edgeLength > 0.5 * size) {
			setEdgeLength(size);
		}
	}	

}
