/*
 * Renders a label's field data into an image sized from the device driver's resolution, turned for
 * quarter-turn orientations. The image is cleared to white, then painted by a DmDrawing built from
 * the same field data and file service, and inverted last when the field data asks for it;
 * getTargetColor reads back one pixel.
 */
package se.tortevio.esl.image.impl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.file.EslFileService;
import se.tortevio.commons.image.ImageUtil;
import se.tortevio.configuration.SegmentPoint;
import se.tortevio.esl.image.shapes.DmDrawing;
import se.tortevio.esl.image.shapes.Drawing;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.serverapi.enums.ESLOrientation;

public class EslImageImpl implements EslImage {
	private static final Logger log = LogManager.getLogger(EslImageImpl.class);
	private final EslFileService fileService;

    public EslImageImpl(EslFileService fileService) {
        this.fileService = fileService;
    }

    @Override
	public BufferedImage getDMImage(DeviceCapabilities type, ESLFieldData fd) {
		int width;
		int height;

		ESLOrientation orientation = fd.getEslOrientation();
		// A 90 or 270 degree orientation swaps the axes, so 296 by 128 gives an image 128 wide and
		// 296 high; a null orientation keeps the resolution as it is.
		if (orientation != null && (orientation.equals(ESLOrientation.DEGREES_90) || orientation.equals(ESLOrientation.DEGREES_270))) {
			width = type.getDefaultDriver().getDmLabelScreenResolution().height;
			height = type.getDefaultDriver().getDmLabelScreenResolution().width;
		}
		else {
			width = type.getDefaultDriver().getDmLabelScreenResolution().width;
			height = type.getDefaultDriver().getDmLabelScreenResolution().height;

		}
		BufferedImage oimg = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = oimg.createGraphics();
		graphics.setBackground(Color.WHITE);
		graphics.setColor(Color.BLACK);
		// clearRect fills with the background colour, so the image starts white rather than
		// transparent.
		graphics.clearRect(0, 0, width, height);
		graphics.dispose();

        Drawing d = new DmDrawing(type.getDefaultDriver().getDmLabelScreenResolution(), fd, fileService, type.getDefaultDriver());

		Graphics2D paintGraphics = oimg.createGraphics();
		d.paint(paintGraphics,0,0);
		paintGraphics.dispose();
		
		if (fd.isInverted()){
			ImageUtil.invertImage(oimg, false);
		}
		return oimg;
	}

	/**
	 * Coordinates are truncated to ints and alpha is dropped, because Color(int) builds an opaque
	 * colour; a point outside the image throws.
	 */
	public static Color getTargetColor(BufferedImage img, SegmentPoint s){ 
		return new Color(img.getRGB(s.getX().intValue(), s.getY().intValue()));
	}

}
