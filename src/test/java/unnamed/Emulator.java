/*
 * Sets up MicroEmulator once, with no window. It builds a context that supplies the display,
 * input, device display and fonts, then a Common built on that context with in-memory record
 * stores, then a J2SE device from MicroEmulator's default device location. start is synchronized
 * and keeps the result in a static field, so any later or concurrent call gets the same Common.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Builds MicroEmulator's headless device once, so RecordStore, Image and Font work in tests. */
final class Emulator {
    /**
     * Null until the first start call, and never reset after that.
     */
    private static Common common;

    static synchronized Common start() throws java.io.IOException {
        if (common != null) {
            return common;
        }
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            // deviceDisplay is given the context itself, so it answers through the getters below.
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resource names resolve relative to this class's package unless they start with a
            // slash.
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            // Any request to open a URL is turned down.
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.setDevice(DeviceImpl.create(context, Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        return common;
    }
}
