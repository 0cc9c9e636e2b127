/*
 * Builds the point lists for a stepped 3D line. Between two data points the path first runs at the
 * previous height to the new X, then moves to the new value. A matching bottom path follows either
 * the stacked layer below or the fixed base value. buildSeriesPolygons fills the path, bottom-path
 * and X-range arrays together, starts new polygons through formNewPolygon around null points, and
 * returns how many polygons it used. getLinePoint snaps a query to the position of the closest
 * data point.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

/**
 * 
 * <p>SteppedLine3DStrategy class.</p>
 *
 */

public class SteppedLine3DStrategy extends Line3DStrategy {

	private static final long serialVersionUID = 3331639800398043745L;
	
	public SteppedLine3DStrategy() {
        isConnected = true;
	}
	
	/** {@inheritDoc} */
	protected int buildSeriesPolygons(Polygon3D[] path, double[] startX, double[] lastX, Polygon3D[] bottomPath, boolean showNullPoints) {
		int pointCount = model.getPointCount();
        boolean dataInversed = isDataInverted();
        int polygonsUsed = 0;
        // Slot 0 is prepared up front. polygonsUsed is the index of the polygon being filled until
        // the final increment turns it into a count.
        path[polygonsUsed] = new Polygon3D();
        bottomPath[polygonsUsed] = new Polygon3D();
        startX[polygonsUsed] = 0;
        lastX[polygonsUsed] = 0;
        // state flag toggled while walking around null points
        boolean fillX = true;
        double previousSourceY = 0;
        double previousBottomY = 0;
        int pointsTotal = model.getPointCount();
        for (int i = 0; i < pointsTotal; i++) {
        	int index = i;
            // Inverted data is walked from the last index down, so the previous and next indices
            // below are neighbours in walk order.
            if (dataInversed) index = pointCount - i - 1;
        	Object valueToUseX;
        	Object valueToUseY;
        	Object valueToUseZ;
            {
                valueToUseX = getX(index);
                valueToUseY = getY(index);
                valueToUseZ = getZ(index);
            }
        	// When null points are shown, a null in any column is replaced with the pseudo-model
        	// value. A point whose value is null, or that is still incomplete after the
        	// replacement, is skipped.
        	if (showNullPoints && (pseudoModel.containsNulls(DataColumnType.KEY, index) || pseudoModel.containsNulls(DataColumnType.VALUE, index) || pseudoModel.containsNulls(DataColumnType.EXTENT, index))) {
        		if (pseudoModel.isValueNull(index)) {
        			continue;
        		}
        		if (pseudoModel.containsNulls(DataColumnType.KEY, index)) valueToUseX = pseudoModel.getValueAt(DataColumnType.KEY, index);
        		if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) valueToUseY = pseudoModel.getValueAt(DataColumnType.VALUE, index);
        		if (pseudoModel.containsNulls(DataColumnType.EXTENT, index)) valueToUseZ = pseudoModel.getValueAt(DataColumnType.EXTENT, index);
        		if (valueToUseX == null || valueToUseY == null || valueToUseZ == null) {
        			continue;
        		}
        		// Clearing fillX marks that the walk is inside a run of null points.
        		fillX = false;
        	} else if (showNullPoints && valueToUseX != null && valueToUseY != null && valueToUseZ != null) {
        		int previousIndex = dataInversed ? index + 1 : index - 1;
        		int nextIndex = dataInversed ? index - 1 : index + 1;
        		// Example with points A, N, B where N holds nulls: A has a null next neighbour, so
        		// it is kept, opens a new polygon and flips fillX to false. N is then added. B has
        		// a null previous neighbour, so it is kept and flips fillX back to true. A regular
        		// point with no null neighbour on the side fillX selects closes the current
        		// polygon and is not drawn.
        		if ((!fillX || nextIndex < 0 || nextIndex >= pointsTotal || (!pseudoModel.containsNulls(DataColumnType.KEY, nextIndex) && !pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex) && !pseudoModel.containsNulls(DataColumnType.EXTENT, nextIndex)))
							&& (fillX || previousIndex < 0 || previousIndex >= pointsTotal || (!pseudoModel.containsNulls(DataColumnType.KEY, previousIndex) && !pseudoModel.containsNulls(DataColumnType.VALUE, previousIndex) && !pseudoModel.containsNulls(DataColumnType.EXTENT, previousIndex)))) {
							polygonsUsed = formNewPolygon(path, startX, lastX, bottomPath, polygonsUsed);
							continue;
				}
				if (fillX) {
					polygonsUsed = formNewPolygon(path, startX, lastX, bottomPath, polygonsUsed);
				}
                if (fillX || nextIndex < 0 || nextIndex >= pointsTotal || (!pseudoModel.containsNulls(DataColumnType.KEY, nextIndex) && !pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex) && !pseudoModel.containsNulls(DataColumnType.EXTENT, nextIndex))) {
                	fillX = !fillX;
                }
        	} else if (!showNullPoints && (pseudoModel.containsNulls(DataColumnType.KEY, index) || pseudoModel.containsNulls(DataColumnType.VALUE, index) || pseudoModel.containsNulls(DataColumnType.EXTENT, index))) {
        		// When null points are hidden, a point with nulls is dropped, and the line is
        		// broken there if showNullValues is set.
        		if (showNullValues) {
        			polygonsUsed = formNewPolygon(path, startX, lastX, bottomPath, polygonsUsed);
        		}
        		continue;
        	}
        	double valueMapX = xMapper.map(valueToUseX);
        	Point3D position = getPointPosition(index);
        	double valueMapY = position.y;
        	double valueMapZ = position.z;
        	double height = getDataValueMappingHeight(valueToUseY, index);
			// On a non-empty path, a point at the new X but the previous Y is added first to form
			// the horizontal step. For example, (1,5) followed by (2,8) gives (1,5), (2,5), (2,8).
			if (!path[polygonsUsed].isEmpty()) {
        			path[polygonsUsed].addPoint(valueMapX, previousSourceY, valueMapZ);
				if (isStacked()) {
					bottomPath[polygonsUsed].addPoint(valueMapX, previousBottomY, valueMapZ);
				} else {
					bottomPath[polygonsUsed].addPoint(valueMapX, yMapper.map(baseValue), valueMapZ);
				}
			}
			path[polygonsUsed].addPoint(valueMapX, valueMapY, valueMapZ);
			// Stacked series follow the top of the layer below, which is the value minus its
			// height. Otherwise the bottom is the mapped base value.
			if (isStacked()) {
				bottomPath[polygonsUsed].addPoint(valueMapX, valueMapY - height, valueMapZ);
			} else {
				bottomPath[polygonsUsed].addPoint(valueMapX, yMapper.map(baseValue), valueMapZ);
			}
			if ((i == pointCount - 1) || (getX(i + 1) != null || getY(i + 1) != null || getZ(i + 1) != null)) lastX[polygonsUsed] = valueMapX;
			previousBottomY = valueMapY - height;
			previousSourceY = valueMapY;
        }
        polygonsUsed++;
        return polygonsUsed;
	}

	@Override
	public Point3D getLinePoint(double mapX, double mapY) {
		int pointer = getClosestIndex(mapX, mapY);
		// A closest index of -1 means no point was found, so null is returned.
		if (pointer == -1) return null;
		return getPointPosition(pointer);
	}

}
