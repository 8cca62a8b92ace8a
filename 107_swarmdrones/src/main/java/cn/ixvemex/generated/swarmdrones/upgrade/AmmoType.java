package cn.ixvemex.generated.swarmdrones.upgrade;

/**
 * A bullet class a drone can carry, unlocked in the shop. Each ammo maps to a single
 * {@link ImpactMode} describing what happens on impact.
 */
public enum AmmoType {
    /**
     * Ids index BY_ID and are bit positions in PlayerUpgrades' unlocked mask, so they must stay
     * dense from 0, unique and under 32. They are also persisted, so renumbering changes what
     * saved players own and equip.
     */
    EXPLOSIVE(0, "explosive", ImpactMode.BLAST, 4.0F, 1.0F, 0, 0, 0, 0xFF8A3A),
    /**
     * The special types use 0.40F, the same value as SPECIAL_DAMAGE_RATIO, but each constant holds
     * its own literal, so changing the constant does not change them.
     */
    THERMITE(1, "thermite", ImpactMode.THERMITE, 3.2F, 0.40F, 12, 0, 620, 0xFFE08A),
    INCENDIARY(2, "incendiary", ImpactMode.INCENDIARY, 5.0F, 0.40F, 10, 0, 480, 0xFF5A1E),
    GAS(3, "gas", ImpactMode.GAS, 3.6F, 0.40F, 0, 14, 540, 0x6FD84A),
    EMP(4, "emp", ImpactMode.EMP, 6.0F, 0.40F, 0, 0, 700, 0x4FD8FF),
    FREEZE(5, "freeze", ImpactMode.FREEZE, 5.0F, 0.40F, 0, 0, 5000, 0x7FD4FF),
    SPLIT(6, "split", ImpactMode.SPLIT, 3.4F, 1.0F, 0, 0, 760, 0x9B7BFF),
    LASER(7, "laser", ImpactMode.LASER, 4.0F, 0.40F, 0, 0, 1200, 0xFF4DF0FF),
    LIGHTNING(8, "lightning", ImpactMode.LIGHTNING, 4.0F, 0.40F, 0, 0, 1400, 0xFFFFE14D);

    /** Damage ratio of the special ammo types relative to explosive. */
    public static final float SPECIAL_DAMAGE_RATIO = 0.40F;

    /** id → ammo lookup. */
    private static final AmmoType[] BY_ID = new AmmoType[values().length];

    static {
        for (AmmoType t : values()) {
            BY_ID[t.id] = t;
        }
    }

    private final int id;
    private final String key;
    private final ImpactMode mode;
    /** Impact radius. */
    private final float radius;
    /** Damage scale, relative to explosive. */
    private final float damageMul;
    /** Fire the ammo lights on impact, in seconds (0 = none). */
    private final int burnSeconds;
    /** Poison applied on impact, in seconds (0 = none). */
    private final int poisonSeconds;
    /** Price to unlock this ammo in the shop. */
    private final int unlockCost;
    /** HUD tint for the ammo readout. */
    private final int tint;

    AmmoType(int id, String key, ImpactMode mode, float radius, float damageMul, int burnSeconds,
            int poisonSeconds, int unlockCost, int tint) {
        this.id = id;
        this.key = key;
        this.mode = mode;
        this.radius = radius;
        this.damageMul = damageMul;
        this.burnSeconds = burnSeconds;
        this.poisonSeconds = poisonSeconds;
        this.unlockCost = unlockCost;
        this.tint = tint;
    }

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    public ImpactMode mode() {
        return mode;
    }

    public String nameKey() {
        return "gui.swarm_drones.shop.ammo." + key;
    }

    public String descKey() {
        return "gui.swarm_drones.shop.ammo_desc." + key;
    }

    public float radius() {
        return radius;
    }

    public float damageMul() {
        return damageMul;
    }

    public int burnSeconds() {
        return burnSeconds;
    }

    public int poisonSeconds() {
        return poisonSeconds;
    }

    public int unlockCost() {
        return unlockCost;
    }

    public int tint() {
        return tint;
    }

    /** Resolves a serialised id back to a type; unknown ids fall back to EXPLOSIVE. */
    public static AmmoType byId(int id) {
        // Out-of-range ids fall back to EXPLOSIVE instead of null. Load paths can therefore always
        // equip something the player owns, because EXPLOSIVE is always owned.
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : EXPLOSIVE;
    }
}
