package se.tortevio.esl.image.boxing;

import java.awt.Point;

import se.tortevio.configuration.SegmentPoint;

/**
 * Running bounding box of points; max and min both start at the first point, so it is never empty.
 */
public class MaxMin {
	Point max;
	Point min;
	
	public MaxMin(SegmentPoint p) {
        this(p.getX().intValue(), p.getY().intValue());
	}

    public MaxMin(int x, int y) {
        max = new Point(x, y);
        min = new Point(x, y);
    }
	
	public void newPoint(SegmentPoint p) {
		newPoint(p.getX().intValue(), p.getY().intValue());
	}
	
	/**
	 * Merges another box by growing this one to include its two corners.
	 */
	public void newPoints(MaxMin mm){
		newPoint(mm.max.x, mm.max.y);
		newPoint(mm.min.x, mm.min.y);
		
	}

	/**
	 * Returns max
	 * 
	 * @return the max
	 */
	public Point getMaxPoint() {
		return max;
	}

	/**
	 * Returns min
	 * 
	 * @return the min
	 */
	public Point getMinPoint() {
		return min;
	}
	
	/**
	 * Find if point x,y is outside current max and min (if so, include in stored points)
	 * @param x
	 * @param y
	 */
	public void newPoint(int x, int y){
		// The two axes are checked independently, so max and min can come from different points.
		if (y>max.getY()) {
			max.y =y;
		}
		if (y< min.getY()) {
			min.y=y;
		}
		if (x > max.getX()) {
			max.x = x;
		}
		if (x < min.getX()) {
			min.x=x;
		}
		
	}
	
}
