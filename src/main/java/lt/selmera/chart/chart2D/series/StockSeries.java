package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendStockSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

/**
 * Represents the basic <a href="http://en.wikipedia.org/wiki/Open-high-low-close_chart">Open-High-Low-Close Chart</a> or
 * <a href="http://en.wikipedia.org/wiki/Candlestick_chart">Candlestick Chart</a> type traded series.
 * The plot uses a single independent axis and a single dependent axis.
 */
public class StockSeries extends MarkerDecorableSeries<StockSeriesPaintTags, Projector2D> {
	private static final long serialVersionUID = -6581195131590448735L;

	private String seriesRiseName = "", seriesDownName = "";
	protected PlaneMapper mapper = null;

	/**
	 * Creates a new stock series with a new instance of a Cartesian 2D plane mapper.
	 *
	 * @param dataModel
	 * @param mapperX
	 * @param mapperY
	 */
	public StockSeries(ArrayDataModel dataModel, AxisMapper mapperX, AxisMapper mapperY) {
		this(dataModel, null, new PlaneMapper2D(), mapperX, mapperY);
	}

	/**
	 * Creates a new stock series with the given plane mapper.
	 *
	 * @param dataModel
	 * @param mapper
	 * @param mapperX
	 * @param mapperY
	 */
	public StockSeries(ArrayDataModel dataModel, PlaneMapper mapper, AxisMapper mapperX, AxisMapper mapperY) {
		this(dataModel, null, mapper, mapperX, mapperY);
	}

	/**
	 * Creates a new stock series with a new instance of a Cartesian 2D plane mapper.
	 *
	 * @param dataModel
	 * @param metaDataModel
	 * @param mapperX
	 * @param mapperY
	 */
	public StockSeries(ArrayDataModel dataModel, MetaDataModel metaDataModel, AxisMapper mapperX, AxisMapper mapperY) {
		this(dataModel, metaDataModel, new PlaneMapper2D(), mapperX, mapperY);
	}

	/**
	 * Creates a new stock series with the given plane mapper.
	 *
	 * @param dataModel
	 * @param metaDataModel
	 * @param mapper
	 * @param mapperX
	 * @param mapperY
	 */
	public StockSeries(DataModel dataModel, MetaDataModel metaDataModel, PlaneMapper mapper, AxisMapper mapperX,
			AxisMapper mapperY) {
		super(dataModel, metaDataModel, mapperX, mapperY);
		style.setTag("stock");

		// The default drawing strategy is stored in the style under "strategy". draw, getStrategy,
		// getMaxValue and getMinValue all read it back from there, so replacing it there changes
		// both the rendering and the reported extent.
		style.setObject("strategy", StockStrategies.QUOTE_HL_STRATEGY.getStrategy());

		this.mapper = mapper;

		// The label foreground is cleared. The series foreground falls back to the series color
		// only when the style has not already set one.
		style.setForeground("label", null);
		if (style.getForeground() == null) {
			style.setForeground(getSeriesColor());
		}
		initLegendSymbol();
	}

	@Override
	public LegendEntry[] createLegendEntries() {
		if (!showLegend) {
			return null;
		}

		// With both names empty there is one combined entry. Once either name is set there are
		// always two entries, rise and down, even if one name is still empty.
		if (seriesRiseName.length() == 0 && seriesDownName.length() == 0) {
			LegendEntry legendEntry = createLegendEntry();
			if (legendEntry == null) {
				return null;
			} else {
				return new LegendEntry[] { legendEntry };
			}
		} else {
			LegendEntry[] legendEntries = new LegendEntry[2];
			// These steps reassign the shared symbol field, so after this call it holds the down
			// symbol (index 2), not the combined one from initLegendSymbol.
			symbol = new LegendStockSymbol(style, 1);
			legendEntries[0] = new LegendEntry(seriesRiseName, symbol);

			symbol = new LegendStockSymbol(style, 2);
			legendEntries[1] = new LegendEntry(seriesDownName, symbol);
			return legendEntries;
		}
	}

	/**
	 * @{@inheritDoc}
	 */
	public void draw(AbstractGraphics gg) {

		super.draw(gg);

		AbstractQuoteStrategy<Projector2D> strategy = (AbstractQuoteStrategy<Projector2D>) style
				.getObject("strategy");

		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();

		// super.draw runs first; the chosen strategy then draws the quotes on top, using this
		// series' plane mapper and baseValue.
		strategy.draw(gg, (Projector2D) getProjector(), mapper, hotSpotMap, style, baseValue, this);
	}

	/**
	 * @{@inheritDoc}
	 */
	public ArrayList<ArrayList<MarkerConstraints>> getMarkerConstraints() {
		// No marker constraints are ever reported; a new empty list is returned on each call.
		return new ArrayList<ArrayList<MarkerConstraints>>();
	}

	/**
	 * @{@inheritDoc}
	 */
	public Object getMaxValue(DataColumnType type) {
		// The extent comes from the strategy's min/max map. A column type with no entry gives
		// null.
		MinMaxValues values = (MinMaxValues) getStrategy().getMinMaxValues().get(type);
		if (values != null) {
			return values.getMax();
		}
		return null;
	}

	/**
	 * @{@inheritDoc}
	 */
	public Object getMinValue(DataColumnType type) {
		MinMaxValues values = (MinMaxValues) getStrategy().getMinMaxValues().get(type);
		if (values != null) {
			return values.getMin();
		}
		return null;
	}

	/**
	 * @{@inheritDoc}
	 */
	public boolean getShowNullValues() {
		// this is always false
		return false;
	}

	/**
	 * Returns the strategy currently used to draw the series.
	 *
	 * @return
	 * @see AbstractQuoteStrategy
	 */
	@SuppressWarnings("unchecked")
	public AbstractQuoteStrategy<Projector2D> getStrategy() {
		return (AbstractQuoteStrategy<Projector2D>) style.getObject("strategy");
	}

	/**
	 * Index 0 is the combined symbol for the single-entry legend. Indices 1 and 2 are the rise and
	 * down symbols used in createLegendEntries.
	 */
	protected void initLegendSymbol() {
		symbol = new LegendStockSymbol(style, 0);
	}

	/**
	 * Sets the series names that will be shown for legend entries for the <i>RISE</i> and <i>DOWN</i> type series.
	 * Default values are empty strings. A <i>null</i> name is stored as an empty string.
	 *
	 * @param seriesRiseName
	 * @param seriesDownName
	 */
	public void setNames(String seriesRiseName, String seriesDownName) {
		// Null is stored as "" so createLegendEntries can call length() without a null check.
		if (seriesRiseName == null) {
			this.seriesRiseName = "";
		} else {
			this.seriesRiseName = seriesRiseName;
		}
		if (seriesDownName == null) {
			this.seriesDownName = "";
		} else {
			this.seriesDownName = seriesDownName;
		}
	}

	/**
	 * Sets The strategy that this series will use for drawing data point markers.
	 * One of the constants defined in {@link StockStrategies}.
	 *
	 * @param strategy
	 */
	public void setStrategy(StockStrategies strategy) {
		style.setObject("strategy", strategy.getStrategy());
	}
}
