/*
 * Tests the game rules through the Phone harness and checks its resource files. Race tests usually
 * hold the game loop and step it by hand. They read, write and invoke members by name with get,
 * set and call, then assert on stage clears, collisions, vehicle actions and record tables. One
 * test runs a live race from key presses instead. The dialog tests only load resource files and
 * never create a Phone.
 */
package NorriTor;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static NorriTor.Phone.*;
import static org.junit.Assert.*;

/** The rules the jobs rest on: clear rules, collisions, actions, records and the dialog files. */
public class RulesTest {
    /**
     * Each test that needs a harness assigns it here, so the After method can quit it.
     */
    private Phone phone;

    @After
    public void stop() {
        // Null for the dialog-file tests, which never create a Phone.
        if (phone != null) {
            phone.quit();
        }
    }

    /** A story race with its images loaded and the game loop held, driven from the test. */
    private GameScreen heldRace() throws Exception {
        phone = new Phone();
        phone.toStoryRace();
        // Held after the story race is loaded, so frames advance only when the test calls update
        // itself.
        phone.hold();
        return phone.race();
    }

    private boolean clears(GameScreen race, int mode, Runnable setup) throws Exception {
        // The stage is set before resetGame so the reset uses that mode. setup runs after the
        // reset so the reset does not undo its tweak. Forcing next state 4 and one update brings
        // the race to the goal, where cleared is read.
        race.stage = (byte) mode;
        race.resetGame();
        setup.run();
        call(race, "setNextState", (byte) 4);
        race.update();
        assertEquals(4, race.state);
        return race.cleared;
    }

    @Test
    public void eachStageDecidesItsClearByItsOwnRuleAtTheGoal() throws Exception {
        GameScreen race = heldRace();
        // Worked thresholds: stage 0 clears at nitro 20 but not 19. Stage 1 needs elapsedMs below
        // 240000. Stage 2 needs the special opponent at state 3. Stage 4 needs desperado 10. Stage
        // 6 clears only while the special's progress stays below goalDistance. Stages 3 and 5
        // clear with no setup.
        assertFalse(clears(race, 0, () -> race.nitro = 19));
        assertTrue(clears(race, 0, () -> race.nitro = 20));
        assertTrue(clears(race, 1, () -> race.elapsedMs = 239999));
        assertFalse(clears(race, 1, () -> race.elapsedMs = 240000));
        assertFalse(clears(race, 2, () -> { }));
        assertTrue(clears(race, 2, () -> ((Opponent) get(race, "special")).state = 3));
        assertTrue(clears(race, 3, () -> { }));
        assertFalse(clears(race, 4, () -> race.desperado = 9));
        assertTrue(clears(race, 4, () -> race.desperado = 10));
        assertTrue(clears(race, 5, () -> { }));
        assertTrue(clears(race, 6, () -> ((Opponent) get(race, "special")).progress = race.goalDistance - 1));
        assertFalse(clears(race, 6, () -> ((Opponent) get(race, "special")).progress = race.goalDistance));
        assertFalse(clears(race, 7, () -> race.elapsedMs = 240000));
    }

    /**
     * Places a 10 by 10 object at the box's top, shifted right by dx. dx equal to the box width
     * sits just outside it, and width minus one overlaps by one pixel.
     */
    private static Opponent at(byte kind, GameScreen race, Bounds box, int dx) {
        Opponent o = new Opponent(kind, race, false);
        o.x = box.x + dx;
        o.y = box.y;
        o.width = 10;
        o.height = 10;
        o.posY = 100;
        return o;
    }

