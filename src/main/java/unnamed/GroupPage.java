package unnamed;

/**
 * Page type 16, which no part of the program opens. It keeps the palette in use when it was
 * built, which the container restores when leaving it.
 */
public final class GroupPage extends BasePage {
    public int savedPalette;

    public GroupPage(Screen context, int x, int y, int width, int height) {
        super(context, x, y, width, height, "分组");
        // Without a skin record, savedPalette stays 0; a non-numeric value throws
        // NumberFormatException.
        ConfigEntry skin = (ConfigEntry) FetionContext.getFetionAgent().getRecord(ResourceKeys.SKIN_INDEX, 10);
        if (skin != null) {
            savedPalette = Integer.parseInt(skin.getValue());
        }
        setRightLabel("返回");
    }

    protected final void onBack() {
        handleEvent(createPageEvent(2, null));
    }
}
