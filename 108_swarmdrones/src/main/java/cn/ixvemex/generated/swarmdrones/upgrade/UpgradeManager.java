/*
 * Handles the drone shop on the server: it checks each upgrade, ammo, addon, strike-mode and item
 * purchase against the player's points and stored state, then writes the change and sends the new
 * state back. Every transaction follows the same order. It loads the player's record from
 * UpgradeStore, validates the request and charges or refunds through PointsManager. It then
 * mutates the record, calls markDirty so the save data is written, pushes sync to the client and
 * reports the outcome through ok or fail with a sound. stats reads the same record to build
 * SwarmStats for gameplay.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.killstreak.NukePermits;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.nuke.NukeUpgrades;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side gateway for the drone upgrade system. Resolves a player's
 * {@link PlayerUpgrades} into the {@link SwarmStats} the spawner uses, and
 * handles the purchase / ammo-select transactions coming in from the shop
 * screens.
 *
 * <p>Switch-off semantics: when {@link SwarmConfig#upgradesEnabled()} is false
 * {@link #stats} returns the legacy fixed values and the upgrade transactions
 * are refused with a "disabled" message.
 */
public final class UpgradeManager {
    /** Base point price of the drone phone, before cost scaling. */
    public static final int PHONE_COST = 2000;
    /** Base point price of the nuke case, before cost scaling. */
    public static final int NUKE_CASE_COST = 10000;

    /**
     * Private so the class acts only as a holder of static helpers.
     */
    private UpgradeManager() {
    }

    // ---------- gameplay resolution ----------

    public static SwarmStats stats(ServerPlayer player) {
        if (!SwarmConfig.upgradesEnabled()) {
            return SwarmStats.legacy(SwarmConfig.attackCount());
        }
        // The player's server locates the save data and the UUID picks the record; a first-time
        // player gets an empty record from UpgradeStore.
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        // The tiers below are used directly as array indexes into each ladder, so clampAll runs
        // before any lookup.
        u.clampAll();
        int search = UpgradeKind.RANGE.ladder()[u.tier(UpgradeKind.RANGE)];
        int count = UpgradeKind.COUNT.ladder()[u.tier(UpgradeKind.COUNT)];
        float damage = UpgradeKind.DAMAGE.ladder()[u.tier(UpgradeKind.DAMAGE)];
        // A stored ammo type that is not unlocked falls back to EXPLOSIVE instead of being handed
        // to the spawner.
        AmmoType ammo = u.isUnlocked(u.ammo()) ? u.ammo() : AmmoType.EXPLOSIVE;
        return new SwarmStats(search, count, damage, ammo, u.addonMask(),
                u.strikeMode());
    }

    /** Push the live state to the owner (GUI data). Sends default values when disabled. */
    public static void sync(ServerPlayer player) {
        if (!SwarmConfig.upgradesEnabled()) {
            // When disabled, every tier is 0, the ammo is EXPLOSIVE, the unlocked mask and strike
            // mode are 1 and the enabled flag is false, so the screen can show the shop as
            // switched off.
            NetworkHandler
                    .sendUpgradeSync(player, 0, 0, 0, AmmoType.EXPLOSIVE.id(), 1,
                            0, 0, 1, false);
            // Nuke state is still pushed when upgrades are off, because permits and payload do not
            // depend on that switch.
            syncNuke(player);
            return;
        }
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        u.clampAll();
        NetworkHandler
                .sendUpgradeSync(player, u.tier(UpgradeKind.RANGE),
                        u.tier(UpgradeKind.COUNT), u.tier(UpgradeKind.DAMAGE),
                        u.ammo().id(), u.unlockedMask(), u.addonUnlockedMask(),
                        u.addonMask(), u.strikeMode(), true);
        syncNuke(player);
    }

    /** Push the nuke state (permits + payload selection) to the owner. */
    public static void syncNuke(ServerPlayer player) {
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        // Permits come from the separate NukePermits save data, while the payload comes from the
        // upgrade record.
        NetworkHandler.sendNukeSync(player,
                NukePermits
                        .get(player.m_20194_()).count(player.m_20148_()),
                u.payload().id());
        NukeUpgrades.sync(player);
    }

