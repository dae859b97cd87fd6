package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The images of the program, loaded once from the resources.
 */
public final class ImageResources {

    /**
     * All five images load when the class is first used.
     */
    public static final Image logo = load("/logo.png");
    // Strips of frames: 16 px page icons, 9x9 status icons, 12x12 tool icons.
    public static final Image pageIcons = load("/pageIcons.png");
    public static final Image statusIcons = load("/statusIcons.png");
    public static final Image toolIcons = load("/toolIcons.png");
    public static final Image splash = load("/splash.png");

    private static Image load(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            // A missing file fails the class's static initialisation, and the exception names only
            // the file.
            throw new IllegalStateException(name);
        }
    }
}
