package lt.selmera.chart.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * SimpleHotSpotMap
 */
public class SimpleHotSpotMap extends HotSpotMap {
	private static final long serialVersionUID = 4510342733950801459L;
	/*
	 * rectangles & shapes
	 */
	protected final ArrayList<HotSpot> map = new ArrayList<HotSpot>();
	/**
	 * Center points live apart from the hot spot list: only mapEntity(entity, location) fills this
	 * table and only getEntityPosition reads it. A null entity or location makes the Hashtable put
	 * throw NullPointerException.
	 */
	private final Hashtable<ChartEntity, Point2D> centerPoints = new Hashtable<ChartEntity, Point2D>();

	@Override
	public synchronized void clear() {
		map.clear();
		centerPoints.clear();
	}

	@Override
	public synchronized void clearEntity(ChartEntity e) {
		// if supplied entity is a legend, then do not remove recursively
		// all series/axis with the same label
		Properties props = new Properties();
		e.fillEntitySheet(props);
		// A legend entity removes every hot spot it matches. Any other entity skips matched hot
		// spots whose own entity is a legend, so clearing a series leaves the legend entries that
		// share its label.
		boolean onlyLegend = props.getProperty("legend", "")
				.equals("true");

		// Walks backwards so that removing index i does not shift the entries still to be visited.
		for (int i = map.size() - 1; i >= 0; --i) {
			HotSpot od = map.get(i);
			if (od == null)
				continue;
			if (contains(e, od.entity)) {
				if (!onlyLegend) {
					props.clear();
					od.entity.fillEntitySheet(props);
					// ignore other legends
					if (props.getProperty("legend", "").equals("true"))
						continue;
				}
				map.remove(i);
				centerPoints.remove(od.entity);
			}
		}
	}

	@Override
	public synchronized List<ChartEntity> findAllEntitiesAt(Point2D point) {
		List<ChartEntity> all = new ArrayList<ChartEntity>();
		// Results come newest first, because the list is walked from the most recently mapped hot
		// spot back.
		for (int i = map.size() - 1; i >= 0; --i) {
			HotSpot od = map.get(i);
			if (od.contains(point))
				all.add(od.entity);
		}

		return all;
	}

	public synchronized Object[] findEntitiesInside(Rectangle2D region) {
		ArrayList<Object> objects = new ArrayList<Object>();

		for (int i = map.size() - 1; i >= 0; --i) {
			HotSpot od = map.get(i);

			// The two containment tests run in opposite directions. A rectangle spot counts when
			// the region covers it; a shape spot counts when the shape covers the region.
			if (od.rectangle != null && region.contains(od.rectangle)) {
				objects.add(od.entity);
			} else if (od.shape != null && od.shape.contains(region)) {
				objects.add(od.entity);
			}
		}
		return objects.toArray();
	}

	public synchronized Object[] findEntitiesIntersecting(Rectangle2D region) {
		ArrayList<Object> objects = new ArrayList<Object>();

		for (int i = map.size() - 1; i >= 0; --i) {
			HotSpot od = map.get(i);

			// The shape is tested before the rectangle, and else-if keeps any hot spot from being
			// added twice.
			if (od.shape != null && od.shape.intersects(region)) {
				objects.add(od.entity);
			} else if (od.rectangle != null && od.rectangle.intersects(region)) {
				objects.add(od.entity);
			}
		}
		return objects.toArray();
	}

	/**
	 * Returns the find entity at.
	 * 
	 * @param point
	 *            the point
	 * 
	 * @return the chart entity
	 */
	@Override
	public synchronized ChartEntity findEntityAt(Point2D point) {
		// Scanning backwards returns the most recently mapped hot spot under the point, so later
		// spots win over earlier ones that overlap them.
		for (int i = map.size() - 1; i >= 0; --i) {
			HotSpot od = map.get(i);
			if (od == null)
				continue;
			if (od.contains(point))
				return od.entity;
		}
		return null;
	}

