package cn.com.fetion;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BasePage;
import unnamed.ConfigEntry;
import unnamed.DisplayController;
import unnamed.FetionAgent;
import unnamed.FetionAgentHolder;
import unnamed.FetionPageContainer;
import unnamed.ImageResources;
import unnamed.ResourceKeys;
import unnamed.SplashCanvas;

/**
 * The MIDlet: shows the splash canvas and hands it the page container, which runs the program.
 */
public final class Fetion extends MIDlet {
    /**
     * Not read by any code here; the running version comes from the descriptor or this constant,
     * wherever it is used.
     */
    public static final String CONFIG_CLIENT_VERSION = "2.1.0";
    public static FetionPageContainer s_pageContainer;
    /**
     * Set by the constructor, so the static accessors below work only once the platform has built
     * the MIDlet.
     */
    private static Fetion midlet;
    private SplashCanvas canvas;

    public Fetion() {
        midlet = this;
    }

    protected final void startApp() {
        // startApp runs again after pauseApp; the program is built once.
        if (canvas != null) {
            return;
        }
        // getAppProperty returns null when the descriptor has no Server-URL entry.
        FetionAgent.serverUrl = getAppProperty("Server-URL");
        // The palette the user chose last (key 0) is the one the program starts with.
        ConfigEntry palette = (ConfigEntry) getFetionAgent().getRecord(ResourceKeys.SKIN_INDEX, 10);
        if (palette != null) {
            // A saved value that is not a number makes parseInt throw, and startApp then stops
            // before any screen is shown.
            SplashCanvas.selectPalette(Integer.parseInt(palette.getValue()));
        }
        final DisplayController controller = new DisplayController(Display.getDisplay(this), this);
        canvas = new SplashCanvas(controller);
        controller.mainScreen = canvas;
        controller.display.setCurrent(canvas);
        // setCurrent takes effect later, and the container reads its size from the current screen.
        controller.display.callSerially(new Runnable() {
            public void run() {
                s_pageContainer = new FetionPageContainer(controller);
                canvas.setInputHandler(s_pageContainer);
                canvas.setSplashImage(ImageResources.splash);
            }
        });
        // The splash ends, and the clock moves, only when the canvas is painted again.
        new Timer().schedule(new TimerTask() {
            public void run() {
                canvas.repaint();
            }
        }, 1000L, 1000L);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public static Fetion getFetionMidlet() {
        return midlet;
    }

    public static FetionAgent getFetionAgent() {
        return FetionAgentHolder.getFetionAgent();
    }

    public static void switchPage(BasePage page) {
        // Null until the callSerially task in startApp has run.
        s_pageContainer.switchPage(page);
    }

    public static int getScreenHeight() {
        // canvas is null until startApp has run.
        return midlet.canvas.getHeight();
    }

    public final void exit() {
        // notifyDestroyed does not call destroyApp, so exit calls it first.
        destroyApp(true);
        notifyDestroyed();
    }

    public final void openBrowser(String url) throws ConnectionNotFoundException {
        platformRequest(url);
    }

    public final void makeCall(String number) throws ConnectionNotFoundException {
        // The tel: scheme asks the platform to dial the number.
        platformRequest("tel:" + number);
    }

    public final void doVibrate() {
        // Vibrates for 500 milliseconds.
        Display.getDisplay(this).vibrate(500);
    }
}
