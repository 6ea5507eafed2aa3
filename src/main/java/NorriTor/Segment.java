package NorriTor;

/**
 * One stretch of road: curve runs from -3 to 2 (0 is straight) and distance is the track tick at
 * which the stretch ends, rising through each stage's table.
 */
public final class Segment {
    byte curve;
    int distance;
}