    @Test
    public void objectsCollideWithTheRiderOnlyWhenTheirBoundsOverlap() throws Exception {
        GameScreen race = heldRace();
        Car rider = race.rider;
        // The rider updates once before its sensorBox is used to place objects.
        rider.update();
        rider.speed = 2000;
        Opponent beside = at((byte) 0, race, rider.sensorBox, rider.sensorBox.width);
        beside.updateLogic();
        assertEquals(0, beside.state);
        assertEquals(2000, rider.speed);

        // One pixel of overlap is a hit: the object goes to state 1, speed halves from 2000 to
        // 1000, and the score reads 150.
        Opponent hit = at((byte) 0, race, rider.sensorBox, rider.sensorBox.width - 1);
        hit.updateLogic();
        assertEquals(1, hit.state);
        assertEquals(1000, rider.speed);
        assertEquals(150, race.score);

        int nitro = race.nitro;
        // Kind 2 is collected on contact instead: it finishes and nitro rises by one.
        Opponent meat = at((byte) 2, race, rider.sensorBox, 0);
        meat.updateLogic();
        assertTrue(meat.finished);
        assertEquals(nitro + 1, race.nitro);

        rider.brake(0, 10);
        Opponent under = at((byte) 0, race, rider.sensorBox, 0);
        under.updateLogic();
        assertEquals("a jumping rider passes over", 0, under.state);

        // With vehicle 1's action running, touching kind 24 adds 15000: 40000 becomes 55000.
        rider.initialize((byte) 1);
        rider.startAction();
        set(race, "timeLeft", 40000);
        at((byte) 24, race, rider.sensorBox, 0).updateLogic();
        assertEquals("an attacking rider earns the rival's bonus", 55000, get(race, "timeLeft"));
    }

    @Test
    public void cannonShotsHitObjectsAndTheRivalAndTimeBonusesPopUp() throws Exception {
        GameScreen race = heldRace();
        set(race, "timeLeft", 50000);
        race.rider.initialize((byte) 3);
        race.rider.startAction();
        assertEquals(1, race.pickupType);
        Opponent target = at((byte) 1, race, race.pickup, 0);
        target.updateLogic();
        assertEquals(1, target.state);
        assertNotNull("a shell shot passes through", race.pickup);
        assertEquals(55000, get(race, "timeLeft"));
        java.util.Vector popups = (java.util.Vector) get(race, "popups");
        ScorePopup popup = (ScorePopup) popups.lastElement();
        assertEquals(5, popup.value);
        assertEquals(1, popup.unit);

        // A first shot leaves a fresh rival at health 10 and retreating. A rival already at health
        // 10 reaches state 3, and the race stops running.
        Opponent rival = at((byte) 9, race, race.pickup, 0);
        rival.updateLogic();
        assertEquals(10, rival.health);
        assertEquals("the rival retreats", 2, rival.state);
        rival = at((byte) 9, race, race.pickup, 0);
        rival.health = 10;
        rival.updateLogic();
        assertEquals(3, rival.state);
        assertFalse(race.running);

        // Vehicle 4's shot has type 0; one hit clears pickup and sets pickupType to 99.
        race.rider.initialize((byte) 4);
        race.rider.startAction();
        assertEquals(0, race.pickupType);
        at((byte) 0, race, race.pickup, 0).updateLogic();
        assertNull("a gun shot is used up", race.pickup);
        assertEquals(99, race.pickupType);
        race.addTime(10000);
        assertEquals(60000, get(race, "timeLeft"));

        // After 31 updates every popup has expired.
        for (int i = 0; i < 31; i++) {
            call(race, "updatePopups");
        }
        assertTrue(popups.isEmpty());
    }

    @Test
    public void eachVehicleHasItsActionWhenTheMeterIsFull() throws Exception {
        GameScreen race = heldRace();
        // Expected rider state after each vehicle's action, indexed by vehicle type.
        byte[] states = {2, 1, 3, 4, 5, 6, 7, 1};
        for (byte type = 0; type < 8; type++) {
            race.rider.initialize(type);
            race.rider.speed = 1800;
            // Cleared so a shot left by the previous vehicle cannot pass the pickup check; only
            // types 3 to 5 must create one.
            race.pickup = null;
            race.rider.startAction();
            assertEquals("vehicle " + type, states[type], race.rider.state);
            assertEquals(0, race.rider.meter);
            assertEquals("vehicle " + type, type >= 3 && type <= 5, race.pickup != null);
        }
    }

