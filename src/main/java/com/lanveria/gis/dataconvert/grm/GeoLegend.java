package com.lanveria.gis.dataconvert.grm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lanveria.gis.utils.Colors;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Style settings for one legend, read from and written to a Legend XML element. Every style
 * property is kept as a string in one map keyed by its Tag constant, so one instance can hold pen,
 * brush, text, symbol, point and image settings at once. The pen keys also serve as the polygon
 * border, so loading a Brush element overwrites the pen color, width, unit and style.
 */
public class GeoLegend {

	// ---------------------------------------------
	// Attribute names of the legend element
	// ---------------------------------------------
	private final String TagType = "type";
	private final String TagName = "name";
	private final String TagMinScale = "min";
	private final String TagMaxScale = "max";

	// unit of size
	private final String TagSizeUnitP = "pixel";
	/**
	 * Units are compared to "meter" ignoring case. Any other unit string, including an unknown
	 * one, is treated as pixels.
	 */
	private final String TagSizeUnitM = "meter";

	/**
	 * The object type this legend is used for.
	 */
	public GeoObjTypes LegendType = GeoObjTypes.Non;

	/**
	 * The name of legend
	 */
	public String Name = "";

	/**
	 * The minimum scale.
	 */
	public int MinScale = 0;

	/**
	 * The maximum scale.
	 */
	public int MaxScale = 0;

	/**
	 * Custom settings, stored as child elements of the legend.
	 */
	public Map<String, String> Options = new HashMap<>();

	// ---------------------------------------------
	// Style values stored as strings by tag name.
	// ---------------------------------------------
	private Map<String, String> values = new HashMap<>();

	// get a string value as String
	private String getValue(String tag, String defaultValue) {
		// A key that is present always wins over the default, even when its stored value is an
		// empty string.
		return this.values.containsKey(tag) ? this.values.get(tag) : defaultValue;
	}

	// get a string expression value as boolean
	private boolean getValueAsBoolean(String tag, boolean defaultValue) {
		return this.values.containsKey(tag) ? Boolean.parseBoolean(this.values.get(tag)) : defaultValue;
	}

	// get a string expression value as double
	private double getValueAsDouble(String tag, double defaultValue) {
		// Only a missing key falls back to the default. A stored string that does not parse throws
		// NumberFormatException instead of returning the default.
		return this.values.containsKey(tag) ? Double.parseDouble(this.values.get(tag)) : defaultValue;
	}

	// get a string expression value as a color
	private int getValueAsColor(String tag, int defaultValue) {
		// Color.parseColor throws IllegalArgumentException for a stored string it cannot read. The
		// default is used only when the key is absent.
		return this.values.containsKey(tag) ? Color.parseColor(this.values.get(tag)) : defaultValue;
	}

	// set a String value
	private void setValue(String tag, String value) {
		this.values.put(tag, value);
	}

	// set a boolean value
	private void setValueAsBoolean(String tag, boolean value) {
		this.setValue(tag, Boolean.toString(value));
	}

	// set a double value
	private void setValueAsDouble(String tag, double value) {
		this.setValue(tag, Double.toString(value));
	}

	// set a color value
	private void setValueAsColor(String tag, int value) {
		this.setValue(tag, Colors.toHtmlColorString(value));
	}

	/**
	 * Copies another GeoLegend value to this instance.
	 * @param src Copy source object(GeoLegend)
	 */
	public void copy(GeoLegend src) {

		this.LegendType = src.LegendType;
		this.Name = src.Name;
		this.MinScale = src.MinScale;
		this.MaxScale = src.MaxScale;

		// The maps are cleared first, so copy replaces rather than merges, and keys found only in
		// this instance are dropped. The values are immutable Strings, so both instances can hold
		// the same objects.
		this.values.clear();
		Set<String> keySet = src.values.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			this.values.put(key, src.values.get(key));
		}

