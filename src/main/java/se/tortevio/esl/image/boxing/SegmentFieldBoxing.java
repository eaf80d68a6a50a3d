package se.tortevio.esl.image.boxing;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.configuration.SegmentImageDriver;
import se.tortevio.configuration.SegmentPoint;
import se.tortevio.esl.esltype.util.EslDriverUtil;
import se.tortevio.esl.image.impl.EslImageImpl;
import se.tortevio.esl.image.util.FloodFiller;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.pricerlabel.driver.DeviceFile;
import se.tortevio.pricerlabel.driver.SegmentFieldName;
import se.tortevio.serverapi.enums.ViewType;

/**
 * Maps the segment fields of an ESL type to their bounding boxes in the ESL image, scaled to a target width.
 */
public class SegmentFieldBoxing {

    private static final Logger log = LogManager.getLogger(SegmentFieldBoxing.class);

    private final DeviceCapabilities esl;
    private final ViewType type;
    private Map<SegmentFieldName, SegmentFieldBox> mapping;

    private int targetWidth;
    private double scaleFactor;


    /**
     * Width 0 means keep the device image's own width.
     */
    public SegmentFieldBoxing(DeviceCapabilities esl, ViewType type) {
        this(esl, 0, type);
    }

	public SegmentFieldBoxing(DeviceCapabilities esl, int targetWidth, ViewType type) {
        this.esl = esl;
        this.targetWidth = targetWidth;
        this.type = type;
        try {
            init();
        } catch (IOException ex) {
            log.error("E80012 : IOException: " + ex.getMessage(), ex);
            throw new IllegalArgumentException("Must supply valid esl type!", ex);
        }
    }

    private void init() throws IOException {
        DeviceFile driver = esl.getDeviceFile();
        mapping = new HashMap<>();

        SegmentImageDriver imageDriver = EslDriverUtil.getSegmentImageDriver(esl);
        BufferedImage img = EslDriverUtil.getEslImage(esl);

        // Zero target width falls back to the image width, giving scale factor 1.
        if (targetWidth == 0) {
            targetWidth = img.getWidth();
        }
        // Factor above 1 shrinks; e.g. a 400-pixel image with target 200 gives 2.0, halving every
        // coordinate.
        scaleFactor = (double) img.getWidth() / targetWidth;

        FloodFiller ffiller = new FloodFiller(img);
		for (SegmentFieldName fieldname : driver.getAllDeviceFields().keySet()) {

			// Starts unset so the first segment point seeds the box; a field with no points leaves
			// it null and the rectangle below throws NullPointerException.
			MaxMin bounds = null;
			for (int[] timeo : driver.getDeviceField(fieldname).getTimeOrder()) {
				for (int ii : timeo) { // Loop over all segments

					// Each point is grown to the full same-colored area around it, so the box
					// covers whole segments, not just their sample points.
					for (SegmentPoint p : EslDriverUtil.getSegmentPoints(imageDriver, ii)) {

						if (bounds == null) bounds = new MaxMin(p);

						// Retrieve actual pixel color of the starting point pixel
                        Color targetColor = EslImageImpl.getTargetColor(img, p);

						// Everything with the same color is considered - the flood test reduces the area to what
						// belongs to the segment
						MaxMin segmentArea = ffiller.floodTest(targetColor, p.getX().intValue(), p.getY().intValue());
						bounds.newPoints(segmentArea);

					} // loop over points for single segment
				} // loop over single time order step
			} // loop over all time order steps

			// Max is the last pixel in, so width and height count it for the half-open contains test.
			Rectangle boundingBox = new Rectangle(bounds.min.x, bounds.min.y, bounds.max.x - bounds.min.x + 1, bounds.max.y - bounds.min.y + 1);

            Rectangle scaledRectangle = scaleRectangle(boundingBox);
            mapping.put(fieldname, new SegmentFieldBox(fieldname, scaledRectangle));
        }

        // LED area is mapped only for the PRICE view and only when the driver defines an LED.
        if (imageDriver.getLed() != null && type == ViewType.PRICE) {
            SegmentPoint p = imageDriver.getLed().getPoint();
            // Reads the pixel directly here, unlike the field loop which goes through
            // getTargetColor.
            Color targetColor = new Color(img.getRGB(p.getX().intValue(), p.getY().intValue()));

            MaxMin bounds = ffiller.floodTest(targetColor, p.getX().intValue(), p.getY().intValue());
            Rectangle boundingBox = new Rectangle(bounds.min.x, bounds.min.y, bounds.max.x - bounds.min.x + 1, bounds.max.y - bounds.min.y + 1);
            Rectangle scaledRectangle = scaleRectangle(boundingBox);
            mapping.put(SegmentFieldName.LED, new SegmentFieldBox(SegmentFieldName.LED, scaledRectangle));
        }
    }

    private Rectangle scaleRectangle(Rectangle r) {
        // Each value is divided and truncated toward zero on its own, so scaled edges can be off
        // by one pixel.
        return new Rectangle((int) (r.x / scaleFactor), (int) (r.y / scaleFactor), (int) (r.width / scaleFactor), (int) (r.height / scaleFactor));
    }

    /**
     * Overlapping boxes are all returned; an empty list means no field at that point.
     */
    public List<SegmentFieldBox> getSegmentFieldBoxes(int x, int y) {
        List<SegmentFieldBox> result = new ArrayList<>();
        for (SegmentFieldBox f : mapping.values()) {
            if (f.contains(x, y))
                result.add(f);
        }
        return result;
    }

    public SegmentFieldBox getSegmentFieldBox(SegmentFieldName name) {
        return mapping.get(name);
    }

    /**
     * Returns esl
     * 
     * @return the esl
     */
    public DeviceCapabilities getEsl() {
        return esl;
    }

}
