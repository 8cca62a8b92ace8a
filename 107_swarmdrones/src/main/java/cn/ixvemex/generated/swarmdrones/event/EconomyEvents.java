/*
 * Awards points for killing or damaging non-player mobs and keeps the client-side point display in
 * step. The death and damage handlers use the same filter (isEligibleTarget) and the same
 * attribution: playerSource first, falling back to lastHitter. The damage handler writes the
 * attributed player's UUID into the mob's persistent data, and the death handler and the diag
 * command read it later. Configuration chooses between paying per point of damage in
 * onLivingDamage and paying a per-mob reward in onLivingDeath; each handler returns early in the
 * other's mode, so a mob never pays both. The login, respawn and dimension-change handlers push
 * point data to the client.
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

/**
 * 统一结算点数：听 {@link LivingDeathEvent}——无论攻击者是玩家本人、玩家操控的坐骑
 * 还是记录了 owner 的被腐化生物，都把奖励记给那名玩家；
 * 击杀玩家不结算。也处理玩家上下线/重生/跨维度时的 HUD 点数同步。
 */
@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EconomyEvents {

    /** 记到怪物持久数据里的"最后命中它的玩家 UUID"；被弹射物/陷阱/无主来源击杀时用来归点。 */
    private static final String TAG_LAST_HITTER = "swarm_last_hitter";

    /**
     * No instances; the event bus calls the static handlers.
     */
    private EconomyEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Client-side deaths and a disabled points system both stop processing before any
        // attribution work.
        if (dead.m_9236_().m_5776_() || !SwarmConfig.pointsEnabled()) {
            return;
        }
        if (!isEligibleTarget(dead)) {
            return;
        }
        // 优先用直接攻击者；取不到（弹射物/陷阱/无主）就回落到"最后命中它的玩家"。
        ServerPlayer killer = playerSource(event.getSource());
        if (killer == null) {
            killer = lastHitter(dead);
        }
        // No attributable player means no reward. The self-check keeps a dead entity from
        // crediting itself.
        if (killer == null || killer == dead) {
            return;
        }
        // 按伤害结算模式下，积分已由伤害事件发放，
        // 死亡时不再发奖励（避免同一目标被"按伤害 + 击杀"双重结算）。
        if (SwarmConfig.pointsByDamage()) {
            return;
        }
        // The reward amount is decided by PointsManager from the dead mob and is paid once, to a
        // single player.
        int reward = PointsManager.rewardFor(dead);
        PointsManager.add(killer, reward);
    }

    /**
     * 可结算点数的目标：排除玩家、被核打击击杀的生物，以及被腐化的生物。
     */
    private static boolean isEligibleTarget(LivingEntity target) {
        // Checks run in order: players are never eligible, then kills flagged by the nuke strike,
        // then corruption. Corruption is only checked in a server level. A corrupted zombie in a
        // server level is ineligible, while an ordinary zombie is eligible.
        if (target instanceof Player) return false;
        if (NukeStrike.isNukeKill(target.m_19879_())) return false;
        if (!(target.m_9236_() instanceof ServerLevel level) || !CorruptionControllerEntity.isCorrupted(level, target)) {
            return true;
        }
        return false;
    }

    /** 取"最后命中它的玩家"（持久数据里的 UUID），先查在线玩家列表，再按 UUID 在本世界查找。 */
    @Nullable
    private static ServerPlayer lastHitter(LivingEntity dead) {
        // Returns null when not in a server level or when the tag is missing or cannot be read.
        // The online player list is searched first and the level's own players second, so an
        // offline last hitter earns nothing.
        if (!(dead.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        CompoundTag data = dead.getPersistentData();
        if (!data.m_128441_(TAG_LAST_HITTER)) {
            return null;
        }
        UUID id;
        try {
            id = data.m_128342_(TAG_LAST_HITTER);
        } catch (Exception ignored) {
            return null;
        }
        if (id == null) return null;
        ServerPlayer online = level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(id);
        if (online != null) return online;
        Player loaded = level.m_46003_(id);
        return loaded instanceof ServerPlayer sp ? sp : null;
    }

    /**
     * 按伤害结算 + 记录最后命中者。
     * 每次命中都把攻击者记进怪物持久数据（用于直接击杀/弹射物/陷阱/无主的点数归因）；
     * 按伤害结算 = 本次伤害四舍五入（{@link #onLivingDeath} 在该模式下不再重复发奖励）。
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // onLivingDamage runs the same client, level and eligibility guards as the death handler
        // before doing any attribution.
        if (!SwarmConfig.pointsEnabled()) return;
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        if (!(target.m_9236_() instanceof ServerLevel)) return;
        if (!isEligibleTarget(target)) return;

        ServerPlayer player = playerSource(event.getSource());
        // If no player caused this hit directly, the player already recorded on the mob is
        // credited, and the same UUID is written back below.
        if (player == null) {
            // 弹射物/陷阱等无直接玩家源——回落到已记录的"最后命中"。
            player = lastHitter(target);
            if (player == null) return;
        }

        // 记录最后命中者（直接攻击也记，无害且统一）。
        target.getPersistentData().m_128362_(TAG_LAST_HITTER, player.m_20148_());

        // 按伤害结算：本次伤害四舍五入计点。
        if (!SwarmConfig.pointsByDamage()) return;
        // The float damage is rounded to the nearest integer: 2.5 becomes 3 points, while 0.4
        // rounds to 0 and awards nothing. The max keeps negative amounts at 0.
        int points = Math.max(0, Math.round(event.getAmount()));
        if (points > 0) {
            PointsManager.add(player, points);
        }
    }

    /** 把伤害来源还原成"该记给的玩家"：玩家本人 / 玩家操控的坐骑 / 被腐化生物的 owner。 */
    @Nullable
    private static ServerPlayer playerSource(DamageSource source) {
        // Checks run in order: the source entity as a player, then a living entity controlled by a
        // player, then a corrupted mob's recorded owner. The owner is looked up only in the mob's
        // own level, so an owner in another dimension yields null.
        Entity entity = source.m_7639_();
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        if (entity instanceof LivingEntity living && living.m_6688_() instanceof ServerPlayer rider) {
            return rider;
        }
        if (entity instanceof LivingEntity livingSource) {
            UUID owner = corruptionOwner(livingSource);
            if (owner != null && livingSource.m_9236_() instanceof ServerLevel ownerLevel) {
                Player ownerPlayer = ownerLevel.m_46003_(owner);
                return ownerPlayer instanceof ServerPlayer sp ? sp : null;
            }
        }
        return null;
    }

    @Nullable
    private static UUID corruptionOwner(LivingEntity e) {
        // A missing or unreadable owner tag means the mob is treated as having no owner.
        CompoundTag data = e.getPersistentData();
        if (!data.m_128441_("swarm_corruption_owner")) return null;
        try {
            return data.m_128342_("swarm_corruption_owner");
        } catch (Exception ignored) {
            return null;
        }
    }

    // ===== 点数 HUD 同步 =====

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // On login the client receives points, upgrades, sentry data and custom shop data in a
        // single pass.
        if (event.getEntity() instanceof ServerPlayer player) {
            PointsManager.sync(player);
            UpgradeManager.sync(player);
            SentryActions.sync(player);
            // 把自定义商店数据同步给客户端。
            CustomShopStore.get().syncTo(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn resends only the points.
        if (event.getEntity() instanceof ServerPlayer player) {
            PointsManager.sync(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change also resends only the points.
        if (event.getEntity() instanceof ServerPlayer player) {
            PointsManager.sync(player);
        }
    }
}
