package unnamed;

/**
 * The emoticon codes; a code's index is its match code.
 */
public final class PatternTable {

    /**
     * Order matters: moving or inserting a code changes the match code of every code after it.
     */
    public static final String[] patterns = {
        ":)", ":-)", ":(", ":-(", ":D", ":-D", ";)", ";-)", ":P", ":-P", ":O", ":-O",
        ":$", ":@", ":S", ":'(", ":|", "(H)", "(A)", "(6)", "(L)", "(U)", "(K)", "(F)"
    };
}
