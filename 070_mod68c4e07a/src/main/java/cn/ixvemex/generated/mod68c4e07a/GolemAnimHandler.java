/*
 * Connects Forge events to the golem attack code: a hurt event from a mob's direct hit starts an
 * attack, the end of each server tick advances the damage scheduler, server shutdown clears
 * scheduler, runtime and pose caches, and a player who starts tracking an entity is sent its
 * cached weapon pose. It holds no state of its own; each state it touches lives in the scheduler,
 * compat hooks and pose holder.
 */
package cn.ixvemex.generated.mod68c4e07a;

import cn.ixvemex.generated.mod68c4e07a.network.AnimNetwork;
import cn.ixvemex.generated.mod68c4e07a.network.WeaponPoseSyncPacket;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseData;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseHolder;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/** 傀儡事件挂载：LivingHurtEvent（触发）、ServerTick（排期推进）、ServerStopped（清理）、
 *  StartTracking（姿态补发）。 */
public final class GolemAnimHandler {

    /** 生物直接造成伤害时触发攻击处理。 */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        // Only living direct sources pass; projectiles and other non-living sources stop here.
        if (!(source.m_7640_() instanceof LivingEntity attacker)) return;
        if (source.m_7639_() != attacker) return;   // 仅直接伤害（直接来源即真正来源）
        if (!(attacker instanceof Mob golem)) return;
        // Any Mob reaches trigger; this handler applies no further filtering.
        GolemCompatHooks.trigger(golem, event.getEntity());
    }

    /** 每服 tick 末推进全部排期。 */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to END makes the scheduler advance once per server tick rather than at both
        // phases.
        if (event.phase == TickEvent.Phase.END) {
            GolemDamageScheduler.onServerTick();
        }
    }

    /** 服务器停止：清理调度表、运行时状态和武器姿态缓存。 */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        GolemDamageScheduler.clearAll();
        GolemCompatHooks.clearRuntimeState();
        WeaponPoseHolder.clear();
    }

    /** 玩家开始追踪实体时（仅服务端）补发该实体的非零武器姿态。 */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // When this flag is set the handler returns, so poses are sent only from the server side.
        if (event.getTarget().m_9236_().f_46443_) {
            return;
        }
        // The pose cache is keyed by the value from m_20148_, while the packet carries the value
        // from m_19879_.
        WeaponPoseData pose = WeaponPoseHolder.peek(event.getTarget().m_20148_());
        // Nothing is sent for a missing or zero pose.
        if (pose == null || pose.isZero()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            AnimNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new WeaponPoseSyncPacket(event.getTarget().m_19879_(), pose));
        }
    }
}
