/*
 * Turns keyed lists of values into dot plot models with one (key, value) row per value. The
 * list-based method reuses models by position: source point j writes into models[j], and a new
 * model is created and appended when the list is shorter. Models left past the point count are
 * dropped afterwards.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Helper class for creating dot plot data models.
 */
public class DotPlotValuesCalculator {

    public ChartDataModel getDotPlotData(ChartDataModel source, Object key,
                              Object value) throws DataFormatException {
        // The value must be a List; a null key or any other value type is rejected.
        if (key == null || value == null || !(value instanceof List)) {
            throw new DataFormatException("Unsupported data " + key + " , "
                    + value);
        }
        if (source == null) {
            // A null target gets a fresh model, which is returned; otherwise rows are appended to
            // the given model and that model is returned.
            source = new ChartDataModel();
        }
        List<Object> values = (List<Object>) value;
        int valueCount = values.size();
        for (int i = 0; i < valueCount; i++) {
            source.add(new Object[]{key, values.get(i)});
        }
        return source;
    }

    public void getDotPlotData(ChartDataModel source, ArrayList<ChartDataModel> models) 
    	throws DataFormatException {
        if (source == null || source.getPointCount() == 0) {
            // A null or empty source leaves models untouched, extra ones included.
            return;
        }
        int pointCount = source.getPointCount();
        models.ensureCapacity(models.size() + pointCount);
        for (int j = 0; j < pointCount; j++) {
            ChartDataModel model = null;
            boolean add = false;
            if (j < models.size()) {
                // Reused models keep their existing rows, and new rows are appended after them.
                model = models.get(j);
            } else {
                add = true;
            }
            model = getDotPlotData(model, source.getValueAt(DataColumnType.KEY, j),
                    source.getValueAt(DataColumnType.VALUE, j));
            if (add) {
                models.add(model);
            }
        }
        // drop models left over beyond the current point count
        ArrayList<ChartDataModel> remove = new ArrayList<ChartDataModel>();
        for (int j = pointCount; j < models.size(); j++) {
            remove.add(models.get(j));
        }
        models.removeAll(remove);
    }
    
}
