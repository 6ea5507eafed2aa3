package NorriTor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.assertTrue;

/**
 * Starts NorriTor_2 in MicroEmulator's headless mode inside the test JVM, with memory record
 * stores, and presses keys on its RacerCanvas as the phone would.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, ENTER = -5, F1 = -6, F2 = -7, FIVE = '5', HASH = '#';

    private final Common emulator;
    NorriTor_2 midlet;
    RacerCanvas canvas;
    final List<Integer> states = Collections.synchronizedList(new ArrayList<>());

    Phone() throws Exception {
        emulator = (Common) field(Headless.class, "emulator").get(new Headless());
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "NorriTor.NorriTor_2")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        launch();
    }

    /** Starts the MIDlet again in the same emulator, so the record stores are kept. */
    void launch() throws Exception {
        emulator.initMIDlet(true);
        midlet = (NorriTor_2) MIDletBridge.getCurrentMIDlet();
        canvas = (RacerCanvas) get(midlet, "canvas");
        Thread watcher = new Thread(() -> {
            RacerCanvas watched = canvas;
            while (watched == canvas) {
                int s = state();
                if (states.isEmpty() || states.get(states.size() - 1) != s) {
                    states.add(s);
                }
                sleep(5);
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        await(() -> (Boolean) get(canvas, "screenReady"));
    }

    /** Ends the game loop, lets go of every key and waits for the MIDlet to be destroyed. */
    void quit() {
        set(canvas, "exitRequested", true);
        for (int key : new int[]{UP, DOWN, LEFT, RIGHT, ENTER, F1, F2, FIVE}) {
            canvas.keyReleased(key);
        }
        await(() -> !((Thread) get(canvas, "gameThread")).isAlive());
    }

    int state() {
        return (Byte) get(canvas, "state");
    }

    GameScreen race() {
        return (GameScreen) get(canvas, "controller");
    }

    /** One press: held until a screen has taken it, at most 300 ms, then let go. */
    void press(int key) {
        canvas.keyPressed(key);
        for (int i = 0; i < 30 && GameData.actionFlag; i++) {
            sleep(10);
        }
        sleep(20);
        canvas.keyReleased(key);
        sleep(100);
    }

    void press(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    /** Presses the key again until the condition holds. */
    void pressUntil(int key, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out pressing " + key + " in state " + state(), System.currentTimeMillis() < end);
            press(key);
        }
    }

    void awaitState(int wanted) {
        await(() -> state() == wanted);
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    /** From the slideshow through the title to the main menu (state 1). */
    void toMainMenu() {
        awaitState(0);
        pressUntil(F1, () -> state() == 4);
        pressUntil(ENTER, () -> state() == 1);
    }

    /** From the main menu into the play menu (state 7). */
    void toPlayMenu() {
        toMainMenu();
        pressUntil(ENTER, () -> state() == 7);
    }

    /** From the main menu through the first story scene, the loading screen and the tips into the race. */
    void toStoryRace() {
        toPlayMenu();
        pressUntil(ENTER, () -> state() == 8);
        toRaceFromScene();
    }

    void toRaceFromScene() {
        pressUntil(F2, () -> state() == 6);
        await(() -> (Integer) get(canvas, "scrollY") > 100);
        pressUntil(ENTER, () -> state() == 5);
    }

    /** Takes a race from its item pages to the result box, jumping to the goal with #. */
    void finishRace() {
        GameScreen race = race();
        pressUntil(ENTER, () -> race.state == 1);
        press(HASH);
        await(() -> race.state == 6);
    }

    /** Holds the game loop, so a test can drive the race itself. */
    void hold() {
        canvas.hideNotify();
        sleep(150);
    }

    /** True when the states were visited in this order, others between them allowed. */
    boolean visited(int... order) {
        int next = 0;
        synchronized (states) {
            for (int s : states) {
                if (next < order.length && s == order[next]) {
                    next++;
                }
            }
        }
        return next == order.length;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