    // ---------- transactions (server-validated) ----------

    /** Select a tier on a module to {@code targetTier} — one click jumps
     *  straight to any level. Up-selling pays the cost between the current
     *  and the target tier. Down-selling refunds 80% of the removed tiers'
     *  total cost. */
    public static boolean selectTier(ServerPlayer player, int kindIndex, int targetTier) {
        if (!SwarmConfig.upgradesEnabled()) return fail(player, "gui.swarm_drones.shop.disabled");
        UpgradeKind kind = UpgradeKind.byIndex(kindIndex);
        int[] ladder = kind.ladder();
        // Rejects out-of-range targets before touching stored state; for example, a three-entry
        // ladder accepts only 0, 1 or 2.
        if (targetTier < 0 || targetTier >= ladder.length)
            return fail(player, "gui.swarm_drones.shop.bad_tier");

        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        u.clampAll();
        int cur = u.tier(kind);
        // Re-selecting the current tier is a silent no-op that returns false without a message or
        // a charge.
        if (targetTier == cur) return false;

        if (targetTier < cur) {
            // 倒购：拆回去退 80%。
            int refund = (int) java.lang.Math.floor(
                    kind.costBetween(targetTier, cur) * 0.8);
            u.setTier(kind, targetTier);
            UpgradeStore.get(player.m_20194_()).markDirty();
            // A zero refund (for example, a cost of 1 floors to 0) skips the points call entirely.
            if (refund > 0) PointsManager.add(player, refund);
            sync(player);
            ok(player, "gui.swarm_drones.shop.rolled_back",
                    Component.m_237115_(kind.nameKey()),
                    kind.value(ladder[targetTier]),
                    Component.m_237113_(String.valueOf(refund)));
            sound(player, 0.85f);
            return true;
        }

        // The price covers only the tiers between cur and targetTier, so jumping from tier 1 to
        // tier 3 pays for tiers 2 and 3, not from zero.
        int price = kind.costBetween(cur, targetTier);
        int points = PointsManager.get(player);
        // Points are checked before anything changes, so a failed purchase leaves both the points
        // and the tier untouched.
        if (points < price) return fail(player, "gui.swarm_drones.shop.no_points");
        PointsManager.add(player, -price);
        u.setTier(kind, targetTier);
        UpgradeStore.get(player.m_20194_()).markDirty();
        sync(player);
        ok(player, "gui.swarm_drones.shop.upgraded",
                Component.m_237115_(kind.nameKey()),
                kind.value(ladder[targetTier]),
                Component.m_237113_(String.valueOf(price)));
        sound(player, 1.45f);
        return true;
    }

    /** Switch to {@code ammoId} — locked types cost points and persist. */
    public static boolean selectAmmo(ServerPlayer player, int ammoId) {
        if (!SwarmConfig.upgradesEnabled()) return fail(player, "gui.swarm_drones.shop.disabled");
        AmmoType type = AmmoType.byId(ammoId);
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        // Picking the ammo already in use returns false with no message and no charge.
        if (u.ammo() == type) return false;

        Component name = Component.m_237115_(type.nameKey());
        // An already unlocked type switches for free; only a locked type goes through the priced
        // branch.
        if (u.isUnlocked(type)) {
            u.setAmmo(type);
            ok(player, "gui.swarm_drones.shop.ammo_switched", name);
        } else {
            // The price is scaled through costOf, so it matches whatever the shop displays for the
            // same type.
            int price = costOf(type);
            if (PointsManager.get(player) < price)
                return fail(player, "gui.swarm_drones.shop.no_points");
            PointsManager.add(player, -price);
            u.setAmmo(type);
            ok(player, "gui.swarm_drones.shop.ammo_unlocked", name,
                    Component.m_237113_(String.valueOf(price)));
        }
        UpgradeStore.get(player.m_20194_()).markDirty();
        sync(player);
        sound(player, 1.2f);
        return true;
    }

