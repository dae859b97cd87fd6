package unnamed;

/**
 * The pages' way to the one agent.
 */
public final class FetionContext {

    /**
     * Always returns the holder's single agent, built on first call, so it is never null.
     */
    public static FetionAgent getFetionAgent() {
        return FetionAgentHolder.getFetionAgent();
    }
}
