/*
 * Restyles the objects of a multi-series chart from one color theme, which is chosen when the
 * plugin is built and applied when it is activated. The constructor turns an integer code into a
 * theme instance, and activate then calls setTheme. setTheme counts the chart's
 * AbstractChartObject items, asks the theme for a palette of that size and walks the chart's
 * objects in order, handing colors out from the end of the palette. Under the printer-friendly
 * theme, series and pies get hatch patterns from selectHatch instead of flat colors, and line
 * series also get seeded dash strokes. Axes, grids, marker lines and an optional legend passed to
 * the constructor take the theme's separate color arrays.
 */
package lt.selmera.chart.plugins;

import java.util.Random;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.HatchFillPalette;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.themes.AbstractColorThemes;
import lt.selmera.chart.themes.BlueGreenTheme;
import lt.selmera.chart.themes.BlueOrangeTheme;
import lt.selmera.chart.themes.BrightPastelInDarkTheme;
import lt.selmera.chart.themes.BrightPastelInLightTheme;
import lt.selmera.chart.themes.BrightPastelTheme;
import lt.selmera.chart.themes.CamouflageInMeadowTheme;
import lt.selmera.chart.themes.CamouflageInSandTheme;
import lt.selmera.chart.themes.CamouflageInSkyTheme;
import lt.selmera.chart.themes.CamouflageTheme;
import lt.selmera.chart.themes.DarkMagicInGloomyTheme;
import lt.selmera.chart.themes.DarkMagicInLilacTheme;
import lt.selmera.chart.themes.DarkMagicInSapphireTheme;
import lt.selmera.chart.themes.DarkMagicInWindTheme;
import lt.selmera.chart.themes.DarkMagicTheme;
import lt.selmera.chart.themes.DeepPastelInCrystalTheme;
import lt.selmera.chart.themes.DeepPastelInStormTheme;
import lt.selmera.chart.themes.DeepPastelOnBodyTheme;
import lt.selmera.chart.themes.DeepPastelTheme;
import lt.selmera.chart.themes.FireInChocolateTheme;
import lt.selmera.chart.themes.FireInPinkTheme;
import lt.selmera.chart.themes.FireInPurpleTheme;
import lt.selmera.chart.themes.FireTheme;
import lt.selmera.chart.themes.GradientBrightPastelRhubarbTheme;
import lt.selmera.chart.themes.GradientBrightPastelSwampTheme;
import lt.selmera.chart.themes.GradientCamouflageDustTheme;
import lt.selmera.chart.themes.GradientCamouflageMaskTheme;
import lt.selmera.chart.themes.GradientDarkMagicCurtainTheme;
import lt.selmera.chart.themes.GradientDarkMagicGlowTheme;
import lt.selmera.chart.themes.GradientDeepPastelMagentaTheme;
import lt.selmera.chart.themes.GradientDeepPastelSmogTheme;
import lt.selmera.chart.themes.GradientFireRedTheme;
import lt.selmera.chart.themes.GradientFireSunriseTheme;
import lt.selmera.chart.themes.GradientNatureAutumnTheme;
import lt.selmera.chart.themes.GradientNatureSnowTheme;
import lt.selmera.chart.themes.GradientOceanBlurTheme;
import lt.selmera.chart.themes.GradientOceanCitricTheme;
import lt.selmera.chart.themes.GradientOceanDepthTheme;
import lt.selmera.chart.themes.GradientSilentNightRadiationTheme;
import lt.selmera.chart.themes.GradientSilentNightSunsetTheme;
import lt.selmera.chart.themes.GradientVividSparkTheme;
import lt.selmera.chart.themes.GradientVividSunshineTheme;
import lt.selmera.chart.themes.GreenBlueTheme;
import lt.selmera.chart.themes.GreenOrangeTheme;
import lt.selmera.chart.themes.NatureInDeepTheme;
import lt.selmera.chart.themes.NatureInDesertTheme;
import lt.selmera.chart.themes.NatureTheme;
import lt.selmera.chart.themes.OceanInPearlsTheme;
import lt.selmera.chart.themes.OceanInRainTheme;
import lt.selmera.chart.themes.OceanInSunTheme;
import lt.selmera.chart.themes.OceanInSunsetTheme;
import lt.selmera.chart.themes.OceanTheme;
import lt.selmera.chart.themes.OrangeBlueTheme;
import lt.selmera.chart.themes.OrangeGreenTheme;
import lt.selmera.chart.themes.PrinterFriendlyTheme;
import lt.selmera.chart.themes.SilentNightInAshesTheme;
import lt.selmera.chart.themes.SilentNightInSpringTheme;
import lt.selmera.chart.themes.SilentNightInWinterTheme;
import lt.selmera.chart.themes.SilentNightTheme;
import lt.selmera.chart.themes.VividInBrightPastelTheme;
import lt.selmera.chart.themes.VividInDarkPastelTheme;
import lt.selmera.chart.themes.VividTheme;
import lt.selmera.chart.util.StyleUtils;

