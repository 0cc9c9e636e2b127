/*
 * Generates colour arrays for chart styles: getPalette dispatches on the constant to one
 * generator, which returns a new array of steps colours. The colours come from HSB ramps, a gray
 * ramp, or a fixed base list that is sampled, copied or interpolated. nextInt supplies the integer
 * midpoints that the surface generator inserts.
 */
package lt.selmera.chart.style.enums;

import lt.selmera.chart.android.stubs.java.awt.Color;

public enum ColorPalette implements StyleObject {
	DEFAULT_SURFACE_PALETTE, DEFAULT_PALETTE, GREY_PALETTE, DEFAULT_CONTOUR_PALETTE, DEFAULT_DENSITY_PALETTE;

	/**
	 * Hue falls from 0.8 and brightness rises from 0.5 at full saturation, and s stops one step
	 * below 1. For example, levels 4 gives hues 0.8, 0.6, 0.4, 0.2 and brightness 0.5 up to 0.875.
	 */
	private static Color[] createContourPallete(final int levels) {
		final Color[] colors = new Color[levels];
		final float bludto = 0.8f;
		for (int i = 0; i < levels; i++) {
			final float s = 1f * i / levels; 
			colors[i] = Color.getHSBColor(bludto - bludto * s, 1f, 0.5f + 0.5f * s);			
		}		
		return colors;
	}

	public static Color[] createDefaultDensityPalette(final int numcolors) {
		final Color[] colors = new Color[numcolors];
		final float[] starthsb = { 0.46875f, 0.9765625f, 0.0390625f };
		final float[] endhsb = { 0.17578125f, 0.9375f, 0.99609375f };
		final float[] temp = new float[3];

		for (int i = 0; i < numcolors; i++) {

			// factor is 0 for the first colour and 1 for the last, and saturation moves from the
			// end value to the start value.
			final float factor = i / (float) (numcolors - 1);
			// hue runs from the start hue up past 1.0 towards the end hue
			temp[0] = (endhsb[0] + 1.0f - starthsb[0]) * factor + starthsb[0];
			temp[1] = (starthsb[1] - endhsb[1]) * factor + endhsb[1];
			temp[2] = (endhsb[2] - starthsb[2]) * factor + starthsb[2];

			// wrap the hue back into [0, 1]
			if (temp[0] > 1.0f) {
				temp[0] = temp[0] - 1.0f;
			}

			colors[i] = Color.getHSBColor(temp[0], temp[1], temp[2]);
		}
		return colors;

	}


	/**
	 * A size under 8 returns a prefix of the fixed list. Later slots blend neighbouring entries by
	 * arithmetic on their packed RGB integers, scaled by i / ceil(size / 8).
	 */
	private static Color[] createDefaultPalette(int size) {
		final Color[] colors = new Color[8];
		colors[0] = Color.red;
		colors[1] = Color.green;
		colors[2] = Color.blue;
		colors[3] = Color.yellow;
		colors[4] = Color.cyan;
		colors[5] = Color.orange;
		colors[6] = Color.magenta;
		colors[7] = Color.pink;

		Color interm;
		final Color[] c = new Color[size];
		final double step = Math.ceil((double) size / 8);
		for (int i = 0; i < size; i++) {
			if (i < 8) {
				c[i] = colors[i];
			} else {
				Color last = colors[i % 8];
				Color next = colors[(i +1) % 8  ];
				final double p = i / step;

				final int result = Double.valueOf(
						last.getRGB() + (next.getRGB() - last.getRGB()) * p).intValue();
					interm = new Color(result);

				c[i] = interm;
			}
		}

		return c;
	}