	/**
	 * Returns the entity position.
	 * 
	 * @return the entity position
	 */
	@Override
	public Point2D getEntityPosition(ChartEntity entity) {
		return centerPoints.get(entity);
	}

	@Override
	public synchronized Primitive getEntityShape(ChartEntity entity) {
		// for selection we need last items first
		for (int i = map.size() - 1; i >= 0; --i) {
			HotSpot od = map.get(i);		
			// Entities match by hashCode alone. The shape field is returned, which is null for
			// rectangle-based hot spots.
			if (od.entity.hashCode() == entity.hashCode()) {
				return od.shape;
			}
		}

		return null;
	}

	/**
	 * Returns the entity shape.
	 * 
	 * @param point
	 *            the point
	 * 
	 * @return the entity shape
	 */
	@Override
	public synchronized Primitive getEntityShape(Point2D point) {
		// for selection we need last items first
		for (int i = map.size() - 1; i >= 0; --i) {
			HotSpot od = map.get(i);
			if (od.contains(point)) {
				return od.shape;
			}
		}

		return null;
	}

	/**
	 * Returns an entity by given id.
	 * 
	 * @return the object by id
	 */
	@Override
	public synchronized ChartEntity getObjectById(int id) {
		// Scans forwards, so with duplicate ids the earliest mapped entity wins. Spots mapped
		// without an id carry -1.
		for (int i = 0, n = map.size(); i < n; ++i) {
			HotSpot od = map.get(i);
			if (od.id == id)
				return od.entity;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mapEntity(ChartEntity entity, Point2D location) {
		// A second call for the same entity replaces its earlier center point.
		centerPoints.put(entity, new Point2D(location));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mapEntity(ChartEntity entity, Primitive shape) {
		HotSpot od = new HotSpot(entity, shape);
		mapEntity(od);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mapEntity(ChartEntity entity, Primitive shape, int id) {
		HotSpot od = new HotSpot(entity, shape,id);
		mapEntity(od);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mapEntity(ChartEntity entity, Rectangle2D rect) {
		HotSpot od = new HotSpot(entity, rect);
		mapEntity(od);
	}

	/**
	 * Adds the hot spot to the map.
	 * 
	 * @param od
	 *            the hot spot
	 */
	protected void mapEntity(HotSpot od) {
		map.add(od);
	}

	public static class HotSpot implements Serializable {
		private static final long serialVersionUID = 4540933798338370133L;

		/** The entity */
		public ChartEntity entity;

		/** The rect. */
		public Rectangle2D rectangle;

		/** The shape. */
		public Primitive shape;

		/** The id */
		public int id;

		/**
		 * Constructor used for regular (not labeled/hidden) objects
		 * 
		 * @param entity
		 * @param shape
		 */
		public HotSpot(ChartEntity entity, Primitive shape) {
			this.entity = entity;
			this.shape = shape;
			// -1 marks a hot spot with no known id.
			this.id = -1;
		}

		/**
		 * Constructor used for objects with a known id
		 * 
		 * @param entity
		 * @param shape
		 * @param id
		 */
		public HotSpot(ChartEntity entity, Primitive shape, int id) {
			this.entity = entity;
			this.shape = shape;
			this.id = id;
		}

		/**
		 * Constructor used for all rectangle-based entities
		 * 
		 * @param entity
		 * @param rectangle
		 */
		public HotSpot(ChartEntity entity, Rectangle2D rectangle) {
			this.entity = entity;
			this.rectangle = rectangle;
			this.id = -1;
		}

		/**
		 * Point hit test
		 * 
		 * @param point
		 * @return whether the shape, or the rectangle if there is no shape, contains the point
		 */
		public boolean contains(Point2D point) {
			// The rectangle is used only when there is no shape; a hot spot with neither throws
			// NullPointerException here.
			if (shape != null) {
				return shape.contains(point);
			} else {
				return rectangle.contains(point);
			}
		}
	}
}
