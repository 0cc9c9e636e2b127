/*
 * Turns a grid of data values into projected 3D surface points and then fills its gaps. Each NaN
 * height is replaced by the mean of its valid neighbours. Passes repeat while any NaN remains,
 * stopping early only if no point has a valid height. asemblePoints builds the points array and
 * records each axis range, and preDraw fills gaps in that same array, so points must be assembled
 * before preDraw runs.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;

/**
 * Will interpolate values and fill holes in the surface.
 * 
 * All values with NaN will be interpolated if possible.
 */
public class Surface3DWithFilledHolesStrategy<ChartProjector extends Projector> extends AbstractSurface3DStrategy<ChartProjector> {
	private static final long	serialVersionUID	= -7982828444482246736L;
  /**
   * Scratch buffer for up to eight neighbour heights, allocated on first use and reused for every
   * cell.
   */
  private double[] tempInterpolatedValues;

  /**
   * Returns false only when every height is NaN. Cells filled earlier in a pass already count as
   * neighbours for later cells in the same pass.
   */
  private boolean fillHoles() {

    boolean processData = true;
    boolean isNullData = true;
    while (processData) {
      processData = false;
      for (int row = 0, rowsLength = points.length; row < rowsLength; row++) {
        for (int column = 0, columnsLength = points[row].length; column < columnsLength; column++) {
          if (Double.isNaN(points[row][column].y)) {
            interpolatedValues(row, column);
          }
          if (Double.isNaN(points[row][column].y)) {
            processData = true;
          } else {
            isNullData = false;
          }
        }
      }
      // With no valid height anywhere, another pass could fill nothing, so the loop stops instead
      // of spinning.
      if (processData && isNullData) {
        processData = false;
      }
    }

    return !isNullData;
  }

  /**
   * Averages the eight surrounding cells, skipping any that lie outside the grid or are still NaN.
   * With no valid neighbour the cell stays NaN; for example, neighbours 2, 4 and 6 give height 4.
   */
  private void interpolatedValues(int row, int column) {
    if (tempInterpolatedValues == null) {
      tempInterpolatedValues = new double[8];
    }
    
    double[]tempValues = tempInterpolatedValues;
    
    double sum = 0;
    int count = 0;
    
    int r = row - 1;
    int c = column;
    if (r >= 0 && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    c = column - 1;
    if (r >= 0 && c >= 0 && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    r = row;
    if (c >= 0 && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    r = row + 1;
    if (r < rows && c >= 0 && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    c = column;
    if (r < rows  && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    c = column + 1;
    if (r < rows && c < columns  && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    r = row;
    if (c < columns  && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    r = row - 1;
    if (r >= 0 && c < columns && !Double.isNaN(points[r][c].y)) {
      tempValues[count] = points[r][c].y;
      count++;
    }
    
    if (count < 1) {
      return;
    }
    
    for(int i = 0; i < count; i++) {
      sum += tempValues[i];
    }
    
    points[row][column].y = sum / count;
  }

  /**
   * Row index i becomes the x position and column index j the z position, each stepped evenly
   * across the mapper's data range and shifted so the projection minimum lands at 0.
   */
  protected void asemblePoints() {
    calculateMinMax(data, yMapper);

    MinMaxValues zDataMinMaxValues = minMaxValues.get(DataColumnType.KEY);
    MinMaxValues xDataMinMaxValues = minMaxValues.get(DataColumnType.VALUE);
    MinMaxValues yDataMinMaxValues = minMaxValues.get(DataColumnType.EXTENT);

    // Example: if xMapper maps 0 back to 0 and 1 back to 10 with 6 rows, xStep is 2 and row i sits
    // at data x 2i.
    double xStep = (((Double)xMapper.mapBack(1.0) - (Double)xMapper.mapBack(0.0))) / (rows - 1);
    double zStep = (((Double)zMapper.mapBack(1.0) - (Double)zMapper.mapBack(0.0))) / (columns - 1);

    double xTrans = xMapper.map(xMapper.getProjectionRange().getMinimum());
    double zTrans = zMapper.map(zMapper.getProjectionRange().getMinimum());

    double xMapped, zMapped, v;
    for (int i = 0, length = points.length; i < length; i++) {
      xMapped = xMapper.map(i * xStep) - xTrans;

      for (int j = 0, length2 = points[i].length; j < length2; j++) {
        v = getMatrixData(i, j);

        zMapped = zMapper.map(j * zStep) - zTrans;
        // NaN or infinite data leaves the height NaN so fillHoles can fill it later.
        if (!Double.isNaN(v) && !Double.isInfinite(v)) {
          points[i][j] = new Point3D(xMapped, yMapper.map(v), zMapped);
        } else {
          points[i][j] = new Point3D(xMapped, Double.NaN, zMapped);
        }

        // The KEY holder records x, VALUE records the height and EXTENT records z, all in mapped
        // units.
        zDataMinMaxValues.setMinMax(points[i][j].x);
        xDataMinMaxValues.setMinMax(points[i][j].y);
        yDataMinMaxValues.setMinMax(points[i][j].z);
      }
    }
  }

  protected boolean preDraw() {
    return fillHoles();
  }
}
