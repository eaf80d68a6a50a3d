/*
 * Models a straight line segment between two points, with a width, an end style and an optional
 * colour. A line can be built from a map of string graphics data, from JSON, or from points and a
 * palette. Painting copies the stored properties into a defaults holder, applies any per-field
 * overrides passed with the field data, then strokes the line on a copy of the graphics context.
 * getRemotePresentation writes the same keys the map constructor reads, so a line can round-trip
 * through that map.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.esl.image.shapes.defaults.DrawShapeLineDefaults;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.rnc.jsutil.JSNumberConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSUtil;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

public final class DrawShapeLine extends AbstractDrawShape implements DrawShape {
	
	private static final Logger log = LogManager.getLogger(DrawShapeLine.class);

    private static final long serialVersionUID = 1L;

	/**
	 * Keys of the graphics data map; the point, width and line ending values are written as
	 * decimal integer strings.
	 */
	private static final String P1X = "P1X", P1Y = "P1Y", P2X = "P2X", P2Y = "P2Y", LINEWIDTH = "LINEWIDTH", LINEENDING = "LINEENDING", COLOR = "COLOR";
	/**
	 * Required keys; COLOR is absent because a line may have no colour of its own.
	 */
	private static final String[] allGfxData = { P1X, P1Y, P2X, P2Y, LINEWIDTH, LINEENDING };
	/**
	 * Only these keys are accepted as overrides when painting; the points cannot be overridden.
	 */
	private static final String[] allOverridableFields = new String[] { LINEWIDTH, LINEENDING, COLOR };

	/**
	 * Names of the properties holding colors.
	 */
	private final String[] colorFields = { COLOR };

	/**
	 * Points are stored by reference, so translate moves the Point objects the caller passed in.
	 */
	private Point p1;
	private Point p2;
	/**
	 * Width in the line in whole pixels.
	 */
	private int lineWidth = 3;

	/**
	 * Line ending property for a line-segment
	 */
	private LineEnding lineEnding = LineEnding.SQUARE;

    private Color color;

    @JsonIgnore
	private Drawing drawing;

    /**
     * The colour becomes the first palette entry; a null palette leaves it null and an empty one
     * throws. Width 3 and square ends keep their defaults.
     */
    public DrawShapeLine(Point p1, Point p2, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult, List<Color> palette) {
        super(ruleAggregationItemData, ruleAggregationConvResult);
		this.setP1(p1);
		this.setP2(p2);
		if (palette != null) {
			this.color = palette.get(0);
		}

	}
    
    /**
     * Sets every field directly with no null checks, so a null line ending is kept as given.
     */
    public DrawShapeLine(@JsonProperty("ruleAggregationItemData") RuleAggregation ruleAggregationItemData,
            @JsonProperty("ruleAggregationConvResult") RuleAggregation ruleAggregationConvResult, @JsonProperty("color") Color color,
            @JsonProperty("lineEnding") LineEnding lineEnding, @JsonProperty("lineWidth") int lineWidth, @JsonProperty("p1") Point p1, @JsonProperty("p2") Point p2) {
        super(ruleAggregationItemData, ruleAggregationConvResult);
        this.p1 = p1;
        this.p2 = p2;
        this.lineEnding = lineEnding;
        this.lineWidth = lineWidth;
        this.color = color;
        
    }

	/**
	 * Reads all values from the map, and parses the colour only when the COLOR key is present.
	 * Passing the properties through setProperties replaces the defaults of width 3 and square
	 * ends.
	 */
	public DrawShapeLine(Map<String, String> gfxData, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {
        super(ruleAggregationItemData, ruleAggregationConvResult);
        this.setP1(new Point(getInt(gfxData, P1X), getInt(gfxData, P1Y)));
        this.setP2(new Point(getInt(gfxData, P2X), getInt(gfxData, P2Y)));
        this.setProperties(getInt(gfxData, LINEWIDTH), LineEnding.resolve(getInt(gfxData, LINEENDING)), gfxData.get(COLOR) != null ? getColor(gfxData, COLOR) : null);
	}
	
	/**
	 * True if any property has changed.
	 * 
	 * @param lineWidth
	 * @param lineEnding
	 */
	public boolean setProperties(int lineWidth, LineEnding lineEnding, Color color) {
		// Example: a line with width 3, square ends and no colour, given width 3, square and red,
		// changes only its colour and returns true.
		boolean changed = false;
		// A null current ending is always replaced and counts as a change, even when the new one
		// is null too.
		if (this.lineEnding == null || !this.lineEnding.equals(lineEnding)) {
			this.lineEnding = lineEnding;
			changed = true;
		}
		if (this.lineWidth != lineWidth) {
			this.lineWidth = lineWidth;
			changed = true;
		}
		// The exclusive-or catches exactly one side being null; the branch below covers two
		// different non-null colours, and two nulls leave the colour unchanged.
		if (this.color == null ^ color == null) {
			this.color = color;
			changed = true;
		}
		else if (color != null && !color.equals(this.color)) {
			this.color = color;
			changed = true;
		}

		return changed;
	}

	public Point getP1() {
		return p1;
	}

	public void setP1(Point p) {
		this.p1 = p;
	}

	public Point getP2() {
		return p2;
	}

	public void setP2(Point p) {
		this.p2 = p;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public LineEnding getLineEnding() {
		return lineEnding;
	}

	@Override
	@JsonIgnore
    public String getName() {
		return "Line";
	}

    @Override
    public boolean hasDataSource() {
        return false;
    }

    @Override
    public void paint(Graphics2D g, boolean useAntiAliasing, double scale, ESLFieldData.EslFieldPresentationInfo data) {
        doPaint(g, scale, useAntiAliasing, data);
	}

	@Override
	public void paint(Graphics2D g, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data) {
		// Paints only when the field data carries non-empty text; null data or empty text draws
		// nothing.
		if (data != null && data.getText() != null && !data.getText().isEmpty()) {
			doPaint(g, 1.0, useAntiAliasing, data);
		}
    }

    private void doPaint(Graphics2D g, double scale, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data) {
		// The defaults holder is a per-call copy, so overrides never change the shape's own width,
		// ending or colour.
		DrawShapeLineDefaults tp = new DrawShapeLineDefaults(lineWidth, lineEnding, color);
		if (data != null) {
			this.handleOverriddenDefaults(tp, data.getOverriddenProperties());
		}

		// Points and width are scaled only when useAntiAliasing is set. For example, at scale 2.0 a
		// point at (10,5) becomes (20,10) and a width of 3 becomes 6.
		Point lp1 = (scale != 1 && useAntiAliasing) ? ScaleUtil.scale(p1, scale) : p1;
		Point lp2 = (scale != 1 && useAntiAliasing) ? ScaleUtil.scale(p2, scale) : p2;
		// With antialiasing on, the width goes through scale2Int even at scale 1.0.
		int currentWidth = useAntiAliasing ? ScaleUtil.scale2Int(tp.getLineWidth(), scale) : tp.getLineWidth();
		// Working on a copy keeps the hint, colour and stroke from leaking into the caller's
		// context; the copy is disposed after drawing.
		Graphics2D g2 = (Graphics2D) g.create();
		// Antialiasing stays off unless it is asked for, so the label output keeps hard pixel edges.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, (useAntiAliasing) ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(tp.getColor());
        g2.setStroke(new BasicStroke(currentWidth, getCap(tp), BasicStroke.JOIN_MITER, 10.0f, null, 0.0f));
		g2.drawLine(lp1.x, lp1.y, lp2.x, lp2.y);
		g2.dispose();
	}

    /**
     * SQUARE maps to butt caps, which end the stroke exactly at the points without the half-width
     * extension that CAP_SQUARE would add; every other ending, including null, gives round caps.
     */
    private int getCap(DrawShapeLineDefaults tp) {
        if (tp.getLineEnding() == LineEnding.SQUARE) {
            return BasicStroke.CAP_BUTT;
        }
        return BasicStroke.CAP_ROUND;
    }

	@Override
	protected String[] getRequiredFields() {
		// Reports the six non-colour keys as required.
		return allGfxData;
	}

	@Override
	@JsonIgnore
    public ESLShapeType getShapeType() {
		return ESLShapeType.Line;
	}

	@Override
    public ECEslFieldPresBase getRemotePresentation(ConfigId ownedByField, int ordinalWithinField, int fieldOrdinalWithinView, int serverSideZorder) throws ApiConstraintViolationException {
		// Writes values in the string form the map constructor reads back; the line ending is
		// stored by its numeric id, and COLOR is left out when no colour is set.
		Map<String, String> gfxData = new HashMap<>();
		gfxData.put(P1X, Integer.toString(p1.x));
		gfxData.put(P1Y, Integer.toString(p1.y));
		gfxData.put(P2X, Integer.toString(p2.x));
		gfxData.put(P2Y, Integer.toString(p2.y));
		gfxData.put(LINEWIDTH, Integer.toString(this.lineWidth));
		gfxData.put(LINEENDING, Integer.toString(lineEnding.getId()));
		if (this.color != null) {
			gfxData.put(COLOR, serializeColor(this.color));
		}
		return this.validateEntry(ownedByField, gfxData, fieldOrdinalWithinView, serverSideZorder, null);
	}

	@Override
	public void print(Graphics2D g2d, ESLFieldData.EslFieldPresentationInfo data) {
        // Printing paints anti-aliased at scale 1.0, and so shares the empty-text skip.
        paint(g2d, true, data);
    }
	
	@Override
    public void validate() throws ApiConstraintViolationException {
	}

	@Override
	public void setDrawing(Drawing drawing) {
		this.drawing = drawing;
	}

    @Override
    public void translate(int x, int y) {
        // Moves both points in place, which also moves any Point object shared with a caller.
        p1.translate(x, y);
        p2.translate(x, y);

    }

    public void setColor(Color color) {
        this.color = color;
    }

	/**
	 * For each override, an unknown key is logged at debug level and skipped. A known key is
	 * applied only when its value has the expected form; otherwise a warning is logged and the
	 * stored default stays.
	 */
	private void handleOverriddenDefaults(DrawShapeLineDefaults defaults, Map<String, Object> overridders) {
		if (overridders != null) {
			for (Map.Entry<String, Object> entry : overridders.entrySet()) {
				boolean found = false;
				for (String field : allOverridableFields) {
					if (field.equals(entry.getKey())) {
						found = true;
						break;
					}
				}
				if (found) {
					Object val = entry.getValue();
					switch (entry.getKey()) {
						case LINEWIDTH:
                            // Applied only when JSUtil reports a successful integer conversion.
                            JSNumberConversionResult convN = JSUtil.jsToInt(val);
                            if (convN.isFoundConversion()) {
                                defaults.setLineWidth(convN.getValue());
							}
							else {
								defaultErrorLog(LINEWIDTH, Integer.class, val);
							}
							break;
						case LINEENDING:
							if (val instanceof String) {
								// Resolved by name without throwing, so an unknown name is ignored
								// silently.
								LineEnding ending = LineEnding.resolve((String) val, false);
								if (ending != null) {
									defaults.setLineEnding(ending);
								}
							}
							else {
								defaultErrorLog(LINEENDING, String.class, val);
							}
							break;
						case COLOR:
							// Only an actual Color instance is accepted; a string such as a colour
							// code does not pass this check.
							if (val instanceof Color) {
								defaults.setColor((Color) val);
							}
							else {
								defaultErrorLog(COLOR, Color.class, val);
							}
							break;
						// Reached only if a key is added to allOverridableFields without a case of
						// its own.
						default:
							log.error("L67246 : Internal error (recoverable, override ignored), unhandled field property override, field: " + entry.getKey());
							break;
					}
				}
				else {
					log.debug("L67247 : Field received properties to override field defaults. Specified property not supported for override, property: " + entry.getKey());
				}
			}
		}
	}

	private void defaultErrorLog(String propName, Class expectedType, Object entry) {
		// Logs the expected type and the actual class name, or "null" when the value is null.
		log.warn("L67245 : Error in script return value. Field property: " + propName + " expects type: " + expectedType.getSimpleName() + " actual type; " + (entry == null ? "null" : entry.getClass().getSimpleName()));
	}

	/**
	 * Because super.equals compares the per-instance id, two lines built separately are unequal
	 * even with the same points, width, ending and colour; the field checks below only matter for
	 * objects that share an id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof DrawShapeLine))
			return false;
		final DrawShapeLine other = (DrawShapeLine) o;
		if (!other.canEqual(this))
			return false;
		if (!super.equals(o))
			return false;
		// colorFields holds the same single key in every line, so this check never fails on its
		// own.
		if (!java.util.Arrays.deepEquals(this.getColorFields(), other.getColorFields()))
			return false;
		final Object this$p1 = this.getP1();
		final Object other$p1 = other.getP1();
		if (this$p1 == null ? other$p1 != null : !this$p1.equals(other$p1))
			return false;
		final Object this$p2 = this.getP2();
		final Object other$p2 = other.getP2();
		if (this$p2 == null ? other$p2 != null : !this$p2.equals(other$p2))
			return false;
		if (this.getLineWidth() != other.getLineWidth())
			return false;
		final Object this$lineEnding = this.getLineEnding();
		final Object other$lineEnding = other.getLineEnding();
		if (this$lineEnding == null ? other$lineEnding != null : !this$lineEnding.equals(other$lineEnding))
			return false;
		final Object this$color = this.getColor();
		final Object other$color = other.getColor();
		if (this$color == null ? other$color != null : !this$color.equals(other$color))
			return false;
		final Object this$drawing = this.getDrawing();
		final Object other$drawing = other.getDrawing();
		if (this$drawing == null ? other$drawing != null : !this$drawing.equals(other$drawing))
			return false;
		return true;
	}
	
	@Override
	protected boolean canEqual(Object other) {
		return other instanceof DrawShapeLine;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		// Folds in the same values that equals compares, the id included, so equal lines hash
		// alike; each null field contributes 43.
		result = result * PRIME + super.hashCode();
		result = result * PRIME + java.util.Arrays.deepHashCode(this.getColorFields());
		final Object $p1 = this.getP1();
		result = result * PRIME + ($p1 == null ? 43 : $p1.hashCode());
		final Object $p2 = this.getP2();
		result = result * PRIME + ($p2 == null ? 43 : $p2.hashCode());
		result = result * PRIME + this.getLineWidth();
		final Object $lineEnding = this.getLineEnding();
		result = result * PRIME + ($lineEnding == null ? 43 : $lineEnding.hashCode());
		final Object $color = this.getColor();
		result = result * PRIME + ($color == null ? 43 : $color.hashCode());
		final Object $drawing = this.getDrawing();
		result = result * PRIME + ($drawing == null ? 43 : $drawing.hashCode());
		return result;
	}
    
    @Override
    public String[] getColorFields() {
		return colorFields;
	}

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineEnding(LineEnding lineEnding) {
        this.lineEnding = lineEnding;
    }

    public Color getColor() {
        return color;
    }
    
    @Override
    public Drawing getDrawing() {
        return drawing;
    }
}