/**
 * Plugin bound to any AbstractChart, though setTheme does nothing unless the chart is a
 * MultiSeriesChartBase. All styling is written into the chart's objects and the legend, so the
 * plugin keeps no per-object state of its own.
 */
public class ColorThemesPlugin extends AbstractChartPlugin<AbstractChart<?, ?>> {

	/**
	 * Theme codes for the constructor. They run without gaps from 0 to 60, and the constructor's
	 * switch maps each one to its own theme class. Codes 42 and up select the gradient families.
	 */
	public static final int PRINTER_FRIENDLY_PAINT = 0;
	//Two color combining themes
	public static final int BLUE_ORANGE_THEME = 1;
	public static final int ORANGE_BLUE_THEME = 2;
	public static final int GREEN_ORANGE_THEME = 3;
	public static final int ORANGE_GREEN_THEME = 4;
	public static final int GREEN_BLUE_THEME = 5;
	public static final int BLUE_GREEN_THEME = 6;

	public static final int FIRE_THEME = 7;
	public static final int FIRE_IN_PINK_THEME = 8;
	public static final int FIRE_IN_PURPLE_THEME = 9;
	public static final int FIRE_IN_CHOCOLATE_THEME = 10;

	public static final int OCEAN_THEME = 11;
	public static final int OCEAN_IN_SUNSET_THEME = 12;
	public static final int OCEAN_IN_RAIN_THEME = 13;
	public static final int OCEAN_IN_PEARLS_THEME = 14;
	public static final int OCEAN_IN_SUN_THEME = 15;

	public static final int NATURE_THEME = 16;
	public static final int NATURE_IN_DESERT_THEME = 17;
	public static final int NATURE_IN_DEEP_THEME = 18;

	public static final int DARK_MAGIC_THEME = 19;
	public static final int DARK_MAGIC_IN_LILAC_THEME = 20;
	public static final int DARK_MAGIC_IN_SAPPHIRE_THEME = 21;
	public static final int DARK_MAGIC_IN_WIND_THEME = 22;
	public static final int DARK_MAGIC_IN_GLOOMY_THEME = 23;

	public static final int SILENT_NIGHT_THEME = 24;
	public static final int SILENT_NIGHT_IN_WINTER_THEME = 25;
	public static final int SILENT_NIGHT_IN_ASHES_THEME = 26;
	public static final int SILENT_NIGHT_IN_SPRING_THEME = 27;

	public static final int CAMOUFLAGE_THEME = 28;
	public static final int CAMOUFLAGE_IN_MEADOW_THEME = 29;
	public static final int CAMOUFLAGE_IN_SKY_THEME = 30;
	public static final int CAMOUFLAGE_IN_SAND_THEME = 31;

	public static final int BRIGHT_PASTEL_THEME = 32;
	public static final int BRIGHT_PASTEL_IN_LIGHT_THEME = 33;
	public static final int BRIGHT_PASTEL_IN_DARK_THEME = 34;

	public static final int DEEP_PASTEL_THEME = 35;
	public static final int DEEP_PASTEL_IN_CRYSTAL = 36;
	public static final int DEEP_PASTEL_IN_STORM_THEME = 37;
	public static final int DEEP_PASTEL_ON_BODY_THEME = 38;