    /** Buy an ammo-unique addon (persist) or toggle it (free). */
    public static boolean selectAddon(ServerPlayer player, int addonId) {
        if (!SwarmConfig.upgradesEnabled()) return fail(player, "gui.swarm_drones.shop.disabled");
        AmmoAddon addon = AmmoAddon.byId(addonId);
        if (addon == null) return fail(player, "gui.swarm_drones.shop.bad_tier");
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        // Addons belong to one ammo type, so a request is refused unless that type is the one
        // currently selected; the message names the required ammo.
        if (u.ammo() != addon.ammo())
            return fail(player, "gui.swarm_drones.shop.addon_wrong_ammo",
                    Component.m_237115_(addon.ammo().nameKey()));

        Component name = Component.m_237115_(addon.nameKey());
        if (u.isAddonUnlocked(addon)) {
            u.toggleAddon(addon);
            UpgradeStore.get(player.m_20194_()).markDirty();
            sync(player);
            // The active state is read after the toggle, so the message and pitch reflect the new
            // state: 1.4 when switched on, 0.9 when off.
            boolean on = u.isAddonActive(addon);
            ok(player, on ? "gui.swarm_drones.shop.addon_on"
                    : "gui.swarm_drones.shop.addon_off", name);
            sound(player, on ? 1.4f : 0.9f);
            return true;
        }
        // This is the same formula as costOf(AmmoAddon); for example, an unlock cost of 500 at a
        // scale of 1.5 rounds 750.0 to 750.
        int price = java.lang.Math.round(addon.unlockCost() * SwarmConfig.upgradeCostScale());
        if (PointsManager.get(player) < price)
            return fail(player, "gui.swarm_drones.shop.no_points");
        PointsManager.add(player, -price);
        u.unlockAddon(addon);
        UpgradeStore.get(player.m_20194_()).markDirty();
        sync(player);
        ok(player, "gui.swarm_drones.shop.addon_unlocked", name,
                Component.m_237113_(String.valueOf(price)));
        sound(player, 1.6f);
        return true;
    }

    /** Select the bombing pattern — free switch, persists. Unknown modes fall back to 1. */
    public static boolean selectStrikeMode(ServerPlayer player, int mode) {
        if (!SwarmConfig.upgradesEnabled()) return fail(player, "gui.swarm_drones.shop.disabled");
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        // Any value other than 0 or 2 is treated as 1, so a stray 5 from the client still selects
        // a valid mode.
        int norm = switch (mode) {
            case 0 -> 0;
            case 2 -> 2;
            default -> 1;
        };
        // No change, no message and no save when the normalised mode is already stored.
        if (u.strikeMode() == norm) return false;
        u.setStrikeMode(norm);
        UpgradeStore.get(player.m_20194_()).markDirty();
        sync(player);
        ok(player, "gui.swarm_drones.shop.strike_switched",
                Component.m_237115_(strikeModeNameKey(norm)));
        sound(player, 1.2f);
        return true;
    }

    /**
     * Uses the same 0/2/default split as selectStrikeMode, so every normalised mode has a name
     * key.
     */
    private static String strikeModeNameKey(int mode) {
        return switch (mode) {
            case 0 -> "gui.swarm_drones.shop.strike_all";
            case 2 -> "gui.swarm_drones.shop.strike_ambush";
            default -> "gui.swarm_drones.shop.strike_wave";
        };
    }

    /** Scaled point price of an addon (see {@link SwarmConfig#upgradeCostScale()}). */
    public static int costOf(AmmoAddon addon) {
        // Math.round on a float returns an int; for example, 300 * 0.5 = 150.0 rounds to 150, and
        // 333 * 0.5 = 166.5 rounds up to 167.
        return java.lang.Math.round(addon.unlockCost() * SwarmConfig.upgradeCostScale());
    }

    /** Scaled point price of an ammo type. */
    public static int costOf(AmmoType type) {
        return java.lang.Math.round(type.unlockCost() * SwarmConfig.upgradeCostScale());
    }

