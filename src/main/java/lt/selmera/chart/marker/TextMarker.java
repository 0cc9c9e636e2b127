package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * 
 * Text marker displays text at a specified X and Y position.
 *
 */
public class TextMarker extends AbstractChartObject<MarkerTextPaintTags> {

	
	private static final long serialVersionUID = 328940003662622918L;
	
	/**
	 * Text horizontal alignment, determines the location of text marker origin, relative to its axis mapper. 
	 * The alignment is centre by default. The alignment consts can be found in <pre>
	 * Alignment.LEFT, Alignment.CENTER, Alignment.RIGHT 
	 * Default value is Alignment.CENTER
	 */
	protected Alignment xAlignment = Alignment.CENTER;
	
	
	/**
	 * Text vertical alignment , determines the location of text marker origin, relative to its axis mapper. 
	 * The alignment is centre by default. The alignment consts can be found in <pre>
	 * Alignment.TOP, Alignment.CENTER, Alignment.BOTTOM 
	 * Default value is Alignment.CENTER 
	 */
	protected Alignment yAlignment = Alignment.CENTER;
	
	
	/**
	 * Texts marker style. This reference is used to simplify direct style access.
	 */
	protected TextStyle<MarkerTextPaintTags> textStyle = style.getTextStyle();
	
	/**
	 * This axis mapper is used in order to get a {@link Point2D} to draw text marker to. 
	 * 
	 */
	protected final AxisMapper xMapper;
	
	/**
	 * This axis mapper is used in order to get a {@link Point2D} to draw text marker to. 
	 * 
	 */
	protected final AxisMapper yMapper;
	
	/**
	 * Text painter which does the job. 
	 */
	protected AbstractTextPainter textPainter;
	
	/**
	 * X postion of the text maker.
	 */
	protected Object xPos;
	
	
	/**
	 * Y position of the text marker
	 */
	protected Object yPos;
	
	protected final PlaneMapper mapper;
	
	
	/**
	 * Constructs text marker bound to the given axes.
	 * 
	 * @param text
	 *            Text to be displayed.
	 * @param xAxis
	 *            X axis to be mapped to.
	 * @param yAxis
	 *            Y axis to be mapped to.
	 */
	public TextMarker(String text, Axis xAxis, Axis yAxis) {
		// A null axis gives a null mapper. The matching position must then stay null, because draw
		// maps a position only through its mapper.
		this(text, new PlaneMapper2D(), xAxis == null? null : xAxis.getMapper(),  yAxis == null? null : yAxis.getMapper());
	}
	
	/**
	 * Constructs text marker which supports 3D.
	 * 
	 * @param text 	Text to be displayed.
	 * @param mapper	PlaneMapper for marker which supports 3D markers
	 * @param xMapper	AxisMapper corresponding to X axis
	 * @param yMapper 	AxisMapper corresponding to Y axis 
	 */
	public TextMarker(String text, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		// The tag is set before any mapper is stored, so it applies from construction on.
		style.setTag("textMarker");
		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		
		textPainter = new TextPainter(text);
	}
	
	
	@Override
	public void draw(AbstractGraphics g) {
		// In draft mode nothing is painted, and the marker is not entered into the chart objects
		// map either.
		if (getChart().isDraftMode()) {
			return;
		}
		ChartObjectsMap cobj = getChart().container().getChartObjectsMap();
		
				Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
				Graphics2DFallback.strategy.setComposite(g, paintStyle.getComposite());
				
				//setting text style font
				g.setFont(textStyle.getFont());
			
				// A null position stays at 0 in mapped space and never goes through the axis
				// mapper.
				double xPosition = 0d;
				if (xPos != null) {
					xPosition = xMapper.map(xPos);
				}
				double yPosition = 0d;
				if (yPos != null) {
					yPosition = yMapper.map(yPos);
				}

				Projector p = getProjector();
			    
				// The caller's clip is kept so it can be restored after drawing inside the
				// projection area.
				Rectangle2D clip = g.getClipBounds();
				
				//set clipping according to projector. Use temporary
				//rect instances if clipping should change
				if (tempRect == null) {
					tempRect = new Rectangle2D();
				}
				tempRect.setFrame(p.getProjectionAreaReference());
				g.setClip(tempRect);
				
				//project marker coordinates, not considering 3D at the moment.
				if (tempPoint == null) {
					tempPoint = new Point2D();
				}
				// tempPoint is both input and output: it is first mapped from axis space, then
				// projected in place.
				mapper.map(xPosition, yPosition, tempPoint);
				p.project(tempPoint, tempPoint);
				
				
				double x = tempPoint.x;
				double y = tempPoint.y;
				
				//Get the minimum size for a text painter, use it to deternime actual
				//drawing location.
				Dimension minimumSize = textPainter.getMinimumSize(g);
				double w = minimumSize.getWidth();
				double h = minimumSize.getHeight();
				
				//Config X value, if needed
				if (xAlignment == Alignment.LEFT) {
					x = x - w;
					textPainter.setHorizontalAlignment(Alignment.RIGHT);
				}
				else if(xAlignment == Alignment.CENTER) {
					x = x - w/2d;
					textPainter.setHorizontalAlignment(Alignment.CENTER);
				}
				else {
					textPainter.setHorizontalAlignment(Alignment.LEFT);
				}
				
				//Config Y value, if needed
				if (yAlignment == Alignment.TOP) {
					y = y - h;
					textPainter.setVerticalAlignment(Alignment.BOTTOM);
				}
				else if(yAlignment == Alignment.CENTER) {
					y = y - h/2d;
					textPainter.setVerticalAlignment(Alignment.CENTER);
				}
				else {
					textPainter.setVerticalAlignment(Alignment.TOP);
				}

				
				//Instatniate new rectangle
				if (mapRect == null) {
					mapRect = new Rectangle2D(x, y, w, h);
				}
				mapRect.setFrame(x, y, w, h);
				
				//Fill a backgound, if needed.
				if (paintStyle.getBackground() != null) {
					g.setColor(paintStyle.getBackground());
					g.fill(mapRect);
				}
				
				g.setColor(textStyle.getColor());
				textPainter.paint(g, mapRect);
				
				//Map object as default, as there is only single one tag
				cobj.mapChartObject(this, MarkerTextPaintTags.DEFAULT, mapRect);
				
				//restore graphics clipping
				g.setClip(clip);
		
	}
	