	public static final int VIVID_THEME = 39;
	public static final int VIVID_IN_BRIGHT_PASTEL_THEME = 40;
	public static final int VIVID_IN_DARK_PASTEL_THEME = 41;

	//Gradient themes
	public static final int GRADIENT_FIRE_RED_THEME = 42;
	public static final int GRADIENT_FIRE_SUNRISE_THEME = 43;

	public static final int GRADIENT_OCEAN_DEPTH_THEME = 44;
	public static final int GRADIENT_OCEAN_BLUR_THEME = 45;
	public static final int GRADIENT_OCEAN_CITRUS_THEME = 46;

	public static final int GRADIENT_DARK_MAGIC_CURTAIN_THEME = 47;
	public static final int GRADIENT_DARK_MAGIC_GLOW_THEME = 48;

	public static final int GRADIENT_SILENT_NIGHT_SUNSET_THEME = 49;
	public static final int GRADIENT_SILENT_NIGHT_RADIATION_THEME = 50;

	public static final int GRADIENT_CAMOUFLAGE_MASK_THEME = 51;
	public static final int GRADIENT_CAMOUFLAGE_DUST_THEME = 52;

	public static final int GRADIENT_DEEP_PASTEL_MAGENTA_THEME = 53;
	public static final int GRADIENT_DEEP_PASTEL_SMOG_THEME = 54;

	public static final int GRADIENT_BRIGHT_PASTEL_RHUBARB_THEME = 55;
	public static final int GRADIENT_BRIGHT_PASTEL_SWAMP_THEME = 56;

	public static final int GRADIENT_VIVID_SPARK_THEME = 57;
	public static final int GRADIENT_VIVID_SUNSHINE_THEME = 58;

	public static final int GRADIENT_NATURE_AUTUMN_THEME = 59;
	public static final int GRADIENT_NATURE_SNOW_THEME = 60;

	private static final long serialVersionUID = 8712573767371429248L;

	/**
	 * Set once by the constructor. setTheme reads it for the palette size limit, the palettes and
	 * the axis, grid, marker-line and legend color arrays. Its type also decides the path: a
	 * PrinterFriendlyTheme switches series and pies from flat fills to hatch paints.
	 */
	AbstractColorThemes theme;

	/**
	 * Only the two-argument constructor sets this. While it is null, setTheme leaves legend
	 * styling out entirely, because the legend is not reached through the chart's object list.
	 */
	Legend legend = null;

