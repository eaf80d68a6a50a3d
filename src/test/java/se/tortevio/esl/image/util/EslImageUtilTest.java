/*
 * Checks that resizeImage shrinks to fit, keeping the aspect ratio and never enlarging, and that
 * getBufferedImage gives null for bytes that are not an image.
 */
package se.tortevio.esl.image.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;

class EslImageUtilTest {

	@Test
	void resizesDownKeepingAspectAndReadsOnlyImages() {
		BufferedImage wide = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		// Going from width 200 to 50 is a factor of 4, so the height goes from 100 to 25.
		BufferedImage small = EslImageUtil.resizeImage(wide, 50);
		assertEquals(50, small.getWidth());
		assertEquals(25, small.getHeight());
		// Never enlarged
		BufferedImage same = EslImageUtil.resizeImage(wide, 400, 300);
		assertEquals(200, same.getWidth());
		assertEquals(100, same.getHeight());

		assertNull(EslImageUtil.getBufferedImage(new FileContentWrapper(null, new byte[] { 1, 2, 3 })));
	}
}
