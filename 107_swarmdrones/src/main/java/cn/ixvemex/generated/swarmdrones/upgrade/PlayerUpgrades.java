package cn.ixvemex.generated.swarmdrones.upgrade;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.killstreak.Payload;
import cn.ixvemex.generated.swarmdrones.nuke.NukeProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.GameType;

/**
 * Everything one player has bought and configured: the {@link UpgradeKind} tiers, the equipped and
 * owned {@link AmmoType}s, ammo add-ons, strike mode, payload, nuke progress, defibrillator charges
 * and the downed / spectate state. Serialised to and from NBT.
 */
public final class PlayerUpgrades {
    /**
     * Raw tier indices; only clampAll brings them back within each kind's ladder.
     */
    private int rangeTier;
    private int countTier;
    private int damageTier;

    private AmmoType ammo = AmmoType.EXPLOSIVE;
    /** Bitmask over {@link AmmoType} ids: which bullets this player owns. Explosive is always owned. */
    private int unlocked = 1 << AmmoType.EXPLOSIVE.id();

    /** Bitmask over {@link AmmoAddon} ids: which add-ons this player has bought. */
    private int addonsUnlocked;
    /** Bitmask over {@link AmmoAddon} ids: which unlocked add-ons are currently active. A subset of
        {@link #addonsUnlocked}. */
    private int addonsActive;

    /** Strike mode: 0, 1 or 2 (defaults to 1). */
    private int strikeMode = 1;
    /** Currently armed payload ({@link Payload#id()}). */
    private int payloadMode = Payload.SWARM.id();

    private NukeProgress nuke = new NukeProgress();

    /** Stocked defibrillator charges (up to {@link SwarmConfig#maxDefibrillators()}). */
    private int defibCharges;

    /** Downed-player state: whether downed, the tick the downed window ends, and the UUID of who
     *  downed them. Persisted so a relog resumes the timer. */
    private boolean downed;
    private long downedExpireTick;
    private String downerUuid = "";

    /** Pending spectate state: whether a spectate is queued, the tick it ends, and the GameType
     *  ordinal to restore the player to afterwards (defaults to SURVIVAL). Persisted so a relog
     *  mid-wait resumes. */
    private boolean spectatePending;
    private long spectateExpireTick;
    private int spectateOriginalGameType = GameType.SURVIVAL.ordinal();

    private boolean spectateRetired;

    /** {@code true} once this player has received their starter defibrillator charge. */
    private boolean starterDefibGranted;

    public int tier(UpgradeKind kind) {
        return switch (kind) {
            case RANGE -> rangeTier;
            case COUNT -> countTier;
            case DAMAGE -> damageTier;
        };
    }

    public void setTier(UpgradeKind kind, int value) {
        switch (kind) {
            case RANGE -> rangeTier = value;
            case COUNT -> countTier = value;
            case DAMAGE -> damageTier = value;
        }
    }

    public AmmoType ammo() {
        return ammo;
    }

    /** Equips {@code type} and records it as owned. */
    public void setAmmo(AmmoType type) {
        this.ammo = type;
        // Equipping also grants ownership, so callers must check cost before calling.
        this.unlocked |= 1 << type.id();
    }

    /** Whether this player owns {@code type}. Explosive is always owned. */
    public boolean isUnlocked(AmmoType type) {
        // Explosive counts as owned even if its bit was somehow cleared.
        return type == AmmoType.EXPLOSIVE || (unlocked & (1 << type.id())) != 0;
    }

    public int unlockedMask() {
        return unlocked | (1 << AmmoType.EXPLOSIVE.id());
    }

    public void setUnlockedMask(int mask) {
        // Explosive is ORed in here, so a mask of 0 still leaves explosive owned.
        this.unlocked = mask | (1 << AmmoType.EXPLOSIVE.id());
    }

    /** Whether this player owns add-on {@code addon}. */
    public boolean isAddonUnlocked(AmmoAddon addon) {
        return addon != null && (addonsUnlocked & (1 << addon.id())) != 0;
    }

    /** Whether add-on {@code addon} is currently active. */
    public boolean isAddonActive(AmmoAddon addon) {
        return addon != null && (addonsActive & (1 << addon.id())) != 0;
    }

    /** Marks {@code addon} as owned and activates it. */
    public void unlockAddon(AmmoAddon addon) {
        if (addon == null) {
            return;
        }
        addonsUnlocked |= 1 << addon.id();
        // Buying an add-on also turns it on, which keeps addonsActive a subset of addonsUnlocked.
        addonsActive |= 1 << addon.id();
    }

    /** Flips {@code addon}'s active flag. Returns {@code false} if it is not owned. */
    public boolean toggleAddon(AmmoAddon addon) {
        // A null add-on counts as not owned, so the dereference below never runs on null.
        if (!isAddonUnlocked(addon)) {
            return false;
        }
        // XOR flips only this bit; the ownership check above keeps the active bit within the owned
        // bits.
        addonsActive ^= 1 << addon.id();
        return true;
    }

