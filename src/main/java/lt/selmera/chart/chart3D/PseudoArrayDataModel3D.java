/*
 * Fills gaps in a 3D point series whose X, Y and Z live in the KEY, VALUE and EXTENT columns,
 * adding a Z mapper to the 2D pseudo model. A missing coordinate is estimated from the nearest
 * complete points before and after it. It is found by linear interpolation against another
 * coordinate the point still has, or, for Y and Z, by copying the only neighbour. For stacked
 * models the estimate becomes a running sum over the layers from the bottom up to this model, and
 * one layer that cannot be filled makes the whole value null; isValueNull walks the same layers.
 */
package lt.selmera.chart.chart3D;

import java.io.Serializable;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;

public class PseudoArrayDataModel3D extends PseudoArrayDataModel implements Serializable {

    private static final long serialVersionUID = 1235609333829375212L;
    private AxisMapper zMapper;

    public PseudoArrayDataModel3D(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        super(model, xMapper, yMapper);
        this.zMapper = zMapper;
    }

    // Estimates a missing value from the nearest complete points before and after the index.
    private Object calculateNullPointValue(ArrayDataModel model, DataColumnType col, int index) {
        // These defaults mark a side as not found: prevIndex stays at or above index and nextIndex
        // at or below it, and the branches below test these comparisons rather than a flag.
        int prevIndex = model.getPointCount() - 1;
        int nextIndex = 0;
        // Only points with all three coordinates present count as neighbours, and the search stops
        // at the nearest one on each side.
        for (int i = index - 1; i >= 0; i--) {
            if (getX(model, i) != null && getY(model, i) != null && getZ(model, i) != null) {
                prevIndex = i;
                break;
            }
        }
        for (int i = index + 1; i < model.getPointCount(); i++) {
            if (getX(model, i) != null && getY(model, i) != null && getZ(model, i) != null) {
                nextIndex = i;
                break;
            }
        }

        Object xPrev = getX(model, prevIndex);
        Object yPrev = getY(model, prevIndex);
        Object zPrev = getZ(model, prevIndex);
        Object xNext = getX(model, nextIndex);
        Object yNext = getY(model, nextIndex);
        Object zNext = getZ(model, nextIndex);

        switch (col) {
            case KEY:
                // X is rebuilt only when both neighbours exist, with no single-neighbour copy; it
                // is interpolated against Y when Y is present, else against Z.
                if ((getX(model, index) == null && (prevIndex >= index || index >= nextIndex)) || xNext == null || xPrev == null) {
                    return null;
                } else if ((getX(model, index) == null && getY(model, index) != null)) {
                    return calculatedValue(xMapper, yMapper, xPrev, xNext, yPrev, yNext, getY(model, index));
                } else if ((getX(model, index) == null && getY(model, index) == null && getZ(model, index) != null)) {
                    return calculatedValue(xMapper, zMapper, xPrev, xNext, zPrev, zNext, getZ(model, index));
                } else {
                    return null;
                }
            case VALUE:
                if ((yPrev == null && prevIndex < index) || (yNext == null && index < nextIndex)) {
                    return null;
                } else if ((getY(model, index) == null && prevIndex >= index && index >= nextIndex)) {
                    return null;
                } else if ((getY(model, index) == null && prevIndex < index && index >= nextIndex)) {
                    return yPrev;
                } else if ((getY(model, index) == null && prevIndex >= index && index < nextIndex)) {
                    return yNext;
                } else if (getY(model, index) == null && getX(model, index) != null) {
                    return calculatedValue(yMapper, xMapper, yPrev, yNext, xPrev, xNext, getX(model, index));
                } else if ((getY(model, index) == null && getX(model, index) == null && getZ(model, index) != null)) {
                    return calculatedValue(yMapper, zMapper, yPrev, yNext, zPrev, zNext, getZ(model, index));
                } else {
                    return null;
                }
            case EXTENT:
                // Z follows the same rules as Y, interpolating against X first and then against Y.
                if ((zPrev == null && prevIndex < index) || (zNext == null && index < nextIndex)) {
                    return null;
                } else if ((getZ(model, index) == null && prevIndex >= index && index >= nextIndex)) {
                    return null;
                } else if ((getZ(model, index) == null && prevIndex < index && index >= nextIndex)) {
                    return zPrev;
                } else if ((getZ(model, index) == null && prevIndex >= index && index < nextIndex)) {
                    return zNext;
                } else if (getZ(model, index) == null && getX(model, index) != null) {
                    return calculatedValue(zMapper, xMapper, zPrev, zNext, xPrev, xNext, getX(model, index));
                } else if ((getZ(model, index) == null && getX(model, index) == null && getY(model, index) != null)) {
                    return calculatedValue(zMapper, yMapper, zPrev, zNext, yPrev, yNext, getY(model, index));
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    // Linear interpolation between the neighbouring points; null if the result falls outside their range.
    private Object calculatedValue(AxisMapper xMapper, AxisMapper yMapper, Object xPrev, Object xNext, Object yPrev, Object yNext, Object obj) {
        // The first mapper is the axis being estimated and the second is the parameter axis; these
        // parameters shadow the mapper fields. In mapped units, neighbours at X=0,Y=10 and
        // X=10,Y=30 give X for Y=20 as 10/20*10+0 = 5.
        double yValue = (xMapper.map(xNext) - xMapper.map(xPrev)) / (yMapper.map(yNext) - yMapper.map(yPrev)) * (yMapper.map(obj) - yMapper.map(yPrev)) + xMapper.map(xPrev);
        // The range test accepts neighbours in ascending or descending order. If both neighbours
        // share the parameter coordinate, the division gives an infinite or NaN value that fails
        // the test, so null is returned.
        if ((xMapper.map(xPrev) >= yValue && yValue >= xMapper.map(xNext)) || (xMapper.map(xPrev) <= yValue && yValue <= xMapper.map(xNext))) {
            return xMapper.mapBack(yValue);
        } else {
            return null;
        }
    }

    @Override
    public Object calculateNullValue(ArrayDataModel model, DataColumnType col,
                                        int realIndex) {
        // For a stacked model the value is cumulative: walk to the bottom layer, then go up
        // through getTopModel adding each layer's value or its estimate, and stop at this model.
        // Layers holding 2, null (estimated as 3) and 4 give 9 at the top layer.
        if (model instanceof StackedDataModel) {
            Double value = 0d;
            StackedDataModel smodel = (StackedDataModel) model;
            StackedDataModel stackStartModel = smodel;
            while (stackStartModel.getBottomModel() != null) {
                stackStartModel = stackStartModel.getBottomModel();
            }
            while (stackStartModel != null) {
                if (stackStartModel.getValueAt(col, realIndex) != null) {
                    value += ((Number) stackStartModel.getModel().castToArray().getValueAt(col, realIndex)).doubleValue();
                } else {
                    Object obj = calculateNullPointValue(stackStartModel.getModel().castToArray(), col, realIndex);
                    // A layer that cannot be estimated makes the whole stacked value null.
                    if (obj == null) {
                        return null;
                    } else {
                        value += ((Number) obj).doubleValue();
                    }
                }
                if (model.equals(stackStartModel)) {
                    return value;
                }
                stackStartModel = stackStartModel.getTopModel();
            }
            return value;
        } else {
            return (calculateNullPointValue(model, col, realIndex));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The Z mapper is released after the base dispose.
        zMapper = null;
    }

    @Override
    public PseudoArrayDataModel3D getBottomPseudoModel() {
        // Wraps the layer below with the same three mappers; unstacked models and the bottom layer
        // have no such layer.
        if (model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null) {
            return new PseudoArrayDataModel3D(((StackedDataModel) model).getBottomModel(), xMapper, yMapper, zMapper);
        }
        return null;
    }

    protected Object getZ(ArrayDataModel model, int realIndex) {
        return model.getValueAt(DataColumnType.EXTENT, realIndex);
    }

    @Override
    public boolean isValueNull(int realIndex) {
        // In a stack, a point is null when any layer from the bottom up to this model has all
        // three columns null; layers above this model are not checked.
        if (model instanceof StackedDataModel) {
            StackedDataModel smodel = (StackedDataModel) model;
            StackedDataModel stackStartModel = smodel;
            while (stackStartModel.getBottomModel() != null) {
                stackStartModel = stackStartModel.getBottomModel();
            }
            while (stackStartModel != null) {
                if (stackStartModel.getValueAt(DataColumnType.KEY, realIndex) == null && stackStartModel.getValueAt(DataColumnType.VALUE, realIndex) == null && stackStartModel.getValueAt(DataColumnType.EXTENT, realIndex) == null) {
                    return true;
                }
                if (model.equals(stackStartModel)) {
                    return false;
                }
                stackStartModel = stackStartModel.getTopModel();
            }
            return false;
        } else {
            // An unstacked point is null only when KEY, VALUE and EXTENT are all null.
            return (model.getValueAt(DataColumnType.KEY, realIndex) == null && model.getValueAt(DataColumnType.VALUE, realIndex) == null && model.getValueAt(DataColumnType.EXTENT, realIndex) == null);
        }
    }

}
