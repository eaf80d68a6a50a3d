package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.commons.image.ImageUtil;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.esl.type.EslFeature;
import se.tortevio.serialization.deserializers.ColorKeyDeserializer;
import se.tortevio.serialization.serializers.ColorKeySerializer;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslTypeEntry;
import se.tortevio.serverapi.ec.Idable;

/**
 * This class represents a certain type of ESL (physical device) and contains information so that the application 
 * can represent the ESL to the user
 * It is directly tied to the {@link EslDriverType}.
 */
public class ESLType implements Remotable<ECEslTypeEntry>, Idable, Serializable {
    
    private static final Logger log = LogManager.getLogger(ESLType.class);
    
    private static final long serialVersionUID = 1L;

    private ConfigId id;
    
    private final int eslTypeId;
    
    private ESLProduct product;
    
    private Boolean supportsPreloading; //Can be null, in that case use driver information
    
    private EslDriverType driver;
    
    @JsonSerialize(keyUsing=ColorKeySerializer.class)
    @JsonDeserialize(keyUsing=ColorKeyDeserializer.class)
    private Map<Color, Integer> colorESLRepresentationColor;
    private final int DEFAULT_UNKNOWN_COLOR_REF = 0;
    private Map<Integer, Integer> colorESLRepresentationInteger;
    
    /** Flash mask register */
    public static byte FLASH_MASK_REGISTER = (byte) 0x1D;
    
    /** LED command register */
    public static byte LED_CMD_REGISTER = (byte) 0x1E;
    
    @JsonCreator
    public ESLType(@JsonProperty("id") ConfigId id, @JsonProperty("supportsPreloading") Boolean supportsPreloading, @JsonProperty("eslTypeId") int eslTypeId, @JsonProperty("driverType") EslDriverType driver, @JsonProperty("colorESLRepresentationColor") Map<Color, Integer> colorESLRepresentationColor, @JsonProperty("colorESLRepresentationInteger") Map<Integer, Integer> colorESLRepresentationInteger) {
        this(id, eslTypeId, supportsPreloading, driver);
        // These maps replace the ones built from the driver palette in the delegated constructor.
        // A null map from JSON therefore leaves the field null.
        this.colorESLRepresentationColor = colorESLRepresentationColor;
        this.colorESLRepresentationInteger = colorESLRepresentationInteger;
    }
    
    public ESLType(int eslTypeId, Boolean supportsPreloading, EslDriverType driver) {
       this(new ConfigId(0), eslTypeId, supportsPreloading, driver);
    }
    
    public ESLType(ConfigId id, int eslTypeId, Boolean supportsPreloading, EslDriverType driver) {
        // Ids from 10000 to 19999 are folded into the valid range by subtracting 10000, so 12345
        // becomes 2345. Anything else outside 0 to 9999, negatives included, is rejected.
        if (eslTypeId >= 10000 && eslTypeId <= 19999) {
            log.warn("L65014 : ESL type ids are in the range of 0 to 9999, your provided: " + eslTypeId + ", decreasing by 10000.");
            eslTypeId -= 10000;
        } else if (eslTypeId < 0 || eslTypeId > 9999) {
            log.error("L52209 : ESL type ids are in the range of 0 to 9999, your provided: " + eslTypeId);
            throw new IllegalArgumentException("Illeagal ESL Type id: " + eslTypeId);
        }
        
        
        this.id = id;
        this.eslTypeId = eslTypeId;
        // A null argument stays null, so supportsPreloading(barcode) asks the driver.
        this.supportsPreloading = supportsPreloading;
        this.driver = driver;
        colorESLRepresentationColor = new HashMap<Color, Integer>();
        colorESLRepresentationInteger = new HashMap<Integer, Integer>();
        // Each palette colour maps to its index in the palette. A colour that appears twice keeps
        // the later index, because put overwrites the earlier entry.
        if (driver != null) {
            for (int i = 0; i < driver.getColorPalette().size(); i++) {
                Color clr = driver.getColorPalette().get(i);
                colorESLRepresentationColor.put(clr, i);
                // The integer map is keyed by the ARGB value from getRGB, so lookups must use the
                // same packed form, alpha included.
                colorESLRepresentationInteger.put(clr.getRGB(), i);
            }
        }
    }
    
    @Override
    @JsonIgnore
    public ECEslTypeEntry getRemoteObject() {
        // The product is sent only as its config id, resolved through RemotableHelper.
        return new ECEslTypeEntry(id, eslTypeId, RemotableHelper.getConfigId(product), supportsPreloading);
    }
    
    
    /**
     * This method returns the number of pages that the ESL can show.
     * It takes all the items in consideration, but also converter such as 
     * segment to pages
     * 
     * @return The number of pages the ESL can show
     * @throws PricerRuntimeException If the ESL is not a page based ESL
     */
    @JsonIgnore
    public int getNoOfInfoPages() {
        switch (driver.getDisplayType()) {
            case DM :
                // For example, a driver with 8 pages and preloading gives 8 - 1 - 1 = 6 info
                // pages, and 7 without preloading.
                return driver.getNoOfPages() - 1 - (supportsPreloading(null) ? 1 : 0); //Reserving: one for the price page, and if supported, one for the pre-loaded page.
            case SEGMENT :
                // For example, a driver with 8 pages gives 8 - 4 = 4 info pages. This path does
                // not check for preloading.
                return driver.getNoOfPages() - 2 - 1 - 1; //Reserving the first page for the price-page, the last for the flash and the LED-state page.
            default : throw new PricerRuntimeException("Trying to get number of pages for non page based ESL."); 
        }
    }
    
