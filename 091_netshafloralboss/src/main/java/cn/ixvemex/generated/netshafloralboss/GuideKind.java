package cn.ixvemex.generated.netshafloralboss;

/** Unique field guides are never commandable; only the generic seed guide can be recovered by command. */
public enum GuideKind {
    SEEDS(0, "游种与高墙"),
    WAR(1, "战场锻造残卷"),
    FOREST(2, "古林材料残卷"),
    OATH(3, "森铸守誓残卷");

    public final int id;
    public final String title;

    GuideKind(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * An unknown id falls back to SEEDS, never null, so bad saved or network data still gives the
     * guide that can be reclaimed.
     */
    public static GuideKind fromId(int id) {
        for (GuideKind kind : values()) if (kind.id == id) return kind;
        return SEEDS;
    }
}