    /** The active add-on bitmask. */
    public int addonMask() {
        return addonsActive;
    }

    /** The owned add-on bitmask. */
    public int addonUnlockedMask() {
        return addonsUnlocked;
    }

    /** Replaces both masks. The active mask is clamped to the owned mask. */
    public void setAddonMasks(int unlocked, int active) {
        this.addonsUnlocked = unlocked;
        // The active mask is ANDed with the owned mask. For example, unlocked 0b011 with active
        // 0b110 stores active as 0b010.
        this.addonsActive = active & unlocked;
    }

    public int strikeMode() {
        return strikeMode;
    }

    /** Sets the strike mode; anything other than 0 or 2 becomes 1. */
    public void setStrikeMode(int mode) {
        // Saved strike-mode values are normalised on load as well, so stray values never survive a
        // reload.
        this.strikeMode = normalizeStrikeMode(mode);
    }

    private static int normalizeStrikeMode(int mode) {
        return switch (mode) {
            case 0 -> 0;
            case 2 -> 2;
            default -> 1;
        };
    }

    /** The armed payload. */
    public Payload payload() {
        return Payload.byId(payloadMode);
    }

    /** Arms the given payload; {@code null} arms SWARM. */
    public void setPayload(Payload payload) {
        this.payloadMode = (payload != null ? payload.id() : Payload.SWARM.id());
    }

    public NukeProgress nuke() {
        return nuke;
    }

    public int defibCharges() {
        return defibCharges;
    }

    public boolean hasDefibCharge() {
        return defibCharges > 0;
    }

    /** Stocks one more charge (capped at {@link SwarmConfig#maxDefibrillators()}). */
    public void addDefibCharge() {
        // The cap is read from config each call. If the config lowers the cap, existing charges
        // above it are kept until the next load, which clamps them.
        if (defibCharges < SwarmConfig.maxDefibrillators()) {
            defibCharges++;
        }
    }

    /** Consumes one charge. No-op at zero. */
    public void consumeDefibCharge() {
        if (defibCharges > 0) {
            defibCharges--;
        }
    }

    public boolean isDowned() {
        return downed;
    }

    /** The game tick the downed window ends, or 0. */
    public long downedExpireTick() {
        return downedExpireTick;
    }

    /** UUID of who downed this player (empty if not downed / unknown). */
    public String downerUuid() {
        return downerUuid;
    }

    /** Enters the downed state, ending at {@code expireTick}. */
    public void enterDowned(long expireTick, String downerUuid) {
        this.downed = true;
        this.downedExpireTick = expireTick;
        // Null is stored as an empty string so the Downer tag can always be written in save.
        this.downerUuid = downerUuid != null ? downerUuid : "";
    }

    /** Leaves the downed state. */
    public void clearDowned() {
        this.downed = false;
        this.downedExpireTick = 0L;
        this.downerUuid = "";
    }

    public boolean isSpectatePending() {
        return spectatePending;
    }

    public long spectateExpireTick() {
        return spectateExpireTick;
    }

    /** The GameType ordinal to restore the player to when the spectate resolves. */
    public int spectateOriginalGameType() {
        return spectateOriginalGameType;
    }

    /** Queues a pending spectate ending at {@code expireTick}, restoring {@code originalGameType}
     *  afterwards. A SPECTATOR value keeps the previously stored restore type instead (or SURVIVAL
     *  if that is SPECTATOR too), so the player is never restored into spectator. */
    public void enterSpectate(long expireTick, int originalGameType) {
        this.spectatePending = true;
        this.spectateExpireTick = expireTick;
        // The incoming ordinal is clamped first, so an out-of-range value cannot index past
        // GameType.values().
        int t = clampGameType(originalGameType);
        if (t == GameType.SPECTATOR.ordinal()) {
            int existing = clampGameType(this.spectateOriginalGameType);
            // Re-queuing while already spectating passes SPECTATOR in; this keeps the earlier
            // restore type, for example CREATIVE, instead of losing it.
            t = existing == GameType.SPECTATOR.ordinal() ? GameType.SURVIVAL.ordinal() : existing;
        }
        this.spectateOriginalGameType = t;
    }

    /** Clears the pending spectate. */
    public void clearSpectate() {
        this.spectatePending = false;
        this.spectateExpireTick = 0L;
        // Resets the restore type to SURVIVAL, not SPECTATOR, so a later enterSpectate with
        // SPECTATOR falls back to SURVIVAL.
        this.spectateOriginalGameType = GameType.SURVIVAL.ordinal();
    }

    public boolean spectateRetired() {
        return spectateRetired;
    }

    public void setSpectateRetired(boolean retired) {
        this.spectateRetired = retired;
    }

    public boolean starterDefibGranted() {
        return starterDefibGranted;
    }

    public void setStarterDefibGranted(boolean granted) {
        this.starterDefibGranted = granted;
    }

    /** Clamps a GameType ordinal to a valid index. */
    public static int clampGameType(int ordinal) {
        // Bounds the ordinal to the range 0 to values().length - 1. For example, -3 becomes 0 and
        // 99 becomes the last GameType.
        return Math.max(0, Math.min(GameType.values().length - 1, ordinal));
    }

