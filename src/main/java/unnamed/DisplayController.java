package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The display of the program, its canvas (the main screen) and the MIDlet.
 */
public final class DisplayController {

    static DisplayController current;

    public final Display display;
    public final Object context;
    public SplashCanvas mainScreen;

    public DisplayController(Display display, Object context) {
        this.display = display;
        this.context = context;
        // The newest instance replaces any earlier one as current.
        current = this;
    }

    public final void repaint() {
        // mainScreen must be set first, or this throws.
        mainScreen.repaint();
    }
}
