/*
 * Applies saved style settings, one text line per setting, to a tree of chart views and can record
 * an undo action for each value it sets. loadStyles reads all lines, and setLoadedProperties sorts
 * them so that wildcard lines come first. Each line is then offered to every node of the view
 * tree, whose paths are built from class names and indices. When a line starts with a node's path
 * followed by ';', the rest is parsed into a value stored in that node's Style, so later specific
 * lines overwrite earlier wildcard ones.
 */
package lt.selmera.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.font.TextAttribute;
import lt.selmera.chart.chart2D.axis.Axis2DRadar;
import lt.selmera.chart.chart2D.axis.RadarAxisSet;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart2D.series.SupplementalPieSeries;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.ViewGrid;

public class StyleLoader extends StylePersistence {
	/**
	 * Matches value against each constant's toString(). A null value, the literal text "null" or
	 * no match all yield null, which is then stored as the attribute value.
	 */
	private Object getEnumerationValue(String value, Class<? extends Enum<?>> enumType) {
		if (value != null && !value.equals("null")) {
			Object[] enums = enumType.getEnumConstants();
			for (Object o : enums) {
				if (value.equals(o.toString())) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * After the prefix, expects a space-separated count followed by at least that many tokens,
	 * each passed to Color.decode; extra tokens are ignored. Example: "2 t1 t2 t3" gives two
	 * colours, from t1 and t2.
	 */
	private Color[] paletteFromString(String str, String prefix) {
		Color[] v = null;

		str = str.substring(prefix.length()).trim();
		final String[] colorsStr = str.split(" ");
		final int count = Integer.parseInt(colorsStr[0]);
		v = new Color[count];
		int index = 1;
		for (int i = 0; i < count; i++) {
			v[i] = Color.decode(colorsStr[index++]);
		}

		return v;
	}

	private void setLoadedProperties(final List<String> l, ViewContainer view, final Stack<EditStyleAction> undoStack) {
		// Collections.sort is stable, so lines the comparator ties keep their file order, while
		// wildcard lines move ahead of specific ones.
		Collections.sort(l, new InputLinesComparator());
		// Every line walks the whole view tree from the root container, so it is matched against
		// every node path.
		for (String str : l) {
			setProperty(view, str, undoStack);
		}
	}

	/**
	 * Builds each node's path as the parent path plus 'ClassName!index#', then offers the line to
	 * that node's style and its children. Only the LabeledChart and DecoratedView tests are
	 * exclusive, so a view of several other kinds is handled once for each.
	 */
	private void setProperty(final String path, final View view, final String str, final Stack<EditStyleAction> undoStack, final int index) {
		if (view != null) {
			String childPath = null;

			if (view instanceof LabeledChart) {
				LabeledChart labeledChart = (LabeledChart) view;
				childPath = path + getClassName(LabeledChart.class) + "!" + index + "#";
				setProperty(childPath, labeledChart.style, str, undoStack);

				Enumeration<View> views = labeledChart.getViews();
				while (views.hasMoreElements()) {
					setProperty(childPath, views.nextElement(), str, undoStack, 0);
				}

			} else if (view instanceof DecoratedView) {
				DecoratedView decoratedView = (DecoratedView) view;
				childPath = path + getClassName(DecoratedView.class) + "!" + index + "#";
				setProperty(childPath, decoratedView.style, str, undoStack);

				Enumeration<View> views = decoratedView.getViews();
				while (views.hasMoreElements()) {
					setProperty(childPath, views.nextElement(), str, undoStack, 0);
				}
			}

			if (view instanceof ViewGrid) {
				ViewGrid viewGrid = (ViewGrid) view;
				// The grid's own index is always 0 whatever the caller passed. Its children are
				// numbered 0, 1, 2 in enumeration order, whereas children of LabeledChart and
				// DecoratedView all get 0.
				childPath = path + getClassName(ViewGrid.class) + "!0#";
				setProperty(childPath, viewGrid.style, str, undoStack);

				Enumeration<View> views = viewGrid.getViews();
				int count = 0;
				while (views.hasMoreElements()) {
					setProperty(childPath, views.nextElement(), str, undoStack, count);
					count++;
				}
			}

			if (view instanceof AbstractLegend) {
				AbstractLegend legend = (AbstractLegend) view;
				setProperty(path + getClassName(legend) + "!0#", legend.style, str, undoStack);
			}

			if (view instanceof MultiSeriesChartBase) {
				MultiSeriesChartBase msc = (MultiSeriesChartBase) view;
				setProperty(path + getClassName(msc) + "!0#", msc.style, str, undoStack);

				if (msc.getObjects() != null) {
					// Counts chart objects per concrete class. For two objects of class A and one
					// of class B, the paths use A!0, A!1 and B!0.
					Map<Class<?>, Integer> classInst = new HashMap<Class<?>, Integer>();
					for (ChartObject o : msc.getObjects()) {
						if (o instanceof AbstractChartObject) {
							AbstractChartObject ao = (AbstractChartObject) o;
							Integer instancesNum = 0;

							if (classInst.containsKey(ao.getClass())) {
								instancesNum = classInst.get(ao.getClass()) + 1;
							}
							classInst.put(ao.getClass(), instancesNum);

							List<String> list = getClassHierarchyNames(ao);
							// Each object's style is offered three kinds of path. The first is
							// every hierarchy class with the '!*' wildcard, the second is every
							// hierarchy class with the instance number. The last is its own class
							// with the instance number, which is also the base path for its parts
							// below.
							for (int i = list.size() - 1; i >= 0; i--) {
								String className = list.get(i);
								setProperty(path + getClassName(msc) + "!0#" + className + "!*#", ao.style, str, undoStack);
							}

							for (int i = list.size() - 1; i >= 0; i--) {
								String className = list.get(i);
								setProperty(path + getClassName(msc) + "!0#" + className + "!"
										+ instancesNum + "#", ao.style, str, undoStack);
							}

							childPath = path + getClassName(msc) + "!0#" + getClassName(ao) + "!" + instancesNum
									+ "#";
							setProperty(childPath, ao.style, str, undoStack);

							if (ao instanceof RadarAxisSet) {
								RadarAxisSet rs = (RadarAxisSet) ao;
								// Axis paths insert the owning view's class name and number the
								// axes by their order in getAxes().
								String childPath1 = childPath + getClassName(view) + "!0#";
								int iter1 = 0;
								for (Axis2DRadar axis : rs.getAxes()) {
									setProperty(childPath1 + getClassName(axis) + "!" + iter1 + "#", axis.style, str, undoStack);
									iter1++;
								}
							}

							if (ao instanceof PieSeries) {
								PieSeries pr = (PieSeries) ao;
								// Applies one meta-data style per legend entry, addressed by the
								// meta-data model's class name and the entry index; entries
								// without a Styles value are skipped.
								int size_ = pr.createLegendEntries().length;
								for (int iter1 = 0; iter1 < size_; iter1++) {
									if (pr.getMetaDataModel() != null) {
										Styles styles = ((Styles) SeriesHelper.getMetaData(pr.getMetaDataModel(), pr.getDataModel(), DataColumnType.STYLE, iter1));
										if (styles != null) {
											setProperty(childPath + getClassName(pr.getMetaDataModel()) + "!" + iter1 + "#", styles.getStyle(), str,
													undoStack);
										}
									}
								}
							} else if (ao instanceof SupplementalPieSeries) {
								// A supplemental pie reuses the main series' legend entries and
								// meta data, but under its own path.
								PieSeries prMain = ((SupplementalPieSeries) ao).getMainSeries();
								int size_ = prMain.createLegendEntries().length;
								for (int iter1 = 0; iter1 < size_; iter1++) {
									if (prMain.getMetaDataModel() != null) {
										Styles styles = ((Styles) SeriesHelper.getMetaData(prMain.getMetaDataModel(), prMain.getDataModel(), DataColumnType.STYLE, iter1));
										if (styles != null) {
											setProperty(childPath + getClassName(prMain.getMetaDataModel()) + "!" + iter1 + "#", styles.getStyle(),
													str, undoStack);
										}
									}
								}
							} else if (ao instanceof Pie3DSeries) {
								Pie3DSeries pr = (Pie3DSeries) ao;
								int size_ = pr.createLegendEntries().length;
								for (int iter1 = 0; iter1 < size_; iter1++) {
									if (pr.getMetaDataModel() != null) {
										Styles styles = ((Styles) SeriesHelper.getMetaData(pr.getMetaDataModel(), pr.getDataModel(), DataColumnType.STYLE, iter1));
										if (styles != null) {
											setProperty(childPath + getClassName(pr.getMetaDataModel()) + "!" + iter1 + "#", styles.getStyle(), str,
													undoStack);
										}
									}
								}
							} else if (ao instanceof SurfaceSeries) {
								// A palette line is the object's path, then ' ;pallete;', then the
								// palette data, with no tag or attribute part.
								if (str.startsWith(childPath + " ;pallete;")) {
									((SurfaceSeries) ao).setColorPalette(paletteFromString(str, childPath + " ;pallete;"));
								}
							} else if (ao instanceof Surface3DSeries) {
								if (str.startsWith(childPath + " ;pallete;")) {
									((Surface3DSeries) ao).setColorPalette(paletteFromString(str, childPath + " ;pallete;"));
								}
							} else if (ao instanceof ContourSeries) {
								if (str.startsWith(childPath + " ;pallete;")) {
									((ContourSeries) ao).setColorPalette(paletteFromString(str, childPath + " ;pallete;"));
								}
							}

							if (ao instanceof MarkerDecorableSeries) {
								MarkerDecorableSeries mds = (MarkerDecorableSeries) ao;

								for (MarkerEntry me : (List<MarkerEntry>) mds.getMarkers()) {
									Marker marker = me.getMarker();
									if (marker instanceof AbstractMarker) {
										AbstractMarker aMarker = (AbstractMarker) marker;
										// Markers are indexed by vertical alignment rather than by
										// a counter, so two markers with the same alignment share
										// a path and receive the same lines.
										setProperty(childPath + getClassName(marker) + "!" + me.getVerticalAlignment() + "#", aMarker.style, str, undoStack);
									}
								}
							}
						}
					}
				}
			}

			if (view instanceof LabelView) {
				LabelView labelView = (LabelView) view;
				// Uses the index passed by the caller, which is nonzero only for ViewGrid
				// children.
				childPath = path + getClassName(labelView) + "!" + index + "#";
				setProperty(childPath, labelView.style, str, undoStack);
			}
		}
	}

	private void setProperty(final String path, final Style style, final String str, final Stack<EditStyleAction> undoStack) {
		// The line must begin with this exact path, and the trimmed remainder must begin with ';'.
		// This rejects lines for deeper nodes: for path 'A!0#', a line 'A!0#B!0# ;...' leaves
		// 'B!0# ;...'.
		if (str.startsWith(path)) {
			String str1 = str.substring(path.length()).trim();
			if (str1.startsWith(";")) {
				setProperty(style, str1, undoStack);
			}
		}
	}

	private void setProperty(ViewContainer cont, final String str, final Stack<EditStyleAction> undoStack) {
		if (cont == null) {
			return;
		}

		// The root container's path is its class name with index 0; its JChartPanel style and its
		// view share that prefix.
		String childPath = getClassName(cont) + "!0#";
		if (cont instanceof JChartPanel) {
			JChartPanel jcp = (JChartPanel) cont;
			setProperty(childPath, jcp.style, str, undoStack);
		}

		setProperty(childPath, cont.getView(), str, undoStack, 0);
	}

	/**
	 * Expects a remainder such as ';x;T;A; = java.awt.Color[rgb;1.0;0.0;0.0]'. The first regex
	 * takes the second and third ';'-fields as tag T and attribute A. The second takes the type
	 * between '=' and '['. The third takes the text inside the first bracket pair as the value. If
	 * any of the four is missing, the line is ignored.
	 */
	private void setProperty(final Style style, final String str, final Stack<EditStyleAction> undoStack) {
		String tag = null;
		String attribute = null;

		String fullRegex = "^;([^;]*);([^;]*);([^;]*); = .*";

		Pattern p = null;
		Matcher m = null;
		boolean b = false;

		p = Pattern.compile(fullRegex);
		m = p.matcher(str);
		b = m.find();

		if (b == true) {
			tag = m.group(2).trim();
			attribute = m.group(3).trim();
		}

		fullRegex = "=([^=\\[]*)\\[";
		p = Pattern.compile(fullRegex);
		m = p.matcher(str);
		b = m.find();

		String typeStr = null;
		String valueStr = null;

		if (b == true) {
			typeStr = m.group(1).trim();
		}

		fullRegex = "\\[([^\\[\\]]*)\\]";
		p = Pattern.compile(fullRegex);
		m = p.matcher(str);
		b = m.find();

		if (b == true) {
			valueStr = m.group(1).trim();
		}

		if (tag != null && attribute != null && typeStr != null && valueStr != null) {
			try {
				Object value = null;
				Key styleKey = new Key(tag, attribute);

				// Colour values take three forms: 'cmyk;c;m;y;k', 'rgb;r;g;b' with float fields,
				// or a single integer for Color(int). Any other multi-field value leaves value
				// null.
				if (typeStr.equals("java.awt.Color")) {
					final String[] arr = valueStr.split(";");
					if (arr.length > 1) {
						if (arr.length == 5 && "cmyk".equals(arr[0])) {
							final float c = Float.parseFloat(arr[1]);
							final float m1 = Float.parseFloat(arr[2]);
							final float y = Float.parseFloat(arr[3]);
							final float k = Float.parseFloat(arr[4]);
							value = new ColorSpaceCMYK().createColor(c, m1, y, k);
						} else if (arr.length == 4 && "rgb".equals(arr[0])) {
							final float r = Float.parseFloat(arr[1]);
							final float g = Float.parseFloat(arr[2]);
							final float b1 = Float.parseFloat(arr[3]);
							value = new Color(r, g, b1);
						}

					} else {
						value = new Color(Integer.parseInt(valueStr));
					}
				} else if (typeStr.equals("java.awt.Font")) {
					// Font values are 'name;style;size' with an optional fourth field; when that
					// field parses as true, an underlined font is derived from the base one.
					final String[] arr = valueStr.split(";");
					final String name = arr[0];
					final int style1 = Integer.parseInt(arr[1]);
					final int size = Integer.parseInt(arr[2]);
					Font font = new Font(name, style1, size);
					if (arr.length > 3 && true == Boolean.parseBoolean(arr[3])) {
						Map<TextAttribute, Object> fontAttributes = new HashMap<TextAttribute, Object>();
						fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
						value = font.deriveFont(fontAttributes);
					} else {
						value = font;
					}
				} else if (typeStr.equals(PaintMode.class.getName())) {
					value = getEnumerationValue(valueStr, PaintMode.class);
				} else if (typeStr.equals("java.awt.BasicStroke")) {
					final String[] arr = valueStr.split(";");
					if (arr.length > 0) {
						value = new BasicStroke(Float.parseFloat(arr[0]));
					}
				} else if (typeStr.equals(Object.class.getName())) {
					// plain objects are not parsed, the attribute is cleared
					value = null;
				} else {
					System.out.println("Unsupported parameter type: " + typeStr);
					// Clearing the key skips both the undo record and setObject.
					styleKey = null;
				}

				// every supported type is applied, even when its value could not be built
				if (styleKey != null) {
					if (undoStack != null) {
						// The action is built before setObject, so it captures the value being
						// replaced; undoing the stacked actions in reverse order restores the
						// values held before loading.
						EditStyleAction esa = new EditStyleAction(style, styleKey);
						undoStack.add(esa);
					}
					style.setObject(tag, attribute, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lines read before an IOException are still applied. On the normal path, closing the reader
	 * also closes iStream.
	 */
	public void loadStyles(final InputStream iStream, ViewContainer view, final Stack<EditStyleAction> undoStack) {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(iStream));
			String line = null;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		setLoadedProperties(lines, view, undoStack);
	}

	/**
	 * FileReader uses the platform default charset. If the file cannot be opened, lines stays
	 * empty and nothing is applied.
	 */
	public void loadStyles(final String filename, ViewContainer view, final Stack<EditStyleAction> undoStack) {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = null;
		try {
			File file = new File(filename);
			in = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setLoadedProperties(lines, view, undoStack);
	}
}
