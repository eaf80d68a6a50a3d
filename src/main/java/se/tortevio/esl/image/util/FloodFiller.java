/*
 * Flood-fills or measures a connected region of a BufferedImage, spreading breadth-first from a
 * seed pixel to its four direct neighbours. The convenience methods wrap a PixelTester that
 * compares each pixel's packed ARGB value with a colour, for equality or inequality. floodFill
 * repaints matching pixels in place, while floodTest only feeds them to a MaxMin. Each run
 * allocates its own visited array and queue.
 */
package se.tortevio.esl.image.util;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import se.tortevio.esl.image.boxing.MaxMin;

public class FloodFiller {

	private final BufferedImage image;
	/**
	 * The cached size is used for bounds checks and to index the visited array as y * width + x.
	 */
	private final int imageWidth;
	private final int imageHeight;

	public FloodFiller(BufferedImage image) {
		this.image = image;
		this.imageWidth = image.getWidth();
		this.imageHeight = image.getHeight();
	}

	public void floodFill(Color targetColor, Color replacementColor, int x, int y) {
		floodFill(targetColor, replacementColor, x, y, new PixelTester() {
			@Override
			public boolean isTargetPixel(int color, int x, int y) {
				// Both sides are packed ARGB, so alpha must match too; a translucent target colour
				// never matches an opaque pixel.
				return color == FloodFiller.this.image.getRGB(x, y);
            }
		});
	}

	/**
	 * Fills the region of pixels that differ from ignoreColor and stops at pixels equal to it. For
	 * example, seeding inside a black outline with black as ignoreColor repaints everything up to
	 * that outline.
	 */
	public void invertedFloodFill(Color ignoreColor, Color replacementColor, int x, int y) {
		floodFill(ignoreColor, replacementColor, x, y, new PixelTester() {
			@Override
			public boolean isTargetPixel(int color, int x, int y) {
				return color != FloodFiller.this.image.getRGB(x, y);
			}
		});
	}

	public MaxMin floodTest(Color targetColor, int x, int y) {
		return floodTest(targetColor, x, y, new PixelTester() {
			@Override
			public boolean isTargetPixel(int color, int x, int y) {
				return color == FloodFiller.this.image.getRGB(x, y);
			}
		});
	}

	/**
	 * Leaves the image unchanged. If the seed pixel fails the tester, nothing is queued and only
	 * the seed reaches maxmin.
	 */
	public MaxMin floodTest(Color targetColor, int x, int y, PixelTester tester) {
		MaxMin maxmin = new MaxMin(x, y);
		// One flag per pixel. In a 200x100 image, pixel (5, 2) maps to 2 * 200 + 5 = 205.
		boolean[] dispatchedPoints = new boolean[imageHeight * imageWidth];
		Deque<Point> pointsToVisit = new ArrayDeque<>();
		int targetPixelColor = targetColor.getRGB();
		nextPoint(x, y, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
		while (!pointsToVisit.isEmpty()) {
			// Polling the head while nextPoint adds at the tail keeps the visit order first-in
			// first-out.
			Point p = pointsToVisit.pollFirst();
			maxmin.newPoint(p.x, p.y);
			dispatchedPoints[p.y * imageWidth + p.x] = true;
			nextPoint(p.x + 1, p.y, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
			nextPoint(p.x - 1, p.y, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
			nextPoint(p.x, p.y + 1, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
			nextPoint(p.x, p.y - 1, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
		}
		return maxmin;

	}

	/**
	 * The tester, not the colour, decides which pixels spread. Replacement pixels that still pass
	 * the tester are not revisited, because their flags are already set.
	 */
	public void floodFill(Color targetColor, Color replacementColor, int x, int y, PixelTester tester) {

		boolean[] dispatchedPoints = new boolean[imageHeight*imageWidth];

		Deque<Point> pointsToVisit = new ArrayDeque<Point>();

		int targetPixelColor = targetColor.getRGB();
		int replacementPixelColor = replacementColor.getRGB();

		nextPoint(x, y, targetPixelColor, pointsToVisit, dispatchedPoints, tester);

	     while(!pointsToVisit.isEmpty())
		  {
		  Point p = pointsToVisit.pollFirst();

		  // Pixels are painted when dequeued, so a pixel still waiting in the queue keeps its
		  // original colour until then.
		  image.setRGB(p.x,p.y,replacementPixelColor);
		  dispatchedPoints[p.y*imageWidth +p.x] = true;

		  nextPoint(p.x+1, p.y, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
		  nextPoint(p.x-1, p.y, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
		  nextPoint(p.x, p.y+1, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
		  nextPoint(p.x, p.y-1, targetPixelColor, pointsToVisit, dispatchedPoints, tester);
		  }
		}

	// Queues the point if it lies inside the image, matches the tester and has not been queued yet
	private void nextPoint(int x, int y, int targetPixelColor, Deque<Point> pointsToVisit, boolean[] dispatchedPoints, PixelTester tester) {
		Point p = new Point(x,y);
		// Bounds are checked before the tester runs, because BufferedImage.getRGB throws for
		// coordinates outside the image.
		if((p.x >= 0 && p.x < imageWidth) && (p.y >= 0 && p.y < imageHeight))
		   if((tester.isTargetPixel(targetPixelColor, p.x, p.y)) && !dispatchedPoints[p.y * imageWidth + p.x])
		   {
		   pointsToVisit.add(p);
		   // Marking at enqueue time keeps a pixel reached from several neighbours from being
		   // queued more than once.
		   dispatchedPoints[p.y * imageWidth + p.x] = true;
		   }
	}

	/**
	 * Decides whether the pixel at (x, y) belongs to the region; color is the packed ARGB value
	 * passed in by the calling method.
	 */
	public static interface PixelTester {
		public boolean isTargetPixel(int color, int x, int y);
	}
}
