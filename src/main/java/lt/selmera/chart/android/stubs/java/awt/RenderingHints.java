/*
 * Keeps three rendering hints as booleans instead of a map: antialiasing, interpolation and text
 * antialiasing. put turns a Key and value pair into a flag, and get turns the flag back into a
 * value constant. Any other key, such as KEY_RENDERING, is ignored by put, and get returns null
 * for it. get and put compare keys and values by identity, so callers must pass these exact
 * constants.
 */
package lt.selmera.chart.android.stubs.java.awt;

import java.util.Map;

public class RenderingHints {
	/**
	 * Equality and hash come from the name alone, so two Key objects with the same name match as
	 * map keys, even though get and put here compare keys by identity.
	 */
	public static class Key {
		private String name;

		public Key(final String name) {
			this.name = name;
		}
		
		public boolean equals(final Object obj) {
			if (obj instanceof Key)
				return name.equals(((Key) obj).name);
			return false;
		}
		
		public int hashCode() {
			return name.hashCode();
		}
	}

	public static final Key KEY_ANTIALIASING = new Key("ANTIALIASING");
	public static final Key KEY_INTERPOLATION = new Key("INTERPOLATION");
	public static final Key KEY_RENDERING = new Key("RENDERING");
	public static final Key KEY_TEXT_ANTIALIASING = new Key("KEY_TEXT_ANTIALIASING");
	
	public static final Integer VALUE_ANTIALIAS_OFF = Integer.valueOf(0);
	public static final Integer VALUE_ANTIALIAS_DEFAULT = Integer.valueOf(1);
	public static final Integer VALUE_ANTIALIAS_ON = Integer.valueOf(2); 
	
	public static final Integer VALUE_INTERPOLATION_NEAREST_NEIGHBOR = VALUE_ANTIALIAS_OFF;
	public static final Integer VALUE_INTERPOLATION_BILINEAR = Integer.valueOf(3);
	public static final Integer VALUE_INTERPOLATION_BICUBIC = Integer.valueOf(4);
	
	public static final Integer VALUE_RENDER_QUALITY = Integer.valueOf(5);
	
	public static final Integer VALUE_TEXT_ANTIALIAS_ON =  VALUE_ANTIALIAS_DEFAULT;
	public static final Integer VALUE_TEXT_ANTIALIAS_OFF =  VALUE_ANTIALIAS_ON;
	
	public boolean doAntialias;
	public boolean doBilinearSampling;
	public boolean doAntialiasFont;

	public RenderingHints(final Map<Key, Object> hints) {
		putAll(hints);
	}

	public RenderingHints(final Key key, final Object value) {
		put(key, value);
	}

	/**
	 * Only the three flags are copied; there is no other state to carry over.
	 */
	public RenderingHints(final RenderingHints hints) {
		this.doAntialias = hints.doAntialias;
		this.doBilinearSampling = hints.doBilinearSampling;
		this.doAntialiasFont = hints.doAntialiasFont;
	}

	/**
	 * Overwrites all three flags with the other object's flags rather than combining them.
	 */
	public void add(final RenderingHints hints) {
		this.doAntialias = hints.doAntialias;
		this.doBilinearSampling = hints.doBilinearSampling;
		this.doAntialiasFont = hints.doAntialiasFont;
	}

	public Object get(final Object key) {
		if (key == KEY_ANTIALIASING)
			return doAntialias ? VALUE_ANTIALIAS_ON
					: VALUE_ANTIALIAS_OFF;
		else if (key == KEY_INTERPOLATION)
			return doBilinearSampling ? VALUE_INTERPOLATION_BILINEAR
					: VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
		else if (key == KEY_TEXT_ANTIALIASING)
			return doAntialiasFont ? VALUE_TEXT_ANTIALIAS_ON
					: VALUE_TEXT_ANTIALIAS_OFF;
		return null;
	}

	/**
	 * Returns the value it was given, not the value it replaces.
	 */
	public Object put(final Key key, final Object value) {
		if (key == KEY_ANTIALIASING)
			this.doAntialias = value == VALUE_ANTIALIAS_ON ? true
					: false;
		else if (key == KEY_INTERPOLATION)
			this.doBilinearSampling = value == VALUE_INTERPOLATION_NEAREST_NEIGHBOR ? false
					: true;
		else if (key == KEY_TEXT_ANTIALIASING)
			this.doAntialiasFont = value == VALUE_TEXT_ANTIALIAS_OFF ? false
					: true;
		return value;
	}

	/**
	 * A key missing from the map arrives here as null. Null clears doAntialias but sets the other
	 * two flags, because those are cleared only by their exact "off" constant, so an empty map
	 * gives false, true, true.
	 */
	public void putAll(final Map<Key, Object> hints) {
		if (hints != null) {
			put(KEY_ANTIALIASING, hints.get(KEY_ANTIALIASING));
			put(KEY_INTERPOLATION, hints.get(KEY_INTERPOLATION));
			put(KEY_TEXT_ANTIALIASING, hints.get(KEY_TEXT_ANTIALIASING));
		}
	}
}
