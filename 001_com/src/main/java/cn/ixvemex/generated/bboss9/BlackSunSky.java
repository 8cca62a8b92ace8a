/*
 * Tracks black suns per server level from join and leave events and, at the end of every server
 * tick, sets the time of the server's m_129783_ level from the highest phase among tracked bosses
 * for which m_213877_() is false and coreHealth() is above 0. The day start goes into LOCKED_DAY
 * once when a lock begins and is reused until no such boss remains; removing it is what triggers
 * the single unlocking resync. Level unload and server stop clear both maps for that level or
 * server, and synchronize pushes current times to every player.
 */
package cn.ixvemex.generated.bboss9;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 黑日在场时锁定主世界的时间：1 相锁在当天午夜，2 相锁在当天正午。
 * 所有活着的黑日都离开后恢复时间流动。
 */
@Mod.EventBusSubscriber (modid = "b_boss_9")
public final class BlackSunSky {

    // A set is created on a level's first boss join and the level key is dropped when its set
    // empties, so an absent key means no tracked boss there.
    private static final Map<ServerLevel, Set<BlackSunEntity>> BOSSES = new HashMap<>();

    /** 每个服务器开始锁定时所在那一天的起点刻。 */
    private static final Map<MinecraftServer, Long> LOCKED_DAY = new HashMap<>();

    private BlackSunSky() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onJoin(EntityJoinLevelEvent event) {
        // This listens last, after other mods' cancels. A join that stays cancelled is not tracked,
        // because the entity never really enters the level; BlackSunSpawnGuard, at the same
        // priority, lifts a cancel of the boss's join when OVERRIDE_PACK_BLOCK is set.
        if ((event.isCanceled() && !BlackSunSpawnGuard.OVERRIDE_PACK_BLOCK) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity() instanceof BlackSunEntity boss) {
            // A HashSet keeps a boss that reaches this listener twice as one entry.
            BOSSES.computeIfAbsent(level, l -> new HashSet<>()).add(boss);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity() instanceof BlackSunEntity boss) {
            Set<BlackSunEntity> set = BOSSES.get(level);
            if (set != null) {
                set.remove(boss);
                if (set.isEmpty()) {
                    BOSSES.remove(level);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            BOSSES.remove(level);
        }
    }

    @SubscribeEvent
    public static void onStop(ServerStoppedEvent event) {
        // Only the stopped server's levels and lock are dropped; entries for other servers stay.
        BOSSES.keySet().removeIf(l -> l.m_7654_() == event.getServer());
        LOCKED_DAY.remove(event.getServer());
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();

        int phase = 0;
        // phase stays 0 only when no boss qualifies; with a phase-1 and a phase-2 boss present,
        // the maximum wins and phase 2 drives the lock.
        for (Map.Entry<ServerLevel, Set<BlackSunEntity>> e : BOSSES.entrySet()) {
            if (e.getKey().m_7654_() != server) {
                continue;
            }
            for (BlackSunEntity boss : e.getValue()) {
                if (!boss.m_213877_() && boss.coreHealth() > 0.0f) {
                    phase = Math.max(phase, boss.phase());
                }
            }
        }

        // 没有活着的黑日：解除锁定，并告诉客户端时间重新流动。
        if (phase == 0) {
            // The resync is sent only on the tick the lock is released; later tick with no boss
            // find no entry and send nothing.
            if (LOCKED_DAY.remove(server) != null) {
                synchronize(server, false);
            }
            return;
        }
        // 锁定期间始终停在首次锁定的那一天：2 相正午，1 相午夜。
        long day = LOCKED_DAY.computeIfAbsent(server,
                s -> Math.floorDiv(s.m_129783_().m_46468_(), 24000L) * 24000L);
        server.m_129783_().m_8615_(day + (phase == 2 ? 6000L : 18000L));
        // While locked, the time packets go to every level's players on every tick.
        synchronize(server, true);
    }

    /** 把每个维度的时间补发给其中的玩家；锁定时告诉客户端时间不走。 */
    private static void synchronize(MinecraftServer server, boolean locked) {
        for (ServerLevel level : server.m_129785_()) {
            // Locked levels always send false as the last packet argument; unlocked ones send the
            // value of the game rule read through f_46140_.
            boolean daylight = !locked && level.m_46469_().m_46207_(GameRules.f_46140_);
            ClientboundSetTimePacket packet = new ClientboundSetTimePacket(
                    level.m_46467_(), level.m_46468_(), daylight);
            for (ServerPlayer player : level.m_6907_()) {
                player.f_8906_.m_9829_(packet);
            }
        }
    }
}