	/**
	 * Builds a new theme instance for the given code through a plain switch with one case per
	 * constant. Any code outside 0 to 60 falls to the default branch, which leaves theme null.
	 */
	public ColorThemesPlugin(int paintingMode) {

		switch (paintingMode) {
		case PRINTER_FRIENDLY_PAINT:
			theme = new PrinterFriendlyTheme();
			break;
		case BLUE_ORANGE_THEME:
			theme = new BlueOrangeTheme();
			break;
		case ORANGE_BLUE_THEME:
			theme = new OrangeBlueTheme();
			break;
		case GREEN_ORANGE_THEME:
			theme = new GreenOrangeTheme();
			break;
		case ORANGE_GREEN_THEME:
			theme = new OrangeGreenTheme();
			break;
		case GREEN_BLUE_THEME:
			theme = new GreenBlueTheme();
			break;
		case BLUE_GREEN_THEME:
			theme = new BlueGreenTheme();
			break;
		case FIRE_THEME:
			theme = new FireTheme();
			break;
		case FIRE_IN_PINK_THEME:
			theme = new FireInPinkTheme();
			break;
		case FIRE_IN_PURPLE_THEME:
			theme = new FireInPurpleTheme();
			break;
		case FIRE_IN_CHOCOLATE_THEME:
			theme = new FireInChocolateTheme();
			break;
		case OCEAN_THEME:
			theme = new OceanTheme();
			break;
		case OCEAN_IN_SUNSET_THEME:
			theme = new OceanInSunsetTheme();
			break;
		case OCEAN_IN_RAIN_THEME:
			theme = new OceanInRainTheme();
			break;
		case OCEAN_IN_PEARLS_THEME:
			theme = new OceanInPearlsTheme();
			break;
		case OCEAN_IN_SUN_THEME:
			theme = new OceanInSunTheme();
			break;
		case NATURE_THEME:
			theme = new NatureTheme();
			break;
		case NATURE_IN_DESERT_THEME:
			theme = new NatureInDesertTheme();
			break;
		case NATURE_IN_DEEP_THEME:
			theme = new NatureInDeepTheme();
			break;
		case DARK_MAGIC_THEME:
			theme = new DarkMagicTheme();
			break;
		case DARK_MAGIC_IN_LILAC_THEME:
			theme = new DarkMagicInLilacTheme();
			break;
		case DARK_MAGIC_IN_SAPPHIRE_THEME:
			theme = new DarkMagicInSapphireTheme();
			break;
		case DARK_MAGIC_IN_WIND_THEME:
			theme = new DarkMagicInWindTheme();
			break;
		case DARK_MAGIC_IN_GLOOMY_THEME:
			theme = new DarkMagicInGloomyTheme();
			break;
		case SILENT_NIGHT_THEME:
			theme = new SilentNightTheme();
			break;
		case SILENT_NIGHT_IN_WINTER_THEME:
			theme = new SilentNightInWinterTheme();
			break;
		case SILENT_NIGHT_IN_ASHES_THEME:
			theme = new SilentNightInAshesTheme();
			break;
		case SILENT_NIGHT_IN_SPRING_THEME:
			theme = new SilentNightInSpringTheme();
			break;
		case CAMOUFLAGE_THEME:
			theme = new CamouflageTheme();
			break;
		case CAMOUFLAGE_IN_MEADOW_THEME:
			theme = new CamouflageInMeadowTheme();
			break;
		case CAMOUFLAGE_IN_SKY_THEME:
			theme = new CamouflageInSkyTheme();
			break;
		case CAMOUFLAGE_IN_SAND_THEME:
			theme = new CamouflageInSandTheme();
			break;
		case BRIGHT_PASTEL_THEME:
			theme = new BrightPastelTheme();
			break;
		case BRIGHT_PASTEL_IN_LIGHT_THEME:
			theme = new BrightPastelInLightTheme();
			break;
		case BRIGHT_PASTEL_IN_DARK_THEME:
			theme = new BrightPastelInDarkTheme();
			break;
		case DEEP_PASTEL_THEME:
			theme = new DeepPastelTheme();
			break;
		case DEEP_PASTEL_IN_CRYSTAL:
			theme = new DeepPastelInCrystalTheme();
			break;
		case DEEP_PASTEL_IN_STORM_THEME:
			theme = new DeepPastelInStormTheme();
			break;
		case DEEP_PASTEL_ON_BODY_THEME:
			theme = new DeepPastelOnBodyTheme();
			break;
		case VIVID_THEME:
			theme = new VividTheme();
			break;
		case VIVID_IN_BRIGHT_PASTEL_THEME:
			theme = new VividInBrightPastelTheme();
			break;
		case VIVID_IN_DARK_PASTEL_THEME:
			theme = new VividInDarkPastelTheme();
			break;
		case GRADIENT_FIRE_RED_THEME:
			theme = new GradientFireRedTheme();
			break;
		case GRADIENT_FIRE_SUNRISE_THEME:
			theme = new GradientFireSunriseTheme();
			break;
		case GRADIENT_OCEAN_DEPTH_THEME:
			theme = new GradientOceanDepthTheme();
			break;
		case GRADIENT_OCEAN_BLUR_THEME:
			theme = new GradientOceanBlurTheme();
			break;
		case GRADIENT_OCEAN_CITRUS_THEME:
			theme = new GradientOceanCitricTheme();
			break;
		case GRADIENT_DARK_MAGIC_CURTAIN_THEME:
			theme = new GradientDarkMagicCurtainTheme();
			break;
		case GRADIENT_DARK_MAGIC_GLOW_THEME:
			theme = new GradientDarkMagicGlowTheme();
			break;
		case GRADIENT_SILENT_NIGHT_SUNSET_THEME:
			theme = new GradientSilentNightSunsetTheme();
			break;
		case GRADIENT_SILENT_NIGHT_RADIATION_THEME:
			theme = new GradientSilentNightRadiationTheme();
			break;
		case GRADIENT_CAMOUFLAGE_MASK_THEME:
			theme = new GradientCamouflageMaskTheme();
			break;
		case GRADIENT_CAMOUFLAGE_DUST_THEME:
			theme = new GradientCamouflageDustTheme();
			break;
		case GRADIENT_DEEP_PASTEL_MAGENTA_THEME:
			theme = new GradientDeepPastelMagentaTheme();
			break;
		case GRADIENT_DEEP_PASTEL_SMOG_THEME:
			theme = new GradientDeepPastelSmogTheme();
			break;
		case GRADIENT_BRIGHT_PASTEL_RHUBARB_THEME:
			theme = new GradientBrightPastelRhubarbTheme();
			break;
		case GRADIENT_BRIGHT_PASTEL_SWAMP_THEME:
			theme = new GradientBrightPastelSwampTheme();
			break;
		case GRADIENT_VIVID_SPARK_THEME:
			theme = new GradientVividSparkTheme();
			break;
		case GRADIENT_VIVID_SUNSHINE_THEME:
			theme = new GradientVividSunshineTheme();
			break;
		case GRADIENT_NATURE_AUTUMN_THEME:
			theme = new GradientNatureAutumnTheme();
			break;
		case GRADIENT_NATURE_SNOW_THEME:
			theme = new GradientNatureSnowTheme();
			break;
		default:
			theme = null;
			break;
		}
	}

