/*
 * Turns damage to or deaths of non-player mobs into points for a player. The config chooses
 * per-kill or per-damage payment, and each handler exits in the other's mode, so an event never
 * pays both ways. Both handlers use playerSource to find who to credit: a player attacker, a
 * player riding or controlling the attacker, or the player stored as the attacker's corruption
 * owner. Also resends points, upgrade, sentry and shop state on login, and only points on respawn
 * and dimension change.
 */
package cn.ixvemex.generated.swarmdrones.event;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.entity.CorruptionControllerEntity;
import cn.ixvemex.generated.swarmdrones.killstreak.NukeStrike;
import cn.ixvemex.generated.swarmdrones.sentry.SentryActions;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopStore;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Points: rewards players for kills or damage dealt, and syncs state to clients. */
@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EconomyEvents {
    private EconomyEvents() {}

    /** Kill reward — OFF when damage mode is active. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_() || !SwarmConfig.pointsEnabled()) return;
        if (dead instanceof Player) return;                       // never award players
        // The check is keyed on the dead entity's id, so a kill NukeStrike has flagged pays
        // nothing even if a player is credited.
        if (NukeStrike.isNukeKill(dead.m_19879_())) return;       // nuke kill can't pay
        ServerPlayer killer = playerSource(event.getSource());
        if (killer == null || killer == dead) return;
        // In damage mode the hits already paid, so paying again on death would count the mob
        // twice.
        if (SwarmConfig.pointsByDamage()) return;                 // damage mode pays per hit instead
        PointsManager.add(killer, PointsManager.rewardFor(dead));
    }

    /** Damage reward — pays rounded damage per player hit. */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!SwarmConfig.pointsEnabled() || !SwarmConfig.pointsByDamage()) return;
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_() || target instanceof Player) return;
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        // A corrupted mob pays nothing for damage taken, even when a player lands the hit.
        if (CorruptionControllerEntity.isCorrupted(level, target)) return; // corrupted mobs give no points
        if (!SwarmConfig.isAllowedTarget(target)) return;
        ServerPlayer player = playerSource(event.getSource());
        if (player == null) return;
        // Math.round turns 2.5 damage into 3 and 0.4 into 0, so hits under half a point pay
        // nothing. max(0, …) keeps a negative amount from costing points.
        int points = Math.max(0, Math.round(event.getAmount()));
        if (points > 0) PointsManager.add(player, points);
    }

    /** Resolve the responsible player: real player, a mob's player rider, or the corruption owner of the attacker. */
    @Nullable
    private static ServerPlayer playerSource(DamageSource source) {
        Entity entity = source.m_7639_();
        if (entity instanceof ServerPlayer p) return p;
        // Mob controlled by a player → credit the player.
        if (entity instanceof LivingEntity rider && rider.m_6688_() instanceof ServerPlayer gunner) return gunner;
        // Attacker that is itself a corrupted mob → route to its owner.
        if (entity instanceof LivingEntity attacker) {
            UUID owner = corruptionOwner(attacker);
            if (owner != null && attacker.m_9236_() instanceof ServerLevel sl) {
                Player p = sl.m_46003_(owner);
                if (p instanceof ServerPlayer sp) return sp;
            }
        }
        return null;
    }

    @Nullable
    private static UUID corruptionOwner(LivingEntity e) {
        CompoundTag data = e.getPersistentData();
        if (!data.m_128441_("swarm_corruption_owner")) return null;
        try {
            return data.m_128342_("swarm_corruption_owner");
        } catch (Exception ignored) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PointsManager.sync(player);
        UpgradeManager.sync(player);
        SentryActions.sync(player);
        CustomShopStore.get().syncTo(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only points are resent after respawn; the other stores are sent at login.
        if (event.getEntity() instanceof ServerPlayer player) PointsManager.sync(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PointsManager.sync(player);
    }
}
