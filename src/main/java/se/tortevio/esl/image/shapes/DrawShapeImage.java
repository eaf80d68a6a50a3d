/*
 * Draws a bitmap into a rectangle on a Graphics2D, optionally filling the rectangle with a colour
 * first, and converts its settings to and from a map of string values for the server. The image
 * file is named by the presentation data's text and loaded through the drawing's file service on
 * every paint or print call; doPaint then copies the stored settings into a
 * DrawShapeImageDefaults, applies any per-call overrides, rotates, scales, inverts and
 * palette-reduces the image, and draws it into a child Graphics2D. The map constructor and
 * getRemotePresentation use the same keys, so a shape written out can be rebuilt from that map.
 * setDrawing must be called before painting, since file loading and palette reduction both go
 * through drawing.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.commons.image.ImageUtil;
import se.tortevio.esl.image.shapes.defaults.DrawShapeImageDefaults;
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
 * Draws an image specified by filename
 *
 */

public class DrawShapeImage extends AbstractDrawShape implements DrawShape, DataSourceAccess, RectangularDrawShape {

    private static final Logger log = LogManager.getLogger(DrawShapeImage.class);
    private static final long serialVersionUID = 1L;

    /**
     * Target area in unscaled coordinates; painting makes scaled copies of it, so it changes only
     * through setRect and translate, and translate moves this same object in place.
     */
    private Rectangle rect;

    /**
     * These constants are the keys of the gfx-data map read by the map constructor and written by
     * getRemotePresentation; the settings keys are also the property names accepted in
     * handleOverriddenDefaults.
     */
    private static final String HARDCODEDARG="HARDCODEDARG"; //file name
    private static final String ITEMPROPNAME="ITEMPROPNAME";

    private static final String X="X";
    private static final String Y="Y";
    private static final String WIDTH="WIDTH";
    private static final String HEIGHT="HEIGHT";
    private static final String SCALE2FIT="SCALE2FIT";
    private static final String ROTATE="ROTATE";
    private static final String INVERT="INVERT";
    private static final String HORIZONTALANCHOR="HORIZONTALANCHOR";
    private static final String VERTICALANCHOR="VERTICALANCHOR";
    private static final String DITHER="DITHER";
    private static final String FILL="FILL";
    private static final String FILLCOLOR="FILLCOLOR";

    /**
     * multiProp and hardValue are the two alternative image sources; validate needs at least one
     * of them to be non-null.
     */
    private EslMultiItemProperty multiProp=null;

    private String hardValue=null;

    /**
     * allGfxData is what getRequiredFields returns; allOverridableFields is the list that
     * handleOverriddenDefaults checks each override key against, and every key in it has a case in
     * that switch.
     */
    private static final String[] allGfxData=new String[]{X,Y,WIDTH,HEIGHT,ITEMPROPNAME};
    private static final String[] allOverridableFields=new String[]{SCALE2FIT,ROTATE,INVERT,HORIZONTALANCHOR,VERTICALANCHOR,DITHER,FILL,FILLCOLOR};

    /**
     * Lists FILLCOLOR as the single key whose value is a colour; the array has the same content in
     * every instance.
     */
    private final String[] colorFields=new String[]{FILLCOLOR};

    /**
     * These field defaults apply whenever the map constructor finds a key missing or empty, and in
     * the palette constructor, which sets none of them.
     */
    private boolean scale2fit=true;

    private int rotate=0;

    private boolean invert=false;

    private boolean dither=false;

    private boolean fill=false;

    /**
     * Null unless a palette, the JSON or map input, setProperties or setFillColor supplies a
     * colour.
     */
    private Color fillColor;

    /**
     * Not serialised, so a shape rebuilt from JSON has no drawing until setDrawing is called.
     */
    @JsonIgnore
    private Drawing drawing;

    private HorizontalAnchor horizontalAnchor=HorizontalAnchor.CENTER;

    private VerticalAnchor verticalAnchor=VerticalAnchor.CENTER;