	/**
	 * Chooses the theme exactly as the single-argument constructor does, then keeps the legend
	 * that setTheme will also color.
	 */
	public ColorThemesPlugin(int paintingMode, Legend legend) {
		this(paintingMode);
		this.legend = legend;
	}

	/**
	 * Activation is the only place inside this class that applies the theme. Since setTheme is
	 * public, it can also be run again directly, for example after objects have been added to the
	 * chart.
	 */
	@Override
	public void activate() {
		setTheme();
	}

	/**
	 * Writes colors into the chart's objects in their list order and throws PaletteSizeException
	 * when the theme's palette_size is positive but smaller than the number of items to color. A
	 * palette_size of zero or below skips that check, except in the printer-friendly pie branch.
	 */
	public void setTheme() throws PaletteSizeException {
		Color[] palette = null;
		// Scratch dash pattern with four entries. It is refilled from a freshly seeded Random for
		// each printer-friendly series before it is used.
		float[] dash = new float[4];
		// Only multi-series charts expose an object list, so any other chart is left exactly as it
		// was.
		if (getChart() instanceof MultiSeriesChartBase<?, ?>) {
			ChartObject[] objects = ((MultiSeriesChartBase<?, ?>) getChart()).getObjects();

			int pieSizeCount;
			int count = 0;
			Random random;

			// find how many series objects there is:
			for (ChartObject obj : objects) {
				// Only AbstractChartObject items are counted. The count sizes the palette and then
				// serves as a descending index into it as colors are handed out.
				if (obj instanceof AbstractChartObject<?>) {
					count++;
				}
			}

			// Worked case: with palette_size 10 and 12 counted objects the check throws. With
			// palette_size 10 and 8 objects, or with palette_size 0, the code goes on to build the
			// palette.
			if (theme.palette_size < count && theme.palette_size > 0) {
				throw new PaletteSizeException(theme.palette_size);
			}

			// The palette is requested before count is decremented, so it has exactly one slot per
			// counted object.
			palette = theme.getPalette(count);

			// Each object is dispatched on its type through an else-if chain. Axes receive the
			// theme's axis colors at indices 0 to 3 for ticks, label text, axis line and title.
			// Grids, marker lines and the printer-friendly hatch cases follow the same pattern.
			// Objects that match no branch, such as a Marker, are left untouched.
			for (int i = 0; i < objects.length; i++) {
				final ChartObject object = objects[i];
				// For ordinary themes, every AbstractChartObject is handled here, so the later
				// axis, grid and marker-line branches see only objects that fail this test.
				// Because count is pre-decremented, three objects in a row get palette[2],
				// palette[1] and palette[0]. Line series use the same color for their stroke, and
				// everything else gets a black outline.
				if (object instanceof AbstractChartObject<?> && !(theme instanceof PrinterFriendlyTheme)) {
					((AbstractChartObject<?>) object).getPaintStyle().setTransparencyValue(255);
					((AbstractChartObject<?>) object).getPaintStyle().setBackground(palette[--count]);
					((AbstractChartObject<?>) object).getPaintStyle().setForeground(
							(object instanceof LineSeries) ? palette[count] : Color.black);

					// A pie series is colored again slice by slice, using a palette sized to its
					// legend entries, with slice j getting piePalette[j].
					if (objects[i] instanceof PieSeries) {
						// The number of legend entries is taken as the number of slices to color.
						pieSizeCount = (int) ((PieSeries) objects[i]).createLegendEntries().length;

						// The same limit applies here as for the whole chart. With palette_size 0
						// the check is skipped.
						if (theme.palette_size < pieSizeCount && theme.palette_size > 0) {
							throw new PaletteSizeException(theme.palette_size);
						}
						// This palette is separate from the series palette, so slice colors do not
						// use up the series count.
						Color[] piePalette = theme.getPalette(pieSizeCount);

						// With a metadata model, only slices whose STYLE column yields a Styles
						// object are restyled, and a slice with no style there keeps its look.
						// Without a metadata model, the series' own style is keyed by the slice
						// index string.
						for (int j = 0; j < pieSizeCount; j++) {
							Styles styles = null;
							if (((PieSeries) objects[i]).getMetaDataModel() != null
									&& (styles = (Styles) SeriesHelper.getMetaData(
											((PieSeries) objects[i]).getMetaDataModel(),
											((PieSeries) objects[i]).getDataModel(), DataColumnType.STYLE, j)) != null) {
								styles.getPaintStyle().setBackground(piePalette[j]);
								styles.getPaintStyle().setForeground(Color.black);
								styles.getPaintStyle().setPaintMode(PaintMode.FILL_PAINT);
							} else if (((PieSeries) objects[i]).getMetaDataModel() == null) {
								((PieSeries) objects[i]).style.setBackground(StyleUtils.getIntegerString(j), piePalette[j]);
								((PieSeries) objects[i]).style.setForeground(StyleUtils.getIntegerString(j), Color.black);
							}
						}

						// The whole-series fill mode is set only on the path that has no metadata
						// model. On the metadata path each slice's Styles object carries its own
						// FILL_PAINT mode.
						if (((PieSeries) objects[i]).getMetaDataModel() == null) {
							((PieSeries) objects[i]).setPaintMode(PaintMode.FILL_PAINT);
						}
					}
				} else if (object instanceof MarkerDecorableSeries<?> && theme instanceof PrinterFriendlyTheme) {
					// seeded by the object's position so the dash pattern is the same on every call
					random = new Random(i);
					// Entry j is drawn from 0 up to 5(j+1)-1. The first dash value therefore lies
					// in 0 to 4 and the fourth in 0 to 19, and because of the fixed seed the same
					// position always yields the same pattern.
					for (int j = 0; j < 4; j++) {
						dash[j] = (float) random.nextInt(5 * (j + 1));
					}

					((MarkerDecorableSeries<?>) objects[i]).setPaintMode(PaintMode.HATCH_PAINT);
					((MarkerDecorableSeries<?>) objects[i]).getPaintStyle().getHatchStyle()
							.setPaint(selectHatch(--count, palette[0], palette[1]));
					((MarkerDecorableSeries<?>) objects[i]).getPaintStyle().setTransparencyValue(255);
					((MarkerDecorableSeries<?>) objects[i]).getPaintStyle().setForeground(Color.black);

					// Stroke width comes from the same Random after the four dash draws, so it is
					// also fixed for a given position: nextInt(3)+2 gives a width of 2, 3 or 4.
					// Other series kinds in this branch keep their stroke and get only the hatch
					// paint.
					if (((MarkerDecorableSeries<?>) objects[i]) instanceof LineSeries) {
						((MarkerDecorableSeries<?>) objects[i]).getPaintStyle().setStroke(
								new BasicStroke(random.nextInt(3) + 2, 0, 0, 10,
										dash, 0));
					}
				} else if (object instanceof PieSeries<?> && theme instanceof PrinterFriendlyTheme) {
					random = new Random(i);
					for (int j = 0; j < 4; j++) {
						dash[j] = (float) random.nextInt(5 * (j + 1));
					}

					// The slice count again comes from the legend entries, and hatch patterns are
					// assigned by slice index rather than by position in the chart.
					pieSizeCount = (int) ((PieSeries<?>) objects[i]).createLegendEntries().length;

					// This check has no palette_size > 0 guard, so any slice count above
					// palette_size throws, including when palette_size is 0.
					if (theme.palette_size < pieSizeCount) {
						throw new PaletteSizeException(theme.palette_size);
					}

					// Slice j gets hatch pattern j, built from palette[0] and palette[1]. Indices
					// 13 to 25 reuse the thirteen patterns with their colors swapped, as described
					// at selectHatch.
					for (int j = 0; j < pieSizeCount; j++) {
						Styles styles = null;
						if (((PieSeries<?>) objects[i]).getMetaDataModel() != null
								&& (styles = (Styles) SeriesHelper.getMetaData(
										((PieSeries<?>) objects[i]).getMetaDataModel(),
										((PieSeries<?>) objects[i]).getDataModel(), DataColumnType.STYLE, j)) != null) {
							// On the metadata path the hatch is set through getStyle while the
							// foreground and mode go through getPaintStyle. On the path without
							// metadata, the series style is keyed by Integer.toString(j).
							styles.getStyle().setPaint(selectHatch(j, palette[0], palette[1]));
							styles.getPaintStyle().setForeground(Color.black);
							styles.getPaintStyle().setPaintMode(PaintMode.HATCH_PAINT);
						} else if (((PieSeries<?>) objects[i]).getMetaDataModel() == null) {
							((PieSeries<?>) objects[i]).style.setPaint(selectHatch(j, palette[0], palette[1]),
									Integer.toString(j));
							((PieSeries<?>) objects[i]).style.setForeground(Integer.toString(j), Color.black);
						}
					}

					((PieSeries<?>) objects[i]).setPaintMode(PaintMode.HATCH_PAINT);
					((PieSeries<?>) objects[i]).getPaintStyle().getHatchStyle()
							.setPaint(selectHatch(--count, palette[0], palette[1]));
					((PieSeries<?>) objects[i]).getPaintStyle().setTransparencyValue(255);
					((PieSeries<?>) objects[i]).getPaintStyle().setForeground(Color.black);
				} else if (object instanceof Axis) {
					((Axis<?, ?, ?>) objects[i]).style.setForeground("ticks", theme.getAxesColors()[0]);
					((Axis<?, ?, ?>) objects[i]).getTextStyle().setColor(AxisTextPaintTags.LABEL, theme.getAxesColors()[1]);
					((Axis<?, ?, ?>) objects[i]).style.setForeground("axis", theme.getAxesColors()[2]);
					((Axis<?, ?, ?>) objects[i]).style.setColor("title", theme.getAxesColors()[3]);
				} else if (object instanceof Grid) {
					((Grid) object).getPaintStyle().setForeground(theme.getGridColors()[1]);
					// A grid color array with more than two entries turns the background into a
					// cyclic vertical gradient from gridColors[0] to gridColors[2], running from
					// (0.5, 1) to (0.5, 0). In both cases gridColors[1] is the line color.
					if (theme.getGridColors().length > 2) {
						((Grid) objects[i]).setPaintMode(PaintMode.GRADIENT_PAINT);
						((Grid) objects[i]).getPaintStyle().getGradientStyle().setGradientStart(0.5f, 1f);
						((Grid) objects[i]).getPaintStyle().getGradientStyle().setGradientEnd(0.5f, 0);
						((Grid) objects[i]).getPaintStyle().getGradientStyle().setCyclic(true);
						((Grid) objects[i]).getPaintStyle().getGradientStyle()
								.setColors(theme.getGridColors()[0], theme.getGridColors()[2]);
						((Grid) objects[i]).getPaintStyle().getGradientStyle().setGradientFactor(1);
					} else
						((Grid) objects[i]).getPaintStyle().setBackground(theme.getGridColors()[0]);
				} else if (object instanceof MarkerLine) {
					((MarkerLine) object).getPaintStyle().setForeground(theme.getMarkerLineColors()[0]);
				} else if (object instanceof Marker) {
					// colorize itself
				}
			}

			// The legend is styled after all chart objects and only when one was supplied to the
			// constructor.
			if (legend != null) {
				// Four or more legend colors give a cyclic vertical gradient from index 0 to index
				// 3. Index 1 is used for text and index 2 for the default foreground. With fewer
				// entries, indices 0 to 2 are used as a plain background, text color and
				// foreground, so at least three are needed.
				if (theme.getLegendColors().length > 3) {
					legend.setPaintMode(PaintMode.GRADIENT_PAINT);
					legend.getPaintStyle().getGradientStyle().setGradientStart(0.5f, 1f);
					legend.getPaintStyle().getGradientStyle().setGradientEnd(0.5f, 0);
					legend.getPaintStyle().getGradientStyle().setCyclic(true);
					legend.getPaintStyle().getGradientStyle()
							.setColors(theme.getLegendColors()[0], theme.getLegendColors()[3]);
					legend.getPaintStyle().getGradientStyle().setGradientFactor(1);
					legend.getPaintStyle().setForeground(LegendPaintTags.DEFAULT, theme.getLegendColors()[2]);
					legend.getTextStyle().setColor(theme.getLegendColors()[1]);
				} else {
					legend.getPaintStyle().setBackground(theme.getLegendColors()[0]);
					legend.getTextStyle().setColor(theme.getLegendColors()[1]);
					legend.getPaintStyle().setForeground(theme.getLegendColors()[2]);
				}
			}
		}
	}

