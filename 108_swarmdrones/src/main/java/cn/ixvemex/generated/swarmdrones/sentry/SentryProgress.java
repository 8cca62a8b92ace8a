package cn.ixvemex.generated.swarmdrones.sentry;

import net.minecraft.nbt.CompoundTag;

/**
 * One player's sentry upgrade tiers, plus the active ammo type and which ammo types
 * are unlocked. Stored per player in {@link SentryStore}.
 */
public final class SentryProgress {
    /** Bit mask with only the default ammo (bullets) unlocked. */
    private static final int DEFAULT_AMMO_MASK = 1;

    private final int[] tiers = new int[SentryKind.values().length];

    private int unlockedAmmoMask = DEFAULT_AMMO_MASK;
    private SentryAmmo ammo = SentryAmmo.BULLET;

    public int tier(SentryKind kind) {
        return kind == null ? 0 : tiers[kind.ordinal()];
    }

    public void setTier(SentryKind kind, int value) {
        if (kind != null) {
            // Negative tiers are stored as 0; values above the ladder are clamped later by
            // clampAll.
            tiers[kind.ordinal()] = Math.max(0, value);
        }
    }

    public boolean isAmmoUnlocked(SentryAmmo type) {
        return type != null
                && (type.unlockedByDefault() || (unlockedAmmoMask & (1 << type.id())) != 0);
    }

    /** Selects the ammo type; unlocks it in passing (the shop bought it). */
    public void setAmmo(SentryAmmo type) {
        if (type == null) {
            return;
        }
        ammo = type;
        unlockedAmmoMask |= 1 << type.id();
    }

    public SentryAmmo ammo() {
        return ammo;
    }

    public int unlockedMask() {
        // Bullet bit is always reported set, even if the field lost it.
        return unlockedAmmoMask | DEFAULT_AMMO_MASK;
    }

    public void setUnlockedMask(int mask) {
        unlockedAmmoMask = mask | DEFAULT_AMMO_MASK;
    }

    /** Clamps every tier into its ladder and repairs an ammo type that isn't unlocked. */
    public void clampAll() {
        for (SentryKind kind : SentryKind.values()) {
            tiers[kind.ordinal()] = SentryKind.clampTier(tiers[kind.ordinal()], kind.ladder());
        }
        // An active type whose bit is missing falls back to bullets.
        if (!isAmmoUnlocked(ammo)) {
            ammo = SentryAmmo.BULLET;
        }
    }

    public SentryStats stats() {
        // Clamped first so the ladder lookups below can't go out of range.
        clampAll();
        return new SentryStats(
                SentryKind.LIFETIME.ladder()[tier(SentryKind.LIFETIME)],
                SentryKind.DAMAGE.ladder()[tier(SentryKind.DAMAGE)],
                SentryKind.RANGE.ladder()[tier(SentryKind.RANGE)],
                SentryKind.RATE.ladder()[tier(SentryKind.RATE)],
                ammo);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The mask is saved without the forced bullet bit; load puts it back.
        tag.m_128385_("Tiers", tiers.clone());
        tag.m_128405_("AmmoUnlocked", unlockedAmmoMask);
        tag.m_128405_("Ammo", ammo.id());
        return tag;
    }

    public static SentryProgress load(CompoundTag tag) {
        SentryProgress progress = new SentryProgress();
        int[] raw = tag.m_128465_("Tiers");
        for (int i = 0; i < progress.tiers.length; i++) {
            // Missing entries (fewer saved tiers than kinds) start at 0, and extra saved entries
            // are ignored.
            progress.tiers[i] = i < raw.length ? Math.max(0, raw[i]) : 0;
        }
        // A missing key reads as 0, which still leaves bullets unlocked.
        progress.unlockedAmmoMask = tag.m_128451_("AmmoUnlocked") | DEFAULT_AMMO_MASK;
        progress.ammo = SentryAmmo.byId(tag.m_128451_("Ammo"));
        // Repairs an out-of-range tier or a saved ammo type whose unlock bit is absent.
        progress.clampAll();
        return progress;
    }
}
