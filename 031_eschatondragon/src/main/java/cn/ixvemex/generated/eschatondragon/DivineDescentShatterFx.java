/*
 * Plays a timed run of shatter sounds and a fading camera shake on the client after start() is
 * called. start() stamps a wall-clock start time and clears the per-cue played flags. Each client
 * tick compares elapsed time with every cue's delay and plays each due cue once at the player's
 * position. Each camera-angle pass adds a shake computed from the same start time. While the game
 * is paused, the tick handler pushes the start time forward by the paused gap, so elapsed time
 * holds still. Logging out clears the start time, which stops both effects.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * 天降神罚的"碎裂"效果：按时间表依次播放的玻璃碎裂/紫水晶音效，以及随之衰减的摄像机震动。
 *
 * <p>音效整段约 2.4 秒，震动持续 {@link #SHAKE_MS} 毫秒。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class DivineDescentShatterFx {
    private DivineDescentShatterFx() {}

    /**
     * One scheduled sound: its delay from start in ms, a supplier that is resolved only when the
     * cue plays, and the volume and pitch passed to playLocalSound.
     */
    private record Cue(long delayMs, Supplier<SoundEvent> sound, float volume, float pitch) {}

    // 音效时间表：起始时刻（毫秒）、音效、音量、音调。
    private static final List<Cue> CUES = List.of(
            new Cue(0L, GeneratedMod.BOOM, 1.8F, 0.55F),                     // 起势的第一声重击
            new Cue(0L, () -> SoundEvents.GLASS_BREAK, 1.5F, 0.5F),

            new Cue(280L, () -> SoundEvents.GLASS_BREAK, 1.1F, 0.85F),

            new Cue(650L, () -> SoundEvents.AMETHYST_BLOCK_CHIME, 1.2F, 0.7F),

            new Cue(1000L, () -> SoundEvents.GLASS_BREAK, 1.2F, 1.15F),
            new Cue(1350L, () -> SoundEvents.AMETHYST_CLUSTER_BREAK, 1.0F, 0.8F),

            new Cue(1700L, () -> SoundEvents.GLASS_BREAK, 1.3F, 0.75F),
            new Cue(2050L, () -> SoundEvents.GLASS_BREAK, 1.4F, 1.3F),

            // 收尾：一声低沉的大碎裂，紧跟一声紫水晶鸣响
            new Cue(2400L, () -> SoundEvents.GLASS_BREAK, 2.0F, 0.55F),
            new Cue(2430L, () -> SoundEvents.AMETHYST_BLOCK_CHIME, 1.6F, 0.6F)
    );

    /**
     * One played flag per cue, at the same index as CUES; without it every later tick would replay
     * each cue whose delay has passed.
     */
    private static final boolean[] PLAYED = new boolean[CUES.size()];

    /** 起始时刻；{@code -1} 表示未播放。用真实时钟计时。 */
    private static long startMillis = -1;
    /** 上一次收到客户端 tick 的真实时刻，用来算两次 tick 之间的挂钟 delta，暂停时据此平移起始时刻。 */
    private static long lastTickMillis = -1;

    /**
     * Calling this mid-run restarts the whole sequence from the first cue. lastTickMillis is set
     * here so the next tick's gap is measured from start rather than from an old tick.
     */
    static void start() {
        startMillis = System.currentTimeMillis();
        lastTickMillis = startMillis;
        for (int i = 0; i < PLAYED.length; i++) PLAYED[i] = false;
    }

    /**
     * 客户端 tick 按挂钟时间触发到点的 cue，并在暂停时把起始时刻原地平移，让音效暂停即暂停。
     */
    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        long now = System.currentTimeMillis();
        // The gap since the previous tick, or 0 on the very first tick when no stamp exists yet.
        // The stamp is updated even while idle, so a later pause shift never uses a stale, huge
        // gap.
        long raw = lastTickMillis < 0 ? 0 : (now - lastTickMillis);
        lastTickMillis = now;
        if (startMillis < 0) return;

        // 暂停时起始时刻原地平移，恢复后 elapsed 接着停时的值继续。
        if (Minecraft.getInstance().isPaused()) {
            // For example, a 50 ms tick gap while paused moves the start 50 ms later, so now minus
            // startMillis stays the same.
            startMillis += raw;
            return;
        }

        // Once elapsed passes SHAKE_MS + 1000 = 7000 ms the run ends; that is after both the last
        // cue at 2430 ms and the 6000 ms shake.
        long elapsed = now - startMillis;
        for (int i = 0; i < CUES.size(); i++) {
            Cue cue = CUES.get(i);
            // The two cues at 0 ms fire on the same tick, and one long tick gap can fire several
            // overdue cues at once.
            if (!PLAYED[i] && elapsed >= cue.delayMs()) {
                PLAYED[i] = true;
                play(cue);
            }
        }
        // 超出震动时长再多留一点余量就停表。
        if (elapsed > SHAKE_MS + 1_000L) startMillis = -1;
    }

    /**
     * 碎裂期间给摄像机的 yaw/pitch/roll 叠加随时间衰减的抖动。
     */
    @SubscribeEvent
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (startMillis < 0) return;
        long now = System.currentTimeMillis();
        // The tick handler's pause shift moves startMillis, so the shake holds its phase within
        // the decay curve while paused.
        float s = (now - startMillis) / 1000f;
        if (s < 0 || s > SHAKE_MS / 1000f) return;

        // 振幅按进度以平方曲线衰减到 0。
        float u = 1f - s / (SHAKE_MS / 1000f);
        // Squared falloff: at s = 3 of 6, u = 0.5 and decay = 0.25. Yaw then peaks near 0.25 × 0.9
        // × 1.6 = 0.36 degrees, because the two sines sum to at most 1.6.
        float decay = u * u;

        // 每轴用两个错频正弦叠加（roll 只用一个），相位各不相同，得到不规则的抖动。
        double t = now * 0.001;
        // The sines run on absolute wall-clock seconds rather than time since start, so the wobble
        // pattern is not tied to the moment the run began.
        float yaw   = decay * SHAKE_YAW   * (float) (Math.sin(t * 21.0) + 0.6 * Math.sin(t * 47.0 + 1.3));
        float pitch = decay * SHAKE_PITCH * (float) (Math.sin(t * 18.0 + 2.1) + 0.6 * Math.sin(t * 53.0 + 0.7));
        float roll  = decay * SHAKE_ROLL  * (float) Math.sin(t * 13.0 + 0.9);

        // Offsets are added to whatever angles the event already holds rather than replacing them.
        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }

    /** 下线收尾。 */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Only the start time is cleared. The played flags stay as they are until the next start()
        // resets them.
        startMillis = -1;
    }

    private static void play(Cue cue) {
        Minecraft mc = Minecraft.getInstance();
        // With no level or player the cue is skipped, yet it is already marked played, so it will
        // not sound later in this run.
        if (mc.level == null || mc.player == null) return;
        mc.level.playLocalSound(
                mc.player.getX(), mc.player.getY() + 1, mc.player.getZ(),
                cue.sound().get(), SoundSource.PLAYERS, cue.volume(), cue.pitch(), false);
    }

    // ─── 摄像机震动 ───────────────────────────

    /** 震动总时长（毫秒）。 */
    private static final long SHAKE_MS = 6000L;

    /** 各轴震动振幅上限（度）。 */
    private static final float SHAKE_YAW   = 0.9f;
    private static final float SHAKE_PITCH = 0.6f;
    private static final float SHAKE_ROLL  = 0.45f;

}
