/*
 * Holds one rectangular text field of a drawing and renders its text with Java2D. Its state is set
 * through setProperties, from explicit arguments, from JSON through the @JsonCreator constructor,
 * or from a string map keyed by the constants below, and getRemotePresentation writes the same
 * keys back out as strings. At paint time doPaint copies the fields into a
 * DrawShapeTextBoxDefaults, lets script-returned overrides from the text's presentation info
 * replace entries in that copy, scales the box and font size, and opens a child Graphics2D clipped
 * to the box. drawText then turns the point size into pixels with the drawing's DPI, lays the text
 * out as wrapped lines or as one line that may shrink, and picks each baseline origin by rotation
 * and anchor with getDrawPosX/getDrawPosY and their multi-line variants. setDrawing must be called
 * before non-empty text is painted, because drawText reads the DPI from that drawing.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.esl.image.shapes.defaults.DrawShapeTextBoxDefaults;
import se.tortevio.eslconfig.configpojo.DataSourceAccess;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.rnc.jsutil.JSBooleanConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSNumberConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSUtil;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

/**
 * The class is final, so the canEqual check in equals only ever meets other DrawShapeTextBox
 * instances. The text itself is not stored here; it is handed to each paint call, while hardValue
 * and multiProp hold the data source.
 */
public final class DrawShapeTextBox extends AbstractDrawShape implements DrawShape, DataSourceAccess, RectangularDrawShape {

    private static final Logger log = LogManager.getLogger(DrawShapeTextBox.class);
    private static final long serialVersionUID = 1L;

    /**
     * Keys of the string map read by the map constructor and written by getRemotePresentation;
     * handleOverriddenDefaults also switches on these constants for script overrides, so renaming
     * one affects all three.
     */
    private static final String X = "X";
    private static final String Y = "Y";
    private static final String WIDTH = "WIDTH";
    private static final String HEIGHT = "HEIGHT";
    private static final String HORIZONTALANCHOR = "HORIZONTALANCHOR";
    private static final String VERTICALANCHOR = "VERTICALANCHOR";
    private static final String FONTNAME = "FONTNAME";
    private static final String FONTSIZE = "FONTSIZE";
    private static final String BOLD = "BOLD";
    private static final String ITALIC = "ITALIC";
    private static final String UNDERLINE = "UNDERLINE";
    private static final String STRIKETHROUGH = "STRIKETHROUGH";
    private static final String HARDCODEDARG = "HARDCODEDARG";
    private static final String ITEMPROPNAME = "ITEMPROPNAME";
    private static final String ROTATE = "ROTATE";
    private static final String WRAP = "WRAP";
    private static final String SHRINKTOFIT = "SHRINKTOFIT";
    private static final String SHRINKTOFITHORIZONTALLY = "SHRINKTOFITHORIZONTALLY";
    private static final String FILL = "FILL";
    private static final String FGCOLOR = "FGCOLOR";
    private static final String BGCOLOR = "BGCOLOR";

    /**
     * Returned by getRequiredFields. It lists ROTATE, WRAP and both shrink flags but not FILL,
     * FGCOLOR or BGCOLOR, which getRemotePresentation still writes.
     */
    private static final String[] allGfxData = new String[]{X, Y, WIDTH, HEIGHT, HORIZONTALANCHOR, VERTICALANCHOR, FONTNAME, FONTSIZE, BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, HARDCODEDARG, ITEMPROPNAME, ROTATE, WRAP, SHRINKTOFIT, SHRINKTOFITHORIZONTALLY};
    /**
     * Whitelist for handleOverriddenDefaults: any override key outside it is logged at debug level
     * and skipped, so a script cannot change X, Y, WIDTH, HEIGHT or ROTATE. Every entry here needs
     * a matching case in that method's switch.
     */
    private static final String[] allOverridableFields = new String[]{FONTNAME, FONTSIZE, BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, WRAP, FILL, SHRINKTOFIT, SHRINKTOFITHORIZONTALLY, HORIZONTALANCHOR, VERTICALANCHOR, FGCOLOR, BGCOLOR};
    /**
     * Returned by getColorFields and folded into equals and hashCode through Arrays.deepEquals and
     * deepHashCode.
     */
    private final String[] colorFields = {FGCOLOR, BGCOLOR};

    /**
     * Font used by the rectangle-only constructor, together with DEFAULT_FONT_SIZE in points;
     * drawText converts points to pixels with the drawing's DPI.
     */
    private static final String DEFAULT_FONT_NAME = "Arial";
    private static final int DEFAULT_FONT_SIZE = 10;

    /**
     * Box position and size in unscaled drawing units. setRect stores the caller's Rectangle,
     * getRect returns this same object and translate moves it in place, so every holder of the
     * reference sees the move.
     */
    private java.awt.Rectangle rect;
    private HorizontalAnchor horizontalAnchor;
    private VerticalAnchor verticalAnchor;
    private String fontName;
    private int fontSize;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeThrough;

    //Union field
    private EslMultiItemProperty multiProp = null;
    /**
     * Together with multiProp this forms the data source; validate rejects a shape where both are
     * null. The map constructor fills it only when HARDCODEDARG is present.
     */
    private String hardValue = null;

    /**
     * Rotation in degrees, read by drawText and every position helper. The 90 here never survives
     * construction, because each constructor ends in setProperties, which stores the rotate it is
     * given: 0 from the explicit and JSON constructors, the ROTATE entry from the map constructor.
     * Layout handles 0, 90, 180 and 270 by anchor, and 45, 135, 225 and 315 by centring.
     */
    private int rotate = 90;
    private boolean wrap = false;
    private boolean fill = false;
    private Color fgColor;
    private Color bgColor;
    private boolean shrinkToFit = false;
    private boolean shrinkToFitHorizontally = false;
    /**
     * Owning drawing, ignored by Jackson and attached with setDrawing; drawText takes its DPI from
     * it, and equals and hashCode include it.
     */
    @JsonIgnore
    private Drawing drawing;

    /**
     * Default based construction.
     * Takes in a rectangle as parameter, then sets all other values to their system default.
     *
     * @param rect                     the rectangle.
     * @param ruleAggregationItemData  draw expression aggregation mode for item data (draw expression against raw item data) support.
     * @param ruleAggregationConvResult draw expression aggregation mode for converted data (draw expression against converted results) support.
     * @param colors List of foreground and background colors in that order
     */
    public DrawShapeTextBox(Rectangle rect, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult, List<Color> colors) {
        // Delegates with LEFT/TOP anchors, Arial at 10 points, and every style flag and fill set
        // to false. colors must hold at least two entries, foreground at index 0 and background at
        // index 1, otherwise colors.get throws.
        this(rect, HorizontalAnchor.LEFT, VerticalAnchor.TOP, DEFAULT_FONT_NAME, DEFAULT_FONT_SIZE, false, false, false, false, false, ruleAggregationItemData, ruleAggregationConvResult, colors);
    }

