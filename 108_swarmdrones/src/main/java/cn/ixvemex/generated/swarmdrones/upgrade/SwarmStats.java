/*
 * Immutable snapshot of a swarm's effective range, drone count, damage, ammo, add-on mask and
 * strike mode, with helpers for strike tests, add-on tests and a one-line summary.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

import net.minecraft.network.chat.Component;

public record SwarmStats(int rangeChunks, int droneCount, float damage, AmmoType ammo, int addons, int strikeMode) {

    /** 精准打击。 */
    public static final int STRIKE_ALL = 0;
    /** 波浪打击。 */
    public static final int STRIKE_WAVE = 1;
    /** 伏击。 */
    public static final int STRIKE_AMBUSH = 2;

    /** 搜索半径（方块）。 */
    public double searchRange() {
        // Converts chunks to blocks: 4 chunks gives 64.0.
        return rangeChunks * 16.0D;
    }

    public boolean waveStrike() {
        return strikeMode == STRIKE_WAVE;
    }

    public boolean ambushStrike() {
        return strikeMode == STRIKE_AMBUSH;
    }

    public boolean hasAddon(AmmoAddon addon) {
        // An add-on counts only if its bit is set and it belongs to the current ammo; with
        // INCENDIARY and addons 0b111, STICKY_FIRE and WHITE_PHOSPHORUS apply but CLUSTER does
        // not.
        return addon != null && addon.ammo() == ammo && (addons & (1 << addon.id())) != 0;
    }

    public Component summary() {
        Component base = Component.m_237119_()
                .m_7220_(UpgradeKind.RANGE.value(rangeChunks))
                .m_130946_(" · ")
                .m_7220_(UpgradeKind.COUNT.value(droneCount))
                .m_130946_(" · ")
                .m_7220_(Component.m_237115_("gui.swarm_drones.shop.up.damage"))
                .m_130946_(" ")
                .m_7220_(Component.m_237113_(String.valueOf(Math.round(damage))))
                .m_130946_(" · ")
                .m_7220_(Component.m_237115_(ammo.nameKey()));
        // Qualifying add-ons follow the ammo name in declaration order, each after " + ".
        for (AmmoAddon addon : AmmoAddon.values()) {
            if (hasAddon(addon)) {
                base = base.m_6881_().m_130946_(" + ").m_7220_(Component.m_237115_(addon.nameKey()));
            }
        }
        return base;
    }

    public static SwarmStats legacy(int droneCount) {
        // Fixed values: 16 chunks, 40 damage, EXPLOSIVE, no add-ons, wave strike.
        return new SwarmStats(16, droneCount, 40.0F, AmmoType.EXPLOSIVE, 0, STRIKE_WAVE);
    }
}