		this.Options.clear();
		it = src.Options.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			this.Options.put(key, src.Options.get(key));
		}
	}

	/**
	 * The clone method. In this method, same as the copy method.
	 */
	public GeoLegend clone() {

		// Copies into a new instance instead of using Object.clone, so the clone gets its own maps
		// and later edits to either legend do not reach the other.
		GeoLegend instance = new GeoLegend();
		instance.copy(this);
		return instance;
	}

	/**
	 * Constructor
	 */
	public GeoLegend() {
		super();
	}

	/**
	 * Constructor GeoLegend with explicit GeoObjTypes.
	 */
	public GeoLegend(GeoObjTypes tLegendType) {
		super();
		this.LegendType = tLegendType;
	}

	/**
	 * Get an attribute value of XML object as a string. It used to parsing the xml.
	 * @param xml : XML node to read from.
	 * @param name : Attribute name of xml
	 * @param defaultValue : It set when the attribute is not found or empty.
	 * @return string : It gets a attribute value when the name is found. or default value will be returned.
	 */
	private String getAttribute(Node xml, String name, String defaultValue) {
		String value;
		try {
			NamedNodeMap nodes = xml.getAttributes();
			Node item = nodes.getNamedItem(name);
			// A missing attribute leaves item null, and the resulting NullPointerException is
			// caught below. Both that case and an empty value yield defaultValue.
			value = item.getNodeValue();
			if (value == null || value.isEmpty()) value = defaultValue;
		} catch (Exception ex) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Gets the attribute value of XML object as a int number. It used to parsing the xml.
	 * @param xml : XML node to read from.
	 * @param name : Attribute name of xml
	 * @param defaultValue : It set when the attribute is not found or not parsable.
	 * @return int : It gets a attribute value when the name is found. or default value will be returned.
	 */
	private int getAttributeAsInt(Node xml, String name, int defaultValue) {
		try {
			// The inner call uses "" as its default, so a missing or empty attribute makes
			// parseInt throw, and defaultValue stays the result. Parsing is strict: "12.0" or "
			// 12" also fall back.
			String value = this.getAttribute(xml, name, "");
			defaultValue = Integer.parseInt(value);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	/**
	 * Gets the attribute value of XML object as a boolean value. It used to parsing the xml.
	 * @param xml : XML node to read from.
	 * @param name : Attribute name of xml
	 * @param defaultValue : It set when the attribute is not found or not parsable.
	 * @return boolean : It gets a attribute value when the name is found. or default value will be returned.
	 */
	private boolean getAttributeAsBoolean(Node xml, String name, boolean defaultValue) {
		try {
			String value = this.getAttribute(xml, name, "");
			// Boolean.parseBoolean never throws, so anything other than "true" in any case,
			// including a missing attribute, gives false, and defaultValue is overwritten every
			// time. All callers here pass false, so the outcome matches.
			defaultValue = Boolean.parseBoolean(value);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	/**
	 * Gets the attribute value of XML object as a double number expression. It used to parsing the xml.
	 * @param xml : XML node to read from.
	 * @param name : Attribute name of xml
	 * @param defaultValue : It set when the attribute is not found or not parsable.
	 * @return double : It gets a attribute value when the name is found. or default value will be returned.
	 */
	private double getAttributeAsDouble(Node xml, String name, double defaultValue) {
		try {
			String value = this.getAttribute(xml, name, "");
			// Double.parseDouble("") throws, so a missing attribute keeps defaultValue. Text such
			// as "1e2" or "NaN" parses and is taken as given.
			defaultValue = Double.parseDouble(value);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	/**
	 * Gets the color value of XML object as a color expression. (ex "#ffffff") It used to parsing the xml.
	 * @param xml : XML node to read from.
	 * @param name : Attribute name of xml
	 * @param defaultValue : It set when the attribute is not found or not parsable.
	 * @return int : It gets a attribute value when the name is found. or default value will be returned.
	 */
	private int getAttributeAsColor(Node xml, String name, int defaultValue) {
		try {
			String value = this.getAttribute(xml, name, "");
			// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few color names. Any other
			// text, including an empty string, throws and keeps defaultValue.
			defaultValue = Color.parseColor(value);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	/**
	 * Set the attribute value of XML object as a string. It used to building the xml.
	 * @param writer : XML serializer to write to.
	 * @param name : Attribute name of xml
	 * @param value : A value to be set.
	 * @param defaultValue : When the value equals this, the attribute is not written.
	 */
	private void setAttribute(XmlSerializer writer, String name, String value, String defaultValue) throws IOException {
		// Attributes equal to their default are left out. Each load method must therefore use the
		// same default as the matching save call, or the value does not come back unchanged. value
		// must not be null.
		if (!value.equals(defaultValue)) writer.attribute(null, name, value);
	}

	/**
	 * Set the attribute value of XML object as a boolean value. It used to building the xml.
	 * @param writer : XML serializer to write to.
	 * @param name : Attribute name of xml
	 * @param value : A value to be set.
	 * @param defaultValue : When the value equals this, the attribute is not written.
	 */
	private void setAttributeAsBoolean(XmlSerializer writer, String name, boolean value, boolean defaultValue) throws IOException {
		if (value != defaultValue) {
			writer.attribute(null, name, Boolean.toString(value));
		}
	}

	/**
	 * Set the attribute value of XML object as a double expression. It used to building the xml.
	 * @param writer : XML serializer to write to.
	 * @param name : Attribute name of xml
	 * @param value : A value to be set.
	 * @param defaultValue : When the value equals this, the attribute is not written.
	 */
	private void setAttributeAsDouble(XmlSerializer writer, String name, double value, double defaultValue) throws IOException {
		if (value != defaultValue) {
			// The comparison is exact. Double.toString writes 10 as "10.0" and 0.25 as "0.25".
			writer.attribute(null, name, Double.toString(value));
		}
	}

	/**
	 * Set the attribute value of XML object as a color expression. It used to building the xml.
	 * @param writer : XML serializer to write to.
	 * @param name : Attribute name of xml
	 * @param value : A value to be set.
	 * @param defaultValue : When the value equals this, the attribute is not written.
	 */
	private void setAttributeAsColor(XmlSerializer writer, String name, int value, int defaultValue) throws IOException {
		if (value != defaultValue) {
			// Only red, green and blue are written. For example, 0x803366CC is written as
			// "#3366CC" and parses back as the opaque 0xFF3366CC. The default check still compares
			// the whole ARGB value.
			writer.attribute(null, name, String.format("#%02X%02X%02X",
					Color.red(value), Color.green(value), Color.blue(value)));
		}
	}

	/**
	 * Load the GeoLegend from an XML node
	 * @param xml : The legend node
	 */
	public void load(Node xml) {

		// Missing min or max attributes load as 0. A missing type attribute is passed on as "".
		this.LegendType = GeoObjTypes.parseGeoObjTypes(this.getAttribute(xml, this.TagType, ""));
		this.Name = this.getAttribute(xml, this.TagName, "");
		this.MinScale = this.getAttributeAsInt(xml, this.TagMinScale, 0);
		this.MaxScale = this.getAttributeAsInt(xml, this.TagMaxScale, 0);

		// Existing values and Options are not cleared, so loading into a used instance merges the
		// XML into what it already holds.
		if (xml.hasChildNodes()) {
			NodeList nodes = xml.getChildNodes();
			for (int n = 0; n < nodes.getLength(); n++) {
				Node child = nodes.item(n);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					// Element names are matched after lower-casing and removing "#", so "Pen",
					// "PEN" and "#pen" all reach loadPenStyles.
					String typ = child.getNodeName().toLowerCase();
					if(typ.startsWith("#")) typ = typ.replace("#","");
					if (typ.equals("pen")) {
						this.loadPenStyles(child);
					} else if (typ.equals("brush")) {
						this.loadBrushStyles(child);
					} else if (typ.equals("text")) {
						this.loadTextStyles(child);
					} else if (typ.equals("symbol")) {
						this.loadSymbolStyles(child);
					} else if (typ.equals("point")) {
						this.loadPointStyles(child);
					} else if (typ.equals("image")) {
						this.loadImageStyles(child);
					} else {
						// Any other child element is kept in Options under its original name, and
						// save writes it back after the style block.
						this.Options.put(child.getNodeName(), child.getTextContent());
					}
				}
			}
		}
	}

	/**
	 * Save the GeoLegend as XML
	 * @param writer : The writer class to be Serialized
	 */
	public void save(XmlSerializer writer) throws IOException {

		writer.startTag(null, "Legend");
		// These four attributes are always written, even at their defaults, unlike the style
		// attributes below.
		writer.attribute(null, this.TagType, this.LegendType.toString());
		writer.attribute(null, this.TagName, this.Name);
		writer.attribute(null, this.TagMinScale, Integer.toString(this.MinScale));
		writer.attribute(null, this.TagMaxScale, Integer.toString(this.MaxScale));

		// Only the block for this legend's type is written. Style values set for other types stay
		// in memory but are not saved, and types not listed, including Non, get no style element.
		switch (this.LegendType) {
			case Lin :
				this.savePenStyles(writer);
				break;
			case Pnt :
				this.savePointStyles(writer);
				break;
			case Str :
				this.saveTextStyles(writer);
				break;
			case Sym :
				this.saveSymbolStyles(writer);
				break;
			case Img :
				this.saveImageStyles(writer);
				break;
			case Pgn :
				// Polygons are saved as a Brush element, which carries both the fill and the pen
				// values as its border.
				this.saveBrushStyles(writer);
				break;
			default :
				break;
		}

		// add original tags
		Set<String> keys = this.Options.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			writer.startTag(null, key);
			writer.text(this.Options.get(key));
			writer.endTag(null, key);
		}

		writer.endTag(null, "Legend");
	}

	/**
	 * The pen color property
	 */
	public int getPenColor() {
		return this.getValueAsColor(this.TagPenColor, Color.BLACK);
	}

	public void setPenColor(int value) {
		this.setValueAsColor(this.TagPenColor, value);
	}
	/**
	 * Property keys are defined next to their accessors. Each key must be unique, since all
	 * properties share the values map.
	 */
	private final String TagPenColor = "pencolor";

	/**
	 * The width property of outer line
	 */
	public double getPenWidth() {
		return this.getValueAsDouble(this.TagPenWidth, 0);
	}

	public void setPenWidth(double value) {
		this.setValueAsDouble(this.TagPenWidth, value);
	}
	private final String TagPenWidth = "penwidth";

	/**
	 * The width unit property of outer line
	 */
	public String getPenWidthUnit() {
		return this.getValue(this.TagPenWidthUnit, this.TagSizeUnitP);
	}

	public void setPenWidthUnit(String value) {
		this.setValue(this.TagPenWidthUnit, value);
	}
	private final String TagPenWidthUnit = "penwidthunit";

	/**
	 * The style(Clear, Dash, DashDot, DashDotDot, Dot, Solid) of outer line
	 */
	public String getPenStyle() {
		return this.getValue(this.TagPenStyle, "");
	}

	public void setPenStyle(String value) {
		this.setValue(this.TagPenStyle, value);
	}
	private final String TagPenStyle = "penstyle";

	/**
	 * Create a Line object as pen for drawing
	 * @param pen : The object to set up, or null to create one
	 * @param meter : Pixels per meter, used when the width unit is meter
	 * @return a pen graphics object, or null when the style is Clear
	 */
	public Paint createPen(Paint pen, double meter) {

		// A supplied Paint is reused and only the properties set below change. A path effect from
		// earlier use stays when the style is unrecognized.
		if (pen == null) pen = new Paint();

		pen.setColor(this.getPenColor());
		double width = this.getPenWidth();
		// Meter widths are scaled by the pixels-per-meter factor, e.g. 0.5 m at meter = 4 gives a
		// 2 px stroke. Any other unit is used as stored.
		if (this.getPenWidthUnit().equalsIgnoreCase(this.TagSizeUnitM)) {
			width *= meter;
		}
		pen.setStrokeWidth((float) width);
		pen.setStrokeCap(Paint.Cap.ROUND);
		pen.setStrokeJoin(Paint.Join.ROUND);
		pen.setStyle(Paint.Style.STROKE);

		final String style = this.getPenStyle();
		// Clear returns null even when a Paint was passed in, so callers must check for null
		// before drawing.
		if (style.equalsIgnoreCase("Clear")) {
			pen = null;
		} else if (style.equalsIgnoreCase("Solid")) {
			// solid line: no path effect
			pen.setPathEffect(null);
		} else if (style.equalsIgnoreCase("Dash")) {
			// Intervals are on/off lengths in pixels and are not scaled by the stroke width. The
			// phase of 1 shifts where the pattern starts.
			pen.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
		} else if (style.equalsIgnoreCase("Dot")) {
			pen.setPathEffect(new DashPathEffect(new float[]{3, 3}, 1));
		} else if (style.equalsIgnoreCase("DashDot")) {
			pen.setPathEffect(new DashPathEffect(new float[]{10, 3}, 1));
		} else if (style.equalsIgnoreCase("DashDotDot")) {
			pen.setPathEffect(new DashPathEffect(new float[]{10, 3, 3}, 1));
		}

		return pen;
	}

	/**
	 * Load pen styles from an XML node
	 * @param xml : The pen node to be loaded
	 */
	public void loadPenStyles(Node xml) {
		String typ = xml.getNodeName();
		if(typ.startsWith("#")) typ = typ.replace("#","");
		// Only a node named pen (any case, "#" removed) is read. Any other node leaves the pen
		// values as they were.
		if (typ.equalsIgnoreCase("pen")) {
			// color
			this.setPenColor(this.getAttributeAsColor(xml, "color", Color.BLACK));
			// unit
			this.setPenWidthUnit(this.getAttribute(xml, "unit", this.TagSizeUnitP));
			// width
			this.setPenWidth(this.getAttributeAsDouble(xml, "width", 0));
			// pattern
			this.setPenStyle(this.getAttribute(xml, "style", ""));
		}
	}

	/**
	 * Save pen styles to Xml Serialize object
	 * @param writer : XmlSerializer object to be setted
	 */
	public void savePenStyles(XmlSerializer writer) throws IOException {
		writer.startTag(null, "Pen");
		this.setAttributeAsColor(writer, "color", this.getPenColor(), Color.BLACK);
		this.setAttribute(writer, "unit", this.getPenWidthUnit(), this.TagSizeUnitP);
		this.setAttributeAsDouble(writer, "width", this.getPenWidth(), 0);
		this.setAttribute(writer, "style", this.getPenStyle(), "");
		writer.endTag(null, "Pen");
	}

	/**
	 * The color property
	 */
	public int getBrushColor() {
		return this.getValueAsColor(this.TagBrushColor, Color.BLUE);
	}

	public void setBrushColor(int value) {
		this.setValueAsColor(this.TagBrushColor, value);
	}
	private final String TagBrushColor = "brushcolor";

	/**
	 * The pattern property ("Clear" disables filling)
	 */
	public String getBrushStyle() {
		return this.getValue(this.TagBrushStyle, "");
	}

	public void setBrushStyle(String value) {
		this.setValue(this.TagBrushStyle, value);
	}
	private final String TagBrushStyle = "brushstyle";

	/**
	 * The transparent property(0 to 1: 0 is full transparent, 1 is full opaque)
	 */
	public double getBrushAlpha() {
		// With no stored alpha the fill is drawn at 30%, i.e. (int)(0.3 * 255) = 76.
		return this.getValueAsDouble(this.TagBrushAlpha, 0.3);
	}

	public void setBrushAlpha(double value) {
		this.setValueAsDouble(this.TagBrushAlpha, value);
	}
	private final String TagBrushAlpha = "brushalpha";

	/**
	 * The bitmap file name of bitmap brush.
	 */
	public String getBrushPath() {
		return this.getValue(this.TagBrushPath, "");
	}

	public void setBrushPath(String value) {
		this.setValue(this.TagBrushPath, value);
	}
	private final String TagBrushPath = "brushpath";

	public Paint createBrush(Paint brush) {

		if (brush == null) brush = new Paint();

		if (this.getBrushStyle().equalsIgnoreCase("Clear")) {
			brush = null;
		} else {
			brush.setStyle(Paint.Style.FILL);
			brush.setColor(this.getBrushColor());
			// setAlpha must follow setColor, since setColor replaces the alpha as well. An alpha
			// of exactly 1 keeps the color's own alpha. Other values are scaled to 0-255, e.g. 0.5
			// gives 127, and values outside 0-1 are not clamped here.
			if (this.getBrushAlpha() != 1) {
				brush.setAlpha((int) (this.getBrushAlpha() * 255));
			}
		}

		return brush;
	}

	/**
	 * Load brush styles from an XML node
	 * @param xml : The brush node to be loaded
	 */
	public void loadBrushStyles(Node xml) {
		String typ = xml.getNodeName();
		if(typ.startsWith("#")) typ = typ.replace("#","");
		// The border attributes are stored into the pen properties, so this replaces any pen
		// values loaded earlier for the same legend.
		if (typ.equalsIgnoreCase("brush")) {
			// bordercolor
			this.setPenColor(this.getAttributeAsColor(xml, "bordercolor", Color.BLACK));
			// borderunit
			this.setPenWidthUnit(this.getAttribute(xml, "borderunit", this.TagSizeUnitP));
			// borderwidth
			this.setPenWidth(this.getAttributeAsDouble(xml, "borderwidth", 0));
			// borderpattern
			this.setPenStyle(this.getAttribute(xml, "borderstyle", ""));
			// color
			this.setBrushColor(this.getAttributeAsColor(xml, "color", Color.BLUE));
			// pattern
			this.setBrushStyle(this.getAttribute(xml, "style", ""));
			// transparent
			this.setBrushAlpha(this.getAttributeAsDouble(xml, "alpha", 1));
			// path
			this.setBrushPath(this.getAttribute(xml, "path", ""));
		}
	}

	/**
	 * Save brush styles to Xml Serialize object
	 * @param writer : XmlSerializer object to be setted
	 */
	public void saveBrushStyles(XmlSerializer writer) throws IOException {
		// The border is written from the pen properties, matching what loadBrushStyles reads.
		writer.startTag(null, "Brush");
		this.setAttributeAsColor(writer, "bordercolor", this.getPenColor(), Color.BLACK);
		this.setAttribute(writer, "borderunit", this.getPenWidthUnit(), this.TagSizeUnitP);
		this.setAttributeAsDouble(writer, "borderwidth", this.getPenWidth(), 0);
		this.setAttribute(writer, "borderstyle", this.getPenStyle(), "");
		this.setAttributeAsColor(writer, "color", this.getBrushColor(), Color.BLUE);
		this.setAttributeAsDouble(writer, "alpha", this.getBrushAlpha(), 1);
		this.setAttribute(writer, "style", this.getBrushStyle(), "");
		this.setAttribute(writer, "path", this.getBrushPath(), "");
		writer.endTag(null, "Brush");
	}

	/**
	 * The font name property
	 */
	public String getTextFontName() {
		// This default font name literal also appears in loadTextStyles and saveTextStyles. All
		// three must stay identical for the default to be omitted on save and restored on load.
		return this.getValue(this.TagTextFontName, "\uFF2D\uFF33\u30B4\u30B7\u30C3\u30AF");
	}

	public void setTextFontName(String value) {
		this.setValue(this.TagTextFontName, value);
	}
	private final String TagTextFontName = "textfontname";

	/**
	 * The color property
	 */
	public int getTextColor() {
		return this.getValueAsColor(this.TagTextColor, Color.BLACK);
	}

	public void setTextColor(int value) {
		this.setValueAsColor(this.TagTextColor, value);
	}
	private final String TagTextColor = "textcolor";

	/**
	 * The background color property
	 */
	public int getTextBackColor() {
		return this.getValueAsColor(this.TagTextBackColor, Color.WHITE);
	}

	public void setTextBackColor(int value) {
		this.setValueAsColor(this.TagTextBackColor, value);
	}
	private final String TagTextBackColor = "textbackcolor";

	/**
	 * The size unit property [pixel|meter]
	 */
	public String getTextSizeUnit() {
		return this.getValue(this.TagTextSizeUnit, this.TagSizeUnitP);
	}

	public void setTextSizeUnit(String value) {
		this.setValue(this.TagTextSizeUnit, value);
	}
	private final String TagTextSizeUnit = "textsizeunit";

	/**
	 * The size property
	 */
	public double getTextSize() {
		return this.getValueAsDouble(this.TagTextSize, 10);
	}

	public void setTextSize(double value) {
		this.setValueAsDouble(this.TagTextSize, value);
	}
	private final String TagTextSize = "textsize";

	/**
	 * The text style property
	 */
	public String getTextStyle() {
		return this.getValue(this.TagTextStyle, "");
	}

	public void setTextStyle(String value) {
		this.setValue(this.TagTextStyle, value);
	}
	private final String TagTextStyle = "textstyle";

	/**
	 * The angle fix flag
	 */
	public boolean getTextAngleFix() {
		return this.getValueAsBoolean(this.TagTextAngleFix, false);
	}

	public void setTextAngleFix(boolean value) {
		this.setValueAsBoolean(this.TagTextAngleFix, value);
	}
	private final String TagTextAngleFix = "textanglefix";

	/**
	 * Create a Font object as font for drawing
	 * @param font : The object to set up, or null to create one
	 * @param isVertical : when the text is showing on vertical status, the value is true.
	 * @param meter : Pixels per meter, used when the size unit is meter
	 * @return a font graphics object, or null when the style contains "clear"
	 */
	public Paint createFont(Paint font, boolean isVertical, double meter) {

		// A supplied Paint is reused, and its color, size, anti-aliasing and typeface are
		// overwritten unless null is returned.
		if (font == null) font = new Paint();

		font.setColor(this.getTextColor());
		font.setAntiAlias(true);
		double size = this.getTextSize();
		if (this.getTextSizeUnit().equalsIgnoreCase(this.TagSizeUnitM)) {
			size *= meter;
		}
		// The clamp applies after the meter conversion. For example, size 2 m at meter = 3 gives
		// 6, which is raised to 8.
		if (size < 8) size = 8;
		font.setTextSize((float) size);

		// set styles
		String style = this.getTextStyle().toLowerCase();
		// Style words are matched as substrings in this order. "clear" wins over everything, and
		// "bold italic" gets only the bold typeface.
		if (style.indexOf("clear") >= 0)
			font = null;
		else if (style.indexOf("bold") >= 0)
			font.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		else if (style.indexOf("italic") >= 0)
			font.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		else
			font.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		return font;
	}

	/**
	 * Load text styles from an XML node
	 * @param xml : The text node to be loaded
	 */
	public void loadTextStyles(Node xml) {
		String typ = xml.getNodeName();
		if(typ.startsWith("#")) typ = typ.replace("#","");
		if (typ.equalsIgnoreCase("text")) {
			// font
			this.setTextFontName(this.getAttribute(xml, "font", "\uFF2D\uFF33\u30B4\u30B7\u30C3\u30AF"));
			// color
			this.setTextColor(this.getAttributeAsColor(xml, "color", Color.BLACK));
			// backcolor
			this.setTextBackColor(this.getAttributeAsColor(xml, "backcolor", Color.WHITE));
			// unit
			this.setTextSizeUnit(this.getAttribute(xml, "unit", this.TagSizeUnitP));
			// size
			this.setTextSize(this.getAttributeAsDouble(xml, "size", 10));
			// style
			this.setTextStyle(this.getAttribute(xml, "style", ""));
			// anglefix
			this.setTextAngleFix(this.getAttributeAsBoolean(xml, "anglefix", false));
		}
	}

	/**
	 * Save text styles to Xml Serialize object
	 * @param writer : XmlSerializer object to be setted
	 */
	public void saveTextStyles(XmlSerializer writer) throws IOException {
		writer.startTag(null, "Text");
		this.setAttribute(writer, "font", this.getTextFontName(), "\uFF2D\uFF33\u30B4\u30B7\u30C3\u30AF");
		this.setAttributeAsColor(writer, "color", this.getTextColor(), Color.BLACK);
		this.setAttributeAsColor(writer, "backcolor", this.getTextBackColor(), Color.WHITE);
		this.setAttribute(writer, "unit", this.getTextSizeUnit(), this.TagSizeUnitP);
		this.setAttributeAsDouble(writer, "size", this.getTextSize(), 10);
		this.setAttribute(writer, "style", this.getTextStyle(), "");
		this.setAttributeAsBoolean(writer, "anglefix", this.getTextAngleFix(), false);
		writer.endTag(null, "Text");
	}

	/**
	 * The size unit property [pixel|meter]
	 */
	public String getSymbolSizeUnit() {
		return this.getValue(this.TagSymbolSizeUnit, this.TagSizeUnitP);
	}

	public void setSymbolSizeUnit(String value) {
		this.setValue(this.TagSymbolSizeUnit, value);
	}
	private final String TagSymbolSizeUnit = "symbolsizeunit";

	/**
	 * The size property
	 */
	public double getSymbolSize() {
		return this.getValueAsDouble(this.TagSymbolSize, 10);
	}

	public void setSymbolSize(double value) {
		this.setValueAsDouble(this.TagSymbolSize, value);
	}
	private final String TagSymbolSize = "symbolsize";

	/**
	 * The source path property
	 */
	public String getSymbolPath() {
		return this.getValue(this.TagSymbolPath, "");
	}

	public void setSymbolPath(String value) {
		this.setValue(this.TagSymbolPath, value);
	}
	private final String TagSymbolPath = "symbolpath";

	/**
	 * The angle fix flag
	 */
	public boolean getSymbolAngleFix() {
		return this.getValueAsBoolean(this.TagSymbolAngleFix, false);
	}

	public void setSymbolAngleFix(boolean value) {
		this.setValueAsBoolean(this.TagSymbolAngleFix, value);
	}
	private final String TagSymbolAngleFix = "symbolanglefix";
	
	// always returns null; symbol images are not created here
	public Bitmap createSymbol(Bitmap pimage, String filePath, double meter) {
		return null;
	}

	public double getSymbolSize(double meter) {
		double ret = this.getSymbolSize();
		// Same conversion as the pen width, e.g. size 10 m at meter = 0.5 gives 5 px. Any other
		// unit returns the stored size.
		if (this.getSymbolSizeUnit().equalsIgnoreCase(this.TagSizeUnitM)) {
			ret *= meter;
		}
		return ret;
	}

	/**
	 * Load symbol styles from an XML node
	 * @param xml : The symbol node to be loaded
	 */
	public void loadSymbolStyles(Node xml) {
		String typ = xml.getNodeName();
		if(typ.startsWith("#")) typ = typ.replace("#","");
		if (typ.equalsIgnoreCase("symbol")) {
			// path
			this.setSymbolPath(this.getAttribute(xml, "path", ""));
			// unit
			this.setSymbolSizeUnit(this.getAttribute(xml, "unit", this.TagSizeUnitP));
			// size
			this.setSymbolSize(this.getAttributeAsDouble(xml, "size", 10));
			// anglefix
			this.setSymbolAngleFix(this.getAttributeAsBoolean(xml, "anglefix", false));
		}
	}

	/**
	 * Save symbol styles to Xml Serialize object
	 * @param writer : XmlSerializer object to be setted
	 */
	public void saveSymbolStyles(XmlSerializer writer) throws IOException {
		writer.startTag(null, "Symbol");
		this.setAttribute(writer, "path", this.getSymbolPath(), "");
		this.setAttribute(writer, "unit", this.getSymbolSizeUnit(), this.TagSizeUnitP);
		this.setAttributeAsDouble(writer, "size", this.getSymbolSize(), 10);
		this.setAttributeAsBoolean(writer, "anglefix", this.getSymbolAngleFix(), false);
		writer.endTag(null, "Symbol");
	}

	/**
	 * The color property
	 */
	public int getPointColor() {
		return this.getValueAsColor(this.TagPointColor, Color.BLUE);
	}

	public void setPointColor(int value) {
		this.setValueAsColor(this.TagPointColor, value);
	}
	private final String TagPointColor = "pointcolor";

	/**
	 * The size property
	 */
	public double getPointSize() {
		return this.getValueAsDouble(this.TagPointSize, 2);
	}

	public void setPointSize(double value) {
		this.setValueAsDouble(this.TagPointSize, value);
	}
	private final String TagPointSize = "pointsize";

	/**
	 * The size unit property [pixel|meter]
	 */
	public String getPointSizeUnit() {
		return this.getValue(this.TagPointSizeUnit, this.TagSizeUnitP);
	}

	public void setPointSizeUnit(String value) {
		this.setValue(this.TagPointSizeUnit, value);
	}
	private final String TagPointSizeUnit = "pointsizeunit";

	/**
	 * The style property ("Clear" hides the point)
	 */
	public String getPointStyle() {
		return this.getValue(this.TagPointStyle, "");
	}

	public void setPointStyle(String value) {
		this.setValue(this.TagPointStyle, value);
	}
	private final String TagPointStyle = "pointstyle";

	public Paint createPointBrush(Paint brush) {

		if (brush == null) brush = new Paint();

		final String style = this.getPointStyle();
		// Clear returns null. Otherwise the point is drawn as an anti-aliased fill.
		if (style.equalsIgnoreCase("Clear")) {
			brush = null;
		} else {
			brush.setStyle(Paint.Style.FILL);
			brush.setColor(this.getPointColor());
			brush.setAntiAlias(true);
		}
		return brush;
	}

	/**
	 * Load point styles from an XML node
	 * @param xml : The point node to be loaded
	 */
	public void loadPointStyles(Node xml) {
		String typ = xml.getNodeName();
		if(typ.startsWith("#")) typ = typ.replace("#","");
		if (typ.equalsIgnoreCase("point")) {
			// color
			this.setPointColor(this.getAttributeAsColor(xml, "color", Color.BLUE));
			// unit
			this.setPointSizeUnit(this.getAttribute(xml, "unit", this.TagSizeUnitP));
			// size
			this.setPointSize(this.getAttributeAsDouble(xml, "size", 2));
			// style
			this.setPointStyle(this.getAttribute(xml, "style", ""));
		}
	}

	/**
	 * Save point styles to Xml Serialize object
	 * @param writer : XmlSerializer object to be setted
	 */
	public void savePointStyles(XmlSerializer writer) throws IOException {
		writer.startTag(null, "Point");
		this.setAttributeAsColor(writer, "color", this.getPointColor(), Color.BLUE);
		this.setAttribute(writer, "unit", this.getPointSizeUnit(), this.TagSizeUnitP);
		this.setAttributeAsDouble(writer, "size", this.getPointSize(), 2);
		this.setAttribute(writer, "style", this.getPointStyle(), "");
		writer.endTag(null, "Point");
	}

	/**
	 * The alpha value of the image
	 */
	public double getImageAlpha() {
		return this.getValueAsDouble(this.TagImageAlpha, 1);
	}

	public void setImageAlpha(double value) {
		this.setValueAsDouble(this.TagImageAlpha, value);
	}
	private final String TagImageAlpha = "imagealpha";

	/**
	 * The monochrome color property
	 */
	public int getImageMonoColor() {
		return this.getValueAsColor(this.TagImageMonoColor, Color.BLACK);
	}

	public void setImageMonoColor(int value) {
		this.setValueAsColor(this.TagImageMonoColor, value);
	}
	private final String TagImageMonoColor = "imagemonocolor";

	/**
	 * The mask property
	 */
	public boolean getImageMask() {
		return this.getValueAsBoolean(this.TagImageMask, false);
	}

	public void setImageMask(boolean value) {
		this.setValueAsBoolean(this.TagImageMask, value);
	}
	private final String TagImageMask = "imagemask";

	/**
	 * The maskcolor property
	 */
	public int getImageMaskColor() {
		return this.getValueAsColor(this.TagImageMaskColor, Color.WHITE);
	}

	public void setImageMaskColor(int value) {
		this.setValueAsColor(this.TagImageMaskColor, value);
	}
	private final String TagImageMaskColor = "imagemaskcolor";

	/**
	 * Load image styles from an XML node
	 * @param xml : The image node to be loaded
	 */
	public void loadImageStyles(Node xml) {
		String typ = xml.getNodeName();
		if(typ.startsWith("#")) typ = typ.replace("#","");
		if (typ.equalsIgnoreCase("image")) {
			// alpha
			this.setImageAlpha(this.getAttributeAsDouble(xml, "alpha", 1.0));
			// monocolor
			this.setImageMonoColor(this.getAttributeAsColor(xml, "monocolor", Color.BLACK));
			// mask
			this.setImageMask(this.getAttributeAsBoolean(xml, "mask", false));
			// maskcolor
			this.setImageMaskColor(this.getAttributeAsColor(xml, "maskcolor", Color.WHITE));
		}
	}

	/**
	 * Save image styles to Xml Serialize object
	 * @param writer : XmlSerializer object to be setted
	 */
	public void saveImageStyles(XmlSerializer writer) throws IOException {
		writer.startTag(null, "Image");
		this.setAttributeAsDouble(writer, "alpha", this.getImageAlpha(), 1.0);
		this.setAttributeAsColor(writer, "monocolor", this.getImageMonoColor(), Color.BLACK);
		this.setAttributeAsBoolean(writer, "mask", this.getImageMask(), false);
		this.setAttributeAsColor(writer, "maskcolor", this.getImageMaskColor(), Color.WHITE);
		writer.endTag(null, "Image");
	}

}
