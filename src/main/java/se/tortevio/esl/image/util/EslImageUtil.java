/*
 * Static helpers for label images. They scale an image down within size limits through ImageUtil,
 * decode image bytes from a file wrapper with ImageIO, and pick one register's field presentation
 * data for a view, keyed by driver segment field name. The methods share no state and can be
 * called in any order.
 */
package se.tortevio.esl.image.util;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.commons.image.ImageUtil;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.pricerlabel.driver.SegmentFieldName;

public class EslImageUtil {
	private static final Logger log = LogManager.getLogger(EslImageUtil.class);



	/**
	 * Square bound: width and height are both capped at maxSize, with bilinear interpolation.
	 */
	public static BufferedImage resizeImage(BufferedImage img, int maxSize) {
		return ImageUtil.scaleDown(img, maxSize, maxSize, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
	}

	public static BufferedImage resizeImage(BufferedImage img, int  maxWidth, int  maxHeight) {
		return ImageUtil.scaleDown(img, maxWidth, maxHeight, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
	}

	/**
	 * Picks a register from the view and returns that register's field data, rekeyed by each
	 * field's driver name. An empty page list together with a null config register yields an
	 * immutable empty map.
	 */
	public static Map<SegmentFieldName, ESLFieldData.EslFieldPresentationInfo> getSegmentData(ESLFieldData eslFieldData,
																									 ESLView view,
																									 int scrollPage) {
        int reg;
        // Without scroll pages the view's config register is used; otherwise the page is clamped to the last one
	    if (view.getActualPages().isEmpty()) {
	        if (view.getConfigRegister() == null) {
	            return Collections.emptyMap();
            }
	        reg = view.getConfigRegister();
        } else {
            // Example: with 3 actual pages, a request for page 5 becomes min(5, 2) = 2, the last
            // page.
            scrollPage = Math.min(scrollPage, view.getActualPages().size() - 1);
            reg = view.getActualPages().get(scrollPage);
        }
		Map<SegmentFieldName, ESLFieldData.EslFieldPresentationInfo> result = new HashMap<>();
		Map<ESLField, ESLFieldData.EslFieldPresentationInfo> fieldData = eslFieldData.getFieldData(reg);
		// If two fields share a driver field name, the one met later in iteration overwrites the
		// earlier entry.
		for (ESLField field : fieldData.keySet()) {
			result.put(field.getDriverFieldName(), fieldData.get(field));
		}
		return result;
	}

	/**
	 * Returns null when reading throws an IOException, which is logged as a warning. It also
	 * returns null when ImageIO finds no reader for the bytes, so callers must check for null.
	 */
	public static BufferedImage getBufferedImage(FileContentWrapper file) {
		BufferedImage result = null;
		try (InputStream in = new ByteArrayInputStream(file.getData())) {
			result = ImageIO.read(in);
		} catch (IOException e) {
            log.warn("W52100 : Failed to read image bytes to Image: " + e.getMessage(), e);
		}
		return result;
	}
}
