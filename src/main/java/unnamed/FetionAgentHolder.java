package unnamed;

/**
 * Holds the one agent, made on first use.
 */
public final class FetionAgentHolder {

    private static FetionAgent agent;

    /**
     * Synchronized so that two threads arriving on first use never build two agents.
     */
    public static synchronized FetionAgent getFetionAgent() {
        if (agent == null) {
            agent = new FetionAgent();
        }
        return agent;
    }
}