	/**
	 * These are used only by draw and are created lazily there.
	 */
	private Point2D tempPoint;
	private Rectangle2D tempRect;
	private Rectangle2D mapRect;
	
	/**
	 * @return the current horizontal alignment.
	 */
	public Alignment getHAlignment() {
		return xAlignment;
	}
	
	/**
	 * @return current vertical alignment.
	 */
	public Alignment getVAlignment() {
		return yAlignment;
	}

	/**
	 * Sets and applies new alignment for this text marker.
	 * @param x Horizontal alignment. Use <pre>
	 * Alignment.LEFT, Alignment.CENTER, Alignment.RIGHT
	 * @param y Vertical alignment. Use <pre>Alignment.TOP, Alignment.CENTER, Alignment.BOTTOM</pre> 
	 */
	public void setAlignment(Alignment x, Alignment y) {
		// The new alignment takes effect on the next draw. Values other than LEFT/CENTER and
		// TOP/CENTER take the same path as RIGHT and BOTTOM.
		xAlignment = x;
		yAlignment = y;
	}	

	
	/**
	 * Sets new text for the marker.
	 * @param text
	 */
	public void setText(String text) {
		// The painter is replaced. Alignment is set again on every draw, so the new painter gets
		// it then.
		this.textPainter = new TextPainter(text);
	}
	
	/**
	 * Marker projector.
	 * @return the effective projector.
	 */
	public Projector getProjector() {
		// This works on a clone, so setting the projection area changes only this marker's
		// projector.
		Projector p = (Projector) getChart().projector().clone(); 
		if (yMapper != null) {
			Rectangle2D r = p.getProjectionAreaReference();
			// The axis projection range is a fraction of the area measured from the bottom. With
			// area y=0, height=200 and range 0.5..1.0, the result is y=0, height=100. With range
			// 0..0.5, it is y=100, height=100.
			r.y = r.y + r.height - r.height * yMapper.getProjectionRange().getMaximum().doubleValue();
			r.height = r.height * (yMapper.getProjectionRange().getMaximum().doubleValue() 
					- yMapper.getProjectionRange().getMinimum().doubleValue());
			p.setProjectionArea(r);
		}
		return p;
	}	
	
	/**
	 * Default sort position of the text marker.
	 */
	@Override
	public int getSortPosition() {
		return 4;
	}
	

	@Override
	public AbstractStyle getStyle(StyleType key) {
		// TEXT resolves to this marker's own text style; every other key goes to the superclass.
		if (key == StyleType.TEXT) {
			return textStyle;
		}
		return super.getStyle(key);
	}

	
	public TextStyle<MarkerTextPaintTags> getTextStyle() {
		return textStyle;
	}
	
	
	/**
	 * Sets new texts pos.
	 * @param x horisontal pos
	 * @param y vertical pos
	 */
	public void setPosition(Object x, Object y) {
		// Positions are axis values handed to the mappers in draw. Null means coordinate 0.
		xPos = x;
		yPos = y;
	}
}
