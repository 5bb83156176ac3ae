/*
 * Holds an integer x and y pair compared by value; equals checks both coordinates, and hashCode
 * mixes them so that equal points hash alike.
 */
package unnamed;

/**
 * Class representing x and y on a 2D plane
 */
public final class Point {
    private int xPos, yPos;

    public Point(int x, int y) {
        this.xPos = x;
        this.yPos = y;
    }

    public Point() {}

    /**
     * For example, (1,2) gives (89*7+1)*89+2 = 55538.
     */
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + xPos;
        hash = 89 * hash + yPos;
        return hash;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Point) {
            Point point = (Point) obj;
            if (point.xPos == this.xPos && point.yPos == this.yPos) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return "X:" + xPos + " Y:" + yPos;
    }
}