    @Test
    public void steeringBrakingActionTimeOutAndRetryInARace() throws Exception {
        // Not held: the race runs on its own loop, driven by key events and waits.
        phone = new Phone();
        phone.toStoryRace();
        GameScreen race = phone.race();
        phone.pressUntil(ENTER, () -> race.state == 1);
        // Waits for some speed so that the drop while braking can be measured.
        await(() -> race.rider.speed > 600);
        int speed = race.rider.speed;
        canvas().keyPressed(DOWN);
        sleep(300);
        assertTrue(race.rider.brakeHeld);
        assertTrue(race.rider.speed < speed);
        canvas().keyReleased(DOWN);
        // A full meter lets key FIVE start vehicle 0's action, state 2 as in the table above.
        race.rider.meter = 1000;
        phone.press(FIVE);
        assertEquals(2, race.rider.state);

        set(race, "timeLeft", 0);
        await(() -> race.state == 6);
        assertEquals(13, get(canvas(), "currentMusic"));
        phone.press(ENTER);
        assertEquals(7, race.state);
        phone.press(ENTER);
        await(() -> race.state == 9);
        assertEquals(60000, get(race, "timeLeft"));
        phone.pressUntil(ENTER, () -> race.state == 1);
        set(race, "timeLeft", 0);
        await(() -> race.state == 6);
        // After a second time-out, the option below the first leads to state 4.
        phone.press(ENTER, DOWN, ENTER);
        phone.awaitState(4);
    }

    /**
     * Valid only after a test has assigned phone.
     */
    private RacerCanvas canvas() {
        return phone.canvas;
    }

    @Test
    public void recordsKeepTheBestFirstInEachTable() throws Exception {
        phone = new Phone();
        RacerCanvas canvas = phone.canvas;
        // Only the canvas is needed, so no race is opened.
        phone.hold();
        for (byte kind = 0; kind < 2; kind++) {
            // Into row 3 of the story and free tables go the scores 100, 200, 100 and 50. Only
            // three stay: 200 first, then the 100 with time 4000 above the one with 5000, and 50
            // is dropped.
            call(canvas, "insertRecord", kind, (byte) 3, 100, 5000L);
            call(canvas, "insertRecord", kind, (byte) 3, 200, 6000L);
            call(canvas, "insertRecord", kind, (byte) 3, 100, 4000L);
            call(canvas, "insertRecord", kind, (byte) 3, 50, 1L);
            RecordSlot[] row = ((RecordSlot[][]) get(canvas, kind == 0 ? "storyRecords" : "freeRecords"))[3];
            assertEquals(Arrays.asList(200, 100, 100), Arrays.asList(row[0].score, row[1].score, row[2].score));
            assertEquals(4000L, row[1].time);
        }
        set(canvas, "selectedCar", (byte) 2);
        // Pairs of stage and score. They rank by stage, then score: 5/50, 2/300, 2/100. The run
        // with stage -1 does not enter.
        int[][] runs = {{2, 100}, {5, 50}, {2, 300}, {-1, 999}};
        for (int[] run : runs) {
            set(canvas, "rankScore", run[1]);
            call(canvas, "insertRecord", (byte) 2, (byte) run[0], run[1], 1000L);
        }
        ChallengeRecord[] row = ((ChallengeRecord[][]) get(canvas, "challengeRecords"))[2];
        assertEquals(Arrays.asList(5, 2, 2), Arrays.asList((int) row[0].stage, (int) row[1].stage, (int) row[2].stage));
        assertEquals(Arrays.asList(50, 300, 100), Arrays.asList(row[0].score, row[1].score, row[2].score));
        set(canvas, "rankScore", 10);
        // A stage 6 run takes the top slot and the others shift down one, losing the last.
        call(canvas, "insertRecord", (byte) 2, (byte) 6, 10, 1000L);
        assertEquals("displaced runs keep their order", Arrays.asList(10, 50, 300), Arrays.asList(row[0].score, row[1].score, row[2].score));
    }

    /**
     * The texts a 'c' line may carry, except on a script's last line.
     */
    private static final List<String> COMMANDS = Arrays.asList("WINK_BEGIN", "WINK_END", "SPIN_BEGIN", "SPIN_END",
            "FADE_OUT", "FADE_IN", "WHITE_IN", "WHITE_OUT", "SCREEN_VIBRATE", "TEXT_CENTER", "SHOW_STAGE_NAME",
            "SHOW_GROUND_BG", "FLASH", "AUTO_STEP_ON", "AUTO_STEP_OFF", "TIME_DRIVE_START", "TIME_DRIVE_STOP",
            "STOP_BG_LOOP", "START_BG_LOOP", "CHAR_IN", "CHAR_OUT", "SHOW_CHAR", "HIDE_CHAR", "BLINK_FLASH");

