/*
 * Sends a TransitionNetwork.Hud packet from the server side, carrying the boss's bar id, entity
 * id, UUID and the result of its tense method. A player gets one packet when it starts tracking a
 * boss. All trackers get another whenever f_19797_ is a multiple of 10, which refreshes the client
 * entries that BossBarClient would otherwise drop.
 */
package cn.ixvemex.generated.bossboss5f6f;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** 向跟踪中的客户端同步服务端 Boss 血条标识与阶段。 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID)
public final class BossBarState {
    private record Access(Field bar, Method tense) {}
    /**
     * Reflection handles are looked up once per concrete class and cached by ClassValue; the class
     * must declare a bossBar field and have a public no-argument tense method, or computeValue
     * throws IllegalStateException.
     */
    private static final ClassValue<Access> ACCESS = new ClassValue<>() {
        @Override protected Access computeValue(Class<?> type) {
            try { Field bar = type.getDeclaredField("bossBar"); bar.setAccessible(true);
                return new Access(bar, type.getMethod("tense")); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException("无法读取收束血条", e); }
        }
    };

    private static TransitionNetwork.Hud packet(Entity boss) {
        try {
            Access access = ACCESS.get(boss.getClass());
            ServerBossEvent bar = (ServerBossEvent)access.bar().get(boss);
            // The tense result is unboxed as Integer and used as the phase; BossBarClient ignores
            // values outside 0..2.
            return new TransitionNetwork.Hud(bar.m_18860_(), boss.m_19879_(), boss.m_20148_(), (Integer)access.tense().invoke(boss));
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("无法同步收束血条", e); }
    }

    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (TransitionState.isBoss(event.getTarget()) && event.getEntity() instanceof ServerPlayer player)
            TransitionNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet(event.getTarget()));
    }

    // 每 10 tick 向所有跟踪者重发一次完整状态。
    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity boss = event.getEntity();
        if (!boss.m_9236_().f_46443_ && TransitionState.isBoss(boss) && boss.f_19797_ % 10 == 0)
            TransitionNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> boss), packet(boss));
    }
}
