/*
 * Lists the ammo add-ons, each tied to one AmmoType with its own unlock cost and tint, and
 * resolves them by numeric id or by ammo type. The id doubles as the bit position in the add-on
 * masks kept by PlayerUpgrades and SwarmStats, so each id must stay unique and unchanged.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

import java.util.ArrayList;
import java.util.List;

public enum AmmoAddon {
    CLUSTER(0, "cluster", AmmoType.EXPLOSIVE, 900, 0xFFD166),
    STICKY_FIRE(1, "sticky_fire", AmmoType.INCENDIARY, 800, 0xFF7A2E),
    WHITE_PHOSPHORUS(2, "white_phosphorus", AmmoType.INCENDIARY, 1200, 0xFFE8E0),
    SHOCKWAVE(3, "shockwave", AmmoType.EXPLOSIVE, 700, 0xFFB0C8FF),
    CORRUPTION(4, "corruption", AmmoType.GAS, 1800, 0xFF6FD84A),
    FIRE_TORNADO(5, "fire_tornado", AmmoType.INCENDIARY, 3000, 0xFFFF6A00),
    AIRBURST(6, "airburst", AmmoType.EXPLOSIVE, 1500, 0xFF8AC0FF);

    /**
     * Indexed by id, so ids must run from 0 to values().length-1 with no gaps or repeats; an id
     * outside that range throws while the enum initializes.
     */
    private static final AmmoAddon[] BY_ID = new AmmoAddon[values().length];
    static {
        for (AmmoAddon a : values()) BY_ID[a.id] = a;
    }

    private final int id;
    private final String key;
    private final AmmoType ammo;
    private final int unlockCost;
    private final int tint;

    AmmoAddon(int id, String key, AmmoType ammo, int unlockCost, int tint) {
        this.id = id;
        this.key = key;
        this.ammo = ammo;
        this.unlockCost = unlockCost;
        this.tint = tint;
    }

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    public AmmoType ammo() {
        return ammo;
    }

    public int unlockCost() {
        return unlockCost;
    }

    public int tint() {
        return tint;
    }

    public String nameKey() {
        return "gui.swarm_drones.shop.addon." + key;
    }

    public String descKey() {
        return "gui.swarm_drones.shop.addon_desc." + key;
    }

    /**
     * Out-of-range ids return null, unlike AmmoType.byId, which falls back to EXPLOSIVE.
     */
    public static AmmoAddon byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
    }

    /**
     * Results keep declaration order; for example, EXPLOSIVE yields CLUSTER, SHOCKWAVE, AIRBURST.
     */
    public static List<AmmoAddon> forAmmo(AmmoType ammo) {
        List<AmmoAddon> out = new ArrayList<>(2);
        for (AmmoAddon a : values()) {
            if (a.ammo == ammo) {
                out.add(a);
            }
        }
        return out;
    }
}
