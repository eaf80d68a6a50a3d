package se.tortevio.esl.esltype.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import se.tortevio.configuration.SegmentImageDriver;
import se.tortevio.configuration.SegmentPoint;
import se.tortevio.esl.type.DeviceCapabilities;

/**
 * Reads the segment image data of a device.
 */
public final class EslDriverUtil {

    /**
     * Only static helpers, so no instances.
     */
    private EslDriverUtil() {
    }

    /**
     * @throws IOException when the device has no segment image driver
     */
    public static SegmentImageDriver getSegmentImageDriver(DeviceCapabilities caps) throws IOException {
        SegmentImageDriver driver = caps.getSegmentImageDriver();
        // A missing driver is reported as IOException, the same way getEslImage reports missing or
        // unreadable images.
        if (driver == null) {
            throw new IOException("No segment image driver for ESL type " + caps.getEslTypeId());
        }
        return driver;
    }

    /**
     * Decodes the segment background image. A translucent image is flattened onto white, so the
     * result is always opaque.
     *
     * @throws IOException when the device has no image or it cannot be decoded
     */
    public static BufferedImage getEslImage(DeviceCapabilities caps) throws IOException {
        byte[] data = caps.getSegmentImage();
        if (data == null) {
            throw new IOException("No segment image for ESL type " + caps.getEslTypeId());
        }
        // ImageIO.read returns null rather than throwing when no registered reader recognizes the
        // bytes.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            throw new IOException("Unreadable segment image for ESL type " + caps.getEslTypeId());
        }
        // An image without alpha is returned as decoded, not copied, so its image type is not
        // necessarily TYPE_INT_RGB.
        if (!img.getColorModel().hasAlpha()) {
            return img;
        }
        BufferedImage opaque = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = opaque.createGraphics();
        // clearRect fills with the background colour. The white fill must come before drawImage so
        // translucent pixels blend onto white.
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return opaque;
    }

    /**
     * @return the sample points of segment number {@code segmentIndex}
     */
    public static Iterable<SegmentPoint> getSegmentPoints(SegmentImageDriver drv, int segmentIndex) {
        // Throws when segments is null or the index is out of range. The list returned is the
        // driver's own.
        return drv.getSegments().get(segmentIndex);
    }
}
