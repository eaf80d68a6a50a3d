package se.tortevio.basesupport.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Scaling of drawing geometry. Every method returns a new object and leaves its argument
 * unchanged; results are rounded as Math.round does.
 */
public final class ScaleUtil {

	/**
	 * Converts tenths of a millimetre (254 per inch) to points (72 per inch).
	 */
	public static final BigDecimal scale = BigDecimal.valueOf(72d / 254d);

	/**
	 * Added before flooring to round half up.
	 */
	private static final BigDecimal HALF = new BigDecimal("0.5");

	private ScaleUtil() {
	}

	public static Rectangle scaleRectangle(Rectangle r, double s) {
		return new Rectangle(scale2Int(r.x, s), scale2Int(r.y, s), scale2Int(r.width, s), scale2Int(r.height, s));
	}

	public static int scale2Int(int v, double s) {
		// Math.round gives a long, and casting it to int wraps results beyond the int range.
		return (int) Math.round(v * s);
	}

	public static Point scale(Point p, double s) {
		return new Point(scale2Int(p.x, s), scale2Int(p.y, s));
	}

	/**
	 * @return v * s, rounded half up towards positive infinity (as Math.round)
	 */
	public static int scale(int v, BigDecimal s) {
		// Example: v = 100 with scale gives 28.346 + 0.5 = 28.846, which floors to 28. v = -3, s =
		// 0.5 gives -1.5 + 0.5, which floors to -1, the same as Math.round.
		return BigDecimal.valueOf(v).multiply(s).add(HALF).setScale(0, RoundingMode.FLOOR).intValue();
	}

	public static Dimension getScaled(Dimension d, double s) {
		return new Dimension(scale2Int(d.width, s), scale2Int(d.height, s));
	}

	/**
	 * @return the rectangle scaled by s, not rounded
	 */
	public static Rectangle2D.Float getScaled(Rectangle r, double s) {
		return new Rectangle2D.Float((float) (r.x * s), (float) (r.y * s), (float) (r.width * s),
				(float) (r.height * s));
	}

	public static Rectangle2D.Float getNoScaled(Rectangle r) {
		return new Rectangle2D.Float(r.x, r.y, r.width, r.height);
	}
}
