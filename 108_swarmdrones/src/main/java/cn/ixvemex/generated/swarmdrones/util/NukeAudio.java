package cn.ixvemex.generated.swarmdrones.util;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * 核弹下落音效发送帮助类。
 *
 * <p>直接向范围内每个玩家发送 {@code ClientboundSoundPacket}，pitch 由服务端计算后随包下发。
 */
public final class NukeAudio {

    /** 玩家接收距离。 */
    private static final double HEAR_RANGE = 320.0;

    private NukeAudio() {
    }

    /**
     * 向接收距离内的所有玩家播放一次核弹下落音效。
     *
     * @param level  服务器 level
     * @param x      音源 x
     * @param y      音源 y
     * @param z      音源 z
     * @param volume 音量；不大于 0 时不播放
     * @param pitch  音高
     */
    public static void playDiveOnce(ServerLevel level, double x, double y, double z, float volume, float pitch) {
        // With zero or negative volume, no packet is sent to any player.
        if (volume <= 0.0F) return;
        Holder<SoundEvent> sound = Holder.m_205709_(ModContent.NUKE_DIVE.get());
        double rangeSq = HEAR_RANGE * HEAR_RANGE;
        for (ServerPlayer player : level.m_6907_()) {
            // This compares squared distances, so the cutoff is a sphere of radius 320 around the
            // source, and no square root is taken per player.
            if (player.m_20275_(x, y, z) > rangeSq) continue;
            // Each packet carries a random seed from the level's random source, so every listener
            // gets a separate seed value.
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    sound, SoundSource.MASTER, x, y, z, volume, pitch, level.f_46441_.m_188505_()));
        }
    }

    /**
     * 按已下落时长计算音高：下落越久音高越低，结果限制在 [0.5, 2.0]。
     *
     * @param fallTicks 已落 tick 数
     */
    public static float computePitch(int fallTicks) {
        double T_BASE = 8.3;
        // Adding 0.3 s keeps the divisor positive at tick 0, so 8.3 / 0.3 ≈ 27.7 is clamped to
        // 2.0; at 80 ticks, 8.3 / 4.3 ≈ 1.93.
        double T_actual = (double) fallTicks / 20.0 + 0.3;
        // The pitch drops to the 0.5 floor once the fall time exceeds 16.6 s, which is 326 ticks
        // after the 0.3 offset.
        return (float) Mth.m_14008_(T_BASE / T_actual, 0.5, 2.0);
    }
}
