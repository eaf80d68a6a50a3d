/*
 * Contract for rendering a label's field data into an image sized for a device's capabilities.
 */
package se.tortevio.esl.image.impl;

import java.awt.image.BufferedImage;

import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.eslconfig.configpojo.ESLFieldData;

public interface EslImage {
    BufferedImage getDMImage(DeviceCapabilities type, ESLFieldData fd);
}