    /**
     * Instantiates a new draw shape text.
     * All nullable args are settable post construction.
     *
     * @param rect the rectangle
     * @param horizontalAnchor the horizontal anchor
     * @param verticalAnchor the vertical anchor
     * @param fontName the font name
     * @param fontSize the font size
     * @param bold indicates whether the text is bolded or not
     * @param italic indicates whether the text is italicized or not
     * @param underline indicates whether the text is underlined or not
     * @param strikeThrough indicates whether the text is striked through or not
     * @param fill indicates whether the freshly originated text data should be filled or not
     * @param ruleAggregationItemData draw expression aggregation mode for item data (draw expression against raw item data) support.
     * @param ruleAggregationConvResult draw expression aggregation mode for converted data (draw expression against converted results) support.
     * @param colors foreground and background colors in that order
     */
    public DrawShapeTextBox(Rectangle rect,
                            HorizontalAnchor horizontalAnchor,
                            VerticalAnchor verticalAnchor,
                            String fontName,
                            int fontSize,
                            boolean bold,
                            boolean italic,
                            boolean underline,
                            boolean strikeThrough,
                            boolean fill,
                            RuleAggregation ruleAggregationItemData,
                            RuleAggregation ruleAggregationConvResult,
                            List<Color> colors) {

        // The asserts below only run when assertions are enabled; without them a null fontName
        // surfaces as a NullPointerException inside setProperties, where it is the receiver of
        // equals.
        super(ruleAggregationItemData, ruleAggregationConvResult);

        assert rect != null;
        assert horizontalAnchor != null;
        assert verticalAnchor != null;
        assert fontName != null;

        setRect(rect);
        // Rotation is fixed at 0, and wrap and both shrink flags at false; they can only change
        // afterwards through setProperties or the individual setters.
        setProperties(horizontalAnchor, verticalAnchor, fontName, fontSize, bold, italic, underline, strikeThrough, fill, 0, false,
                false, false, colors.get(0), colors.get(1));
    }

    /**
     * Jackson entry point. rotate, wrap and the shrink flags are not among its parameters, so this
     * constructor sets them to 0 and false, just like the explicit constructor.
     */
    @JsonCreator
    public DrawShapeTextBox(@JsonProperty("rect") Rectangle rect,
                            @JsonProperty("horizontalAnchor") HorizontalAnchor horizontalAnchor,
                            @JsonProperty("verticalAnchor") VerticalAnchor verticalAnchor,
                            @JsonProperty("fontName") String fontName,
                            @JsonProperty("fontSize") int fontSize,
                            @JsonProperty("bold") boolean bold,
                            @JsonProperty("italic") boolean italic,
                            @JsonProperty("underline") boolean underline,
                            @JsonProperty("strikeThrough") boolean strikeThrough,
                            @JsonProperty("fill") boolean fill,
                            @JsonProperty("ruleAggregationItemData") RuleAggregation ruleAggregationItemData,
                            @JsonProperty("ruleAggregationConvResult") RuleAggregation ruleAggregationConvResult,
                            @JsonProperty("fgColor") Color fgColor,
                            @JsonProperty("bgColor") Color bgColor) {

        super(ruleAggregationItemData, ruleAggregationConvResult);

        assert rect != null;
        assert horizontalAnchor != null;
        assert verticalAnchor != null;
        assert fontName != null;

        setRect(rect);
        setProperties(horizontalAnchor, verticalAnchor, fontName, fontSize, bold, italic, underline, strikeThrough, fill, 0, false,
                false, false, fgColor, bgColor);
    }

    /**
     * Instantiates a new draw shape text.
     * All nullable args are settable post construction.
     *
     * @param gfxData the graphics properties of the shape
     * @param multiProp the multi item property used as data source
     * @param ruleAggregationItemData  draw expression aggregation mode for item data (draw expression against raw item data) support.
     * @param ruleAggregationConvResult draw expression aggregation mode for converted data (draw expression against converted results) support.
     */
    public DrawShapeTextBox(Map<String, String> gfxData, EslMultiItemProperty multiProp, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {

        // Rebuilds a shape from the string map that getRemotePresentation produces. getInt,
        // getBoolean and getColor come from the base class, and anchors arrive as numeric ids that
        // go through resolve. FONTNAME must be present, since setProperties calls equals on it.
        // ITEMPROPNAME is not read here; the data source arrives as the multiProp argument.
        super(ruleAggregationItemData, ruleAggregationConvResult);

        setProperties(HorizontalAnchor.resolve(getInt(gfxData, HORIZONTALANCHOR)),
                VerticalAnchor.resolve(getInt(gfxData, VERTICALANCHOR)), gfxData.get(FONTNAME),
                getInt(gfxData, FONTSIZE), getBoolean(gfxData, BOLD), getBoolean(gfxData, ITALIC),
                getBoolean(gfxData, UNDERLINE), getBoolean(gfxData, STRIKETHROUGH), getBoolean(gfxData, FILL), getInt(gfxData, ROTATE),
                getBoolean(gfxData, WRAP), getBoolean(gfxData, SHRINKTOFIT), getBoolean(gfxData, SHRINKTOFITHORIZONTALLY),
                getColor(gfxData, FGCOLOR), getColor(gfxData, BGCOLOR));

        // hardValue stays null when the key is absent; a present key whose value is null also
        // yields null.
        if (gfxData.containsKey(HARDCODEDARG)) {
            setHardValue(gfxData.get(HARDCODEDARG));
        }

        // Assigned directly rather than through setRect, so the rectangle is a new object that no
        // caller shares.
        rect = new Rectangle(getInt(gfxData, X), getInt(gfxData, Y), getInt(gfxData, WIDTH), getInt(gfxData, HEIGHT));
        this.multiProp = multiProp;
    }

    /**
     * Copies each argument into its field only when it differs, and returns true if at least one
     * field changed. fontName must be non-null because it is the receiver of equals; a null anchor
     * argument replaces a non-null anchor and counts as a change.
     */
    public boolean setProperties(HorizontalAnchor horizontalAnchor,
                          VerticalAnchor verticalAnchor,
                          String fontName,
                          int fontSize,
                          boolean bold,
                          boolean italic,
                          boolean underline,
                          boolean strikeThrough,
                          boolean fill,
                          int rotate,
                          boolean wrap,
                          boolean shrinkToFit,
                          boolean shrinkToFitHorizontally,
                          Color fg,
                          Color bg) {

        boolean changed = false;

        if (this.horizontalAnchor == null || this.horizontalAnchor != horizontalAnchor) {
            this.horizontalAnchor = horizontalAnchor;
            changed = true;
        }
        if (this.verticalAnchor == null || this.verticalAnchor != verticalAnchor) {
            this.verticalAnchor = verticalAnchor;
            changed = true;
        }
        if (!fontName.equals(this.fontName)) {
            this.fontName = fontName;
            changed = true;
        }
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            changed = true;
        }
        if (this.bold != bold) {
            this.bold = bold;
            changed = true;
        }
        if (this.italic != italic) {
            this.italic = italic;
            changed = true;
        }
        if (this.underline != underline) {
            this.underline = underline;
            changed = true;
        }
        if (this.strikeThrough != strikeThrough) {
            this.strikeThrough = strikeThrough;
            changed = true;
        }

        if (this.fill != fill) {
            this.fill = fill;
            changed = true;
        }

        if (this.rotate != rotate) {
            this.rotate = rotate;
            changed = true;
        }

        if (this.wrap != wrap) {
            this.wrap = wrap;
            changed = true;
        }

        if (this.shrinkToFit != shrinkToFit) {
            this.shrinkToFit = shrinkToFit;
            changed = true;
        }

        if (this.shrinkToFitHorizontally != shrinkToFitHorizontally) {
            this.shrinkToFitHorizontally = shrinkToFitHorizontally;
            changed = true;
        }

        // XOR is true when exactly one of the new and current colours is null, and then the new
        // value, possibly null, is stored. Only when both are non-null does equals decide, and
        // both null means no change. Example: current red with fg null changes to null; current
        // red with fg new Color(255,0,0) is no change.
        if (fg == null ^ fgColor == null) {
            fgColor = fg;
            changed = true;
        }
        else if (fg != null){
            if(!fg.equals(fgColor)) {
                changed = true;
                fgColor = fg;
            }
        }

        // Same three-way comparison as for the foreground colour.
        if (bg == null ^ bgColor == null) {
            bgColor = bg;
            changed = true;
        }
        else if (bg != null){
            if(!bg.equals(bgColor)) {
                changed = true;
                bgColor = bg;
            }
        }

        return changed;
    }

