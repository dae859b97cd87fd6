package unnamed;

/**
 * The character emoticons to pick from; the chosen one goes back as on the emoticon page.
 */
public final class MessagePage extends SmsPage {

    private static final String[] FACES = {"^_^", "^o^", "^_~", "-_-", "T_T", "o_O", ">_<", "@_@", "(*^_^*)", "(^_^)v"};

    public MessagePage(Screen screen, int x, int y, int width, int height, Object data) {
        // The character-emoticon label becomes the title and FACES the choices.
        super(screen, x, y, width, height, data, Labels.names[2], FACES);
    }
}
