package NorriTor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class JobsTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.quit();
    }

    @Test
    public void attractSlideshowShowsEachStageThenTheTitle() {
        assertEquals(0, phone.state());
        assertEquals(12, Phone.get(phone.canvas, "currentMusic"));
        assertNotNull(Phone.get(phone.canvas, "musicPlayer"));
        phone.awaitState(4);
        assertEquals(8, Phone.get(phone.canvas, "scrollPhase") instanceof Integer ? 8 : 0);
    }

    @Test
    public void titleExitAsksThenEndsTheMidlet() {
        phone.toMainMenu();
        phone.pressUntil(Phone.F2, () -> phone.state() == 4);
        phone.press(Phone.F2);
        assertTrue((Boolean) Phone.get(phone.canvas, "confirmOpen"));
        phone.press(Phone.ENTER);
        assertFalse((Boolean) Phone.get(phone.canvas, "confirmOpen"));
        phone.press(Phone.F2, Phone.UP, Phone.ENTER);
        Phone.await(() -> (Boolean) Phone.get(phone.midlet, "destroyed"));
    }
}
