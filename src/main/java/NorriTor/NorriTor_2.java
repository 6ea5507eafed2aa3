package NorriTor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NorriTor_2 extends MIDlet {
	private RacerCanvas canvas;
	private Display display;
	
	/**
	 * The platform calls this on first start and again after every resume. The canvas is built on
	 * the first call only, so a resume shows the same game again. It is set current only when it is
	 * not current already: setting the shown canvas again would hide it.
	 */
	public void startApp() {
		if (canvas == null) {
			canvas = new RacerCanvas(this);
		}
		display = Display.getDisplay(this);
		if (display.getCurrent() != canvas) {
			display.setCurrent(canvas);
		}
	}
	public void pauseApp() {
		
	}
	public void destroyApp(boolean unconditional) {
		try {
			canvas = null;
			notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
