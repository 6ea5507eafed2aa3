package NorriTor;

/**
 * One row of a challenge ranking table: the summed score and time, and the stage reached, -1 for
 * an empty slot.
 */
public final class ChallengeRecord {
    int score;
    long time;
    byte stage = -1;
}