    /** Buys the drone phone item into the inventory for the scaled
     *  {@value #PHONE_COST} points. */
    public static boolean buyPhone(ServerPlayer player) {
        // At a cost scale of 0.5 the phone costs round(2000 * 0.5) = 1000 points.
        int price = java.lang.Math.round(PHONE_COST * SwarmConfig.upgradeCostScale());
        if (PointsManager.get(player) < price)
            return fail(player, "gui.swarm_drones.shop.no_points");
        ItemStack phone = new ItemStack(
                ModContent.SWARM_DRONE_PHONE.get());
        // The item is inserted before any points are taken, so a full inventory costs nothing and
        // returns false with its own red message, without the fail sound.
        if (!player.m_150109_().m_36054_(phone)) {
            player.m_5661_(Component.m_237115_(
                    "gui.swarm_drones.shop.inventory_full").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        PointsManager.add(player, -price);
        ok(player, "gui.swarm_drones.shop.phone_bought", Component.m_237113_(String.valueOf(price)));
        sound(player, 1.3f);
        return true;
    }

    /** Buys the nuke case item into the inventory for the scaled
     *  {@value #NUKE_CASE_COST} points. */
    public static boolean buyNukeCase(ServerPlayer player) {
        if (!SwarmConfig.nukeEnabled())
            return fail(player, "gui.swarm_drones.payload.nuke_disabled");
        // At a scale of 1.25 the case costs round(10000 * 1.25) = 12500 points.
        int price = java.lang.Math.round(NUKE_CASE_COST
                * SwarmConfig.upgradeCostScale());
        if (PointsManager.get(player) < price)
            return fail(player, "gui.swarm_drones.shop.no_points");
        ItemStack box = new ItemStack(
                ModContent.NUKE_CASE.get());
        if (!player.m_150109_().m_36054_(box)) {
            player.m_5661_(Component.m_237115_(
                    "gui.swarm_drones.shop.inventory_full").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        PointsManager.add(player, -price);
        ok(player, "gui.swarm_drones.shop.nuke_case_bought", Component.m_237113_(String.valueOf(price)));
        sound(player, 1.3f);
        return true;
    }

    /** Buys one defibrillator charge, up to {@link SwarmConfig#maxDefibrillators()}. */
    public static boolean buyDefib(ServerPlayer player) {
        if (!SwarmConfig.downedEnabled())
            return fail(player, "gui.swarm_drones.downed.disabled");
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        // The charge cap is checked before the price, so a player who is already full sees that
        // reason even when short on points.
        if (u.defibCharges() >= SwarmConfig.maxDefibrillators())
            return fail(player, "gui.swarm_drones.downed.charges_full");
        // The defibrillator price starts from a configured base rather than a constant, and then
        // takes the same cost scale as every other item.
        int price = java.lang.Math.round(SwarmConfig.defibBasePrice()
                * SwarmConfig.upgradeCostScale());
        if (PointsManager.get(player) < price)
            return fail(player, "gui.swarm_drones.shop.no_points");
        u.addDefibCharge();
        UpgradeStore.get(player.m_20194_()).markDirty();
        PointsManager.add(player, -price);
        // Only the charge count is sent here rather than a full sync, since no upgrade tier or
        // ammo changed.
        NetworkHandler.sendDefibCharges(player, u.defibCharges());
        ok(player, "gui.swarm_drones.downed.bought", Component.m_237113_(String.valueOf(price)));
        sound(player, 1.1f);
        return true;
    }

    // ---------- feedback ----------

    private static boolean fail(ServerPlayer player, String key, Object... args) {
        // Shows the key in red with any format arguments; callers write return fail(...) because
        // the method always returns false.
        player.m_5661_(
                Component.m_237110_(key, args).m_130940_(ChatFormatting.RED), true);
        // Plays a quiet, low-pitched sound at the player's position (volume and pitch both 0.6),
        // so failures sound different from successes.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12209_.m_203334_(),
                SoundSource.PLAYERS, 0.6f, 0.6f);
        return false;
    }

    private static void ok(ServerPlayer player, String key, Object... args) {
        // Success messages use the same call as fail but in aqua, and play no sound, so each
        // caller picks its own pitch through sound.
        player.m_5661_(
                Component.m_237110_(key, args).m_130940_(ChatFormatting.AQUA), true);
    }

    private static void sound(ServerPlayer player, float pitch) {
        // Volume is fixed at 0.8; callers vary only the pitch, for example 1.45 for an upgrade and
        // 0.85 for a rollback.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12216_.m_203334_(),
                SoundSource.PLAYERS, 0.8f, pitch);
    }
}