    /**
     * Takes the palette's first colour as the fill colour, so a non-null palette must hold at
     * least one entry or get(0) throws IndexOutOfBoundsException. hardValue and multiProp stay
     * null here, so validate fails until one of them is set.
     */
    public DrawShapeImage(Rectangle rect, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult, List<Color> palette){
        super(ruleAggregationItemData, ruleAggregationConvResult);
        setRect(rect);
        if(palette!=null){
            fillColor=palette.get(0);
        }
    }

    /**
     * Rebuilds the shape from its serialised properties; multiProp has no parameter and drawing is
     * ignored, so both remain null after construction.
     */
    @JsonCreator
    public DrawShapeImage(@JsonProperty("rect")Rectangle rect,
                          @JsonProperty("horizontalAnchor")HorizontalAnchor horizontalAnchor,
                          @JsonProperty("verticalAnchor")VerticalAnchor verticalAnchor,
                          @JsonProperty("rotate")int rotate,
                          @JsonProperty("scale2fit")boolean scale2fit,
                          @JsonProperty("hardValue")String hardValue,
                          @JsonProperty("invert")boolean invert,
                          @JsonProperty("dither")boolean dither,
                          @JsonProperty("fill")boolean fill,
                          @JsonProperty("fillColor")Color fillColor,
                          @JsonProperty("ruleAggregationItemData")RuleAggregation ruleAggregationItemData,
                          @JsonProperty("ruleAggregationConvResult")RuleAggregation ruleAggregationConvResult
    ){
        super(ruleAggregationItemData, ruleAggregationConvResult);
        this.rect=rect;
        this.horizontalAnchor=horizontalAnchor;
        this.verticalAnchor=verticalAnchor;
        this.rotate=rotate;
        this.hardValue=hardValue;
        this.invert=invert;
        this.dither=dither;
        this.fill=fill;
        this.scale2fit=scale2fit;
        this.fillColor=fillColor;
    }

