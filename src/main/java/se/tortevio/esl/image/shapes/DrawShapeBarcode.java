/*
 * Draws a barcode or 2D code shape (1D types, QR or DataMatrix) into a Graphics2D and converts its
 * settings to and from a flat string map. At paint time the instance settings are copied into a
 * DrawShapeBarcodeDefaults, per-field overrides from the presentation data are applied to that
 * copy, and paintOnBarCode picks an encoder by type to render a BufferedImage. doPaint then trims
 * that image, places it by alignment on a fill or transparent canvas, applies quarter-turn
 * rotation and draws it at the shape's rectangle. getRemotePresentation writes the same keys that
 * the map constructor reads back.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennovex.barcode.Code128;
import com.fennovex.barcode.Code39;
import com.fennovex.barcode.DataMatrix;
import com.fennovex.barcode.EAN13;
import com.fennovex.barcode.EAN8;
import com.fennovex.barcode.Interleaved25;
import com.fennovex.barcode.MSI;
import com.fennovex.barcode.QRCode;
import com.fennovex.barcode.UPCA;
import com.fennovex.barcode.UPCE;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.commons.image.ImageUtil;
import se.tortevio.esl.image.shapes.defaults.DrawShapeBarcodeDefaults;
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
 * Bar code 1D and QR code 2D supported.
 * 
 * Barcode configurable items:
 * 
 *  showText
 *  barcodeType data
 *  addChecksum data
 *  alignment
 *  rotate
 * 
 * 
 */
