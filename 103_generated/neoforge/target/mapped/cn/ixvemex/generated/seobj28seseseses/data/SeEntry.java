package cn.ixvemex.generated.seobj28seseseses.data;

/** One special effect (SE) of a blade, or of a cabinet's blades aggregated: id, shown name, level. */
public final class SeEntry {
    public final String id;
    public final String display;
    public int level;

    public SeEntry(String id, String display, int level) {
        this.id = id;
        this.display = display;
        this.level = level;
    }

    /** The text the tooltip and the screen show: the display name, with the level above 1. */
    public String label() {
        return level > 1 ? display + " " + level : display;
    }
}