    /** Re-clamps the upgrade tiers to their ladders and the nuke progress. */
    public void clampAll() {
        // Tiers are not clamped on load, so callers must call this after load if the ladders may
        // have shrunk.
        setTier(UpgradeKind.RANGE, UpgradeKind.clampTier(rangeTier, UpgradeKind.RANGE.ladder()));
        setTier(UpgradeKind.COUNT, UpgradeKind.clampTier(countTier, UpgradeKind.COUNT.ladder()));
        setTier(UpgradeKind.DAMAGE, UpgradeKind.clampTier(damageTier, UpgradeKind.DAMAGE.ladder()));
        nuke.clampAll();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Range", rangeTier);
        tag.m_128405_("Count", countTier);
        tag.m_128405_("Damage", damageTier);
        tag.m_128405_("Ammo", ammo.id());
        // The raw mask is saved; the explosive bit is re-added on load.
        tag.m_128405_("Unlocked", unlocked);
        tag.m_128405_("Addons", addonsUnlocked);
        tag.m_128405_("AddonsActive", addonsActive);
        tag.m_128405_("StrikeMode", strikeMode);
        tag.m_128405_("Payload", payloadMode);
        tag.m_128365_("Nuke", nuke.save());
        tag.m_128405_("DefibCharges", defibCharges);
        tag.m_128379_("Downed", downed);
        tag.m_128356_("DownedExpire", downedExpireTick);
        tag.m_128359_("Downer", downerUuid);
        tag.m_128379_("SpectatePending", spectatePending);
        tag.m_128356_("SpectateExpire", spectateExpireTick);
        tag.m_128405_("SpectateGameType", spectateOriginalGameType);
        tag.m_128379_("SpectateRetired", spectateRetired);
        tag.m_128379_("StarterDefib", starterDefibGranted);
        return tag;
    }

    public static PlayerUpgrades load(CompoundTag tag) {
        PlayerUpgrades upgrades = new PlayerUpgrades();
        upgrades.rangeTier = tag.m_128451_("Range");
        upgrades.countTier = tag.m_128451_("Count");
        upgrades.damageTier = tag.m_128451_("Damage");
        // An unknown id resolves to EXPLOSIVE.
        upgrades.ammo = AmmoType.byId(tag.m_128451_("Ammo"));
        upgrades.unlocked = tag.m_128451_("Unlocked") | (1 << AmmoType.EXPLOSIVE.id());
        upgrades.addonsUnlocked = tag.m_128451_("Addons");
        // Without a stored active mask, every unlocked add-on counts as active.
        upgrades.addonsActive = tag.m_128441_("AddonsActive")
                ? (tag.m_128451_("AddonsActive") & upgrades.addonsUnlocked)
                : upgrades.addonsUnlocked;
        // Missing tags read as 0, so an absent StrikeMode loads as 0, not the default of 1.
        upgrades.strikeMode = normalizeStrikeMode(tag.m_128451_("StrikeMode"));
        // Passing the value through Payload.byId and back to id() normalises unknown stored ids to
        // whatever byId returns.
        upgrades.payloadMode = cn.ixvemex.generated.swarmdrones.killstreak.Payload.byId(tag.m_128451_("Payload")).id();
        upgrades.nuke = cn.ixvemex.generated.swarmdrones.nuke.NukeProgress.load(tag.m_128469_("Nuke"));
        // Clamped only from above. A negative stored count stays negative, and hasDefibCharge then
        // reports false.
        upgrades.defibCharges = Math.min(tag.m_128451_("DefibCharges"), SwarmConfig.maxDefibrillators());
        upgrades.downed = tag.m_128471_("Downed");
        upgrades.downedExpireTick = tag.m_128454_("DownedExpire");
        // A missing tag reads as an empty string, which matches the not-downed value.
        upgrades.downerUuid = tag.m_128461_("Downer");
        upgrades.spectatePending = tag.m_128471_("SpectatePending");
        upgrades.spectateExpireTick = tag.m_128454_("SpectateExpire");
        // A missing or SPECTATOR restore type falls back to SURVIVAL.
        upgrades.spectateOriginalGameType = clampGameType(
                tag.m_128441_("SpectateGameType") ? tag.m_128451_("SpectateGameType")
                        : GameType.SURVIVAL.ordinal());
        if (upgrades.spectateOriginalGameType == GameType.SPECTATOR.ordinal()) {
            upgrades.spectateOriginalGameType = GameType.SURVIVAL.ordinal();
        }
        upgrades.starterDefibGranted = tag.m_128471_("StarterDefib");
        upgrades.spectateRetired = tag.m_128471_("SpectateRetired");
        // Never leave a player equipped with ammo they don't own.
        if (!upgrades.isUnlocked(upgrades.ammo)) {
            upgrades.ammo = AmmoType.EXPLOSIVE;
        }
        return upgrades;
    }
}
