package NorriTor;

/**
 * A "+N Pts" (unit 0) or "+N Sec" text that floats above the vehicle for a short while after a
 * bonus. GameScreen drops it from its list once done is set.
 */
public final class ScorePopup {
    // Frames on screen, 1.5 seconds at the game's 20 frames per second.
    private static final int LIFETIME = 30;

    int value;
    byte unit;
    int x, y;
    boolean done;
    private int frames;

    public ScorePopup(int value, byte unit, int x, int y) {
        this.value = value;
        this.unit = unit;
        this.x = x;
        this.y = y;
    }

    public final void update() {
        if (++frames >= LIFETIME) {
            done = true;
        }
    }
}
