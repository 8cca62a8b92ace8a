/*
 * Keeps the last upgrade state the server pushed in static fields, so client code can query it
 * without a round trip. apply overwrites all of that state in one call and sets received.
 * applyNuke updates the permit count and payload on their own. The getters read the fields
 * directly. Until the first apply, the defaults hold: all tiers 0, explosive ammo, strike mode 1
 * and enabled.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.upgrade.AmmoAddon;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoType;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeKind;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side cache of the server-pushed upgrade state. */
@OnlyIn(Dist.CLIENT)
public final class ClientUpgrades {
    /**
     * Indexed by UpgradeKind ordinal. apply writes only the RANGE, COUNT and DAMAGE slots, so any
     * other kind always reads 0.
     */
    private static final int[] TIERS = new int[UpgradeKind.values().length];
    private static AmmoType ammo = AmmoType.EXPLOSIVE;
    /**
     * One bit per AmmoType id. It starts with only bit 0 set.
     */
    private static int unlockedMask = 1;
    private static int addonUnlockedMask = 0;
    private static int addonActiveMask = 0;
    private static int strikeMode = 1;
    private static boolean enabled = true;
    /**
     * False until the first apply, which lets callers tell server data from the built-in defaults.
     */
    private static boolean received;

    private ClientUpgrades() {
    }

    public static void apply(int rangeTier, int countTier, int damageTier, int ammoId, int unlockedMask,
            int addonUnlockedMask, int addonActiveMask, int strikeMode, boolean enabled) {
        TIERS[UpgradeKind.RANGE.ordinal()] = rangeTier;
        TIERS[UpgradeKind.COUNT.ordinal()] = countTier;
        TIERS[UpgradeKind.DAMAGE.ordinal()] = damageTier;
        ammo = AmmoType.byId(ammoId);
        // Explosive is always unlocked.
        ClientUpgrades.unlockedMask = unlockedMask | (1 << AmmoType.EXPLOSIVE.id());
        ClientUpgrades.addonUnlockedMask = addonUnlockedMask;
        // Only unlocked addons can be active.
        ClientUpgrades.addonActiveMask = addonActiveMask & addonUnlockedMask;
        // Any mode other than 0 or 2 collapses to 1, so a pushed 5 is stored as 1.
        ClientUpgrades.strikeMode = (strikeMode == 0 || strikeMode == 2) ? strikeMode : 1;
        ClientUpgrades.enabled = enabled;
        received = true;
    }

    /** The last pushed enabled flag. */
    public static boolean enabled() {
        return enabled;
    }

    public static boolean received() {
        return received;
    }

    public static int tier(UpgradeKind kind) {
        return TIERS[kind.ordinal()];
    }

    public static int tierValue(UpgradeKind kind) {
        int[] ladder = kind.ladder();
        // Reads the ladder entry at the index UpgradeKind.clampTier picks for the cached tier,
        // rather than indexing with the raw tier.
        return ladder[UpgradeKind.clampTier(tier(kind), ladder)];
    }

    public static AmmoType ammo() {
        return ammo;
    }

    public static boolean unlocked(AmmoType type) {
        // Explosive reports unlocked even if the mask bit were clear, which matches the bit that
        // apply forces on.
        return type == AmmoType.EXPLOSIVE || (unlockedMask & (1 << type.id())) != 0;
    }

    public static boolean addonUnlocked(AmmoAddon addon) {
        // A null addon yields false instead of failing on addon.id().
        return addon != null && (addonUnlockedMask & (1 << addon.id())) != 0;
    }

    public static boolean addonActive(AmmoAddon addon) {
        return addon != null && (addonActiveMask & (1 << addon.id())) != 0;
    }

    public static int strikeMode() {
        return strikeMode;
    }

    // Client copy of the nuke permit count and payload id.
    private static int nukePermits = 0;
    private static int payloadId = 0;

    public static void applyNuke(int permits, int payload) {
        // A negative pushed count is stored as 0. The payload id is stored unchanged.
        nukePermits = Math.max(0, permits);
        payloadId = payload;
    }

    public static int nukePermits() {
        return nukePermits;
    }

    public static int payloadId() {
        return payloadId;
    }
}