    @Override
    @JsonIgnore
    public String getName() {
        // Fixed display name for this shape kind, ignored by Jackson.
        return "Text";
    }

    @Override
    public boolean hasDataSource() {
        // Always reports a data source; validate is what checks that hardValue or multiProp is
        // actually set.
        return true;
    }

    /**
     * If any pre-defined entries were created by the script that should override the default draw shape values,
     * rewrite them here, and the new values will be used in the coming conversion process.
     *
     * @param defaults predefined default values, for overwriting with script provided overrides
     * @param overridders the script provided values
     */
    private void handleOverriddenDefaults(DrawShapeTextBoxDefaults defaults, Map<String, Object> overridders) {

        // A null map means no overrides. The method only writes into defaults, the per-paint copy
        // built in doPaint, so a script never alters the shape's own fields.
        if (overridders != null) {

            for (Map.Entry<String, Object> entry : overridders.entrySet()) {

                // Linear scan of allOverridableFields; an unknown key is skipped with a debug
                // message instead of failing the paint.
                boolean found = false;
                for (String field : allOverridableFields) {
                    if (field.equals(entry.getKey())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    log.debug("L67240 : Field received properties to override field defaults. Specified property not supported for override, property: " + entry.getKey());
                    continue;
                }

                Object val = entry.getValue();

                switch (entry.getKey()) {
                    case BOLD:
                        // JSUtil reports whether the script value could be read as a boolean. If
                        // it could not, the default stays as it was and a warning names the
                        // expected type; the other boolean keys below follow the same pattern.
                        JSBooleanConversionResult convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setBold(convB.isValue());
                        } else {
                            defaultErrorLog(BOLD, Boolean.class, val);
                        }
                        break;
                    case 	ITALIC:
                        convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setItalic(convB.isValue());
                        } else {
                            defaultErrorLog(ITALIC, Boolean.class, val);
                        }
                        break;
                    case 	UNDERLINE:
                        convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setUnderline(convB.isValue());
                        } else {
                            defaultErrorLog(UNDERLINE, Boolean.class, val);
                        }
                        break;
                    case 	STRIKETHROUGH:
                        convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setStrikethrough(convB.isValue());
                        } else {
                            defaultErrorLog(STRIKETHROUGH, Boolean.class, val);
                        }
                        break;
                    case WRAP:
                        convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setWrap(convB.isValue());
                        } else {
                            defaultErrorLog(WRAP, Boolean.class, val);
                        }
                        break;
                    case FILL:
                        convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setFill(convB.isValue());
                        } else {
                            defaultErrorLog(FILL, Boolean.class, val);
                        }
                        break;
                    case SHRINKTOFIT:
                        convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setShrinkToFit(convB.isValue());
                        } else {
                            defaultErrorLog(SHRINKTOFIT, Boolean.class, val);
                        }
                        break;
                    case SHRINKTOFITHORIZONTALLY:
                        convB = JSUtil.jsToBoolean(val); // convert to boolean (if conversion is applicable)
                        if (convB.isFoundConversion()) {
                            defaults.setShrinkToFitHorizontally(convB.isValue());
                        } else {
                            defaultErrorLog(SHRINKTOFITHORIZONTALLY, Boolean.class, val);
                        }
                        break;
                    case FONTSIZE:
                        // Integer conversion through JSUtil; on failure the shape's own font size
                        // stays. The converted value is taken as given, with no range check.
                        JSNumberConversionResult convN = JSUtil.jsToInt(val); // convert to integer (if conversion is applicable)
                        if (convN.isFoundConversion()) {
                            defaults.setFontSize(convN.getValue());
                        } else {
                            defaultErrorLog(FONTSIZE, Integer.class, val);
                        }
                        break;
                    case FONTNAME:
                        // Only a String is accepted; any other type, null included, keeps the
                        // current font name and logs a warning.
                        if (val instanceof String) {
                            defaults.setFontName((String) val);
                        } else {
                            defaultErrorLog(FONTNAME, String.class, val);
                        }
                        break;
                    case HORIZONTALANCHOR:
                        if (val instanceof String) {
                            HorizontalAnchor anchor = HorizontalAnchor.resolve((String) val, false); // try to resolve the provided name to an actual known anchor
                            // An unknown anchor name is dropped without any log entry, while a
                            // value of the wrong type is warned about below.
                            if (anchor != null) {
                                defaults.setHorizontalAnchor(anchor); // use resolved horizontal anchor, if successful
                            }
                        } else {
                            defaultErrorLog(HORIZONTALANCHOR, String.class, val);
                        }
                        break;
                    case VERTICALANCHOR:
                        if (val instanceof String) {
                            VerticalAnchor anchor = VerticalAnchor.resolve((String) val, false); // try to resolve the provided name to an actual known anchor
                            if (anchor != null) {
                                defaults.setVerticalAnchor(anchor); // use resolved vertical anchor if successful
                            }
                        } else {
                            defaultErrorLog(VERTICALANCHOR, String.class, val);
                        }
                        break;
                    case FGCOLOR:
                        // Colours must already be java.awt.Color instances; no conversion from
                        // strings or numbers is attempted here.
                        if (val instanceof Color) {
                            defaults.setFgColor((Color) val);
                        } else {
                            defaultErrorLog(FGCOLOR, java.awt.Color.class, val);
                        }
                        break;
                    case BGCOLOR:
                        if (val instanceof Color) {
                            defaults.setBgColor((Color)val);
                        } else {
                            defaultErrorLog(BGCOLOR, java.awt.Color.class, val);
                        }
                        break;
                    default:
                        // Reached only if a key is in allOverridableFields but has no case in this
                        // switch; the override is then ignored.
                        log.error("L67243 : Internal error (recoverable, override ignored), unhandled field property override, field: " + entry.getKey());
                        break;
                }
            }
        }
    }

    /**
     * Builds the warning text; a null value is reported as the word null, because null has no
     * class to name.
     */
    private void defaultErrorLog(String propName, Class expectedType, Object entry) {
        log.warn("L67242 : Error in script return value. Field property: " + propName + " expects type: "
                + expectedType.getSimpleName() + " actual type; " + (entry == null ? "null" : entry.getClass().getSimpleName()));
    }

    /**
     * Draws the given text into the given graphics, using the rotation, wrapping
     * and shrink settings of the given defaults.
     */
    private void drawText(final Graphics2D g, Rectangle2D.Float lrect, int fontsizeToUse, boolean print,
                          boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo text, DrawShapeTextBoxDefaults tp) {
        // Nothing is drawn for empty text; callers reach this through doPaint, which also rejects
        // a null string.
        if (text == null || text.getText().isEmpty()) {
            return;
        }

        // Converts points to device pixels, size × DPI / 72, rounded. A 10-point font at 144 DPI
        // becomes 20 pixels; at 96 DPI round(13.33) gives 13. A null drawing throws here.
        fontsizeToUse = (int) Math.round(fontsizeToUse * (drawing.getDPI() / 72d));
        Font originalFont = new Font(tp.getFontName(), getFontStyle(tp.isBold(), tp.isItalic()), fontsizeToUse);
        AffineTransform fat = new AffineTransform();

        // Degrees to radians. The rotation is built into the font, so every layout made from it
        // draws rotated glyphs along a rotated baseline. It uses the shape's own rotate field,
        // which script overrides cannot change.
        fat.rotate(rotate*Math.PI/180);
        Font font = originalFont.deriveFont(fat);

        //Build font properties
        Map<TextAttribute, Object> textAttributes = new java.util.HashMap<>();
        // The rotated font is stored as the FONT attribute; the shrink steps below replace this
        // attribute to change the size and keep the rest of the map.
        textAttributes.put(TextAttribute.FONT, font);
        textAttributes.put(TextAttribute.SIZE, fontsizeToUse);
        textAttributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
        textAttributes.put(TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON);
        textAttributes.put(TextAttribute.JUSTIFICATION, TextAttribute.JUSTIFICATION_NONE);
        if (tp.isUnderline()) {
            textAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        if (tp.isStrikethrough()) {
            textAttributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }

        java.awt.geom.AffineTransform fontAT = new java.awt.geom.AffineTransform();
        // If printing or explicity enabled use antialiasing
        boolean doAntiAliasing = print || useAntiAliasing;
        // Identity transform, anti-aliasing as chosen, fractional metrics on. doPaint always
        // passes print false, so only useAntiAliasing decides.
        FontRenderContext frc = new FontRenderContext(fontAT, doAntiAliasing, true);

        AttributedString attrString = new AttributedString(text.getText(), textAttributes);
        AttributedCharacterIterator iter =	attrString.getIterator();

        // Wrapping is only done for multiples of 90; at 45 degrees and the other angles a wrapped
        // shape falls through to the single-line path.
        if (tp.isWrap() && (rotate%90) == 0) {
            // Wrap the text over multiple lines

            // At 90 and 270 degrees the lines run along the box height, so they break at it.
            float formatWidth = (rotate == 90 || rotate == 270) ? lrect.height : lrect.width;

            // The measurer walks the attributed text and hands out one layout at a time, each no
            // wider than formatWidth, breaking at word boundaries where possible.
            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(iter, frc);
            int paragraphStart = iter.getBeginIndex();
            int paragraphEnd = iter.getEndIndex();

            // The line count must be known before drawing, because centred and far-edge anchors
            // shift the whole block by (lines − 1) × line height. getNumLines consumes the
            // measurer and rewinds it, so the drawing pass starts from the paragraph start.
            int numOfLines = getNumLines(formatWidth,lineMeasurer,paragraphStart,paragraphEnd);
            lineMeasurer.setPosition(paragraphStart);

            TextLayout layout;
            int lineNumber = 0;

            // Each nextLayout call consumes the characters that fit, so the loop ends once the
            // whole string is placed; lines that fall outside the box are cut off by the clip of
            // the child graphics from doPaint.
            while (lineMeasurer.getPosition() < paragraphEnd) {
                layout = lineMeasurer.nextLayout(formatWidth);
                float drawPosX = getMultiLineDrawPosX(lrect, numOfLines, lineNumber, layout, tp);
                float drawPosY = getMultiLineDrawPosY(lrect, numOfLines, lineNumber, layout, tp);
                layout.draw(g, drawPosX, drawPosY);
                lineNumber++;
            }
        } else {

            // Calculate length and shrink
            TextLayout textlayout = new TextLayout(iter, frc);
            // len is the space available along the baseline: the box height for vertical text, its
            // width otherwise.
            float len = 0;
            if (rotate == 90 || rotate == 270) {
                len = lrect.height;
            } else {
                len = lrect.width;
            }

            // Shrink to fit - adjust fontsize
            while (tp.isShrinkToFit() && len < textlayout.getAdvance() && fontsizeToUse > 5) {
                Font ffont = new Font(tp.getFontName(), getFontStyle(tp.isBold(), tp.isItalic()),--fontsizeToUse).deriveFont(fat);
                attrString.addAttribute(TextAttribute.FONT, ffont);
                textlayout = new TextLayout(attrString.getIterator(), frc);
            }

            // Horizontal squeeze after any size shrink: the glyphs are scaled along the baseline
            // to 99% of the needed ratio, but never below half width. Example: len 100 and advance
            // 150 give 0.66; an advance of 300 would give 0.33, raised to 0.5, so the text stays
            // 150 long and is clipped.
            if (tp.isShrinkToFitHorizontally()) {
                double scale = 1d;
                if (len < textlayout.getAdvance()) {
                    scale = 0.99*len/textlayout.getAdvance();
                }
                if (scale < 0.5)
                    scale = 0.5;
                //New TextLayout
                fat.scale(scale, 1.0d);
                // fat already holds the rotation, and the scale is composed after it, so it acts
                // in glyph space along the baseline at any angle. The string is rebuilt so that
                // the FONT attribute from the shrink loop is replaced, not layered.
                font = originalFont.deriveFont((float) fontsizeToUse).deriveFont(fat);
                attrString = new AttributedString(text.getText(), textAttributes);
                attrString.addAttribute(TextAttribute.FONT, font);
                textlayout = new TextLayout(attrString.getIterator(), frc);
            }

            float drawPosX, drawPosY;
            // Multiples of 90 are positioned by anchor. Other angles ignore the anchors and centre
            // the layout bounds in the box, adding the ascent projected at 45 degrees (ascent ×
            // √2/2, so 20 becomes 14.14) to one coordinate chosen per angle.
            if ((rotate % 90) == 0) {
                drawPosX = getDrawPosX(lrect, textlayout, tp);
                drawPosY = getDrawPosY(lrect, textlayout, tp);

            } else {
                drawPosX = 0;
                float h = textlayout.getAscent();
                drawPosY = (float)(h*Math.sqrt(2)/2);
                java.awt.geom.Rectangle2D r = textlayout.getBounds();
                // An angle that is neither a multiple of 90 nor one of these four diagonals keeps
                // X at 0 and Y at the projected ascent.
                switch (rotate) {
                    case 45:
                        drawPosX = (float)((lrect.width - r.getWidth())/2);
                        drawPosY = (float)((lrect.height - r.getHeight())/2)+drawPosY;
                        break;
                    case 135:
                        drawPosX = (float)(r.getWidth()+(lrect.width - r.getWidth())/2)-drawPosY;
                        drawPosY =  (float)((lrect.height - r.getHeight())/2);
                        break;
                    case 225:
                        drawPosX = (float)(r.getWidth()+(lrect.width - r.getWidth())/2);
                        drawPosY = (float)(r.getHeight()+(lrect.height - r.getHeight())/2)-drawPosY;
                        break;
                    case 315:
                        drawPosX = (float)((lrect.width - r.getWidth())/2)+drawPosY;
                        drawPosY =   (float)(r.getHeight()+(lrect.height - r.getHeight())/2);
                        break;
                }
            }

            // The origin is the baseline start in the child graphics, whose (0,0) is the box's
            // top-left corner.
            textlayout.draw(g, drawPosX, drawPosY);
        }
    }

    /**
     * The number of lines will provide a basis for the x-coordination calculation
     * for each line. Based on the rotation 90 or 270, each line will have its starting
     * point calculated based on the formatWidth and lineHeight. Other rotations will
     * keep the x-coordinates of each line the same, and call getDrawPosX.
     *
     *
     * @param lrect LRect
     * @param numOfLines the total number of lines
     * @param lineNumber which lineNumber is being calculated
     * @param layout TextLayout
     * @param tp the text properties to use
     * @return float x-coordinate
     */
    private float getMultiLineDrawPosX(Rectangle2D.Float lrect, int numOfLines, int lineNumber,
            TextLayout layout, DrawShapeTextBoxDefaults tp) {
        float drawPosX = 0.0f;
        float lineHeight = getLineHeight(layout);
        // Horizontal
        if (rotate == 0) {
            drawPosX = getDrawPosX (lrect, layout, tp);
        }
        // Vertical falling
        else if (rotate == 90) {
            drawPosX = getDrawPosX(lrect, layout, tp) - lineNumber*lineHeight;
            if (tp.getHorizontalAnchor() == HorizontalAnchor.LEFT) {
                drawPosX += ((numOfLines-1)*lineHeight);
            } else if (tp.getHorizontalAnchor() == HorizontalAnchor.CENTER) {
                drawPosX += ((numOfLines-1)*lineHeight)/2.0f;
            } else if (tp.getHorizontalAnchor() == HorizontalAnchor.RIGHT) {
                // ignore - the correct correction has been done by "-lineNumber*lineHeight"
            }
        }
        // Horizontal upside down
        else if (rotate == 180) {
            drawPosX = getDrawPosX(lrect, layout, tp);
        }
        // Vertical rising
        else if (rotate == 270) {
            drawPosX = getDrawPosX(lrect, layout, tp) + lineNumber*lineHeight;
            if (tp.getHorizontalAnchor() == HorizontalAnchor.LEFT) {
                // ignore - the correct correction has been done by "+lineNumber*lineHeight"
            } else if (tp.getHorizontalAnchor() == HorizontalAnchor.CENTER) {
                drawPosX -= ((numOfLines-1)*lineHeight)/2.0f;
            } else if (tp.getHorizontalAnchor() == HorizontalAnchor.RIGHT) {
                drawPosX -= ((numOfLines-1)*lineHeight);
            }
        }

        // Other rotations return 0. The wrap path only calls this for multiples of 90, and those
        // outside 0 to 270 also get 0.
        return drawPosX;
    }

    /**
     * Vertical counterpart of getMultiLineDrawPosX. At 0 degrees lines run downward and at 180
     * upward, one line height apart, and TOP, CENTER and BOTTOM shift the whole block to that edge
     * or the middle. At 90 and 270 the lines stand side by side, so every line gets the same
     * getDrawPosY.
     */
    public float getMultiLineDrawPosY(Rectangle2D.Float lrect, int numOfLines, int lineNumber,
            TextLayout layout, DrawShapeTextBoxDefaults tp) {
        float drawPosY = 0.0f;
        float lineHeight = getLineHeight(layout);
        // Horizontal
        if (rotate == 0) {
            // Example, 3 lines of height 20 anchored BOTTOM: with base b from getDrawPosY the
            // lines land at b−40, b−20 and b, so the last baseline keeps the bottom position.
            drawPosY = getDrawPosY(lrect, layout, tp) + lineNumber*lineHeight;
            if (tp.getVerticalAnchor() == VerticalAnchor.TOP) {
                // ignore
            } else if (tp.getVerticalAnchor() == VerticalAnchor.CENTER) {
                // this is rotate 0 so increase the y pos down
                drawPosY -= ( (numOfLines-1)*lineHeight )/2.0f;
            } else if (tp.getVerticalAnchor() == VerticalAnchor.BOTTOM) {
                // this is rotate 0 so increase the y pos down
                drawPosY -= ( (numOfLines-1)*lineHeight );
            }
        }
        // Vertical falling
        else if (rotate == 90) {
            drawPosY = getDrawPosY(lrect, layout, tp);
        }
        // Horizontal upside down
        else if (rotate == 180) {
            // Example at 180 with TOP and 3 lines of height 20: lines at b+40, b+20 and b, so the
            // first line is lowest on screen, as upside-down reading requires.
            drawPosY = getDrawPosY(lrect, layout, tp) - lineNumber*lineHeight;
            if (tp.getVerticalAnchor() == VerticalAnchor.TOP) {
                // this is rotate 180 so increase the y pos up
                drawPosY += ( (numOfLines-1)*lineHeight );
            } else if (tp.getVerticalAnchor() == VerticalAnchor.CENTER) {
                // this is rotate 180 so increase the y pos up
                drawPosY += ( (numOfLines-1)*lineHeight)/2.0f;
            } else if (tp.getVerticalAnchor() == VerticalAnchor.BOTTOM) {
                // ignore - correction done by "-lineNumber*lineHeight"
            }
        }
        // Vertical rising
        else if (rotate == 270) {
            drawPosY = getDrawPosY(lrect, layout, tp);
        }
        return drawPosY;
    }

    /**
     * Spacing between wrapped lines: ascent + leading + descent of the given line's own layout.
     * The callers multiply this single line's height by its line number.
     */
    public float getLineHeight(TextLayout layout) {
        return layout.getAscent()+layout.getLeading()+layout.getDescent();
    }

    /**
     * Dry run of the wrapping: counts the nextLayout calls needed to consume the paragraph at
     * formatWidth. It rewinds the measurer before and after, so the caller's next pass starts at
     * the beginning. Empty text would give 0, but drawText returns before reaching this.
     */
    public int getNumLines(float formatWidth, LineBreakMeasurer lineMeasurer, int paragraphStart, int paragraphEnd) {
        lineMeasurer.setPosition(paragraphStart);
        int numOfLines = 0;

        while (lineMeasurer.getPosition() < paragraphEnd){
            lineMeasurer.nextLayout(formatWidth);
            numOfLines++;
        }
        lineMeasurer.setPosition(paragraphStart);
        return numOfLines;
    }

    /**
     * Baseline Y of one layout in the box, by vertical anchor and rotation. At 0 and 180 the glyph
     * height is the vertical extent; at 90 and 270 the advance is, because the baseline runs
     * vertically. Any other rotation gives 0, and a null anchor throws on equals.
     */
    public float getDrawPosY(Rectangle2D.Float lrect, TextLayout textlayout, DrawShapeTextBoxDefaults tp) {
        int width;

        float drawPosY = 0.0f;

        // VerticalAnchor == TOP
        if (tp.getVerticalAnchor().equals(VerticalAnchor.TOP)) {
            // Rotation 0 degrees - horizontal text
            if (rotate == 0) {
                // Baseline one ascent down, so the glyph tops touch the top edge.
                drawPosY = textlayout.getAscent();
            }
            // Rotation 90 degrees vertical text (falling)
            else if (rotate == 90) {
                // Falling text starts at its origin and runs downward, so an origin at 0 puts the
                // first character at the top edge.
                drawPosY = 0.0f;
            }
            // Rotation 180 degrees
            else if (rotate == 180) {

                drawPosY = textlayout.getDescent();
            }
            // Rotation 270 degrees - vertical rising text
            else if (rotate == 270) {
                // Rising text runs upward from its origin, so the origin sits one advance down,
                // rounded up to a whole pixel, and the text ends at the top edge.
                width = (int) Math.ceil(textlayout.getAdvance());
                drawPosY = width;
            }
        }
        // Level Anchor == CENTER
        else if (tp.getVerticalAnchor().equals(VerticalAnchor.CENTER)) {

            // Rotation 0 degrees - horizontal text
            if (rotate == 0) {
                // Centres the ascent only and ignores the descent. Example: height 40 and ascent
                // 12 give 20 + 6 = 26.
                drawPosY = lrect.height/2.0f + textlayout.getAscent()/2.0f;
            }
            // Rotation 90 degrees
            else if (rotate == 90) {
                // width is an int, so width/2 truncates: an advance of 50.2 rounds up to 51 and
                // halves to 25. With height 100 the text then starts at 25.
                width = (int) Math.ceil(textlayout.getAdvance());
                drawPosY = lrect.height/2.0f - width/2;
            }
            // Rotation 180 degrees
            else if (rotate == 180) {
                drawPosY = lrect.height/2.0f - textlayout.getAscent()/2.0f;
            }
            // Rotation 270 degrees
            else if (rotate == 270) {
                width = (int) Math.ceil(textlayout.getAdvance());
                drawPosY = lrect.height/2.0f + width/2;
            }
        }
        // Level Anchor == BOTTOM
        else if (tp.getVerticalAnchor().equals(VerticalAnchor.BOTTOM)) {
            // Rotation 0 degrees
            if (rotate == 0) {
                // Baseline one descent above the bottom, so descenders end at the bottom edge.
                drawPosY = lrect.height - textlayout.getDescent();
            }
            // Rotation 90 degrees
            else if (rotate == 90) {
                width = (int) Math.ceil(textlayout.getAdvance());
                drawPosY = lrect.height - width;
            }
            // Rotation 180 degrees
            else if (rotate == 180) {
                // Upside down, the ascent points down the screen, so the baseline sits one ascent
                // above the bottom.
                drawPosY = lrect.height - textlayout.getAscent();
            }
            // Rotation 270 degrees - vertical rising text
            else if (rotate == 270) {
                drawPosY = lrect.height;
            }
        }
        return drawPosY;
    }

    /**
     * Horizontal counterpart of getDrawPosY: baseline start X by horizontal anchor and rotation.
     * At 90 degrees the ascent side faces right and the descent left, at 270 the reverse, which is
     * why LEFT and RIGHT swap ascent and descent between them. At 180 the text runs leftward from
     * its origin, so the origin goes at the text's right end.
     */
    private float getDrawPosX(Rectangle2D.Float lrect, TextLayout textlayout, DrawShapeTextBoxDefaults tp) {
        float width;
        float drawPosX = 0.0f;

        if (tp.getHorizontalAnchor().equals(HorizontalAnchor.LEFT)) {
            // Rotation 0 degrees - horizontal text
            if (rotate == 0) {
                drawPosX = 0.0f;
            }
            // Rotation 90 degrees - vertical falling text
            else if (rotate == 90) {
                drawPosX = textlayout.getDescent();
            }
            // Rotation 180 degrees
            else if (rotate == 180) {
                drawPosX = textlayout.getAdvance();
            }
            // Rotation 270 degrees - vertical rising text
            else if (rotate == 270) {
                drawPosX = textlayout.getAscent();
            }
        } else if (tp.getHorizontalAnchor().equals(HorizontalAnchor.CENTER)) {
            // Rotation 0 degrees - horizontal text
            if (rotate == 0) {

                width = textlayout.getAdvance();
                // Example: a box 100 wide and an advance of 60 start the text at 20, so it spans
                // 20 to 80.
                drawPosX = lrect.width/2 - width/2;
            }
            // Rotation 90 degrees - vertical falling text
            else if (rotate == 90) {

                // Vertical text is centred on its ascent only, in the same way CENTER centres the
                // ascent on the other axis at 0 degrees.
                drawPosX = lrect.width/2 - textlayout.getAscent()/2;
            }
            // Rotation 180 degrees
            else if (rotate == 180) {

                width = textlayout.getAdvance();
                drawPosX = lrect.width/2 + width/2;
            }
            // Rotation 270 degrees - vertical rising text
            else if (rotate == 270) {
                drawPosX = lrect.width/2 + textlayout.getAscent() /2;
            }
        } else if (tp.getHorizontalAnchor().equals(HorizontalAnchor.RIGHT)) {
            // Rotation 0 degrees - horizontal text
            if (rotate == 0) {
                width = textlayout.getAdvance();
                drawPosX = lrect.width - width;
            }
            // Rotation 90 degrees
            else if (rotate == 90) {
                drawPosX = lrect.width - textlayout.getAscent();
            }
            // Rotation 180 degrees
            else if (rotate == 180) {
                drawPosX = lrect.width;
            }
            // Rotation 270 degrees - vertical rising text
            else if (rotate == 270) {
                drawPosX = lrect.width - textlayout.getDescent();
            }
        }

        return drawPosX;
    }

    /**
     * Font.BOLD and Font.ITALIC are separate bits, so their sum equals their bitwise OR.
     */
    private static int getFontStyle(boolean bold, boolean italic) {
        if (bold && italic) {
            return Font.BOLD + Font.ITALIC;
        }

        if (bold) {
            return Font.BOLD;
        }

        if (italic) {
            return Font.ITALIC;
        }

        return Font.PLAIN;
    }

    @Override
    protected String[] getRequiredFields() {
        // Returns the static array itself, so a caller that writes into it changes it for every
        // instance.
        return allGfxData;
    }

    @JsonIgnore
    @Override
    public ESLShapeType getShapeType() {
        return ESLShapeType.TextBox;
    }

    /**
     * Serialises every property as a string under the keys the map constructor reads back: anchors
     * as their numeric ids, booleans as true or false, colours via serializeColor. ITEMPROPNAME is
     * the empty string when there is no multiProp or it has no item property id, and HARDCODEDARG
     * may map to null. The base class's validateEntry then builds the result from this map and
     * multiProp.
     */
    @Override
    public ECEslFieldPresBase getRemotePresentation(ConfigId ownedByField,
            int ordinalWithinField, int fieldOrdinalWithinView, int serverSideZorder) throws ApiConstraintViolationException {
        final Map<String, String> gfxData = new HashMap<>();

        gfxData.put(X, Integer.toString(rect.x));
        gfxData.put(Y, Integer.toString(rect.y));
        gfxData.put(WIDTH, Integer.toString(rect.width));
        gfxData.put(HEIGHT, Integer.toString(rect.height));
        gfxData.put(HORIZONTALANCHOR, Integer.toString(horizontalAnchor.getId()));
        gfxData.put(VERTICALANCHOR, Integer.toString(verticalAnchor.getId()));
        gfxData.put(FONTNAME, fontName);
        gfxData.put(FONTSIZE, Integer.toString(fontSize));
        gfxData.put(BOLD, Boolean.toString(bold));
        gfxData.put(ITALIC, Boolean.toString(italic));
        gfxData.put(UNDERLINE, Boolean.toString(underline));
        gfxData.put(STRIKETHROUGH, Boolean.toString(strikeThrough));
        gfxData.put(HARDCODEDARG, hardValue);
        gfxData.put(FILL, Boolean.toString(fill));
        gfxData.put(ITEMPROPNAME, (multiProp != null && multiProp.getItemPropertyId() != null) ? multiProp.getItemPropertyId().getName() : "");
        gfxData.put(ROTATE, Integer.toString(rotate));
        gfxData.put(WRAP, Boolean.toString(wrap));
        gfxData.put(SHRINKTOFIT, Boolean.toString(shrinkToFit));
        gfxData.put(SHRINKTOFITHORIZONTALLY, Boolean.toString(shrinkToFitHorizontally));
        gfxData.put(FGCOLOR, serializeColor(fgColor));
        gfxData.put(BGCOLOR, serializeColor(bgColor));

        return validateEntry(ownedByField, gfxData, fieldOrdinalWithinView, serverSideZorder, multiProp);
    }

    @Override
    public String getHardValue() {
        return hardValue;
    }

    @Override
    public EslMultiItemProperty getMultiProp() {
        return multiProp;
    }

    @Override
    public void setHardValue(final String hardValue) {
        this.hardValue = hardValue;
    }

    @Override
    public void setMultiProp(final EslMultiItemProperty multiProp) {
        this.multiProp = multiProp;
    }

    @Override
    public void paint(Graphics2D g, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo text) {
        // Unscaled paint; identical to the scale overload with 1.0.
        doPaint(g, useAntiAliasing, 1.0d, text);
    }

    @Override
    public void paint(Graphics2D g, boolean useAntiAliasing, double scale, ESLFieldData.EslFieldPresentationInfo text) {
        doPaint(g, useAntiAliasing, scale, text);
    }

    /**
     * Each paint starts from a fresh DrawShapeTextBoxDefaults built from the fields, so script
     * overrides apply to this call only.
     */
    private void doPaint(Graphics2D g, boolean useAntiAliasing, double scale, ESLFieldData.EslFieldPresentationInfo text) {
        if (text == null || text.getText() == null || text.getText().isEmpty()) {
            return;
        }

        DrawShapeTextBoxDefaults tp = new DrawShapeTextBoxDefaults(bold, italic, underline, strikeThrough, fontName,
                fontSize, wrap, fill, shrinkToFit, shrinkToFitHorizontally, horizontalAnchor, verticalAnchor, fgColor, bgColor);

        if(text != null) {
            handleOverriddenDefaults(tp, text.getOverriddenProperties());
        }

        // The scale factor only takes effect with anti-aliasing; without it the box comes from
        // getNoScaled and the font size stays as configured, whatever scale was passed.
        java.awt.geom.Rectangle2D.Float scaledRect = useAntiAliasing ?
                ScaleUtil.getScaled(rect, scale) : ScaleUtil.getNoScaled(rect);

        int scaledFontSize = useAntiAliasing ?
                ScaleUtil.scale(tp.getFontSize(), BigDecimal.valueOf(scale)) : tp.getFontSize();

        // The child graphics is translated to the box corner and clipped to its rounded bounds, so
        // drawText works in box-local coordinates and nothing spills outside. Example: x 10.4 and
        // width 50.6 become 10 and 51.
        Graphics2D g2 = (Graphics2D) g.create(Math.round(scaledRect.x), Math.round(scaledRect.y), Math.round(scaledRect.width), Math.round(scaledRect.height));

        // clearRect paints with the background colour, which is why setBackground comes first.
        if (tp.isFill()) {
            g2.setBackground(tp.getBgColor());
            g2.clearRect(0, 0, (int) scaledRect.width, (int) scaledRect.height);
        }

        g2.setColor(tp.getFgColor());

        // Passes print false; whether text is anti-aliased depends on useAntiAliasing alone.
        drawText(g2, scaledRect, scaledFontSize, false, useAntiAliasing, text, tp);
        // Only the child is disposed; the caller's graphics keeps its own state.
        g2.dispose();
    }

    @Override
    public void print(Graphics2D g, ESLFieldData.EslFieldPresentationInfo text) {
        // Printing always uses anti-aliasing at scale 1.
        paint(g, true, text);
    }

    @Override
    public Rectangle getRect() {
        return rect;
    }

    @Override
    public void setRect(Rectangle rect) {
        this.rect = rect;
    }

    @Override
    public void validate() throws ApiConstraintViolationException {
        // At least one data source must be set; having both set passes this check.
        if (hardValue == null && multiProp == null) {
            throw new ApiConstraintViolationException("Both hardcoded and multi item prop values are null.",
                    ViolationType.ERROR_BOTH_HARDCODED_AND_MULTIITEMPROP_CANNOT_BE_NULL);
        }
    }

    @Override
    public void setDrawing(Drawing drawing) {
        // Only stores the reference; it also takes part in equals and hashCode, so moving a shape
        // to another drawing changes its hash.
        this.drawing = drawing;
    }


    @Override
    public void translate(int x, int y) {
        // Moves the shared rectangle in place.
        rect.translate(x, y);
    }

    /**
     * Assign foreground color
     * @param color Color
     */
    public void setForegroundColor(Color color) {
        // Same effect as setFgColor; neither reports a change the way setProperties does.
        fgColor = color;
    }

    /**
     * Assign background color
     * @param color Color
     */
    public void setBackgroundColor(Color color) {
        bgColor = color;
    }

    /**
     * Field-by-field equality: canEqual keeps it symmetric, super.equals compares the base state,
     * and the owning drawing is included, so two identical boxes in different drawings are not
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DrawShapeTextBox)) return false;
        final DrawShapeTextBox other = (DrawShapeTextBox) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        if (!Arrays.deepEquals(this.getColorFields(), other.getColorFields())) return false;
        final Object this$rect = this.getRect();
        final Object other$rect = other.getRect();
        if (this$rect == null ? other$rect != null : !this$rect.equals(other$rect)) return false;
        final Object this$horizontalAnchor = this.getHorizontalAnchor();
        final Object other$horizontalAnchor = other.getHorizontalAnchor();
        if (this$horizontalAnchor == null ? other$horizontalAnchor != null : !this$horizontalAnchor.equals(other$horizontalAnchor))
            return false;
        final Object this$verticalAnchor = this.getVerticalAnchor();
        final Object other$verticalAnchor = other.getVerticalAnchor();
        if (this$verticalAnchor == null ? other$verticalAnchor != null : !this$verticalAnchor.equals(other$verticalAnchor))
            return false;
        final Object this$fontName = this.getFontName();
        final Object other$fontName = other.getFontName();
        if (this$fontName == null ? other$fontName != null : !this$fontName.equals(other$fontName)) return false;
        if (this.getFontSize() != other.getFontSize()) return false;
        if (this.isBold() != other.isBold()) return false;
        if (this.isItalic() != other.isItalic()) return false;
        if (this.isUnderline() != other.isUnderline()) return false;
        if (this.isStrikeThrough() != other.isStrikeThrough()) return false;
        final Object this$multiProp = this.getMultiProp();
        final Object other$multiProp = other.getMultiProp();
        if (this$multiProp == null ? other$multiProp != null : !this$multiProp.equals(other$multiProp)) return false;
        final Object this$hardValue = this.getHardValue();
        final Object other$hardValue = other.getHardValue();
        if (this$hardValue == null ? other$hardValue != null : !this$hardValue.equals(other$hardValue)) return false;
        if (this.getRotate() != other.getRotate()) return false;
        if (this.isWrap() != other.isWrap()) return false;
        if (this.isFill() != other.isFill()) return false;
        final Object this$fgColor = this.getFgColor();
        final Object other$fgColor = other.getFgColor();
        if (this$fgColor == null ? other$fgColor != null : !this$fgColor.equals(other$fgColor)) return false;
        final Object this$bgColor = this.getBgColor();
        final Object other$bgColor = other.getBgColor();
        if (this$bgColor == null ? other$bgColor != null : !this$bgColor.equals(other$bgColor)) return false;
        if (this.isShrinkToFit() != other.isShrinkToFit()) return false;
        if (this.isShrinkToFitHorizontally() != other.isShrinkToFitHorizontally()) return false;
        final Object this$drawing = this.getDrawing();
        final Object other$drawing = other.getDrawing();
        if (this$drawing == null ? other$drawing != null : !this$drawing.equals(other$drawing)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof DrawShapeTextBox;
    }

    /**
     * Mixes the same fields as equals with multiplier 59, 43 for null and 79 or 97 for booleans,
     * so equal objects get equal hashes. Because it covers mutable fields, including the shared
     * rect, changing a shape after it is placed in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        result = result * PRIME + Arrays.deepHashCode(this.getColorFields());
        final Object $rect = this.getRect();
        result = result * PRIME + ($rect == null ? 43 : $rect.hashCode());
        final Object $horizontalAnchor = this.getHorizontalAnchor();
        result = result * PRIME + ($horizontalAnchor == null ? 43 : $horizontalAnchor.hashCode());
        final Object $verticalAnchor = this.getVerticalAnchor();
        result = result * PRIME + ($verticalAnchor == null ? 43 : $verticalAnchor.hashCode());
        final Object $fontName = this.getFontName();
        result = result * PRIME + ($fontName == null ? 43 : $fontName.hashCode());
        result = result * PRIME + this.getFontSize();
        result = result * PRIME + (this.isBold() ? 79 : 97);
        result = result * PRIME + (this.isItalic() ? 79 : 97);
        result = result * PRIME + (this.isUnderline() ? 79 : 97);
        result = result * PRIME + (this.isStrikeThrough() ? 79 : 97);
        final Object $multiProp = this.getMultiProp();
        result = result * PRIME + ($multiProp == null ? 43 : $multiProp.hashCode());
        final Object $hardValue = this.getHardValue();
        result = result * PRIME + ($hardValue == null ? 43 : $hardValue.hashCode());
        result = result * PRIME + this.getRotate();
        result = result * PRIME + (this.isWrap() ? 79 : 97);
        result = result * PRIME + (this.isFill() ? 79 : 97);
        final Object $fgColor = this.getFgColor();
        result = result * PRIME + ($fgColor == null ? 43 : $fgColor.hashCode());
        final Object $bgColor = this.getBgColor();
        result = result * PRIME + ($bgColor == null ? 43 : $bgColor.hashCode());
        result = result * PRIME + (this.isShrinkToFit() ? 79 : 97);
        result = result * PRIME + (this.isShrinkToFitHorizontally() ? 79 : 97);
        final Object $drawing = this.getDrawing();
        result = result * PRIME + ($drawing == null ? 43 : $drawing.hashCode());
        return result;
    }

    @Override
    public String[] getColorFields() {
        return this.colorFields;
    }

    public HorizontalAnchor getHorizontalAnchor() {
        return this.horizontalAnchor;
    }

    /**
     * Plain setters bypass setProperties and return no change flag; a null anchor is stored as is
     * and makes the position helpers throw at paint time.
     */
    public void setHorizontalAnchor(final HorizontalAnchor horizontalAnchor) {
        this.horizontalAnchor = horizontalAnchor;
    }

    public VerticalAnchor getVerticalAnchor() {
        return this.verticalAnchor;
    }

    public void setVerticalAnchor(final VerticalAnchor verticalAnchor) {
        this.verticalAnchor = verticalAnchor;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setFontName(final String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * Stored in points; drawText converts to pixels with the drawing's DPI.
     */
    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return this.bold;
    }

    public void setBold(final boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public void setItalic(final boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return this.underline;
    }

    public void setUnderline(final boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikeThrough() {
        return this.strikeThrough;
    }

    public void setStrikeThrough(final boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public int getRotate() {
        return this.rotate;
    }

    /**
     * No normalisation: the value is taken as given, and layout recognises only the angles listed
     * at the rotate field.
     */
    public void setRotate(final int rotate) {
        this.rotate = rotate;
    }

    public boolean isWrap() {
        return this.wrap;
    }

    public void setWrap(final boolean wrap) {
        this.wrap = wrap;
    }

    public boolean isFill() {
        return this.fill;
    }

    public void setFill(final boolean fill) {
        this.fill = fill;
    }

    public Color getFgColor() {
        return this.fgColor;
    }

    public void setFgColor(final Color fgColor) {
        this.fgColor = fgColor;
    }

    public Color getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(final Color bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isShrinkToFit() {
        return this.shrinkToFit;
    }

    public void setShrinkToFit(final boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
    }

    public boolean isShrinkToFitHorizontally() {
        return this.shrinkToFitHorizontally;
    }

    public void setShrinkToFitHorizontally(final boolean shrinkToFitHorizontally) {
        this.shrinkToFitHorizontally = shrinkToFitHorizontally;
    }

    @Override
    public Drawing getDrawing() {
        // Null until setDrawing has been called.
        return this.drawing;
    }
}
