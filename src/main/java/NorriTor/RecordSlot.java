package NorriTor;

/**
 * One row of a story or free ranking table: the score and the race time in milliseconds.
 */
public final class RecordSlot {
    int score;
    long time;
}
