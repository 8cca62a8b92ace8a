/*
 * Runs the sentry shop on the server against the player's points: buying a sentry item, moving a
 * stat up or down its tier ladder, and choosing or unlocking an ammo type. Each action that
 * changes progress reads the live SentryProgress through progress, changes it, flags SentryStore
 * with markDirty, then calls sync. That way the client receives the new tiers, ammo and unlock
 * mask. Prices come from SentryKind.costBetween and costOf, both tied to the configured cost
 * scale. Failures go through fail, which returns false.
 */
package cn.ixvemex.generated.swarmdrones.sentry;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Server-side logic for everything the sentry shop offers: buying a sentry item,
 * changing a stat tier, switching ammo type (unlocking on first pick), and syncing
 * progress back to the client.
 *
 * Progress is kept per player in {@link SentryStore}.
 */
public final class SentryActions {
    /** Base price of a sentry item before cost scaling. */
    public static final int SENTRY_COST = 500;

    /** Fraction of a tier's purchase price that's refunded when the tier is lowered. */
    private static final double REFUND_RATIO = 0.8;

    private SentryActions() {
    }

    /**
     * Returns the stored progress for the player's UUID, creating it on first use, and clamps it
     * in place. With no player or no server, a new unstored SentryProgress is returned.
     */
    public static SentryProgress progress(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) {
            return new SentryProgress();
        }
        SentryProgress progress = cn.ixvemex.generated.swarmdrones.sentry.SentryStore.get(player.m_20194_())
                .get(player.m_20148_());
        progress.clampAll();
        return progress;
    }

    /**
     * Resolves the ladder values for the current tiers and ammo; stats() clamps again before
     * indexing the ladders.
     */
    public static SentryStats stats(ServerPlayer player) {
        return progress(player).stats();
    }

    /** The price of a sentry item, scaled by the configured cost scale. */
    public static int sentryPrice() {
        // With a cost scale of 1.5 this gives round(500 × 1.5) = 750.
        return Math.round(SENTRY_COST * SwarmConfig.upgradeCostScale());
    }

    /** An ammo type's unlock price, scaled by the configured cost scale. */
    public static int costOf(SentryAmmo ammo) {
        // A null type costs nothing; BLASTER at a scale of 0.5 costs round(1200 × 0.5) = 600.
        if (ammo == null) {
            return 0;
        }
        return Math.round(ammo.unlockCost() * SwarmConfig.upgradeCostScale());
    }

    public static void sync(ServerPlayer player) {
        if (player == null) {
            return;
        }
        SentryProgress progress = progress(player);
        // Unlike the nuke sync, there is no config gate here. The four tiers go out as lifetime,
        // damage, range, rate, followed by the ammo id and the unlock mask, which always has the
        // bullet bit set.
        NetworkHandler.sendSentrySync(player,
                progress.tier(SentryKind.LIFETIME),
                progress.tier(SentryKind.DAMAGE),
                progress.tier(SentryKind.RANGE),
                progress.tier(SentryKind.RATE),
                progress.ammo().id(),
                progress.unlockedMask());
    }

    /** Buys one sentry item and puts it into the player's inventory. */
    public static boolean buySentry(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        if (!SwarmConfig.upgradesEnabled()) {
            return fail(player, "gui.swarm_drones.shop.disabled");
        }
        int price = sentryPrice();
        // Points are checked first and only taken after the item is placed, so a full inventory
        // costs nothing.
        if (PointsManager.get(player) < price) {
            return fail(player, "gui.swarm_drones.shop.no_points");
        }
        ItemStack stack = new ItemStack((ItemLike) ModContent.SENTRY_GUN_ITEM.get());
        if (!player.m_150109_().m_36054_(stack)) {
            return fail(player, "gui.swarm_drones.shop.inventory_full");
        }
        // No SentryProgress changes here, so neither markDirty nor sync is called.
        PointsManager.add(player, -price);
        ok(player, "gui.swarm_drones.shop.sentry_bought", Component.m_237113_(String.valueOf(price)));
        sound(player, ModContent.SENTRY_DEPLOY.get(), 0.8F, 1.1F);
        return true;
    }

    /**
     * Sets the chosen tier for one stat (up with points, down with an 80% refund),
     * or reports why it can't.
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
        SentryKind kind = SentryKind.byIndex(kindIndex);
        int[] ladder = kind.ladder();
        if (targetTier < 0 || targetTier >= ladder.length) {
            return fail(player, "gui.swarm_drones.shop.bad_tier");
        }
        SentryProgress progress = progress(player);
        // A stored tier outside the ladder counts as its nearest valid tier, and asking for the
        // current tier returns false silently.
        int current = SentryKind.clampTier(progress.tier(kind), ladder);
        if (targetTier == current) {
            return false;
        }
        if (targetTier < current) {
            // Example with a cost scale of 1: lowering DAMAGE from 3 to 1 sums the step costs 550
            // + 1000 = 1550 and refunds floor(1550 × 0.8) = 1240.
            int refund = (int) Math.floor(kind.costBetween(targetTier, current) * REFUND_RATIO);
            progress.setTier(kind, targetTier);
            markDirty(player);
            if (refund > 0) {
                PointsManager.add(player, refund);
            }
            sync(player);
            ok(player, "gui.swarm_drones.shop.sentry_tier_down", Component.m_237115_(kind.nameKey()),
                    kind.value(ladder[targetTier]), Component.m_237113_(String.valueOf(refund)));
            sound(player, ModContent.SENTRY_LOCK.get(), 0.7F, 0.9F);
            return true;
        }
        // Raising RANGE from 0 to 2 costs 200 + 450 = 650 whatever the cost scale, since RANGE is
        // not cost-scaled. The balance is checked before points or tier change.
        int price = kind.costBetween(current, targetTier);
        if (PointsManager.get(player) < price) {
            return fail(player, "gui.swarm_drones.shop.no_points");
        }
        PointsManager.add(player, -price);
        progress.setTier(kind, targetTier);
        markDirty(player);
        sync(player);
        ok(player, "gui.swarm_drones.shop.sentry_tier_up", Component.m_237115_(kind.nameKey()),
                kind.value(ladder[targetTier]), Component.m_237113_(String.valueOf(price)));
        sound(player, ModContent.SENTRY_LOCK.get(), 0.7F, 1.4F);
        return true;
    }

    /**
     * Switches the active ammo type, unlocking it (one-time payment) on first
     * pick. Switching to an already-unlocked type is free.
     */
    public static boolean selectAmmo(ServerPlayer player, int ammoId) {
        if (player == null) {
            return false;
        }
        if (!SwarmConfig.upgradesEnabled()) {
            return fail(player, "gui.swarm_drones.shop.disabled");
        }
        // An unknown id maps to BULLET, so a bad id while bullets are active returns false.
        SentryAmmo type = SentryAmmo.byId(ammoId);
        SentryProgress progress = progress(player);
        if (progress.ammo() == type) {
            return false;
        }
        Component name = Component.m_237115_(type.nameKey());
        // BULLET always counts as unlocked, so it is never charged for.
        if (progress.isAmmoUnlocked(type)) {
            progress.setAmmo(type);
            ok(player, "gui.swarm_drones.shop.sentry_ammo_switched", name);
        } else {
            int price = costOf(type);
            if (PointsManager.get(player) < price) {
                return fail(player, "gui.swarm_drones.shop.no_points");
            }
            PointsManager.add(player, -price);
            // setAmmo also sets the type's unlock bit, so later switches back to it are free.
            progress.setAmmo(type);
            ok(player, "gui.swarm_drones.shop.sentry_ammo_unlocked", name, Component.m_237113_(String.valueOf(price)));
        }
        // Both the free switch and the paid unlock are saved and synced.
        markDirty(player);
        sync(player);
        sound(player, ModContent.SENTRY_TRACK.get(), 0.7F, 1.2F);
        return true;
    }

    private static void markDirty(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server != null) {
            SentryStore.get(server).markDirty();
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

    private static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        if (sound == null) {
            return;
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }
}
