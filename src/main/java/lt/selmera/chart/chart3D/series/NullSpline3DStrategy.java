/*
 * Draws a 3D spline series so that rows with a missing key, value or extent split the curve into
 * separate pieces. drawLine builds validity flags per row and splines the top and bottom polygons
 * of each series. It hands both splines to extractPolygons, which cuts them at the same data rows
 * into data pieces and gap pieces. Matching top and bottom pieces are then drawn together, with
 * the fourth drawAndFill argument true only for gap pieces.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Polygon3D;

public class NullSpline3DStrategy extends Spline3DStrategy {

	private static final long serialVersionUID = 1389046748508429249L;

	public NullSpline3DStrategy() {
		super();
	}

	/**
	 * Only every step-th spline point is tested, since those lie on data rows. bs has one true per
	 * valid row plus one false per run of nulls, so j counts the false markers passed and keeps
	 * i/step + j on the current row. Example with bs [T,T,F,T]: at row 1 the flag differs from the
	 * next one, which closes a data piece. At row 2 the piece opened at row 1 becomes a gap piece,
	 * and the rest is added after the loop.
	 */
	private void extractPolygons(final Polygon3D polygon, final List<Boolean> bs,
			final List<Polygon3D> polrez, final List<Polygon3D> polnull) {
		Polygon3D tmppol = new Polygon3D();
		final int sz = polygon.size();
		boolean b = false;
		int j = 0;
		for (int i = 0; i < sz; i++) {
			tmppol.addPoint(polygon.getXpoints()[i],
					polygon.getYpoints()[i], polygon.getZpoints()[i]);

			if (i % step == 0) {
				if (b) {
					// A gap piece runs from the row before the gap to the row after it, and a new
					// piece restarts at this same point.
					polnull.add(tmppol);
					b = false;
					tmppol = new Polygon3D();
					tmppol.addPoint(polygon.getXpoints()[i],
							polygon.getYpoints()[i], polygon.getZpoints()[i]);
				}

				// At the last spline point the right side is true by short-circuit, so bs is never
				// read past its end.
				if(bs.get(i/step + j)!=(polygon.size()==(i+1) || bs.get(i/step + j+1))) {
					polrez.add(tmppol);
					tmppol = new Polygon3D();
					tmppol.addPoint(polygon.getXpoints()[i],
							polygon.getYpoints()[i], polygon.getZpoints()[i]);

					j++;
					b = true;
				}
			}
		}
		polrez.add(tmppol);
	}

	/*
	 * This method excludes null points from spline.
	 */
	@Override
	protected void drawLine(final AbstractGraphics g,
			final Line3DSeries panel, final HotSpotMap hotSpotMap) {

		final int rowCount = model.getPointCount();
		if (0 == rowCount) {
			return;
		}

		final ChartObjectsMap chartObjectsMap = panel.getChart().container()
				.getChartObjectsMap();

		final boolean showNullPoints = showNullPoints();
		initDrawing();
		final int pcount = buildSeriesPolygons(polygon, firstX, lastX,
				bottomPolygon, showNullPoints);
		Polygon3D polspl, polspl2;
		for (int i = 0; i < pcount; i++) {
			if (polygon[i].size() == 0) {
				continue;
			}
			polspl = calculateSpline(polygon[i]);

			polspl2 = calculateSpline(bottomPolygon[i]);

			// b starts true so leading nulls add no marker, and a null last row adds none either;
			// each other run of nulls adds a single false.
			final List<Boolean> data = new ArrayList<Boolean>(rowCount);
			boolean b = true;
			for (int j = 0; j < rowCount; j++) {
				if ((model.getValueAt(DataColumnType.KEY, j) != null)
						&& (model.getValueAt(DataColumnType.VALUE, j) != null)
						&& (model.getValueAt(DataColumnType.EXTENT, j) != null)) {
					data.add(true);
					b = false;
				} else if (!b && (j + 1 != rowCount)) {
					data.add(false);
					b = true;
				}
			}

			final List<Polygon3D> pl1 = new ArrayList<Polygon3D>();
			final List<Polygon3D> pl2 = new ArrayList<Polygon3D>();
			final List<Polygon3D> pl3 = new ArrayList<Polygon3D>();
			final List<Polygon3D> pl4 = new ArrayList<Polygon3D>();
			extractPolygons(polspl, data, pl1, pl2);
			extractPolygons(polspl2, data, pl3, pl4);
			int szz = pl1.size();
			// pl1 and pl3 are indexed together because both splines are cut at the same rows from
			// the same flags.
			for (int j = 0; j < szz; j++) {
				drawAndFill(g, pl1.get(j), pl3.get(j), false, panel,
						chartObjectsMap, hotSpotMap, i);
			}
			szz = pl2.size();
			for (int j = 0; j < szz; j++) {
				drawAndFill(g, pl2.get(j), pl4.get(j), true, panel,
						chartObjectsMap, hotSpotMap, i);
			}
		}
	}
}
