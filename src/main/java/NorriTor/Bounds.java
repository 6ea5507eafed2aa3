package NorriTor;

/**
 * An axis-aligned rectangle. Car and Opponent extend it, and every collision in the race is an
 * overlap test between two of these.
 */
public class Bounds {
    public int x, y, width, height;

    /**
     * True when the two rectangles share at least one pixel; rectangles that only touch at an
     * edge do not overlap.
     */
    public final boolean intersects(Bounds other) {
        return x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }
}