    /**
     * The four geometry keys are read through the inherited getInt. Each optional setting is
     * applied only when its key is present and non-empty, so an empty string keeps the field
     * default.
     */
    public DrawShapeImage(Map<String, String> gfxData, EslMultiItemProperty multiProp, RuleAggregation ruleAggregationItemData, RuleAggregation ruleAggregationConvResult) {
        super(ruleAggregationItemData, ruleAggregationConvResult);
        rect=new Rectangle(getInt(gfxData,X),getInt(gfxData,Y),getInt(gfxData,WIDTH),getInt(gfxData,HEIGHT));
        this.multiProp=multiProp;

        // Unlike the settings below, HARDCODEDARG is taken even when its value is empty.
        if(gfxData.containsKey(HARDCODEDARG)){
            hardValue=gfxData.get(HARDCODEDARG);
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as
        // "yes" sets false.
        if(gfxData.containsKey(SCALE2FIT) && !gfxData.get(SCALE2FIT).isEmpty()){
            scale2fit=Boolean.parseBoolean(gfxData.get(SCALE2FIT));
        }

        // Integer.valueOf throws NumberFormatException for text that is not a whole number, such
        // as "90.0".
        if(gfxData.containsKey(ROTATE) && !gfxData.get(ROTATE).isEmpty()){
            rotate=Integer.valueOf(gfxData.get(ROTATE));
        }

        if(gfxData.containsKey(INVERT) && !gfxData.get(INVERT).isEmpty()){
            invert=Boolean.parseBoolean(gfxData.get(INVERT));
        }
        // Anchors are stored as numeric ids and resolved here; getRemotePresentation writes them
        // with getId, so the two directions match.
        if(gfxData.containsKey(HORIZONTALANCHOR) && !gfxData.get(HORIZONTALANCHOR).isEmpty()){
            horizontalAnchor=HorizontalAnchor.resolve(getInt(gfxData,HORIZONTALANCHOR));
        }
        if(gfxData.containsKey(VERTICALANCHOR) && !gfxData.get(VERTICALANCHOR).isEmpty()){
            verticalAnchor=VerticalAnchor.resolve(getInt(gfxData,VERTICALANCHOR));
        }
        if(gfxData.containsKey(DITHER) && !gfxData.get(DITHER).isEmpty()){
            dither=Boolean.parseBoolean(gfxData.get(DITHER));
        }
        if(gfxData.containsKey(FILL) && !gfxData.get(FILL).isEmpty()){
            fill=Boolean.parseBoolean(gfxData.get(FILL));
        }

        if(gfxData.containsKey(FILLCOLOR) && !gfxData.get(FILLCOLOR).isEmpty()){
            fillColor=getColor(gfxData,FILLCOLOR);
        }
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
    @JsonIgnore
    public String getName() {
        return "Image";
    }

    @Override
    public boolean hasDataSource() {
        return true;
    }

    /**
     * Fixed scale 1.0; only print uses this overload.
     */
    private void paint(Graphics2D g, boolean useAntiAliasing, BufferedImage image, ESLFieldData.EslFieldPresentationInfo data){
        doPaint(g,1.0, useAntiAliasing, image, data);
    }

    public void paint(Graphics2D g, boolean useAntiAliasing, double scale, BufferedImage image, ESLFieldData.EslFieldPresentationInfo data){
        doPaint(g,scale, useAntiAliasing, image, data);
    }

    private void doPaint(Graphics2D g, double scale, boolean useAntiAliasing, BufferedImage inputImage, ESLFieldData.EslFieldPresentationInfo data) {
        // A fresh defaults object per call lets overrides change this one paint without touching
        // the stored fields.
        DrawShapeImageDefaults tp=new DrawShapeImageDefaults(scale2fit,rotate,invert,dither,fill, fillColor, horizontalAnchor,verticalAnchor);
        if(data!=null){
            handleOverriddenDefaults(tp, data.getOverriddenProperties());
        }

        // With anti-aliasing the target rectangle is scaled up front and the image is rendered
        // straight at that size. Without it, rendering happens at scale 1 and the result is
        // enlarged later, so palette reduction works on unscaled pixels.
        Rectangle currentRect=(scale!=1.0 && useAntiAliasing)?ScaleUtil.scaleRectangle(rect,scale):rect;
        // The fill is drawn before the null-image check, so a missing or unreadable file still
        // leaves the rectangle filled with the chosen colour.
        if(tp.isFill()){
            g.setColor(tp.getFillColor());
            g.fillRect(currentRect.x,currentRect.y,currentRect.width,currentRect.height);
        }
        if(inputImage==null){
            return; // just fill, not image available
        }
        BufferedImage image= inputImage;

        // The graphics transform may already scale, for example on a high-density screen; the
        // target size is worked out in device pixels so the image is prepared at the size it will
        // actually occupy.
        AffineTransform at=g.getTransform();
        double graphicsScaleX=at.getScaleX();
        double graphicsScaleY=at.getScaleY();

        //Target size in device pixels.
        int scaledW=(int)Math.ceil(currentRect.width*graphicsScaleX);
        int scaledH=(int)Math.ceil(currentRect.height*graphicsScaleY);

        // With scale2fit the image is resized to the device-pixel target; otherwise it keeps its
        // own width and height and only rotation and the other processing are applied.
        if(tp.isScale2fit()){
            image=ImageUtil.scaleAndRotate(image,tp.getRotate(),scaledW,scaledH,!useAntiAliasing,false,true,tp.isInvert());
        }else{
            image=ImageUtil.scaleAndRotate(image,tp.getRotate(),image.getWidth(),image.getHeight(),false,false,true,tp.isInvert());
        }

        if(tp.isInvert()){
            ImageUtil.invertImage(image,true);
        }

        // Without anti-aliasing the image is reduced to the drawing's palette, by dithering or by
        // conversion to indexed colour, so drawing must be set for this path.
        if(useAntiAliasing==false){
            if(tp.isDither()){
                image=ImageUtil.ditherImage(image,drawing.getPalette());
            }else{
                image= ImageUtil.convertToIndexedColor(image,drawing.getPalette());
            }
        }

        // In this path the palette reduction above ran on unscaled pixels; the image and rectangle
        // are now enlarged by scale and the device target recomputed. For example a 40x20 rect at
        // scale 2 with graphics scale 1 gives scaledW 80 and scaledH 40.
        if(scale!=1.0 && useAntiAliasing==false){
            currentRect=ScaleUtil.scaleRectangle(rect,scale);
            image=ImageUtil.scaleUp(image,scale);
            scaledW=(int)Math.ceil(currentRect.width*graphicsScaleX);
            scaledH=(int)Math.ceil(currentRect.height*graphicsScaleY);
        }

        //Create copy to not ruin concatenated transformations
        // further down the line
        Graphics2D g2=(Graphics2D)g.create();
        g2.translate(currentRect.x,currentRect.y);
        g2.scale(1/graphicsScaleX,1/graphicsScaleY);
        if(tp.isScale2fit()){
            // Each ratio says how much the image exceeds the target along that axis; dividing both
            // sides by the larger ratio fits the image inside the target while keeping its aspect
            // ratio. For example a 200x100 image into a 100x100 target gives xScale 2 and yScale
            // 1, so it is drawn at 100x50 and centring adds an offsetY of 25.
            double yScale=(double)image.getHeight()/scaledH;
            double xScale=(double)image.getWidth()/scaledW;
            int width,height;
            if(xScale>yScale){
                width=(int)(image.getWidth()/xScale);
                height=(int)(image.getHeight()/xScale);
            }else{
                width=(int)(image.getWidth()/yScale);
                height=(int)(image.getHeight()/yScale);
            }
            int offsetX=getXOffset(scaledW, width, tp);
            int offsetY=getYOffset(scaledH, height, tp);

            g2.translate(offsetX,offsetY);
            g2.setComposite(AlphaComposite.SrcOver);
            g2.drawImage(image,0,0,width,height,null);
        }else{
            // Without scale2fit the source area from 0,0 to scaledW,scaledH is copied unchanged
            // into the same-sized area, so a larger image is cropped to the target from its
            // top-left corner, and offsets apply only when the image is smaller than the target.
            int width=image.getWidth();
            int height=image.getHeight();
            int offsetX=getXOffset(scaledW, width, tp);
            int offsetY=getYOffset(scaledH, height, tp);
            g2.translate(offsetX,offsetY);
            g2.setComposite(AlphaComposite.SrcOver);
            g2.drawImage(image,0,0,scaledW,scaledH,0,0,scaledW,scaledH,null);
        }
        g2.dispose();
    }

    /**
     * An offset is added only when the image is narrower than the target; a wider image starts at
     * the left edge whatever the anchor. Any anchor other than CENTER or RIGHT gives 0. For
     * example scaledW 101 and width 50 give round(25.5) = 26 for CENTER and 51 for RIGHT.
     */
    public int getXOffset(int scaledW,int width, DrawShapeImageDefaults tp){
        int offsetX=0;
        if(width<scaledW){
            if(tp.getHorizontalAnchor()==HorizontalAnchor.CENTER){
                offsetX=Math.round((scaledW-width)/2f);
            }else if(tp.getHorizontalAnchor()==HorizontalAnchor.RIGHT){
                offsetX=scaledW-width;
            }
        }
        return offsetX;
    }

    /**
     * Same rule as getXOffset along the vertical axis: CENTER splits the spare height, BOTTOM
     * takes all of it, any other anchor or a taller image gives 0.
     */
    public int getYOffset(int scaledH,int height, DrawShapeImageDefaults tp){
        int offsetY=0;
        if(height<scaledH){
            if(tp.getVerticalAnchor()==VerticalAnchor.CENTER){
                offsetY=Math.round((scaledH-height)/2f);
            }else if(tp.getVerticalAnchor()==VerticalAnchor.BOTTOM){
                offsetY=scaledH-height;
            }
        }
        return offsetY;
    }

    /**
     * Printing always renders anti-aliased at scale 1, so the palette-reduction step in doPaint is
     * skipped.
     */
    public void print(Graphics2D g, BufferedImage image, ESLFieldData.EslFieldPresentationInfo data){
        paint(g, true, image, data);
    }


    @Override
    protected String[] getRequiredFields() {
        return allGfxData;
    }

    @Override
    @JsonIgnore
    public ESLShapeType getShapeType() {
        return ESLShapeType.Image;
    }

    /**
     * Sets the file-name source and clears the item-property source; setHardValue alone leaves
     * multiProp as it is.
     */
    public void setHardValueMultiPropNull(String hardValue){
        this.hardValue=hardValue;
        multiProp=null;
    }

    /**
     * Sets the item-property source and clears the file name; setMultiProp alone leaves hardValue
     * as it is.
     */
    public void setMultiPropHardValueNull(EslMultiItemProperty multiProp){
        this.multiProp=multiProp;
        hardValue=null;
    }

    /**
     * Writes the settings under the keys the map constructor reads. ROTATE is left out when it is
     * 0, which that constructor also treats as the default 0. HARDCODEDARG and ITEMPROPNAME may
     * hold null values, and both anchors must be non-null here because getId is called on them.
     */
    @Override
    public ECEslFieldPresBase getRemotePresentation(ConfigId ownedByField, int ordinalWithinField, int fieldOrdinalWithinView, int serverSideZorder) throws ApiConstraintViolationException {
        Map<String,String> gfxData=new HashMap<String,String>();
        gfxData.put(X,Integer.toString(rect.x));
        gfxData.put(Y, Integer.toString(rect.y));
        gfxData.put(WIDTH,Integer.toString(rect.width));
        gfxData.put(HEIGHT,Integer.toString(rect.height));
        gfxData.put(SCALE2FIT, String.valueOf(scale2fit));
        gfxData.put(HARDCODEDARG,hardValue);
        gfxData.put(ITEMPROPNAME,multiProp!=null && multiProp.getItemPropertyId()!=null?multiProp.getItemPropertyId().getName():null);
        if(rotate!=0){
            gfxData.put(ROTATE,Integer.toString(rotate));
        }

        gfxData.put(INVERT,Boolean.toString(invert));
        gfxData.put(HORIZONTALANCHOR,Integer.toString(horizontalAnchor.getId()));
        gfxData.put(VERTICALANCHOR,Integer.toString(verticalAnchor.getId()));
        gfxData.put(DITHER,Boolean.toString(dither));
        gfxData.put(FILL,Boolean.toString(fill));

        gfxData.put(FILLCOLOR,serializeColor(fillColor));

        return validateEntry(ownedByField, gfxData, fieldOrdinalWithinView, serverSideZorder, multiProp);
    }

    /**
     * Copies each setting that differs from the stored one and returns true if at least one
     * changed. A stored null anchor counts as a change even when the new anchor is also null.
     */
    public boolean setProperties(boolean scale2fit,
                              int rotate,
                              boolean invert,
                              HorizontalAnchor horizontalAnchor,
                              VerticalAnchor verticalAnchor,
                              boolean dither,
                              boolean fill,
                              Color fillColor){
        boolean changed=false;

        if(this.scale2fit!=scale2fit) {
            this.scale2fit=scale2fit;
            changed=true;
        }
        if(this.rotate!=rotate) {
            this.rotate=rotate;
            changed=true;
        }
        if(this.invert!=invert) {
            this.invert=invert;
            changed=true;
        }
        if(this.horizontalAnchor==null || this.horizontalAnchor!=horizontalAnchor) {
            this.horizontalAnchor=horizontalAnchor;
            changed=true;
        }
        if(this.verticalAnchor==null || this.verticalAnchor!=verticalAnchor) {
            this.verticalAnchor=verticalAnchor;
            changed=true;
        }
        if(this.dither!=dither) {
            this.dither=dither;
            changed=true;
        }
        if(this.fill!=fill) {
            this.fill=fill;
            changed=true;
        }
        // The XOR is true when exactly one side is null; when both are non-null, equals decides;
        // when both are null nothing changes.
        if(this.fillColor==null ^ fillColor==null){
            this.fillColor=fillColor;
            changed=true;
        } else if(fillColor!=null && !fillColor.equals(this.fillColor)) {
            this.fillColor=fillColor;
            changed=true;
        }

        return changed;
    }

    /**
     * Loads the image on every call; data must be non-null because getBufferedImage reads its
     * text, even though doPaint itself accepts null data.
     */
    @Override
    public void paint(Graphics2D g, boolean useAntiAliasing, ESLFieldData.EslFieldPresentationInfo data){
        paint(g,useAntiAliasing,getBufferedImage(data),data);
    }
    @Override
    public void paint(Graphics2D g, boolean useAntiAliasing, double scale, ESLFieldData.EslFieldPresentationInfo data){
        paint(g,useAntiAliasing,scale,getBufferedImage(data),data);
    }

    @Override
    public void print(Graphics2D g, ESLFieldData.EslFieldPresentationInfo data){
        print(g,getBufferedImage(data), data);
    }

    /**
     * Only checks that an image source exists; the content of hardValue is not checked here.
     */
    @Override
    public void validate() throws ApiConstraintViolationException {
        if(hardValue==null && multiProp==null){
            throw new ApiConstraintViolationException("Both hardcoded and multi item prop values are null.", ViolationType.ERROR_BOTH_HARDCODED_AND_MULTIITEMPROP_CANNOT_BE_NULL);
        }
    }

    @Override
    public void setDrawing(Drawing drawing) {
        this.drawing=drawing;
    }
    /**
     * The presentation text is used as the file name. A null file returns null, and ImageIO.read
     * also returns null when no installed reader can decode the bytes; in both cases doPaint draws
     * only the fill.
     */
    private BufferedImage getBufferedImage(ESLFieldData.EslFieldPresentationInfo fileName){
        FileContentWrapper file=drawing.getFileService().getImage(fileName.getText());
        BufferedImage result=null;
        if(file==null){
            log.debug("D90051 : filename is probably empty or not exist.");
            return null;
        }
        try(InputStream is = new ByteArrayInputStream(file.getData())) {
            result= ImageIO.read(is);
        } catch (IOException ioe) {
            //Unreadable image data, nothing is drawn
        }
        return result;
    }

    @Override
    public void translate(int x, int y) {
        rect.translate(x,y);
    }

    public void setFillColor(Color color){
        fillColor=color;
    }

    /**
     * Each override key must appear in allOverridableFields; other keys are logged at debug level
     * and ignored. Values are converted with JSUtil, and a value that cannot be converted is
     * logged as a warning and leaves the setting unchanged. FILLCOLOR must already be a Color, and
     * anchors must be strings that resolve to a name; a string that resolves to null is skipped
     * without a log entry.
     */
    private void handleOverriddenDefaults(DrawShapeImageDefaults defaults, Map<String, Object> overridders) {
        if(overridders!=null){
            for(Map.Entry<String,Object> entry : overridders.entrySet()){
                boolean found=false;
                for(String field: allOverridableFields){
                    if(field.equals(entry.getKey())){
                        found=true;
                        break;
                    }
                }
                if(found){
                    Object val=entry.getValue();
                    switch(entry.getKey()){
                        case SCALE2FIT:
                            JSBooleanConversionResult convB= JSUtil.jsToBoolean(val);
                            if(convB.isFoundConversion()){
                                defaults.setScale2fit(convB.isValue());
                            }else{
                                defaultErrorLog(SCALE2FIT,Boolean.class,val);
                            }
                            break;
                        case ROTATE:
                            JSNumberConversionResult convN= JSUtil.jsToInt(val);
                            if(convN.isFoundConversion()){
                                defaults.setRotate(convN.getValue());
                            }else{
                                defaultErrorLog(ROTATE,Integer.class,val);
                            }
                            break;
                        case INVERT:
                            convB= JSUtil.jsToBoolean(val);
                            if(convB.isFoundConversion()){
                                defaults.setInvert(convB.isValue());
                            }else{
                                defaultErrorLog(INVERT,Boolean.class,val);
                            }
                            break;
                        case DITHER:
                            convB= JSUtil.jsToBoolean(val);
                            if(convB.isFoundConversion()){
                                defaults.setDither(convB.isValue());
                            }else{
                                defaultErrorLog(DITHER,Boolean.class,val);
                            }
                            break;
                        case FILL:
                            convB= JSUtil.jsToBoolean(val);
                            if(convB.isFoundConversion()){
                                defaults.setFill(convB.isValue());
                            }else{
                                defaultErrorLog(FILL,Boolean.class,val);
                            }
                            break;
                        case FILLCOLOR:
                            if(val instanceof Color){
                                defaults.setFillColor((Color)val);
                            }else{
                                defaultErrorLog(FILLCOLOR,Color.class,val);
                            }
                            break;
                        case HORIZONTALANCHOR:
                            if(val instanceof String){
                                HorizontalAnchor anchor=HorizontalAnchor.resolve((String)val,false);
                                if(anchor!=null){
                                    defaults.setHorizontalAnchor(anchor);
                                }
                            }else{
                                defaultErrorLog(HORIZONTALANCHOR,String.class,val);
                            }
                            break;
                        case VERTICALANCHOR:
                            if(val instanceof String){
                                VerticalAnchor anchor=VerticalAnchor.resolve((String)val, false);
                                if(anchor!=null){
                                    defaults.setVerticalAnchor(anchor);
                                }
                            }else{
                                defaultErrorLog(VERTICALANCHOR,String.class,val);
                            }
                            break;
                        // Reached only if a key in allOverridableFields has no case above.
                        default:
                            log.error("L67255 : Internal error (recoverable, override ignored), unhandled field property override, field: "+entry.getKey());
                    }
                }else{
                    log.debug("L67254 : Field received properties to override field defaults. Specified property not supported for override, property: "+entry.getKey());
                }


            }
        }

    }

    /**
     * Reports the expected type and the simple class name of the value actually received, or
     * "null".
     */
    private void defaultErrorLog(String propName, Class expectedType, Object entry){
        log.warn("L67256 : Error in script return value. Field property: "+propName+" expects type: "+expectedType.getSimpleName()+" actual type; "+(entry==null?"null":entry.getClass().getSimpleName()));
    }

    /**
     * Compares all state, including drawing and colorFields; canEqual keeps the comparison
     * symmetric when subclasses are involved, and super.equals adds the base-class fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof DrawShapeImage))
        {
            return false;
        }
        final DrawShapeImage other = (DrawShapeImage) o;
        if (!other.canEqual(this))
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        final Object this$rect = this.getRect();
        final Object other$rect = other.getRect();
        if (this$rect == null ? other$rect != null : !this$rect.equals(other$rect))
        {
            return false;
        }
        final Object this$multiProp = this.getMultiProp();
        final Object other$multiProp = other.getMultiProp();
        if (this$multiProp == null ? other$multiProp != null : !this$multiProp.equals(other$multiProp))
        {
            return false;
        }
        final Object this$hardValue = this.getHardValue();
        final Object other$hardValue = other.getHardValue();
        if (this$hardValue == null ? other$hardValue != null : !this$hardValue.equals(other$hardValue))
        {
            return false;
        }
        if (!Arrays.deepEquals(this.getColorFields(), other.getColorFields()))
        {
            return false;
        }
        if (this.isScale2fit() != other.isScale2fit())
        {
            return false;
        }
        if (this.getRotate() != other.getRotate())
        {
            return false;
        }
        if (this.isInvert() != other.isInvert())
        {
            return false;
        }
        if (this.isDither() != other.isDither())
        {
            return false;
        }
        if (this.isFill() != other.isFill())
        {
            return false;
        }
        final Object this$fillColor = this.getFillColor();
        final Object other$fillColor = other.getFillColor();
        if (this$fillColor == null ? other$fillColor != null : !this$fillColor.equals(other$fillColor))
        {
            return false;
        }
        final Object this$drawing = this.getDrawing();
        final Object other$drawing = other.getDrawing();
        if (this$drawing == null ? other$drawing != null : !this$drawing.equals(other$drawing))
        {
            return false;
        }
        final Object this$horizontalAnchor = this.getHorizontalAnchor();
        final Object other$horizontalAnchor = other.getHorizontalAnchor();
        if (this$horizontalAnchor == null ? other$horizontalAnchor != null : !this$horizontalAnchor.equals(other$horizontalAnchor))
        {
            return false;
        }
        final Object this$verticalAnchor = this.getVerticalAnchor();
        final Object other$verticalAnchor = other.getVerticalAnchor();
        if (this$verticalAnchor == null ? other$verticalAnchor != null : !this$verticalAnchor.equals(other$verticalAnchor))
        {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof DrawShapeImage;
    }

    /**
     * Uses the same fields as equals, so the two stay consistent; since the settings are mutable,
     * changing one after storing the shape in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $rect = this.getRect();
        result = result * PRIME + ($rect == null ? 43 : $rect.hashCode());
        final Object $multiProp = this.getMultiProp();
        result = result * PRIME + ($multiProp == null ? 43 : $multiProp.hashCode());
        final Object $hardValue = this.getHardValue();
        result = result * PRIME + ($hardValue == null ? 43 : $hardValue.hashCode());
        result = result * PRIME + Arrays.deepHashCode(this.getColorFields());
        result = result * PRIME + (this.isScale2fit() ? 79 : 97);
        result = result * PRIME + this.getRotate();
        result = result * PRIME + (this.isInvert() ? 79 : 97);
        result = result * PRIME + (this.isDither() ? 79 : 97);
        result = result * PRIME + (this.isFill() ? 79 : 97);
        final Object $fillColor = this.getFillColor();
        result = result * PRIME + ($fillColor == null ? 43 : $fillColor.hashCode());
        final Object $drawing = this.getDrawing();
        result = result * PRIME + ($drawing == null ? 43 : $drawing.hashCode());
        final Object $horizontalAnchor = this.getHorizontalAnchor();
        result = result * PRIME + ($horizontalAnchor == null ? 43 : $horizontalAnchor.hashCode());
        final Object $verticalAnchor = this.getVerticalAnchor();
        result = result * PRIME + ($verticalAnchor == null ? 43 : $verticalAnchor.hashCode());
        return result;
    }

    @Override
    public EslMultiItemProperty getMultiProp() {
        return multiProp;
    }

    @Override
    public void setMultiProp(EslMultiItemProperty multiProp) {
        this.multiProp = multiProp;
    }

    @Override
    public String getHardValue() {
        return hardValue;
    }

    @Override
    public void setHardValue(String hardValue) {
        this.hardValue = hardValue;
    }

    @Override
    public String[] getColorFields() {
        return colorFields;
    }

    public boolean isScale2fit() {
        return scale2fit;
    }

    public void setScale2fit(boolean scale2fit) {
        this.scale2fit = scale2fit;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public boolean isDither() {
        return dither;
    }

    public void setDither(boolean dither) {
        this.dither = dither;
    }

    /**
     * This class declares no setFill; fill changes only through the constructors and
     * setProperties.
     */
    public boolean isFill() {
        return fill;
    }

    public Color getFillColor() {
        return fillColor;
    }

    @Override
    public Drawing getDrawing() {
        return drawing;
    }

    public HorizontalAnchor getHorizontalAnchor() {
        return horizontalAnchor;
    }

    public void setHorizontalAnchor(HorizontalAnchor horizontalAnchor) {
        this.horizontalAnchor = horizontalAnchor;
    }

    public VerticalAnchor getVerticalAnchor() {
        return verticalAnchor;
    }

    public void setVerticalAnchor(VerticalAnchor verticalAnchor) {
        this.verticalAnchor = verticalAnchor;
    }
}
