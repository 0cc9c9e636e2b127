/*
 * Shared base for control-chart calculators: each subclass supplies the plotted line, center and
 * both limits, either returned as a model or written into a given one. The helpers estimate spread
 * from each row's list of measurements: getRange gives max minus min of one list, averageRange
 * averages those ranges over the rows, and sigmaX turns ranges into a sigma estimate, choosing its
 * formula by whether isNconstant holds.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public abstract class ControlValuesCalculator extends ValuesCalculator{

	public abstract ChartDataModel getChartLine(ChartDataModel samples) throws DataFormatException ;
	public abstract ChartDataModel getCenter(ChartDataModel samples) throws DataFormatException;
	public abstract ChartDataModel getLCL(ChartDataModel samples) throws DataFormatException;
	public abstract ChartDataModel getUCL(ChartDataModel samples) throws DataFormatException;
	public abstract void getChartLine(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException;
	public abstract void getCenter(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException;
	public abstract void getLCL(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException;
	public abstract void getUCL(ChartDataModel samples, ChartDataModel addTo) throws DataFormatException;
	
	protected double getRange(List<Object> list) throws DataFormatException {
		if (list == null || list.isEmpty()) throw new DataFormatException("Argument cannot be null or empty list.");
		return Statistics.max(list) - Statistics.min(list);
	}
	
	protected double averageRange(ChartDataModel samples) throws DataFormatException {
		// Rejected unless isNconstant holds; otherwise, e.g., ranges 2, 4 and 6 over three rows
		// average to 4.
		if (!isNconstant(samples))  throw new DataFormatException("average range can not yet be calculated sor samples with not consntant size"); 
		double avgR = 0;
		double n = samples.getPointCount();
		for (int i=0;i<n;i++) {
			avgR = avgR + getRange((List)samples.getValueAt(DataColumnType.VALUE, i));
		}
		// Checked after the loop: with no rows the sum stays 0 and the division would be 0 / 0.
		if (n == 0) throw new DataFormatException("average range can not be calculated for an empty data set");
		return avgR/n;
	}
	/**
	 * Estimates sigma from sample ranges. For constant sample size uses average range / d2,
	 * otherwise combines the E and F factors of each sample.
	 * @throws DataFormatException
	 */
	public double sigmaX(ChartDataModel samples) throws DataFormatException {
		// Equal sizes use the average range divided by getd2 of the size read from the first row;
		// mixed sizes weight each row's range by getE of its size and divide by the sum of getF
		// over the sizes.
		if (isNconstant(samples))
		  return averageRange(samples)/this.getd2(getN(samples)); 
		else {
			double sigmaX = 0;
			double sumE = 0;
			double sumF = 0;
			int n = samples.getPointCount();
			for (int i=0;i<n ;i++) {
				sumE = sumE + getE(((List)samples.getValueAt(DataColumnType.VALUE, i)).size()) * (double)getRange((List)samples.getValueAt(DataColumnType.VALUE, i));
				sumF = sumF + getF(((List)samples.getValueAt(DataColumnType.VALUE, i)).size());
			}
			sigmaX = sumE/sumF; 
			return sigmaX;
		}
	}
	
	/**
	 * gauti parametrui n konstanti d2 prasyta DataModel grazina imties dydi.
	 * Prielaida - padaliniai lygiu dydziu, todel grazina dydi pirmos padalines
	 */
	protected int getN(ChartDataModel xbarCollection) {
		if (xbarCollection.getPointCount() == 0) return 0;
		return ((List)xbarCollection.getValueAt( DataColumnType.VALUE, 0)).size();
	}
	
	public Object[] getLabels(ChartDataModel samples) {
		Object[] txt = new Object[samples.getPointCount()];
		for (int i = 0;i<samples.getPointCount();i++) {
			// Missing keys become the string "null" so every point still gets a label.
			Object s = (Object)samples.getValueAt( DataColumnType.KEY, i);
			if (s != null) txt[i] = s;
			else txt[i] = "null";
		}
		return txt;	
	}

}