    /**
     * This method returns what page to start on when setting up info pages. The
     * page is converter conforming so it can be used in a loop or stream 
     * @return The first information page
     * @throws PricerRuntimeException If the ESL is not a page based ESL
     */
    @JsonIgnore
    public int getFirstInfoPage() {
        switch (driver.getDisplayType()) {
            case DM :
                return 1; //The first page (0) is always the price-page
            case SEGMENT :
                return 1; //The second page (1) is always the first info-page
            default : throw new PricerRuntimeException("Trying to get number of pages for non page based ESL."); 
        }
    }
    
    /**
     * This method returns the pages that are locked by this ESL type and should
     * not be written to. No other printing/pushing operations can be sent to
     * the pages that are locked
     * 
     * @return An array with all the pages that the ESL has locked as bytes.
     */
    @JsonIgnore
    public byte[] getLockedPages() {
        switch (driver.getDisplayType()) {
            case DM :
                if (supportsPreloading(null)) {
                    // The secondary price page is cast to a byte, so only its low 8 bits are kept.
                    return new byte[] {0, (byte) driver.getSecondaryPricePage()};
                }
                return new byte[] {0};
            case SEGMENT : return getSegmentLockedPages();
            case POSTER : return new byte[] {0};
            default : throw new PricerRuntimeException("Trying to get number of pages for non page based ESL."); 
        }
    }
    
    @JsonIgnore
    public static byte[] getSegmentLockedPages() {
        // Page 0 and the last three register pages are reserved. 0x1D and 0x1E equal
        // FLASH_MASK_REGISTER and LED_CMD_REGISTER.
        return new byte[] {0, 0x1D, 0x1E, 0x1F};
    }
    
    /**
     * Does this display type support pre-loading.
     * 
     * When the value provided from the backend is set it is used; otherwise the driver 
     * decides, using the supplied barcode
     * 
     * @param barcode A barcode that will be used to resolve the pre-loading when the backend value is not set
     * @return Is pre-loading supported
     */
    @JsonIgnore
    public boolean supportsPreloading(ValidESLBarcode barcode) {
        // A non-null stored value always wins over the driver feature. The barcode is used only on
        // the driver path and may be null.
        return supportsPreloading == null ? driver.hasFeature(EslFeature.PRELOAD, barcode) : supportsPreloading.booleanValue();
    }
    
    @JsonIgnore
    public int getESLColorRef(int clr) {
        Integer ref = colorESLRepresentationInteger.get(clr);
        // An exact ARGB hit returns directly. Otherwise the colour is snapped to the nearest
        // palette colour, with its alpha dropped by new Color(clr, false). The result can still be
        // null if the map no longer matches the palette, and unboxing it then throws.
        return ref != null ? ref : colorESLRepresentationInteger.get(ImageUtil.findNearestColor(new Color(clr, false), driver.getColorPalette()).getRGB());
    }
    
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ESLType(id=");
        builder.append(this.getId());
        builder.append(", eslTypeId=");
        builder.append(this.getEslTypeId());
        builder.append(", supportsPreloading=");
        builder.append(this.getSupportsPreloading());
        builder.append(", driver=");
        builder.append(this.getDriver());
        builder.append(", colorESLRepresentationColor=");
        builder.append(this.getColorESLRepresentationColor());
        builder.append(", DEFAULT_UNKNOWN_COLOR_REF=");
        builder.append(this.DEFAULT_UNKNOWN_COLOR_REF);
        builder.append(", colorESLRepresentationInteger=");
        builder.append(this.getColorESLRepresentationInteger());
        builder.append(")");
        return builder.toString();
    }
    
    //Generated code
    @Override
    public ConfigId getId()
    {
      return this.id;
    }
    
    public void setId(ConfigId id)
    {
      this.id = id;
    }
    
    public int getEslTypeId()
    {
      return this.eslTypeId;
    }
    
    public void setProduct(ESLProduct product)
    {
      this.product = product;
    }
    
    public ESLProduct getProduct()
    {
      return this.product;
    }
    
    public Boolean getSupportsPreloading()
    {
      return this.supportsPreloading;
    }
    
    public void setSupportsPreloading(Boolean supportsPreloading)
    {
      this.supportsPreloading = supportsPreloading;
    }
    
    public EslDriverType getDriver()
    {
      return this.driver;
    }
    
    public void setDriver(EslDriverType driver)
    {
      this.driver = driver;
    }
    
    public Map<Color, Integer> getColorESLRepresentationColor()
    {
      return this.colorESLRepresentationColor;
    }
    
    public void setColorESLRepresentationColor(Map<Color, Integer> colorESLRepresentationColor)
    {
      this.colorESLRepresentationColor = colorESLRepresentationColor;
    }
    
    public Map<Integer, Integer> getColorESLRepresentationInteger()
    {
      return this.colorESLRepresentationInteger;
    }
    
    public void setColorESLRepresentationInteger(Map<Integer, Integer> colorESLRepresentationInteger)
    {
      this.colorESLRepresentationInteger = colorESLRepresentationInteger;
    }
}
