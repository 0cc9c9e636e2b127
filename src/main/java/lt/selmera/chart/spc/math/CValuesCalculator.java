/*
 * Computes c-chart series from a model whose rows each hold a single defect count. Every public
 * method validates the samples first, then takes the mean count from getAvgC; the center line is
 * that mean and the limits are the mean plus or minus three times its square root, each handed to
 * fillConstant together with the samples. The two-argument forms clear the supplied model before
 * filling it, while the one-argument forms return the model built by fillConstant or fillColumn.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

public class CValuesCalculator extends ControlValuesCalculator{

	private double getAvgC(ChartDataModel samples) throws DataFormatException {
		validateDataModel(samples);
		double sum = 0;
		int n = samples.getPointCount();
		for (int i=0;i<n;i++) {
			double x = getColumn( 0, samples.getValueAt( DataColumnType.VALUE, i ) ); //defects count is in column 0
			sum = sum + x;
		}
		// Mean over all rows, e.g. counts 3, 5 and 4 give 12 / 3 = 4.
		return sum/(double)n;
	}

	@Override
	public ChartDataModel getCenter(ChartDataModel samples) throws DataFormatException {
		validateDataModel(samples);
		return fillConstant(Double.valueOf( getAvgC(samples)), samples);
	}
	
	@Override
	public void getCenter(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException {
		validateDataModel(samples);
		double center = getAvgC(samples);
		addTo.removeAll();
		fillConstant(Double.valueOf( center), samples,addTo);
	}

	@Override
	public ChartDataModel getLCL(ChartDataModel samples) throws DataFormatException {
		validateDataModel(samples);
		double avgp = getAvgC(samples);
		// With a mean of 4 this is 4 - 3 * 2 = -2, which the next line raises to 0; the matching
		// upper limit is 4 + 6 = 10.
		double value = avgp - 3*Math.sqrt(avgp);
		if( value < 0.000) value = 0.000; // lower limit cannot be negative
		return fillConstant(Double.valueOf(value), samples);
	}
	
	@Override
	public void getLCL(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException {
		validateDataModel(samples);
		double avgc = getAvgC(samples);
		double value = avgc - 3*Math.sqrt(avgc);
		if( value < 0.000) value = 0.000; // lower limit cannot be negative
		addTo.removeAll();
		fillConstant(Double.valueOf(value), samples,addTo);
	}
	
	@Override
	public ChartDataModel getUCL(ChartDataModel samples) throws DataFormatException {
		validateDataModel(samples);
		double avgc = getAvgC(samples);
		double value = avgc + 3*Math.sqrt(avgc);
		return fillConstant(Double.valueOf(value), samples);
	}
	
	@Override
	public void getUCL(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException {
		validateDataModel(samples);
		double avgc = getAvgC(samples);
		double value = avgc + 3*Math.sqrt(avgc);
		addTo.removeAll();
		fillConstant(Double.valueOf(value), samples, addTo);
	}

	@Override
	public ChartDataModel getChartLine(ChartDataModel samples) throws DataFormatException {
		validateDataModel(samples);
		// Plots each row's own defect count, taken from column 0.
		return fillColumn( samples, 0 );
	}
	@Override
	public void getChartLine(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException {
		validateDataModel(samples);
		addTo.removeAll();
		fillColumn( samples, addTo, 0 );
	}

	@Override
	protected void validateDataModel(ChartDataModel samples) throws DataFormatException {
		// After the base checks, each row must hold exactly one non-empty entry that is zero or
		// greater; an empty entry and a wrong column count get separate messages.
		validateDataModel("c-chart ", samples,Integer.valueOf(1),Integer.valueOf(1),Integer.valueOf(1), null);
		int n = samples.getPointCount();
		for (int i=0;i<n;i++) {
			List value = (List)samples.getValueAt(DataColumnType.VALUE, i);
			if (value.size()!=1 || isEmpty(value.get(0)))
				if (isEmpty(value.get(0)))
					throw new DataFormatException("c-chart should not contain empty values");
				else
					throw new DataFormatException("c-chart data row should contain only 1 column (defects)");
			else {
				if (getDouble(value.get(0))<0)
					throw new DataFormatException("Defects count has to be positive number");
			}
		}
	}

}
