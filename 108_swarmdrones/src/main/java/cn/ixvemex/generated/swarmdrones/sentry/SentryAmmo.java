package cn.ixvemex.generated.swarmdrones.sentry;

/**
 * The ammo types a sentry can fire. Bullets are unlocked by default; the others are
 * unlocked in the shop.
 */
public enum SentryAmmo {
    BULLET(0, "bullet", 0, 0xFFD9A0, 1.0F),
    BLASTER(1, "blaster", 1200, 0xFF5A2A, 1.6F),
    EMP(2, "emp", 1800, 0x66CCFF, 0.7F);

    /**
     * Indexed by id, not ordinal; ids must stay unique and within 0 to values().length - 1 or the
     * static block fails.
     */
    private static final SentryAmmo[] BY_ID = new SentryAmmo[values().length];
    static {
        for (SentryAmmo t : values()) {
            // Runs at class load; a duplicate id would leave one type unreachable through byId.
            BY_ID[t.id] = t;
        }
    }

    private final int id;
    private final String key;
    private final int unlockCost;
    /** RGB tint of this ammo type. */
    private final int tint;
    /** Multiplier applied to the base damage. */
    private final float damageMultiplier;

    SentryAmmo(int id, String key, int unlockCost, int tint, float damageMultiplier) {
        this.id = id;
        this.key = key;
        this.unlockCost = unlockCost;
        this.tint = tint;
        this.damageMultiplier = damageMultiplier;
    }

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    public int unlockCost() {
        return unlockCost;
    }

    public int tint() {
        return tint;
    }

    public float damageMultiplier() {
        return damageMultiplier;
    }

    public boolean unlockedByDefault() {
        // Bullets have unlock cost 0 and are treated as unlocked regardless of the saved mask.
        return this == BULLET;
    }

    public String nameKey() {
        return "gui.swarm_drones.shop.sentry.ammo." + key;
    }

    public String descKey() {
        return "gui.swarm_drones.shop.sentry.ammo_desc." + key;
    }

    public static SentryAmmo byId(int id) {
        // Any out-of-range id, including negative ones from bad save data, maps to BULLET.
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : BULLET;
    }
}
