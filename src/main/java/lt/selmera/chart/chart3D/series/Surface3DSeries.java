package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.util.MinMaxValues;

/**
 * 
 * Class containing functionality for drawing 3D surface series. It has methods for drawing and supplying information about the series.
 * 
 */
public class Surface3DSeries extends AbstractChartSeries<SurfacePaintTags, Projector3D> {
	
	private static final long serialVersionUID = -5850294100929327144L;

	private MatrixDataModel data;
	private PlaneMapper mapper;

    private LegendEntry[] entries;
    private Color[] colors;
    private String labelFormatPattern;
    private ColorPalette palette = ColorPalette.DEFAULT_SURFACE_PALETTE;
    private boolean solid;
    private SurfaceShadingMode shadingMode = SurfaceShadingMode.DISCRETE;
    private boolean wireFrame;
    protected ArrayDataModel markerData;
    
    /**
     * Main constructor for Surface3DSeries. It creates an empty MetaDataModel and sets an default plane mapper.
     *
     * @param data MatrixDataModel with data
     * @param xMapper AxisMapper for mapping data on X axis
     * @param yMapper AxisMapper for mapping data on Y axis
     * @param zMapper AxisMapper for mapping data on Z axis
     */
    public Surface3DSeries(MatrixDataModel data, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
    	this(data, new MetaDataModel(), xMapper, yMapper, zMapper, new PlaneMapper3D());
    }
    
    /**
     * Constructor for Surface3DSeries. It creates an empty MetaDataModel.
     * 
     * @param data MatrixDataModel with data
     * @param xMapper AxisMapper for mapping data on X axis
     * @param yMapper AxisMapper for mapping data on Y axis
     * @param zMapper AxisMapper for mapping data on Z axis
     * @param mapper PlaneMapper for mapping data on plain
     */
    public Surface3DSeries(MatrixDataModel data, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper) {
    	this(data, new MetaDataModel(), xMapper, yMapper, zMapper, mapper);
    }

    /**
     * Constructor for Surface3DSeries. It creates an default plane mapper.
     * 
     * @param data MatrixDataModel with data
     * @param metaModel MetaDataModel with meta data (data about rows, columns...)
     * @param xMapper AxisMapper for mapping data on X axis
     * @param yMapper AxisMapper for mapping data on Y axis
     * @param zMapper AxisMapper for mapping data on Z axis
     */
    public Surface3DSeries(MatrixDataModel data, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
    	this(data, metaModel, xMapper, yMapper, zMapper, new PlaneMapper3D());
    }
    
    /**
     * Main constructor for Surface3DSeries.
     *
     * @param data MatrixDataModel with data
     * @param metaModel MetaDataModel with meta data (data about rows, columns...)
     * @param xMapper AxisMapper for mapping data on X axis
     * @param yMapper AxisMapper for mapping data on Y axis
     * @param zMapper AxisMapper for mapping data on Z axis
     * @param mapper PlaneMapper for mapping data on plain
     */
    public Surface3DSeries(MatrixDataModel data, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper) {
        // The default strategy is set before the model check, so a rejected model still fails only
        // after super(data) has run.
        super(data);
        style.setTag("surface3D");
        style.setObject("strategy", Surface3DStrategies.DEFAULT_SURFACE.getStrategy());
        // Only models whose address dimensions compare equal to ARRAY are rejected; any other
        // dimensionality is accepted.
        if (data.getAddressDimensions().compareTo(DataModelDimensions.ARRAY) == 0)
			throw new IllegalArgumentException("Your data model is not a matrix. This is used only for matrix data models.");
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.zMapper = zMapper;
        this.mapper = mapper;
        this.data = data;
        this.metaModel = metaModel;
        // Starts with 20 colours from the default surface palette.
        colors = palette.getPalette(20);
        labelFormatPattern = "##0.00";
    }
      
    /**
     * {@inheritDoc}
     */
    public LegendEntry[] createLegendEntries() {
    	// When the legend is hidden, null is returned and entries keeps its previous value, so
    	// getLegendEntries may still return older entries.
    	if (!showLegend)
    		return null;
    	entries = ((AbstractSurface3DStrategy) style.getObject("strategy")).createLegendEntries(this, labelFormatPattern);
    	return entries;
    }

    /**
     * Sets the format pattern for the labels in the legend.
     * 
     * @param patternString the format pattern for the legend labels
     * @return LegendEntry[]
     */
   public LegendEntry[] createLegendEntries(String patternString) {
    	// The pattern is kept for all later legend builds, not only this call.
    	labelFormatPattern = patternString;
    	return createLegendEntries();
    }