	private static Color[] createDefaultSurfacePalette(int steps) {
		int k;

		final Color[] baseColors = new Color[20];
		// @formatter:off
		baseColors[0]  = new Color(0, 0, 131);
		baseColors[1]  = new Color(0, 0, 179);
		baseColors[2]  = new Color(0, 0, 189);
		baseColors[3]  = new Color(0, 19, 227);
		baseColors[4]  = new Color(0, 67, 255);
		baseColors[5]  = new Color(0, 115, 255);
		baseColors[6]  = new Color(0, 163, 255);
		baseColors[7]  = new Color(0, 211, 255);
		baseColors[8]  = new Color(0, 255, 255);
		baseColors[9]  = new Color(47, 255, 207);
		baseColors[10] = new Color(95, 255, 159);
		baseColors[11] = new Color(143, 255, 111);
		baseColors[12] = new Color(191, 255, 63);
		baseColors[13] = new Color(239, 255, 15);
		baseColors[14] = new Color(255, 223, 0);
		baseColors[15] = new Color(255, 175, 0);
		baseColors[16] = new Color(255, 127, 0);
		baseColors[17] = new Color(255, 75, 0);
		baseColors[18] = new Color(255, 31, 0);
		baseColors[19] = new Color(255, 0, 0);
		// @formatter:on

		int size = baseColors.length;
		final Color[] colors = new Color[steps];

		// Takes every d-th base colour: steps 5 gives d 4 and indices 0, 4, 8, 12, 16. For 11 to
		// 19 steps d is 1, so the first steps colours are copied.
		if (steps < size) {
			final int d = size / steps;
			if (d <= 1) {
				System.arraycopy(baseColors, 0, colors, 0, steps);
				return colors;
			}
			for (int i = 0; i < steps; i++) {
				colors[i] = baseColors[i * d];
			}
		} else {
			// Fills the array from its end backwards, following each base colour with up to step
			// midpoints towards the next lower one until the x extra slots run out. Steps 25 gives
			// x 5 and step 1, so base colours 19 down to 15 each get one midpoint.
			int x = steps - size;

			int i = size - 1;
			double step = Math.ceil((double) x / size);

			k = steps - 1;

			while (k >= 0) {
				colors[k] = baseColors[i];
				i--;
				k--;
				if (x != 0) {
					// midpoint colours between neighbouring base colours, until all extra slots are used
					for (int l = 0; l < step && x > 0; l++) {
						int r, g, b;
						if (i >= 0) {
							r = nextInt(baseColors[i + 1].getRed(), baseColors[i].getRed());
							g = nextInt(baseColors[i + 1].getGreen(), baseColors[i].getGreen());
							b = nextInt(baseColors[i + 1].getBlue(), baseColors[i].getBlue());
						} else {
							r = nextInt(baseColors[i + 1].getRed(), 0);
							g = nextInt(baseColors[i + 1].getGreen(), 0);
							b = nextInt(baseColors[i + 1].getBlue(), 0);
						}
						colors[k] = new Color(r, g, b);
						k--;
						x--;
					}
				}
			}
		}

		return colors;
	}

	private static Color[] createGrayPalette(int steps) {
		return createGrayPalette(steps, 0.5f, 1);
	}

	/**
	 * Gray rises linearly from start to end, is scaled to 0..255 and truncated; steps 3 gives 127,
	 * 191, 255.
	 */
	private static Color[] createGrayPalette(int steps, float start, float end) {
		Color[] colors = new Color[steps];

		for (int i = 0; i < steps; i++) {
			int gray = (int) ((start + (end - start) * i / (steps - 1)) * 255);
			colors[i] = new Color(gray, gray, gray);
		}

		return colors;
	}

	/**
	 * Integer midpoint, rounded down, whatever the order of the arguments: 255 and 0 give 127.
	 */
	public static int nextInt(int first, int second) {
		int buf;

		int max = Math.max(first, second);
		int min = Math.min(first, second);
		buf = max - min;

		return (buf / 2) + min;
	}

	public Color[] getPalette(int steps) {
		switch (this) {
		case DEFAULT_SURFACE_PALETTE:
			return createDefaultSurfacePalette(steps);
		case DEFAULT_DENSITY_PALETTE:
			return createDefaultDensityPalette(steps);
		case GREY_PALETTE:
			return createGrayPalette(steps);
		case DEFAULT_CONTOUR_PALETTE:
			return createContourPallete(steps);
		}
		// DEFAULT_PALETTE has no case and lands here.
		return createDefaultPalette(steps);
	}

}
