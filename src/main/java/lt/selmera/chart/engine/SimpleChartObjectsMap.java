/*
 * Maps chart objects with paint tags to screen shapes for hit testing, keeping hot spots in a
 * LinkedList in insertion order. Every lookup scans the whole list, and each map.get(i) walks the
 * linked list, so the indexed loops grow quadratically with the number of hot spots.
 * findChartObjectAt scans backwards so the last mapped hot spot wins. findAllObjectsAt and
 * getAllObjects keep insertion order. Object-and-tag matching treats null as equal to null and
 * also accepts a hot spot whose object's parent is the requested object.
 */
package lt.selmera.chart.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;

/**
 * Simple ChartObjectsMap implementations. It just stores hot spots in a single
 * list and searches for point all list every time you ask for a point.
 */
public class SimpleChartObjectsMap implements ChartObjectsMap {
	/** List of HotSpots that contain Shape and TaggedChartObject */
	protected final List<HotSpot> map = new LinkedList<HotSpot>();

	/** Last generated id. */
	protected int lastId;

	/**
	 * Clear the maps
	 */
	public void clear() {
		map.clear();
		// Resetting the counter makes generateNextId start again from 0 after a clear.
		lastId = 0;
	}

	/**
	 * Removes hot spots whose object and tag equal the given ones, and also those whose object's
	 * parent equals the given object with a matching tag. An object that is its own parent is
	 * excluded from the parent rule.
	 */
	public void clearChartObject(StyleEditorEntity chartObject, AbstractPaintTags tag) {
		Iterator<HotSpot> it = map.iterator();
		while (it.hasNext()) {
			TaggedChartObjectImpl taggedChartObjectToCheck = it.next().chartObjectTagged;
			StyleEditorEntity chartObjectToCheck = taggedChartObjectToCheck.getChartObject();
			AbstractPaintTags tagToCheck = taggedChartObjectToCheck.getPaintTag();

			// A null object matches only a hot spot with a null object, and the same holds for a
			// null tag.
			if ((chartObjectToCheck == null && chartObject == null)
					|| (chartObjectToCheck != null && chartObjectToCheck.equals(chartObject))) {
				if ((tagToCheck == null && tag == null) || (tagToCheck != null && tagToCheck.equals(tag)))
					it.remove();
			}

			if (chartObjectToCheck != null && chartObject != null) {
				Object parent = chartObjectToCheck.getParent();
				if (parent != null && !chartObjectToCheck.equals(parent) && parent.equals(chartObject)) {
					if ((tagToCheck == null && tag == null) || (tagToCheck != null && tagToCheck.equals(tag)))
						it.remove();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<? extends TaggedChartObject> findAllObjectsAt(Point2D point) {
		// A null point gives null rather than an empty list; otherwise the result may be empty.
		if (point == null)
			return null;

		List<TaggedChartObjectImpl> result = new ArrayList<TaggedChartObjectImpl>();
		int loop = map.size();
		for (int i = 0; i < loop; i++) {
			HotSpot hotSpot = map.get(i);
			if (hotSpot.contains(point)) {
				result.add(hotSpot.chartObjectTagged);
			}
		}
		return result;
	}

	/**
	 * Scans from the end so the most recently mapped hot spot containing the point wins; returns
	 * null if none does.
	 */
	public TaggedChartObjectImpl findChartObjectAt(Point2D point) {
		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			if (hotSpot.contains(point)) {
				return hotSpot.chartObjectTagged;
			}
		}

		return null;
	}

	/**
	 * Returns the next identifier; the counter is reset by clear().
	 * 
	 * @return Identifier that can be added again into the map or associated
	 *         with new object
	 */
	public int generateNextId() {
		// Post-increment: the first call after clear returns 0, the next 1, and so on.
		return lastId++;
	}

	public List<? extends TaggedChartObject> getAllObjects() {
		List<TaggedChartObjectImpl> result = new ArrayList<TaggedChartObjectImpl>();
		int loop = map.size();
		for (int i = 0; i < loop; i++) {
			HotSpot hotSpot = map.get(i);
			result.add(hotSpot.chartObjectTagged);
		}

		return result;

	}

	/**
	 * Uses the same direct and parent matching as clearChartObject, but collects shapes in
	 * insertion order instead of removing hot spots.
	 */
	public List<Primitive> getChartObjectShapes(StyleEditorEntity chartObject, AbstractPaintTags tag) {
		List<Primitive> result = new ArrayList<Primitive>();
		int loop = map.size();
		for (int i = 0; i < loop; i++) {
			HotSpot hotSpot = map.get(i);
			TaggedChartObjectImpl taggedChartObject = hotSpot.chartObjectTagged;
			if ((taggedChartObject.getChartObject() == null && chartObject == null)
					|| (taggedChartObject.getChartObject() != null && taggedChartObject.getChartObject().equals(
							chartObject))) {
				if ((taggedChartObject.getPaintTag() == null && tag == null)
						|| (taggedChartObject.getPaintTag() != null && taggedChartObject.getPaintTag().equals(tag)))
					result.add(hotSpot.getShape());
			}

			if (taggedChartObject.getChartObject() != null && chartObject != null
					&& taggedChartObject.getChartObject().getParent() != null
					&& !taggedChartObject.getChartObject().equals(taggedChartObject.getChartObject().getParent())
					&& taggedChartObject.getChartObject().getParent().equals(chartObject)) {
				if ((taggedChartObject.getPaintTag() == null && tag == null)
						|| (taggedChartObject.getPaintTag() != null && taggedChartObject.getPaintTag().equals(tag)))
					result.add(hotSpot.getShape());
			}
		}
		return result;
	}

	/**
	 * Returns the first hot spot with the id. Hot spots mapped without an id carry -1, so
	 * getObjectById(-1) returns the first of those.
	 */
	public TaggedChartObject getObjectById(int id) {
		int loop = map.size();
		for (int i = 0; i < loop; i++) {
			HotSpot hotSpot = map.get(i);
			if (hotSpot.id == id) {
				return hotSpot.chartObjectTagged;
			}
		}
		return null;
	}

	/**
	 * Adds mapping for a HotSpot.
	 * 
	 * @param hotSpot
	 *            HotSpot to add
	 */
	protected void mapChartObject(HotSpot hotSpot) {
		map.add(hotSpot);
	}

	public void mapChartObject(StyleEditorEntity chartObject, AbstractPaintTags tag, Primitive shape) {
		mapChartObject(new HotSpot(new TaggedChartObjectImpl(chartObject, tag), shape));
	}

	public void mapChartObject(StyleEditorEntity chartObject, AbstractPaintTags tag, Primitive shape, int id) {
		mapChartObject(new HotSpot(new TaggedChartObjectImpl(chartObject, tag), shape, id));
	}

	/**
	 * Inner class pairing a tagged chart object with its shape and an optional id; its fields are
	 * public and can be changed after mapping.
	 */
	public class HotSpot {
		/** Shape of this hot spot. */
		public Primitive shape;

		/** Object that was plot and this hot spot is mapping screen location. */
		public TaggedChartObjectImpl chartObjectTagged;

		public int id;

		public HotSpot(TaggedChartObjectImpl chartObjectTagged, Primitive shape) {
			this.chartObjectTagged = chartObjectTagged;
			this.shape = shape;
			// -1 marks a hot spot that has no id.
			this.id = -1;
		}

		public HotSpot(TaggedChartObjectImpl chartObjectTagged, Primitive shape, int id) {
			this.chartObjectTagged = chartObjectTagged;
			this.shape = shape;
			this.id = id;
		}

		/**
		 * Tests if the given point is inside this hot spot.
		 * 
		 * @param point
		 *            x, y point in screen coordinates.
		 * @return true if inside, false if not.
		 */
		public boolean contains(Point2D point) {
			// Hit testing is entirely up to the shape's own contains.
			return shape.contains(point);
		}

		public Primitive getShape() {
			return shape;
		}
	}

	/**
	 * Immutable pair of a chart object and its paint tag; either may be null.
	 */
	protected class TaggedChartObjectImpl implements TaggedChartObject {
		private StyleEditorEntity chartObject;

		private AbstractPaintTags paintTag;

		public TaggedChartObjectImpl(StyleEditorEntity chartObject, AbstractPaintTags paintTag) {
			super();
			this.chartObject = chartObject;
			this.paintTag = paintTag;
		}

		public StyleEditorEntity getChartObject() {
			return chartObject;
		}

		public String getDescription() {
			// Gives the two simple class names, or "null" for a missing part, and then the tag's
			// own string form, such as "Series : Tag : " followed by the tag text.
			return (chartObject != null ? chartObject.getClass().getSimpleName() : "null") + " : "
					+ (paintTag != null ? paintTag.getClass().getSimpleName() : "null") + " : " + paintTag;
		}

		public String getDescription(int id) {
			return (chartObject != null ? chartObject.getClass().getSimpleName() : "null") + " " + id + " : "
					+ (paintTag != null ? paintTag.getClass().getSimpleName() : "null") + " : " + paintTag;
		}

		public AbstractPaintTags getPaintTag() {
			return paintTag;
		}
	}
}
