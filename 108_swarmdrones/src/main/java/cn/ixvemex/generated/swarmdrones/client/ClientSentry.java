/*
 * Caches four sentry tiers, the selected ammo and an ammo unlock bitmask, all set together by
 * apply. tier and tierValue clamp into each kind's ladder. unlocked tests one mask bit per ammo
 * id.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.sentry.SentryAmmo;
import cn.ixvemex.generated.swarmdrones.sentry.SentryKind;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client cache for sentry upgrade tiers and loaded ammo (synced from the server). */
@OnlyIn(Dist.CLIENT)
public final class ClientSentry {

    /**
     * The array is indexed by SentryKind ordinal. Unwritten slots read as tier 0.
     */
    private static final int[] TIERS = new int[SentryKind.values().length];
    private static SentryAmmo ammo = SentryAmmo.BULLET;
    /**
     * Bit 0 is set before any sync, matching the OR in apply.
     */
    private static int unlockedMask = 1; // bullet default
    private static boolean received;

    private ClientSentry() {}

    public static void apply(int lifetime, int damage, int range, int rate, int ammoId, int unlockedMask) {
        TIERS[SentryKind.LIFETIME.ordinal()] = lifetime;
        TIERS[SentryKind.DAMAGE.ordinal()] = damage;
        TIERS[SentryKind.RANGE.ordinal()] = range;
        TIERS[SentryKind.RATE.ordinal()] = rate;
        ammo = SentryAmmo.byId(ammoId);
        // Bit 0 is forced on, so the server cannot clear it. For example, a mask of 0b100 is
        // stored as 0b101.
        ClientSentry.unlockedMask = unlockedMask | 1; // bullet always
        received = true;
    }

    public static boolean received() {
        return received;
    }

    public static int tier(SentryKind kind) {
        if (kind == null) {
            return 0;
        }
        return SentryKind.clampTier(TIERS[kind.ordinal()], kind.ladder());
    }

    /**
     * Unlike tier, there is no null guard here. A null kind throws at kind.ladder().
     */
    public static int tierValue(SentryKind kind) {
        int[] ladder = kind.ladder();
        return ladder[SentryKind.clampTier(tier(kind), ladder)];
    }

    public static SentryAmmo ammo() {
        return ammo;
    }

    public static boolean unlocked(SentryAmmo type) {
        if (type == null) {
            return false;
        }
        // Free-by-default types are always unlocked; the rest follow the server-synced mask.
        return type.unlockedByDefault() || (unlockedMask & (1 << type.id())) != 0;
    }
}
