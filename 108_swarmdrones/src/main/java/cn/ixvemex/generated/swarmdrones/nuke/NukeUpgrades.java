/*
 * Handles a player's nuke upgrade tiers on the server: reading the stored progress, moving one
 * kind up or down its ladder against the points balance, and pushing all five tiers to the client.
 * selectTier runs its config and range checks first. It then changes the tier, flags UpgradeStore
 * for saving, adjusts points, and calls sync, so the client receives the tiers only after they
 * change. fail and ok report the outcome to the player, and sound plays a cue at the player's
 * position.
 */
package cn.ixvemex.generated.swarmdrones.nuke;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Server-side logic for the nuke upgrade tree: progress lookup, tier selection
 * (with 80% downgrade refunds), and syncing the tiers to the client.
 *
 * Progress is kept in {@link UpgradeStore}. Terrain upgrades are refused while the
 * "nuke terrain damage" server config option is off.
 */
public final class NukeUpgrades {
    /** Fraction of a tier's purchase price refunded when it's downgraded. */
    private static final double REFUND_RATIO = 0.8;

    private NukeUpgrades() {
    }

    /**
     * Returns the live progress object from UpgradeStore for this player's UUID, clamped in place
     * so every tier sits inside its ladder. With no player or no server, a new unstored
     * NukeProgress is returned, and changes made to it are kept nowhere.
     */
    public static NukeProgress progress(@Nullable ServerPlayer player) {
        if (player == null || player.m_20194_() == null) {
            return new NukeProgress();
        }
        NukeProgress progress = UpgradeStore.get(player.m_20194_())
                .get(player.m_20148_())
                .nuke();
        progress.clampAll();
        return progress;
    }

    public static void sync(@Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The terrain flag is sent even when every tier is zeroed, so the client always learns
        // whether terrain damage is on.
        boolean terrain = SwarmConfig.nukeTerrainDamage();
        if (!SwarmConfig.upgradesEnabled() || !SwarmConfig.nukeEnabled()) {
            // With upgrades or the nuke disabled, all five tiers go out as zero.
            NetworkHandler.sendNukeUpgradeSync(player, 0, 0, 0, 0, 0, terrain);
            return;
        }
        NukeProgress progress = progress(player);
        // Tiers go out in the order range, damage, terrain, shockwave, ember, and the receiving
        // side must read them in that same order.
        NetworkHandler.sendNukeUpgradeSync(player,
                progress.tier(NukeKind.RANGE),
                progress.tier(NukeKind.DAMAGE),
                progress.tier(NukeKind.TERRAIN),
                progress.tier(NukeKind.SHOCKWAVE),
                progress.tier(NukeKind.EMBER),
                terrain);
    }

    /**
     * Sets the chosen tier for one kind (up with points, down with an 80% refund), or
     * reports any problem on the action bar.
     *
     * @return true only if the tier actually changed.
     */
    public static boolean selectTier(ServerPlayer player, int kindIndex, int targetTier) {
        if (player == null) {
            return false;
        }
        if (!SwarmConfig.upgradesEnabled()) {
            return fail(player, "gui.swarm_drones.shop.disabled");
        }
        if (!SwarmConfig.nukeEnabled()) {
            return fail(player, "gui.swarm_drones.payload.nuke_disabled");
        }
        NukeKind kind = NukeKind.byIndex(kindIndex);
        int[] ladder = kind.ladder();
        if (targetTier < 0 || targetTier >= ladder.length) {
            return fail(player, "gui.swarm_drones.shop.bad_tier");
        }
        // Tiers of 16 and above are refused even when a ladder is longer.
        if (targetTier >= 16) {
            return fail(player, "gui.swarm_drones.shop.bad_tier");
        }
        // Any terrain change, downgrades included, is refused while terrain damage is off, so no
        // terrain refund can be taken then.
        if (kind == NukeKind.TERRAIN && !SwarmConfig.nukeTerrainDamage()) {
            return fail(player, "gui.swarm_drones.shop.nuke.terrain_disabled");
        }
        NukeProgress progress = progress(player);
        // A stored tier outside the ladder is treated as the nearest valid one. Asking for the
        // current tier returns false with no message or sound.
        int current = NukeKind.clampTier(progress.tier(kind), ladder);
        if (targetTier == current) {
            return false;
        }
        if (targetTier < current) {
            // The refund is 80% of the summed step costs, rounded down. A cost of 1000 gives 800,
            // and a cost of 1 gives floor(0.8) = 0, which the check below skips.
            int refund = (int) Math.floor(kind.costBetween(targetTier, current) * REFUND_RATIO);
            progress.setTier(kind, targetTier);
            markDirty(player);
            if (refund > 0) {
                PointsManager.add(player, refund);
            }
            sync(player);
            ok(player, "gui.swarm_drones.shop.nuke.tier_down", Component.m_237115_(kind.nameKey()),
                    kind.value(ladder[targetTier]), Component.m_237113_(String.valueOf(refund)));
            sound(player, ModContent.SENTRY_RETIRE.get(), 0.7F, 0.9F);
            return true;
        }
        int price = kind.costBetween(current, targetTier);
        // The balance is checked before anything changes, so a failed upgrade leaves both points
        // and tier untouched.
        if (PointsManager.get(player) < price) {
            return fail(player, "gui.swarm_drones.shop.no_points");
        }
        PointsManager.add(player, -price);
        progress.setTier(kind, targetTier);
        markDirty(player);
        sync(player);
        ok(player, "gui.swarm_drones.shop.nuke.tier_up", Component.m_237115_(kind.nameKey()),
                kind.value(ladder[targetTier]), Component.m_237113_(String.valueOf(price)));
        sound(player, ModContent.SENTRY_LOCK.get(), 0.7F, 1.4F);
        return true;
    }

    /**
     * Without a server there is no store to flag, and the change is not saved.
     */
    private static void markDirty(ServerPlayer player) {
        if (player.m_20194_() != null) {
            UpgradeStore.get(player.m_20194_()).markDirty();
        }
    }

    /**
     * Shows the key in red, plays a low retire cue and returns false, so callers can return its
     * result directly.
     */
    private static boolean fail(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(key, args).m_130940_(ChatFormatting.RED), true);
        sound(player, ModContent.SENTRY_RETIRE.get(), 0.5F, 0.7F);
        return false;
    }

    private static void ok(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(key, args).m_130940_(ChatFormatting.AQUA), true);
    }

    private static void sound(ServerPlayer player, @Nullable SoundEvent sound, float volume, float pitch) {
        if (sound == null) {
            return;
        }
        // Plays at the player's coordinates in the player's own level, in the PLAYERS category.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }
}
