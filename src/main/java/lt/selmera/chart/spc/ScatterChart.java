/*
 * Builds a two-variable scatter plot with a fitted trend line, a correlation-coefficient label and
 * a trend-equation label, and rebuilds all of them from dataModel on each updateChart. updateChart
 * reads point 0 as the x values and point 1 as the y values and pads their ranges. It feeds those
 * ranges to the shared xMapper and yMapper, then refreshes the grid, trend line, scatter series,
 * both labels and the axes. Every one of these is constructed with those same mapper instances, so
 * updateMappers must run before any of them is first created. Each step is guarded separately, so
 * a failure nulls only its own object, and the first exception caught is shown as a "Wrong data"
 * text marker.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.DiamondMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.math.ScatterValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

public class ScatterChart extends lt.selmera.chart.spc.SpcChart {

	private static final long serialVersionUID = -3485555370583329376L;

	/**
	 * Shows r(x,y); created on the first update, retexted and repositioned on later ones, and set
	 * to null if its update throws.
	 */
	protected lt.selmera.chart.marker.TextMarker correlationCoefficientMarker;

	/**
	 * Reused holder for the scatter points: cleared by resetDataModel and refilled by the
	 * calculator on every update, so the existing series sees the new points.
	 */
	protected ChartDataModel scatterDataModel;
	protected AbstractMarker scatterMarker;
	protected LineSeries scatterSeries;

	protected lt.selmera.chart.marker.TextMarker trendEquationMarker;

	/**
	 * Same reuse pattern as scatterDataModel, filled with the trend line's points.
	 */
	protected ChartDataModel trendLineDataModel;
	protected LineSeries trendLineSeries;

	/**
	 * Created once and afterwards only re-ranged, so the grid, series, labels and axes built with
	 * these instances follow each new range.
	 */
	protected MathAxisMapper xMapper;
	protected MathAxisMapper yMapper;

	public ScatterChart(ChartDataModel model) throws DataFormatException {
		super(model);
	}

	public lt.selmera.chart.marker.TextMarker getCorrelationCoefficientMarker() {
		return correlationCoefficientMarker;
	}

	public AbstractMarker getScatterMarker() {
		return scatterMarker;
	}

	public LineSeries getScatterSeries() {
		return scatterSeries;
	}

	public lt.selmera.chart.marker.TextMarker getTrendEquationMarker() {
		return trendEquationMarker;
	}

	public LineSeries getTrendLineSeries() {
		return trendLineSeries;
	}

	/**
	 * Detaches the old marker before storing the new one so the series never carries both; with no
	 * series yet the marker is only stored. A later updateScatter that has to build a new series
	 * replaces it with a DiamondMarker.
	 */
	public void setScatterMarker(AbstractMarker scatterMarker) {
		if (this.scatterSeries != null && this.scatterMarker != null) this.scatterSeries.removeMarker(this.scatterMarker);
		this.scatterMarker = scatterMarker;
		if (this.scatterSeries != null) this.scatterSeries.addMarker(scatterMarker);
	}

	/**
	 * Axes are built once from the current mappers; on later calls the existing axis is detached
	 * from its side and attached again. Titles come from the calculator's labels, index 0 for x
	 * and 1 for y.
	 */
	protected void updateAxes(ScatterValuesCalculator calculator) throws DataFormatException {
		if (bottomAxis == null) bottomAxis = new Axis2DX(xMapper);
		else removeXAxis(bottomAxis, Alignment.BOTTOM);
		setXAxis(bottomAxis);

		if (leftAxis == null) leftAxis = new Axis2DY(yMapper);
		else removeYAxis(leftAxis, Alignment.LEFT);
		setYAxis(leftAxis);

		String[] labels = calculator.getLabels(dataModel);
		bottomAxis.setTitle(labels[0]);
		leftAxis.setTitle(labels[1]);
	}

	@Override
	protected void updateChart() throws DataFormatException {
		ScatterValuesCalculator calculator = new ScatterValuesCalculator();

		// mapper ranges
		double xMax = 1;
		// These 0..1 defaults survive only if reading the data throws, so the mappers and the
		// error marker still get a usable range.
		double xMin = 0;
		double yMax = 1;
		double yMin = 0;

		Exception exception = null;
		try {
			// data ranges, widened by a 10% margin for the mappers
			double xDataMin;
			double xDataMax;
			double yDataMin;
			double yDataMax;
			// The VALUE cell of point 0 holds the whole x list and point 1 the whole y list; any
			// exception while reading them leaves the defaults in place.
			List<Double> values = (List<Double>) dataModel.getValueAt(DataColumnType.VALUE, 0);
			xDataMin = Statistics.min(values);
			xDataMax = Statistics.max(values);
			values = (List<Double>) dataModel.getValueAt(DataColumnType.VALUE, 1);
			yDataMin = Statistics.min(values);
			yDataMax = Statistics.max(values);

			// The margin is taken before the constant-data widening, so a constant series gets no
			// margin; for x from 2 to 12 the margin is 1 and the range 1 to 13.
			double xMargin = (xDataMax - xDataMin) * 0.1;
			if (DoubleComparator.equals(xDataMin, xDataMax)) {
				// A constant series is widened by 1% of its magnitude each way (all x = 50 gives
				// 49.5 to 50.5) so the mapper range is never empty; zero has no magnitude, so -10
				// to 10 is used instead.
				if (xDataMin != 0) {
					xDataMax += Math.abs(xDataMax) * 0.01;
					xDataMin -= Math.abs(xDataMin) * 0.01;
				} else {
					xDataMax += 10;
					xDataMin -= 10;
				}
			}

			xMax = xDataMax + xMargin;
			xMin = xDataMin - xMargin;
			double yMargin = (yDataMax - yDataMin) * 0.1;

			// Same widening as for x: all y = 0 gives -10 to 10, all y = 200 gives 198 to 202.
			if (DoubleComparator.equals(yDataMin, yDataMax)) {
				if (yDataMin != 0) {
					yDataMax += Math.abs(yDataMax) * 0.01;
					yDataMin -= Math.abs(yDataMin) * 0.01;
				} else {
					yDataMax += 10;
					yDataMin -= 10;
				}
			}

			yMax = yDataMax + yMargin;
			yMin = yDataMin - yMargin;
		} catch (Exception e) {
			exception = e;
		}

		// Runs even after a data error so the grid, series and error marker still have a range to
		// draw in.
		updateMappers(xMin, yMin, xMax, yMax);
		updateGrid();

		// On failure the field is set to null so the next update builds a fresh object instead of
		// keeping a half-updated one; only the first exception is kept for the message.
		try {
			updateTrendLine(calculator);
		} catch (Exception e) {
			if (exception == null) exception = e;
			trendLineSeries = null;
		}
		try {
			updateScatter(calculator);
		} catch (Exception e) {
			if (exception == null) exception = e;
			scatterSeries = null;
		}
		try {
			updateCorrelationMarker(calculator, xMin, xMax, yMin, yMax);
		} catch (Exception e) {
			if (exception == null) exception = e;
			correlationCoefficientMarker = null;
		}
		try {
			updateEquationMarker(calculator, xMin, xMax, yMin, yMax);
		} catch (Exception e) {
			if (exception == null) exception = e;
			trendEquationMarker = null;
		}
		// Replaces the whole object list; any of these entries can be null after a failed step.
		setObjects(new ChartObject[] {
			grid,
			scatterSeries,
			trendLineSeries,
			correlationCoefficientMarker,
			trendEquationMarker
		});
		try {
			updateAxes(calculator);
		} catch (Exception e) {
			if (exception == null) exception = e;
		}
		if (exception != null) {
			// Added after setObjects so the replacement above does not drop it; placed at the data
			// values the mappers map back from 0.5.
			TextMarker textMarker = new TextMarker(
				"Wrong data" + System.getProperty("line.separator") + exception.getLocalizedMessage(),
				new PlaneMapper2D(),
				xMapper,
				yMapper
			);
			textMarker.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(textMarker);
		}
	}

	/**
	 * Text is "r(x,y) = " plus r rounded to at most three decimals (0.98765 shows as 0.988); a
	 * null or NaN r leaves only the prefix. It sits 1% in from the left and 1% down from the top
	 * of the padded range, so x 0..100 and y 0..50 put it at (1, 49.5).
	 */
	protected void updateCorrelationMarker(ScatterValuesCalculator calculator, double xMin, double xMax, double yMin, double yMax)
		throws DataFormatException {
		// get coefficient
		Double correlationCoefficient = calculator.getR(dataModel);
		String tempString = "r(x,y) = ";
		if (correlationCoefficient != null && !Double.isNaN(correlationCoefficient)) tempString += new DecimalFormat("#.###").format(correlationCoefficient);

		if (correlationCoefficientMarker == null) {
			correlationCoefficientMarker = new lt.selmera.chart.marker.TextMarker(tempString, new PlaneMapper2D(), xMapper, yMapper);
			correlationCoefficientMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			SpcDefaultColors.setTextMarkerColors(correlationCoefficientMarker);
		} else correlationCoefficientMarker.setText(tempString);
		correlationCoefficientMarker.setPosition(xMin + (xMax - xMin) * 0.01, yMax - (yMax - yMin) * 0.01);
	}

	/**
	 * An empty equation becomes "y = ". Placed at the same x as the correlation label but 11% down
	 * from the top, one tenth of the y range below it: with y 0..50 that is 44.5.
	 */
	protected void updateEquationMarker(ScatterValuesCalculator calculator, double xMin, double xMax, double yMin, double yMax)
		throws DataFormatException {
		String tempString = calculator.getTrendEquation(dataModel);
		if (tempString.length() == 0) tempString = "y = ";
		if (trendEquationMarker == null) {
			trendEquationMarker = new lt.selmera.chart.marker.TextMarker(tempString, new PlaneMapper2D(), xMapper, yMapper);
			trendEquationMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			SpcDefaultColors.setTextMarkerColors(trendEquationMarker);
		} else trendEquationMarker.setText(tempString);
		trendEquationMarker.setPosition(xMin + (xMax - xMin) * 0.01, yMax - (yMax - yMin) * 0.11);
	}

	/**
	 * Built only once; because it holds the shared mappers, later range changes reach it without a
	 * rebuild.
	 */
	protected void updateGrid() {
		if (grid == null) {
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
			SpcDefaultColors.setGridColors(grid);
		}
	}

	/**
	 * Takes its arguments as (xMin, yMin, xMax, yMax), unlike the label methods. The x mapper's
	 * minimum of four steps is set only when it is first created.
	 */
	protected void updateMappers(double xMin, double yMin, double xMax, double yMax) {
		// set ranges for mapper
		if (yMapper == null) yMapper = new MathAxisMapper(yMin, yMax);
		else yMapper.setRange(yMin, yMax);
		if (xMapper == null) {
			xMapper = new MathAxisMapper(xMin, xMax);
			xMapper.setMinimumSteps(4);
		} else xMapper.setRange(xMin, xMax);
	}

	protected void updateScatter(ScatterValuesCalculator calculator) throws DataFormatException {
		// series
		scatterDataModel = resetDataModel(scatterDataModel);
		calculator.getScatterPlot(dataModel, scatterDataModel);

		if (scatterSeries == null) {
			scatterSeries = new LineSeries(scatterDataModel, new PlaneMapper2D(), xMapper, yMapper);
			scatterSeries.setStrategy(LineStrategies.SCATTER_STRATEGY);
			// marker
			scatterMarker = new DiamondMarker();
			DiamondMarker dm = (DiamondMarker)scatterMarker;
			dm.setMarkerSize(5);
			scatterSeries.addMarker(scatterMarker);
			SpcDefaultColors.setMakerColors(scatterMarker);
		}
		// Validation runs on every update, also for an existing series, and anything it throws
		// reaches updateChart's handler.
		if (scatterSeries.getModelValidator() != null) scatterSeries.getModelValidator().validate(scatterSeries.getKeyType());
	}

	/**
	 * Clears and refills the trend model the same way as the scatter model; the series is created
	 * once and then keeps the same model.
	 */
	protected void updateTrendLine(ScatterValuesCalculator calculator) throws DataFormatException {
		// trend line
		trendLineDataModel = resetDataModel(trendLineDataModel);
		calculator.getTrendLine(dataModel, trendLineDataModel);
		if (trendLineSeries == null) {
			trendLineSeries = new LineSeries(trendLineDataModel, new PlaneMapper2D(), xMapper, yMapper);
			trendLineSeries.setStrategy(LineStrategies.DIRECT_LINE_STRATEGY);
			SpcDefaultColors.setLineColors(trendLineSeries);
		}
	}
}
