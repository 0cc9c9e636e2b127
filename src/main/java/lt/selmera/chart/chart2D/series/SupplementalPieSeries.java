package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * There are many circumstances wherein some segments in a pie are too small to be visible (to identify).
 * A <code>SupplementalPieSeries</code> allows one to define a criteria which will be used separate
 * small chart segments (elements) to create a supplement pie chart.
 * <p/>
 * Using {@link #setSupplementValueRatio(double)}, defines what part (of whole main series values) should be in the
 * supplement.
 *
 * See {@link SupplementalPieStrategy} for more details on how this is accomplished.
 */
public class SupplementalPieSeries extends AbstractChartSeries<SeriesPaintTags, Projector> {

    private static final long serialVersionUID = 6774899798667520866L;
    private SupplementalPieStrategy<Projector2D> strategy = null;
    private PlaneMapper mapper;
    private PieSeries seriesMain, seriesSupplement;

    /**
     * @param dataModel
     * @see #SupplementalPieSeries(lt.selmera.chart.models.DataModel,lt.selmera.chart.models.MetaDataModel, lt.selmera.chart.mapper.PlaneMapper)
     */
    public SupplementalPieSeries(DataModel dataModel) {
        this(dataModel, null, new PlaneMapper2D());
    }

    /**
     * @param dataModel
     * @param planeMapper
     */
    public SupplementalPieSeries(DataModel dataModel, PlaneMapper planeMapper) {
        this(dataModel, null, planeMapper);
    }

    /**
     * @param dataModel
     * @param metaDataModel
     * @see #SupplementalPieSeries(lt.selmera.chart.models.DataModel,lt.selmera.chart.models.MetaDataModel, lt.selmera.chart.mapper.PlaneMapper)
     */
    public SupplementalPieSeries(DataModel dataModel, MetaDataModel metaDataModel) {
        this(dataModel, metaDataModel, new PlaneMapper2D());
    }

    /**
     * Creates a new supplemental pie series.
     * The main and the supplement pie series are created by the strategy.
     *
     * @param dataModel
     * @param metaDataModel
     * @param planeMapper   plane mapper used for drawing and by the main and supplement pie series
     */
    public SupplementalPieSeries(DataModel dataModel, MetaDataModel metaDataModel, PlaneMapper planeMapper) {
        super(dataModel, metaDataModel);
        style.setTag("supplementalPie");

        // Order matters here. The strategy must exist before the main series is built, and the
        // supplement is derived from the main series' models, so it comes last.
        style.setObject("strategy", new SupplementalPieStrategy());
        // draw, the getters and the setters use this cached instance, while getStrategy reads the
        // style each time.
        strategy = (SupplementalPieStrategy<Projector2D>) style.getObject("strategy");
        mapper = planeMapper;
        seriesMain = strategy.createMainSeries(dataModel, metaDataModel, planeMapper);
        seriesSupplement = strategy.createSupplementSeries(seriesMain, planeMapper);
    }

    @Override
    public LegendEntry[] createLegendEntries() {
        // Legend entries come only from the main series; the supplement adds none of its own.
        return seriesMain.createLegendEntries();
    }

    public void draw(AbstractGraphics gg) {
        HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
        // All drawing is delegated to the strategy. The projector passed in is the squared one
        // from getProjector, which the strategy then splits between the two pies.
        strategy.draw(gg, (Projector2D) getProjector(), mapper, hotSpotMap, style, seriesMain, seriesSupplement);
    }

    /**
     * Returns the main (largest) pie series.
     *
     * @return
     */
    public PieSeries getMainSeries() {
        return seriesMain;
    }

    /**
     * @{@inheritDoc}
     */
    public Object getMaxValue(DataColumnType type) {
        // The value range is taken from the main series only.
        return seriesMain.getMaxValue(type);
    }

    /**
     * @{@inheritDoc}
     */
    public Object getMinValue(DataColumnType type) {
        return seriesMain.getMinValue(type);
    }

    /**
     * Returns projector to be used on a plane.
     * The projector area the square (maximum) plot area inscribed into smaller (minimum) lateral size of the plane projector area.
     *
     * @return
     */
    @Override
    public Projector getProjector() {
        // The chart projector is cloned so that squaring the area does not change the chart's own
        // projector.
        Projector2D proj2D = (Projector2D) getChart().projector().clone();
        Rectangle2D projArea = proj2D.getProjectionAreaReference();
        // The area is centred on its shorter side. Example: x=0, width 400, height 300 gives x=50,
        // width 300.
        if (projArea.height < projArea.width) {
            projArea.x += (projArea.width - projArea.height) / 2;
            projArea.width = projArea.height;
        } else {
            projArea.y += (projArea.height - projArea.width) / 2;
            projArea.height = projArea.width;
        }
        proj2D.setProjectionArea(projArea);
        return proj2D;
    }

    /**
     * Returns current supplement pie strategy.
     *
     * @return Supplement Pie strategy.
     * @see lt.selmera.chart.chart2D.series.SupplementalPieStrategy
     */
    @SuppressWarnings("unchecked")
    public SupplementalPieStrategy<Projector> getStrategy() {
        return (SupplementalPieStrategy<Projector>) style.getObject("strategy");
    }

    /**
     * Returns the ratio between supplement pie plot area and the whole plane area size.
     *
     * @return the supplement Projection Area Ratio
     */
    public double getSupplementProjectionAreaRatio() {
        return strategy.getSupplementProjectionAreaRatio();
    }

    /**
     * Returns the part of the total main pie value that is moved to the supplement pie.
     *
     * @return
     */
    public double getSupplementValueRatio() {
        return strategy.getSupplementValueRatio();
    }

    /**
     * Represents the position of a supplement pie chart.
     *
     * @return
     */
    public SupplementalPieStrategy.SupplementalPiePosition getSupplementalChartPosition() {
        return strategy.getSupplementalChartPosition();
    }

    /**
     * Returns the supplemental (smallest) pie series.
     *
     * @return
     */
    public PieSeries getSupplementalSeries() {
        return seriesSupplement;
    }

    /**
     * Fires if the data model is modified, supplement pie series are automatically updated.
     *
     * @{@inheritDoc}
     */
    protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
        // The supplement model is rebuilt from the main model before the base handling of the
        // event runs.
        strategy.updateSupplementSeries(seriesMain, seriesSupplement);
        super.handleDataModelChangeEvent(event);
    }

    public boolean isSupplementVisible() {
        return this.strategy.isSupplementVisible();
    }

    @Override
    public void setChart(Chart newChart) {
        // Both child series need the chart as well. The supplement is checked for null before use.
        this.seriesMain.setChart(newChart);
        if (seriesSupplement != null) {
            this.seriesSupplement.setChart(newChart);
        }
        super.setChart(newChart);
    }

    /**
     * Sets the ratio between supplement pie plot area and whole plane area.
     * Valid values are from 0 to 0.5 default is 0.3
     *
     * @param value
     */
    public void setSupplementProjectionAreaRatio(double value) {
        // The strategy clamps the value to 0..0.5.
        strategy.setSupplementProjectionAreaRatio(value);
        this.repaint();
    }

    /**
     * Defines what ratio (from total pie) pie elements should be considered supplemental.
     * Valid values are from 0 to 1; other values are ignored.
     *
     * @param value
     */
    public void setSupplementValueRatio(double value) {
        strategy.setSupplementValueRatio(value);
        // A new supplement series with fresh models replaces the current one, so any reference
        // returned earlier by getSupplementalSeries is not updated.
        seriesSupplement = strategy.createSupplementSeries(seriesMain, mapper);
        if (getChart() != null) {
            seriesSupplement.setChart(getChart());
        }
        this.repaint();
    }

    /**
     * Sets the supplement pie series visibility.
     *
     * @param vis
     */
    public void setSupplementVisible(boolean vis) {
        strategy.setSupplementVisible(vis);
        this.repaint();
    }

    /**
     * Sets the supplemental chart position.
     * By default, it is {@link lt.selmera.chart.chart2D.series.SupplementalPieStrategy.SupplementalPiePosition#CHART_ON_RIGHT}
     *
     * @param chartPosition
     */
    public void setSupplementalChartPosition(SupplementalPieStrategy.SupplementalPiePosition chartPosition) {
        strategy.setSupplementalChartPosition(chartPosition);
        this.repaint();
    }

}
