package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelUtil;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.math.geom.Rectangle2D;

/**
 * It's a strategy to draw an additional pie chart to supplement an original. An original pie data model is scanned
 * and some portion of elements from in model are made into another data model. Elements (of a curtain type - depending on size)
 * is then used in an other, smaller pie.
 * <p/>
 *
 * <b>NOTE:</b> Drawing a supplement pie with a small portion of values (elements) in a large pie can downgrade
 * visual quality of the original larger pie. Use carefully - test in your application!
 * Use {@link #setSupplementValueRatio(double)} to limit the ratio of source pie elements that can be built in the
 * supplement. This limiting can improve result quality but can make supplement pie less valuable because some
 * elements could be ignored completely (at expense of large pie).
 * When manually setting up these ratios, consider satisfactory compromise between value and visual quality.
 * By default, the smallest elements making up no more than 10% of the total are moved to the supplement pie.
 */
public class SupplementalPieStrategy<ChartProjector extends Projector> implements Serializable {
    private static final long serialVersionUID = 4081045496916642427L;
    /**
     * Used to position the supplement pie.
     */
    public enum SupplementalPiePosition {
        CHART_ON_LEFT, CHART_ON_RIGHT, CHART_ON_TOP, CHART_ON_BOTTOM
    }

    /**
     * Represents the ratio of supplement series values to a total PieMain values.
     */
    private double supplementValueRatio = 0.1;
    /**
     * The ratio between supplement pie plot area and the whole plane size.
     * Valid values are from 0 to 0.5 default is 0.3
     */
    private double supplementProjectionAreaRatio = 0.3;
    /**
     * Defaults: the supplement is on the right, visible, and takes 0.3 of the plane size.
     */
    private SupplementalPiePosition supplementalChartPosition = SupplementalPiePosition.CHART_ON_RIGHT;
    private boolean isSupplementVisible = true;

    /**
     * Returns a clone whose area is scaled by sizeRatio and pushed to the given side. Example:
     * area 0,0,400x300, CHART_ON_RIGHT, ratio 0.3 gives 280,105,120x90, so the right edges meet at
     * 400. With CHART_ON_LEFT and 0.7 it gives 0,45,280x210.
     */
    private ChartProjector setupProjector(ChartProjector projector, SupplementalPiePosition pos, double sizeRatio) {
        ChartProjector result = (ChartProjector) projector.clone();
        Rectangle2D projArea = result.getProjectionAreaReference();

        double newX, newY, newW, newH;

        if (pos == SupplementalPiePosition.CHART_ON_BOTTOM || pos == SupplementalPiePosition.CHART_ON_TOP) {
            newW = projArea.width * sizeRatio;
            newH = projArea.height * sizeRatio;
            newX = projArea.x + projArea.width / 2 * (1 - sizeRatio);

            // top or bottom Y setup?
            if (pos == SupplementalPiePosition.CHART_ON_BOTTOM) {
                newY = projArea.y + projArea.height * (1 - sizeRatio);
            } else {
                newY = projArea.y;
            }
        } else {
            newW = projArea.width * sizeRatio;
            newH = projArea.height * sizeRatio;
            newY = projArea.y + projArea.height / 2 * (1 - sizeRatio);

            // left or right X setup?
            if (pos == SupplementalPiePosition.CHART_ON_RIGHT) {
                newX = projArea.x + projArea.width * (1 - sizeRatio);
            } else {
                newX = projArea.x;
            }
        }
        projArea.setFrame(newX, newY, newW, newH);
        result.setProjectionArea(projArea);
        return (ChartProjector) result;
    }

    /**
     * Returns the indices of the smallest values whose combined share of the total absolute value
     * does not exceed the given ratio, in ascending order of value.
     *
     * @param model
     * @param ratio
     * @return
     */
    private static List<Integer> supplementElementIndicies(ArrayDataModel model, double ratio) {
        // The first pass totals absolute values, so negative values count by size. Null values are
        // skipped in both passes.
        int recCount = model.getPointCount();
        int i;
        double sum = 0;

        for (i = 0; i < recCount; i++) {
            Object value = model.getValueAt(DataColumnType.VALUE, i);
            if (value != null) {
                sum += Math.abs(((Number) value).doubleValue());
            }
        }

        class IndexAndValue implements Comparable<IndexAndValue> {
            private int index;
            private double value;

            public IndexAndValue(int index, double value) {
                this.index = index;
                this.value = value;
            }

            public int compareTo(IndexAndValue ott) {
                double ottValue = ott.getValue();
                if (value < ottValue) {
                    return -1;
                } else if (value > ottValue) {
                    return 1;
                } else
                    return 0;
            }

            public int getIndex() {
                return index;
            }

            public double getValue() {
                return value;
            }

        }

        ArrayList<IndexAndValue> list = new ArrayList<IndexAndValue>();
        for (i = 0; i < recCount; i++) {
            Object value = model.getValueAt(DataColumnType.VALUE, i);
            if (value != null) {
                // Each share is |value| / total. If every value is zero the shares are NaN, no
                // comparison against ratio succeeds, and every non-null index is returned.
                list.add(new IndexAndValue(i, Math.abs(((Number) value).doubleValue()) / sum));
            }
        }

        // The sort is ascending, so the smallest shares come first. Collections.sort is stable, so
        // equal shares keep model order.
        Collections.sort(list);
        List<Integer> result = new ArrayList<Integer>();
        sum = 0;
        Iterator<IndexAndValue> it = list.iterator();
        while (it.hasNext()) {
            IndexAndValue entry = it.next();
            // stop once the accumulated share exceeds the ratio
            sum += entry.getValue();
            // Example: values 5, 10, 15, 70 with ratio 0.1. The accumulated share is 0.05, then
            // 0.15 > 0.1, so only the index of 5 is taken. Later entries are at least as large, so
            // stopping loses no candidate.
            if (sum > ratio) {
                break;
            }
            result.add(new Integer(entry.getIndex()));
        }
        return result;
    }

