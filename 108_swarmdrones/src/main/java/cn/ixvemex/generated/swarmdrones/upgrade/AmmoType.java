/*
 * Defines each ammo type's impact mode, blast radius, damage multiplier, burn and poison
 * durations, unlock cost and tint, and resolves types by id. The id is also the bit used in the
 * unlocked-ammo mask of PlayerUpgrades, where EXPLOSIVE (id 0, cost 0) is always set.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

public enum AmmoType {
    /**
     * 标准爆炸弹：全额损伤，无需解锁。
     */
    EXPLOSIVE(0, "explosive", ImpactMode.BLAST, 4.0F, 1.00F, 0, 0, 0, 0xFF8A3A),
    /**
     * 铝热剂：附带燃烧。
     */
    THERMITE(1, "thermite", ImpactMode.THERMITE, 3.2F, 0.40F, 12, 0, 620, 0xFFE08A),
    /**
     * 燃烧弹：附带燃烧。
     */
    INCENDIARY(2, "incendiary", ImpactMode.INCENDIARY, 5.0F, 0.40F, 10, 0, 480, 0xFF5A1E),
    /**
     * 毒气弹：附带中毒。
     */
    GAS(3, "gas", ImpactMode.GAS, 3.6F, 0.40F, 0, 14, 540, 0x6FD84A),
    /**
     * 电磁脉冲。
     */
    EMP(4, "emp", ImpactMode.EMP, 6.0F, 0.40F, 0, 0, 700, 0x4FD8FF),
    /**
     * 冷冻。
     */
    FREEZE(5, "freeze", ImpactMode.FREEZE, 5.0F, 0.40F, 0, 0, 5000, 0x7FD4FF),
    /**
     * 破片子弹。
     */
    SPLIT(6, "split", ImpactMode.SPLIT, 3.4F, 1.00F, 0, 0, 760, 0x9B7BFF);

    /**
     * 特殊弹的损伤倍率。
     */
    public static final float SPECIAL_DAMAGE_RATIO = 0.40F;
    /**
     * Lookup by id; ids must be unique and within 0..values().length-1, or class initialization
     * throws.
     */
    private static final AmmoType[] BY_ID = new AmmoType[values().length];
    static {
        for (AmmoType t : values()) BY_ID[t.id] = t;
    }

    private final int id;
    private final String key;
    private final ImpactMode mode;
    private final float radius;
    /**
     * 1.00 for EXPLOSIVE and SPLIT, and 0.40 for every other type listed here.
     */
    private final float damageMul;
    /**
     * Non-zero only for THERMITE (12) and INCENDIARY (10); poisonSeconds is non-zero only for GAS
     * (14).
     */
    private final int burnSeconds;
    private final int poisonSeconds;
    /**
     * Zero only for EXPLOSIVE, which PlayerUpgrades treats as unlocked from the start.
     */
    private final int unlockCost;
    private final int tint;

    AmmoType(int id, String key, ImpactMode mode, float radius, float damageMul, int burnSeconds, int poisonSeconds, int unlockCost, int tint) {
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

    /**
     * Unknown or out-of-range ids, such as a corrupt saved value, resolve to EXPLOSIVE instead of
     * null, so callers always get a usable type.
     */
    public static AmmoType byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : EXPLOSIVE;
    }
}
