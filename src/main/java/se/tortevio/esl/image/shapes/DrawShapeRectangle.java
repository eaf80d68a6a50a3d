/*
 * Models a rectangle shape that can be built from a bounds rectangle and palette, from JSON, or
 * from a map of string graphics data. It paints onto a Graphics2D with optional rounded corners
 * and fill, and can write its settings back to that string map for a server presentation. Painting
 * copies the stored settings into a DrawShapeRectangleDefaults object and applies per-field
 * overrides from the presentation data to that copy. It then insets and scales the bounds and
 * draws the fill before the outline. setProperties updates everything except the bounds and
 * reports whether anything changed.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.esl.image.shapes.defaults.DrawShapeRectangleDefaults;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.rnc.jsutil.JSBooleanConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSNumberConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSUtil;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;

public final class DrawShapeRectangle extends AbstractDrawShape implements DrawShape, RectangularDrawShape {
	
	private static final Logger log = LogManager.getLogger(DrawShapeRectangle.class);
	
	private static final long serialVersionUID = 1L;
	/**
	 * Keys of the string graphics map. The style keys also name the properties that presentation
	 * data may override.
	 */
	private static final String X = "X";
	private static final String Y = "Y";
	private static final String WIDTH = "WIDTH";
	private static final String HEIGHT = "HEIGHT";
	
	private static final String LINEWIDTH = "LINEWIDTH";
	/**
	 * Alias accepted only as an override key. It is neither in allGfxData nor written by
	 * getRemotePresentation.
	 */
	private static final String LINEWEIGHT = "LINEWEIGHT";
	
	private static final String ROUNDEDCORNERS = "ROUNDEDCORNERS";
	private static final String CORNERRADIUS = "CORNERRADIUS";
	private static final String FILLED = "FILLED";
	private static final String FILL = "FILL";
	private static final String FGCOLOR = "FGCOLOR";
	private static final String BGCOLOR = "BGCOLOR";
	
	/**
	 * Returned by getRequiredFields. The colour keys and the LINEWEIGHT and FILL aliases are not
	 * in it.
	 */
	private static final String[] allGfxData = new String[] {
			X,Y,WIDTH,HEIGHT, LINEWIDTH, ROUNDEDCORNERS, CORNERRADIUS, FILLED
	};
	
	/**
	 * Keys handleOverriddenDefaults accepts. Any other override key is logged at debug level and
	 * ignored.
	 */
	private static final String[] allOverridableFields = new String[] {
			LINEWIDTH, ROUNDEDCORNERS, CORNERRADIUS, FILLED, FGCOLOR, BGCOLOR, LINEWEIGHT, FILL
	};
	
	/**
	 * Per-instance array with the same content in every instance, returned by getColorFields and
	 * compared in equals and hashCode.
	 */
	private final String[] colorFields = new String[] {
			FGCOLOR, BGCOLOR
	};
	
	// constructors
	public DrawShapeRectangle(Rectangle rect, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult, List<Color> palette) {
		super(ruleAggregationItemData,ruleAggregationConvResult);
		// The rect reference is stored without copying. A non-null palette must hold at least two
		// colours: index 0 becomes the foreground and index 1 the background. A null palette
		// leaves both colours null, and roundedCorners and filled keep their false defaults.
		setRect(rect);
		this.lineWidth = 3;
		this.cornerRadius = 20;
		if(palette!=null) {
			this.fgColor = palette.get(0);
			this.bgColor = palette.get(1);
		}
	}
	
	@JsonCreator
	public DrawShapeRectangle(@JsonProperty("ruleAggregationItemData")RuleAggregation ruleAggregationItemData,
			                  @JsonProperty("ruleAggregationConvResult")RuleAggregation ruleAggregationConvResult,
			                  @JsonProperty("rect")Rectangle rect,
			                  @JsonProperty("lineWidth")int lineWidth,
			                  @JsonProperty("roundedCorners")boolean roundedCorners,
			                  @JsonProperty("cornerRadius")int cornerRadius,
			                  @JsonProperty("filled")boolean filled,
			                  @JsonProperty("fgColor")Color fgColor,
			                  @JsonProperty("bgColor")Color bgColor) {
		super(ruleAggregationItemData,ruleAggregationConvResult);
		this.rect = rect;
		this.lineWidth = lineWidth;
		this.roundedCorners = roundedCorners;
		this.cornerRadius = cornerRadius;
		this.filled = filled;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
	}
	
	/**
	 * Style values are applied through setProperties before rect is built. The returned change
	 * flag is ignored here because every field still holds its zero, false or null default.
	 */
	public DrawShapeRectangle(Map<String,String> gfxData, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult)  {
		super(ruleAggregationItemData,ruleAggregationConvResult);
		// optionals
		this.setProperties(
				this.getInt(gfxData, LINEWIDTH),
				this.getBoolean(gfxData, ROUNDEDCORNERS),
				this.getInt(gfxData, CORNERRADIUS),
				this.getBoolean(gfxData, FILLED),
				this.getColor(gfxData, FGCOLOR),
				this.getColor(gfxData, BGCOLOR));
		this.rect = new Rectangle(
				this.getInt(gfxData, X),
				this.getInt(gfxData, Y),
				this.getInt(gfxData, WIDTH),		
				this.getInt(gfxData, HEIGHT));
	}
	
	/**
	 * Sets all internal properties based on the given parameters and returns whether any of them changed.
	 * Note that rect is not handled in this method!, set with setRect instead.
	 */
	public boolean setProperties(int lineWidth, boolean roundedCorners, int cornerRadius, boolean filled, Color fg, Color bg) {
		// Each primitive is compared and replaced individually, so the result is true if at least
		// one value differs.
		boolean changed = false;
		if(this.lineWidth!=lineWidth) {
			this.lineWidth = lineWidth;
			changed = true;
		}
		if(this.roundedCorners!=roundedCorners) {
			this.roundedCorners = roundedCorners;
			changed = true;
		}
		if(this.cornerRadius!=cornerRadius) {
			this.cornerRadius = cornerRadius;
			changed = true;
		}
		if(this.filled!=filled) {
			this.filled = filled;
			changed = true;
		}
		// The XOR catches the case where exactly one side is null, and the else-if catches two
		// different non-null colours. Two nulls count as no change. For example, a stored null and
		// a new RED take the first branch, while a stored RED and a new RED take neither.
		if(fg==null ^ this.fgColor==null) {
			this.fgColor = fg;
			changed = true;			
		} else if(fg!=null && !fg.equals(this.fgColor)) {
				this.fgColor = fg;
				changed = true;
		}
		if(bg==null ^ this.bgColor==null) {
			this.bgColor = bg;
			changed = true;			
		} else if(bg!=null && !bg.equals(this.bgColor)) {
				this.bgColor = bg;
				changed = true;
		}
		return changed;
	}
	
	// rectangle specific properties
	private int lineWidth;
	public int getLineWidth() { return lineWidth; }
	
	private boolean roundedCorners;
	public boolean isRoundedCorners() { return roundedCorners; }
	
	private int cornerRadius;
	public int getCornerRadius() { return cornerRadius; }
	
	@Override
	@JsonIgnore
	public String getName() { return "Rectangle"; }
	
	@Override
	public boolean hasDataSource() { return false; }	
	
	@Override
	public void paint(Graphics2D g, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data) { 
		// Skips painting when there is no data or its text is null or empty. The scaled overload
		// below has no such check and paints even with null data.
		if(data==null || data.getText()==null || data.getText().isEmpty()) return; // nothing to paint
		doPaint(g, useAntiAliasing, 1.d, data);
	}
	
	@Override
	public void paint(Graphics2D g, boolean useAntiAliasing, double scale, ESLFieldData.EslFieldPresentationInfo data) {
		doPaint(g, useAntiAliasing, scale, data);
	}
	
	private void doPaint(Graphics2D g, boolean useAntialiasing, double scale, ESLFieldData.EslFieldPresentationInfo data) {
		// Overrides are applied to this copy, so per-field script values never alter the shape's
		// stored settings.
		DrawShapeRectangleDefaults tp = new DrawShapeRectangleDefaults(this.lineWidth, this.roundedCorners, this.cornerRadius, this.filled, this.fgColor, this.bgColor);
		if(data!=null) {
			handleOverriddenDefaults(tp, data.getOverriddenProperties());
		}
		// A copy is made so the inset below does not move the stored rect. The stroke is centred
		// on the path, so pulling the path in by half the line width keeps most of the outline
		// inside the stored bounds. For example, rect (10,10,100,50) with line width 3 gives
		// 3/2=1, so the drawn path is (11,11,97,47).
		Rectangle currentRect = new Rectangle(rect);
		currentRect.x = currentRect.x+(tp.getLineWidth()/2);
		currentRect.y = currentRect.y+(tp.getLineWidth()/2);
		currentRect.width -= tp.getLineWidth();
		currentRect.height -= tp.getLineWidth();
		// Scaling happens after the inset, so the inset is in unscaled units. A scale of exactly 1
		// skips ScaleUtil entirely.
		currentRect = (scale==1.d ? currentRect : ScaleUtil.scaleRectangle(currentRect, scale));
		int currentLineWidth = (scale==1.d ? tp.getLineWidth() : ScaleUtil.scale2Int(tp.getLineWidth(), scale));
		int currentCornerRadius = (scale==1 ? tp.getCornerRadius() : ScaleUtil.scale2Int(tp.getCornerRadius(), scale));		
		// Works on a child graphics context so the antialiasing hint, colour and stroke set here
		// do not leak to the caller. The context is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, (useAntialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));
		if(tp.isRoundedCorners()) {
			// The fill is drawn first in the background colour, so the foreground outline is
			// painted over its edge.
			if(tp.isFilled()) {
				g2.setColor(tp.getBgColor()); 		
				g2.fillRoundRect(currentRect.x, currentRect.y, currentRect.width, currentRect.height, currentCornerRadius, currentCornerRadius);
			}
			g2.setColor(tp.getFgColor()); 
			// Butt caps, mitre joins with a limit of 10 and no dash pattern. The same stroke is
			// used in both branches.
			g2.setStroke(new BasicStroke(currentLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, null, 0f));
			g2.drawRoundRect(currentRect.x, currentRect.y, currentRect.width, currentRect.height, currentCornerRadius, currentCornerRadius);			
		} else {
			if(tp.isFilled()) {
				g2.setColor(tp.getBgColor()); 		
				g2.fillRect(currentRect.x, currentRect.y, currentRect.width, currentRect.height);	
			}
			g2.setColor(tp.getFgColor()); 
			g2.setStroke(new BasicStroke(currentLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, null, 0f));
			g2.drawRect(currentRect.x, currentRect.y, currentRect.width, currentRect.height);
		}
		g2.dispose();
	}

	@Override
	protected String[] getRequiredFields() {
		return allGfxData;
	}

	@Override
	@JsonIgnore
	public ESLShapeType getShapeType() {
		return ESLShapeType.Rectangle;
	}	

	/**
	 * Writes every allGfxData key plus both colours, using the base class's serializeColor. The
	 * LINEWEIGHT and FILL aliases are never written. The shape's own ordinal within the field is
	 * not passed to validateEntry.
	 */
	@Override
	public ECEslFieldPresBase getRemotePresentation(ConfigId ownedByField, int ordinalWithinField,
			int fieldOrdinalWithinView, int serverSideZorder) throws ApiConstraintViolationException {
		Map<String,String> gfxData = new HashMap<>();
		gfxData.put(X, Integer.toString(rect.x));
		gfxData.put(Y, Integer.toString(rect.y));
		gfxData.put(WIDTH, Integer.toString(rect.width));
		gfxData.put(HEIGHT, Integer.toString(rect.height));
		gfxData.put(LINEWIDTH, Integer.toString(lineWidth));
		gfxData.put(ROUNDEDCORNERS, Boolean.toString(roundedCorners));
		gfxData.put(CORNERRADIUS, Integer.toString(cornerRadius));
		gfxData.put(FILLED, Boolean.toString(filled));
		gfxData.put(FGCOLOR, this.serializeColor(fgColor));
		gfxData.put(BGCOLOR, this.serializeColor(bgColor));
		return validateEntry(ownedByField,gfxData,fieldOrdinalWithinView,serverSideZorder, null);
	}

	@Override
	public void print(Graphics2D g, ESLFieldData.EslFieldPresentationInfo data) {
		// Printing always uses antialiasing and the unscaled path, so data with empty text prints
		// nothing.
		paint(g, true, data);
	}

	
	// other data
	private Rectangle rect;
	@Override
	public Rectangle getRect() { return rect; }
	@Override
	public void setRect(Rectangle rect) { this.rect = rect;	}

	/**
	 * No rectangle-specific constraints are checked.
	 */
	@Override
	public void validate() throws ApiConstraintViolationException {	}

	private Color fgColor;
	private Color bgColor;
	private boolean filled = false;

	@JsonIgnore
	private Drawing drawing;
	@Override
	public void setDrawing(Drawing drawing) { this.drawing=drawing; }
	@Override
	public void translate(int x, int y) { this.rect.translate(x, y); }

	/**
	 * Same effect as setFgColor.
	 */
	public void setForegroundColor(Color color) { this.fgColor=color; }
	
	public void setBackgroundColor(Color color) { this.bgColor=color; }
	
	/**
	 * Each entry's key is first checked against allOverridableFields and then dispatched by the
	 * switch. A value that fails to convert is logged and leaves the copied default unchanged.
	 */
	private void handleOverriddenDefaults(DrawShapeRectangleDefaults defaults, Map<String,Object> overridders) {
		if(overridders!=null) {
			for(Map.Entry<String, Object> entry : overridders.entrySet()) {
				boolean found = false;
				// Linear scan. The break stops at the first matching key.
				for(String field : allOverridableFields) if(field.equals(entry.getKey())) {
					found = true;
					break;
				} 
				if(found) {
					Object val = entry.getValue();
					switch(entry.getKey()) {
					// Falls through to LINEWIDTH, so conversion warnings for either key report the
					// property as LINEWIDTH.
					case LINEWEIGHT: // alias of LINEWIDTH
					case LINEWIDTH :
						final JSNumberConversionResult convN = JSUtil.jsToInt(val);
						if(convN.isFoundConversion()) defaults.setLineWidth(convN.getValue());
						else defaultErrorLog(LINEWIDTH, Integer.class, val);
						break;
					case CORNERRADIUS:
						final JSNumberConversionResult convN2 = JSUtil.jsToInt(val);
						if(convN2.isFoundConversion()) defaults.setCornerRadius(convN2.getValue());
						else defaultErrorLog(CORNERRADIUS, Integer.class, val);
						break;						
					case ROUNDEDCORNERS:
						final JSBooleanConversionResult convB = JSUtil.jsToBoolean(val);
						if(convB.isFoundConversion()) defaults.setRoundedCorners(convB.isValue());
						else defaultErrorLog(ROUNDEDCORNERS, Boolean.class, val);
						break;
					// Falls through to FILLED, so warnings for either key report FILLED.
					case FILL :  // alias of FILLED
					case FILLED :
						final JSBooleanConversionResult convB2 = JSUtil.jsToBoolean(val);
						if(convB2.isFoundConversion()) defaults.setFilled(convB2.isValue());
						else defaultErrorLog(FILLED, Boolean.class, val);
						break;
					case FGCOLOR:
						// Colour overrides must already be Color instances. No conversion from
						// strings or numbers is attempted here.
						if(val instanceof Color) defaults.setFgColor((Color)val);
						else defaultErrorLog(FGCOLOR, Color.class, val);
						break;
					case BGCOLOR:
						if(val instanceof Color) defaults.setBgColor((Color)val);
						else defaultErrorLog(BGCOLOR, Color.class, val);
						break;
					// Every key in allOverridableFields has a case above, so this branch is
					// reached only if that array gains a key without a matching case.
					default:
						log.error("L67249 : Internal error (recoverable, override ignored), unhandled field property override, field: "+entry.getKey());
					}										
				} else {
					log.debug("L67250 : Field received properties to override field defaults. Specified property not supported for override, property: "+entry.getKey());
				}
			}
		}
	}
	
	private void defaultErrorLog(String propName, Class expectedType, Object entry) {
		// A null value is reported as "null" rather than by its class name.
		log.warn("L67248 : Error in script return value. Field property: "+propName+" expects type: "+expectedType.getSimpleName()+" actual type; "+(entry==null ? "null" : entry.getClass().getSimpleName()));
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof DrawShapeRectangle)) return false;
		final DrawShapeRectangle other = (DrawShapeRectangle) o;
		// The canEqual check keeps equality symmetric with the superclass contract before the
		// superclass state is compared.
		if (!other.canEqual(this)) return false;
		if (!super.equals(o)) return false;
		// The colour-field arrays always hold the same two keys, so this comparison never
		// separates two rectangles.
		if (!Arrays.deepEquals(this.getColorFields(), other.getColorFields())) return false;
		final Object this$rect = this.getRect();
		final Object other$rect = other.getRect();
		if (this$rect == null ? other$rect != null : !this$rect.equals(other$rect)) return false;
		if (this.getLineWidth() != other.getLineWidth()) return false;
		if (this.isRoundedCorners() != other.isRoundedCorners()) return false;
		if (this.getCornerRadius() != other.getCornerRadius()) return false;
		final Object this$fgColor = this.getFgColor();
		final Object other$fgColor = other.getFgColor();
		if (this$fgColor == null ? other$fgColor != null : !this$fgColor.equals(other$fgColor)) return false;
		final Object this$bgColor = this.getBgColor();
		final Object other$bgColor = other.getBgColor();
		if (this$bgColor == null ? other$bgColor != null : !this$bgColor.equals(other$bgColor)) return false;
		// filled is compared after the colours, and the drawing reference last.
		if (this.isFilled() != other.isFilled()) return false;
		final Object this$drawing = this.getDrawing();
		final Object other$drawing = other.getDrawing();
		if (this$drawing == null ? other$drawing != null : !this$drawing.equals(other$drawing)) return false;
		return true;
	}

	@Override
	protected boolean canEqual(Object other) { return other instanceof DrawShapeRectangle; }

	@Override
	public int hashCode() {
		// Uses the same fields as equals. Booleans add 79 for true and 97 for false, and null
		// objects add 43, so equal shapes produce equal hashes.
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + super.hashCode();
		result = result * PRIME + Arrays.deepHashCode(this.getColorFields());
		final Object $rect = this.getRect();
		result = result * PRIME + ($rect == null ? 43 : $rect.hashCode());
		result = result * PRIME + this.getLineWidth();
		result = result * PRIME + (this.isRoundedCorners() ? 79 : 97);
		result = result * PRIME + this.getCornerRadius();
		final Object $fgColor = this.getFgColor();
		result = result * PRIME + ($fgColor == null ? 43 : $fgColor.hashCode());
		final Object $bgColor = this.getBgColor();
		result = result * PRIME + ($bgColor == null ? 43 : $bgColor.hashCode());
		result = result * PRIME + (this.isFilled() ? 79 : 97);
		final Object $drawing = this.getDrawing();
		result = result * PRIME + ($drawing == null ? 43 : $drawing.hashCode());
		return result;
	}

	@Override
	public String[] getColorFields() { return this.colorFields; }

	/**
	 * The plain setters assign directly and report no change, unlike setProperties.
	 */
	public void setLineWidth(int lineWidth) { this.lineWidth = lineWidth; }

	public void setRoundedCorners(boolean roundedCorners) { this.roundedCorners = roundedCorners; }

	public void setCornerRadius(int cornerRadius) { this.cornerRadius = cornerRadius; }

	public Color getFgColor() { return this.fgColor; }

	/**
	 * Same effect as setForegroundColor.
	 */
	public void setFgColor(Color fgColor) { this.fgColor = fgColor; }

	public Color getBgColor() { return this.bgColor; }

	public void setBgColor(Color bgColor) { this.bgColor = bgColor; }

	public boolean isFilled() { return this.filled; }

	public void setFilled(boolean filled) { this.filled = filled; }
	
	/**
	 * Returns whatever setDrawing last stored, or null if it was never called.
	 */
	@Override
	public Drawing getDrawing() { return this.drawing; }
}