	/**
	 * Nothing is undone here, so the colors applied during activation stay on the chart after
	 * deactivation.
	 */
	@Override
	public void deactivate() {
	}

	/**
	 * Maps an index to one of thirteen hatch patterns. For indices 13 to 25, 13 is subtracted and
	 * the colors are swapped: the line color becomes the background and a darker copy of the
	 * original background draws the lines. For example, index 15 gives pattern 2 with swapped
	 * colors. Negative indices and indices of 26 or more return null.
	 */
	private Paint selectHatch(int index, Color paintBackgroundColor, Color paintLineColor) {
		Color tempBackground = null;
		int i = index;
		if (index > 12) {
			i -= 13;
			tempBackground = paintLineColor;
			paintLineColor = paintBackgroundColor.darker();
			paintBackgroundColor = tempBackground;
		}
		switch (i) {
		case 0:
			return HatchFillPalette.create75LinePaint(paintBackgroundColor, paintLineColor);
		case 1:
			return HatchFillPalette.create45LinePaint(paintBackgroundColor, paintLineColor);
		case 2:
			return HatchFillPalette.create75NCLinePaint(paintBackgroundColor, paintLineColor);
		case 3:
			return HatchFillPalette.create45NCLinePaint(paintBackgroundColor, paintLineColor);
		case 4:
			return HatchFillPalette.createBreakLinePaint(paintBackgroundColor, paintLineColor);
		case 5:
			return HatchFillPalette.createCirclePaint(paintBackgroundColor, paintLineColor);
		case 6:
			return HatchFillPalette.createCrossed90LinePaint(paintBackgroundColor, paintLineColor);
		case 7:
			return HatchFillPalette.createCrossed45LinePaint(paintBackgroundColor, paintLineColor);
		case 8:
			return HatchFillPalette.createDiamondPaint(paintBackgroundColor, paintLineColor);
		case 9:
			// Only the dot pattern takes a single color, so the background argument is not passed
			// to it.
			return HatchFillPalette.createDotPaint(paintLineColor);
		case 10:
			return HatchFillPalette.createSunPaint(paintBackgroundColor, paintLineColor);
		case 11:
			return HatchFillPalette.createTrianglePaint(paintBackgroundColor, paintLineColor);
		case 12:
			return HatchFillPalette.createTriple75LinePaint(paintBackgroundColor, paintLineColor);
		default:
			return null;
		}
	}
}
