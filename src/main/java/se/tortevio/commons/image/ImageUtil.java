package se.tortevio.commons.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Pixel operations on images: inversion, trimming, scaling, rotation and palette reduction.
 * Every method that returns an image returns a TYPE_INT_ARGB image unless stated otherwise.
 */
public final class ImageUtil {

    /** Pixels with a lower alpha become fully transparent in palette reduction; the rest opaque. */
    private static final int ALPHA_THRESHOLD = 128;

    private ImageUtil() {
    }

    /**
     * Inverts the colour channels in place (each becomes 255 - v). Alpha is always kept, so an
     * opaque image stays opaque and transparent areas stay transparent.
     *
     * @param transparent whether the image may hold transparency; alpha is kept in both cases
     */
    public static void invertImage(BufferedImage img, boolean transparent) {
        int w = img.getWidth();
        int h = img.getHeight();
        // Reads and writes one row at a time, so only w ints are buffered.
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++) {
                int p = row[x];
                // Example: 0x80102030 becomes 0x80EFDFCF, with the alpha byte untouched.
                row[x] = (p & 0xFF000000) | (~p & 0x00FFFFFF);
            }
            img.setRGB(0, y, w, 1, row, 0, w);
        }
    }

    /**
     * @return true when the rotation swaps width and height (90 or 270 degrees, modulo 360)
     */
    public static boolean isRotateFlipWidthAndHeight(int rotateDegrees) {
        // Normalizing first makes negative angles work: -90 becomes 270, which is true.
        int deg = normalizeDegrees(rotateDegrees);
        return deg == 90 || deg == 270;
    }

    /**
     * Crops the image to the bounding box of the pixels that differ from the background colour
     * (exact ARGB match). Fully transparent pixels also count as background. Returns the input
     * when it holds no other pixel.
     */
    public static BufferedImage trim(BufferedImage img, Color background) {
        int bg = background.getRGB();
        int w = img.getWidth();
        int h = img.getHeight();
        // The minimums start past the image and the maximums at -1, so an image with no hit leaves
        // maxX below 0.
        int minX = w;
        int minY = h;
        int maxX = -1;
        int maxY = -1;
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++) {
                int p = row[x];
                // The unsigned shift keeps alpha in 0..255. A fully transparent pixel is
                // background whatever its colour.
                if (p != bg && (p >>> 24) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return img;
        }
        // getSubimage shares the source raster, so the copy keeps the result independent. Example:
        // hits at x 3..7 give width 5.
        return copy(img.getSubimage(minX, minY, maxX - minX + 1, maxY - minY + 1));
    }

    /**
     * Scales the image uniformly to fit inside {@code width} x {@code height} (no scaling when
     * that is its own size), then rotates it {@code rotateDegrees} clockwise about its centre.
     * The result is the bounding box of the rotated image: width and height are swapped for 90
     * and 270 degrees, and corners not covered at other angles are transparent. Always returns a
     * new image; alpha is kept.
     *
     * @param nearestNeighbour scale with nearest neighbour interpolation
     * @param antiAlias        use the higher quality interpolation (bicubic) and anti-aliased edges
     * @param fill             does not change the pixels or the size
     * @param invert           does not change the pixels or the size; the caller inverts itself
     */
    public static BufferedImage scaleAndRotate(BufferedImage src, int rotateDegrees, int width, int height,
            boolean nearestNeighbour, boolean antiAlias, boolean fill, boolean invert) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int tw = sw;
        int th = sh;
        if (width != sw || height != sh) {
            // The smaller ratio keeps the aspect. Example: 200x100 into 100x100 gives s = 0.5 and
            // 100x50.
            double s = Math.min((double) width / sw, (double) height / sh);
            // Clamping to at least 1 prevents a zero-sized image, which BufferedImage rejects. A
            // width of 0 gives s = 0 and tw = 1.
            tw = clamp((int) Math.round(sw * s), 1, Math.max(1, width));
            th = clamp((int) Math.round(sh * s), 1, Math.max(1, height));
        }
        Object hint = nearestNeighbour ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                : (antiAlias ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Copying even when nothing is scaled means the result never shares pixels with src.
        // rotateQuarters returns its input unchanged at 0 degrees and relies on this.
        BufferedImage scaled = (tw == sw && th == sh) ? copy(src) : resize(src, tw, th, hint);

        int deg = normalizeDegrees(rotateDegrees);
        // Quarter turns move pixels exactly. Other angles are redrawn through Graphics2D with
        // interpolation.
        if (deg % 90 == 0) {
            return rotateQuarters(scaled, deg);
        }
        return rotateFree(scaled, deg, hint, antiAlias);
    }

    /**
     * Floyd-Steinberg error diffusion to the palette, keeping the size. Every pixel with alpha of
     * at least 128 becomes exactly a palette colour; the others become fully transparent.
     */
    public static BufferedImage ditherImage(BufferedImage img, List<Color> palette) {
        int w = img.getWidth();
        int h = img.getHeight();
        // getRGB converts any image type to default ARGB.
        int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
        int[][] pal = toComponents(palette);
        // Floats let accumulated error go below 0 or above 255. It is clamped only when the pixel
        // is read.
        float[] r = new float[w * h];
        float[] g = new float[w * h];
        float[] b = new float[w * h];
        for (int i = 0; i < argb.length; i++) {
            r[i] = (argb[i] >> 16) & 0xFF;
            g[i] = (argb[i] >> 8) & 0xFF;
            b[i] = argb[i] & 0xFF;
        }
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // A transparent pixel spreads no error of its own. Error diffused into it from
                // neighbours is discarded.
                if ((argb[i] >>> 24) < ALPHA_THRESHOLD) {
                    out[i] = 0;
                    continue;
                }
                float cr = clamp(r[i]);
                float cg = clamp(g[i]);
                float cb = clamp(b[i]);
                int k = nearestIndex(cr, cg, cb, pal);
                out[i] = pal[k][3];
                float er = cr - pal[k][0];
                float eg = cg - pal[k][1];
                float eb = cb - pal[k][2];
                // Weights 7, 3, 5 and 1 sixteenths sum to 1. All targets lie ahead in scan order,
                // so each receives error before it is read.
                diffuse(r, g, b, w, h, x + 1, y, er, eg, eb, 7f / 16);
                diffuse(r, g, b, w, h, x - 1, y + 1, er, eg, eb, 3f / 16);
                diffuse(r, g, b, w, h, x, y + 1, er, eg, eb, 5f / 16);
                diffuse(r, g, b, w, h, x + 1, y + 1, er, eg, eb, 1f / 16);
            }
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, w, h, out, 0, w);
        return result;
    }

    /**
     * Maps every pixel to its nearest palette colour, without diffusion, keeping the size. Pixels
     * with alpha below 128 become fully transparent, the others exactly a palette colour.
     */
    public static BufferedImage convertToIndexedColor(BufferedImage img, List<Color> palette) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
        int[][] pal = toComponents(palette);
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            if ((p >>> 24) < ALPHA_THRESHOLD) {
                argb[i] = 0;
            } else {
                // Each pixel is mapped on its own, with no diffusion between pixels.
                argb[i] = pal[nearestIndex((p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF, pal)][3];
            }
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, w, h, argb, 0, w);
        return result;
    }

    /**
     * Nearest neighbour enlargement to round(w * scale) x round(h * scale), at least 1 x 1, so
     * every source pixel becomes a solid block.
     */
    public static BufferedImage scaleUp(BufferedImage img, double scale) {
        int w = img.getWidth();
        int h = img.getHeight();
        int nw = Math.max(1, (int) Math.round(w * scale));
        int nh = Math.max(1, (int) Math.round(h * scale));
        int[] src = img.getRGB(0, 0, w, h, null, 0, w);
        int[] out = new int[nw * nh];
        for (int y = 0; y < nh; y++) {
            // The long product avoids int overflow on large images. Example: w = 3 with scale 2
            // gives nw = 6, and x 0..5 map to sx 0,0,1,1,2,2.
            int sy = (int) ((long) y * h / nh);
            for (int x = 0; x < nw; x++) {
                int sx = (int) ((long) x * w / nw);
                out[y * nw + x] = src[sy * w + sx];
            }
        }
        BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, nw, nh, out, 0, nw);
        return result;
    }

    /**
     * Scales down to fit inside maxWidth x maxHeight, keeping the aspect ratio. An image that
     * already fits is returned as is.
     *
     * @param interpolationHint a RenderingHints.VALUE_INTERPOLATION_* value
     * @param higherQuality     halve the size in several steps down to the target, which keeps
     *                          more detail with bilinear interpolation than a single step
     */
    public static BufferedImage scaleDown(BufferedImage img, int maxWidth, int maxHeight, Object interpolationHint,
            boolean higherQuality) {
        int w = img.getWidth();
        int h = img.getHeight();
        if (w <= maxWidth && h <= maxHeight) {
            // Returns the same instance, not a copy.
            return img;
        }
        double s = Math.min((double) maxWidth / w, (double) maxHeight / h);
        int tw = clamp((int) Math.round(w * s), 1, Math.max(1, maxWidth));
        int th = clamp((int) Math.round(h * s), 1, Math.max(1, maxHeight));

        BufferedImage result = img;
        // Halving starts from the full size. Example: 1000 to 120 steps through 500, 250, 125 and
        // 120, four resizes. Without higherQuality the loop resizes once, straight to the target.
        int cw = higherQuality ? w : tw;
        int ch = higherQuality ? h : th;
        do {
            if (cw > tw) {
                cw = Math.max(cw / 2, tw);
            }
            if (ch > th) {
                ch = Math.max(ch / 2, th);
            }
            result = resize(result, cw, ch, interpolationHint);
        } while (cw != tw || ch != th);
        return result;
    }

    /**
     * @return the palette entry nearest to the colour by Euclidean RGB distance; ties go to the
     *         first entry
     */
    public static Color findNearestColor(Color c, List<Color> palette) {
        return palette.get(nearestIndex(c.getRed(), c.getGreen(), c.getBlue(), toComponents(palette)));
    }

    private static int normalizeDegrees(int degrees) {
        // Java's % keeps the sign: -90 % 360 is -90, then +360 and %360 give 270.
        return ((degrees % 360) + 360) % 360;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(255f, v));
    }

    /** Red, green, blue and full ARGB of each palette colour. */
    private static int[][] toComponents(List<Color> palette) {
        int[][] pal = new int[palette.size()][];
        for (int i = 0; i < pal.length; i++) {
            Color c = palette.get(i);
            // Index 3 is the full ARGB value, so output pixels take the palette colour's alpha
            // too.
            pal[i] = new int[] {c.getRed(), c.getGreen(), c.getBlue(), c.getRGB()};
        }
        return pal;
    }

    private static int nearestIndex(float r, float g, float b, int[][] pal) {
        int best = 0;
        // Strict < keeps the first entry on ties. An empty palette makes the caller's pal[0] or
        // palette.get(0) throw, so the palette must not be empty.
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < pal.length; i++) {
            float dr = r - pal[i][0];
            float dg = g - pal[i][1];
            float db = b - pal[i][2];
            float d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    private static void diffuse(float[] r, float[] g, float[] b, int w, int h, int x, int y,
            float er, float eg, float eb, float weight) {
        // No y < 0 check is needed because targets are never above the current row. At the edges,
        // shares falling outside the image are dropped.
        if (x < 0 || x >= w || y >= h) {
            return;
        }
        int i = y * w + x;
        r[i] += er * weight;
        g[i] += eg * weight;
        b[i] += eb * weight;
    }

    /** Exact ARGB copy. */
    private static BufferedImage copy(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, w, h, img.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return result;
    }

    private static BufferedImage resize(BufferedImage img, int w, int h, Object interpolationHint) {
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolationHint);
        // Src replaces destination pixels, alpha included, instead of blending them.
        g.setComposite(AlphaComposite.Src);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return result;
    }

    /** Exact pixel rotation by 0, 90, 180 or 270 degrees clockwise; img must be a private copy. */
    private static BufferedImage rotateQuarters(BufferedImage img, int deg) {
        if (deg == 0) {
            return img;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] src = img.getRGB(0, 0, w, h, null, 0, w);
        boolean swap = deg != 180;
        int ow = swap ? h : w;
        int oh = swap ? w : h;
        int[] out = new int[ow * oh];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx;
                int dy;
                // Clockwise mapping. Example: with w = 3, h = 2, source (0,0) goes to (1,0), the
                // top right of the 2x3 result.
                if (deg == 90) {
                    dx = h - 1 - y;
                    dy = x;
                } else if (deg == 180) {
                    dx = w - 1 - x;
                    dy = h - 1 - y;
                } else {
                    dx = y;
                    dy = w - 1 - x;
                }
                out[dy * ow + dx] = src[y * w + x];
            }
        }
        BufferedImage result = new BufferedImage(ow, oh, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, ow, oh, out, 0, ow);
        return result;
    }

    private static BufferedImage rotateFree(BufferedImage img, int deg, Object interpolationHint, boolean antiAlias) {
        double theta = Math.toRadians(deg);
        double cos = Math.abs(Math.cos(theta));
        double sin = Math.abs(Math.sin(theta));
        int w = img.getWidth();
        int h = img.getHeight();
        // The bounding box is w·cos + h·sin. The 1e-6 keeps rounding error from raising an exact
        // integer by one. Example: 10x10 at 45 degrees gives 14.14, rounded up to 15.
        int ow = Math.max(1, (int) Math.ceil(w * cos + h * sin - 1e-6));
        int oh = Math.max(1, (int) Math.ceil(w * sin + h * cos - 1e-6));
        BufferedImage result = new BufferedImage(ow, oh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolationHint);
        if (antiAlias) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // Centre, rotate, then shift back, so the image is drawn centred in the box. Positive
        // theta turns clockwise in Java2D's y-down space, and corners left uncovered stay
        // transparent.
        g.translate(ow / 2.0, oh / 2.0);
        g.rotate(theta);
        g.translate(-w / 2.0, -h / 2.0);
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return result;
    }
}