    private void updateSupplementModel(ChartDataModel dmSrc, MetaDataModel dmsSrc, ChartDataModel dmDest,
                                       MetaDataModel dmsDest) {
        // The indices arrive in ascending order of value, not model order.
        List<Integer> supIdx = supplementElementIndicies(dmSrc, supplementValueRatio);
        DataModelUtil.copyIndexed(dmSrc, dmDest, supIdx);
        DataModelUtil.copyIndexed(dmsSrc, dmsDest, dmSrc, supIdx);
    }

    public PieSeries createMainSeries(DataModel srcDataModel, MetaDataModel srcDataModelStyle,
                                      PlaneMapper planeMapper) {
        return new PieSeriesEx(srcDataModel, srcDataModelStyle, planeMapper);
    }

    public PieSeries createSupplementSeries(PieSeries seriesMain, PlaneMapper planeMapper) {
        ChartDataModel supDM = new ChartDataModel();
        MetaDataModel supDMS = new MetaDataModel();

        // The main series' data model must be a ChartDataModel; any other DataModel fails this
        // cast.
        updateSupplementModel((ChartDataModel) seriesMain.getDataModel(), seriesMain.getMetaDataModel(), supDM,
                supDMS);

        return new PieSeriesEx(supDM, supDMS, planeMapper);
    }

    /**
     * Draws the main and the supplement pie using the given pie series' strategies.
     *
     * @param gg                    Graphics to use to draw.
     * @param proj                  projector of the whole plot area
     * @param mapper                plane mapper
     * @param hotSpotMap            {@link lt.selmera.chart.engine.HotSpotMap}
     * @param style                 style of the supplemental pie series
     * @param seriesMainInput       the main {@link lt.selmera.chart.chart2D.series.PieSeries}
     * @param seriesSupplementInput the supplement {@link lt.selmera.chart.chart2D.series.PieSeries}
     */
    public void draw(AbstractGraphics gg, ChartProjector proj, PlaneMapper mapper,
                     HotSpotMap hotSpotMap, Style style,
                     PieSeries seriesMainInput, PieSeries seriesSupplementInput) {

        // Only series built by createMainSeries or createSupplementSeries are accepted here; any
        // other PieSeries fails the cast.
        PieSeriesEx seriesMain = (PieSeriesEx) seriesMainInput;
        PieSeriesEx seriesSupplement = (PieSeriesEx) seriesSupplementInput;

        // Each pie is drawn in its own area, thus a custom projector is assigned to each series here.
        boolean mainSerVisible = (1 - supplementProjectionAreaRatio) > 0;
        boolean suppleSerVisible = (supplementProjectionAreaRatio > 0) && isSupplementVisible;
        // CHART_ON_TOP is the default so that it serves when the supplement is on the bottom.
        SupplementalPiePosition mainSerPosition = SupplementalPiePosition.CHART_ON_TOP;

        // main series goes opposite to the supplemental series
        if (supplementalChartPosition == SupplementalPiePosition.CHART_ON_TOP) {
            mainSerPosition = SupplementalPiePosition.CHART_ON_BOTTOM;
        } else if (supplementalChartPosition == SupplementalPiePosition.CHART_ON_LEFT) {
            mainSerPosition = SupplementalPiePosition.CHART_ON_RIGHT;
        } else if (supplementalChartPosition == SupplementalPiePosition.CHART_ON_RIGHT) {
            mainSerPosition = SupplementalPiePosition.CHART_ON_LEFT;
        }

        // draw the main pie element of supplemental pie chart
        if (mainSerVisible) {
            // The forced projector is recomputed on every draw, so position and ratio changes take
            // effect at the next paint.
            seriesMain.setForcedProjector(
                    setupProjector(proj, mainSerPosition,
                            1 - supplementProjectionAreaRatio));
            seriesMain.getStrategy().drawPie(gg,
                    seriesMain.getProjector(),
                    mapper, hotSpotMap,
                    seriesMain.getStyle(),
                    seriesMain);
        }

        // draw the smaller pie element of supplemental pie chart
        if (suppleSerVisible) {
            seriesSupplement.setForcedProjector(
                    setupProjector(proj, supplementalChartPosition,
                            supplementProjectionAreaRatio));
            seriesSupplement.getStrategy().drawPie(gg,
                    seriesSupplement.getProjector(),
                    mapper, hotSpotMap,
                    seriesSupplement.getStyle(),
                    seriesSupplement);
        }
        // draw the labels of large pie chart
        if (mainSerVisible) {
            seriesMain.getStrategy().drawLabels(gg,
                    seriesMain.getProjector(),
                    hotSpotMap, seriesMain.getStyle(),
                    seriesMain);
        }

        //draw the labels of smaller supplemental pie chart
        if (suppleSerVisible) {
            seriesSupplement.getStrategy().drawLabels(gg,
                    seriesSupplement.getProjector(),
                    hotSpotMap, seriesSupplement.getStyle(),
                    seriesSupplement);
        }
    }

