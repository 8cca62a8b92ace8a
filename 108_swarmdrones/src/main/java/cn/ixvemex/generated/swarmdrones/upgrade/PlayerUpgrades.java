/*
 * Holds one player's upgrade state and converts it to and from a CompoundTag. The state covers the
 * range, count and damage tiers, the chosen ammo with its unlock bitmask, the add-on unlocked and
 * active bitmasks, the strike mode, payload, nuke progress, defibrillator charges and downed
 * status. Setters normalize their input where a rule applies: EXPLOSIVE is always unlocked, active
 * add-ons stay within unlocked ones, and strike mode stays in 0..2. Tiers are stored raw until
 * clampAll trims them to the current ladders.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.killstreak.Payload;
import cn.ixvemex.generated.swarmdrones.nuke.NukeProgress;

import net.minecraft.nbt.CompoundTag;

public final class PlayerUpgrades {
    /**
     * Tiers are indexes into UpgradeKind ladders, not the ladder values; setTier and load accept
     * any int, and only clampAll brings them into range.
     */
    private int rangeTier;
    private int countTier;
    private int damageTier;
    private AmmoType ammo = AmmoType.EXPLOSIVE;
    /**
     * Bit n set means the AmmoType with id n is unlocked; starts as 1 (EXPLOSIVE only).
     */
    private int unlocked = 1 << AmmoType.EXPLOSIVE.id();
    /**
     * Bit n refers to AmmoAddon id n; unlockAddon, toggleAddon, setAddonMasks and load keep active
     * bits a subset of unlocked ones.
     */
    private int addonsUnlocked;
    private int addonsActive;
    private int strikeMode = 1;
    private int payloadMode = Payload.SWARM.id();
    private NukeProgress nuke = new NukeProgress();
    private int defibCharges;
    private boolean downed;
    private long downedExpireTick;
    private String downerUuid = "";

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

    public void setAmmo(AmmoType type) {
        ammo = type;
        // 选用即解锁
        unlocked |= 1 << type.id();
    }

    public boolean isUnlocked(AmmoType type) {
        return type == AmmoType.EXPLOSIVE || (unlocked & (1 << type.id())) != 0;
    }

    public int unlockedMask() {
        return unlocked | (1 << AmmoType.EXPLOSIVE.id());
    }

    public void setUnlockedMask(int mask) {
        // 爆炸弹永远解锁
        unlocked = mask | (1 << AmmoType.EXPLOSIVE.id());
    }

    //region 弹药附加功能

    public boolean isAddonUnlocked(AmmoAddon addon) {
        return addon != null && (addonsUnlocked & (1 << addon.id())) != 0;
    }

    public boolean isAddonActive(AmmoAddon addon) {
        return addon != null && (addonsActive & (1 << addon.id())) != 0;
    }

    /** 解锁并默认启用。 */
    public void unlockAddon(AmmoAddon addon) {
        if (addon == null) {
            return;
        }
        addonsUnlocked |= 1 << addon.id();
        addonsActive |= 1 << addon.id();
    }

    /** 切换启用状态（仅已解锁可切）；返回是否确实切换。 */
    public boolean toggleAddon(AmmoAddon addon) {
        // isAddonUnlocked also rejects null, so the XOR below never sees a null add-on; for
        // example, flipping bit 2 switches WHITE_PHOSPHORUS on or off.
        if (!isAddonUnlocked(addon)) {
            return false;
        }
        addonsActive ^= 1 << addon.id();
        return true;
    }

    public int addonMask() {
        return addonsActive;
    }

    public int addonUnlockedMask() {
        return addonsUnlocked;
    }

    /**
     * Example: unlocked 0b101 with active 0b111 stores active as 0b101.
     */
    public void setAddonMasks(int unlocked, int active) {
        addonsUnlocked = unlocked;
        // 已启用必须是已解锁的子集
        addonsActive = active & unlocked;
    }

    //endregion


    public int strikeMode() {
        return strikeMode;
    }

    /** 精准=0 波浪=1 伏击=2 */
    public void setStrikeMode(int mode) {
        strikeMode = normalizeStrikeMode(mode);
    }

    /**
     * Only 0 and 2 pass through; 1 and every other value, such as 7 or -1, become 1.
     */
    private static int normalizeStrikeMode(int mode) {
        return switch (mode) {
            case 0 -> 0;
            case 2 -> 2;
            default -> 1;   // 未知一律降级为波浪
        };
    }

    public Payload payload() {
        return Payload.byId(payloadMode);
    }

    public void setPayload(Payload payload) {
        payloadMode = payload == null ? Payload.SWARM.id() : payload.id();
    }


    //region 核弹
    public NukeProgress nuke() {
        return nuke;
    }
    //endregion

    //region 除颤仪

    public int defibCharges() {
        return defibCharges;
    }

    public boolean hasDefibCharge() {
        return defibCharges > 0;
    }

    public void addDefibCharge() {
        // The cap is read from config on every call, so lowering it blocks new charges but leaves
        // existing ones in place.
        int max = SwarmConfig.maxDefibrillators();
        if (defibCharges < max) {
            defibCharges++;
        }
    }

    public void consumeDefibCharge() {
        if (defibCharges > 0) {
            defibCharges--;
        }
    }

    //endregion

    //region 击倒

    public boolean isDowned() {
        return downed;
    }

    public long downedExpireTick() {
        return downedExpireTick;
    }

    public String downerUuid() {
        return downerUuid;
    }

    public void enterDowned(long expireTick, String downerUuid) {
        downed = true;
        downedExpireTick = expireTick;
        // A null downer becomes an empty string, matching the cleared state.
        this.downerUuid = downerUuid == null ? "" : downerUuid;
    }

    public void clearDowned() {
        downed = false;
        downedExpireTick = 0L;
        downerUuid = "";
    }
    //endregion


    public void clampAll() {
        // Each tier is clamped against its ladder as configured at call time; a tier of 5 with a
        // four-rung ladder becomes 3.
        setTier(UpgradeKind.RANGE, UpgradeKind.clampTier(rangeTier, UpgradeKind.RANGE.ladder()));
        setTier(UpgradeKind.COUNT, UpgradeKind.clampTier(countTier, UpgradeKind.COUNT.ladder()));
        setTier(UpgradeKind.DAMAGE, UpgradeKind.clampTier(damageTier, UpgradeKind.DAMAGE.ladder()));
        nuke.clampAll();
    }

    //region 持久化

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Range", rangeTier);
        tag.m_128405_("Count", countTier);
        tag.m_128405_("Damage", damageTier);
        tag.m_128405_("Ammo", ammo.id());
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
        return tag;
    }

    public static PlayerUpgrades load(CompoundTag tag) {
        PlayerUpgrades u = new PlayerUpgrades();
        u.rangeTier = tag.m_128451_("Range");
        u.countTier = tag.m_128451_("Count");
        u.damageTier = tag.m_128451_("Damage");
        u.ammo = AmmoType.byId(tag.m_128451_("Ammo"));
        // Bit 0 is forced on, so an old or empty save still leaves EXPLOSIVE unlocked.
        u.unlocked = tag.m_128451_("Unlocked") | (1 << AmmoType.EXPLOSIVE.id());
        u.addonsUnlocked = tag.m_128451_("Addons");
        // 无启用位图时默认全部启用
        u.addonsActive = tag.m_128441_("AddonsActive")
                ? tag.m_128451_("AddonsActive") & u.addonsUnlocked
                : u.addonsUnlocked;
        u.strikeMode = normalizeStrikeMode(tag.m_128451_("StrikeMode"));
        // Passing the stored id through Payload.byId stores the id of the payload it resolves to,
        // not the raw number.
        u.payloadMode = Payload.byId(tag.m_128451_("Payload")).id();
        u.nuke = NukeProgress.load(tag.m_128469_("Nuke"));
        // Saved charges above the current config maximum are cut down to it.
        u.defibCharges = Math.min(tag.m_128451_("DefibCharges"), SwarmConfig.maxDefibrillators());
        u.downed = tag.m_128471_("Downed");
        u.downedExpireTick = tag.m_128454_("DownedExpire");
        u.downerUuid = tag.m_128461_("Downer");
        // 存档记了未解锁的弹种时回退为爆炸弹
        if (!u.isUnlocked(u.ammo)) {
            // This check runs after unlocked is restored; run earlier, it would test the default
            // mask and reset almost any saved ammo.
            u.ammo = AmmoType.EXPLOSIVE;
        }
        return u;
    }
    //endregion
}
