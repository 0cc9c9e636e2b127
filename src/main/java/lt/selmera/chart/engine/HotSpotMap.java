/*
 * Abstract serializable registry that maps chart entities to shapes, points or rectangles and
 * looks them up by id or position. Subclasses provide the mapping. The point-based lookups here
 * return null unless a subclass overrides them.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;
import java.util.List;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public abstract class HotSpotMap implements Serializable  {

	private static final long serialVersionUID = 3842749155749468418L;

	public abstract void clear();

	public abstract ChartEntity getObjectById(int id);

	public abstract Primitive getEntityShape(ChartEntity item);

	public abstract void mapEntity(ChartEntity entity, Primitive shape);

    public abstract void mapEntity(ChartEntity entity, Primitive shape, int selectionId);

	public abstract void mapEntity(ChartEntity entity, Point2D position);

	public abstract void clearEntity(ChartEntity entity);

	public abstract void mapEntity(ChartEntity entity, Rectangle2D rectangle);

	public List<ChartEntity> findAllEntitiesAt(Point2D position) {
		return null;
	}

	public ChartEntity findEntityAt(Point2D point) {
		return null;
	}

	public Point2D getEntityPosition(ChartEntity entity) {
		return null;
	}

	/**
	 * Walks up from entity through getParentEntity and returns true if child equals entity or any
	 * ancestor. For example, if child is a parent of entity, the second step matches; the walk
	 * ends at a null parent.
	 */
	protected boolean contains(ChartEntity child, ChartEntity entity) {
		while (entity != null) {
			if (child.equals(entity))
				return true;
			entity = entity.getParentEntity();
		}
		return false;
	}

    public abstract Primitive getEntityShape(Point2D point);
}
