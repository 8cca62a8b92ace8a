package cn.ixvemex.generated.generatedmod;

/** The web display's size: 4 by 5 blocks (id 0) or 7 by 4 (id 1), as saved under "Mode". */
public enum DisplayMode {
    /**
     * These ids are what gets saved, so renumbering them changes how existing displays load.
     */
    FOUR_BY_FIVE(0, "4×5"),
    SEVEN_BY_FOUR(1, "7×4");

    private final int id;
    private final String label;

    DisplayMode(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * There are only two modes, so toggling twice returns to the starting one.
     */
    public DisplayMode next() {
        return this == FOUR_BY_FIVE ? SEVEN_BY_FOUR : FOUR_BY_FIVE;
    }

    /** Any id but 1 is the default 4×5. */
    public static DisplayMode fromId(int id) {
        return id == SEVEN_BY_FOUR.id ? SEVEN_BY_FOUR : FOUR_BY_FIVE;
    }

    public String label() {
        return label;
    }
}