    /**
     * Returns the ratio between supplement pie plot area and the whole plane area size.
     *
     * @return the supplement Projection Area Ratio
     */
    public double getSupplementProjectionAreaRatio() {
        return supplementProjectionAreaRatio;
    }

    /**
     * Returns the part of the total main pie value that is moved to the supplement pie.
     *
     * @return
     */
    public double getSupplementValueRatio() {
        return supplementValueRatio;
    }

    /**
     * Represents the position of a supplement pie chart.
     *
     * @return
     */
    public SupplementalPiePosition getSupplementalChartPosition() {
        return supplementalChartPosition;
    }

    /**
     * @return
     * @see #setSupplementVisible(boolean)
     */
    public boolean isSupplementVisible() {
        return isSupplementVisible;
    }

    /**
     * Sets the ratio between supplement pie plot area and whole plane area.
     * The value is clamped to the range from 0 to 0.5, default is 0.3
     *
     * @param supplementRatio
     */
    public void setSupplementProjectionAreaRatio(double supplementRatio) {
        supplementProjectionAreaRatio = Math.max(0, Math.min(0.5, supplementRatio));
    }

    /**
     * Defines what ratio (from total pie) pie elements should be considered supplemental.
     * Valid values are from 0 to 1; other values are ignored.
     *
     * @param supplementValueRatio
     */
    public void setSupplementValueRatio(double supplementValueRatio) {
        // Values outside 0..1, and NaN, leave the previous ratio unchanged. A new ratio only
        // affects the supplement once its model is rebuilt.
        if (supplementValueRatio >= 0 && supplementValueRatio <= 1) {
            this.supplementValueRatio = supplementValueRatio;
        }
    }

    /**
     * Sets the supplement pie visibility.
     * If the plot area ratio of the supplement chart is zero or its visibility is set to false,
     * the supplement chart is not drawn.
     *
     * @param vis
     */
    public void setSupplementVisible(boolean vis) {
        isSupplementVisible = vis;
    }

    /**
     * Sets the supplemental chart position.
     *
     * @param chartPosition
     */
    public void setSupplementalChartPosition(SupplementalPiePosition chartPosition) {
        this.supplementalChartPosition = chartPosition;
    }

    /**
     * Given pie series are updated. This does not change pie series strategies!
     *
     * @param seriesMain
     * @param seriesSupplement
     */
    public void updateSupplementSeries(PieSeries seriesMain, PieSeries seriesSupplement) {
        // The supplement's existing models are rewritten in place, so the series object itself
        // stays the same.
        updateSupplementModel((ChartDataModel) seriesMain.getDataModel(), seriesMain.getMetaDataModel(),
                (ChartDataModel) seriesSupplement.getDataModel(),
                seriesSupplement.getMetaDataModel());
    }

    /**
     * Pie series whose projector can be forced with {@link #setForcedProjector(lt.selmera.chart.engine.Projector)},
     * so that both pies are drawn in their own areas.
     */
    private class PieSeriesEx extends PieSeries {
        private static final long serialVersionUID = -2883059965005791894L;
        private Projector forcedProjector;

        public PieSeriesEx(DataModel model, MetaDataModel metaModel, PlaneMapper mapper) {
            super(model, metaModel, mapper);
        }

        @Override
        public Projector getProjector() {
            // With no forced projector, the series uses the normal projector from PieSeries.
            if (forcedProjector != null) {
                return forcedProjector;
            } else {
                return super.getProjector();
            }
        }

        public void setForcedProjector(Projector forcedProjector) {
            this.forcedProjector = forcedProjector;
        }
    }
}
