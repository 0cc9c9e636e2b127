/*
 * Builds a statistical process control chart from a data model. updateChart picks a calculator for
 * the chart type and has it fill the center, control-limit, specification-limit and measurement
 * models. It then sizes the axis mappers from those values and creates or reuses one line series
 * per model. Last, it puts a text label on each line. The models, mappers, axes and series are
 * held in fields and reused across rebuilds, so setters that change a limit or the sample count
 * just call updateChart again. Calculation failures are collected rather than thrown, and the
 * first one is shown as a message on the chart.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.plugins.ToolTipManager;
import lt.selmera.chart.spc.math.CValuesCalculator;
import lt.selmera.chart.spc.math.ControlValuesCalculator;
import lt.selmera.chart.spc.math.IndividualXValuesCalculator;
import lt.selmera.chart.spc.math.MovingRangeValuesCalculator;
import lt.selmera.chart.spc.math.NPValuesCalculator;
import lt.selmera.chart.spc.math.PValuesCalculator;
import lt.selmera.chart.spc.math.RangeValuesCalculator;
import lt.selmera.chart.spc.math.SigmaValuesCalculator;
import lt.selmera.chart.spc.math.UValuesCalculator;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.spc.math.XBarValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;

public class ControlChart extends SpcChart {

	private static final long serialVersionUID = 8773585813357675998L;
	/**
	 * Label kinds passed to setLineName to choose a marker's alignment. Only CENTER_LABEL, which
	 * is 0, is also used as an index into labels.
	 */
	protected static final int CENTER_LABEL = 0;
	protected static final int LCL_LABEL = 1;
	protected static final int UCL_LABEL = 2;
	protected static final int LSL_LABEL = 3;
	protected static final int USL_LABEL = 4;
	
	/**
	 * Filled by the calculator on each rebuild. A model is cleared in place so existing series
	 * keep pointing at the same object. It is set to null when its calculation throws, which makes
	 * the matching update method drop its series.
	 */
	protected ChartDataModel lclLineData;
	protected ChartDataModel uclLineData;
	protected ChartDataModel uslLineData;
	protected ChartDataModel lslLineData;
	protected ChartDataModel measurementsData;
	protected LineSeries uslLine = null;
	protected LineSeries lslLine = null;

	protected ChartDataModel centerLineData; // Line of the average of the measurements
	/**
	 * X-axis categories from calc.getLabels, refreshed in updateMappers. Element 0 is the x
	 * position of every line label marker.
	 */
	protected Object labels[];

	protected NumberFormat nf;
	protected boolean showPercentAxis = false;
	protected boolean showCLExceedLines = true;

	// Text markers near the control lines
	protected TextMarker lclTextMarker = null;
	protected TextMarker uclTextMarker = null;
	protected TextMarker lslTextMarker = null;
	protected TextMarker uslTextMarker = null;
	protected TextMarker centerTextMarker = null;

	// Marker of the control values
	protected AbstractMarker measurementsLineMarker = null;

	// Lines
	protected LineSeries measurementsLine = null; // Measurements line
	protected LineSeries centerLine;
	protected LineSeries lclLine = null;
	protected LineSeries uclLine = null;
	
	// Series of lines that indicate the values that exceed the control limits
	protected LineSeries lclExceedLine = null;
	protected LineSeries uclExceedLine = null;

	/**
	 * A null limit means no specification line is shown. NaN and infinite values passed to the
	 * constructors, setChartData, setLsl or setUsl are turned into null.
	 */
	protected Double usl;
	protected Double lsl;

	protected LabelAxisMapper xMapper;
	protected MathAxisMapper yMapper;

	protected ControlValuesCalculator calc = null;
	/**
	 * -1 means no count was given. An NP chart rejects any value of zero or less in setChartData.
	 */
	protected int npSamplesCount = -1;
	
	protected ControlChartType chartType = ControlChartType.P;
	

	/**
	 * Constructs a ControlChart without Lower Specification Limit (LSL) and Upper
	 * Specification Limit (USL) Charts for values outside these limits will not be
	 * calculated
	 * 
	 * @param chartData
	 *            Data
	 * @param chartType
	 *            Chart Type
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel chartData, ControlChartType chartType) throws DataFormatException {
		// Passes -1 as the sample count, so building an NP chart through this constructor always
		// throws DataFormatException.
		this(chartData, chartType, -1, null, null);
	}

	/**
	 * Constructs a ControlChart without Lower Specification Limit (LSL) and Upper
	 * Specification Limit (USL). Charts for values outside these limits will not be
	 * calculated
	 * 
	 * @param chartData
	 *            Data
	 * @param chartType
	 *            Chart Type
	 * @param npSamplesCount
	 *            Amount of samples for np-chart. If set to -1 and chart type is NP - an
	 *            exception is thrown
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel chartData, ControlChartType chartType, int npSamplesCount) throws DataFormatException {
		this(chartData, chartType, npSamplesCount, null, null);
	}

	/**
	 * Constructs a ControlChart
	 * 
	 * @param chartData
	 *            Data
	 * @param chartType
	 *            Chart Type
	 * @param npSamplesCount
	 *            Amount of samples for np-chart. If set to -1 and chart type is NP - an
	 *            exception is thrown
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel chartData, ControlChartType chartType, int npSamplesCount, Double lsl, Double usl) throws DataFormatException {
		this.chartType = chartType;
		// chartType is assigned first because setChartData reads it to decide whether the NP
		// sample count must be checked.
		setChartData(chartData, npSamplesCount, lsl, usl);
	}

	/**
	 * Constructs a ControlChart with the given Lower Specification Limit (LSL) and
	 * Upper Specification Limit (USL) and no np-chart samples count
	 * 
	 * @param chartData
	 *            Data
	 * @param chartType
	 *            Chart Type
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel chartData, ControlChartType chartType, Double lsl, Double usl) throws DataFormatException {
		this.chartType = chartType;
		setChartData(chartData, -1, lsl, usl);
	}

	/**
	 * Returns the maximum value of data
	 * 
	 * @param centerData
	 * @param factData
	 * @param lclData
	 * @param uclData
	 * @return double
	 */
	private double getMax(ChartDataModel centerData, ChartDataModel factData, ChartDataModel lclData, ChartDataModel uclData) {
		// Folds the four models through the two-argument overload, seeding with negative infinity
		// so that any real value replaces the seed. getMin mirrors this with positive infinity.
		return getMax(uclData, getMax(lclData, getMax(factData, getMax(centerData, Double.NEGATIVE_INFINITY))));
	}

	/**
	 * Returns the minimum value of data
	 * 
	 * @param centerData
	 * @param factData
	 * @param lclData
	 * @param uclData
	 * @return double
	 */
	private double getMin(ChartDataModel centerData, ChartDataModel factData, ChartDataModel lclData, ChartDataModel uclData) {
		return getMin(uclData, getMin(lclData, getMin(factData, getMin(centerData, Double.POSITIVE_INFINITY))));
	}

	public LineSeries getCenterLine() {
		return centerLine;
	}

	public TextMarker getCenterTextMarker() {
		return centerTextMarker;
	}

	public LineSeries getLclExceedLine() {
		return lclExceedLine;
	}

	public LineSeries getLclLine() {
		return lclLine;
	}

	public TextMarker getLclTextMarker() {
		return lclTextMarker;
	}

	public Double getLsl() {
		return lsl;
	}

	public LineSeries getMeasurementsLine() {
		return measurementsLine;
	}

	public AbstractMarker getMeasurementsLineMarker() {
		return measurementsLineMarker;
	}

	public int getNpSamplesCount() {
		return npSamplesCount;
	}

	public LineSeries getUclExceedLine() {
		return uclExceedLine;
	}

	public LineSeries getUclLine() {
		return uclLine;
	}

	public TextMarker getUclTextMarker() {
		return uclTextMarker;
	}

	public Double getUsl() {
		return usl;
	}

	public boolean isShowCLExceedLines() {
		return showCLExceedLines;
	}

	public boolean isShowPercentAxis() {
		return showPercentAxis;
	}

	/**
	 * Stores the limits and sample count, checks them, and resets the measurement marker before
	 * handing the data to setDataModel. A bad NP count throws before the data model is touched.
	 */
	public void setChartData(ChartDataModel chartData, int npSamplesCount, Double lsl, Double usl) throws DataFormatException {
		this.usl = usl;
		this.lsl = lsl;
		this.npSamplesCount = npSamplesCount;

		// NaN or infinite limits become null, so they later hide the specification line instead of
		// skewing it.
		if (this.lsl != null && (Double.isNaN(this.lsl) || Double.isInfinite(this.lsl))) {
			this.lsl = null;
		}

		if (this.usl != null && (Double.isNaN(this.usl) || Double.isInfinite(this.usl))) {
			this.usl = null;
		}

		if (chartType == ControlChartType.NP) {
			if (this.npSamplesCount <= 0) {
				throw new DataFormatException("Samples count cant not be negative or zero for np-chart");
			}
		}

		// A new default square marker replaces any earlier one. updateMeasurementsLine attaches it
		// only when it first creates the measurements series.
		measurementsLineMarker = new SquareMarker();

		this.setDataModel(chartData);
	}

	/**
	 * Places a label marker at the given x category and at the line's first value, aligns it by
	 * label kind, adds it to the chart and names the series. A null marker does nothing, but the
	 * line must not be null when the marker is set, because its model is read.
	 */
	protected void setLineName(TextMarker measurementsLineTextMarker, LineSeries line, String name, Object point, int type) {
		if (measurementsLineTextMarker == null) {
			return;
		}

		// Only row 0 is read, since these lines hold one constant value. For example, an LCL model
		// of 0.02 puts the label at y = 0.02.
		measurementsLineTextMarker.setPosition(point, ((ChartDataModel) line.getDataModel()).getValueAt(DataColumnType.VALUE, 0));

		// Center labels sit level with their line. Lower lines (LCL, LSL) get bottom alignment and
		// upper lines (UCL, USL) top alignment, which keeps each label on the outer side of its
		// line.
		switch (type) {
		case 0:
			measurementsLineTextMarker.setAlignment(Alignment.RIGHT, Alignment.CENTER);
			break;
		case 1:
			measurementsLineTextMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			break;
		case 2:
			measurementsLineTextMarker.setAlignment(Alignment.RIGHT, Alignment.TOP);
			break;
		case 3:
			measurementsLineTextMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			break;
		case 4:
			measurementsLineTextMarker.setAlignment(Alignment.RIGHT, Alignment.TOP);
			break;
		default:
			break;
		}

		measurementsLineTextMarker.getTextStyle().setFont(new Font("tahoma", 1, 10));
		// Each call adds the marker again, so callers that relabel outside a full rebuild remove
		// the marker first, as setShowPercentAxis does.
		addObject(measurementsLineTextMarker);

		line.setName(name);
	}

	/**
	 * Each limit change triggers a full recalculation and rebuild of the chart through
	 * updateChart.
	 */
	public void setLsl(Double lsl) throws DataFormatException {
		this.lsl = lsl;

		if (this.lsl != null && (Double.isNaN(this.lsl) || Double.isInfinite(this.lsl))) {
			this.lsl = null;
		}

		updateChart();
	}

	public void setMeasurementsLineMarker(AbstractMarker measurementsLineMarker) {
		// Detaches the old marker from an existing series before attaching the new one, so the
		// series never carries both.
		if (this.measurementsLine != null && this.measurementsLineMarker != null) {
			this.measurementsLine.removeMarker(this.measurementsLineMarker);
		}

		this.measurementsLineMarker = measurementsLineMarker;

		// If the series doesn't exist yet, the marker is only stored. updateMeasurementsLine
		// attaches it when it builds the series.
		if (this.measurementsLine != null) {
			this.measurementsLine.addMarker(measurementsLineMarker, Alignment.CENTER);
		}
	}

	/**
	 * The count goes straight to the NP calculator on the next rebuild.
	 */
	public void setNpSamplesCount(int npSamplesCount) throws DataFormatException {
		this.npSamplesCount = npSamplesCount;

		updateChart();
	}

	public void setShowCLExceedLines(boolean showCLExceedLines) {
		this.showCLExceedLines = showCLExceedLines;
		
		// Exceed lines are created lazily on first enable and re-shown and re-added afterwards. Disabling
		// both hides them and removes them from the chart, but keeps the objects for reuse.
		if (showCLExceedLines) {
			if (lclExceedLine == null) {
				updateLclExceedLine();
				addObject(lclExceedLine);
			} else {
				lclExceedLine.setVisible(true);
				// Removing before adding keeps a single copy of the reused line among the chart's
				// objects.
				removeObject(lclExceedLine);
				addObject(lclExceedLine);
			}
			
			if (uclExceedLine == null) {
				updateUclExceedLine();
				addObject(uclExceedLine);
			} else {
				uclExceedLine.setVisible(true);
				removeObject(uclExceedLine);
				addObject(uclExceedLine);
			}
		} else {
			if (uclExceedLine != null) {
				uclExceedLine.setVisible(false);
				removeObject(uclExceedLine);
			}
			
			if (lclExceedLine != null) {
				lclExceedLine.setVisible(false);
				removeObject(lclExceedLine);
			}
		}
	}

	/**
	 * Has an effect only on P charts. It switches the left axis between percent and plain number
	 * formatting and rewrites the center, limit and specification labels to match.
	 */
	public void setShowPercentAxis(boolean showPercentAxis) {
		this.showPercentAxis = showPercentAxis;

		if (chartType == ControlChartType.P) {
			// The cast holds because updateAxes builds leftAxis on yMapper, a MathAxisMapper.
			MathAxisMapper mathMapper = (MathAxisMapper) leftAxis.getMapper();

			DecimalFormat df;
			
			if (this.showPercentAxis) {
				// The percent pattern multiplies by 100. For example, 0.125 is shown as "12.5 %"
				// and 0.0345 as "3.45 %".
				df = new DecimalFormat("##0.## %");
				mathMapper.setNumberFormat(df);
			} else {
				mathMapper.setNumberFormat(null);
				df = new DecimalFormat("0.0000");
			}

			// After a failed calculation one of these models is null, so the labels can't be
			// rebuilt and only the axis format changes.
			if (centerLineData == null || lclLineData == null || uclLineData == null) {
				return;
			}

			// Center Line
			String centerTxt = "CEN = " + df.format(((Number) centerLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			String lclTxt = "LCL = " + df.format(((Number) lclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			String uclTxt = "UCL = " + df.format(((Number) uclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());

			// Each marker is removed before setLineName adds it back, so the relabeling doesn't
			// add duplicates.
			removeObject(centerTextMarker);
			if (centerTextMarker == null) {
				centerTextMarker = new TextMarker(centerTxt, bottomAxis, leftAxis);
			} else {
				centerTextMarker.setText(centerTxt);
			}
			setLineName(centerTextMarker, centerLine, centerTxt, labels[CENTER_LABEL], CENTER_LABEL);

			removeObject(lclTextMarker);
			if (lclTextMarker == null) {
				lclTextMarker = new TextMarker(lclTxt, bottomAxis, leftAxis);
			} else {
				lclTextMarker.setText(lclTxt);
			}
			// All markers share the first x category. Only their y value and alignment differ.
			setLineName(lclTextMarker, lclLine, lclTxt, labels[CENTER_LABEL], LCL_LABEL);

			removeObject(uclTextMarker);
			if (uclTextMarker == null) {
				uclTextMarker = new TextMarker(uclTxt, bottomAxis, leftAxis);
			} else {
				uclTextMarker.setText(uclTxt);
			}
			setLineName(uclTextMarker, uclLine, uclTxt, labels[CENTER_LABEL], UCL_LABEL);

			// Lsl/Usl Line
			if (lsl != null) {
				String lslTxt = "LSL = " + df.format(((Number) lslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
				removeObject(lslTextMarker);
				if (lslTextMarker == null) {
					lslTextMarker = new TextMarker(lslTxt, bottomAxis, leftAxis);
				} else {
					lslTextMarker.setText(lslTxt);
				}
				setLineName(lslTextMarker, lslLine, lslTxt, labels[CENTER_LABEL], LSL_LABEL);
			} else {
				// Without an LSL the line is taken off the chart, so no stale specification line
				// stays visible.
				removeObject(lslLine);
			}

			if (usl != null) {
				String uslTxt = "USL = " + df.format(((Number) uslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
				removeObject(uslTextMarker);
				if (uslTextMarker == null) {
					uslTextMarker = new TextMarker(uslTxt, bottomAxis, leftAxis);
				} else {
					uslTextMarker.setText(uslTxt);
				}
				setLineName(uslTextMarker, uslLine, uslTxt, labels[CENTER_LABEL], USL_LABEL);
			} else {
				removeObject(uslLine);
			}
		}
	}

	public void setUsl(Double usl) throws DataFormatException {
		this.usl = usl;

		if (this.usl != null && (Double.isNaN(this.usl) || Double.isInfinite(this.usl))) {
			this.usl = null;
		}

		updateChart();
	}

	/**
	 * Axes are made once, bound to the mappers that exist at that time. Later rebuilds change
	 * those same mapper objects, so the axes follow without being recreated.
	 */
	protected void updateAxes() {
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapper);
			addXAxis(bottomAxis, Alignment.BOTTOM);
		}

		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapper);
			addYAxis(leftAxis, Alignment.LEFT);
		}
	}

	/**
	 * The series is built once on centerLineData. Since that model is later cleared and refilled
	 * in place, the series shows new values without being rebuilt. If the calculation failed, the
	 * series is dropped so the next good run builds a fresh one on the new model.
	 */
	protected void updateCenterLine() {
		if (centerLine == null && centerLineData != null) {
			centerLine = new LineSeries(centerLineData, xMapper, yMapper);
			centerLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setCenterColors(centerLine);
		} else if (centerLineData == null) {
			centerLine = null;
		}
	}

	/**
	 * Rebuilds everything in order: calculator, models, mappers, axes, grid, series, object list,
	 * labels, percent format, then the error message. The ChartType switch throws only for a type
	 * that has no calculator. Calculation errors are caught per model.
	 */
	@Override
	protected void updateChart() throws DataFormatException {
		trim(dataModel);

		nf = new DecimalFormat("#.####");

		Exception chartException = null;

		switch (chartType) {
		case Individuals:
			calc = new IndividualXValuesCalculator();
			break;
		case C:
			calc = new CValuesCalculator();
			break;
		case NP:
			calc = new NPValuesCalculator(npSamplesCount);
			break;
		case MovingRange:
			calc = new MovingRangeValuesCalculator();
			break;
		case P:
			calc = new PValuesCalculator();
			break;
		case Sigma:
			calc = new SigmaValuesCalculator();
			break;
		case U:
			calc = new UValuesCalculator();
			break;
		case X:
			calc = new XBarValuesCalculator();
			break;
		case Range:
			calc = new RangeValuesCalculator();
			break;
		default:
			calc = null;
			break;
		}

		if (calc == null) {
			throw new DataFormatException("Unknown chart type");
		}

		// Updating of the center line data
		if (centerLineData == null) {
			centerLineData = new ChartDataModel();
		} else {
			centerLineData.removeAll();
		}

		// A failure leaves this model null. The loop keeps going so the other lines can still be
		// drawn, and the first error is reported at the end.
		try {
			calc.getCenter(dataModel, centerLineData);
		} catch (Exception e) {
			chartException = e;

			centerLineData = null;
		}

		// Updating of the Lower Control Limits
		if (lclLineData == null) {
			lclLineData = new ChartDataModel();
		} else {
			lclLineData.removeAll();
		}

		try {
			calc.getLCL(dataModel, lclLineData);
		} catch (Exception e) {
			// Only the first exception is kept, so the message shown is the one from the earliest
			// failed step.
			if (chartException == null) {
				chartException = e;
			}

			lclLineData = null;
		}

		// Updating of the Upper Control Limits
		if (uclLineData == null) {
			uclLineData = new ChartDataModel();
		} else {
			uclLineData.removeAll();
		}

		try {
			calc.getUCL(dataModel, uclLineData);
		} catch (Exception e) {
			if (chartException == null) {
				chartException = e;
			}

			uclLineData = null;
		}

		// Updating of the Upper Specification Limits
		if (uslLineData == null) {
			uslLineData = new ChartDataModel();
		} else {
			uslLineData.removeAll();
		}

		// The specification models are filled even when the limit is null. Whether the line
		// appears is decided later from usl and lsl.
		calc.fillConstant(usl, dataModel, uslLineData);

		// Updating of the Lower Specification Limits
		if (lslLineData == null) {
			lslLineData = new ChartDataModel();
		} else {
			lslLineData.removeAll();
		}

		if (calc != null) {
			calc.fillConstant(lsl, dataModel, lslLineData);
		}

		// Updating of the Measurements Data
		if (measurementsData == null) {
			measurementsData = new ChartDataModel();

			// The tooltip hint column is set up once with the model and computes each row's text
			// on demand.
			measurementsData.addColumn(DataColumnType.HINT, new DataModelColumn() {

				private static final long serialVersionUID = 7831775231863600898L;
				private NumberFormat numberFormatter = new DecimalFormat("#.###########");

				@Override
				public Object getValue(int row, ArrayDataModel model) {
					try {
						// Formats the row value with up to eleven decimals, for example 0.1 gives
						// "0.1". A value that can't be read as a double gives a null hint.
						Double valueY = ValuesCalculator.getDouble(model.getValueAt(DataColumnType.VALUE, row));
						return numberFormatter.format(valueY);
					} catch (DataFormatException e) {
						return null;
					}
				}
			});
		} else {
			measurementsData.removeAll();
		}

		try {
			calc.getChartLine(dataModel, measurementsData);
		} catch (Exception e) {
			if (chartException == null) {
				chartException = e;
			}
			measurementsData = null;
		}

		// Updating of the chart elements
		updateMappers();
		// updateMappers runs before this and creates or rescales xMapper and yMapper, which the
		// axes, grid and series are built on.
		updateAxes();
		updateGrid();
		updateMeasurementsLine();
		updateCenterLine();
		updateLclLine();
		updateUclLine();
		updateUclExceedLine();
		updateLclExceedLine();
		updateLslMarkerLine();
		updateUslMarkerLine();

		// Cleaning of the areas
		setObjects(new ChartObject[] { grid, centerLine, measurementsLine, lclLine, uclLine, uslLine, lslLine, uclExceedLine, lclExceedLine });
		setXAxis(bottomAxis);
		setYAxis(leftAxis);

		// Labels use four fixed decimals, so a center of 0.12345 reads "CEN = 0.1235".
		// setShowPercentAxis may then rewrite them for P charts.
		DecimalFormat df = new DecimalFormat("0.0000");

		
		// Control line label
		if (centerLineData != null) {
			String centerTxt = "CEN = " + df.format(((Number) centerLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if (centerTextMarker == null) {
				centerTextMarker = new TextMarker(centerTxt, bottomAxis, leftAxis);
			} else {
				centerTextMarker.setText(centerTxt);
			}
			setLineName(centerTextMarker, centerLine, centerTxt, labels[CENTER_LABEL], CENTER_LABEL);
		}

		// Lower Control Line Label
		if (lclLineData != null) {
			String lclTxt = "LCL = " + df.format(((Number) lclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if (lclTextMarker == null) {
				lclTextMarker = new TextMarker(lclTxt, bottomAxis, leftAxis);
			} else {
				lclTextMarker.setText(lclTxt);
			}
			setLineName(lclTextMarker, lclLine, lclTxt, labels[CENTER_LABEL], LCL_LABEL);
		}

		// Upper Control Line Label
		if (uclLine != null && uclLineData != null) {
			String uclTxt = "UCL = " + df.format(((Number) uclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if (uclTextMarker == null) {
				uclTextMarker = new TextMarker(uclTxt, bottomAxis, leftAxis);
			} else {
				uclTextMarker.setText(uclTxt);
			}
			setLineName(uclTextMarker, uclLine, uclTxt, labels[CENTER_LABEL], UCL_LABEL);
		}

		// Lower Specification Line Label
		if (lslLine != null && lsl != null && lslLineData != null) {
			String lslTxt = "LSL = " + df.format(((Number) lslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if (lslTextMarker == null) {
				lslTextMarker = new TextMarker(lslTxt, bottomAxis, leftAxis);
			} else {
				lslTextMarker.setText(lslTxt);
			}
			setLineName(lslTextMarker, lslLine, lslTxt, labels[CENTER_LABEL], LSL_LABEL);
		} else {
			// The specification line is kept as an object and only taken off the chart, so setting
			// a limit later can show it again.
			removeObject(lslLine);
		}

		// Upper Specification Line Label
		if (uslLine != null && usl != null && uslLineData != null) {
			String uslTxt = "USL = " + df.format(((Number) uslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if (uslTextMarker == null) {
				uslTextMarker = new TextMarker(uslTxt, bottomAxis, leftAxis);
			} else {
				uslTextMarker.setText(uslTxt);
			}
			setLineName(uslTextMarker, uslLine, uslTxt, labels[CENTER_LABEL], USL_LABEL);
		} else {
			removeObject(uslLine);
		}

		addPlugin(new ToolTipManager());

		// Reapplies the stored percent setting after the rebuild, which also rewrites the labels
		// just placed.
		if (chartType == ControlChartType.P) {
            setShowPercentAxis(isShowPercentAxis());
        }

		if (chartException != null) {
			// The error label uses plane coordinates on both mappers, so its position is
			// independent of the data values.
			TextMarker errorLabel = new TextMarker("Wrong data" + System.getProperty("line.separator") + chartException.getLocalizedMessage(), new PlaneMapper2D(),
					xMapper, yMapper);
			// mapBack(0.5) on each mapper turns the midpoint of the axis into data coordinates,
			// which centers the message in the plot.
			errorLabel.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(errorLabel);
		}
	}

	protected void updateGrid() {
		if (grid == null) {
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
			// The grid is created once and afterwards follows the shared mappers.
			grid.setXGridDepth(58);

			// Default grid style
			SpcDefaultColors.setGridColors(grid);
		}
	}

	protected void updateLclExceedLine() {
		if (showCLExceedLines) {
			if (lclExceedLine == null && lclLine != null && measurementsLine != null) {
				// The series has an empty model and its own 0-to-1 x mapper. What it draws comes
				// from SPCLinesExceedStrategy, which is given the measurements series and the
				// limit series (false marks the lower limit). It keeps the series objects that
				// exist at creation.
				lclExceedLine = new LineSeries(new ChartDataModel(), new MathAxisMapper(0.0, 1.0), yMapper);
				lclExceedLine.getStyle().setObject("strategy", new SPCLinesExceedStrategy(measurementsLine, lclLine, false));
				lclExceedLine.setShowNullValues(true);
				lclExceedLine.getPaintStyle().setForeground(Color.RED);
			} else if (lclLine == null || measurementsLine == null) {
				// Without a limit line or measurements there is nothing to compare, so the exceed
				// line is dropped. It is rebuilt once both exist again.
				lclExceedLine = null;
			}
		}
	}

	protected void updateLclLine() {
		// Same create-once rule as the center line. The default LCL colors are applied only when
		// the series is created.
		if (lclLine == null && lclLineData != null) {
			lclLine = new LineSeries(lclLineData, xMapper, yMapper);
			lclLine.getStyle().setObject("strategy", new SPCLineStrategy());

			// Default line style
			SpcDefaultColors.setLCLColors(lclLine);
		} else if (lclLineData == null) {
			lclLine = null;
		}
	}

	protected void updateLslMarkerLine() {
		if (lslLine == null) {
			// Unlike the control lines, the LSL series is created even without a limit. Its
			// visibility tracks whether lsl is set.
			lslLine = new LineSeries(lslLineData, xMapper, yMapper);
			lslLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setLSLColors(lslLine);
		}

		if (lslLine != null) {
			lslLine.setVisible(lsl != null);
		}
	}

	protected void updateMappers() {
		double minY = getMin(centerLineData, measurementsData, lclLineData, uclLineData);
		double maxY = getMax(centerLineData, measurementsData, lclLineData, uclLineData);

		// The range gets a 10% margin on each side. For values from 2 to 12 the offset is 1 and
		// the axis runs 1 to 13. The offset is taken before the flat-range widening, so equal
		// values such as 5 and 5 give 4.99 to 5.01.
		double offset = (maxY - minY) * 0.10;

		if (Math.abs(minY - maxY) < 0.001) {
			minY -= 0.01;
			maxY += 0.01;
		}
		
		maxY = maxY + offset;
		minY = minY - offset;

		// The labels are stored here because the x mapper keys and the label markers both use
		// them.
		labels = calc.getLabels(dataModel);

		if (yMapper == null) {
			yMapper = new MathAxisMapper(minY, maxY);
		} else {
			yMapper.setRange(minY, maxY);
		}

		if (xMapper == null) {
			xMapper = new LabelAxisMapper(labels);
		} else {
			// The same mapper instance, already held by the axis, grid and series, swaps its old
			// category keys for the new labels.
			xMapper.unregisterKeys(xMapper.getRegisteredKeys().clone());
			xMapper.registerKeys(labels);
		}
	}
	
	protected void updateMeasurementsLine() {
		if (measurementsLine == null && measurementsData != null) {
			measurementsLine = new LineSeries(measurementsData, xMapper, yMapper);

			// The default marker colors are set only when the series is first built, not when
			// setMeasurementsLineMarker swaps the marker later.
			if (measurementsLineMarker != null) {
				measurementsLine.addMarker(measurementsLineMarker, Alignment.CENTER);
				SpcDefaultColors.setMakerColors(measurementsLineMarker);
			}

			// Default data style
			SpcDefaultColors.setDataColors(measurementsLine);
		} else if (measurementsData == null) {
			measurementsLine = null;
		}
	}

	protected void updateUclExceedLine() {
		if (showCLExceedLines) {
			// Mirrors updateLclExceedLine with true, which marks this as the upper limit
			// comparison.
			if (uclExceedLine == null && uclLine != null && measurementsLine != null) {
				uclExceedLine = new LineSeries(new ChartDataModel(), new MathAxisMapper(0.0, 1.0), yMapper);
				uclExceedLine.getStyle().setObject("strategy", new SPCLinesExceedStrategy(measurementsLine, uclLine, true));
				uclExceedLine.setShowNullValues(true);
				uclExceedLine.getPaintStyle().setForeground(Color.RED);
			} else if (uclLine == null || measurementsLine == null) {
				uclExceedLine = null;
			}
		}
	}

	protected void updateUclLine() {
		if (uclLine == null && uclLineData != null) {
			uclLine = new LineSeries(uclLineData, xMapper, yMapper);
			uclLine.getStyle().setObject("strategy", new SPCLineStrategy());

			// Default line style
			SpcDefaultColors.setUCLColors(uclLine);
		} else if (uclLineData == null) {
			uclLine = null;
		}
	}

	protected void updateUslMarkerLine() {
		// The series is created once. Afterwards only its visibility changes, turning on when usl
		// is non-null.
		if (uslLine == null && uslLineData != null) {
			uslLine = new LineSeries(uslLineData, xMapper, yMapper);
			uslLine.getStyle().setObject("strategy", new SPCLineStrategy());

			// Default line style
			SpcDefaultColors.setUSLColors(uslLine);
		}

		if (uslLine != null) {
			uslLine.setVisible(usl != null);
		}
	}
}