    @Test
    public void sceneScriptsSetABackgroundBeforeTheirTextUseKnownCommandsAndEndOnAHiddenLine() {
        // Per line: 'b' and 'a' name an image under /playbg, and only 'b' counts as the
        // background. 'c' lines are commands. Any other type is a text line, which must come after
        // a 'b' line and have a type from 1 up to but not including 'Z'.
        for (int n = 0; n < 16; n++) {
            DialogLoader script = new DialogLoader("/dialogs/event_" + n + ".txt");
            boolean background = false;
            int text = 0;
            for (int i = 0; i < script.lineCount(); i++) {
                char type = script.typeAt(i);
                if (type == 'b' || type == 'a') {
                    assertNotNull(script.textAt(i), getClass().getResourceAsStream("/playbg/" + script.textAt(i)));
                    background |= type == 'b';
                } else if (type == 'c') {
                    assertTrue(script.textAt(i), i == script.lineCount() - 1 || COMMANDS.contains(script.textAt(i)));
                } else {
                    assertTrue("scene " + n, background && type >= 1 && type < 'Z');
                    text++;
                }
            }
            // Each script must end on a 'c' line and hold more than two text lines.
            assertEquals('c', script.typeAt(script.lineCount() - 1));
            assertTrue(text > 2);
        }
    }

    @Test
    public void briefTipPrestartAndManualFilesHaveTheirPages() throws Exception {
        for (int stage = 0; stage < 8; stage++) {
            DialogLoader brief = new DialogLoader("/dialogs/brief_" + stage + ".txt");
            // The delimiter is a literal backslash followed by n, not a newline.
            assertTrue(new TextWrapper(brief.textAt(0), "\\n").tokenCount() >= 1);
            assertTrue(new DialogLoader("/dialogs/tip_" + stage + ".txt").lineCount() >= 2);
            DialogLoader items = new DialogLoader("/dialogs/prestart_" + stage + ".txt");
            for (int i = 0; i < items.lineCount(); i++) {
                int kind = items.getItem(i);
                // Prestart entries are sprite indices or 99, and 99 also ends each list.
                assertTrue(kind + " in " + stage, kind == 99 || kind >= 0 && kind < Opponent.spriteRects.length);
            }
            assertEquals(99, items.getItem(items.lineCount() - 1));
        }
        byte[] buffer = new byte[2049];
        // A single read into a buffer one byte larger than 2048 must return fewer than 2048 bytes.
        int length = new java.io.DataInputStream(getClass().getResourceAsStream("/dialogs/manual.txt")).read(buffer);
        assertTrue(length < 2048);
        // The manual splits on "<p>" into 16 pages, each holding at least two newline-separated
        // lines.
        TextWrapper pages = new TextWrapper(new String(buffer, 0, length), "<p>");
        assertEquals(16, pages.tokenCount());
        for (int i = 0; i < 16; i++) {
            assertTrue(new TextWrapper(pages.tokenAt(i), "\n").tokenCount() >= 2);
        }
    }

    @Test
    public void textWrapperSplitsOnTheWholeDelimiterAndDropsEmptyPieces() {
        // Splitting on backslash-n gives "a", "b n", an empty piece, "c" and an empty piece. The
        // empties are dropped, leaving 3, and the lone n in "b n" is not split. tokenAt does not
        // move the cursor, so nextToken still starts at "a", and reset rewinds it.
        TextWrapper text = new TextWrapper("a\\nb n\\n\\nc\\n", "\\n");
        assertEquals(3, text.tokenCount());
        assertEquals("b n", text.tokenAt(1));
        assertEquals("a", text.nextToken());
        text.nextToken();
        text.nextToken();
        assertFalse(text.hasMoreTokens());
        text.reset();
        assertEquals("a", text.nextToken());
    }
}