	/**
     * 
     * Draws the series according to user choices.
     */
    @Override
	public void draw(AbstractGraphics g) {
		// The style's "strategy" object must be an AbstractSurface3DStrategy; any other type fails
		// with ClassCastException. The surface is drawn first, then the solid part, then markers.
		// markerData stays null until setMarkers is called.
		Projector3D projector = getProjector();
        ((AbstractSurface3DStrategy) style.getObject("strategy")).draw(g, data,
				projector, 
				xMapper, 
				yMapper, 
				zMapper, 
				mapper, 
				getChart().container().getHotSpotMap(), 
				style, 
				this);
        ((AbstractSurface3DStrategy) style.getObject("strategy")).drawSolid(g,
				projector,
				getChart().container().getHotSpotMap(), 
				style, this);
        ((AbstractSurface3DStrategy) style.getObject("strategy")).drawMarkers(g, projector, markerData, style, this);
    }
    
    /**
     * Returns color palette for this series. Color palettes can be derived
     * from the ColorPalette enum.
     *
     * @return a {@link Color} array
     */
    public Color[] getColorPalette() {
    	// Returns the series' own array, so changing its elements changes the colours the series
    	// uses.
    	return colors;
    }
    
    /** {@inheritDoc} */
    public LegendEntry[] getLegendEntries() {
    	return entries;
    }
        
    /** {@inheritDoc} */
    public Object getMaxValue(DataColumnType type) {	
		// Returns null when the strategy holds no min/max entry for this column type.
		MinMaxValues mm = (MinMaxValues) ((AbstractSurface3DStrategy) style.getObject("strategy")).getMinMaxValues().get(type);
		if (mm != null) {
			return mm.getMax();
		} else {
			return null;
		}
    }
    
    /** {@inheritDoc} */
    public Object getMinValue(DataColumnType type) {
		MinMaxValues mm = (MinMaxValues) ((AbstractSurface3DStrategy) style.getObject("strategy")).getMinMaxValues().get(type);
		if (mm != null) {
			return mm.getMin();
		} else {
			return null;
		}
    }
    
    /**
     * Returns a copy of color palette for this series. Color palettes can be derived
     * from the ColorPalette enum.
     *
     * @return a {@link Color} array
     */
    public Color[] getPaletteCopy() {
    	// clone copies only the array; the Color objects are shared with the series.
    	return colors.clone();
    }

    public SurfaceShadingMode getShadingMode() {
		return shadingMode;
	}

	/**
     * <p>Getter for the field <code>strategy</code>.</p>
     *
     * @return a {@link AbstractSurface3DStrategy} object
     */
    public AbstractSurface3DStrategy getStrategy() {
       return (AbstractSurface3DStrategy) style.getObject("strategy");
    }

    public boolean isSolid() {
    	return solid;
    }
    
    /**
     * <p>isWireFrame.</p>
     *
     * @return a boolean
     */
    public boolean isWireFrame() {
        return wireFrame;
    }
    
    /**
     * Sets a new color palette for this series.
     *
     * @param palette a {@link ColorPalette} object
     * @param size a int
     */
    public void setColorPalette(ColorPalette palette, int size) {
    	this.palette = palette;
        colors = palette.getPalette(size);
    }
    
	/**
	 * Sets a new color palette for this chart series.
	 * 
	 * @param palette array of Color
	 */
	public void setColorPalette(Color[] palette) {
    	// palette is not updated here, so a later setColorPallete(size) rebuilds colours from the
    	// previous enum palette and drops this array.
    	this.colors = palette;
    }
    
    public void setColorPallete(int size) {
    	setColorPalette(this.palette, size);
    }
    
	/**
	 * Sets or changes markers for this chart series.
	 * 
	 * @param marker Marker
	 * 
	 */
	public void setMarkers(Marker marker, ArrayDataModel data) {
		// The marker goes into the style under "marker", and its data replaces any earlier marker
		// data.
		markerData = data;
		style.setObject("marker", marker);
	}

    public void setShadingMode(SurfaceShadingMode shadingMode) {
		this.shadingMode = shadingMode;
	}
    
    public void setSolid(boolean solid) {
    	this.solid = solid;
    }

    /**
     * <p>Setter for the field <code>strategy</code>.</p>
     *
     * @param strategy a {@link Surface3DStrategies} object
     */
    public void setStrategy(Surface3DStrategies strategy) {
        style.setObject("strategy", strategy.getStrategy());
    }

    public void setWireFrame(boolean wireFrame) {
		this.wireFrame = wireFrame;
	}

}