@EqualsAndHashCode(callSuper = true)
public class DrawShapeBarcode extends AbstractDrawShape implements DrawShape,
		DataSourceAccess, RectangularDrawShape {

	private static final Logger log = LogManager.getLogger(DrawShapeBarcode.class);
	
	private final static long serialVersionUID = 1L;

	/**
	 * Keys of the gfxData map, shared by the map constructor, getRemotePresentation and the
	 * override map that handleOverriddenDefaults reads.
	 */
	private static final String X = "X";
	private static final String Y = "Y";
	private static final String WIDTH = "WIDTH";
	private static final String HEIGHT = "HEIGHT";
	private static final String HARDCODEDARG = "HARDCODEDARG";
	private static final String ITEMPROPNAME = "ITEMPROPNAME";
	private static final String SHOWTEXT = "SHOWTEXT";
	private static final String BARCODETYPE = "BARCODETYPE";
	private static final String ALIGNMENT = "ALIGNMENT";
	private static final String ROTATE = "ROTATE";
	private static final String FILL = "FILL";
	private static final String ADDCHECKSUM = "ADDCHECKSUM";
	private static final String CHECKSUMTYPE = "CHECKSUMTYPE";
	private static final String FGCOLOR = "FGCOLOR";
	private static final String BGCOLOR = "BGCOLOR";

	/**
	 * Returned by getRequiredFields; ROTATE, FILL, the checksum keys and the colors are absent
	 * here, so the map constructor treats them as optional and keeps defaults when they are
	 * missing or empty.
	 */
	private static final String[] allGfxData = {X, Y, WIDTH, HEIGHT, HARDCODEDARG, ITEMPROPNAME, SHOWTEXT, BARCODETYPE, ALIGNMENT};
	/**
	 * Only override keys listed here are applied by handleOverriddenDefaults; any other key is
	 * logged at debug level and ignored.
	 */
	private static final String[] allOverridableFields = {SHOWTEXT, BARCODETYPE, ALIGNMENT, ROTATE, FILL, ADDCHECKSUM, CHECKSUMTYPE, FGCOLOR, BGCOLOR};
	
	/**
	 * Returned as is by getColorFields.
	 */
	private final String[] colorFields = {FGCOLOR, BGCOLOR};

	/**
	 * Stored as the Rectangle passed in, not a copy, so translate and setRect act on that same
	 * object.
	 */
	@Getter
	private Rectangle rect;

	/**
	 * validate requires this or hardValue to be non-null.
	 */
	@Getter @Setter
	private EslMultiItemProperty multiProp = null;

	@Getter @Setter
	private String hardValue = null;
	
	@Getter @Setter
	private boolean showText;
	
	@Getter
	private BarcodeType type;

	/**
	 * Read only by the Interleaved25 and MSI encoders in paintOnBarCode.
	 */
	@Getter
	private boolean addChecksum;
	
	/**
	 * Passed to the MSI encoder only when addChecksum is true; otherwise the encoder gets 0.
	 */
	@Getter
	private int checksumType;

	@Getter @Setter
	private BarcodeAlignment alignment;
	
	/**
	 * Rotation in degrees; doPaint applies it only when it is a multiple of 90 that is not a
	 * multiple of 360, and getRemotePresentation omits it when it is 0.
	 */
	@Getter
	private int rotate = 0;
	
	/**
	 * When false, doPaint clears the canvas with the background color at alpha 0, so only the bars
	 * show; when true the background color is painted opaque.
	 */
	@Getter
	private boolean fill;
	
	@Getter
	private Color fgColor;
	
	@Getter
	private Color bgColor;

	/**
	 * Excluded from JSON and set only through setDrawing; no method shown reads it.
	 */
	@Getter
	@JsonIgnore
	private Drawing drawing;
	
	/**
	 * Create a new bar code shape with all colors from palette
	 * 
	 * @param type a <code>BarcodeType</code>
	 * @param rect a <code>Rectangle</code>
	 * @param ruleAggregationItemData a rule aggregator for item data
	 * @param ruleAggregationConvResult a rule aggregator for conversion result
	 * @param palette a palette <code>List&lt;Color&gt;</code> 
	 */
	public DrawShapeBarcode(BarcodeType type, Rectangle rect, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult, List<Color> palette) {
		// Alignment is LEFT, showText false, rotate 0, and fill and addChecksum false. A non-null
		// palette must hold at least two colors, since index 0 becomes the foreground and index 1
		// the background; a null palette leaves both colors null.
		super(ruleAggregationItemData, ruleAggregationConvResult);
		this.type = type;
		this.rect = rect;
		this.alignment = BarcodeAlignment.LEFT;
		this.showText = false;
		if (palette != null) {
			this.fgColor = palette.get(0);
			this.bgColor = palette.get(1);
		}
	}

	@JsonCreator
	public DrawShapeBarcode(
			@JsonProperty("type") BarcodeType type, 
			@JsonProperty("rect") Rectangle rect, 
			@JsonProperty("ruleAggregationItemData") RuleAggregation ruleAggregationItemData,
			@JsonProperty("ruleAggregationConvResult") RuleAggregation ruleAggregationConvResult,
			@JsonProperty("fgColor") Color fgColor, 
			@JsonProperty("bgColor") Color bgColor, 
			@JsonProperty("multiProp") EslMultiItemProperty multiProp, 
			@JsonProperty("hardValue") String hardValue, 
			@JsonProperty("showText") boolean showText, 
			@JsonProperty("rotate") int rotate,
			@JsonProperty("fill") boolean fill,
			@JsonProperty("checksumType") int checkSumType,
			@JsonProperty("addChecksum") boolean addChecksum,
			@JsonProperty("alignment") BarcodeAlignment alignment) {
		// Used by Jackson; every field is taken as given with no checks, so a missing JSON
		// alignment or type stays null.
		super(ruleAggregationItemData, ruleAggregationConvResult);
		this.rect = rect;
		this.type = type;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
		this.multiProp = multiProp;
		this.hardValue = hardValue;
		this.showText = showText;
		this.rotate = rotate;
		this.fill = fill;
		this.checksumType = checkSumType;
		this.addChecksum = addChecksum;
		this.alignment = alignment;
	}
	
	/**
	 * Create a new bar code shape using gfxData
	 * 
	 * @param gfxData a <code>Map&lt;String,String&gt;</code> containing encoded parameters
	 * @param multiProp a <code>EslMultiItemProperty</code>  
	 * @param ruleAggregationItemData a rule aggregator for item data
	 * @param ruleAggregationConvResult a rule aggregator for conversion result
	 */
	public DrawShapeBarcode(Map<String, String> gfxData, EslMultiItemProperty multiProp, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {
		// BARCODETYPE and ALIGNMENT must hold exact enum constant names: Enum.valueOf throws
		// NullPointerException when the key is missing and IllegalArgumentException for an unknown
		// name. A missing SHOWTEXT gives false, because Boolean.valueOf(null) is false.
		super(ruleAggregationItemData, ruleAggregationConvResult);
		this.rect = new Rectangle(getInt(gfxData, X), getInt(gfxData, Y), getInt(gfxData, WIDTH), getInt(gfxData, HEIGHT));
		this.multiProp = multiProp;
		// getRemotePresentation may store a null HARDCODEDARG value; the key is still present, so
		// hardValue is set to null here.
		if (gfxData.containsKey(HARDCODEDARG)) {
			this.hardValue = gfxData.get(HARDCODEDARG);
		}
		this.alignment = BarcodeAlignment.valueOf(gfxData.get(ALIGNMENT));
		this.type = BarcodeType.valueOf(gfxData.get(BARCODETYPE));
		this.showText = Boolean.valueOf(gfxData.get(SHOWTEXT));
		
		// A missing or empty value keeps the field default (rotate 0, fill and addChecksum false,
		// checksumType 0, colors null); a non-numeric ROTATE or CHECKSUMTYPE throws
		// NumberFormatException.
		if (gfxData.containsKey(ROTATE) && !gfxData.get(ROTATE).isEmpty()) {
			this.rotate  = Integer.valueOf(gfxData.get(ROTATE));
		}
		
		if (gfxData.containsKey(FILL) && !gfxData.get(FILL).isEmpty()) {
			this.fill = Boolean.parseBoolean(gfxData.get(FILL));
		}

		if (gfxData.containsKey(ADDCHECKSUM) && !gfxData.get(ADDCHECKSUM).isEmpty()) {
			this.addChecksum = Boolean.parseBoolean(gfxData.get(ADDCHECKSUM));
		}
		
		if (gfxData.containsKey(CHECKSUMTYPE) && !gfxData.get(CHECKSUMTYPE).isEmpty()) {
			this.checksumType = Integer.parseInt(gfxData.get(CHECKSUMTYPE));
		}
		
		if (gfxData.containsKey(FGCOLOR) && !gfxData.get(FGCOLOR).isEmpty()) {
			this.fgColor = getColor(gfxData, FGCOLOR);
		}
		
		if (gfxData.containsKey(BGCOLOR) && !gfxData.get(BGCOLOR).isEmpty()) {
			this.bgColor = getColor(gfxData, BGCOLOR);
		}
	}

	@Override
	@JsonIgnore
	public String getName() {
		return "Barcode";
	}

	@Override
	public boolean hasDataSource() {
		return true;
	}

	@Override
	public void paint(Graphics2D g, boolean useAntiAliasing, double scale, ESLFieldData.EslFieldPresentationInfo data) {
		// The two paint overloads differ only in scale, which is 1.0 when not given.
		doPaint(g, scale, useAntiAliasing, data);
	}
	
	@Override
	public void paint(Graphics2D g, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data) {
		doPaint(g, 1.0, useAntiAliasing, data);
	}

	/**
	 * Draws nothing when data is null or its text is null or empty. Otherwise the text is encoded
	 * into an image in device pixels, that image is aligned on a canvas the size of the rectangle,
	 * rotated if needed, and drawn at the rectangle's top-left corner.
	 */
	public void doPaint(Graphics2D g, double scale, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data) {
		if (data != null && data.getText() != null && !data.getText().isEmpty()) {
			// Overrides go into this per-paint copy, so the shape's own fields stay unchanged
			// across paints.
			final DrawShapeBarcodeDefaults tp = new DrawShapeBarcodeDefaults(showText, type, addChecksum, alignment, rotate, fill, fgColor, bgColor, checksumType);
			handleOverriddenDefaults(tp, data.getOverriddenProperties());
			// Works on a copy, so the translate and scale below do not leak into the caller's
			// Graphics2D. The copy is disposed at the end, and on the early return when no image
			// was produced.
			g = (Graphics2D) g.create();
			
			// Example: with scale 2.0 the rectangle comes from ScaleUtil.scaleRectangle(rect,
			// 2.0); with 1.0 the stored rect is used as is.
			Rectangle currentRect = (scale != 1.0) ? ScaleUtil.scaleRectangle(rect, scale) : rect;
			// When this check is true for the rotation, width and height are swapped, so the
			// barcode is built for the unrotated box and the later rotation turns it back into the
			// rectangle's shape.
			if (ImageUtil.isRotateFlipWidthAndHeight(tp.getRotate())) {
				currentRect = new Rectangle(currentRect.x, currentRect.y, currentRect.height, currentRect.width);
			}
			AffineTransform at = g.getTransform();
			double scaleX = at.getScaleX();
			double scaleY = at.getScaleY();
			// Converts the box to device pixels using the graphics transform's own scale. Example:
			// a width of 101 at scaleX 1.5 gives ceil(151.5) = 152.
			int scaledW = (int) Math.ceil(currentRect.width * scaleX);
			int scaledH = (int) Math.ceil(currentRect.height * scaleY);

			// The translate runs before the inverse scale so the offset stays in user units. After
			// the scale, one unit equals one device pixel, so an image scaledW wide covers exactly
			// the rectangle's width.
			g.translate(currentRect.x, currentRect.y);
			g.scale(1.0 / scaleX, 1.0 / scaleY);
			BufferedImage img = paintOnBarCode(g, new Rectangle2D.Float(0, 0, scaledW, scaledH), data.getText(), tp);
			// paintOnBarCode returns null when the data cannot be encoded; the copied graphics is
			// still disposed before returning.
			if (img == null) {
				g.dispose();
				return;
			}
			BufferedImage trimmed = ImageUtil.trim(img, tp.getBgColor());	//Trimming is used as a workaround for non-centering of barcodes.
			// Alignment works on the trimmed width. Example: scaledW 200 and trimmed width 150
			// give x 50 for RIGHT, 25 for CENTER and 0 for LEFT.
			int x = 0;
			if (tp.getAlignment() == BarcodeAlignment.RIGHT) {
				x = scaledW - trimmed.getWidth();
			} else if (tp.getAlignment() == BarcodeAlignment.CENTER) {
				x = (scaledW - trimmed.getWidth()) / 2;
			}
			// An ARGB canvas, so a transparent background stays transparent when drawn onto g.
			BufferedImage finalImg = new BufferedImage(scaledW, scaledH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = (Graphics2D) finalImg.getGraphics();
			if (!tp.isFill()) {
				g2.setBackground(new Color(tp.getBgColor().getRed(), tp.getBgColor().getGreen(), tp.getBgColor().getBlue(), 0));
			} else {
				g2.setBackground(tp.getBgColor());	
			}
			g2.setColor(tp.getFgColor());
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// clearRect fills with the background set above, so the canvas is opaque background
			// when fill is true and fully transparent when it is false.
			g2.clearRect(0, 0, scaledW, scaledH);
			g2.drawImage(trimmed, x, 0, null);
			g2.dispose();
			
			// Example: 90, 180, 270 and -90 pass this test, while 0, 360 and 45 do not, so those
			// images are drawn unrotated.
			if (tp.getRotate() % 90 == 0 && tp.getRotate() % 360 != 0) {
				
				// Quarter turns (90, 180 and 270) are applied here. Any other angle is handled
				// neither here nor by a transform.
				finalImg = ImageUtil.scaleAndRotate(finalImg, tp.getRotate(), finalImg.getWidth(), finalImg.getHeight(), false, useAntiAliasing, tp.isFill(), false);
			}
			// Drawn at the translated origin in device pixels, because of the inverse scale
			// applied to g.
			g.drawImage(finalImg, 0, 0, finalImg.getWidth(), finalImg.getHeight(), null);
			g.dispose();
		}
	}
	
	@Override
	public void print(Graphics2D g, ESLFieldData.EslFieldPresentationInfo data) {
		// Printing always uses anti-aliasing and scale 1.0.
		paint(g, true, data);
	}

	/**
	 * Long.parseLong accepts a leading sign, so "-123" counts as numeric, while an empty string, a
	 * non-digit or a value beyond the long range (over 19 digits) counts as not numeric.
	 */
	private boolean isNumeric(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns the encoder's image for the type in tp, or null when the length check fails or the
	 * encoder throws. All dimensions come from the rectangle, which doPaint gives in device
	 * pixels.
	 */
	private BufferedImage paintOnBarCode(Graphics2D g, Rectangle2D rectangle, String text, DrawShapeBarcodeDefaults tp) {
	
		// Rejects only numeric text whose length is outside the type's range for a numeric-only
		// type. Non-numeric text for such a type passes this check and is left to the encoder,
		// whose failure is caught below.
		if (tp.getType() != null && 
			!tp.getType().getRange().containsInteger(text.length()) &&
			tp.getType().isNumericOnly() && 
			isNumeric(text)) {

			Color oldColor = g.getColor();
			Font oldFont = g.getFont();
			g.setColor(Color.RED);
			g.setFont(new Font("SansSerif", Font.PLAIN, 12));
			g.drawString(" ", 
					BigDecimal.valueOf(rectangle.getWidth() / 2.0).intValue(),
					BigDecimal.valueOf(rectangle.getHeight() / 2.0).intValue()
                );
			g.setColor(oldColor);
			g.setFont(oldFont);
			// The null return makes doPaint stop without drawing the barcode.
			return null;
		}
		try {

			// A null type reaches this switch only when the check above is skipped; switching on a
			// null enum throws NullPointerException, which the catch below logs and turns into a
			// null result.
			switch (tp.getType()) {
				case EAN13:
					final EAN13 ean13 = new EAN13();
					// A 13-character input is cut to its first 12 characters before encoding;
					// example: "4006381333931" becomes "400638133393". Other lengths pass through
					// unchanged.
					if (text.length() == 13) {
						text = text.substring(0, 12);
					}
					ean13.setData(text);
					ean13.setBarcodeWidth((float) rectangle.getWidth());
					ean13.setBarcodeHeight((float) rectangle.getHeight());
					ean13.setAutoResize(true);
					ean13.setShowText(tp.isShowText());
					ean13.setBarAlignment(tp.getAlignment().getAlign());
					// EAN13 is the only type given 10-unit side margins; the others get 0.
					ean13.setLeftMargin(10.0f);
					ean13.setRightMargin(10.0f);
					ean13.setForeColor(tp.getFgColor());
					ean13.setBackColor(tp.getBgColor());
					return ean13.drawBarcode();
				case EAN8:
					final EAN8 ean8 = new EAN8();
					// Likewise an 8-character input is cut to its first 7 characters.
					if (text.length() == 8) {
						text = text.substring(0, 7);
					}
					ean8.setData(text);
					ean8.setBarcodeWidth((float) rectangle.getWidth());
					ean8.setBarcodeHeight((float) rectangle.getHeight());
					ean8.setAutoResize(true);
					ean8.setShowText(tp.isShowText());
					ean8.setBarAlignment(tp.getAlignment().getAlign());
					ean8.setLeftMargin(0.0f);
					ean8.setRightMargin(0.0f);
					ean8.setForeColor(tp.getFgColor());
					ean8.setBackColor(tp.getBgColor());
					return ean8.drawBarcode();
				// The QR and DataMatrix encoders are given no showText setting.
				case QR:
					final QRCode qr = new QRCode();
					qr.setData(text);
					qr.setBarcodeWidth((float) rectangle.getWidth());
					qr.setBarcodeHeight((float) rectangle.getHeight());
					qr.setAutoResize(true);
					qr.setBarAlignment(tp.getAlignment().getAlign());
					qr.setLeftMargin(0.0f);
					qr.setRightMargin(0.0f);
					qr.setForeColor(tp.getFgColor());
					qr.setBackColor(tp.getBgColor());
					return qr.drawBarcode();
				case DATAMATRIX:
					final DataMatrix dm = new DataMatrix();
					dm.setData(text);
					dm.setBarcodeWidth((float) rectangle.getWidth());
					dm.setBarcodeHeight((float) rectangle.getHeight());
					dm.setAutoResize(true);
					dm.setBarAlignment(tp.getAlignment().getAlign());
					dm.setLeftMargin(0.0f);
					dm.setRightMargin(0.0f);
					dm.setForeColor(tp.getFgColor());
					dm.setBackColor(tp.getBgColor());
					return dm.drawBarcode();
				// The checksum flag from tp is passed to this encoder and to MSI only.
				case INT:
					final Interleaved25 bint = new Interleaved25();
					bint.setData(text);
					bint.setAddCheckSum(tp.isAddChecksum());
					bint.setBarcodeWidth((float) rectangle.getWidth());
					bint.setBarcodeHeight((float) rectangle.getHeight());
					bint.setAutoResize(true);
					bint.setShowText(tp.isShowText());
					bint.setBarAlignment(tp.getAlignment().getAlign());
					bint.setLeftMargin(0.0f);
					bint.setRightMargin(0.0f);
					bint.setForeColor(tp.getFgColor());
					bint.setBackColor(tp.getBgColor());
					return bint.drawBarcode();
				case UPCA:
					final UPCA upca = new UPCA();
					upca.setData(text);
					upca.setBarcodeWidth((float) rectangle.getWidth());
					upca.setBarcodeHeight((float) rectangle.getHeight());
					upca.setAutoResize(true);
					upca.setShowText(tp.isShowText());
					upca.setBarAlignment(tp.getAlignment().getAlign());
					upca.setLeftMargin(0.0f);
					upca.setRightMargin(0.0f);
					upca.setForeColor(tp.getFgColor());
					upca.setBackColor(tp.getBgColor());
					return upca.drawBarcode();
				case UPCE:
					final UPCE upce = new UPCE();
					upce.setData(text);
					upce.setBarcodeWidth((float) rectangle.getWidth());
					upce.setBarcodeHeight((float) rectangle.getHeight());
					upce.setAutoResize(true);
					upce.setShowText(tp.isShowText());
					upce.setBarAlignment(tp.getAlignment().getAlign());
					upce.setLeftMargin(0.0f);
					upce.setRightMargin(0.0f);
					upce.setForeColor(tp.getFgColor());
					upce.setBackColor(tp.getBgColor());
					return upce.drawBarcode();
				case Code39:
					final Code39 code39 = new Code39();
					code39.setData(text);
					code39.setBarcodeWidth((float) rectangle.getWidth());
					code39.setBarcodeHeight((float) rectangle.getHeight());
					code39.setAutoResize(true);
					code39.setShowText(tp.isShowText());
					code39.setBarAlignment(tp.getAlignment().getAlign());
					code39.setLeftMargin(0.0f);
					code39.setRightMargin(0.0f);
					code39.setForeColor(tp.getFgColor());
					code39.setBackColor(tp.getBgColor());
					return code39.drawBarcode();
				case MSI:
					final MSI msi = new MSI();
					msi.setData(text);
					msi.setBarcodeWidth((float) rectangle.getWidth());
					msi.setBarcodeHeight((float) rectangle.getHeight());
					msi.setAutoResize(true);
					msi.setShowText(tp.isShowText());
					msi.setBarAlignment(tp.getAlignment().getAlign());
					msi.setLeftMargin(0.0f);
					msi.setRightMargin(0.0f);
					msi.setForeColor(tp.getFgColor());
					msi.setBackColor(tp.getBgColor());
					msi.setAddCheckSum(tp.isAddChecksum());
					// The checksum type from tp is used only when a checksum is requested;
					// otherwise 0 is passed.
					if(tp.isAddChecksum()) {
					msi.setChecksumType(tp.getChecksumType());
					} else {
					msi.setChecksumType(0);
					}
					return msi.drawBarcode();
				// Any type without its own case is rendered as Code128.
				default:

					final Code128 bc128 = new Code128();

					bc128.setData(text);

					bc128.setBarcodeWidth((float) rectangle.getWidth());
					bc128.setBarcodeHeight((float) rectangle.getHeight());
					bc128.setAutoResize(true);
					bc128.setShowText(tp.isShowText());
					bc128.setBarAlignment(tp.getAlignment().getAlign());
					// Code128 is positioned with X and Y at 0 instead of side margins.
					bc128.setX(0.0f);
					bc128.setY(0.0f);
					bc128.setForeColor(tp.getFgColor());
					bc128.setBackColor(tp.getBgColor());

					return bc128.drawBarcode();
			
			}

		} catch (final Exception ex) {
			// Any encoder exception is logged with the input text and the method falls through to
			// return null.
			log.error("E80033 : failed to write barcode for data : " + text, ex);
		}

		return null;
	}

	@Override
	public ECEslFieldPresBase getRemotePresentation(final ConfigId ownedByField, final int ordinalWithinField, final int fieldOrdinalWithinView,
			final int serverSideZorder) throws ApiConstraintViolationException {
		// Writes the keys the map constructor reads back. Booleans, checksum type and colors are
		// always written, so a round trip restores them; getInt, getColor and serializeColor come
		// from the parent class.
		Map<String, String> gfxData = new HashMap<>();
		gfxData.put(X, Integer.toString(rect.x));
		gfxData.put(Y, Integer.toString(rect.y));
		gfxData.put(WIDTH, Integer.toString(rect.width));
		gfxData.put(HEIGHT, Integer.toString(rect.height));
		// A null hardValue or missing item property is stored as a null map value rather than left
		// out.
		gfxData.put(HARDCODEDARG, hardValue);
		gfxData.put(ITEMPROPNAME, multiProp != null && multiProp.getItemPropertyId() != null ? multiProp.getItemPropertyId().getName() : null);
		gfxData.put(BARCODETYPE, type != null ? type.name() : null);
		gfxData.put(SHOWTEXT, Boolean.toString(showText));
		// alignment must be non-null here, as name() is called on it directly.
		gfxData.put(ALIGNMENT, alignment.name());
		if (rotate != 0) {	//Leave default undefined for 0.
			gfxData.put(ROTATE, Integer.toString(rotate));
		}
		gfxData.put(FILL, Boolean.toString(fill));
		gfxData.put(ADDCHECKSUM, Boolean.toString(addChecksum));
		gfxData.put(CHECKSUMTYPE, Integer.toString(checksumType));
		gfxData.put(FGCOLOR, serializeColor(fgColor));
		gfxData.put(BGCOLOR, serializeColor(bgColor));
		
		// The map, owning field, ordinals and multiProp are handed to validateEntry, whose result
		// is returned.
		return validateEntry(ownedByField, gfxData, fieldOrdinalWithinView, serverSideZorder, multiProp);
	}

	@Override
	protected String[] getRequiredFields() {
		// allGfxData, which leaves out the optional keys.
		return allGfxData;
	}

	@Override
	@JsonIgnore
	public ESLShapeType getShapeType() {
		return ESLShapeType.Barcode;
	}
	
	/**
	 * Sets various barcode settings and return true if any actually changed
	 * 
	 * @param type the type of barcode
	 * @param showText the show text flag
	 * @param alignment the barcode alignment
	 * @param rotate rotation of the barcode
	 * @param addChecksum a flag indicating whether this barcode has a checksum
	 * @param fgColor foreground color
	 * @param bgColor background color
	 * @return true if any setting was changed, false if not
	 */
	public boolean setBarcodeProperties(BarcodeType type, boolean showText, BarcodeAlignment alignment, int rotate, boolean fill, boolean addChecksum, Color fgColor, Color bgColor, int checkSumType) {
		// Returns true when at least one value differs and is replaced. A null current type or
		// alignment always counts as a change, even when null is passed again. Colors are compared
		// null-aware: null to red is a change through the XOR, red to an equal red is not, and
		// null to null is not.
		boolean changed = false;
		if (this.type == null || this.type != type) {
			this.type = type;
			changed = true;
		}
		if (this.showText != showText) {
			this.showText = showText;
			changed = true;
		}
		if (this.alignment == null || this.alignment != alignment) {
			this.alignment = alignment;
			changed = true;
		}
		if (this.rotate != rotate) {
			this.rotate = rotate;
			changed = true;
		}
		if (this.fill != fill) {
			this.fill = fill;
			changed = true;
		}
		if (this.addChecksum != addChecksum) {
			this.addChecksum = addChecksum;
			changed = true;
		}
		if (this.checksumType != checkSumType) {
			this.checksumType = checkSumType;
			changed = true;
		}
		if (((this.fgColor == null) ^ (fgColor == null))) {
			changed = true;
			this.fgColor = fgColor;
		} else if (fgColor != null && !fgColor.equals(this.fgColor)) {
			changed = true;
			this.fgColor = fgColor;
		}
		if (((this.bgColor == null) ^ (bgColor == null))) {
			changed = true;
			this.bgColor = bgColor;
		} else if (bgColor != null && !bgColor.equals(this.bgColor)) {
			changed = true;
			this.bgColor = bgColor;			
		}
		
		return changed;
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
		// Rejects a shape that has neither a hardcoded value nor a multi-item property.
		if (hardValue == null && multiProp == null) {
			throw new ApiConstraintViolationException("Both hardcoded and multi item prop values are null.", ViolationType.ERROR_BOTH_HARDCODED_AND_MULTIITEMPROP_CANNOT_BE_NULL);
		}
	}

	@Override
	public void setDrawing(Drawing drawing) {
		this.drawing = drawing;
	}
	
	@Override
	public void translate(int x, int y) {
		// Moves the stored Rectangle in place.
		rect.translate(x, y);
	}

	public void setForegroundColor(final Color color) {
		fgColor = color;
	}

	public void setBackgroundColor(final Color color) {
		bgColor = color;
	}
	
	/**
	 * Handles the overridden defaults and sets the specified values in tp (DrawShapeBarcodeDefaults)
	 * 
	 * @param defaults a object that holds the default values for DrawShapeBarcode
	 * @param overridders a <code>Map<String, Object></code> of override values
	 */
	private void handleOverriddenDefaults(DrawShapeBarcodeDefaults defaults, Map<String, Object> overridders) {
		// Does nothing for a null map. Each allowed key is converted to its expected type and
		// written into defaults; a value that fails conversion is logged as a warning and the
		// default stays. A BARCODETYPE or ALIGNMENT string that resolve cannot match is ignored
		// without a log.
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
					
					// Each key in allOverridableFields has a case here; the default branch is
					// reached only if a key is added to that list without a matching case.
					switch(entry.getKey()) {
						case FGCOLOR:
							if (val instanceof Color) {
								defaults.setFgColor((Color) val);
							} else {
								defaultErrorLog(FGCOLOR, Color.class, val);
							}
							break;
						case BGCOLOR:
							if (val instanceof Color) {
								defaults.setBgColor((Color) val);
							} else {
								defaultErrorLog(BGCOLOR, Color.class, val);
							}
							break;
						case ROTATE:
							// JSUtil.jsToInt converts the script value and reports through
							// isFoundConversion whether a number was found; CHECKSUMTYPE reuses
							// this variable.
							JSNumberConversionResult convN = JSUtil.jsToInt(val);
							if (convN.isFoundConversion()) {
								defaults.setRotate(convN.getValue());
							} else {
								defaultErrorLog(ROTATE, Integer.class, val);
							}
							break;
						case CHECKSUMTYPE:
							convN = JSUtil.jsToInt(val);
							if (convN.isFoundConversion()) {
								defaults.setChecksumType(convN.getValue());
							} else {
								defaultErrorLog(CHECKSUMTYPE, Integer.class, val);
							}
							break;
						case SHOWTEXT:
							// JSUtil.jsToBoolean works the same way for booleans; FILL and
							// ADDCHECKSUM reuse this variable.
							JSBooleanConversionResult convB = JSUtil.jsToBoolean(val);
							if (convB.isFoundConversion()) {
								defaults.setShowText(convB.isValue());
							} else {
								defaultErrorLog(SHOWTEXT, Boolean.class, val);
							}
							break;
						case FILL:
							convB = JSUtil.jsToBoolean(val);
							if (convB.isFoundConversion()) {
								defaults.setFill(convB.isValue());
							} else {
								defaultErrorLog(FILL, Boolean.class, val);
							}
							break;
						case ADDCHECKSUM:
							convB = JSUtil.jsToBoolean(val);
							if (convB.isFoundConversion()) {
								defaults.setAddChecksum(convB.isValue());
							} else {
								defaultErrorLog(ADDCHECKSUM, Boolean.class, val);
							}
							break;
						case BARCODETYPE:
							if (val instanceof String) {
								BarcodeType barcodeType = BarcodeType.resolve((String) val, false);
								if (barcodeType != null) {
									defaults.setType(barcodeType);
								} 
							} else {
								defaultErrorLog(BARCODETYPE, String.class, val);
							}
							break;
						case ALIGNMENT:
							if (val instanceof String) {
								BarcodeAlignment barcodeAlignment = BarcodeAlignment.resolve((String) val, false);
								if (barcodeAlignment != null) {
									defaults.setAlignment(barcodeAlignment);
								} 
							} else {
								defaultErrorLog(ALIGNMENT, String.class, val);
							}
							break;						
						default: 
							log.error("L67252 : Internal error (recoverable, override ignored), unhandled field property override, field: " + entry.getKey());				
							break;
					}
				} else {
					log.debug("L67253 : Field received properties to override field defaults. Specified property not supported for override, property: " + entry.getKey());
				}
			}
		}
	}
	
	private void defaultErrorLog(String propName, @SuppressWarnings("rawtypes") Class expectedType, Object entry) {
		// Reports the property, the expected simple type name and the actual simple class name, or
		// "null" when the value is null.
		log.warn("L67251 : Error in script return value. Field property: " + propName + " expects type: " + expectedType.getSimpleName() + " actual type; " + (entry == null ? "null" : entry.getClass().getSimpleName()));
	}

	@Override
	public String[] getColorFields() {
		return colorFields;
	}

}
