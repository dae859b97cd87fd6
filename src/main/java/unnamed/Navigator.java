package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Brings the canvas back when nothing else of the program is shown.
 */
public final class Navigator {

    /** Shows the main screen when always is set or no native screen (TextBox, List...) is current. */
    public static void showNext(Object context, boolean always) {
        Display display = Display.getDisplay((MIDlet) context);
        Displayable shown = display.getCurrent();
        Displayable main = DisplayController.current.mainScreen;
        // javax.microedition.lcdui.Screen is spelled out because this package has its own Screen;
        // any current Canvas other than main is replaced.
        if (always || shown != main && !(shown instanceof javax.microedition.lcdui.Screen)) {
            display.setCurrent(main);
        }
    }
}
