/*
 * Turns a matrix data model into a filled contour plot. preprocesing places each cell on a unit
 * grid (row to x, column to y), maps its value through the z axis mapper, fills missing cells from
 * their neighbours and builds a Delaunay triangulation of the grid points. draw then walks every
 * triangle, cuts it into bands between contour levels, fills each band with a palette colour or a
 * per-band style, and collects the level crossings as segments that are stroked after all fills.
 * preprocesing must run before draw or createLegendEntries, since both read the triangles, points
 * or z mapper it sets. circumcircle hands its centre and radius to triangulate through fields, and
 * draw reuses scratch buffers, so one instance is not suited to concurrent calls.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;

public class ContourStrategy<ChartProjector extends Projector> implements Serializable  {

	private static final long serialVersionUID = -4752255351669307909L;
	
	/*
	 * Tolerance used when comparing coordinates
	 */
	private static final double epsilon    = 0.0001;
	
	/*
	 * Rendering hints with anti-aliasing disabled
	 */
	private static RenderingHints sansAntiAliasing = new RenderingHints(
		RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	
	/*
	 * Rendering hints with anti-aliasing enabled
	 */
	private static RenderingHints avecAntiAliasing = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
	
	/**
	 * Unique grid points in row-major order, so their x values never decrease; triangulate appends
	 * three supertriangle vertices here for its run and removes them at the end.
	 */
	protected ArrayList<Point3D> dataPoints = new ArrayList<lt.selmera.math.geom.Point3D>();
	/**
	 * Delaunay triangles as index triples into dataPoints, rebuilt by triangulate and read by
	 * draw.
	 */
	protected ArrayList<Triangle> triangles = new ArrayList<Triangle>();
	/**
	 * Only the KEY entry is ever filled, by initMinMaxValues.
	 */
	protected Map<DataColumnType,MinMaxValues> minMaxValues = new EnumMap<DataColumnType,MinMaxValues>(DataColumnType.class);

	protected AxisMapper xMapper;
	protected AxisMapper yMapper;
	protected AxisMapper zMapper;
	protected MetaDataModel metaModel;
	/**
	 * Range of the raw, unmapped KEY values; if every value is null they stay at the sentinels,
	 * min at Double.MAX_VALUE and max at -Double.MAX_VALUE.
	 */
	private double min=0;
	private double max=0;
	
	/**
	 * Set to Locale.US by the numberFormat initializer below and replaced by setLocale.
	 */
	private Locale locale;
	/*
	 *  The default format uses the US locale
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance(locale = Locale.US);
	/**
	 * The same object as numberFormat, seen as a DecimalFormat so patterns can be applied; a
	 * pattern set by the createLegendEntries overloads stays for every later legend.
	 */
	private DecimalFormat decimalFormatter = (DecimalFormat) numberFormat;


	/**
	 * Circumcentre and radius written by circumcircle and read by triangulate right after each
	 * call.
	 */
	private double xc;
	private double yc;
	private double r;
	/**
	 * Visible axis range copied from the mappers at the start of each draw; normalized coordinates
	 * are scaled against it.
	 */
	private double rxmax=1.0;
	private double rymax=1.0;
	private double rxmin=0.0;
	private double rymin=0.0;
	/**
	 * Scratch line reused for every projected contour segment in draw.
	 */
	private lt.selmera.math.geom.Line2D tmpLine = new lt.selmera.math.geom.Line2D();
	/**
	 * Contour segments gathered during draw in normalized grid coordinates, each tagged with its
	 * level index.
	 */
	private ArrayList<Line2D> tmpLines = new ArrayList<Line2D>(100);
	/**
	 * Model given to preprocesing and read again by initMinMaxValues and prepareData.
	 */
	private MatrixDataModel model;
	/**
	 * Scratch for a triangle's three vertices, reordered in place by z during draw.
	 */
	private Point3D[] tmpTrPoints = new Point3D[3];
	private Polygon2D tmpPolygon = new Polygon2D();
	private Point2D tmpPoint2D = new Point2D();
	/**
	 * Grid of rows by columns points, allocated by preprocesing and released by dispose.
	 */
	protected Point3D points[][];
	protected int columns;
	protected int rows;

	
	/**
	 * Strokes one contour segment. A STYLE metadata entry at the segment's level index wins;
	 * without one the series paint style is used, but only if the series has a foreground,
	 * otherwise nothing is drawn. Anti-aliasing is switched on for the stroke and the earlier
	 * hints are put back afterwards, so the shared style is left as it was found.
	 */
	private static void drawOutline(AbstractGraphics g, 
			ContourSeries series, 
			Line2D line, 
			lt.selmera.math.geom.Line2D contour, 
			Color lineColor) {
		
		Styles contourStyle = null;
		
		contourStyle = (Styles) SeriesHelper.getMetaData(
						series.getMetaDataModel(), 
						series.getDataModel(), 
						DataColumnType.STYLE, 
						line.contourIx);
		
		PaintStyle paintStyle = null;
		
		if (contourStyle == null){		
			if (series.style.getForeground() == null){
				return ;
			}else{
				paintStyle = series.getPaintStyle();
			}		
		}else{
			paintStyle = contourStyle.getPaintStyle();
			// Copies the series focus state for this level onto the per-level style.
			StyleUtils.setFocused(line.contourIx,contourStyle.getStyle(),StyleUtils.isFocused(line.contourIx, series.style));
		}
		RenderingHints tmpRenderingHints = paintStyle.getRenderingHints();
		paintStyle.setRenderingHints(ContourStrategy.avecAntiAliasing);
		// A focused level is stroked with the series style itself.
		if (StyleUtils.isFocused(line.contourIx,series.style)){
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, contour, series.style);
		}else{	
			Color tmpColor = paintStyle.getForeground();
			boolean doIt = contourStyle!=null?tmpColor == null:tmpColor == null;
			// When the chosen style has no foreground, lineColor is used for this one stroke and
			// the null foreground is restored right after.
			if (doIt){
				paintStyle.setForeground(lineColor);
			}
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, contour, paintStyle.getStyleSheet());
			paintStyle.setForeground(tmpColor);
		}		
		paintStyle.setRenderingHints(tmpRenderingHints);
	}
	
	/**
	 * Fills one band polygon for level index index with anti-aliasing off, restoring the hints
	 * afterwards. Choice order: a focused band uses the series style; a STYLE metadata entry uses
	 * its own style sheet; otherwise the series background is swapped for getColor's palette
	 * colour for this index and then restored.
	 */
	private static void drawSlice(AbstractGraphics g, 
			  ContourSeries series, 
			  Polygon2D polygon, 
			  int index, 
			  Color[] palleteColors, 
			  int paleteIndex) {
		
		Styles sliceStyle = null;
		
		sliceStyle = (Styles) SeriesHelper.getMetaData(
						series.getMetaDataModel(), 
						series.getDataModel(), 
						DataColumnType.STYLE, 
						index);
		
		PaintStyle paintStyle = null;
		
		if (sliceStyle == null){											
			paintStyle = series.getPaintStyle();
		}else{
			paintStyle = sliceStyle.getPaintStyle();
			StyleUtils.setFocused(index,sliceStyle.getStyle(),StyleUtils.isFocused(index, series.style));
		}
			
		RenderingHints tmpRenderingHints = paintStyle.getRenderingHints();
		paintStyle.setRenderingHints(ContourStrategy.sansAntiAliasing);
		if (StyleUtils.isFocused(index, series.style)){
			// The series style also gets anti-aliasing switched off here, because it is the style
			// sheet handed to paintFill in this branch.
			RenderingHints tmpRenderingHints2 = series.getPaintStyle().getRenderingHints();
			series.getPaintStyle().setRenderingHints(ContourStrategy.sansAntiAliasing);
			ShapePainter.paintFill(g, 
							DefaultPaintTags.DEFAULT, 
							paintStyle.getPaintMode(), 
							polygon, 
							series.style, 
							index);
			series.getPaintStyle().setRenderingHints(tmpRenderingHints2);
		}else{

			if (sliceStyle != null){
				ShapePainter.paintFill(g, 
									DefaultPaintTags.DEFAULT, 
									paintStyle.getPaintMode(), 
									polygon, 
									paintStyle.getStyleSheet(),
									index);
			}else{				
				Color backgroundColor = paintStyle.getBackground();
				// Example: with 4 levels, index 4 (the band above the last level) makes getColor
				// return the last palette colour.
				paintStyle.setBackground(ContourStrategy.getColor(palleteColors,index,paleteIndex));
				ShapePainter.paintFill(g, 
									DefaultPaintTags.DEFAULT, 
									paintStyle.getPaintMode(), 
									polygon, 
									paintStyle.getStyleSheet(),
									index);
				paintStyle.setBackground(backgroundColor);
			}
		}
		paintStyle.setRenderingHints(tmpRenderingHints);
	}

	
	/**
	 * Copies the grid into dataPoints row by row, skipping any point the list already contains;
	 * the contains check makes this quadratic in the point count. Because x = row/(rows-1), the
	 * list ends up in non-decreasing x, which the completion test in triangulate relies on.
	 */
	private void formatData(){
		
		dataPoints.clear();
		dataPoints.ensureCapacity(rows*columns);
		Point3D p;
		
		for(int i=0;i<points.length;i++){
			for(int j=0;j<points[i].length;j++){
				p = points[i][j];
				if (!dataPoints.contains(p)){
					dataPoints.add(p);
				}
			}
		}
	}
	
	/**
	 * Averages the non-NaN z values of the up to eight neighbours of (row, column); border cells
	 * use only the neighbours that exist. For the corner (0,0) it reads (1,0), (1,1) and (0,1);
	 * with z values 2, NaN and 4 it returns 3. If no neighbour has a value, count stays 0 and 0/0
	 * gives NaN, which prepareData treats as not yet fillable.
	 */
	private double getApproxValue(final int row, final int column){
		
		double count  = 0;
		double output = 0;
		
		final int rlength = points.length-1;
		// The row length is read from the last row; points is allocated as a rectangle, so all
		// rows match.
		final int clength = points[rlength].length-1;
		
		// Interior cell: all eight neighbours exist.
		if (row > 0 && column > 0 && row < rlength && column < clength){
			if (!Double.isNaN(points[row-1][column-1].z)){
				output+=points[row-1][column-1].z;
				count++;
			}
			if (!Double.isNaN(points[row-1][column].z)){
				output+=points[row-1][column].z;
				count++;
			}
			if (!Double.isNaN(points[row-1][column+1].z)){
				output+=points[row-1][column+1].z;
				count++;
			}
			
			if (!Double.isNaN(points[row][column-1].z)){
				output+=points[row][column-1].z;
				count++;
			}
			
			if (!Double.isNaN(points[row][column+1].z)){
				output+=points[row][column+1].z;
				count++;
			}
			
			if (!Double.isNaN(points[row+1][column-1].z)){
				output+=points[row+1][column-1].z;
				count++;
			}
			
			if (!Double.isNaN(points[row+1][column].z)){
				output+=points[row+1][column].z;
				count++;
			}
			
			if (!Double.isNaN(points[row+1][column+1].z)){
				output+=points[row+1][column+1].z;
				count++;
			}
		}else{
			if (row==0){ // first row
				if (column==0){ // left edge
					if (!Double.isNaN(points[1][0].z)){
						output+=points[1][0].z;
						count++;
					}
					
					if (!Double.isNaN(points[1][1].z)){
						output+=points[1][1].z;
						count++;
					}
					
					if (!Double.isNaN(points[0][1].z)){
						output+=points[0][1].z;
						count++;
					}
				}else if(column==clength){ // right edge
					if (!Double.isNaN(points[0][clength-1].z)){
						output+=points[0][clength-1].z;
						count++;
					}
					
					if (!Double.isNaN(points[1][clength-1].z)){
						output+=points[1][clength-1].z;
						count++;
					}
					
					if (!Double.isNaN(points[1][clength].z)){
						output+=points[1][clength].z;
						count++;
					}
				}else{ // middle column
					if (!Double.isNaN(points[0][column-1].z)){
						output+=points[0][column-1].z;
						count++;
					}
					
					if (!Double.isNaN(points[0][column+1].z)){
						output+=points[0][column+1].z;
						count++;
					}
					
					if (!Double.isNaN(points[1][column-1].z)){
						output+=points[1][column-1].z;
						count++;
					}
					
					if (!Double.isNaN(points[1][column].z)){
						output+=points[1][column].z;
						count++;
					}
					
					if (!Double.isNaN(points[1][column+1].z)){
						output+=points[1][column+1].z;
						count++;
					}
				}	
			}else if (column==0){ // first column, except the first point
				if (row < rlength){
					
					if (!Double.isNaN(points[row-1][0].z)){
						output+=points[row-1][0].z;
						count++;
					}
					
					if (!Double.isNaN(points[row-1][1].z)){
						output+=points[row-1][1].z;
						count++;
					}					
					
					if (!Double.isNaN(points[row][1].z)){
						output+=points[row][1].z;
						count++;
					}
					
					if (!Double.isNaN(points[row+1][1].z)){
						output+=points[row+1][1].z;
						count++;
					}
					
					if (!Double.isNaN(points[row+1][0].z)){
						output+=points[row+1][0].z;
						count++;
					}
				}else{	// if last point						
					if (!Double.isNaN(points[row-1][0].z)){
						output+=points[row-1][0].z;
						count++;
					}
					
					if (!Double.isNaN(points[row-1][1].z)){
						output+=points[row-1][1].z;
						count++;
					}							
					
					if (!Double.isNaN(points[row][1].z)){
						output+=points[row][1].z;
						count++;
					}
				}
			}else if (row==rlength){ // last row
				if (column < clength){ // not a last col point and not a first column point
					
					if (!Double.isNaN(points[row][column-1].z)){
						output+=points[row][column-1].z;
						count++;
					}
					
					if (!Double.isNaN(points[row-1][column-1].z)){
						output+=points[row-1][column-1].z;
						count++;
					}
					
					if (!Double.isNaN(points[row-1][column].z)){
						output+=points[row-1][column].z;
						count++;
					}
					
					if (!Double.isNaN(points[row-1][column+1].z)){
						output+=points[row-1][column+1].z;
						count++;
					}
					
					if (!Double.isNaN(points[row][column+1].z)){
						output+=points[row][column+1].z;
						count++;
					}
				}
				else{	// if last point of last row 					
					
					if (!Double.isNaN(points[row][column-1].z)){
						output+=points[row][column-1].z;
						count++;
					}

					if (!Double.isNaN(points[row-1][column-1].z)){
						output+=points[row-1][column-1].z;
						count++;
					}
					
					if (!Double.isNaN(points[row-1][column].z)){
						output+=points[row-1][column].z;
						count++;
					}					
				}				
			}else if (column==clength){ // last col, but not last or first row
				
				if (!Double.isNaN(points[row-1][column-1].z)){
					output+=points[row-1][column-1].z;
					count++;
				}
				
				if (!Double.isNaN(points[row][column-1].z)){
					output+=points[row][column-1].z;
					count++;
				}
				
				if (!Double.isNaN(points[row+1][column-1].z)){
					output+=points[row+1][column-1].z;
					count++;
				}
				
				if (!Double.isNaN(points[row-1][column].z)){
					output+=points[row-1][column].z;
					count++;
				}
				
				if (!Double.isNaN(points[row+1][column].z)){
					output+=points[row+1][column].z;
					count++;
				}
			}else{
				// NaN here makes prepareData keep the cell as unfilled.
				System.err.println("Unreachable code");
				return Double.NaN;
			}
		}
		
		output = (output/count);
		return output;
	}
	
	/**
	 * Blends a palette colour for band index out of maxIndex. startPointR places the index on a
	 * 0..length scale and its ceiling picks the neighbouring pair of palette entries; the blend
	 * weight is index/maxIndex, applied to each RGBA channel. Example with 3 colours, index 1,
	 * maxIndex 4: startPointR 0.75, ceiling 1, blend from colour 0 toward colour 1 by 0.25. Index
	 * 4 of 4 gives startPointR 3, equal to the length, so the last two colours are used with
	 * weight 1, giving the last colour.
	 */
	private static Color getColor(Color[] vectorOfColors, int index, int maxIndex){
		if (index==0){
			return vectorOfColors[0];
		}
		
		final double startPointR = (double)(vectorOfColors.length*index)/(double)maxIndex;
		final int startPointI    = (int) Math.ceil(startPointR);
	
		Color fromC;
		Color toC;
		
		if (startPointI == vectorOfColors.length){
			toC   = vectorOfColors[startPointI-1];
			// Math.max keeps a one-colour palette in bounds, where both ends become colour 0.
			fromC = vectorOfColors[Math.max(startPointI-2, 0)];
		}else{
			toC   = vectorOfColors[startPointI];
			fromC = vectorOfColors[startPointI-1];
		}
		
		final double intencity = startPointR/(double)vectorOfColors.length;
		final int red   = fromC.getRed()   +(int)((toC.getRed()   -fromC.getRed())*intencity);
		final int green = fromC.getGreen() +(int)((toC.getGreen() -fromC.getGreen())*intencity);
		final int blue  = fromC.getBlue()  +(int)((toC.getBlue()  -fromC.getBlue())*intencity);
		final int alpha = fromC.getAlpha() +(int)((toC.getAlpha() -fromC.getAlpha())*intencity);
		
		return new Color(red,green,blue,alpha);
	}
	
	/**
	 * Scans every KEY value of the model, ignoring nulls, and stores the raw min and max in the
	 * fields and as the KEY entry of minMaxValues. Each non-null value must be a Number, or the
	 * cast throws ClassCastException.
	 */
	private void initMinMaxValues() {
	    
		this.max = -Double.MAX_VALUE;
		this.min = Double.MAX_VALUE;
		
		for (int x=0;x<this.rows;x++){
			for (int y=0;y<this.columns;y++){
				Object val = this.model.getValueAt(DataColumnType.KEY, x, y);
				
				if (val != null){
					Number realVal = (Number)val;
					if (realVal.doubleValue() > this.max){
						this.max = realVal.doubleValue(); 
					}
				
					if (realVal.doubleValue() < this.min){
						this.min = realVal.doubleValue(); 
					}
				}
			}
		}
		
		minMaxValues.clear();
		MinMaxValues mmValues = new MinMaxValues();
		mmValues.setMax(this.max);
		mmValues.setMin(this.min);
		minMaxValues.put(DataColumnType.KEY, mmValues);
	}
	
	/**
	 * Builds points with x = row/(rows-1), y = column/(columns-1) and z = the KEY value mapped
	 * through zMapper; for example 3 rows give x values 0, 0.5 and 1. Null cells get z NaN and are
	 * listed, then filled from neighbours pass by pass, so values spread inward from known cells.
	 * If a pass fills nothing while cells remain, as when every value is null,
	 * IllegalArgumentException is thrown. Needs at least 2 rows and columns, which preprocesing
	 * checks first; otherwise the scalars become infinite.
	 */
	private void prepareData(){
		double rowScalar = 1.0d/(double)(rows -1); 
		double colScalar = 1.0d/(double)(columns-1);
		Object val;
		ArrayList<int[]> wrongPoints = new ArrayList<int[]>();
		for (int x=0;x<rows;x++){
			for (int y=0;y<columns;y++){
				val = this.model.getValueAt(DataColumnType.KEY, x, y);
				if (val==null){
					wrongPoints.add(new int[]{x,y});
				}else{
					val = ((Number)val).doubleValue();
				}
				this.points[x][y] = new Point3D(x*rowScalar, y*colScalar, val == null?Double.NaN:this.zMapper.map(Double.valueOf(((Number)val).doubleValue())));
			}
		}
		
		// Fill missing values from their neighbours until nothing changes
		double approx = 0.0;
		boolean good = true;
		// Stops when a whole pass fills no cell.
		while(good && !wrongPoints.isEmpty()){
			good = false;
			for(int i=0;i<wrongPoints.size();i++){
				int[] p = wrongPoints.get(i);
				if (!Double.isNaN(approx=getApproxValue(p[0], p[1]))){
					this.points[p[0]][p[1]].setZ(approx);
					// The filled cell leaves the list, and later cells in the same pass can
					// already use its new value.
					wrongPoints.remove(i);
					good = true;
				}
			}
		}
		if (!wrongPoints.isEmpty()){
			throw new IllegalArgumentException("Data model is corrupted: to many null");
		}
	}
	
	/**
	 * Builds a Delaunay triangulation of dataPoints in the incremental Bowyer–Watson way. It
	 * starts from a supertriangle around all points; for each point it removes every triangle
	 * whose circumcircle holds the point, then joins the point to each edge on the border of the
	 * removed area. complete runs parallel to triangles and flags triangles whose circumcircle
	 * lies wholly left of the current point; points come in non-decreasing x, so those are final
	 * and skipped. Needs at least one point, since dataPoints.get(0) is read first.
	 */
	private void	triangulate(){
		formatData();
		
		this.triangles.clear();
		ArrayList<Edge> edges = new ArrayList<Edge>();
		ArrayList<Boolean> complete = new ArrayList<Boolean>();
		
		double xmin,xmax,ymin,ymax;
		Boolean inside;
		int i,j,k = 0;
		
		xmin = this.dataPoints.get(0).x;
		ymin = this.dataPoints.get(0).y;
		xmax = xmin;
		ymax = ymin;
		for( i = 1; i < this.dataPoints.size(); i++) {
			xmin = Math.min(xmin, this.dataPoints.get(i).x);
			xmax = Math.max(xmax, this.dataPoints.get(i).x);
			ymin = Math.min(ymin, this.dataPoints.get(i).y);
			ymax = Math.max(ymax, this.dataPoints.get(i).y);
		}
		
		// The larger extent is used for both axes, so the supertriangle is built around a square.
		// For the unit grid (midpoint 0.5, extent 1) its vertices are (-1.5,-0.5), (0.5,2.5) and
		// (2.5,-0.5).
		final double dx = (xmax - xmin > ymax - ymin?xmax - xmin:ymax - ymin);
		final double dy = dx;
		final double midx = (xmax + xmin) / 2.0d;
		final double midy = (ymax + ymin) / 2.0d;
		
		/* Set up the supertriangle */

		this.dataPoints.add( new Point3D(midx - 2.0d * dx, midy - dx, 0.0d));
		this.dataPoints.add( new Point3D(midx, midy + 2.0d * dy, 0.0d));
		this.dataPoints.add( new Point3D(midx + 2.0d * dx, midy - dy, 0.0d));
		
		this.triangles.add(new Triangle(this.dataPoints.size() - 3,this.dataPoints.size() - 2, this.dataPoints.size() - 1));
		// complete must stay index-aligned with triangles through every add and remove.
		complete.add( inside = false);
		
		/* Include each point one at a time into the existing mesh */
		for( i = 0; i < this.dataPoints.size() - 3; i++) {
			double xp = this.dataPoints.get(i).x;
			double yp = this.dataPoints.get(i).y;
			edges.clear();
		
			/*
			* Set up the edge buffer.
			* If the point (xp,yp) lies inside the circumcircle then the
			* three edges of that triangle are added to the edge buffer
			* and that triangle is removed.
			*/
			for( j = 0; j < this.triangles.size(); j++) {
				Triangle tri = this.triangles.get(j);
				if( complete.get(j))
				continue;
				inside = circumcircle(xp, yp,
						this.dataPoints.get(tri.p1).x,
						this.dataPoints.get(tri.p1).y,
						this.dataPoints.get(tri.p2).x,
						this.dataPoints.get(tri.p2).y,
						this.dataPoints.get(tri.p3).x,
						this.dataPoints.get(tri.p3).y);
				
				// Uses xc and r from the circumcircle call just above: the circle lies wholly left
				// of xp, and later points have x at least xp, so this triangle can no longer
				// change.
				if( this.xc + this.r < xp){
					complete.remove(j);
					complete.add(j, true);
				}
				if( inside) {
					edges.add( new Edge(tri.p1, tri.p2));
					edges.add( new Edge(tri.p2, tri.p3));
					edges.add( new Edge(tri.p3, tri.p1));
					this.triangles.remove(j);
					complete.remove(j);
					// Stepping back because the removal shifted the next triangle into slot j.
					j--;
				}
			}
		
			/*
			* Tag multiple edges
			*/
			
			for( j = 0; j < edges.size() - 1; j++) {
				Edge edge1 = edges.get(j);
				for( k = j+1; k < edges.size(); k++) {
						Edge edge2 = edges.get(k);
				
						/* If points are duplicated in data file one end point of the edge will match
						 * but the other end will fail to match. k-loop will proceed to the proper point
						 * and mark the edge appropriately.
						 */  
						if( ((edge1.p1 == edge2.p2) && (edge1.p2 == edge2.p1)) ||
							 ((edge1.p1 == edge2.p1) && (edge1.p2 == edge2.p2)) ){        
								// An edge found twice is shared by two removed triangles and lies
								// inside the removed area; both copies get -1 so only border edges
								// form new triangles.
								edge1.p1 = -1;
				        		edge1.p2 = -1;
				        		edge2.p1 = -1;
				        		edge2.p2 = -1;
			        	}	
				}
			}
			
			/* Form new triangles for the current point
			* Skipping over any tagged edges.
			*/
			int edgeSz = edges.size();
			for( j = 0; j < edgeSz; j++) {
				Edge edge = edges.get(j);
				if( edge.p1 < 0 || edge.p2 < 0)
				continue;
				// Each border edge plus point i forms a new triangle.
				this.triangles.add( new Triangle(edge.p1, edge.p2,  i));
				complete.add(inside = false);
			}
			
		}
		         
		/* Remove triangles with supertriangle vertices  */
		this.dataPoints.remove(this.dataPoints.size()-1);
		this.dataPoints.remove(this.dataPoints.size()-1);
		this.dataPoints.remove(this.dataPoints.size()-1);
		
		Triangle tri;
		for( i = 0; i < this.triangles.size(); i++) {
		    tri = this.triangles.get(i);
			if( tri.p1 > this.dataPoints.size()-1 || tri.p2 > this.dataPoints.size()-1 || tri.p3 > this.dataPoints.size()-1)  {
				this.triangles.remove(i);
				// Stepping back keeps the scan on the triangle moved into slot i.
				i--;
			}
		} 
		
		complete.clear();
		edges.clear();
	}

	/**
	 * Finds the circumcentre as the crossing of the perpendicular bisectors of edges 1–2 and 2–3
	 * (slopes m1, m2 through the edge midpoints), stores it in xc, yc and the radius in r, and
	 * tells whether (xp, yp) lies inside or on the circle. A nearly horizontal edge has a vertical
	 * bisector, so its midpoint x is used directly. Example (0,0), (2,0), (0,2): edge 1–2 is
	 * horizontal, xc = 1, m2 = 1, yc = 1, r = √2. If all three y values agree within epsilon it
	 * returns false at once and leaves xc, yc and r unchanged.
	 */
	protected boolean circumcircle( double xp, double yp, double x1, double y1, double x2, double y2, double x3, double y3) {
		double m1,m2,mx1,mx2,my1,my2;
		double dx,dy,rsqr,drsqr;
		
		/* Check for coincident points */
		if(Math.abs(y1 - y2) < ContourStrategy.epsilon && Math.abs(y2 - y3) < ContourStrategy.epsilon){
			return false;
		}
		
		if(Math.abs(y2 - y1) < ContourStrategy.epsilon) {
			m2 = - (x3 - x2) / (y3 - y2);
			mx2 = (x2 + x3) / 2.0;
			my2 = (y2 + y3) / 2.0;
			this.xc = (x2 + x1) / 2.0;
			this.yc = m2 * (this.xc - mx2) + my2;
		}else if(Math.abs(y3 - y2) < ContourStrategy.epsilon) {
			m1 = - (x2 - x1) / (y2 - y1);
			mx1 = (x1 + x2) / 2.0;
			my1 = (y1 + y2) / 2.0;
			this.xc = (x3 + x2) / 2.0;
			this.yc = m1 * (this.xc - mx1) + my1;
		}else{
			m1 = - (x2 - x1) / (y2 - y1);
			m2 = - (x3 - x2) / (y3 - y2);
			mx1 = (x1 + x2) / 2.0;
			mx2 = (x2 + x3) / 2.0;
			my1 = (y1 + y2) / 2.0;
			my2 = (y2 + y3) / 2.0;
			this.xc = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
			this.yc = m1 * (this.xc - mx1) + my1;
		}
		
		dx = x2 - this.xc;
		dy = y2 - this.yc;
		rsqr = dx*dx + dy*dy;
		this.r = Math.sqrt(rsqr);
		
		dx = xp - this.xc;
		dy = yp - this.yc;
		drsqr = dx*dx + dy*dy;
		
		return ((drsqr <= rsqr) ? true : false);
	}
	
	
	/***************************************************************************
	 * Returns a list of Legend entries for the given series.
	 * 
	 * @param s
	 *            the series.
	 * 
	 * @return A list of Legend entries for the given series.
	 */
	public LegendEntry[] createLegendEntries(ContourSeries s,int decimalPoints) {

		Color[] vectorOfColors = s.getColorPalette();
		int paleteIndex = decimalPoints;
		// decimalPoints is used as the band count n. The array holds the series title, n box
		// entries labelled zMapper.mapBack(i/n), and one closing label at mapBack(1) with no
		// symbol. Example: n = 4 gives labels at normalized 0, 0.25, 0.5, 0.75 and 1, six entries
		// in all. zMapper must already be set by preprocesing.
		LegendEntry[] legendEntries = new LegendEntry[paleteIndex+2];
		
		if (s.getName() == null || s.getName().length() == 0){
			legendEntries[0] = new LegendEntry("", null);
		}else{
			legendEntries[0] = new LegendEntry(s.getName(), null);	
		}
		
		DecimalFormat tmpFormatter = decimalFormatter;
		// A NUMBER_FORMAT metadata entry at index 0 yields a fresh formatter for this call only,
		// leaving the shared formatter untouched.
		String format = (String) SeriesHelper.getMetaData(
				s.getMetaDataModel(), s.getDataModel(), DataColumnType.NUMBER_FORMAT, 0);
		
		if (format != null){
			tmpFormatter = new DecimalFormat(format);
		}
		
		int i=0;
		Color currentColor = null;
		LegendBoxSymbol symbol = null;
		
		Styles tmpStyle = null;
		
		for(;i<paleteIndex;i++){
			// A wireframe series shows every box in the series background colour.
			if (s.isWireFrame()){
				PaintStyle paintStyle = s.getPaintStyle();
				currentColor = paintStyle.getBackground();
			}else{
				tmpStyle = (Styles) SeriesHelper.getMetaData(
								s.getMetaDataModel(), 
								s.getDataModel(), 
								DataColumnType.STYLE, 
								i);
				// The band's own style background wins; otherwise the palette colour is blended as
				// for band fills.
				if (tmpStyle == null || tmpStyle.getPaintStyle().getBackground()==null){
					currentColor = ContourStrategy.getColor(vectorOfColors,i,paleteIndex);
				}else{
					PaintStyle paintStyle = tmpStyle.getPaintStyle();
					currentColor = paintStyle.getBackground();
				}				
			}		
			symbol = new LegendBoxSymbol(currentColor);
			legendEntries[i+1] = new LegendEntry(tmpFormatter.format(zMapper.mapBack(i/(double)paleteIndex)),symbol);
		}
		
		if (i>=0){
			legendEntries[i+1] = new LegendEntry(tmpFormatter.format(zMapper.mapBack(i/(double)paleteIndex)),new NullLegendSymbol());
		}
		return legendEntries;
	}

	/***************************************************************************
	 * Returns a list of Legend entries for the given series.
	 * 
	 * @param s
	 *            the series.
	 * 
	 * @return A list of Legend entries for the given series.
	 */
	public LegendEntry[] createLegendEntries(ContourSeries s, int decimalPoints,
			int paleteIndex) {
		// decimalPoints is ignored here; paleteIndex becomes the band count.
		return createLegendEntries(s, paleteIndex);
	}
	
	public LegendEntry[] createLegendEntries(ContourSeries s, int decimalPoints,
			int paleteIndex, String format) {
		// applyPattern changes the shared formatter, so the pattern stays in force for later
		// legend calls that have no format metadata.
		decimalFormatter.applyPattern(format);
		return createLegendEntries(s, decimalPoints, paleteIndex);
	}

	public LegendEntry[] createLegendEntries(ContourSeries s, 
				int paleteIndex, String format) {
			decimalFormatter.applyPattern(format);	
			return createLegendEntries(s, paleteIndex);
	}
	
	/**
	 * Releases only the point grid; triangles and dataPoints remain, and draw reads only those.
	 */
	public void dispose() {
		
		this.points = null;
	}

	/**
	 * Recolours the legend first, then splits each visible triangle into level bands that are
	 * filled and, when a real hot spot map is given, registered. All contour segments are stroked
	 * last, so lines lie above every fill. Points go from normalized grid space to view fractions,
	 * through the axis mappers and the projector, and are rounded up with Math.ceil.
	 */
	public void draw(final AbstractGraphics g,
					 final Projector projector, 
					 final PlaneMapper mapper,
					 final HotSpotMap map, 
					 final Style style,
					 final ContourSeries series) {

		updateLegendStyle(series);
		/*
		 * Clear state left from the previous draw
		 */

		this.tmpLines.clear();
		this.tmpPolygon.clear();
		this.tmpTrPoints[0]=null;
		this.tmpTrPoints[1]=null;
		this.tmpTrPoints[2]=null;
		
		final Point2D projectedPoint = new Point2D();
		final double[] contourLevels = series.getContourLevels();
		final Color[] colorPalette = series.getColorPalette();
		// This local hides the field and holds the level count, passed to drawSlice as the palette
		// scale.
		final int columns = contourLevels.length;
		this.xMapper = series.getXMapper();
		this.yMapper = series.getYMapper();
		
		this.rxmin = this.xMapper.getViewRange().getMinimum().doubleValue(); 
		this.rxmax = this.xMapper.getViewRange().getMaximum().doubleValue(); 
		this.rymin = this.yMapper.getViewRange().getMinimum().doubleValue(); 
		this.rymax = this.yMapper.getViewRange().getMaximum().doubleValue(); 
		
		// x*rw - rx equals (x - rxmin)/(rxmax - rxmin): with rxmin 0.25 and rxmax 0.75, x = 0.5
		// maps to 0.5 and x = 0.25 to 0. A zero-width view range makes rw infinite.
		final double rw = (1d/(this.rxmax-this.rxmin));
		final double rh = (1d/(this.rymax-this.rymin));
		
		final double rx = (this.rxmin/(this.rxmax- this.rxmin));
		final double ry = (this.rymin/(this.rymax- this.rymin));
		
		int r = triangles.size();
		Triangle tr;
		final Point3D[] trPoints = this.tmpTrPoints;
		final Polygon2D p = this.tmpPolygon;
		for(int i=0;i<r;i++){
			tr = triangles.get(i);
			
			trPoints[0] = dataPoints.get(tr.p1);
			trPoints[1] = dataPoints.get(tr.p2);
			trPoints[2] = dataPoints.get(tr.p3);
			
			/*
			 * Skip the triangle if it lies completely outside the visible range
			 */
			if (trPoints[0].x*rw-rx<0 && trPoints[1].x*rw-rx<0 && trPoints[2].x*rw-rx<0){
				continue;
			}
			
			if (trPoints[0].x*rw-rx>1 && trPoints[1].x*rw-rx>1 && trPoints[2].x*rw-rx>1){
				continue;
			}
			
			if (trPoints[0].y*rh-ry<0 && trPoints[1].y*rh-ry<0 && trPoints[2].y*rh-ry<0){
				continue;
			}
			
			if (trPoints[0].y*rh-ry>1 && trPoints[1].y*rh-ry>1 && trPoints[2].y*rh-ry>1){
				continue;
			}

			
			// Sort the vertices by z
			for(int j=0;j<trPoints.length-1;j++){
				for(int k=j;k<trPoints.length;k++){
					// After these swaps trPoints[0] has the lowest z and trPoints[2] the highest;
					// the band sweep below depends on that order.
					if (trPoints[k].z < trPoints[j].z){
						Point3D tmpP = trPoints[k];
						trPoints[k] = trPoints[j];
						trPoints[j] = tmpP;
					}
				}
			}
			
			// Maximum intersection points is 2 + existing 3 
			Point3D[] intersectionPoints = new Point3D[5];
			// intersectionPoints holds the current band polygon, starting at the lowest vertex;
			// tmppointIx is its point count, k the next vertex to reach and cci the level index. A
			// band closes where level cci cuts the triangle, and that cut then seeds the next
			// band.
			intersectionPoints[0] = trPoints[0];
			int k = 1;
			int tmppointIx = 1;
			int cci = 0;
			while (k < 3){
				// Band cci has area when the band's base point lies below level cci, or when all
				// levels are passed, giving the top band with index contourLevels.length;
				// otherwise only cci advances.
				if (cci>=contourLevels.length || intersectionPoints[0].z < contourLevels[cci]){
					// Vertex k at or above the level: the band ends between the last polygon point
					// and vertex k.
					if (cci<contourLevels.length && !(trPoints[k].z < contourLevels[cci])){
						// the edge towards the current vertex crosses the contour level
						final int triPzI = tmppointIx-1;
						// Linear interpolation along the edge: with end z values 1 and 3 and level
						// 2 the fraction is |(1-2)/(3-1)| = 0.5, the midpoint.
						double bx1 = intersectionPoints[triPzI].x + 
								Math.abs((intersectionPoints[triPzI].z - contourLevels[cci])/ (trPoints[k].z - intersectionPoints[triPzI].z)) 
								* (trPoints[k].x - intersectionPoints[triPzI].x);
						double by1 = intersectionPoints[triPzI].y + 
								Math.abs((intersectionPoints[triPzI].z - contourLevels[cci])/ (trPoints[k].z - intersectionPoints[triPzI].z)) 
								* (trPoints[k].y - intersectionPoints[triPzI].y);				
						
						intersectionPoints[tmppointIx] = new Point3D(bx1, by1, contourLevels[cci]);				
								
						int i1 = tmppointIx+1;
						int k1 = k+1;
						// The second cut lies on the edge from the base point to the following
						// vertex, or to vertex k itself when k is the last vertex.
						if (k1 < 3){
							double bx2 = intersectionPoints[0].x + 
										  Math.abs((intersectionPoints[0].z - contourLevels[cci])
										  /(trPoints[k1].z - intersectionPoints[0].z)) 
										  * (trPoints[k1].x - intersectionPoints[0].x);
							double by2 = intersectionPoints[0].y + 
										  Math.abs((intersectionPoints[0].z - contourLevels[cci])
										  /(trPoints[k1].z - intersectionPoints[0].z)) 
										  * (trPoints[k1].y - intersectionPoints[0].y);				
							intersectionPoints[i1] = new Point3D(bx2,by2,contourLevels[cci]);					
						}else{
							double bx2 = intersectionPoints[0].x + 
									  Math.abs((intersectionPoints[0].z - contourLevels[cci])
									  /(trPoints[k].z - intersectionPoints[0].z)) 
									  * (trPoints[k].x - intersectionPoints[0].x);
							double by2 = intersectionPoints[0].y + 
									  Math.abs((intersectionPoints[0].z - contourLevels[cci])
									  /(trPoints[k].z - intersectionPoints[0].z)) 
									  * (trPoints[k].y - intersectionPoints[0].y);			
								  
							intersectionPoints[i1] = new Point3D(bx2,by2,contourLevels[cci]);
						}
						tmppointIx=i1+1;	
						// The two cut points form the contour segment recorded for stroking later
						// under level cci.
						tmpLines.add(new Line2D(intersectionPoints[tmppointIx-2].x,intersectionPoints[tmppointIx-2].y,
											  intersectionPoints[tmppointIx-1].x,intersectionPoints[tmppointIx-1].y,
											  cci));
					}else{
						// Vertex k lies below the level and joins the band polygon.
						intersectionPoints[tmppointIx] = trPoints[k];
						final int k1 = k+1;
						if (k1<3){
							if (cci<contourLevels.length && !(trPoints[k1].z < contourLevels[cci])){
								// the edge towards the next vertex crosses the contour level
								double bx1 = intersectionPoints[tmppointIx].x + 
										  Math.abs((intersectionPoints[tmppointIx].z - contourLevels[cci])
										  /(trPoints[k1].z - intersectionPoints[tmppointIx].z)) 
										  * (trPoints[k1].x - intersectionPoints[tmppointIx].x);
								double by1 = intersectionPoints[tmppointIx].y + 
										  Math.abs((intersectionPoints[tmppointIx].z - contourLevels[cci])
										  /(trPoints[k1].z - intersectionPoints[tmppointIx].z)) 
										  * (trPoints[k1].y - intersectionPoints[tmppointIx].y);				
								
								intersectionPoints[tmppointIx+1] = new Point3D(bx1,by1,contourLevels[cci]);
									
								double bx2 = intersectionPoints[0].x + 
										Math.abs((intersectionPoints[0].z - contourLevels[cci])
										/(trPoints[k1].z - intersectionPoints[0].z)) 
										* (trPoints[k1].x - intersectionPoints[0].x);
								double by2 = intersectionPoints[0].y + 
										Math.abs((intersectionPoints[0].z - contourLevels[cci])
										/(trPoints[k1].z - intersectionPoints[0].z)) 
										* (trPoints[k1].y - intersectionPoints[0].y);				
											  
								intersectionPoints[tmppointIx+2] = new Point3D(bx2,by2,contourLevels[cci]);
								
								tmpLines.add(new Line2D(intersectionPoints[tmppointIx+1].x,
												intersectionPoints[tmppointIx+1].y,
												intersectionPoints[tmppointIx+2].x,
												intersectionPoints[tmppointIx+2].y,
												cci));
								tmppointIx+=3;
								k = k1;									
							}else{
								// Both remaining vertices lie below the level, so the band takes
								// the rest of the triangle.
								intersectionPoints[tmppointIx+1] = trPoints[k1];
								k+=2;
								tmppointIx+=2;
							}
						}else{
							k = k1;
							tmppointIx++;
						}
					}
				
					// Segments are still gathered for wireframe series or a missing palette; only
					// the fill and hot spot are skipped.
					if (colorPalette!=null && !series.isWireFrame()){
						p.clear();
						for(int xx=0;xx<tmppointIx;xx++){
							this.tmpPoint2D.set(this.xMapper.map(xMapper.mapBack(intersectionPoints[xx].x*rw-rx)), this.yMapper.map(yMapper.mapBack(intersectionPoints[xx].y*rh-ry)));
							projector.project(this.tmpPoint2D, projectedPoint);
							// Each point goes to a view fraction, to an axis value through
							// mapBack, back through map, then through the projector.
							p.addPoint(Math.ceil(projectedPoint.x),Math.ceil(projectedPoint.y));
						}
						p.close();
						drawSlice(g,series,p,cci,colorPalette,columns);
						if (!(map instanceof NullHotSpotMap)) {
					    	final MetaDataModel metaDataModel = series.getMetaDataModel();
					    	final ArrayDataModel markerData = series.getMarkerData();
					    	final IndexedChartElementEntity entity =
					    		new IndexedChartElementEntity(series,
										  metaDataModel,
										  markerData,
										  cci);
							// The hot spot gets a new Polygon2D built from p rather than p, which
							// is cleared and refilled for the next band.
							map.mapEntity(entity, new Polygon2D(p));
						}	
					}

					// The closing cut, reversed, becomes the first two points of the next band.
					intersectionPoints[0] = intersectionPoints[tmppointIx-1];
					intersectionPoints[1] = intersectionPoints[tmppointIx-2];
					tmppointIx = 2;
				}
				// cci advances after every band, empty or not, so band index and level index stay
				// equal.
				cci++;
			}
			
		}
		final Point2D projectedPoint2 = new Point2D();
		r = tmpLines.size();
		for(int i=0;i<r;i++){
			Line2D line = tmpLines.get(i);
			this.tmpPoint2D.set(xMapper.map(xMapper.mapBack(line.x1*rw-rx)),yMapper.map(yMapper.mapBack(line.y1*rh-ry)));
			projector.project(this.tmpPoint2D, projectedPoint);
			// projectedPoint1 is the same object as projectedPoint, which is why the second end
			// goes into the separate projectedPoint2.
			Point2D projectedPoint1 = projectedPoint;
			this.tmpPoint2D.set(xMapper.map(xMapper.mapBack(line.x2*rw-rx)),yMapper.map(yMapper.mapBack(line.y2*rh-ry)));
			projector.project(this.tmpPoint2D, projectedPoint2);
			tmpLine.setLine(Math.ceil(projectedPoint1.x),Math.ceil(projectedPoint1.y),Math.ceil(projectedPoint2.x),Math.ceil(projectedPoint2.y));
			// Black is the stroke colour only when the chosen level style has no foreground.
			ContourStrategy.drawOutline(g, series, line, tmpLine, Color.BLACK);
		}
		tmpLines.clear();
	}

	public Locale getLocale(){
		return this.locale;
	}
	
	public double getMax() {
		return this.max;
	}
	
	public double getMin() {
		return this.min;
	}
	
	protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
		return this.minMaxValues;
	} 

	public double getRxmax() {
		return rxmax;
	}

	public double getRxmin() {
		return rxmin;
	}

	public double getRymax() {
		return rymax;
	}

	public double getRymin() {
		return rymin;
	}
	
	/**
	 * Order matters: initMinMaxValues gives the raw range for a default MathAxisMapper when z is
	 * null, prepareData needs that mapper, and triangulate needs the filled points. A null model
	 * or fewer than 2 rows or columns throws IllegalArgumentException.
	 */
	public void preprocesing(MatrixDataModel model, AxisMapper z){
		
		if (model == null){
			throw new IllegalArgumentException("MatixDataModel can't be null");
		}
		
		this.columns = model.getPointCount(MatrixDimensions.COLUMNS);
		this.rows = model.getPointCount(MatrixDimensions.ROWS);
		
		this.points = new Point3D[rows][columns];
		this.model = model;
		
		if (this.rows < 2 || this.columns < 2){
			throw new IllegalArgumentException("MatixDataModel minimum size is 2x2 ");
		}
		initMinMaxValues();
		
		if (z == null){
			this.zMapper = new MathAxisMapper(getMin(), getMax());
		}else{
			zMapper = z;
		}
		
		prepareData();
		triangulate();
		// Recomputed from the model, which the fill does not write, so the range stays that of the
		// non-null raw values.
		initMinMaxValues();
	} 
	
	/**
	 * Only the decimal symbols of the shared formatter change; its pattern stays.
	 */
	public void setLocale(Locale locale){
		if (locale == null){
			throw new IllegalArgumentException("The locale can't be null");
		}	
		
		this.locale = locale;
		decimalFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(locale));
	}

	public void setRxmax(double rxmax) {
		this.rxmax = rxmax;
	}

	public void setRxmin(double rxmin) {
		this.rxmin = rxmin;
	}

	public void setRymax(double rymax) {
		this.rymax = rymax;
	}

	public void setRymin(double rymin) {
		this.rymin = rymin;
	}
	
	/**
	 * Recolours box symbols in an existing legend to follow current styles and palette. Entry i
	 * stands for band i-1, and the palette is scaled by entries.length-2, the band count, as
	 * createLegendEntries built it. The title entry, the closing label and any entry without a
	 * LegendBoxSymbol are skipped.
	 */
	protected void updateLegendStyle(ContourSeries series) {
			
			final LegendEntry[] entries = series.getLegendEntries();
			Color[] vectorOfColors = series.getColorPalette();
			
			// Returns without change when no legend has been built or the palette is missing or empty.
			if (entries == null || vectorOfColors == null || vectorOfColors.length == 0){
				return ;
			}
			LegendBoxSymbol item = null;
		
			Color currentColor;
			Styles tmpStyle = null;
			PaintStyle paintStyle;
			for (int i=1;i<entries.length-1;i++){
				if (entries[i]!=null && entries[i].getSymbol()!=null && entries[i].getSymbol() instanceof LegendBoxSymbol){
					item = (LegendBoxSymbol) entries[i].getSymbol();
				}else{
					continue;
				}
				tmpStyle = (Styles) SeriesHelper.getMetaData(
								series.getMetaDataModel(), 
								series.getDataModel(), 
								DataColumnType.STYLE, 
								i-1);
				if (series.isWireFrame()){
					paintStyle = series.getPaintStyle();
					currentColor = paintStyle.getBackground();
				}else if (tmpStyle == null || tmpStyle.getPaintStyle().getBackground() == null){
					currentColor = ContourStrategy.getColor(vectorOfColors,i-1,entries.length-2);
				}else{
					paintStyle = tmpStyle.getPaintStyle();
					currentColor = paintStyle.getBackground();
				}
				item.getStyle().setBackground(currentColor);		
			}
		}
	
	/***************************************************************************************************************************************
	 * 
	 * Inner Classes
	 * 
	 **/
	private static class Edge implements Serializable{
		
		private static final long serialVersionUID = -6396519423609015574L;
		/**
		 * Endpoint indices into dataPoints; -1 marks an edge shared by two removed triangles.
		 */
		public int p1;
		public int p2;
		public Edge(int p1,int p2){
			this.p1 = p1;
			this.p2 = p2;
		}
	}
	
	private static class Triangle implements Serializable{
		
		private static final long serialVersionUID = 359164713460973360L;
		public Triangle(int point1, int point2, int point3) {
			this.p1  = point1;
			this.p2  = point2;
			this.p3  = point3;
		}

		/**
		 * Vertex indices into dataPoints, in the order the triangle was formed.
		 */
		public int p1;
		public int p2;
		public int p3;
		@Override
		public String toString() {
			
			return "["+p1+" "+p2+" "+p3+"]";
		}
	}
	
	protected static class Line2D implements Serializable{

		private static final long serialVersionUID = 7048358540131119595L;
		/**
		 * Level index of the segment, used by drawOutline to look up the STYLE metadata and focus
		 * state.
		 */
		public int contourIx;
		/**
		 * Segment ends in normalized grid coordinates, projected only when drawn.
		 */
		public double x1;
		public double x2;
		public double y1;
		public double y2;
		
		public Line2D(double x1,double y1,double x2,double y2,int contourIx){
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.contourIx=contourIx;
		}
	}

}
