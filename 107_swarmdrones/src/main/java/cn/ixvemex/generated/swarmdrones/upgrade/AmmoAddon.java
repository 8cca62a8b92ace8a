/*
 * Defines nine add-ons, each tied to one AmmoType with a shop unlock cost and a tint. A static
 * block fills an id-indexed array once all constants exist, so byId is a direct lookup. forAmmo
 * scans every constant in declaration order.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

import java.util.ArrayList;
import java.util.List;

/**
 * A per-ammo add-on: an extra effect layered onto one specific ammo's impact, unlocked in the shop
 * alongside the ammo it belongs to.
 */
public enum AmmoAddon {
    CLUSTER(0, "cluster", AmmoType.EXPLOSIVE, 900, 0xFFD166),
    STICKY_FIRE(1, "sticky_fire", AmmoType.INCENDIARY, 800, 0xFF7A2E),
    WHITE_PHOSPHORUS(2, "white_phosphorus", AmmoType.INCENDIARY, 1200, 0xFFE8E0),
    SHOCKWAVE(3, "shockwave", AmmoType.EXPLOSIVE, 700, 0xFFB0C8FF),
    CORRUPTION(4, "corruption", AmmoType.GAS, 1800, 0xFF6FD84A),
    FIRE_TORNADO(5, "fire_tornado", AmmoType.INCENDIARY, 3000, 0xFFFF6A00),
    AIRBURST(6, "airburst", AmmoType.EXPLOSIVE, 1500, 0xFF8AC0FF),
    LASER_TRIO(7, "laser_trio", AmmoType.LASER, 2200, 0xFF4DF0FF),
    LIGHTNING_CHAIN(8, "lightning_chain", AmmoType.LIGHTNING, 2600, 0xFFFFE14D);

    /** id → add-on lookup. */
    private static final AmmoAddon[] BY_ID = new AmmoAddon[values().length];

    static {
        for (AmmoAddon a : values()) {
            // Ids must be unique and run from 0 to 8: a duplicate overwrites a slot and leaves
            // another null. The ids also serve as bit positions in the player add-on masks.
            BY_ID[a.id] = a;
        }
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

    /** The ammo this add-on belongs to. */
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
        // For example, CLUSTER yields "gui.swarm_drones.shop.addon.cluster".
        return "gui.swarm_drones.shop.addon." + key;
    }

    public String descKey() {
        return "gui.swarm_drones.shop.addon_desc." + key;
    }

    public static AmmoAddon byId(int id) {
        // Out-of-range ids give null, unlike AmmoType.byId, which falls back to EXPLOSIVE.
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
    }

    /** All add-ons that belong to {@code ammo}. */
    public static List<AmmoAddon> forAmmo(AmmoType ammo) {
        // Capacity 2 is only a starting size: INCENDIARY gets three add-ons, and THERMITE gets an
        // empty list.
        List<AmmoAddon> out = new ArrayList<>(2);
        for (AmmoAddon a : values()) {
            if (a.ammo == ammo) {
                out.add(a);
            }
        }
        return out;
    }
}
