package cn.ixvemex.generated.swarmdrones.killstreak;

/** What a deployment carries: the drone swarm or the nuclear bomb. Saved and sent by {@link #id()}. */
public enum Payload {
    /**
     * These ids are saved and sent, so an existing id must never change; a new value takes a new
     * id.
     */
    SWARM(0),
    NUKE(1);

    private final int id;

    Payload(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /** Unknown ids fall back to {@link #SWARM}. */
    public static Payload byId(int id) {
        for (Payload p : values()) {
            if (p.id == id) {
                return p;
            }
        }
        // An id 7, say, loads as SWARM rather than failing.
        return SWARM;
    }
}
