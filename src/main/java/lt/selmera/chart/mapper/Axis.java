/*
 * Base chart object for an axis, holding its mapper, a text style and titles keyed by integer
 * index. While active, it listens to the mapper and invalidates the owning chart whenever the
 * mapping changes. Deactivation removes that listener. Font lookup falls back to the axis-wide
 * font while a layer's font is still the stylesheet default. Index 0 is the main title; it is
 * created on demand and copies the axis style.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.axis.AxisTitle;
import lt.selmera.chart.chart2D.axis.TitleSettings;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

public abstract class Axis extends AbstractChartObject<AxisPaintTags> {
	private static final long serialVersionUID = 7506483779091261018L;
	private String lastTagString;
	private AxisTextPaintTags lastTagForString;
    private HashMap<Integer, AxisTitle> titles;
    protected TextStyle<AxisTextPaintTags> textStyle;
	
    /**
     * An inner class so it can reach getChart. With no chart attached, the change is ignored.
     */
    class AxisMapperListenerImpl implements AxisMapperListener, Serializable {
		private static final long serialVersionUID = 1020200056305210859L;

		public void mappingChanged(AxisMapper mapper) {
            if(getChart() != null){
    			getChart().invalidate();
            }
		}
	}
    
    /**
     * A single instance, so deactivate removes the same object that activate added.
     */
    private final AxisMapperListener mapperListener  = this.new AxisMapperListenerImpl();
	protected final AxisMapper mapper;

	/**
	 * Konstruktorius.
	 */
	public Axis(AxisMapper mapper) {
		super();
		this.style.setTag("axis");
		this.titles = new HashMap<Integer, AxisTitle>();
		// Read after the style tag is set to "axis".
		textStyle = style.getTextStyle();
		this.mapper = mapper;
	}
	
    /**
     * Caches the last tag and its "axis.<tag>" string. The check is by identity, so repeated calls
     * with the same tag object skip building the string.
     */
    private String getTagString(AxisTextPaintTags tag){
    	if(tag == lastTagForString){
    		return lastTagString;
    	}else{
    		lastTagForString = tag;
    		lastTagString = "axis" + "." + tag.getTag();
    		return lastTagString;
    	}
    }

    @Override
	protected void activate() {
		super.activate();
		// Listening starts only after the superclass has activated. deactivate undoes the two
		// steps in reverse order.
		mapper.addListener(mapperListener);
	}
    
    @Override
	protected void deactivate() {
		mapper.removeListener(mapperListener);
		super.deactivate();
	}

	/**
	 * Jei sriftas nepakeistas nuo stiliu lapo numatytojo, o bendras asies
	 * sriftas pakeistas, grazinamas bendras asies sriftas.
	 */
	public Font getFont(AxisTextPaintTags layerId) {
        Font font = getTextStyle().getFont(layerId);
        Font defaultStyleSheetFont = Stylesheet.defaultStylesheet.getFont(getTagString(layerId));
        Font defaultStyleSheetCommonFont = Stylesheet.defaultStylesheet.getFont("");
        Font result = getTextStyle().getFont();
        // Both checks compare by identity. If the layer font is the same object as the stylesheet
        // default for "axis.<tag>", and the axis-wide font is not the stylesheet's common font,
        // the axis-wide font is returned. Otherwise the layer font is returned.
        if((font ==  defaultStyleSheetFont) && (defaultStyleSheetCommonFont != result)){
        	 return result;
        }else{
        	 result = font;
        } 
        
        return result;
    }

	/**
	 * Grazina asies modeli.
	 */
	public AxisMapper getMapper() {
		return mapper;
	}

    @Override
    public int getSortPosition(){
        // Every axis reports the same sort position, 5.
        return 5;
    }

	@Override
	public AbstractStyle getStyle(StyleType styleType) {
            if(styleType == StyleType.TEXT){
                return textStyle;
            }else{
                return super.getStyle(styleType);
            }
	}

	public TextStyle<AxisTextPaintTags> getTextStyle() {
            return textStyle;
	}

	public String getTitle() {
		// Returns null when no title is stored at index 0.
		return this.titles.containsKey(0) ? this.titles.get(0).getTitle() : null;
	}

	public TitleSettings getTitleSettings() {
		if (!this.titles.containsKey(0)) {
			// Adds an empty main title as a side effect, so the settings always exist.
			setTitle("");
		}
		return this.titles.get(0).getTitleSettings();
	}

    public List<AxisTitle> getTitles() {
        // Returns a copy, so callers cannot change the map. The order follows HashMap iteration,
        // not the index.
        return new ArrayList<AxisTitle>(titles.values());
    }

    public void setTitle(int arrayIndex, AxisTitle axisTitle) {
        titles.put(arrayIndex, axisTitle);
    }

    public void setTitle(String title) {
    	if (!this.titles.containsKey(0)) {
            AxisTitle axisTitle = new AxisTitle(title);
            // The style is copied only when the title is created. Later text changes leave the
            // title's style alone.
            axisTitle.style.copyStyle(this.style);

            this.setTitle(0, axisTitle);
    	} else {
            this.titles.get(0).setTitle(title);
        }
    }
}
