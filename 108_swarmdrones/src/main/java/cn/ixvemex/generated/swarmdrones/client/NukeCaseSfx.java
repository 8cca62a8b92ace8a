package cn.ixvemex.generated.swarmdrones.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Timed sound cues played on the local player while the nuke case performance runs.
 *
 * Ticks are relative to the elapsed time of {@link NukeCasePerformance}; each cue plays once
 * as soon as that time reaches it.
 */
@OnlyIn(Dist.CLIENT)
public final class NukeCaseSfx {

    private NukeCaseSfx() {
    }

    private static final class Cue {
        final int tick;
        final SoundEvent sound;
        final float volume;
        final float pitch;

        Cue(int tick, SoundEvent sound, float volume, float pitch) {
            this.tick = tick;
            this.sound = sound;
            this.volume = volume;
            this.pitch = pitch;
        }

        void play(LocalPlayer player) {
            player.m_5496_(sound, volume, pitch);
        }
    }

    // Cues in ascending tick order; the cursor walks through them once per performance.
    private static final Cue[] CUES = {
            new Cue(42,  SoundEvents.f_12012_,         0.55f, 0.70f),
            new Cue(66,  SoundEvents.f_12490_.m_203334_(), 0.45f, 1.25f),
            new Cue(80,  SoundEvents.f_12490_.m_203334_(), 0.45f, 1.32f),
            new Cue(94,  SoundEvents.f_12490_.m_203334_(), 0.45f, 1.28f),
            new Cue(108, SoundEvents.f_12490_.m_203334_(), 0.45f, 1.38f),
            new Cue(132, SoundEvents.f_12444_,         0.70f, 0.60f),
            new Cue(136, SoundEvents.f_11871_,        0.50f, 0.80f),
    };

    private static int cursor;

    /**
     * Called every client tick. While the performance is inactive it keeps the cursor at zero, so
     * a new run starts again from the first cue.
     */
    public static void tick() {
        if (!NukeCasePerformance.isActive()) {
            cursor = 0; // reset so the next animation replays cleanly
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The cursor is not advanced without a player, so cues that come due then still play once
        // a player exists.
        if (player == null) {
            return;
        }
        int elapsed = (int) NukeCasePerformance.elapsed(0f);
        // A while loop is used so that several cues become due in one tick and all fire in order.
        // A late first call at elapsed 100 plays the cues at 42, 66, 80 and 94 together. This
        // relies on CUES being sorted by tick.
        while (cursor < CUES.length && elapsed >= CUES[cursor].tick) {
            CUES[cursor].play(player);
            cursor++;
        }
    }
}
